/*
 * Drives an expandable list of trade records grouped by month. Each OrderByTime is a group whose
 * header shows a month label and its in and out totals, and its order items are the children. The
 * flag chooses which of three child layouts is used and whether the out column shows in headers;
 * refresh swaps the list and the flag together before notifying. A group with no items still
 * reports one child, so a placeholder row is drawn for it. Every header and child view is inflated
 * anew, so settings such as hidden views or colours never leak between rows.
 */
package com.cn.td.client.tdpay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description	: 交易记录ExpandableListAdapter
 * 
 */
public class TradeExpandableListAdapter extends BaseExpandableListAdapter {
	
	private List<OrderByTime> tradeRecordList;
	private Activity context;
	private LayoutInflater mInflater;
	private List<Integer> list = new ArrayList<Integer>();
	private static final int TRADE_FLAG = 0; // 交易
	private static final int TRANSFER_FLAG = 1; // 转账
	private static final int PAY_FLAG = 2; // 充值
	private static final int CASHOUT_FLAG = 3; // 提现
	private static final int ALL_FLAG = 5; // 全部
	private int flag; // 0：交易 1：转账 2：充值 3：提现 5：全部
	private int child_position; // 分组中的子项位置
	private int parent_position; // 列表项位置
	private ExpandableListView listview;
	
	/**
	 * Keeps the caller's list by reference, not a copy. The inflater is created once from the
	 * activity and reused for every row.
	 */
	public TradeExpandableListAdapter(Activity context, List<OrderByTime> tradeRecordList, int flag, ExpandableListView listview) {
		
		this.context = context;
		this.tradeRecordList = tradeRecordList;
		mInflater = LayoutInflater.from(context);
		this.flag = flag;
		this.listview = listview;
	}

	/**
	 * 刷新数据
	 * 
	 * @param list
	 * @param flag
	 */
	public void refresh(List<OrderByTime> list, int flag) {
		// The list and the flag change together, so headers and children are redrawn under the
		// same mode.
		tradeRecordList = list;		
		this.flag = flag;
		notifyDataSetChanged();
	}
	
	public List<Integer> getNoDataGroup() {
		return list;
	}
	
