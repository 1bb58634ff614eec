package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 代替 ListView（可放在 ScrollView 中）：把适配器的每一行竖直排开，点击一行回调 OnItemClickListener。
 */
public class LinearLayoutForListView extends LinearLayout {

	private MyLinearLayout adapter;
	private OnItemClickListener onItemClickListener;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 清空后按适配器重新生成所有行。
	 */
	public void setAdapter(MyLinearLayout adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i));
		}
		bindClicks();
	}

	/**
	 * 可在 setAdapter 之前或之后设置。未设置时不动行的点击，行里原有的点击事件不受影响。
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		bindClicks();
	}

	private void bindClicks() {
		if (onItemClickListener == null || adapter == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClicked(v, adapter.getItem(position), position);
				}
			});
		}
	}

	public interface OnItemClickListener {
		public void onItemClicked(View v, Object obj, int position);
	}
}
