/*
 * Wraps one xUtils POST to Urls.API_URL_WX: onStart shows a progress dialog and then calls
 * onStartRequest, and both success and failure close the dialog before handing the result to the
 * subclass callbacks.
 */
package com.elvifen.eduapp.config;

import android.content.Context;

import com.elvifen.eduapp.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * servicecode/method/args 类请求：doPost 把参数放在查询串里 POST 到 Urls.API_URL_WX，
 * 请求期间显示带 loadingText 的进度框；应答文字交给 onSuccessRequest，失败交给 onFailRequest（不另提示）。
 */
public abstract class HttpUtilsFinal<T> {

	private final String loadingText;
	private final Context context;

	public HttpUtilsFinal(String loadingText, Context context) {
		this.loadingText = loadingText;
		this.context = context;
	}

	protected abstract void onStartRequest();

	protected abstract void onSuccessRequest(ResponseInfo<T> responseInfo);

	protected abstract void onFailRequest(HttpException error, String msg);

	@SuppressWarnings("unchecked")
	public void doPost(Context ctx, RequestParamsFinal params) {
		// Urls.API_URL_WX is read when doPost runs, so Urls must be set up first, or the address
		// is empty.
		new HttpUtils().send(Urls.API_URL_WX, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				UIHelper.showProgressDialog(context, loadingText);
				onStartRequest();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UIHelper.closeProgressDialog();
				// The response body is a String; the double cast only relabels it as
				// ResponseInfo<T>, so reading its result as any type other than String throws
				// ClassCastException.
				onSuccessRequest((ResponseInfo<T>) (ResponseInfo<?>) responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIHelper.closeProgressDialog();
				onFailRequest(error, msg);
			}
		});
	}
}
