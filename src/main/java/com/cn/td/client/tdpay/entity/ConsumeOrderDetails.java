/*
 * Parses a consumption order-detail reply into a ConsumeOrderDetails with order number, date, type
 * name, amount and merchant name, plus the inherited status and order-state fields. A null or
 * empty reply returns null. A JSON error is printed, and the partly filled object is returned.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeOrderDetails extends OrderDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private String MemberName;
	private String orderAmount;
	private String orderDate;
	private String orderNumber;
	private String orderType;

	/**
	 * Returns the same object as fromJson, typed as the TDPayResponse base.
	 */
	public static TDPayResponse parseEntity(String response) {
		return fromJson(response);
	}

	public static ConsumeOrderDetails fromJson(String response) {
		ConsumeOrderDetails consumeOrderDetails = new ConsumeOrderDetails();
		if (response == null || response.equals("")) {
			consumeOrderDetails = null;// 为空报错
			return consumeOrderDetails;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
			consumeOrderDetails.setStatus_code(json.getString("RSPCOD"));
			consumeOrderDetails.setStatus_msg(json.getString("RSPMSG"));
			consumeOrderDetails.setOrderNumber(json.getString("PRDORDNO"));
			consumeOrderDetails.setOrderDate(json.getString("ORDERDATE"));
			consumeOrderDetails.setOrderType(json.getString("TRANSORTNAME"));
			// Thousands separators are stripped, so "1,234.50" is stored as "1234.50". No other
			// formatting of ORDAMT is changed.
			consumeOrderDetails.setOrderAmount(json.getString("ORDAMT").replace(",", ""));
			consumeOrderDetails.setOrderState(json.getString("ORDSTATUS"));
			consumeOrderDetails.setOrderStateDiscription(json
					.getString("ORDSTATUSNAME"));
			consumeOrderDetails.setMemberName(json.getString("MERNAME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return consumeOrderDetails;
	}

	public String getMemberName() {
		return MemberName;
	}

	public String getOrderAmount() {
		return orderAmount;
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

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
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

	/**
	 * fromJson never fills orderTitle, so it stays null until setOrderTitle is called.
	 */
	private String orderTitle;// 订单标题

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

}
