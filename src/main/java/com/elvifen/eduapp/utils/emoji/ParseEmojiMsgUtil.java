/*
 * Builds outgoing message text from an input box; the Context argument is not read.
 */
package com.elvifen.eduapp.utils.emoji;

import android.content.Context;
import android.text.Editable;

/**
 * 输入框内容转成要发送的消息文字。
 */
public class ParseEmojiMsgUtil {

	/**
	 * 面板表情在输入框里本来就以转义码存放（见 UnicodeParser），span 只管显示，
	 * 所以消息就是输入框的文字，去掉首尾空白（只有空白时为 ""）。
	 */
	public static String convertToMsg1(Editable text, Context context) {
		return text.toString().trim();
	}
}
