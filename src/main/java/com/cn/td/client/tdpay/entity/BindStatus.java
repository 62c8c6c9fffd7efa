/*
 * Parses a reply into a BindStatus holding the bound mobile number from USR_MOBILE, plus the
 * inherited status code and message. A null or empty reply returns null. A missing key or bad JSON
 * is printed and leaves the remaining fields null.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindStatus extends TDPayResponse {
	private String bindMobile;// 绑定手机号

	public static BindStatus fromJson(String response) {
		BindStatus status = new BindStatus();
		if (response == null || response.equals("")) {
			status = null;// 为空报错
			return status;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
			status.setStatus_code(json.getString("RSPCOD"));
			status.setStatus_msg(json.getString("RSPMSG"));
			status.setBindMobile(json.getString("USR_MOBILE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	public String getBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}
}
