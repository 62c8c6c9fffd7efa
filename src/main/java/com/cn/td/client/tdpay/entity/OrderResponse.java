/*
 * Parses an order-query response into per-period OrderByTime records and one flat list of all
 * their rows. fromJson walks the RECORD array, builds one OrderByTime per element and appends that
 * record's rows to OrderList in record order.
 */
package com.cn.td.client.tdpay.entity;

import com.cn.td.client.tdpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询响应
 * 
 */
public class OrderResponse extends TDPayResponse {
	public static final String RECORD = "RECORD";
	
	private List<OrderByTime> tradeList;
	private List<OrderByTime.Orderitem> OrderList;

	public static OrderResponse fromJson(String response) {
		OrderResponse res = new OrderResponse();
		// Null or empty input yields null rather than an empty response.
		if(response ==null||response.equals("")){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			res.setStatus_code(jsonObject.getString("RSPCOD"));
			res.setStatus_msg(jsonObject.getString("RSPMSG"));
			// Status, message and RECORD are all required; a missing one throws before the lists
			// are created, so both list getters return null.
			JSONArray array = jsonObject.getJSONArray(RECORD);
			JSONObject json;
			OrderByTime item;
			res.tradeList = new ArrayList<OrderByTime>();
			res.OrderList = new ArrayList<OrderByTime.Orderitem>();
			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);
				item = new OrderByTime();
				item.setAddBalance(Utils.format(json
						.getString("ADD_KEY_BALANCE")));
				item.setSubBalance(Utils.format(json
						.getString("SUB_KEY_BALANCE")));
				item.setRecordMonthDate(json.getString("RECORD_DATE"));
				item.parseOrderList(json);
				item.setList(item.getList());
				// Rows are copied in, so OrderList's size is the sum of every record's row count;
				// for example, records with 2 and 3 rows give 5.
				res.OrderList.addAll(item.getList());
				res.tradeList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public List<OrderByTime> getTradeList() {
		return tradeList;
	}

	public void setTradeList(List<OrderByTime> tradeList) {
		this.tradeList = tradeList;
	}

	public List<OrderByTime.Orderitem> getOrderList() {
		return OrderList;
	}

	public void setOrderList(List<OrderByTime.Orderitem> orderList) {
		this.OrderList = orderList;
	}

}
