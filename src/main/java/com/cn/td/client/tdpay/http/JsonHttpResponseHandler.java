/*
 * Parses each successful body as a JSON object. A body that is not a JSON object goes to onFailure
 * with the exception and the raw text.
 */
package com.cn.td.client.tdpay.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回内容按JSON对象解析后回调 onSuccess(JSONObject)
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(String content) {
		try {
			onSuccess(new JSONObject(content));
		} catch (JSONException e) {
			onFailure(e, content);
		}
	}

	public void onSuccess(JSONObject response) {
	}
}
