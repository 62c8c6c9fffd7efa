/*
 * Subclass of the android-async-http client that changes only how each request's HTTP context is
 * built.
 */
package com.cn.td.client.tdpay.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 异步http客户端，请求由 android-async-http 发送；每个请求用自己的上下文（共享的作父级），
 * 并发请求不会读到彼此的连接
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		// BasicHttpContext falls back to its parent for attributes it does not hold. Shared
		// entries stay visible, while attributes set during one request stay in that request's own
		// context.
		return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}
}
