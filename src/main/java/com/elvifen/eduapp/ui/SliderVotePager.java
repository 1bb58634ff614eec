/*
 * A ViewPager with no added behaviour; both constructors only pass their arguments on to
 * ViewPager.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SliderVotePager extends ViewPager {

	public SliderVotePager(Context context) {
		super(context);
	}
	
	public SliderVotePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
