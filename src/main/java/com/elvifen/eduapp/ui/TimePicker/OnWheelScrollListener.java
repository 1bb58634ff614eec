package com.elvifen.eduapp.ui.TimePicker;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the value of wheel is being changed by scrolling 
 * <p>The onScrollingFinished() method is called after the value of wheel was changed by scrolling.
 */
public interface OnWheelScrollListener {
	
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
