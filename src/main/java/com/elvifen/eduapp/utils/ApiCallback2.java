/*
 * Receives a request's response text on success, or a failure.
 */
package com.elvifen.eduapp.utils;

public interface ApiCallback2 {
	void onSuccess(String str);
	void onFail();
}
