/*
 * Turns a JSON reply into a Balance, copying RSPCOD and RSPMSG into the inherited status setters
 * and three optional amount strings into its own fields. A null or empty reply yields null.
 * Malformed JSON is printed, and the partly filled object is still returned.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance extends TDPayResponse {
	private String Cash;
	private String  UserAmt;
	private String frozeBalance;

	public Balance() {
		super();
	}

	/**
	 * Returns the same object as fromJson, only typed as the TDPayResponse base.
	 */
	public static TDPayResponse parseEntity(String response) {
		return fromJson(response);
	}

	/**
	 * optString gives an empty string for an absent CASH, USERAMT or FROZBALANCE key. So only a
	 * missing RSPCOD or RSPMSG stops parsing early, which leaves the later fields null.
	 */
	public static Balance fromJson(String response) {
		Balance balance = new Balance();
		if (response == null || response.equals("")) {
			balance = null;// 为空报错
			return balance;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
			balance.setStatus_code(json.getString("RSPCOD"));
			balance.setStatus_msg(json.getString("RSPMSG"));
			balance.setCash(json.optString("CASH"));
			balance.setUserAmt(json.optString("USERAMT"));
			balance.setFrozeBalance(json.optString("FROZBALANCE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return balance;
	}

	public String getCash() {
		return Cash;
	}
	
	public String getFrozeBalance() {
		return frozeBalance;
	}

	public void setCash(String cash) {
		Cash = cash;
	}

	public void setFrozeBalance(String frozeBalance) {
		this.frozeBalance = frozeBalance;
	}

	public String getUserAmt() {
		return UserAmt;
	}

	public void setUserAmt(String userAmt) {
		UserAmt = userAmt;
	}
	
	
}
