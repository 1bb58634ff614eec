/*
 * Uses SendmsgBdAdapter unchanged, passing the root node and list view straight to it.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.widget.ListView;

import com.elvifen.eduapp.utils.Node;

/**
 * 发消息选人：业务联系人树，与本单位机构树（SendmsgBdAdapter）相同。
 */
public class SendmsgYwAdapter extends SendmsgBdAdapter {

	public SendmsgYwAdapter(Context con, Node ywrootNode, ListView ywList) {
		super(con, ywrootNode, ywList);
	}
}
