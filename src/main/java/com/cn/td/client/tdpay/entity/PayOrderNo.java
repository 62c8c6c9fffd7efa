/*
 * Parses a payment-order response into status code, message, PAYORDNO and UPOPWAPPAYURL. Every key
 * is read with optString, so absent keys become empty strings and only text that is not a JSON
 * object reaches the catch.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 银联无卡支付商户订单号
 * **/
public class PayOrderNo extends TDPayResponse {
	private String payOrdNo;
	private String UPOPWAPPAYURL;

	/**
	 * Same result as fromJson, typed as the base response.
	 */
	public static TDPayResponse parseEntity(String response) {
		return fromJson(response);
	}

	public static PayOrderNo fromJson(String res) {
		PayOrderNo detail = new PayOrderNo();
		// Null or empty input returns null; malformed JSON returns an instance whose fields are
		// all null.
		if(res ==null||res.equals("") ){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(res);
			detail.setStatus_code(jsonObject.optString("RSPCOD"));
			detail.setStatus_msg(jsonObject.optString("RSPMSG"));
			detail.setPayOrdNo(jsonObject.optString("PAYORDNO"));
			detail.setUPOPWAPPAYURL(jsonObject.optString("UPOPWAPPAYURL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	public String getPayOrdNo() {
		return payOrdNo;
	}

	public void setPayOrdNo(String payOrdNo) {
		this.payOrdNo = payOrdNo;
	}

	public String getUPOPWAPPAYURL() {
		return UPOPWAPPAYURL;
	}

	public void setUPOPWAPPAYURL(String uPOPWAPPAYURL) {
		UPOPWAPPAYURL = uPOPWAPPAYURL;
	}

}
