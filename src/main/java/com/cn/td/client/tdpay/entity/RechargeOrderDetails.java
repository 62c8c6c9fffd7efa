/*
 * Parses a recharge order's detail response into order, bank and payment fields, with the state
 * and its description stored through OrderDetails. parse picks the amount key by its flag and
 * reads the rest with optString. AccountFrom and AccountTo are never set by parse and stay null
 * unless their setters are called.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 充值订单详情
 * **/
public class RechargeOrderDetails extends OrderDetails implements Serializable{
	
	/** 序列化版本 */
	private static final long serialVersionUID = 1L;

	/** 订单号 */
	private String orderNumber;

	/** 订单日期 */
	private String orderDate;

	/** 订单分类 */
	private String orderType;

	/** 实际交易金额 */
	private String orderAmount;

	/** 充值订单-充值渠道 */
	private String AccountFrom;
	
	/** 充值订单-到账账户 */
	private String AccountTo;
	
	/**充值银行**/
	private String bankName;
	/**银行卡后四位 */
	private String bankCardLastNo;
	
	/**
	 * 支付订单号
	 */
	private String payOrdNo;

	/**
	 * @see 解析数据
	 */
	public static RechargeOrderDetails parse(String res,boolean IsYeePaySingle) {
		RechargeOrderDetails detail = new RechargeOrderDetails();
		// Null or empty input returns null; the instance built just above is dropped.
		if(res ==null||res.equals("")){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(res);
			// With the flag set, ORDAMT is required and read first; if it is missing, getString
			// throws before anything else is set, so the returned detail has every field null.
			// Without the flag the amount comes from CASHAMT and is empty when absent.
			if (IsYeePaySingle) {
				detail.setOrderAmount(jsonObject.getString("ORDAMT"));
			}else {
				detail.setOrderAmount(jsonObject.optString("CASHAMT"));
			}
			// From here every key uses optString, so an absent key yields an empty string instead
			// of aborting.
			detail.setStatus_code(jsonObject.optString("RSPCOD"));
			detail.setStatus_msg(jsonObject.optString("RSPMSG"));
			detail.setOrderNumber(jsonObject.optString("PRDORDNO"));
			detail.setOrderDate(jsonObject.optString("ORDERDATE"));
			detail.setOrderType(jsonObject.optString("TRANSORTNAME"));
			detail.setOrderState(jsonObject.optString("ORDSTATUS"));
			detail.setOrderStateDiscription(jsonObject
					.optString("ORDSTATUSNAME"));
			detail.setBankName(jsonObject.optString("BANKNAME"));
			// BANKPAYACNO is stored as given; nothing here trims it to the last four digits.
			detail.setBankCardLastNo(jsonObject.optString("BANKPAYACNO"));
			detail.setPayOrdNo(jsonObject.optString("PAYORDNO"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	public String getAccountFrom() {
		return AccountFrom;
	}

	public String getAccountTo() {
		return AccountTo;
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

	public void setAccountFrom(String accountFrom) {
		AccountFrom = accountFrom;
	}

	public void setAccountTo(String accountTo) {
		AccountTo = accountTo;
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

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardLastNo() {
		return bankCardLastNo;
	}

	public void setBankCardLastNo(String bankCardLastNo) {
		this.bankCardLastNo = bankCardLastNo;
	}

	public String getPayOrdNo() {
		return payOrdNo;
	}

	public void setPayOrdNo(String payOrdNo) {
		this.payOrdNo = payOrdNo;
	}
}
