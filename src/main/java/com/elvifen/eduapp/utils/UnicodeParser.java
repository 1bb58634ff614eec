/*
 * Converts chat emoji between characters and six-character escape codes. A static panel list is
 * built once from the EMOJI table, with a delete entry after every 20 codes. encode turns panel
 * emoji and surrogate halves into codes, and decode2 turns every code back into its character.
 * decode keeps the code text but overlays EmojiSpans that draw the character, joining a
 * high-surrogate code with the code right after it.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情。表情以转义码 "\\uXXXX"（6 个字符，一个 UTF-16 码元一个）收发：
 * 表情面板的每一项就是这样一个码，输入框里也存这 6 个字符，由 decode 加的 span 画成表情
 * （所以删除键一次去掉 6 个字符）；发送前 encode 把键盘输入的表情也转成码，
 * 收到的内容用 decode2 还原成字符。
 */
public class UnicodeParser {

	/** 表情面板上的表情（两页，各 20 个） */
	private static final String EMOJI = "\u263a\u2764\u2728\u2b50\u2600\u2601\u2614\u2744\u26a1\u2615"
			+ "\u270c\u270a\u270b\u261d\u2705\u274c\u2753\u2757\u26a0\u26d4"
			+ "\u26bd\u26be\u26f3\u26c4\u26c5\u231a\u231b\u23f0\u260e\u2709"
			+ "\u2708\u26f5\u26fa\u26ea\u2693\u267b\u2668\u270f\u2702\u2712";

	/**
	 * Matches a backslash, 'u' and exactly four hex digits; group 1 holds the hex value.
	 */
	private static final Pattern CODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	private static final List<String> KEYS = new ArrayList<String>();

	static {
		for (int i = 0; i < EMOJI.length(); i++) {
			KEYS.add(code(EMOJI.charAt(i)));
			// A "delete" key is appended after the 20th and 40th emoji, giving 42 entries.
			if (i % 20 == 19) {
				KEYS.add("delete");
			}
		}
	}

	private static String code(char c) {
		return String.format("\\u%04x", (int) c);
	}

	/**
	 * 表情面板的内容：第 0~19 项、第 21~40 项是表情码，第 20、41 项是 "delete"
	 */
	public static List<String> cunchu() {
		return KEYS;
	}

	/** 发送前：表情字符（面板上的和键盘输入的）转成转义码 */
	public static String encode(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each surrogate half is coded separately, so a supplementary emoji becomes two
			// consecutive codes, which decode later pairs.
			if (Character.isSurrogate(c) || EMOJI.indexOf(c) >= 0) {
				sb.append(code(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 转义码还原成字符 */
	public static String decode2(String text) {
		Matcher m = CODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Each code becomes its own char, so a pair of surrogate codes rebuilds the
			// supplementary character. quoteReplacement keeps a decoded backslash or dollar sign
			// from being read as replacement syntax.
			char c = (char) Integer.parseInt(m.group(1), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 列表摘要用的纯文本 */
	public static String decode1(String text, Context context) {
		// context is not used; the result is the same as decode2.
		return decode2(text);
	}

	/**
	 * 显示用：文字不变，其中的转义码（成对的代理码元合在一起）显示成表情
	 */
	public static SpannableString decode(String text, Context context) {
		SpannableString ss = new SpannableString(text);
		Matcher m = CODE.matcher(text);
		int pos = 0;
		while (m.find(pos)) {
			int start = m.start();
			int end = m.end();
			String emoji = String.valueOf((char) Integer.parseInt(m.group(1), 16));
			// A high surrogate is joined with the next code only if that code starts exactly where
			// this one ends; otherwise the lone half gets its own span.
			if (Character.isHighSurrogate(emoji.charAt(0)) && m.find(end) && m.start() == end) {
				emoji += (char) Integer.parseInt(m.group(1), 16);
				end = m.end();
			}
			ss.setSpan(new EmojiSpan(emoji), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Continuing from end skips the low-surrogate code already used in a pair.
			pos = end;
		}
		return ss;
	}

	/** 把一段转义码画成表情字符 */
	private static class EmojiSpan extends ReplacementSpan {
		private final String emoji;

		EmojiSpan(String emoji) {
			this.emoji = emoji;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null) {
				// Copies the paint's metrics so the line height matches the surrounding text.
				paint.getFontMetricsInt(fm);
			}
			// The width is that of the drawn emoji, not of the six code characters it replaces.
			return Math.round(paint.measureText(emoji));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
				int y, int bottom, Paint paint) {
			canvas.drawText(emoji, x, y, paint);
		}
	}
}
