package com.elvifen.eduapp.config;

/**
 * 九宫格菜单的设置。
 */
public class NineConfigure {

	/** 九宫格当前显示的页（从 0 开始），也是各页角标数列表的下标 */
	public static int curentPage = 0;
}
