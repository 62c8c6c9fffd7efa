/*
 * Holds one period's order history: two balance strings, a record date and a list of Orderitem
 * rows. parseOrderList fills the rows from the "GRP" key of one JSON record and accepts either a
 * single object or an array of objects. The balances and date are never set by parsing here; they
 * come in through the setters. OrderResponse.fromJson sets the balances and date, then calls
 * parseOrderList on the same record and copies the rows into its own flat list.
 */
package com.cn.td.client.tdpay.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @see 根据时间订单
 */
public class OrderByTime implements Serializable {

	private static final long serialVersionUID = 1L;
	// 交易类型
	public static final int TRANSFER_OUT = 1;// "转账转出";//转账转出

	public static final int CONSUME = 2;// "消费";//
	public static final int CASH_OUT = 3;// "提现";//
	public static final int RECHARGE = 4;// "充值";//
	public static final int TRANSFER_IN = 5;// "转账转入";//转账转入

	/**
	 * Stays null until parseOrderList or setList runs; after parseOrderList it is never null,
	 * though it may be empty.
	 */
	private List<Orderitem> list;
	private String subBalance; // 支出的金额
	private String addBalance; // 收入金额
	private String recordMonthDate;

	/**
	 * Replaces list with a fresh one on every call, so a second call discards earlier rows rather
	 * than appending to them. A null argument throws NullPointerException, which is not caught. A
	 * missing or JSON-null GRP leaves the list empty.
	 */
	public void parseOrderList(JSONObject jsonObject) {
		try {
			list = new ArrayList<Orderitem>();
			Orderitem item;
			if (jsonObject.isNull("GRP")) {
				return;
			}else{
				// "GRP" is either a single object or an array of objects
				if(jsonObject.get("GRP") instanceof JSONObject){
				    JSONObject object = jsonObject.getJSONObject("GRP");     
					item = new Orderitem();
					// optString yields an empty string for an absent key, so a missing field never
					// aborts the row.
					item.setOrderNumber(object.optString("PRDORDNO"));
					item.setOrderDate(object.optString("ORDERDATE"));
					item.setOrderType(object.optString("TRANSORTNAME"));
					item.setOrderAmount(object.optString("ORDAMT"));
					item.setOrderStateDescription(object.optString("ORDSTATUSNAME"));
					item.setOrderState(object.optString("ORDSTATUS"));
					item.setOrderFlag(object.optString("PAGEFLAGS"));
					item.setOrderTitle(object.optString("PRDNAME"));
					item.setOrderOperStatus(object.optString("OPERSTATUS"));
					item.setBankCardNo(object.optString("BANKPAYACNO"));
					item.setBankLogo(object.optString("BANKLOGO"));
					item.setOrderOperStatus(object.optString("OPERSTATUS"));
					list.add(item);
					System.out.println("parser="+item.getOrderType());
				}else{
					JSONArray array = jsonObject.getJSONArray("GRP");
					for (int i = 0; i < array.length(); i++) {
						// If element i is not an object, getJSONObject throws and the rows before
						// it stay in the list. For example, a three-element array whose second
						// element is a string keeps one row.
						JSONObject object = array.getJSONObject(i);
						item = new Orderitem();
						item.setOrderNumber(object.optString("PRDORDNO"));
						item.setOrderDate(object.optString("ORDERDATE"));
						item.setOrderType(object.optString("TRANSORTNAME"));
						item.setOrderAmount(object.optString("ORDAMT"));
						item.setOrderStateDescription(object.optString("ORDSTATUSNAME"));
						item.setOrderState(object.optString("ORDSTATUS"));
						item.setOrderFlag(object.optString("PAGEFLAGS"));
						item.setOrderTitle(object.optString("PRDNAME"));
						item.setOrderOperStatus(object.optString("OPERSTATUS"));
						item.setBankCardNo(object.optString("BANKPAYACNO"));
						item.setBankLogo(object.optString("BANKLOGO"));
						item.setOrderOperStatus(object.optString("OPERSTATUS"));
						list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors are only printed. The caller gets no signal and sees whatever rows were
			// added before the failure.
			e.printStackTrace();
		}
	}

	public List<Orderitem> getList() {
		return list;
	}

	public void setList(List<Orderitem> list) {
		this.list = list;
	}

	public String getSubBalance() {
		return subBalance;
	}

	public void setSubBalance(String subBalance) {
		this.subBalance = subBalance;
	}

	public String getAddBalance() {
		return addBalance;
	}

	public void setAddBalance(String addBalance) {
		this.addBalance = addBalance;
	}

	public String getRecordMonthDate() {
		return recordMonthDate;
	}

	public void setRecordMonthDate(String recordMonthDate) {
		this.recordMonthDate = recordMonthDate;
	}

	/**
	 * One order row, filled only from string fields of a GRP entry; every value, including the
	 * amount, stays as the raw server text.
	 */
	public static class Orderitem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String orderTitle;
		private String orderNumber;
		private String orderDate;
		private String orderType;
		private String orderFlag;
		private String orderAmount;
		private String orderStateDescription;
		private String orderState;
		private String bankCardNo;
		private String bankLogo;

		public String getOrderAmount() {
			return orderAmount;
		}

		public String getOrderDate() {
			return orderDate;
		}

		public String getOrderFlag() {
			return orderFlag;
		}

		public String getOrderNumber() {
			return orderNumber;
		}

		public String getOrderState() {
			return orderState;
		}

		public String getOrderStateDescription() {
			return orderStateDescription;
		}

		public String getOrderType() {
			return orderType;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public void setOrderDate(String orderDate) {
			this.orderDate = orderDate;
		}

		public void setOrderFlag(String orderFlag) {
			this.orderFlag = orderFlag;
		}

		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		public void setOrderState(String orderState) {
			this.orderState = orderState;
		}

		public void setOrderStateDescription(String orderStateDescription) {
			this.orderStateDescription = orderStateDescription;
		}

		public void setOrderType(String orderType) {
			this.orderType = orderType;
		}

		public String getOrderTitle() {
			return orderTitle;
		}

		public void setOrderTitle(String orderTitle) {
			this.orderTitle = orderTitle;
		}

		private String orderOperStatus;

		public String getOrderOperStatus() {
			return orderOperStatus;
		}

		public void setOrderOperStatus(String orderOperStatus) {
			this.orderOperStatus = orderOperStatus;
		}

		public String getBankCardNo() {
			return bankCardNo;
		}

		public void setBankCardNo(String bankCardNo) {
			this.bankCardNo = bankCardNo;
		}

		public String getBankLogo() {
			return bankLogo;
		}

		public void setBankLogo(String bankLogo) {
			this.bankLogo = bankLogo;
		}
	}
}
