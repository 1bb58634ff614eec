package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 新闻资讯详情：LectInfoActivity 的新闻页。显示 "URL" 的网页；没有 URL 时用 newsid 和 flag（栏目别名）
 * 拼 Urls.NEWS_BASE_PATH 的地址。reply_flg 为 "1" 时有评论框和评论列表（NewsInfoPlActivity），
 * unread 为 "0" 时广播已读。
 */
public class NewsInfoActivity extends LectInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// biaoji 和 childbz 是听课评价的标记，LectInfoActivity 直接读取它们；新闻的调用方都不带，取空串即普通新闻。
		Intent intent = getIntent();
		if (intent.getStringExtra("biaoji") == null) {
			intent.putExtra("biaoji", "");
		}
		if (intent.getStringExtra("childbz") == null) {
			intent.putExtra("childbz", "");
		}
		super.onCreate(savedInstanceState);
	}
}
