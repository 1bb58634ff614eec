/*
 * Reads a media file's duration through MediaMetadataRetriever and releases it in every case.
 */
package com.elvifen.eduapp.utils;

import android.media.MediaMetadataRetriever;

/**
 * 语音文件的信息
 */
public class VoiceHelper {

	/**
	 * 语音时长，单位毫秒（StringUtils.getVoiceSecondDesc 按毫秒显示）；读不出时为 0
	 */
	public static int getVoiceSeconds(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A non-numeric value throws NumberFormatException, a RuntimeException, so it also
			// yields 0.
			return duration == null ? 0 : Integer.parseInt(duration);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