	@Override
	public int getGroupCount() {
		
		return tradeRecordList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// An empty group reports one child, so the list still draws the no-record placeholder
		// under its header.
		int count = tradeRecordList.get(groupPosition).getList().size();
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public OrderByTime getGroup(int groupPosition) {
		
		return tradeRecordList.get(groupPosition);
	}

	@Override
	public OrderByTime.Orderitem getChild(int groupPosition, int childPosition) {
		
		// Because an empty group still reports one child, this must not be called for such a
		// group; its list is empty, and index 0 would throw.
		return tradeRecordList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		
		// Ids are plain positions, which point at different records after refresh, so they are
		// reported as unstable.
		return false;
	}
	
	@Override
	public boolean isEmpty() {

		return super.isEmpty();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// A new header is inflated each call, so a view hidden for one mode never carries over to
		// a later mode.
		View view = mInflater.inflate(R.layout.trade_parent_list_item_layout, null);
		TextView time = (TextView) view.findViewById(R.id.trade_parent_list_item_time);
		TextView inNum = (TextView) view.findViewById(R.id.trade_parent_list_item_in_num);
		TextView out = (TextView) view.findViewById(R.id.trade_parent_list_item_out);
		TextView outNum = (TextView) view.findViewById(R.id.trade_parent_list_item_out_num);
		final String month = tradeRecordList.get(groupPosition).getRecordMonthDate();
		// The first group is always labelled this month, whatever its date. The others use the
		// last two characters of the month value, so a value ending in "07" shows "07月".
		if (groupPosition == 0) {
			time.setText("本月");
		} else {
			time.setText(month.substring(month.length() - 2) + "月");
		}		
		inNum.setText(tradeRecordList.get(groupPosition).getAddBalance());
		outNum.setText(tradeRecordList.get(groupPosition).getSubBalance());
		
		// Only the recharge mode hides the out label and amount; the other cases leave the header
		// unchanged.
		switch (flag) {
		case TRADE_FLAG:
			break;
		case TRANSFER_FLAG:
			break;
		case PAY_FLAG:
			out.setVisibility(View.GONE);
			outNum.setVisibility(View.GONE);
			break;
		case CASHOUT_FLAG:
			break;
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// An empty item list gets the placeholder layout. A null list inflates nothing and returns
		// convertView as passed.
		final List<OrderByTime.Orderitem> childList = tradeRecordList.get(groupPosition).getList();
		if (childList != null && childList.size() == 0) {
			
			convertView = mInflater.inflate(R.layout.trade_child_list_item_layout_nochild, null);
		} else if (childList != null && childList.size() > 0 ) {
			
			// The all list is drawn as the trade list. Any other flag than all, trade or transfer,
			// including recharge and cash-out, falls to default and uses the bank-card layout.
			switch (flag) {
			case ALL_FLAG:
			case TRADE_FLAG:
				final OrderByTime.Orderitem detail = childList.get(childPosition);
				convertView = mInflater.inflate(R.layout.trade_child_list_item_layout, null);
				
				TextView title = (TextView) convertView.findViewById(R.id.trade_child_list_item_tradeTitle);
				TextView expenseSum = (TextView) convertView.findViewById(R.id.trade_child_list_item_expenseSum);
				TextView date = (TextView) convertView.findViewById(R.id.trade_child_list_item_date);
				TextView status = (TextView) convertView.findViewById(R.id.trade_child_list_item_status);
				
				// In trade and all modes, states "00" and "12" are drawn in orange; other states
				// keep the layout colour.
				if (detail.getOrderState().equals("00") || detail.getOrderState().equals("12")) {
					
					status.setTextColor(context.getResources().getColor(R.color.font_orange));
				}
				title.setText(detail.getOrderTitle());
				
				try {		
					// When the order type equals "充值", the type replaces the title that was just
					// set.
					if ("充值".equals(detail.getOrderType())) {		
						title.setText(detail.getOrderType() + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				date.setText(detail.getOrderDate());
				// The operation status text is prefixed directly to the amount, with no separator.
				expenseSum.setText(detail.getOrderOperStatus() + detail.getOrderAmount());
				status.setText(detail.getOrderStateDescription());				
				break;
			case TRANSFER_FLAG:
				final OrderByTime.Orderitem transferDetail = childList.get(childPosition);
				convertView = mInflater.inflate(R.layout.trade_child_list_item_layout, null);
				
				TextView transferTitle = (TextView) convertView.findViewById(R.id.trade_child_list_item_tradeTitle);
				TextView transferSum = (TextView) convertView.findViewById(R.id.trade_child_list_item_expenseSum);
				TextView transferDate = (TextView) convertView.findViewById(R.id.trade_child_list_item_date);
				TextView transferStatus = (TextView) convertView.findViewById(R.id.trade_child_list_item_status);
				// In transfer mode, only state "00" is drawn in orange.
				if (transferDetail.getOrderState().equals("00")) {
					
					transferStatus.setTextColor(context.getResources().getColor(R.color.font_orange));
				}
				
				transferTitle.setText(transferDetail.getOrderTitle());					
				transferSum.setText(transferDetail.getOrderOperStatus() + transferDetail.getOrderAmount());
				transferDate.setText(transferDetail.getOrderDate());
				transferStatus.setText(transferDetail.getOrderStateDescription());	
				break;
			default:
				final OrderByTime.Orderitem rechargeDetail = childList.get(childPosition);
				convertView = mInflater.inflate(R.layout.recharge_child_list_item_layout, null);
				
				TextView rechargeTitle = (TextView) convertView.findViewById(R.id.rechargeTitle);
				TextView lastNumberTextView = (TextView) convertView.findViewById(R.id.lastNumberTextView);
				TextView expenseSumTextView = (TextView) convertView.findViewById(R.id.expenseSumTextView);
				TextView rechargeDateTextView = (TextView) convertView.findViewById(R.id.rechargeDateTextView);
				TextView statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
				SmartImageView bankImageView = (SmartImageView) convertView.findViewById(R.id.bankImageView);
				// A row with an empty logo hides the image. Otherwise, a fixed base address plus
				// the logo path is loaded, with a default drawable passed along.
				if (TextUtils.isEmpty(rechargeDetail.getBankLogo())) {
					
					bankImageView.setVisibility(View.GONE);
				} else {
					
					String url = "https://pay.example/RMobPay/" + rechargeDetail.getBankLogo();
					bankImageView.setImageUrl(url, R.drawable.bank_logo_default);
				}
				// Orange here comes from a colour literal, not the font_orange resource used by
				// the other branches.
				if (rechargeDetail.getOrderState().equals("00")) {
					
					statusTextView.setTextColor(Color.parseColor("#FD6800"));
				}
				rechargeTitle.setText(rechargeDetail.getOrderType());
				lastNumberTextView.setText(rechargeDetail.getBankCardNo());
				// This layout shows the amount alone, without the operation status prefix the
				// other branches add.
				expenseSumTextView.setText(rechargeDetail.getOrderAmount());
				rechargeDateTextView.setText(rechargeDetail.getOrderDate());
				statusTextView.setText(rechargeDetail.getOrderStateDescription());	
				break;
			}	
		}	
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	
		// Every child is selectable, including the placeholder row drawn for an empty group.
		return true;
	}

	public int getParentPosition() {
		return parent_position;
	}

	public int getChildPosition() {
		return child_position;
	}
}
