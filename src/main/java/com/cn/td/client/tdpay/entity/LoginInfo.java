/*
 * Parses a login reply into a LoginInfo, storing the inherited status code and message and the
 * working key that CryptUtils decrypts from the SIGNKEY field. Decryption runs in its own try, so
 * a missing SIGNKEY or a failed decrypt leaves wKey null while the status fields are kept.
 */
package com.cn.td.client.tdpay.entity;

import com.cn.td.client.tdpay.utils.CryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo extends TDPayResponse {

	/** 工作秘钥名称 **/
	public static final String WKEY = "SIGNKEY";

	private String wKey;// 工作秘钥

	public static LoginInfo fromJson(String response) {
		LoginInfo loginInfo = new LoginInfo();
		if (response == null || response.equals("")) {
			loginInfo = null;// 为空报错
			return loginInfo;
		}

		JSONObject json;
		try {
			json = new JSONObject(response);
			loginInfo.setStatus_code(json.getString("RSPCOD"));
			loginInfo.setStatus_msg(json.getString("RSPMSG"));
			// 提取工作秘钥
			try {
				String wekey = CryptUtils.decrypt(json.getString(WKEY),
						"AES_KEY_PLACEHOLDER");
				loginInfo.setwKey(wekey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginInfo;
	}

	public String getwKey() {
		return wKey;
	}

	public void setwKey(String wKey) {
		this.wKey = wKey;
	}

}
