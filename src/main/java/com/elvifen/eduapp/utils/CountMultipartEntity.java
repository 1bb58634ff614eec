/*
 * Multipart request body that reports upload progress. When a listener is given, writeTo wraps the
 * output in a CountOutPutStream sized by getContentLength; without one it writes straight through.
 */
package com.elvifen.eduapp.utils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 解决上传文件上传进度问题
 * 
 */
public class CountMultipartEntity extends MultipartEntity {
	public static final String TAG = "CountMultipartEntity";
	private DataProcessListener dataProcessListener;

	public CountMultipartEntity(DataProcessListener dataProcessListener) {
		super();
		this.dataProcessListener = dataProcessListener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (null != dataProcessListener) {
			super.writeTo(new CountOutPutStream(outstream, getContentLength(),
					this.dataProcessListener));
		} else {
			super.writeTo(outstream);
		}
	}
}
