/*
 * Parses the SMS verification-code response. Like parseEntity it reads only RSPCOD and RSPMSG, but
 * it returns the VerifyCode type; null or empty input gives null.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码下发结果
 */
public class VerifyCode extends TDPayResponse {

	public static VerifyCode fromJson(String response) {
		if (response == null || response.equals("")) {
			return null;
		}
		VerifyCode code = new VerifyCode();
		try {
			JSONObject json = new JSONObject(response);
			code.setStatus_code(json.getString("RSPCOD"));
			code.setStatus_msg(json.getString("RSPMSG"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
}
