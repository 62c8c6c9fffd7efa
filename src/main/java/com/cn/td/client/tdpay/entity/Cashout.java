/*
 * Parses a cash-out order reply into a Cashout holding the order number, time, amount, title,
 * content and FILED value, after the inherited status code and message. A null or empty reply
 * returns null. Otherwise the object is returned even when parsing fails part way.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Cashout extends TDPayResponse {

	private String orderContent;
	private String orderField;
	private String orderNumber;
	private String orderTime;
	private String orderTitle;
	private String payAmount;

	public static Cashout parseCashout(String response) {
		Cashout cashout = new Cashout();
		if (response == null || response.equals("")) {
			cashout = null;// 为空报错
			return cashout;
		}
		JSONObject json;
		try {
			// Every key is read with getString, so the first absent key throws and every field
			// after it stays null. For example, a reply without OF_TITL keeps the number, time and
			// amount but leaves title, content and field null.
			json = new JSONObject(response);
			cashout.setStatus_code(json.getString("RSPCOD"));
			cashout.setStatus_msg(json.getString("RSPMSG"));
			cashout.setOrderNumber(json.getString("PAYORDNO"));
			cashout.setOrderTime(json.getString("FLOR_TIME"));
			cashout.setPayAmount(json.getString("TXAMT"));
			cashout.setOrderTitle(json.getString("OF_TITL"));
			cashout.setOrderContent(json.getString("OF_CONT"));
			cashout.setOrderField(json.getString("FILED"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cashout;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public String getOrderField() {
		return orderField;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}
}
