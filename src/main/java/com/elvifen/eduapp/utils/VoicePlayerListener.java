/*
 * Callbacks VoicePlayer fires after releasing its player.
 */
package com.elvifen.eduapp.utils;

/**
 * 语音播放的回调，参数为所播放的文件路径
 */
public interface VoicePlayerListener {

	void onCancel(String filepath);

	void onComplete(String filepath);

	void onError(String filepath);

	void onVolumeChange(float volume);
}
