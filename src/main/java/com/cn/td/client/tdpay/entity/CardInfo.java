/*
 * Parses a card-lookup reply into a CardInfo with bank name, card type and logo, after setting the
 * inherited status code and message. Null or empty input returns null. A JSON error is printed,
 * and the object filled up to that point is returned.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardInfo extends TDPayResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bankName;
	private String bankCardType;
	private String bankLogo;
	private String bankCardNo;

	public CardInfo() {
		super();
	}

	public static CardInfo fromJson(String response) {
		CardInfo info = new CardInfo();
		if (response == null || response.equals("")) {
			info = null;// 为空报错
			return info;
		}

		JSONObject json;
		try {
			json = new JSONObject(response);
			info.setStatus_code(json.getString("RSPCOD"));
			info.setStatus_msg(json.getString("RSPMSG"));
			info.setBankName(json.getString("BANKNAME"));
			info.setBankCardType(json.getString("BANKCARDTYPE"));
			info.setBankLogo(json.getString("BANKLOGO"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardType() {
		return bankCardType;
	}

	public void setBankCardType(String bankCardType) {
		this.bankCardType = bankCardType;
	}

	public String getBankLogo() {
		return bankLogo;
	}

	public void setBankLogo(String bankLogo) {
		this.bankLogo = bankLogo;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

}
