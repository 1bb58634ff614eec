/*
 * Adds nothing to SendmsgBdAdapter; the node and the list view go straight to its constructor.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.widget.ListView;

import com.elvifen.eduapp.utils.Node;

/**
 * 通讯录机构树：部门和人员（带头像），与发消息的机构树（SendmsgBdAdapter）相同。
 */
public class TxlJigouTreeAdapter extends SendmsgBdAdapter {

	public TxlJigouTreeAdapter(Context con, Node jgNode, ListView jgList) {
		super(con, jgNode, jgList);
	}
}
