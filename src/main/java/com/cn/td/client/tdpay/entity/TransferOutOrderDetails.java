/*
 * Parses a transfer-out order detail response. It reads status code, message, order date, amount,
 * payee name and account, order state and its description, and product name, all as required
 * string fields.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转出订单详情
 */
public class TransferOutOrderDetails extends OrderDetails {
	private String orderDate;
	private String orderAmount;
	/** 收款人姓名 */
	private String transferInName;
	/** 收款人账号 */
	private String transferInAccount;
	private String prdName;

	/**
	 * 空串返回null
	 */
	public static TransferOutOrderDetails fromJson(String res) {
		// Null input also returns null.
		if (res == null || res.equals("")) {
			return null;
		}
		TransferOutOrderDetails detail = new TransferOutOrderDetails();
		// getString throws on the first missing key, and the partly filled object is still
		// returned. If ACCTONO is absent, date and amount are set, but payee, state and product
		// name stay null.
		try {
			JSONObject json = new JSONObject(res);
			detail.setStatus_code(json.getString("RSPCOD"));
			detail.setStatus_msg(json.getString("RSPMSG"));
			detail.orderDate = json.getString("ORDERDATE");
			detail.orderAmount = json.getString("ORDAMT");
			detail.transferInAccount = json.getString("ACCTONO");
			detail.transferInName = json.getString("GETNAME");
			detail.setOrderState(json.getString("ORDSTATUS"));
			detail.setOrderStateDiscription(json.getString("ORDSTATUSNAME"));
			detail.prdName = json.getString("PRDNAME");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getTransferInName() {
		return transferInName;
	}

	public String getTransferInAccount() {
		return transferInAccount;
	}

	public String getPrdName() {
		return prdName;
	}
}
