package com.elvifen.eduapp.activity;

/**
 * 帮助页（免责申明、功能介绍）：AboutActivity 以 "url" 和 "title" 打开，与 ReadInfoWebActivity 同一个页面，
 * 在 "<title>详情" 下显示 url 的网页。
 */
public class HelpActivity extends ReadInfoWebActivity {
}
