/*
 * Stand-in for xUtils' RequestCallBack (com.lidroid.xutils.http.callback): not the real library; own
 * code written from this app's callers. HttpUtils calls onStart on the caller's thread, then
 * onSuccess or onFailure on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
