/*
 * Keeps one MediaPlayer at a time: play cancels the current one. Completion, error and cancel all
 * go through finish, which releases the player and clears the path before the listener is told.
 */
package com.elvifen.eduapp.utils;

import android.media.MediaPlayer;

/**
 * 全局唯一的语音播放器：同一时间只播一段，开始新的一段前先取消正在播的。
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static VoicePlayer instance;

	private MediaPlayer player;
	private String playingPath;
	private VoicePlayerListener listener;

	public static synchronized VoicePlayer getInstance() {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		return instance;
	}

	public void setVoicePlayerListener(VoicePlayerListener listener) {
		this.listener = listener;
	}

	public void play(String path) {
		// The previous path gets onCancel before the new one starts.
		cancel();
		playingPath = path;
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			finish();
			if (listener != null) {
				listener.onError(path);
			}
		}
	}

	/** 停止正在播放的语音，没有在播时什么也不做 */
	public void cancel() {
		if (player == null) {
			return;
		}
		String path = finish();
		if (listener != null) {
			listener.onCancel(path);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		String path = finish();
		if (listener != null) {
			listener.onComplete(path);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String path = finish();
		if (listener != null) {
			listener.onError(path);
		}
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not also
		// called.
		return true;
	}

	/** 释放播放器，返回刚才播放的路径 */
	private String finish() {
		String path = playingPath;
		if (player != null) {
			try {
				// stop throws IllegalStateException in states such as after an error or before
				// prepare; release still runs.
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		playingPath = null;
		return path;
	}
}
