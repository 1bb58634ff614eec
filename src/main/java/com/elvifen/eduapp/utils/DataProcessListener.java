/*
 * Callback that CountOutPutStream calls with upload progress as a fraction.
 */
package com.elvifen.eduapp.utils;

/**
 * 文件上传的进度监听
 * 
 */
public interface DataProcessListener {

	public void onProcessChange(float totalRate);

}
