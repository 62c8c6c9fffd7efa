/*
 * Plain holder for a property-fee bill: amount, room, customer name, type, memo and order id. All
 * are strings with getters and setters and no parsing or checks.
 */
package com.cn.td.client.tdpay.entity;

/**
 * 物业缴费账单
 */
public class FunFeeBean {
	/**
	 * The amount is held as text, so any number formatting or arithmetic is up to callers.
	 */
	private String amt;
	private String roomName;
	private String cusName;
	private String type;
	private String memo;
	private String ordId;

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getOrdId() {
		return ordId;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}
}
