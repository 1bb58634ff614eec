package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 继PullAddHeadListView类后，往ListView中添加Header的方法：
 * ①addHeaderView(View v, Object data, boolean isSelectable) ：
 * 在ListView最上面添加一个header。
 * ②addFooterView(View v, Object data, boolean isSelectable)：
 * 在ListView最下面添加一个footer
 * v表示要添加的View，data：自定义Object数据，isSelectable：是否可被选择。
 */
public class JiaoliuRichListView extends PullAddHeadListView {

	public JiaoliuRichListView(Context context) {
		super(context);
		
	}

	/**
	 * Layout inflation calls the AttributeSet constructors. Every constructor only forwards to
	 * PullAddHeadListView.
	 */
	public JiaoliuRichListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public JiaoliuRichListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	
	
	
}
