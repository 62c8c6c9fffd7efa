/*
 * Parses an incoming-transfer order detail response into order, payer, payee and product fields,
 * plus the state held in OrderDetails. Every key is read with getString in a fixed order, so the
 * first missing key ends parsing and leaves that field and all later ones null. parseEntity
 * returns the same object typed as TDPayResponse.
 */
package com.cn.td.client.tdpay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @see 转入订单详情
 * **/
public class TransferInOrderDetails extends OrderDetails {
	
	/** 订单号 */
	private String orderNumber;

	/** 订单日期 */
	private String orderDate;

	/** 订单分类 */
	private String orderType;

	/** 实际交易金额 */
	private String orderAmount;

	/** 收款人账号 */
	private String earn_account;
	
	/** 付款人账号 */
	private String pay_account;
	
	/** 付款人姓名  */
	private String pay_name;
	/***产品名称**/
	private String prdName;
	
	
	/**
	 * Same result as fromJson, typed as the base response.
	 */
	public static TDPayResponse parseEntity(String res) {
			
			 return fromJson(res);
									
	}

	public static TransferInOrderDetails fromJson(String res) {
		TransferInOrderDetails detail = new TransferInOrderDetails(); 
		// Null or empty input returns null rather than an empty detail.
		if(res ==null||res.equals("")) return null;
		try {
			JSONObject jsonObject = new JSONObject(res);			
			// Order matters for partial results: if ACCFROMNO is missing, the status, order
			// number, date, type, amount and payee account are set, while the payer account, payer
			// name, state, description and product name stay null.
			detail.setStatus_code(jsonObject.getString("RSPCOD"));
			detail.setStatus_msg(jsonObject.getString("RSPMSG"));
			detail.setOrderNumber(jsonObject.getString("PRDORDNO"));			
			detail.setOrderDate(jsonObject.getString("ORDERDATE"));
			detail.setOrderType(jsonObject.getString("TRANSORTNAME"));
			detail.setOrderAmount(jsonObject.getString("ORDAMT"));
			// ACCTONO fills the receiving account and ACCFROMNO the paying account.
			detail.setEarn_account(jsonObject.getString("ACCTONO"));
			detail.setPay_account(jsonObject.getString("ACCFROMNO"));
			detail.setPay_name(jsonObject.getString("PAYNAME"));
			detail.setOrderState(jsonObject.getString("ORDSTATUS"));
			detail.setOrderStateDiscription(jsonObject.getString("ORDSTATUSNAME"));
			detail.setPrdName(jsonObject.getString("PRDNAME"));
		} catch (JSONException e) {			
			// The exception is only printed; callers get the partly filled object, not null, so
			// the return value does not show that parsing failed.
			e.printStackTrace();
		}
		return detail;
	}

	public String getEarn_account() {
		return earn_account;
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

	public String getPay_account() {
		return pay_account;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setEarn_account(String earn_account) {
		this.earn_account = earn_account;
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

	public void setPay_account(String pay_account) {
		this.pay_account = pay_account;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}
	
	public String getPrdName() {
		return prdName;
	}

	public void setPrdName(String prdName) {
		this.prdName = prdName;
	}
}
