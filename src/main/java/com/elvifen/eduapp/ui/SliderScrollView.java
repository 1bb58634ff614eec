/*
 * A HorizontalScrollView that adds no behaviour; its three constructors hand the context,
 * attributes and style argument straight to the parent.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SliderScrollView extends HorizontalScrollView {

	public SliderScrollView(Context context) {
		super(context);
		
	}
	
	public SliderScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
	}

	public SliderScrollView(Context context, AttributeSet attrs, int i) {
		 super(context,attrs, i);
	}

}
