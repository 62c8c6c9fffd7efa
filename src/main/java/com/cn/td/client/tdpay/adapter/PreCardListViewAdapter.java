/*
 * Lists PreCardItem entries, showing the bank name joined to the card type and the last four
 * digits. Rows are reused through a ViewHolder kept in each view's tag. When the flag is set, each
 * row's button is relabelled as delete and opens PreCardDeleteActivity with the card number under
 * the extra "precard_no".
 */
package com.cn.td.client.tdpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cn.td.client.tdpay.activity.PreCardDeleteActivity;
import com.cn.td.client.tdpay.entity.PreCardList.PreCardItem;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 卡信息列表Adapter
 * 
 */
public class PreCardListViewAdapter extends BaseAdapter {
	
	private final static String TAG = "PreCardListViewAdapter------->";
	
	private Context context;
	private boolean flag;
	private List<PreCardItem> list = new ArrayList<PreCardItem>();
	
	/**
	 * The constructor copies the items, but refresh adopts the caller's list itself, so after
	 * refresh, changes the caller makes to that list show on the next redraw.
	 */
	public PreCardListViewAdapter(Context context, List<PreCardItem> list, boolean flag) {
		this.context = context;
		this.list.addAll(list);
		this.flag = flag;
	}
	
	public void refresh(List<PreCardItem> list) {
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
		
		final PreCardItem detail = list.get(position);
		// 对listitem进行优化
		ViewHolder holder = null;
		// Only a newly inflated row looks up its views; a recycled row takes them from its tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_card_list_item_layout, null);
			holder.bankNameTextView = (TextView) convertView.findViewById(R.id.bankNameTextView);
			holder.lastNumberTextView = (TextView) convertView.findViewById(R.id.lastNumberTextView);
			holder.unbindButton = (Button) convertView.findViewById(R.id.unbindButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// For example, bank name "A" and type "B" show as "A-B".
		holder.bankNameTextView.setText(detail.getBankName() + "-" + detail.getPreCardType());
		holder.lastNumberTextView.setText(detail.getLastFourNo());
		
		// When the flag is false, the button is left exactly as the layout defines it.
		if (flag) {
			
			holder.unbindButton.setVisibility(View.VISIBLE);
			holder.unbindButton.setText(context.getString(R.string.delete));
			holder.unbindButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Nothing is removed here; the list changes only when refresh is later called
					// with new data.
					Intent intent = new Intent(context, PreCardDeleteActivity.class);
					intent.putExtra("precard_no", detail.getPreCardNo());
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	class ViewHolder {
		
		TextView bankNameTextView;
		TextView lastNumberTextView;
		Button unbindButton;
	}
}
