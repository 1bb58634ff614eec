/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils.exception): not the real library; own code
 * written from this app's callers. The failure handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
