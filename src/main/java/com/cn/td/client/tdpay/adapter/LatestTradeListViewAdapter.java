/*
 * Lists recent orders, one row per OrderByTime.Orderitem, with the title, date, amount and status
 * text. The constructor copies the given list, while refresh switches to the caller's list and
 * redraws.
 */
package com.cn.td.client.tdpay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.td.client.tdpay.entity.OrderByTime;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

public class LatestTradeListViewAdapter extends BaseAdapter {

	private List<OrderByTime.Orderitem> list = new ArrayList<OrderByTime.Orderitem>();
	private Context context;

	public LatestTradeListViewAdapter(Context context, List<OrderByTime.Orderitem> list) {
		super();
		this.context = context;
		this.list.addAll(list);
	}

	public void refresh(List<OrderByTime.Orderitem> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderByTime.Orderitem detail = list.get(position);

		if (list != null && list.size() >= 0) {
			// A fresh row is inflated on each call, so the orange colour set below never carries
			// over to a row in another state.
			convertView = LayoutInflater.from(context).inflate(R.layout.trade_child_list_item_layout, null);
			TextView title = (TextView) convertView.findViewById(R.id.trade_child_list_item_tradeTitle);
			TextView expenseSum = (TextView) convertView.findViewById(R.id.trade_child_list_item_expenseSum);
			TextView date = (TextView) convertView.findViewById(R.id.trade_child_list_item_date);
            TextView status = (TextView)convertView.findViewById(R.id.trade_child_list_item_status);
            // Orders in state 00 or 12 get their status text in orange, and other states keep the
            // layout's colour.
            if(detail.getOrderState().equals("00") || detail.getOrderState().equals("12"))
            {
                status.setTextColor(Color.parseColor("#FD6800"));
            }
            title.setText(detail.getOrderTitle());
			date.setText(detail.getOrderDate());
			// The operation status value is placed in front of the amount as one string.
			expenseSum.setText(String.valueOf(detail.getOrderOperStatus()) + detail.getOrderAmount());
			status.setText(detail.getOrderStateDescription());
		}
		return convertView;
	}
}
