/*
 * Thin subclass of the library's form parameters that only forwards its three constructors.
 */
package com.cn.td.client.tdpay.http;

import java.util.Map;

/**
 * 请求参数，按表单提交
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}

	public RequestParams(String key, String value) {
		super(key, value);
	}

	public RequestParams(Map<String, String> source) {
		super(source);
	}
}
