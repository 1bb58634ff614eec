/*
 * Stand-in for xUtils' ResponseInfo (com.lidroid.xutils.http): not the real library; own code written
 * from this app's callers. Carries the answer: the body text of a request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
