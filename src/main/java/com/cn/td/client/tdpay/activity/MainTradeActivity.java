/*
 * Shows the signed-in user's order history for the last five months as an expandable list grouped
 * by the server's OrderByTime entries, filtered to all, trade, transfer, recharge or cashout
 * records through a drop-down under the title. A pull-down refresh, which is also fired on start,
 * on a filter change and on the refresh broadcast, builds a date range and type code and calls
 * TDPayApi.getOrderList. tradeRecordHandler refills the shared groupList and posts to mHandler,
 * which rebuilds the adapter and expands non-empty groups. The filter is held in two fields:
 * currentStatus changes at once on a tap, StateNow only when the delayed handler message runs
 * switchListView. Long-pressing a child that passes a state and flag check offers cancelling the
 * order, which on success opens a result screen and finishes this activity.
 */
package com.cn.td.client.tdpay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.adapter.TradeExpandableListAdapter;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.PullToRefreshBase;
import com.cn.td.client.tdpay.custom.PullToRefreshBase.OnRefreshListener;
import com.cn.td.client.tdpay.custom.PullToRefreshExpandListView;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.entity.OrderResponse;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity screen that also acts as click listener for the title bar; the popup rows use their own
 * anonymous listeners.
 */
public class MainTradeActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "MainTradeActivity------------->";
	private RelativeLayout title;
	private static final int STATE_TRADE_RECORD = 0;// 当前界面处于的状态，交易记录
	private static final int STATE_TRANSFER_RECORD = 1;// 当前界面处于的状态，转账记录
	private static final int STATE_RECHARGE_RECORD = 2;// 当前界面处于的状态，充值记录
	private static final int STATE_CASHOUT_RECORD = 3;// 当前界面处于的状态，提现记录
	private static final int STATE_ALL = 5;// 所有的记录
	/**
	 * Filter the list was last loaded with; only switchListView changes it, and
	 * onPullDownToRefresh reads it to pick the request type.
	 */
	private int StateNow = STATE_ALL;
	/**
	 * Message codes for mHandler; they must stay distinct from GET_DATA_SUCCESS (0) and
	 * FLAG_ORDER_CANCLE_SUCCESS (8), which share the same switch.
	 */
	private static final int TYPE_TRADE_RECORD = 4;// 切换到交易记录的消息
	private static final int TYPE_TRANSFER_RECORD = 5;// 切换到转账记录的消息
	private static final int TYPE_RECHARGE_RECORD = 6;// 切换到充值记录的消息
	private static final int TYPE_CASHOUT_RECORD = 7;// 切换到提现记录的消息
	private static final int TYPE_TRADE_ALL = 1;// 切换到全部记录的消息
	/**
	 * Type code sent to the server as a string; it starts at 1, the "all" code, and is overwritten
	 * on every pull-down refresh.
	 */
	private int tradeType = TYPE_TRADE_ALL;
	private RelativeLayout titleLayout;
	private TextView titleTextView;
	private ImageView arrowImageView;
	private PopupWindow popupWindow = null;// 点击标题栏出现的popupwindow
	private String userAccount;

	/**
	 * The one list instance every adapter built here is given, so clearing and refilling it in
	 * tradeRecordHandler changes what the current adapter reads.
	 */
	private List<OrderByTime> groupList = new ArrayList<OrderByTime>();
	Context mContext;
	/** 交易记录 **/
	private TradeExpandableListAdapter tradeAdapter;
	private ExpandableListView tradeListView;
	private PullToRefreshExpandListView mPullListView;// 添加刷新页面
	private TextView promptTextView;// 添加刷新页面下方的文字
	private LinearLayout noRecordLinearLayout;// 没有交易记录时布局
	/**
	 * Delay in milliseconds between a popup row tap and the message that closes the popup and
	 * switches the list, leaving the new highlight visible for that time.
	 */
	private static final int DELAY_TIME = 500;

	/**
	 * Used as a dialog id in onCreateDialog, not as a handler message, so sharing the value 0 with
	 * GET_DATA_SUCCESS does not clash.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;// 显示正在加载对话框
	/**
	 * Handler message posted after groupList has been refilled from a successful response.
	 */
	private static final int GET_DATA_SUCCESS = 0;// 返回正常数据
	
	/**
	 * Handler message posted when the cancel request returns a success code; it leads to the
	 * result screen.
	 */
	private static final int FLAG_ORDER_CANCLE_SUCCESS = 8;// 撤销订单成功
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when this screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.main_trade_activity);
		// initView must run before initData, because initData attaches the refresh listener to
		// mPullListView, which initView looks up.
		registerBroadCast();
		initView();
		initData();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadCast() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_RECEIVER_REFRESH_RECORD");
		// Paired with unregisterReceiver in onDestroy; the receiver stays active for the whole
		// life of the activity.
		registerReceiver(mReceiver, mFilter);
	}

	// 定义广播接收器
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_RECEIVER_REFRESH_RECORD".equals(intent.getAction())) {
				// Starts a pull-down refresh, which reloads the list for the current StateNow.
				mPullListView.doPullRefreshing(true, 0);
			}
		}
	};

	/**
	 * 初始化View
	 */
	@Override
	public void initView() {
		title = (RelativeLayout) findViewById(R.id.titleaaa); //标题的布局
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout); //中间部分布局
		titleTextView = (TextView) findViewById(R.id.titleTextView);// 标题栏
		arrowImageView = (ImageView) findViewById(R.id.arrowImageView);// 标题栏图片
		noRecordLinearLayout = (LinearLayout) findViewById(R.id.noRecordLinearLayout);// 没有交易记录时布局
		// Footer row below the list; it is inflated without a parent because addFooterView
		// attaches it.
		View footerView = getLayoutInflater().inflate(
				R.layout.listview_prompt_layout, null);
		promptTextView = (TextView) footerView
				.findViewById(R.id.promptTextView);// 上下滑动记录文本
		promptTextView.setText(getString(R.string.record_more));
		mPullListView = (PullToRefreshExpandListView) findViewById(R.id.listview);		
		mPullListView.setPullLoadEnabled(false);// 关闭上拉加载
		mPullListView.setScrollLoadEnabled(false);// 关闭滚动到底部自动加载
		mPullListView.doPullRefreshing(true, 0);// 第一次加载时自动加载第一页数据
		titleTextView.setOnClickListener(this);// 整栏都可以点击
		title.setOnClickListener(this);
		tradeListView = (ExpandableListView) mPullListView.getRefreshableView();
		tradeListView.setGroupIndicator(null);
		// The footer is added before setAdapter, which older ListView versions require.
		tradeListView.addFooterView(footerView);
		// 为tradeListView的每个条目设定监听
		setListViewClickDetail();
		// The first adapter is given 0 for the switch status; every later adapter reads
		// SWITCH_STATUS from shared preferences instead.
		tradeAdapter = new TradeExpandableListAdapter(MainTradeActivity.this,
				groupList, 0, tradeListView);
		tradeListView.setAdapter(tradeAdapter);
		tradeListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
		// Shows the label kept under LASTUPDATETIME_TRADE, or an empty string if none is stored; a
		// successful load later replaces it with the current time.
		mPullListView.setLastUpdatedLabel(TDPayApplication.mSharedPref.getSharePrefString(
				"LASTUPDATETIME_TRADE", ""));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mContext = MainTradeActivity.this;
		// Account read once here and sent with every order list and cancel request.
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The range runs from five months before now up to today, both as yyyyMMdd
						// strings.
						SimpleDateFormat matter = new SimpleDateFormat(
								"yyyyMMdd");
						Calendar calendar = Calendar.getInstance();
						Date date = calendar.getTime();
						String endDate = matter.format(date);
						// Calendar.add clamps the day to the target month's length, so running on
						// the 31st when the fifth earlier month has 30 days gives a start on its
						// 30th.
						calendar.add(Calendar.MONTH, -5);// 往前推5个月
						Date start = calendar.getTime();
						String startDate = matter.format(start);
						Logger.d(TAG, "startDate=" + startDate);
						Logger.d(TAG, "endDate=" + endDate);
						// The request type is recomputed from StateNow on every refresh, so this
						// mapping decides what the server is asked for: all 1, trade 2, recharge
						// 3, cashout 4, transfer 5. The mapping in switchListView must give the
						// same values.
						switch (StateNow) {
						case STATE_ALL:
							tradeType = MainTradeActivity.TYPE_TRADE_ALL;
							break;
						case STATE_TRADE_RECORD:
							tradeType = 2;
							break;
						case STATE_TRANSFER_RECORD:
							tradeType = 5;
							break;
						case STATE_RECHARGE_RECORD:
							tradeType = 3;
							break;
						case STATE_CASHOUT_RECORD:
							tradeType = 4;
						}
						// The empty argument is passed as is; the reply goes to
						// tradeRecordHandler, whose onFinish closes the refresh header.
						TDPayApi.getInstance().getOrderList(userAccount, startDate, endDate, tradeType+"", "", tradeRecordHandler);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
	}

	/**
	 * Runs on the main thread, so view changes requested from the response handler and the popup
	 * happen here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**********************显示刷新获取到的数据**********************/
			case GET_DATA_SUCCESS:
				// Hides the no-record layout that a failed or empty response may have shown and
				// brings the list back.
				noRecordLinearLayout.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				promptTextView.setVisibility(View.VISIBLE);
				// A new adapter is built over the same groupList with the stored SWITCH_STATUS,
				// then set, so the list is redrawn with the refreshed data.
				tradeAdapter = new TradeExpandableListAdapter(MainTradeActivity.this, groupList, TDPayApplication.mSharedPref.getSharePrefInteger("SWITCH_STATUS", 0), tradeListView);
				tradeListView.setAdapter(tradeAdapter);// 重新设置adapter
				tradeAdapter.notifyDataSetChanged();
				// Uses the device's locale format for the current time; the new value is not
				// written back to LASTUPDATETIME_TRADE.
				mPullListView.setLastUpdatedLabel(new Date().toLocaleString());// 设置下拉刷新的时间
				// 设置默认展开
				int groupCount = tradeAdapter.getGroupCount();
				// Expands only groups that have children; this assumes the adapter's group count
				// equals groupList's size, as both are built from that list.
				for (int i = 0; i < groupCount; i++) {
					if (groupList.get(i).getList().size() != 0) {
						tradeListView.expandGroup(i);
					}
				}
				// Fires only when the stored status is 0, which is both STATE_TRADE_RECORD and the
				// default when nothing is stored; the action name differs from the one this
				// activity listens for, so its own receiver does not react.
				if(TDPayApplication.mSharedPref.getSharePrefInteger("SWITCH_STATUS", 0) == 0)
				{
					// 发广播，通知刷新交易记录
					Intent broadCastIntent = new Intent();
					broadCastIntent.setAction("ACTION_RECEIVER_REFRESH_RECORD_FROM_TRADE");
					sendBroadcast(broadCastIntent);
				}
				break;
			/*****************popupWindown的点击事件所有交易记录**********/
			case TYPE_TRADE_ALL:
				// Dismisses the popup most recently created by showRoundCornerDialog, since the
				// field is reassigned on each opening.
				popupWindow.dismiss();
				switchListView(MainTradeActivity.STATE_ALL); //列表状态改变
				
				break;
			case TYPE_TRADE_RECORD:
				popupWindow.dismiss();
				switchListView(MainTradeActivity.STATE_TRADE_RECORD);
				
				break;
			case TYPE_TRANSFER_RECORD:
				popupWindow.dismiss();
				switchListView(MainTradeActivity.STATE_TRANSFER_RECORD);
				
				break;
			case TYPE_RECHARGE_RECORD:
				popupWindow.dismiss();
				switchListView(MainTradeActivity.STATE_RECHARGE_RECORD);
				
				break;
			case TYPE_CASHOUT_RECORD:
				popupWindow.dismiss();
				switchListView(MainTradeActivity.STATE_CASHOUT_RECORD);
				
				break;
				/*****************撤销订单成功*******************/
			case FLAG_ORDER_CANCLE_SUCCESS:
				
				// Opens the result screen and finishes this activity.
				accessCashierDeskSuccedActivity();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Response handler for getOrderList; each refresh request reuses this one instance.
	 */
	AsyncHttpResponseHandler tradeRecordHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onFinish() {
			// Ends the refresh header whatever the outcome.
			mPullListView.onPullDownRefreshComplete();
		}

		@Override
		public void onSuccess(String content) {
			Logger.d(TAG, "onSuccess()content=" + content);
			OrderResponse result = OrderResponse.fromJson(content);
			// groupList is replaced before the message is posted, so mHandler sees the new data.
			if (result.getStatus_code().equals("000000")) {
				groupList.clear();
				groupList.addAll(result.getTradeList());
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			} else if(result.getStatus_code().equals("000002")) {
				Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				groupList.clear();
				tradeAdapter = new TradeExpandableListAdapter(MainTradeActivity.this, groupList,TDPayApplication.mSharedPref.getSharePrefInteger("SWITCH_STATUS", 0), tradeListView);
				tradeListView.setAdapter(tradeAdapter);// 更换adapter
				noRecordLinearLayout.setVisibility(View.VISIBLE);
				mPullListView.setVisibility(View.GONE);
			} else if (result.getStatus_code().equals(
					"099990")) {
				// Delegates to Utils.connectExpire for this code; the list and views are left as
				// they were.
				Utils.connectExpire(mContext);
			}else if (result.getStatus_code().equals(
					"099999")) {
				// Delegates to Utils.reLogin for this code.
				Utils.reLogin(mContext);
			}else {
				// Any other code shows the server message and the no-record layout but keeps
				// groupList's earlier contents.
				Toast.makeText(mContext, result.getStatus_msg(),
						Toast.LENGTH_SHORT).show();
				noRecordLinearLayout.setVisibility(View.VISIBLE);
				mPullListView.setVisibility(View.GONE);
			}
			
		}
	};

	/**************************** 根据状态切换列表 ****************************************/
	private void switchListView(int state) {
		// 切换标题
		if(state != StateNow)
		{
			// Reached only when the chosen state differs from StateNow; picking the filter already
			// shown neither changes the title nor reloads.
			StateNow = state;
			switch (state) {
			case STATE_ALL:
				titleTextView.setText("全部交易");
				tradeType = MainTradeActivity.TYPE_TRADE_ALL;
				break;
			case STATE_TRADE_RECORD:// 交易
				titleTextView.setText(getString(R.string.trade_record));
				tradeType = 2;
				break;
			case STATE_TRANSFER_RECORD:// 转账
				titleTextView.setText(getString(R.string.transfer_record));
				tradeType = 5;
				break;
			case STATE_RECHARGE_RECORD:// 充值
				titleTextView.setText(getString(R.string.recharge_record));
				tradeType = 3;
				break;
			case STATE_CASHOUT_RECORD:// 提现
				titleTextView.setText(getString(R.string.cashout_record));
				tradeType = 4;
				break;	
			}
			// Starts a reload; onPullDownToRefresh derives tradeType again from the StateNow just
			// set, so the value above is overwritten with the same code.
			mPullListView.doPullRefreshing(true, 0);
		}

	}

	/**
	 * 为listView的每条设定监听
	 */
	private void setListViewClickDetail() {
		// 为列表绑定监听事件
		tradeListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 当前分组的子项数据
				List<OrderByTime.Orderitem> childList = groupList
						.get(groupPosition).getList();
				// Taps are ignored when the group has no children.
				if (childList.size() > 0) {
					Intent mIntent = null;
					OrderByTime.Orderitem detail = childList
							.get(childPosition);
					// Chooses the detail screen by currentStatus, the popup selection, rather than
					// by StateNow.
					switch (currentStatus) {
					case STATE_TRADE_RECORD:
						mIntent = new Intent(mContext, TradeDetailActivity.class);
						mIntent.putExtra("TRADE_ENTITY", detail);
						startActivity(mIntent);
						break;
					case STATE_TRANSFER_RECORD:
						mIntent = new Intent(mContext,
								TransferDetailActivity.class);
						mIntent.putExtra("TRADE_ENTITY", detail);
						startActivity(mIntent);
						break;
					case STATE_RECHARGE_RECORD:
						mIntent = new Intent(mContext,
								RechargeDetailActivity.class);
						mIntent.putExtra("TRADE_ENTITY", detail);
						mIntent.setAction("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL");
						startActivity(mIntent);
						break;
					case STATE_CASHOUT_RECORD:
						mIntent = new Intent(mContext,
								RechargeDetailActivity.class);
						mIntent.putExtra("TRADE_ENTITY", detail);
						mIntent.setAction("ACTION_FROM_TRADE_TO_CASHOUT_DETAIL");
						startActivity(mIntent);
						break;
					case STATE_ALL:
						// In the all-records view the screen is chosen per item by its order flag:
						// "3" opens the recharge detail with the cashout action, "4" the same
						// screen with the recharge action, "1" or "5" the transfer detail, and any
						// other value the trade detail.
						if(detail.getOrderFlag().equals("3"))
						{
							mIntent = new Intent(mContext,
									RechargeDetailActivity.class);
							mIntent.putExtra("TRADE_ENTITY", detail);
							mIntent.setAction("ACTION_FROM_TRADE_TO_CASHOUT_DETAIL");
							startActivity(mIntent);
						}
						else if(detail.getOrderFlag().equals("4"))
						{
							Logger.d(TAG, "[进入充值详情]");
							mIntent = new Intent(mContext,
									RechargeDetailActivity.class);
							mIntent.putExtra("TRADE_ENTITY", detail);
							mIntent.setAction("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL");
							startActivity(mIntent);
						}
						else if(detail.getOrderFlag().equals("1") || detail.getOrderFlag().equals("5"))
						{
							mIntent = new Intent(mContext,
									TransferDetailActivity.class);
							mIntent.putExtra("TRADE_ENTITY", detail);
							startActivity(mIntent);
						}
						else{
							mIntent = new Intent(mContext, TradeDetailActivity.class);
							mIntent.putExtra("TRADE_ENTITY", detail);
							startActivity(mIntent);
						}
						break;
					default:
						break;
					}
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		tradeListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets ExpandableListView expand or collapse the group as normal.
				return false;
			}
		});
	}

	/**
	 * 标题栏的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Both the title text and the whole title layout open the filter popup.
		switch (v.getId()) {
		case R.id.titleTextView:
		case R.id.titleaaa:
			// Switches the arrow image while the popup is open; the popup's dismiss listener puts
			// right_01 back.
			arrowImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_02));
			showRoundCornerDialog(MainTradeActivity.this,
					(TextView) findViewById(R.id.titleTextView));
			break;
		}

	}

	/**
	 * 创建popwindow 
	 */
	public void showRoundCornerDialog(Context context, View parent) {
		// Builds a new filter popup on each call and shows it below the given view; each row tap
		// updates currentStatus and SWITCH_STATUS at once, then posts a delayed message that
		// closes the popup and switches the list.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View pop_view = inflater.inflate(R.layout.popwindow_layout, null,
				false);
		RelativeLayout tradeRelativeLayout = (RelativeLayout) pop_view
				.findViewById(R.id.tradeRelativeLayout);// 交易记录
		RelativeLayout transferRelativeLayout = (RelativeLayout) pop_view
				.findViewById(R.id.transferRelativeLayout);// 转账记录
		RelativeLayout rechargeRelativeLayout = (RelativeLayout) pop_view
				.findViewById(R.id.rechargeRelativeLayout);// 充值记录
		RelativeLayout cashoutRelativeLayout = (RelativeLayout) pop_view
				.findViewById(R.id.cashoutRelativeLayout);// 提现记录

		RelativeLayout allRelativeLayout = (RelativeLayout) pop_view
				.findViewById(R.id.allRelativeLayout);// 全部交易记录
		final TextView allTextView = (TextView) pop_view
				.findViewById(R.id.allTextView);// 全部交易记录
		final TextView tradeTextView = (TextView) pop_view
				.findViewById(R.id.tradeTextView);// 交易记录
		final TextView transferTextView = (TextView) pop_view
				.findViewById(R.id.transferTextView);// 转账记录
		final TextView rechargeTextView = (TextView) pop_view
				.findViewById(R.id.rechargeTextView);// 充值记录
		final TextView cashoutTextView = (TextView) pop_view
				.findViewById(R.id.cashoutTextView);// 提现记录
		
		final ImageView allImageView = (ImageView) pop_view
				.findViewById(R.id.allImageView);
		final ImageView tradeImageView = (ImageView) pop_view
				.findViewById(R.id.tradeImageView);// 交易记录
		final ImageView transferImageView = (ImageView) pop_view
				.findViewById(R.id.transferImageView);// 转账记录
		final ImageView rechargeImageView = (ImageView) pop_view
				.findViewById(R.id.rechargeImageView);// 充值记录
		final ImageView cashoutImageView = (ImageView) pop_view
				.findViewById(R.id.cashoutImageView);// 提现记录

		// Highlights the row matching currentStatus before any tap, so reopening the popup shows
		// the last choice.
		setColor(allTextView, tradeTextView, transferTextView,
				rechargeTextView, cashoutTextView, allImageView, tradeImageView,
				transferImageView, rechargeImageView, cashoutImageView); // 设置当前状态的颜色改变

		allRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentStatus changes here, DELAY_TIME before StateNow does in switchListView;
				// during that gap child taps already route by the new filter.
				currentStatus = STATE_ALL;
				TDPayApplication.mSharedPref.putSharePrefInteger("SWITCH_STATUS", STATE_ALL);
				setColor(allTextView, tradeTextView, transferTextView,
						rechargeTextView, cashoutTextView, allImageView, tradeImageView,
						transferImageView, rechargeImageView, cashoutImageView);
				// The delayed message goes to mHandler, which dismisses the popup and calls
				// switchListView with the matching state.
				mHandler.sendEmptyMessageDelayed(TYPE_TRADE_ALL, DELAY_TIME);
			}
		});
		tradeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentStatus = STATE_TRADE_RECORD;
				TDPayApplication.mSharedPref.putSharePrefInteger("SWITCH_STATUS", STATE_TRADE_RECORD);
				setColor(allTextView, tradeTextView, transferTextView,
						rechargeTextView, cashoutTextView, allImageView, tradeImageView,
						transferImageView, rechargeImageView, cashoutImageView);
				mHandler.sendEmptyMessageDelayed(TYPE_TRADE_RECORD, DELAY_TIME);
			}
		});
		transferRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentStatus = STATE_TRANSFER_RECORD;
				TDPayApplication.mSharedPref.putSharePrefInteger("SWITCH_STATUS", STATE_TRANSFER_RECORD);
				setColor(allTextView, tradeTextView, transferTextView,
						rechargeTextView, cashoutTextView, allImageView, tradeImageView,
						transferImageView, rechargeImageView, cashoutImageView);
				mHandler.sendEmptyMessageDelayed(TYPE_TRANSFER_RECORD,
						DELAY_TIME);
			}
		});
		rechargeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentStatus = STATE_RECHARGE_RECORD;
				TDPayApplication.mSharedPref.putSharePrefInteger("SWITCH_STATUS", STATE_RECHARGE_RECORD);
				setColor(allTextView, tradeTextView, transferTextView,
						rechargeTextView, cashoutTextView, allImageView, tradeImageView,
						transferImageView, rechargeImageView, cashoutImageView);
				mHandler.sendEmptyMessageDelayed(TYPE_RECHARGE_RECORD, DELAY_TIME);
			}
		});
		cashoutRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentStatus = STATE_CASHOUT_RECORD;
				TDPayApplication.mSharedPref.putSharePrefInteger("SWITCH_STATUS", STATE_CASHOUT_RECORD);
				setColor(allTextView, tradeTextView, transferTextView,
						rechargeTextView, cashoutTextView, allImageView, tradeImageView,
						transferImageView, rechargeImageView, cashoutImageView);
				mHandler.sendEmptyMessageDelayed(TYPE_CASHOUT_RECORD, DELAY_TIME);
			}
		});
		// Full-screen in both directions and focusable, so taps are captured by the popup until it
		// is dismissed.
		popupWindow = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 设置popupwindows中的控件可以获取焦点
		popupWindow.setFocusable(true);
		// 允许点击popupwindows外部区域
		popupWindow.setOutsideTouchable(true);
		// 设置popupwindows的背景为一个空的颜色为0的Drawable
		ColorDrawable dw = new ColorDrawable(0);
		// A fully transparent background, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(dw);
		// 在标题下方显示popupwindows
		popupWindow.showAsDropDown(parent);
		// Restores the closed-state arrow however the popup is dismissed, by a row choice, an
		// outside touch or onDestroy.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				arrowImageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.right_01));
			}
		});
	}

	/**
	 * Shows exactly one highlighted row: the one for currentStatus gets orange text and a visible
	 * image, the other four get black text and INVISIBLE images, which keep their layout space.
	 */
	private void setColor(TextView allTextView, TextView tradeTextView,
			TextView transferTextView, TextView rechargeTextView,
			TextView cashoutTextView, ImageView allImageView, ImageView tradeImageView,
			ImageView transferImageView, ImageView rechargeImageView,
			ImageView cashoutImageView) {
		// currentStatus is the field declared after this method; any value outside the five states
		// leaves the colours unchanged.
		switch (currentStatus) {
		case STATE_ALL:
			allTextView.setTextColor(getResources()
					.getColor(R.color.font_orange));
			tradeTextView.setTextColor(getResources().getColor(R.color.black));
			transferTextView.setTextColor(getResources()
					.getColor(R.color.black));
			rechargeTextView.setTextColor(getResources().getColor(
					R.color.black));
			cashoutTextView.setTextColor(getResources().getColor(R.color.black));
			allImageView.setVisibility(View.VISIBLE);
			tradeImageView.setVisibility(View.INVISIBLE);
			transferImageView.setVisibility(View.INVISIBLE);
			rechargeImageView.setVisibility(View.INVISIBLE);
			cashoutImageView.setVisibility(View.INVISIBLE);
			break;
		case STATE_TRADE_RECORD:
			allTextView.setTextColor(getResources()
					.getColor(R.color.black));
			tradeTextView.setTextColor(getResources().getColor(R.color.font_orange));
			transferTextView.setTextColor(getResources()
					.getColor(R.color.black));
			rechargeTextView.setTextColor(getResources().getColor(
					R.color.black));
			cashoutTextView.setTextColor(getResources().getColor(R.color.black));
			allImageView.setVisibility(View.INVISIBLE);
			tradeImageView.setVisibility(View.VISIBLE);
			transferImageView.setVisibility(View.INVISIBLE);
			rechargeImageView.setVisibility(View.INVISIBLE);
			cashoutImageView.setVisibility(View.INVISIBLE);
			break;
		case STATE_TRANSFER_RECORD:
			allTextView.setTextColor(getResources()
					.getColor(R.color.black));
			tradeTextView.setTextColor(getResources().getColor(R.color.black));
			transferTextView.setTextColor(getResources().getColor(
					R.color.font_orange));
			rechargeTextView.setTextColor(getResources().getColor(
					R.color.black));
			cashoutTextView.setTextColor(getResources().getColor(R.color.black));
			allImageView.setVisibility(View.INVISIBLE);
			tradeImageView.setVisibility(View.INVISIBLE);
			transferImageView.setVisibility(View.VISIBLE);
			rechargeImageView.setVisibility(View.INVISIBLE);
			cashoutImageView.setVisibility(View.INVISIBLE);
			break;
		case STATE_RECHARGE_RECORD:
			allTextView.setTextColor(getResources()
					.getColor(R.color.black));
			tradeTextView.setTextColor(getResources().getColor(R.color.black));
			transferTextView
					.setTextColor(getResources().getColor(R.color.black));
			rechargeTextView.setTextColor(getResources().getColor(
					R.color.font_orange));
			cashoutTextView.setTextColor(getResources().getColor(R.color.black));
			allImageView.setVisibility(View.INVISIBLE);
			tradeImageView.setVisibility(View.INVISIBLE);
			transferImageView.setVisibility(View.INVISIBLE);
			rechargeImageView.setVisibility(View.VISIBLE);
			cashoutImageView.setVisibility(View.INVISIBLE);
			break;
		case STATE_CASHOUT_RECORD:
			allTextView.setTextColor(getResources()
					.getColor(R.color.black));
			tradeTextView.setTextColor(getResources().getColor(R.color.black));
			transferTextView
					.setTextColor(getResources().getColor(R.color.black));
			rechargeTextView.setTextColor(getResources()
					.getColor(R.color.black));
			cashoutTextView.setTextColor(getResources().getColor(
					R.color.font_orange));
			allImageView.setVisibility(View.INVISIBLE);
			tradeImageView.setVisibility(View.INVISIBLE);
			transferImageView.setVisibility(View.INVISIBLE);
			rechargeImageView.setVisibility(View.INVISIBLE);
			cashoutImageView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 表示当前状态
	 */
	int currentStatus = STATE_ALL;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		// Closes a popup still showing so it is not left attached to a destroyed window.
		if(popupWindow!=null && popupWindow.isShowing()) popupWindow.dismiss();
	}
	
	/*********************** 撤销订单 ***********************/
	
	private void orderCancle(final OrderByTime.Orderitem orderitem)
	{
		// Sends the order number and account; the loading dialog is shown for the duration of the
		// request and hidden in onFinish.
		TDPayApi.getInstance().orderCancle(orderitem.getOrderNumber(), userAccount, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				showLoadingDialog();
				super.onStart();
			}
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "onSuccess()content=" + content);
				TDPayResponse result = TDPayResponse
						.parseEntity(content);
				if (result.getStatus_code().equals(
						"000000")) { // 撤销成功
					// Success is handed to mHandler, which opens the result screen and finishes
					// this activity.
					mHandler.sendEmptyMessage(FLAG_ORDER_CANCLE_SUCCESS);
				} else if(result.getStatus_code().equals("099990")){ // 异常
					Toast.makeText(mContext, result.getStatus_msg(),
							Toast.LENGTH_SHORT).show();
					// 退出到登录界面
					Utils.connectExpire(mContext);	
				}else {
					Toast.makeText(mContext, result.getStatus_msg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// On a request failure the response text is shown as it is.
				Toast.makeText(mContext, content,
						Toast.LENGTH_SHORT).show();
			}
		});
	
	}
	
	/**********************上下文菜单**********************/
	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			// Only ExpandableListView menu info is handled; any other menu info produces no menu.
			if (menuInfo instanceof ExpandableListContextMenuInfo) {
				final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
				// Group rows are ignored; only the child case below builds a dialog.
				int type = ExpandableListView
						.getPackedPositionType(info.packedPosition);

				switch (type) {
				case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
					int groupPos = ExpandableListView
							.getPackedPositionGroup(info.packedPosition);
					int childPos = ExpandableListView
							.getPackedPositionChild(info.packedPosition);
					final OrderByTime.Orderitem orderitem = groupList.get(groupPos).getList().get(childPos);
					// The cancel dialog is offered only for an item with state "00" and flag "2";
					// other items get no menu.
					if(orderitem.getOrderState().equals("00") && orderitem.getOrderFlag().equals("2")){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("订单");
						builder.setMessage(orderitem.getOrderTitle());
						builder.setPositiveButton("撤销", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// The dialog is closed before the request starts, so the loading
								// dialog takes its place.
								orderCancle(orderitem);
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
						}
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Builds a ProgressDialog with the loading text for id 0; other ids fall back to the
		// default handling.
		case FLAG_SYNC_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**************************** 关闭订单-- 跳转到结果页面 ****************************************/
	private void accessCashierDeskSuccedActivity() {
		Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
		intent.setAction("ACTION_FROM_CASHIN_CANCLE_SUCCESS");
		startActivity(intent);
		// Finishing removes this list from the back stack, so returning from the result screen
		// does not land here.
		finish();
	}

}
