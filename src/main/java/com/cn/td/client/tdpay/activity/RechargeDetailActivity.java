/*
 * Shows one order's details. It is opened with an order entity in the TRADE_ENTITY extra and an
 * intent action that picks recharge or cash-out mode. onCreate runs initData, which shows a
 * blocking progress dialog and starts the matching details request. It then runs initView, which
 * binds the views and, in recharge mode, reveals the pay and cancel controls from the state
 * carried in the intent entity. A successful reply replaces rechargeDetail and posts FLAG_SUCCESS
 * to mHandler, which fills the views. Confirm pay hands rechargeDetail to the cashier desk screen,
 * and cancel sends a cancel request for the entity's order number.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.MyWebView;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.entity.PayOrderNo;
import com.cn.td.client.tdpay.entity.RechargeOrderDetails;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * @Description 充值详情
 */
public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RechargeDetailActivity------>";
	/**
	 * Id of the progress dialog: showDialog in initData creates it through onCreateDialog, and
	 * removeDialog in each details request's onFinish drops it.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;

	private ImageView backImageView;
	private TextView orderNoTextView;// 订单号
	private TextView orderStatusTextView;// 订单状态
	private TextView orderDateTextView;// 订单日期
	private TextView orderAmtTextView; // 订单金额

	private TextView transportNameTextView;// 银行渠道
	private TextView bankNameTextView; // 银行名称
	private TextView bankCardTextView; // 银行卡

	private LinearLayout confirmPayLinearLayout;// 确认支付所在的线性布局
	private Button confirmPayBtn;// 点击跳到收银台进行支付

	private Button cancleBtn;
	private String userAccount;
	/**
	 * Message code posted to mHandler once a details reply carries status 000000 and
	 * rechargeDetail holds the parsed result.
	 */
	private static final int FLAG_SUCCESS = 1;
	protected Context mContext;
	/**
	 * Entity from the launching intent; it supplies the order number for both the details and
	 * cancel requests, and the state initView checks before any reply arrives.
	 */
	private OrderByTime.Orderitem detail;
	/**
	 * Starts as an empty RechargeOrderDetails and is replaced by the parsed reply on success, so
	 * confirm pay passes the empty object if tapped before the details arrive.
	 */
	private RechargeOrderDetails rechargeDetail;
	/**
	 * Intent action; only ACTION_FROM_TRADE_TO_RECHARGE_DETAIL enables recharge mode, and any
	 * other value is handled as cash-out.
	 */
	private String action;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Runs after a successful details reply has set rechargeDetail; recharge and cash-out
			// replies both land here and fill the same views.
			case FLAG_SUCCESS:
				
				orderNoTextView.setText(rechargeDetail.getOrderNumber());
				orderStatusTextView.setText(rechargeDetail.getOrderStateDiscription());
				transportNameTextView.setText(rechargeDetail.getOrderType());
				bankNameTextView.setText(rechargeDetail.getBankName());
				// Only the card's last digits are shown, masked: "6789" becomes "(***6789)"
				// followed by a tab; with no digits the view keeps its layout text.
				if (!TextUtils.isEmpty(rechargeDetail.getBankCardLastNo())) {
					bankCardTextView.setText("(***" + rechargeDetail.getBankCardLastNo() + ")" + "\t");
				}
				orderDateTextView.setText(rechargeDetail.getOrderDate());
				orderAmtTextView.setText(rechargeDetail.getOrderAmount());

				// The reply's own state is checked again, so the pay layout also appears when the
				// server reports 00 even if the intent entity did not; this line only ever shows
				// the layout and never hides it.
				if (rechargeDetail.getOrderState().equals("00") && action.equals("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL")) {
					confirmPayLinearLayout.setVisibility(View.VISIBLE);
				}
				
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		// requestWindowFeature has to come before setContentView, which is why it precedes the
		// layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_detail_activity);
		// initData runs before initView, so the request is sent and the progress dialog is up
		// before the views are looked up; initView reads action and detail, which initData sets.
		initData();
		initView();
	}

	private void initData() {

		mContext = this;
		// The dialog from onCreateDialog cannot be cancelled and stays until the request's
		// onFinish removes it.
		showDialog(FLAG_SYNC_DIALOG);
		action = this.getIntent().getAction();
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		detail = (OrderByTime.Orderitem) this.getIntent().getSerializableExtra("TRADE_ENTITY");
		rechargeDetail = new RechargeOrderDetails();

		// Recharge mode fetches recharge details and reveals the panel_type view; any other action
		// fetches cash-out details with the same order number and account.
		if (action.equals("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL")) {
			getRechargeOrderDetails(detail.getOrderNumber(), userAccount);
			findViewById(R.id.panel_type).setVisibility(View.VISIBLE);
		} else {

			getCashOutOrderDetails(detail.getOrderNumber(), userAccount);
		}

	}

	@Override
	public void initView() {
		backImageView = (ImageView) findViewById(R.id.backImageView);
		orderStatusTextView = (TextView) findViewById(R.id.orderStatusTextView);
		transportNameTextView = (TextView) findViewById(R.id.transportNameTextView);
		bankNameTextView = (TextView) findViewById(R.id.bankNameTextView);
		bankCardTextView = (TextView) findViewById(R.id.bankCardTextView);
		orderDateTextView = (TextView) findViewById(R.id.orderDateTextView);
		orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
		orderAmtTextView = (TextView) findViewById(R.id.orderAmtTextView);
		confirmPayLinearLayout = (LinearLayout) findViewById(R.id.confirmPayLinearLayout);
		confirmPayBtn = (Button) findViewById(R.id.confirmPayBtn);
		cancleBtn = (Button) findViewById(R.id.order_cancle);
		// State 00 turns the status orange and shows the pay and cancel buttons. Other states
		// leave the layout defaults.
		if (action.equals("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL")) {
			if (detail.getOrderState().equals("00")) {
				orderStatusTextView.setTextColor(Color.parseColor("#FD6800"));
				confirmPayLinearLayout.setVisibility(View.VISIBLE);
				confirmPayBtn.setVisibility(View.VISIBLE);
				cancleBtn.setVisibility(View.VISIBLE);
			}
		}

		backImageView.setOnClickListener(this);
		confirmPayBtn.setOnClickListener(this);
		// This is the same view as cancleBtn, looked up again by its id.
		findViewById(R.id.order_cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmPayBtn:// 点击确认支付
			// Outside recharge mode the tap does nothing. The cashier desk gets the whole
			// rechargeDetail object plus an action naming this screen as its source.
			if (action.equals("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL")) {
				System.out.println("payordNo==" + rechargeDetail.getPayOrdNo());
				startActivity(new Intent(mContext, CashierDeskConfirmPayActivity.class).putExtra("RECHARGE_DETAIL", rechargeDetail).setAction("ACTION_FROM_CASHIN_DETAIL_TO_CASHIER_DESK"));
			}

			break;
		case R.id.order_cancle:
			orderCancle();
			break;
		}

	}

	/**
	 * 
	 * @Description 混合支付下单，成功后跳转到网页支付页面
	 * @param mulAmt
	 *            混合金额
	 * @param orderNo
	 *            订单号
	 * @param orderSum
	 *            订单总金额
	 */
	private void orderPayMix(String type, String accAmt, String mulAmt, String userAccount, String payPassword, String orderNo, String orderSum) {

		// Sends the mixed order with "01", the total passed twice, "UPMP" and an empty last string
		// as fixed arguments; the loading dialog spans the request.
		TDPayApi.getInstance().orderPayMixUnion(type, "01", accAmt, mulAmt, userAccount, payPassword, orderNo, orderSum, orderSum, "UPMP", "", new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

				showLoadingDialog();

			}

			@Override
			public void onFinish() {

				dismissLoadingDialog();

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Logger.d(TAG, "orderPayMix--->onFailure()content=" + content);
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "orderPayMix--->onSuccess()content=" + content);
				PayOrderNo result = PayOrderNo.fromJson(content);

				// On 000000 the reply's URL opens in MyWebView with the UNION_PAY action and this
				// screen closes; 099990 goes to Utils.connectExpire and any other code toasts the
				// server message.
				if (result.getStatus_code().equals("000000")) {
					Intent intent = new Intent(mContext, MyWebView.class);
					intent.putExtra("action", MyWebView.UNION_PAY);
					intent.putExtra("data", result.getUPOPWAPPAYURL());
					startActivity(intent);
					finish();
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	private void orderCancle() {
		// Cancels by the intent entity's order number, not by anything in rechargeDetail, so it
		// does not depend on the details reply having arrived.
		TDPayApi.getInstance().orderCancle(detail.getOrderNumber(), userAccount, new AsyncHttpResponseHandler() {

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

			// 接口返回成功
			@Override
			public void onSuccess(String content) {

				super.onSuccess(content);
				Logger.d(TAG, "onSuccess()content=" + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				if (result.getStatus_code().equals("000000")) {
					T.showCustomeLong(mContext, "撤销成功！");
					// The broadcast lets any screen listening for ACTION_RECEIVER_REFRESH_RECORD
					// reload its records before this screen closes.
					sendBroadcast(new Intent("ACTION_RECEIVER_REFRESH_RECORD"));
					finish();
				} else if (result.getStatus_code().equals("099990")) {

					// Unlike the details requests, 099990 here shows the server message before
					// calling Utils.connectExpire.
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {

				// A transport failure reaches only the base handler; no toast is shown here and
				// the screen stays open.
				super.onFailure(error, content);
			}

		});

	}

	private void getRechargeOrderDetails(String prdOrdNo, String userAccount) {

		TDPayApi.getInstance().rechargeOrderDetails(prdOrdNo, userAccount, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {

				// Runs after success or failure, so the progress dialog shown in initData is
				// removed either way.
				removeDialog(FLAG_SYNC_DIALOG);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Toasts the raw failure content as handed over by the HTTP layer.
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "onSuccess()content=" + content);
				// Parsed with true here and with false in getCashOutOrderDetails; both results
				// feed the same handler and views.
				RechargeOrderDetails result = RechargeOrderDetails.parse(content, true);

				if (result.getStatus_code().equals("000000")) {
					rechargeDetail = result;
					mHandler.sendEmptyMessage(FLAG_SUCCESS);

				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {

					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	private void getCashOutOrderDetails(String prdOrdNo, String userAccount) {

		TDPayApi.getInstance().cashOutOrderDetails(prdOrdNo, userAccount, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {

				removeDialog(FLAG_SYNC_DIALOG);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "getCashOutOrderDetails-->onSuccess()content=" + content);
				RechargeOrderDetails result = RechargeOrderDetails.parse(content, false);

				if (result.getStatus_code().equals("000000")) {
					rechargeDetail = result;
					mHandler.sendEmptyMessage(FLAG_SUCCESS);

				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else if (result.getStatus_code().equals("099999")) {
					Utils.reLogin(mContext);
				} else {

					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;

		switch (id) {
		case FLAG_SYNC_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading));
			// The back key cannot dismiss it while the details load; onFinish removes it. Any
			// other id falls through to the base class.
			dialog.setCancelable(false);
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

}
