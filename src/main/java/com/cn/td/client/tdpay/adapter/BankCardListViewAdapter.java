/*
 * Fills bank card rows from BankList.BankItem entries. A ViewHolder stored as the row's tag lets
 * recycled rows skip the findViewById lookups. Only items whose card type is 01 get an image and
 * text, and the constructor's flag decides whether their unbind button is made visible.
 */
package com.cn.td.client.tdpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.td.app.swt.pay.R;

import java.util.List;

public class BankCardListViewAdapter extends BaseAdapter {

	private static final String TAG = "BankCardListViewAdapter------------>";
	private Context context;
	private List<BankList.BankItem> list;
	/**
	 * When true, rows of card type 01 show the unbind button.
	 */
	private boolean flag;

	public BankCardListViewAdapter(Context context, List<BankList.BankItem> list, boolean flag) {
		super();
		this.context = context;
		this.list = list;
		this.flag = flag;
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
		final BankList.BankItem detail = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_card_list_item_layout, null);
			viewHolder.bankImageView = (SmartImageView) convertView.findViewById(R.id.bankImageView);
			viewHolder.bankNameTextView = (TextView) convertView.findViewById(R.id.bankNameTextView);
			viewHolder.lastNumberTextView = (TextView) convertView.findViewById(R.id.lastNumberTextView);
			viewHolder.unbindButton = (Button) convertView.findViewById(R.id.unbindButton);
			// The holder is kept in the view's tag, and the else branch relies on every recycled
			// view having been created here.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Items of any other card type get no text or image set on the row.
		if (detail.getBankCardType().equals("01")) {
			// The logo path from the item is appended to Constant.ROOT_URL, and bank_logo_default
			// is passed along as the default image.
			String imageUrl = Constant.ROOT_URL + detail.getBankLogo();
			viewHolder.bankImageView.setImageUrl(imageUrl, R.drawable.bank_logo_default);
			viewHolder.bankNameTextView.setText(detail.getBankName());
			viewHolder.lastNumberTextView.setText(detail.getBankCardNumber());
			if (flag) {
				viewHolder.unbindButton.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		SmartImageView bankImageView;
		TextView bankNameTextView;
		TextView lastNumberTextView;
		Button unbindButton;

	}
}
