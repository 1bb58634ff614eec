/*
 * Output stream filter that counts every byte written through it and reports progress to a
 * DataProcessListener, throttled to roughly one call per 1000 bytes.
 */
package com.elvifen.eduapp.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传文件进行监听
 */
public class CountOutPutStream extends FilterOutputStream {
	private long totalLength;
	private DataProcessListener processListener = null;
	private long lastNotifiedTransferred = 0;
	private long transferred = 0;

	public CountOutPutStream(OutputStream out, long lengthSum,
			DataProcessListener processListener) {
		super(out);
		this.totalLength = lengthSum;
		this.processListener = processListener;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		super.write(buffer);
		transferred += buffer.length;
		notifyFileCountChange();
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		super.write(buffer, offset, length);
		transferred += length;
		notifyFileCountChange();
	}

	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
		transferred += 1;
		notifyFileCountChange();
	}

	/**
	 * FilterOutputStream's array write hands each byte to write(int), which this class also
	 * counts, so bytes written through write(byte[], int, int) add 2 each, matching the doubled
	 * total. With totalLength 5000, 5000 counted bytes report 0.5, and the final notice fires
	 * exactly when the count reaches 10000.
	 */
	public void notifyFileCountChange() {
		// 全部写完 或者 距上次通知已写入超过1000字节
		if (totalLength * 2 == transferred || transferred - lastNotifiedTransferred > (1000)) {
			// 所有过程的百分比
			float ratio = (float) transferred / (totalLength * 2);
			processListener.onProcessChange(ratio);
			lastNotifiedTransferred = transferred;
		}
	}

}
