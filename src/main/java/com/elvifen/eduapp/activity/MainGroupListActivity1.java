package com.elvifen.eduapp.activity;

import android.os.Bundle;

import com.elvifen.eduapp.R;

/**
 * 发消息时选人：MessagesActivity 以 type "2"（全校人员，按拼音）打开的人员列表，点一人即进入与他的聊天
 * （YuanneijiaoliuActivity）。列表、搜索与下载都是 MainGroupListActivity 的；MessagesActivity 不带 "id"，
 * 而那里的下载参数和缓存键都用它，所以缺省为空串。
 * 返回 RESULT_OK（请求码 5）：回到 MessagesActivity 时它刷新会话列表，列出在这里发起的聊天。
 */
public class MainGroupListActivity1 extends MainGroupListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("id") == null) {
			getIntent().putExtra("id", "");
		}
		super.onCreate(savedInstanceState);
		top_title_txt.setText(getResources().getString(R.string.txl2));
		setResult(RESULT_OK);
	}
}
