/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls.
 */
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * A pushed message as the receiver gets it: title, content and the custom content (a JSON string),
 * read from the push broadcast. The shown, clicked and notification classes carry the same data.
 */
public class XGPushTextMessage {
	final Intent intent;

	XGPushTextMessage(Intent intent) {
		this.intent = intent;
	}

	public String getTitle() {
		String title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		return title == null ? "" : title;
	}

	public String getContent() {
		String content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		return content == null ? "" : content;
	}

	public String getCustomContent() {
		return intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	public long getMsgId() {
		return intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [msgId=" + getMsgId() + ", title=" + getTitle()
				+ ", content=" + getContent() + ", customContent=" + getCustomContent() + "]";
	}
}
