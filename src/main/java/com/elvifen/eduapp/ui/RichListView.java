/*
 * A list view that adds nothing of its own to PullToRefreshListView; each of its three
 * constructors passes its arguments straight to the parent.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;

public class RichListView extends PullToRefreshListView {

	
	public RichListView(Context context) {
		super(context);
	}

	public RichListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RichListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
