/*
 * Drives a MediaRecorder for hold-to-talk voice notes and reports progress to a
 * RecordStateListener on the main thread. startRecord prepares the recorder and starts a 100 ms
 * ticker. stopRecord, cancel, or the ticker reaching the limit all go through release, which stops
 * the ticker and frees the recorder. A non-null recorder field is the only sign that recording is
 * under way, and a listener must be set before startRecord.
 */
package com.elvifen.eduapp.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * 按住说话的录音（AMR，存到 FileUtils.getHospitalBaseFolder()）。
 * 录音中每 100 毫秒回报已录时长（毫秒）和音量（MediaRecorder.getMaxAmplitude，0~32767），
 * 满 60 秒自动结束；不足 1 秒的录音丢弃并回调 onTooShoot。
 */
public class RecordManager {

	public interface RecordStateListener {
		void onRecordStartLoading();

		void onRecordStart();

		void onRecordFinish(String file);

		void onRecordCancel();

		void onRecordVoiceChange(int v);

		void onTimeChange(int seconds);

		void onRecordError();

		void onTooShoot();
	}

	/**
	 * Limits in milliseconds: recordings shorter than 1 s are discarded, 60 s ends recording
	 * automatically, and progress is reported every 100 ms.
	 */
	private static final int MIN_TIME = 1000;
	private static final int MAX_TIME = 60000;
	private static final int TICK = 100;

	private MediaRecorder recorder;
	private String file;
	private long startTime;
	private RecordStateListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			// Elapsed time comes from elapsedRealtime, so wall-clock changes do not affect it;
			// onTimeChange receives milliseconds.
			int time = (int) (SystemClock.elapsedRealtime() - startTime);
			listener.onTimeChange(time);
			listener.onRecordVoiceChange(recorder.getMaxAmplitude());
			// At 60000 ms the ticker stops the recording itself and does not post itself again.
			if (time >= MAX_TIME) {
				stopRecord();
			} else {
				handler.postDelayed(this, TICK);
			}
		}
	};

	public void setVoiceVolumeListener(RecordStateListener listener) {
		this.listener = listener;
	}

	public void startRecord() {
		// A second start while recording is ignored.
		if (recorder != null) {
			return;
		}
		listener.onRecordStartLoading();
		// The millisecond timestamp gives each recording its own file.
		file = FileUtils.getHospitalBaseFolder() + "voice_" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On failure, the recorder and partial file are discarded and recorder is reset to
			// null, so startRecord can be tried again.
			recorder.release();
			recorder = null;
			new File(file).delete();
			listener.onRecordError();
			return;
		}
		// startTime is taken only after start() succeeds, so preparation time does not count
		// toward the 1 s minimum.
		startTime = SystemClock.elapsedRealtime();
		listener.onRecordStart();
		handler.postDelayed(ticker, TICK);
	}

	/** 结束录音并交出文件；没有在录时什么也不做 */
	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		long time = SystemClock.elapsedRealtime() - startTime;
		// release runs before the file is handed over or deleted. MediaRecorder.stop throws when
		// no valid audio was captured, for example on a very short press; that case takes the
		// error branch rather than onTooShoot.
		if (!release()) {
			new File(file).delete();
			listener.onRecordError();
		} else if (time < MIN_TIME) {
			new File(file).delete();
			listener.onTooShoot();
		} else {
			listener.onRecordFinish(file);
		}
	}

	/** 放弃正在录的语音；没有在录时什么也不做 */
	public void cancel() {
		if (recorder == null) {
			return;
		}
		release();
		new File(file).delete();
		listener.onRecordCancel();
	}

	/** 停止并释放录音机；录音没能正常结束时返回 false */
	private boolean release() {
		// The ticker is removed first so it cannot call getMaxAmplitude on a released recorder.
		handler.removeCallbacks(ticker);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		return ok;
	}
}
