package com.elvifen.eduapp.slidingmenu;

/**
 * 侧滑菜单。只作为 SlidingActivityBase.getSlidingMenu() 的返回类型出现；没有哪个界面实现 SlidingActivityBase，
 * 也没有布局或代码创建它，所以这里不带任何成员。
 */
public class SlidingMenu {
}
