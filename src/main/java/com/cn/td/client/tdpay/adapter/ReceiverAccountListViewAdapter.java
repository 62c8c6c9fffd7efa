/*
 * Lists receiver accounts, showing each receiver's name, the account masked by Utils.hiddenMobile,
 * and the transfer count formatted by Utils.format. Each row is inflated anew on every call, so
 * convertView is never reused.
 */
package com.cn.td.client.tdpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.td.client.tdpay.entity.ReceiverAccountList.ReceiverAccountInfo;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 收款人账户列表Adapter
 */
public class ReceiverAccountListViewAdapter extends BaseAdapter {
	
	private Context context;
	private List<ReceiverAccountInfo> list = new ArrayList<ReceiverAccountInfo>();
	
	/**
	 * The constructor copies the given items, while refresh keeps a reference to the list it
	 * receives, so changes the caller makes to that list appear on the next redraw.
	 */
	public ReceiverAccountListViewAdapter(Context context, List<ReceiverAccountInfo> list) {
		this.context = context;
		this.list.addAll(list);
	}
	
	public void refresh(List<ReceiverAccountInfo> list) {
		this.list = list;
		notifyDataSetChanged();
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
		
		ReceiverAccountInfo bean = list.get(position);
		if (list != null) {
			
			// A new row is inflated on every call, discarding any recycled convertView, so no
			// state carries between rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.receiver_account_list_item_layout, null);
			
			TextView userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
			TextView userAccountTextView = (TextView) convertView.findViewById(R.id.userAccountTextView);
			TextView amountTextView = (TextView) convertView.findViewById(R.id.amountTextView);
			
			userNameTextView.setText(bean.getReceiverName());
			String mobile = Utils.hiddenMobile(bean.getReceiverAccounts());
			userAccountTextView.setText(mobile);
			// The transfer number is turned into a string by concatenation before Utils.format
			// handles it.
			amountTextView.setText(Utils.format("" + bean.getTransferNum()));
		}
		
		return convertView;
	}

}
