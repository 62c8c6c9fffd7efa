/*
 * Parses the user profile response. Status code and message are required; id, name, number,
 * status, email and head image are optional.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 */
public class UserInfo extends TDPayResponse {
	private String userId;
	private String userName;
	private String userNumber;
	private String user_status;
	private String email;
	private String userImage;

	/**
	 * 空串返回null；状态码之外的字段缺少时为""
	 */
	public static UserInfo fromJson(String response) {
		if (response == null || response.equals("")) {
			return null;
		}
		UserInfo info = new UserInfo();
		// Only the RSPCOD and RSPMSG reads can throw. If RSPMSG is missing, the optString lines
		// never run, so every profile field stays null rather than "".
		try {
			JSONObject json = new JSONObject(response);
			info.setStatus_code(json.getString("RSPCOD"));
			info.setStatus_msg(json.getString("RSPMSG"));
			info.userId = json.optString("USRID");
			info.userName = json.optString("USERNAME");
			info.userNumber = json.optString("USERNO");
			info.user_status = json.optString("USR_STATUS");
			info.email = json.optString("EMAIL");
			info.userImage = json.optString("USRHEAD");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public String getUser_status() {
		return user_status;
	}

	public String getEmail() {
		return email;
	}

	public String getUserImage() {
		return userImage;
	}
}
