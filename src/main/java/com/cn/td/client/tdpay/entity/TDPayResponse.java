/*
 * Base response type. parseEntity reads the RSPCOD and RSPMSG fields of a JSON body into the
 * status code and message. Subclasses reuse these setters when parsing their own extra fields.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答：RSPCOD 状态码（"000000"成功），RSPMSG 说明
 */
public class TDPayResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status_code;
	private String status_msg;

	/**
	 * 空串返回null
	 */
	public static TDPayResponse parseEntity(String response) {
		// A null body also returns null, not only the empty string.
		if (response == null || response.equals("")) {
			return null;
		}
		TDPayResponse result = new TDPayResponse();
		try {
			JSONObject json = new JSONObject(response);
			result.setStatus_code(json.getString("RSPCOD"));
			result.setStatus_msg(json.getString("RSPMSG"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}
}
