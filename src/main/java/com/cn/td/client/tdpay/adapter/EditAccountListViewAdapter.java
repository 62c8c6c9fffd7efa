/*
 * Shows an editable list of transfer rows, each with a receiving account and an amount, and writes
 * every keystroke back into that row's EditAccountBean. Nothing is deleted here: in edit mode each
 * row's delete icon posts a message to the caller's Handler, and the list only changes through
 * refresh.
 */
package com.cn.td.client.tdpay.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn.td.client.tdpay.entity.EditAccountBean;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

public class EditAccountListViewAdapter extends BaseAdapter {

	/**
	 * The constructor copies the caller's list, while refresh keeps the list passed in. The beans
	 * are the same objects in both cases, so typed values reach the caller's beans.
	 */
	private List<EditAccountBean> list = new ArrayList<EditAccountBean>();
	private Context context;
	private boolean isEditMode = false;
	private Handler handler;
	/**
	 * Row count returned by getCount. It comes from the constructor argument until refresh sets it
	 * to the list size, and it must not exceed the list size or list.get in getView fails.
	 */
	private int num;

	public EditAccountListViewAdapter(Context context, Handler handler, List<EditAccountBean> list, int num, boolean isEditMode) {
		super();
		this.context = context;
		this.isEditMode = isEditMode;
		this.handler = handler;
		this.num = num;
		this.list.addAll(list);
	}

	public void refresh(List<EditAccountBean> list, boolean isEditMode) {
		this.list = list;
		this.isEditMode = isEditMode;
		this.num = list.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return num;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EditAccountBean detail = list.get(position);
		View view = null;

		// A new row is inflated on every call and convertView is ignored, so watchers from an old
		// row never act on another position's bean.
		view = LayoutInflater.from(context).inflate(R.layout.account_list_item_layout, null);
		// 收款账户
		EditText accountEditText = (EditText) view.findViewById(R.id.accountEditText);
		String accounts;
		if (detail.getReceiverAccounts() == null) {
			accounts = "";
		} else {
			accounts = detail.getReceiverAccounts();
		}
		// The text is set before the watchers are attached, so filling the row does not write back
		// into the bean.
		accountEditText.setText(accounts);

		EditText amtEditText = (EditText) view.findViewById(R.id.amtEditText);
		String nums;
		if (detail.getTransferNum() == null) {
			nums = "";
		} else {
			nums = detail.getTransferNum();
		}
		amtEditText.setText(nums);

		accountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change is stored at once, so the bean holds what was on screen even after
				// the row scrolls away.
				detail.setReceiverAccounts(s.toString());
			}
		});
		amtEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				detail.setTransferNum(s.toString());
			}
		});

		if (isEditMode) {
			ImageView deleteImageView = (ImageView) view.findViewById(R.id.deleteImageView);
			deleteImageView.setVisibility(View.VISIBLE);
			deleteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// what 1 marks a delete request and arg1 carries the row position. position is
					// final, so this listener keeps the row it was built for.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
		}
		return view;
	}
}
