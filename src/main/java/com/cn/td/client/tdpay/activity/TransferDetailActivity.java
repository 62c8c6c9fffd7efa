/*
 * Shows one transfer order, passed in as the "TRADE_ENTITY" extra. initData shows the loading
 * dialog and requests outgoing details when orderFlag is "1", otherwise incoming details. On a
 * "000000" status the callback stores the parsed result in a field and posts a message. The
 * handler then fills the text views from that result, plus the order number and state from the
 * passed item. setContentView must come before initData, and initData before initView, because
 * initData looks up views and initView attaches a listener to one of them.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.entity.TransferInOrderDetails;
import com.cn.td.client.tdpay.entity.TransferOutOrderDetails;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * 转账详情
 */
public class TransferDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TransferDetailActivity------>";
	private static final int FLAG_SYNC_DIALOG = 0;
	/**
	 * Handler codes telling it which stored result, outgoing or incoming, to render.
	 */
	private static final int FLAG_OUT_SUCCESS = 1;
	private static final int FLAG_IN_SUCCESS = 2;
	Context mContext;
	private ImageView backImageView; // 返回键
	private TextView orderStatusTextView; // 订单状态
	private TextView transportNameTextView; // 转账标题
	private TextView orderNoTextView; // 订单号
	private TextView orderAmtTextView; // 金额
	private TextView oppositeNameTextView; // 对方姓名
	private TextView oppositeAccountTextView; // 对方账号
	private TextView orderDateTextView; // 订单时间

	private LinearLayout confirmPayLinearLayout; // 接收方确认支付
	private Button confirmPayBtn; // 去支付

	private String userAccount;
	/**
	 * The list item from the previous screen; it supplies the order number, direction flag and
	 * state.
	 */
	private OrderByTime.Orderitem detail;
	/**
	 * Placeholder objects until a successful response replaces them.
	 */
	private TransferOutOrderDetails transferOutDetail;
	private TransferInOrderDetails transferInDetail;
	/**
	 * Runs on the main thread; each result field is assigned before its message is sent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_OUT_SUCCESS:
				orderStatusTextView.setText(transferOutDetail.getOrderStateDiscription());
				transportNameTextView.setText(transferOutDetail.getPrdName());
				orderNoTextView.setText(detail.getOrderNumber());
				orderAmtTextView.setText(transferOutDetail.getOrderAmount());
				String userName = transferOutDetail.getTransferInName();
				// The counterpart name is masked with Utils.hiddenAccount and set only when
				// present; the account is shown in parentheses.
				if (userName != null) {
					oppositeNameTextView.setText(Utils.hiddenAccount(userName));
				}
				String account = transferOutDetail.getTransferInAccount();
				oppositeAccountTextView.setText("(" + account + ")");
				orderDateTextView.setText(transferOutDetail.getOrderDate());
				// Outgoing orders in state "00" get the orange status colour; other states keep
				// the layout colour.
				if (detail.getOrderState().equals("00")) {
					orderStatusTextView.setTextColor(getResources().getColor(R.color.font_orange));
				}
				break;
			case FLAG_IN_SUCCESS:
				orderStatusTextView.setText(transferInDetail.getOrderStateDiscription());
				Logger.d(TAG, "title=" + transferInDetail.getOrderStateDiscription());
				transportNameTextView.setText(transferInDetail.getPrdName());
				orderNoTextView.setText(detail.getOrderNumber());
				orderAmtTextView.setText(transferInDetail.getOrderAmount());
				oppositeNameTextView.setText(Utils.hiddenAccount(transferInDetail.getPay_name()));
				oppositeAccountTextView.setText("(" + transferInDetail.getPay_account() + ")");
				orderDateTextView.setText(transferInDetail.getOrderDate());
				// Incoming orders in any state other than "01" or "12" get grey status text; those
				// two states keep the layout colour.
				if (!detail.getOrderState().equals("01") && !detail.getOrderState().equals("12")) {
					orderStatusTextView.setTextColor(Color.parseColor("#555555"));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfer_detail_activity);
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		// Dismissed in onFinish of whichever request runs below.
		showLoadingDialog();
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		detail = (OrderByTime.Orderitem) getIntent().getSerializableExtra("TRADE_ENTITY");
		transferOutDetail = new TransferOutOrderDetails();
		transferInDetail = new TransferInOrderDetails();
		// Looked up here, before initView, because initView attaches the click listener to
		// confirmPayBtn.
		confirmPayLinearLayout = (LinearLayout) findViewById(R.id.confirmPayLinearLayout);
		confirmPayBtn = (Button) findViewById(R.id.confirmPayBtn);
		// "1" marks an outgoing transfer; any other flag value is treated as incoming.
		if (detail.getOrderFlag().equals("1")) {
			getTransferOutDetails(detail.getOrderNumber(), userAccount);
		} else {
			getTransferInDetails(detail.getOrderNumber(), userAccount);
		}
	}

	@Override
	public void initView() {
		backImageView = (ImageView) findViewById(R.id.backImageView);
		orderStatusTextView = (TextView) findViewById(R.id.orderStatusTextView);
		transportNameTextView = (TextView) findViewById(R.id.transportNameTextView);
		orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
		orderAmtTextView = (TextView) findViewById(R.id.orderAmtTextView);
		oppositeNameTextView = (TextView) findViewById(R.id.oppositeNameTextView);
		oppositeAccountTextView = (TextView) findViewById(R.id.oppositeAccountTextView);
		orderDateTextView = (TextView) findViewById(R.id.orderDateTextView);

		backImageView.setOnClickListener(this);
		confirmPayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		default:
			break;
		}
	}

	private void getTransferOutDetails(String prdOrdNo, String userAccount) {
		TDPayApi.getInstance().transferOutOrderDetails(prdOrdNo, userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG,"onSuccess()" + "content=" + content);
				TransferOutOrderDetails result = TransferOutOrderDetails.fromJson(content);
				// unparsable response
				if (result == null) {
					return;
				}
				// Success stores the result and posts FLAG_OUT_SUCCESS; "099990" and "099999" go
				// to Utils.connectExpire and Utils.reLogin; other codes toast the status message.
				if (result != null && result.getStatus_code().equals("000000")) {
					transferOutDetail = result;
					mHandler.sendEmptyMessage(FLAG_OUT_SUCCESS);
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

	private void getTransferInDetails(String prdOrdNo, String userAccount) {
		TDPayApi.getInstance().transferInOrderDetails(prdOrdNo, userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG,"onSuccess()" + "content=" + content);
				TransferInOrderDetails result = TransferInOrderDetails.fromJson(content);
				// unparsable response
				if (result == null) {
					return;
				}
				// Has no "099999" branch, so that code falls through to the status-message toast
				// here.
				if (result != null && result.getStatus_code().equals("000000")) {
					transferInDetail = result;
					mHandler.sendEmptyMessage(FLAG_IN_SUCCESS);
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.loading));
			// The progress dialog cannot be cancelled with the back key, so it stays until a
			// request finishes.
			progressDialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
