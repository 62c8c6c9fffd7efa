/*
 * Shows a checkout screen for a transfer to one or more receivers, taking the receiver list and
 * total from the launching intent and splitting the receivers into parallel account and amount
 * arrays. onCreate shows a loading dialog, then getUserBalance caches fresh balances in shared
 * preferences and posts FLAG_BALANCE_SUCCESS to mHandler. mHandler compares the total with the
 * cached cash and disables the confirm button when the total is larger. Tapping confirm checks the
 * password with Utils.checkPwd and sends one multi-user transfer request. A "000000" status opens
 * CashierDeskSuccessActivity.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.ConsumeOrderDetails;
import com.cn.td.client.tdpay.entity.ReceiverAccountList;
import com.cn.td.client.tdpay.entity.RechargeOrderDetails;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 转账交易-收银台页面
 */
public class TransferPayActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "CashierDeskConfirmPayActivity------------>";
	private static final int MIN_LENGTH = 5;
	private static final int MAX_LENGTH = 21;
	/**
	 * Message id posted by getUserBalance's success callback and handled by mHandler.
	 */
	private static final int FLAG_BALANCE_SUCCESS = 1;
	Context mContext;
	private TextView goodsPriceTextView;
	private EditText payPwdEditText;
	private TextView userAccountTextView, availabeBalanceTextView;
	/**
	 * Passed as the last code argument to the TDPayApi calls here, except orderPay, whose own
	 * parameter named code shadows this field.
	 */
	private String code = "000000";
	private List<ReceiverAccountList.ReceiverAccountInfo> receiveList;
	private String goodsAmt;
	private double goodsAmtDouble;
	private int goodsNumber;
	private String description;
	/**
	 * accounts[i] and amt[i] come from the same receiver entry, and both arrays are sized
	 * goodsNumber.
	 */
	private String[] accounts;
	private String[] amt;
	private ConsumeOrderDetails tradeDetail;
	private String goodsTitle;
	private TextView goodsTextView;
	private ImageView backImageView;
	private RechargeOrderDetails rechargeDetail;
	private String action;
	private String userAccount;
	private double balanceDouble;
	private String balance;
	private SmartImageView bankImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfer_pay_layout);
		// The dialog stays up until the balance request of getUserBalance ends.
		showLoadingDialog();
		// initData must come first because initView writes userAccount, which initData loads from
		// shared preferences, into the account label.
		initData();
		initView();
		getUserBalance();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mContext = this;
		tradeDetail = (ConsumeOrderDetails) getIntent().getSerializableExtra("TRADE_DETAIL");
		action=getIntent().getAction();
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
	}

	@Override
	public void initView() {
		findViewById(R.id.confirmPayBtn).setOnClickListener(this);
		findViewById(R.id.backImageView).setOnClickListener(this);
		goodsTextView = (TextView) findViewById(R.id.goodsTextView);
		payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
		goodsPriceTextView = (TextView) findViewById(R.id.goodsPriceTextView);
		userAccountTextView = (TextView) findViewById(R.id.userAccountTextView);
		availabeBalanceTextView = (TextView) findViewById(R.id.tv_cashier_balance);

		bankImageView = (SmartImageView) findViewById(R.id.bankImageView);
		// The list must hold at least one receiver: the description comes from the first entry
		// only, and get(0) throws on an empty list.
		receiveList = (ArrayList<ReceiverAccountList.ReceiverAccountInfo>) getIntent().getSerializableExtra("RECEIVER_ARRAYLIST");
		goodsAmt = getIntent().getStringExtra("TOTAL_SUM");
		// parseDouble throws on a null or non-numeric TOTAL_SUM. The double is used only for the
		// balance check in mHandler, while the original string is sent to the server.
		goodsAmtDouble = Double.parseDouble(goodsAmt);
		goodsNumber = receiveList.size();
		description = receiveList.get(0).getDescription();
		if (!TextUtils.isEmpty(description)) {
			// With description "rent" the title becomes the transfer_title string followed by
			// "-rent".
			goodsTitle = new StringBuilder(getString(R.string.transfer_title)).append("-").append(description).toString();
		} else {
			goodsTitle = getString(R.string.transfer_title) ;
		}
		// Shows the cash value cached by an earlier balance fetch until mHandler replaces the
		// text. A missing value prints as "null" through String.valueOf.
		availabeBalanceTextView.setText(new StringBuilder(String.valueOf(TDPayApplication.mSharedPref.getSharePrefString("cash"))).append(getString(R.string.yuan)).toString());
		accounts = new String[goodsNumber];
		amt = new String[goodsNumber];
		for (int i = 0; i < goodsNumber; i++) {
			accounts[i] = receiveList.get(i).getReceiverAccounts();
			amt[i] = String.valueOf(receiveList.get(i).getTransferNum());
		}

		/*
		 * 商品标题
		 */
		goodsTextView.setText("转账");
		/*
		 * 商品金额
		 */
		goodsPriceTextView.setText(goodsAmt);
		userAccountTextView.setText(userAccount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmPayBtn:
			String payPwd = payPwdEditText.getText().toString().trim();
			// Nothing is sent when Utils.checkPwd rejects the password. Otherwise it sends order
			// type "4" with the total, the receiver count, the first receiver's description as
			// remark and the two parallel arrays.
			if (Utils.checkPwd(mContext, payPwd))
				multiUserTransfer("4", userAccount, payPwd, goodsAmt, String.valueOf(goodsNumber), description, accounts, amt);

			break;
		default:
			break;
		}
	}

	private void multiUserTransfer(String orderType, String userAccount, String payPassword, String addAmt, String nums, String remark, String[] accounts, String[] amts) {
		// verifyCode is the current time formatted with the pattern yyyyMMdd HH:mm:ss.
		String verifyCode = Utils.getCurrentDate("yyyyMMdd HH:mm:ss");
		TDPayApi.getInstance().multiUserTransfer(orderType, userAccount, payPassword, addAmt, nums, remark, accounts, amts, verifyCode, code, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The dialog covers the request: onStart shows it and onFinish dismisses it after
				// either outcome.
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
				Logger.d(TAG, "multiUserTransfer----->onFailure()" + " error" + error + "content = " + content);
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "multiUserTransfer----->content = " + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				// result is null-checked before getStatus_code is called. This screen stays open
				// behind the success screen, unlike accessCashierDeskSuccedActivity, which also
				// finishes it.
				if (result != null && result.getStatus_code().equals("000000")) {
					Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
					intent.setAction("ACTION_FROM_TRANSFER_SUCCESS");
					startActivity(intent);
				} else if (result == null) {
					// 响应无法解析
					return;
				} else if (result.getStatus_code().equals("099990")) {
					// Status "099990" is handed to Utils.connectExpire.
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Confirms an order by number through TDPayApi with the same dialog handling. On "000000" it
	 * opens the success screen and closes this one.
	 */
	private void assureOrdConfirmPay(String prdOrdNo, String usrMp, String payPassword) {
		TDPayApi.getInstance().assureOrdConfirmPay(prdOrdNo, usrMp, payPassword, code, new AsyncHttpResponseHandler() {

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
				Logger.d(TAG, "assureOrdConfirmPay---->onFailure()" + "content = " + content);
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "assureOrdConfirmPay---->onSuccess()" + "content=" + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				if (result.getStatus_code().equals("000000")) {
					accessCashierDeskSuccedActivity();
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void orderPay(String payType, String userAccount, String orderNo, String payAccount, String payPassword, String bankNo, String orderSum, String code) {
		// orderSum fills two amount arguments of TDPayApi.orderPay with the same value.
		TDPayApi.getInstance().orderPay(payType, userAccount, orderNo, payAccount, payPassword, bankNo, orderSum, orderSum, code, new AsyncHttpResponseHandler() {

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
				Logger.d(TAG, "orderPay---->onFailure()" + "content=" + content);
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "orderPay---->onSuccess()" + "content=" + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				// The status message is toasted before branching, so a status outside the three
				// checked codes shows it a second time in the else branch.
				Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_LONG).show();
				if (result.getStatus_code().equals("000000")) {
					accessCashierDeskSuccedActivity();
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else if (result.getStatus_code().equals("099999")) {
					// Status "099999" is handed to Utils.reLogin.
					Utils.reLogin(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void getUserBalance() {
		// No onStart here, because onCreate already showed the dialog. onFinish closes it whether
		// the request succeeds or fails.
		TDPayApi.getInstance().getUserBalance(TDPayApplication.mSharedPref.getSharePrefString("userAccount"), new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "getUserBalance ---->content = " + content);
				Balance result = Balance.fromJson(content);
				// The cache is updated and the handler notified only when parsing worked, the
				// status is "000000" and userAmt is non-empty. Otherwise the cached cash set in
				// initView stays on screen.
				if (result != null && result.getStatus_code().equals("000000") && (!TextUtils.isEmpty(result.getUserAmt()))) {
					// Both values go through Utils.format before caching, and mHandler reads
					// "cash" back as a number.
					TDPayApplication.mSharedPref.putSharePrefString("cash", Utils.format(result.getCash()));
					TDPayApplication.mSharedPref.putSharePrefString("useramt", Utils.format(result.getUserAmt()));
					mHandler.sendEmptyMessage(FLAG_BALANCE_SUCCESS);
				}
			}
		});
	}

	/**
	 * Created with no looper argument, so messages run on the thread that built the activity,
	 * where touching views is allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_BALANCE_SUCCESS:
				dismissLoadingDialog();
				balance = TDPayApplication.mSharedPref.getSharePrefString("cash");
				// Double.valueOf throws on an unparsable cached value. For example, a total of
				// 150.00 against a balance of 120.00 gives 150 > 120, so the warning shows and
				// confirm is disabled. Equal amounts pass because the test is strict.
				balanceDouble = Double.valueOf(balance);
				if (goodsAmtDouble > balanceDouble) {
					T.ss(mContext, "余额不足请充值");
					availabeBalanceTextView.setText("可用余额:" + balance + " 元，余额不足");
					findViewById(R.id.confirmPayBtn).setEnabled(false);

				} else
					availabeBalanceTextView.setText("可用余额:" + balance + " 元");
				break;
			}
		}
	};

	/**
	 * Tags the success screen with ACTION_FROM_TRADE_SUCCESS and finishes this one, so back does
	 * not return to the checkout.
	 */
	private void accessCashierDeskSuccedActivity() {
		Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
		intent.setAction("ACTION_FROM_TRADE_SUCCESS");
		startActivity(intent);
		finish();
	}

}
