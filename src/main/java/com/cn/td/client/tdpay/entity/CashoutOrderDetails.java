/*
 * Parses a withdrawal order-detail reply into a CashoutOrderDetails. The status code and message
 * go to TDPayResponse, and the order state and its description go to the inherited state setters.
 * The order number, date, type name, paying account, bank and amounts fill this class's own
 * fields. A null or empty reply returns null. A JSON error is printed, and the object is returned
 * filled up to the failing key.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CashoutOrderDetails extends OrderDetails {

	private String bankName;
	private String bankNumber;
	private String cashoutAmount;
	private String feeAmount;
	private String orderDate;
	private String orderNumber;
	private String orderType;
	private String payAccount;

	/**
	 * Returns the same object as fromJson, only typed as the TDPayResponse base.
	 */
	public static TDPayResponse parseEntity(String response) {
		return fromJson(response);
	}

	/**
	 * Keys are read in a fixed order with getString, so a missing ORDSTATUS leaves both state
	 * fields unset while the amounts read before it are kept. Unlike ConsumeOrderDetails, CASHAMT
	 * and FEEAMT are stored as the text sent, with commas left in place.
	 */
	public static CashoutOrderDetails fromJson(String response) {
		CashoutOrderDetails cashoutOrderDetails = new CashoutOrderDetails();
		if (response == null || response.equals("")) {
			cashoutOrderDetails = null;// 为空报错
			return cashoutOrderDetails;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
			cashoutOrderDetails.setStatus_code(json.getString("RSPCOD"));
			cashoutOrderDetails.setStatus_msg(json.getString("RSPMSG"));
			cashoutOrderDetails.setOrderNumber(json.getString("PRDORDNO"));
			cashoutOrderDetails.setOrderDate(json.getString("ORDERDATE"));
			cashoutOrderDetails.setOrderType(json.getString("TRANSORTNAME"));
			cashoutOrderDetails.setPayAccount(json.getString("PAYACCNO"));
			cashoutOrderDetails.setBankName(json.getString("BANKNAME"));
			cashoutOrderDetails.setBankNumber(json.getString("BANKNO"));
			cashoutOrderDetails.setCashoutAmount(json.getString("CASHAMT"));
			cashoutOrderDetails.setFeeAmount(json.getString("FEEAMT"));
			cashoutOrderDetails.setOrderState(json.getString("ORDSTATUS"));
			cashoutOrderDetails.setOrderStateDiscription(json
					.getString("ORDSTATUSNAME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cashoutOrderDetails;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public String getCashoutAmount() {
		return cashoutAmount;
	}

	public String getFeeAmount() {
		return feeAmount;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankNumber(String bankNumber) {
		this.bankNumber = bankNumber;
	}

	public void setCashoutAmount(String cashoutAmount) {
		this.cashoutAmount = cashoutAmount;
	}

	public void setFeeAmount(String feeAmount) {
		this.feeAmount = feeAmount;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

}
