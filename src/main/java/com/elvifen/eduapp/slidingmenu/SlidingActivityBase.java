package com.elvifen.eduapp.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Provides the functionality for a activity that uses a SlidingMenu.
 */
public interface SlidingActivityBase {

	/**
	 * Corresponds to {@link Activity#findViewById(int)}, but returns the {@link SlidingMenu}.
     *
     * SlidingMenu 对应Activity的findView（），可以获取 SlidingMenu
	 *
	 * @return the SlidingMenu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * toggles the menu open and close. Will animate.
     *
     *  toggle()就是切换按钮事件， showContent()为当前页面， showMenu()为第一个内容抽屉， showSecondaryMenu()为第二个内容抽屉
	 */
	public void toggle();

	/**
	 * Shows the content view.
	 */
	public void showContent();

	/**
	 * Opens the menu and shows the menu view. Will animate.
	 */
	public void showMenu();

	/**
	 * Opens the menu and shows the secondary menu view. Will animate.
	 */
	public void showSecondaryMenu();

	/**
	 * Sets whether or not it the sliding menu should be used on the ActionBar
	 * @param b whether the sliding menu is used on the ActionBar
	 */
	public void setSlidingActionBarEnabled(boolean b);

	
	/**
	 * Set the Behind View Content from a layout resource.
     * @param id The new content for the Behind portion of the SlidingMenu.
	 */
	public void setBehindContentView(int id);

	/**
	 * Set the Behind View Content to an explicit view. This view is placed
	 * directly into the Behind view 's parent.
	 *
	 * @param v The desired content to display.
	 */
	public void setBehindContentView(View v);

	/**
	 * Set the Behind View Content to an explicit view. This view is placed
	 * directly into the Behind view 's parent.
	 *
	 * @param v The desired content to display.
     * @param mLayoutParams defines the parent, grandparent, etc., Behind views layout params
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams mLayoutParams);

}
