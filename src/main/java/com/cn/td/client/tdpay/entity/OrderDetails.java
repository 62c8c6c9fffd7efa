/*
 * Base for order-detail responses that adds a current order state code and its readable
 * description to TDPayResponse; the subclass parsers fill both from ORDSTATUS and ORDSTATUSNAME.
 */
package com.cn.td.client.tdpay.entity;

/** 
 * 订单详情基类
 */
public class OrderDetails extends TDPayResponse {
	
	/**
	 * 订单当前状态
	 */
	private String orderState;
	/**
	 * 订单当前状态描述
	 */
	private String orderStateDiscription;

	public String getOrderState() {
		return orderState;
	}

	public String getOrderStateDiscription() {
		return orderStateDiscription;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public void setOrderStateDiscription(String orderStateDiscription) {
		this.orderStateDiscription = orderStateDiscription;
	}
}
