/*
 * Adapts the library's byte-based callbacks to string callbacks. Response bodies are decoded with
 * the handler's charset and passed to onSuccess(String) or to the two-argument onFailure.
 */
package com.cn.td.client.tdpay.http;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 请求回调，在主线程执行：onStart、onSuccess(String) 或 onFailure、onFinish
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	/**
	 * A subclass that overrides only onFailure(Throwable) still gets failures, because this
	 * overload forwards to it.
	 */
	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	public void onFailure(Throwable error) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(error, TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
	}
}
