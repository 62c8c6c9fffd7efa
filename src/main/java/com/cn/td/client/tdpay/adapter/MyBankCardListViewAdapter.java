/*
 * Shows the user's bound bank cards, each row wrapped in a SlideView that can slide open. The
 * shared open-row field ensures that opening one row shrinks the row opened before it. Only cards
 * of type "01" get their logo, name and number filled in. When the flag is set, the unbind button
 * sends the stored account and the card number to TDPayApi. On the success code, the adapter drops
 * the item from its own list and saves the new count in shared preferences.
 */
package com.cn.td.client.tdpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.SlideView;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.MessageItem;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.cn.td.client.tdpay.utils.Logger;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的银行卡列表Adapter
 * 
 */
public class MyBankCardListViewAdapter extends BaseAdapter {
	
	private final static String TAG = "BankCardListViewAdapter------------>";
	
	private Context context;
	private boolean flag;
	/** The row left slid open last; all rows share it, so opening one shrinks the other. */
	private SlideView mLastSlideViewWithStatusOn = null;
	private List<MessageItem> list = new ArrayList<MessageItem>();
	
	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list
	 * show only after refresh. The flag decides whether the unbind button is wired up.
	 */
	public MyBankCardListViewAdapter(Context context, List<MessageItem> list, boolean flag) {
		this.context = context;
		this.list.addAll(list);
		this.flag = flag;
	}
	
	/**
	 * Replaces the contents in place instead of swapping the list object, so the unbind callbacks
	 * still remove from the list that getView reads.
	 */
	public void refresh(List<MessageItem> list) {
		
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 删除解绑后的数据
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		
		// The position indexes the current list, and an index out of range makes ArrayList throw
		// IndexOutOfBoundsException.
		list.remove(position);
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
		
		// This method returns only SlideViews, so a recycled view can be cast directly. A new one
		// wraps the inflated row layout and keeps its holder as the tag.
		SlideView slideView = (SlideView) convertView;
		if (slideView == null) {
			
			View itemView = LayoutInflater.from(context).inflate(R.layout.bank_card_list_item_layout, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			
			ViewHolder holder = new ViewHolder();
			holder.bankImageView = (SmartImageView) slideView.findViewById(R.id.bankImageView);
			holder.bankNameTextView = (TextView) slideView.findViewById(R.id.bankNameTextView);
			holder.lastNumberTextView = (TextView) slideView.findViewById(R.id.lastNumberTextView);
			holder.unbindButton = (Button) slideView.findViewById(R.id.unbindButton);
			holder.deleteHolder = (ViewGroup)slideView.findViewById(R.id.holder);
	        // The listener is attached once per new SlideView and stays with it as the view is
	        // reused. Any slide on another row shrinks the tracked row, and only a reported status
	        // of 2 makes this view the tracked one.
	        slideView.setOnSlideListener(new SlideView.OnSlideListener() {
				
				@Override
				public void onSlide(View view, int status) {
					
					if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
						
						mLastSlideViewWithStatusOn.shrink();
					}
					if (status == 2) {
						
						mLastSlideViewWithStatusOn = (SlideView) view;
					}
				}
			});
			
			slideView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) slideView.getTag();
		
		final MessageItem item = list.get(position);
		// Binding the item to the view and shrinking it makes a recycled view that was left open
		// show closed for its new item.
		item.setSlideView(slideView);
		item.getSlideView().shrink();
		
		final BankList.BankItem detail = item.getBankItem();
		final String card_type = "01";
		// Only type "01" rows are filled in, so for any other type the texts, image and button are
		// left as they were set before.
		if (detail.getBankCardType().equals(card_type)) {
			
			// The logo path is appended to Constant.ROOT_URL, and a default drawable is passed
			// along with the URL.
			String url = Constant.ROOT_URL + detail.getBankLogo();
			holder.bankImageView.setImageUrl(url, R.drawable.bank_logo_default);
			holder.bankNameTextView.setText(detail.getBankName());
			holder.lastNumberTextView.setText(detail.getBankCardNumber());
			
			if (flag) {
				
				holder.unbindButton.setVisibility(View.VISIBLE);
				holder.unbindButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The account comes from the "userAccount" shared preference, and the card
						// number comes from this row's item, captured as final.
						String account = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
						String cardNo = detail.getCardNo();
						
						TDPayApi.getInstance().unBindCard(account, cardNo, new AsyncHttpResponseHandler() {
							
							@Override
							public void onStart() {}
							
							@Override
							public void onFinish() {}
							
							@Override
							public void onFailure(Throwable error, String content) {
								// A failure is only logged, and the row stays in the list.
								Logger.d(TAG, "error =" + error + "content = " + content);
							}
							
							@Override
							public void onSuccess(String content) {
								
								Logger.d(TAG, "onSuccess()content=" + content);
								TDPayResponse response = TDPayResponse.parseEntity(content);
								String status_code = "000000";
								// Only status "000000" counts as success; any other code shows the
								// server's status message.
								if (response.getStatus_code().equals(status_code)) {
									
									Toast.makeText(context, R.string.card_unbind_success, Toast.LENGTH_SHORT).show();
									// The unbound card's row goes, and the stored count is what
									// is left.
									list.remove(item);
									notifyDataSetChanged();
									TDPayApplication.mSharedPref.putSharePrefInteger("BankCardListNumber", list.size());
								} else {
									
									Toast.makeText(context, response.getStatus_msg(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		}
		
		return slideView;
	}
	
	class ViewHolder {
		
		SmartImageView bankImageView;
		TextView bankNameTextView;
		TextView lastNumberTextView;
		Button unbindButton;
		public ViewGroup deleteHolder;
	}
}
