/*
 * Shows one order's details and offers the action that fits its state. initData takes the list
 * item passed by the previous screen, seeds a placeholder ConsumeOrderDetails with its number,
 * title and amount, and starts the async detail request. initView then chooses the visible buttons
 * from the item's state and flag. A successful detail response replaces tradeDetail and posts
 * FLAG_SUCCESS to mHandler, which fills the text views. The buttons start cancel, refund or delay
 * requests, or open the cashier desk; refund and delay successes also go through mHandler to a
 * success screen.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.ConsumeOrderDetails;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易详情acitvity 待确认的交易、已支付未退款的交易
 */
public class TradeDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Prefix for Logger output in the request callbacks.
	 */
	private static final String TAG = "TradeDetailActivity------>";

	/**
	 * Message codes for mHandler, which ignores this one; onCreateDialog also uses it as the
	 * progress dialog id.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	// 退款成功的标志
	private static final int FLAG_REFUND_SUCCESS = 2;
	// 成功
	private static final int FLAG_SUCCESS = 1;
	// 延期扣款
	private static final int FLAG_DELAY_SUCCESS = 3;

	// 继续支付按钮
	private Button confirmPayBtn;
	// 延迟扣款
	private Button applyDelayBtn;
	// 继续支付的layout
	private LinearLayout confirmPayLinearLayout;
	/**
	 * Read from shared preferences in initData and sent with every request this screen makes.
	 */
	private String userAccount;
	/**
	 * Set in initData and used by the toasts and intents inside the async callbacks.
	 */
	Context mContext;
	// 是否是确认扣款
	private boolean isConfirmFlag = false;

	// 返回按钮
	private ImageView backImageView;

	// 消费金额
	private TextView orderAmtTextView;
	// 消费时间
	private TextView orderDateTextView;
	// 订单状态
	private TextView orderStatusTextView;
	// 付款公司
	private TextView tradeCompanyTextView;
	// 订单号
	private TextView orderNoTextView;
	// 消费类型
	private TextView orderTypeTextView;
	// 付款类型
	private TextView transportNameTextView;

	/**
	 * Must be supplied as the "TRADE_ENTITY" extra, because initData and initView read it without
	 * a null check; its state and flag decide which buttons appear and what confirmPayBtn does.
	 */
	private OrderByTime.Orderitem detail;

	/**
	 * Starts as the placeholder built in initData and is replaced as a whole by the parsed
	 * response once the detail request returns "000000".
	 */
	private ConsumeOrderDetails tradeDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加到Activity集合中
		TDPayApplication.mApplicationContext.addActivity(this);
		// requestWindowFeature has to run before setContentView; Android throws if window features
		// are requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_detail_activity);
		// 初始化数据
		initData();
		// Runs after initData because it reads detail, which initData sets.
		initView();
	}

	private void initData() {
		mContext = this;
		// Nothing in getTradeOrderDetails shows this dialog, so it is opened here; that request's
		// onFinish dismisses it.
		showLoadingDialog();
		// 获取用户号
		userAccount = TDPayApplication.mSharedPref
				.getSharePrefString("userAccount");
		// 获取上一个页面传非过来的值
		detail = (OrderByTime.Orderitem) getIntent().getSerializableExtra(
				"TRADE_ENTITY");

		// 实例化，先带上列表中已知的订单号、标题和金额
		tradeDetail = new ConsumeOrderDetails();
		// The placeholder gives onClick, orderRefund and orderDelay an order number before the
		// detail response arrives.
		tradeDetail.setOrderNumber(detail.getOrderNumber());
		tradeDetail.setOrderTitle(detail.getOrderTitle());
		tradeDetail.setOrderAmount(detail.getOrderAmount());
		// 获取交易的详情
		getTradeOrderDetails(detail.getOrderNumber(), userAccount);
	}

	/**
	 * Sets up the buttons by state: "00" shows continue-pay plus a cancel button, "12" shows
	 * confirm-pay plus the delay button, and "01" with flag "2" shows only the refund button. Any
	 * other state leaves the layout's visibility as the layout file has it.
	 */
	@Override
	public void initView() {
		// 返回按钮
		backImageView = (ImageView) findViewById(R.id.backImageView);
		// 消费状态
		orderStatusTextView = (TextView) findViewById(R.id.orderStatusTextView);
		// 支付类型
		transportNameTextView = (TextView) findViewById(R.id.transportNameTextView);
		// 订单号
		orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
		// 订单金额
		orderAmtTextView = (TextView) findViewById(R.id.orderAmtTextView);
		// 付款公司
		tradeCompanyTextView = (TextView) findViewById(R.id.tradeCompanyTextView);
		// 支付时间
		orderDateTextView = (TextView) findViewById(R.id.orderDateTextView);
		// 支付类型
		orderTypeTextView = (TextView) findViewById(R.id.orderTypeTextView);
		// 继续支付或延迟扣款的布局
		confirmPayLinearLayout = (LinearLayout) findViewById(R.id.confirmPayLinearLayout);
		// 继续支付按钮
		confirmPayBtn = (Button) findViewById(R.id.confirmPayBtn);
		// 申请延迟扣款
		applyDelayBtn = (Button) findViewById(R.id.applyDelayBtn);

		// 如果是确认或继续扣款的 显示继续支付或确认支付按钮
		if (detail.getOrderState().equals("00")) {
			// 显示字体的颜色
			orderStatusTextView.setTextColor(Color.parseColor("#FD6800"));
			confirmPayLinearLayout.setVisibility(View.VISIBLE);
			confirmPayBtn.setText(R.string.continue_pay);
			applyDelayBtn.setVisibility(View.VISIBLE);

			// 设置button的描述
			applyDelayBtn.setText("订单撤销");
			// In state "00" this listener replaces the activity's own, so the applyDelayBtn case
			// in onClick, which calls orderDelay, is reached only in state "12".
			applyDelayBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					orderCancle();
				}
			});
			// 如果点击继续按钮 会刷新订单状态的标识
			isConfirmFlag = false;
			detail.getOrderFlag().equals("");
		} else if (detail.getOrderState().equals("12")) {
			orderStatusTextView.setTextColor(Color.parseColor("#FD6800"));
			confirmPayLinearLayout.setVisibility(View.VISIBLE);
			confirmPayBtn.setText(R.string.confirm_pay);
			applyDelayBtn.setVisibility(View.VISIBLE);
			// Routed to onClick, which calls orderDelay.
			applyDelayBtn.setOnClickListener(this);
			// 如果点击继续按钮 会刷新订单状态的标识
			isConfirmFlag = true;
		} else if (detail.getOrderState().equals("01")) {
			if (detail.getOrderFlag().equals("2")) {
				confirmPayLinearLayout.setVisibility(View.VISIBLE);
				confirmPayBtn.setText(R.string.confirm_refund);
			}
		}

		// confirmPayBtn gets a listener in every state, even when its layout was not made visible
		// here.
		backImageView.setOnClickListener(this);
		confirmPayBtn.setOnClickListener(this);
	}

	// 订单撤销
	private void orderCancle() {
		// Cancellation sends the list item's order number, while refund and delay send the number
		// from tradeDetail.
		TDPayApi.getInstance().orderCancle(detail.getOrderNumber(), userAccount,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						System.out.println(content);
						try {
							JSONObject mJsonObject = new JSONObject(content);

							// On "000000" it shows a toast, closes the screen and broadcasts a
							// refresh action. Any other code is shown to the user as the raw code,
							// not as a message.
							if (mJsonObject.optString("RSPCOD").equals("000000")) {
								T.showInCenterLong(mContext, "撤销成功!");
								// finish() does not stop this method, so the broadcast after it is
								// still sent.
								finish();
								sendBroadcast(new Intent("ACTION_RECEIVER_REFRESH_RECORD"));
							} else {
								T.showCustomeLong(mContext,
										mJsonObject.optString("RSPCOD"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}

				});

	}

	/**
	 * The action string tells CashierDeskSuccessActivity which outcome to show, either refund or
	 * delay.
	 */
	private void accessCashierDeskSuccedActivity(String str) {
		Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
		intent.setAction(str);
		startActivity(intent);
	}

	/**
	 * This Handler is built during construction on the main thread, so its messages are handled on
	 * that thread's looper, where views may be updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_SYNC_DIALOG:
				break;
			case FLAG_SUCCESS:
				// The list item's title overwrites any title in the response, so the title shown
				// always comes from the list.
				tradeDetail.setOrderTitle(detail.getOrderTitle());
				orderStatusTextView.setText(tradeDetail
						.getOrderStateDiscription());
				// 将“支付类型”显示为订单描述。
				transportNameTextView.setText(tradeDetail.getOrderTitle());
				orderNoTextView.setText(tradeDetail.getOrderNumber());
				orderAmtTextView.setText(tradeDetail.getOrderAmount());
				tradeCompanyTextView.setText(tradeDetail.getMemberName());
				orderDateTextView.setText(tradeDetail.getOrderDate());
				orderTypeTextView.setText(tradeDetail.getOrderType());
				break;
			case FLAG_REFUND_SUCCESS:
				accessCashierDeskSuccedActivity("ACTION_FROM_FASTPAY_REFUND_SUCCESS");
				break;
			case FLAG_DELAY_SUCCESS:
				accessCashierDeskSuccedActivity("ACTION_FROM_FASTPAY_DELAY_SUCCESS");
				break;
			default:
				break;
			}
		};
	};

	// 获取订单记录详情
	private void getTradeOrderDetails(String prdOrdNo, String userAccount) {
		TDPayApi.getInstance().consumeOrderDetails(prdOrdNo, userAccount,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "onSuccess()" + "content=" + content);
						ConsumeOrderDetails tradeDetails = ConsumeOrderDetails
								.fromJson(content);
						// "000000" stores the response and refreshes the views; "099990" calls
						// Utils.connectExpire; "099999" calls Utils.reLogin; any other code shows
						// the server's status message.
						if (tradeDetails.getStatus_code().equals("000000")) {
							tradeDetail = tradeDetails;
							mHandler.sendEmptyMessage(FLAG_SUCCESS);
						} else if (tradeDetails.getStatus_code().equals(
								"099990")) {
							Utils.connectExpire(mContext);
						} else if (tradeDetails.getStatus_code().equals(
								"099999")) {
							Utils.reLogin(mContext);
						} else {
							Toast.makeText(mContext,
									tradeDetails.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmPayBtn:
			// 订单状态为01且订单标志为2时申请退款
			if (detail.getOrderState().equals("01")) {
				if (detail.getOrderFlag().equals("2")) {
					orderRefund();
					return;
				}
			}
			// 如果是其他状态就去支付
			Intent intent = new Intent(mContext,
					CashierDeskConfirmPayActivity.class);
			intent.setAction("ACTION_FROM_TRADE_DETAIL_TO_CASHIER_DESK");
			// This passes the details fetched from the server. Before that request succeeds, it is
			// the placeholder holding the list item's number, title and amount.
			intent.putExtra("TRADE_DETAIL", tradeDetail);
			intent.putExtra("ORDER_NO",
					tradeDetail.getOrderNumber());
			// true only in state "12", as set in initView; every other state sends false.
			intent.putExtra("CONFIRM_OR_CONTINUE", isConfirmFlag);
			startActivity(intent);
			break;
		case R.id.applyDelayBtn:
			orderDelay();
			break;
		default:
			break;
		}
	}

	// 订单退款
	private void orderRefund() {
		// The order number comes from the fetched details. Before the detail request succeeds,
		// this is the list item's number, kept in the placeholder created in initData.
		TDPayApi.getInstance().orderRefund(tradeDetail.getOrderNumber(),
				userAccount, new AsyncHttpResponseHandler() {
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
						Logger.d(TAG, "onSuccess()" + "content=" + content);
						TDPayResponse tdpayresponse = TDPayResponse
								.parseEntity(content);
						// Success goes through mHandler to the refund success screen. "099990"
						// shows the message and then calls Utils.connectExpire. Unlike the detail
						// request, there is no "099999" branch, so that code falls through to a
						// plain toast.
						if (tdpayresponse.getStatus_code().equals("000000")) {
							mHandler.sendEmptyMessage(FLAG_REFUND_SUCCESS);
						} else if (tdpayresponse.getStatus_code().equals(
								"099990")) {
							Toast.makeText(mContext,
									tdpayresponse.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext,
									tdpayresponse.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	// 订单延迟扣款
	private void orderDelay() {
		TDPayApi.getInstance().orderDelay(tradeDetail.getOrderNumber(),
				userAccount, new AsyncHttpResponseHandler() {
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
						Logger.d(TAG, "onSuccess()" + "content=" + content);
						TDPayResponse tdpayresponse = TDPayResponse
								.parseEntity(content);
						// Same branching as the refund callback, but success opens the delay
						// success screen.
						if (tdpayresponse.getStatus_code().equals("000000")) {
							mHandler.sendEmptyMessage(FLAG_DELAY_SUCCESS);
						} else if (tdpayresponse.getStatus_code().equals(
								"099990")) {
							Toast.makeText(mContext,
									tdpayresponse.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext,
									tdpayresponse.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Builds the dialog for FLAG_SYNC_DIALOG itself and passes any other id to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		final Dialog dialog;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			ProgressDialog mpDialog = new ProgressDialog(this);
			mpDialog.setMessage(getString(R.string.loading));
			// Non-cancelable, so the back key cannot close it while a request is running.
			mpDialog.setCancelable(false);
			dialog = mpDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
