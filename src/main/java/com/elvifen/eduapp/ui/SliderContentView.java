/*
 * A FrameLayout with no behaviour of its own beyond a public TAG string; its three constructors
 * pass their arguments unchanged to FrameLayout.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderContentView extends FrameLayout {

    public static final String TAG = "SliderContentView";
	 
	 public SliderContentView(Context context) {
		    super(context);
	    }
	 
	    public SliderContentView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public SliderContentView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
}
