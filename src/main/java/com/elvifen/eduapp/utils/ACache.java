package com.elvifen.eduapp.utils;

/**
 * 页面缓存（DiaochaActivity、TongzhiGonggaoActivity 只声明了字段，未使用任何成员）。
 */
public class ACache {
}
