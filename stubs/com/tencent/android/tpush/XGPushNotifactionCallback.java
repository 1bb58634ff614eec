/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls.
 */
package com.tencent.android.tpush;

/**
 * Set with XGPushManager.setNotifactionCallback: gets each notification before it is shown; the
 * notification appears only when the callback calls doNotify.
 */
public interface XGPushNotifactionCallback {
	void handleNotify(XGNotifaction notifaction);
}
