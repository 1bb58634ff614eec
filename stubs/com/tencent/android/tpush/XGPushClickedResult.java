/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls.
 */
package com.tencent.android.tpush;

import android.content.Intent;

/** A notification the user tapped (action type 0) or cleared (2). */
public class XGPushClickedResult extends XGPushTextMessage {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	XGPushClickedResult(Intent intent) {
		super(intent);
	}

	public int getActionType() {
		return intent.getIntExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, NOTIFACTION_CLICKED_TYPE);
	}
}
