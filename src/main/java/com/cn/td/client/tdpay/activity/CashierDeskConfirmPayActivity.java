/*
 * Runs the checkout screen, with the launching Intent's action choosing the route: paying a trade
 * order, paying a recharge order, cashing in after a transfer, or a multi-recipient transfer.
 * initView reads the amount and title for that route and wires the listeners. Each onResume
 * refetches the balance, and the reply, routed through mHandler, decides which of balance, bank
 * card or a mix is offered and preset in PAY_STATUS. The confirm button then dispatches on action
 * and PAY_STATUS to one TDPayApi request. On success that request opens the success screen, opens
 * a web page from the reply, or starts the UnionPay plugin, whose result comes back in
 * onActivityResult through values saved in shared preferences.
 */
package com.cn.td.client.tdpay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.adapter.BankCardListViewAdapter;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.MyWebView;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.ConsumeOrderDetails;
import com.cn.td.client.tdpay.entity.PayOrderNo;
import com.cn.td.client.tdpay.entity.ReceiverAccountList;
import com.cn.td.client.tdpay.entity.RechargeOrderDetails;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.VerifyCode;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.http.JsonHttpResponseHandler;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@function: 收银台界面
 */
public class CashierDeskConfirmPayActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "CashierDeskConfirmPayActivity------------>";
	/**
	 * What codes for messages posted to mHandler: a stored balance, or a trade number ready for
	 * the UnionPay plugin.
	 */
	private static final int FLAG_BALANCE_SUCCESS = 1;
	private static final int FLAG_GET_TNNO_SUCCESS = 2;
	private static final int FLAG_GET_BANK_SUCCESS = 3;
	/**
	 * Dialog id handled by onCreateDialog, which builds a progress dialog that cannot be
	 * cancelled.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	private static final int FLAG_PAY_VIRTUAL = 0;
	private static final int FLAG_PAY_UNION = 1;
	private static final int FLAG_PAY_MIX = 2;

	// 支付插件返回码
	private static final int PLUGIN_VALID = 0;
	/**
	 * Only PLUGIN_VALID is compared in mHandler, so any other return from startPay, these two
	 * included, shows the install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	// 支付密码长度
	private static final int MAX_LENGTH = 21;
	private static final int MIN_LENGTH = 5;
	private ImageView backImageView;

	// 查看银联信息
	private SmartImageView bankImageView;
	private Button confirmPayBtn;
	private TextView goodsTextView, userAccountTextView, availabeBalanceTextView,
			goodsPriceTextView, cardPayTextView, cardPayPromptTextView,
			tempTextView;
	private LinearLayout LinearLayout_card;
	private LinearLayout cardPayNoLinearLayout;
	private EditText payPwdEditText;
	/**
	 * availabeBalanceAmt is parsed from the "cash" preference each time the balance reply arrives,
	 * and is the balance share of a mixed payment.
	 */
	private double fixAmt, availabeBalanceAmt;

	// 订单支付参数
	private String goodsAmt, goodsTitle, userAccount, unionPayAmt;
	/**
	 * Numeric copy of goodsAmt, compared with the balance to choose pay_way.
	 */
	private double goodsAmtDouble;
	private int goodsNumber;
	/**
	 * Holds the same codes as FLAG_PAY_VIRTUAL (0, balance), FLAG_PAY_UNION (1, bank card) and
	 * FLAG_PAY_MIX (2, balance plus bank).
	 */
	private int PAY_STATUS;
	private ConsumeOrderDetails tradeDetail;
	private RechargeOrderDetails rechargeDetail;
	private boolean isCheckFlag = false;
	private boolean isPayFlag = false;
	/**
	 * Set from the CONFIRM_OR_CONTINUE extra. When true, the balance reply hides the card and
	 * balance rows and confirm calls assureOrdConfirmPay.
	 */
	private boolean isConfirmFlag = false;
	private List<BankList.BankItem> bankList;
	private int bankCardPosition = 0;
	private List<ReceiverAccountList.ReceiverAccountInfo> receiveList;
	/**
	 * payNo comes from the PAY_NO extra and feeds getTradeNo. tnNo is filled by getTradeNo just
	 * before FLAG_GET_TNNO_SUCCESS is posted. action must be non-null, because initView, onClick
	 * and mHandler call equals on it.
	 */
	private String description, OrdNo, payNo, tnNo, action;

	/**
	 * Parallel arrays with one entry per receiver, built in initView and sent as they are by
	 * multiUserTransfer.
	 */
	private String[] accounts;
	private String[] amt;
	private BankCardListViewAdapter adapter;
	Context mContext;
	private Button btn_send;
	private EditText edit_text;
	/**
	 * The SMS code box's text, reread on every confirm press and sent with every payment request
	 * except getTradeNo.
	 */
	private String code;
	String avilabeAmtString;
	private boolean hasSend = false;
	/**
	 * onionPay mirrors the balance checkbox.
	 */
	private boolean onionPay = false;
	private boolean balanceEnable = false;
	private TextView tv_bpay,tv_onionpay;
	private CheckBox rb_balance, rb_onion;
	private RelativeLayout relativeLayoutBalance;
	/**
	 * pay_way is set only by the balance reply: ONION_PAY_ONLY for a zero balance, ONIONPAY for a
	 * balance below the price, ONION for a balance that covers it.
	 */
	private int ONION_PAY_ONLY=1 , ONIONPAY =2 ,ONION = 3 ;
	/**
	 * Starts at 0, which matches none of the three, so checkbox changes before the first balance
	 * reply change only onionPay.
	 */
	private int pay_way ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application's activity list.
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cashier_desk_confirm_pay_activity);
		// The loading dialog opened here stays up until the balance request's onFinish, which
		// onResume triggers.
		showLoadingDialog();
		// initData must run first, because initView reads action and the order objects it fills.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after BindMobileActivity, so the pay
		// mode and labels are recomputed from a fresh balance.
		getUserBalance();
	}

	private void initData() {
		mContext = this;
		// At most one of these extras matters, and only the one that matches action is read later.
		tradeDetail = (ConsumeOrderDetails) getIntent().getSerializableExtra(
				"TRADE_DETAIL");
		rechargeDetail = (RechargeOrderDetails) getIntent().getSerializableExtra("RECHARGE_DETAIL");
		action = getIntent().getAction();
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
	}

	@Override
	public void initView() {
		rb_balance = ((CheckBox) findViewById(R.id.rb_balancepay));
		btn_send = (Button) findViewById(R.id.btn_consumesend);
		edit_text = ((EditText) findViewById(R.id.edit_consumecheck));
		backImageView = (ImageView) findViewById(R.id.backImageView);
		confirmPayBtn = (Button) findViewById(R.id.confirmPayBtn);
		goodsTextView = (TextView) findViewById(R.id.goodsTextView);
		payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
		goodsPriceTextView = (TextView) findViewById(R.id.goodsPriceTextView);
		userAccountTextView = (TextView) findViewById(R.id.userAccountTextView);
		tempTextView = (TextView) findViewById(R.id.tempTextView);
		availabeBalanceTextView = (TextView) findViewById(R.id.availabeBalanceTextView);
		cardPayTextView = (TextView) findViewById(R.id.cardPayTextView);
		cardPayPromptTextView = (TextView) findViewById(R.id.cardPayPromptTextView);
		LinearLayout_card = (LinearLayout) findViewById(R.id.LinearLayout_card);
		cardPayNoLinearLayout = (LinearLayout) findViewById(R.id.cardPayNoLinearLayout);
		cardPayNoLinearLayout.setOnClickListener(this);
		bankImageView = (SmartImageView) findViewById(R.id.bankImageView);

		tv_bpay = ((TextView) findViewById(R.id.tv_cashier_balance));
		tv_onionpay = (TextView) findViewById(R.id.tv_onionpay2);
		relativeLayoutBalance = (RelativeLayout) findViewById(R.id.relativeLayoutBalance);
		//判断参数类型、设置界面显示参数
		if (action.equals("ACTION_FROM_TRADE_DETAIL_TO_CASHIER_DESK")) {
			goodsTitle = tradeDetail.getOrderTitle();
			goodsAmt = tradeDetail.getOrderAmount();
			OrdNo = getIntent().getStringExtra("ORDER_NO");
			isConfirmFlag = getIntent().getBooleanExtra(
					"CONFIRM_OR_CONTINUE", false);
			goodsAmtDouble = Double.parseDouble(tradeDetail.getOrderAmount());
		} else if (action.equals("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK")
				|| action.equals("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN")
				|| action.equals("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN")) {

			goodsTitle =  getString(R.string.cash);
			payNo = getIntent().getStringExtra("PAY_NO");
			goodsAmt = getIntent().getStringExtra("CASH_IN_AMT");
			confirmPayBtn.setText(getString(R.string.cash_in));
			PAY_STATUS = FLAG_PAY_VIRTUAL; // 默认是虚拟账户支付
			goodsAmtDouble = Double.parseDouble(goodsAmt);
			availabeBalanceTextView
					.setText((TDPayApplication.mSharedPref.getSharePrefString("cash"))
							+ getString(R.string.yuan));
		} else if(action.equals("ACTION_FROM_CASHIN_DETAIL_TO_CASHIER_DESK")){
			// Recharge orders get no balance row, so only the card route is offered.
			findViewById(R.id.relativeLayoutBalance).setVisibility(View.GONE);
			goodsTitle = rechargeDetail.getOrderType();
			goodsAmt = rechargeDetail.getOrderAmount();
			payNo = getIntent().getStringExtra("PAY_NO");
			PAY_STATUS = FLAG_PAY_UNION; // 默认是银联支付
			goodsAmtDouble = Double.parseDouble(rechargeDetail.getOrderAmount());
			availabeBalanceTextView
					.setText((TDPayApplication.mSharedPref.getSharePrefString("cash"))
							+ getString(R.string.yuan));

		} else {

			// Every other action lands here and needs RECEIVER_ARRAYLIST with at least one entry,
			// since get(0) supplies the description.
			receiveList = (ArrayList<ReceiverAccountList.ReceiverAccountInfo>) getIntent()
					.getSerializableExtra("RECEIVER_ARRAYLIST");
			goodsAmt = getIntent().getStringExtra("TOTAL_SUM");
			goodsAmtDouble = Double.parseDouble(goodsAmt); // 多人转账消费商品金额
			goodsNumber = receiveList.size();
			description = receiveList.get(0).getDescription();

			if (!TextUtils.isEmpty(description)) {
				goodsTitle =getString(R.string.transfer_title)+ "-" + description;
			} else {
				goodsTitle = getString(R.string.transfer_title);
			}
			availabeBalanceTextView
					.setText((TDPayApplication.mSharedPref.getSharePrefString("cash"))
							+ getString(R.string.yuan));

			// For three receivers both arrays have length 3, and each amount is the String.valueOf
			// of its getTransferNum.
			accounts = new String[goodsNumber];
			amt = new String[goodsNumber];
			for (int i = 0; i < goodsNumber; i++) {
				accounts[i] = receiveList.get(i).getReceiverAccounts();
				amt[i] = String.valueOf(receiveList.get(i).getTransferNum());

			}
			cardPayPromptTextView.setVisibility(View.GONE); // 虚拟账户标题
			LinearLayout_card.setVisibility(View.GONE); // 银行卡开通金额
		}

		// A null or unparseable amount ends the screen.
		try {
			if(goodsAmt==null){
				finish();
			}
			goodsAmtDouble = Double.parseDouble(goodsAmt);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			finish();
		}
		goodsTextView.setText(goodsTitle);
		goodsPriceTextView.setText(goodsAmt);
		userAccountTextView.setText(userAccount);
		backImageView.setOnClickListener(this);
		confirmPayBtn.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		findViewById(R.id.relativeLayoutonion).setOnClickListener(this);
		findViewById(R.id.relativeLayoutBalance).setOnClickListener(this);
		// Split example: with pay_way ONIONPAY, a balance of 30 and a price of 100, ticking shows
		// 30 from the balance and 70 (AmountUtils.sub) by bank and sets FLAG_PAY_MIX. Unticking
		// shows 100 by bank and sets FLAG_PAY_UNION. With ONION, ticking sets FLAG_PAY_VIRTUAL and
		// unticking sets FLAG_PAY_UNION.
		rb_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					if(pay_way==ONIONPAY)
					{
						tv_bpay.setText("使用余额支付"+availabeBalanceAmt+" 元");
						tv_onionpay.setText("使用网银支付"+AmountUtils.sub(goodsAmtDouble, availabeBalanceAmt)+"元");
						PAY_STATUS = FLAG_PAY_MIX;
					}else if(pay_way== ONION){
						tv_bpay.setText("使用余额支付"+goodsAmt+" 元");
						tv_onionpay.setText("使用网银支付 0 元");
						PAY_STATUS = FLAG_PAY_VIRTUAL;
					}
				}else {
					if(pay_way==ONIONPAY)
					{
						tv_bpay.setText("使用余额支付"+availabeBalanceAmt+" 元");
						tv_onionpay.setText("使用网银支付"+goodsAmt+"元");
						PAY_STATUS = FLAG_PAY_UNION;
					}else if(pay_way== ONION){
						tv_bpay.setText("使用余额支付"+goodsAmt+" 元");
						tv_onionpay.setText("使用网银支付"+goodsAmt+"元");
						PAY_STATUS = FLAG_PAY_UNION;
					}
				}
				onionPay=isChecked;
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.btn_consumesend:
			// With no phone number bound it offers binding and cannot be dismissed any other way.
			// With a bound number it requests the SMS code that the payment carries.
			if (TextUtils.isEmpty(User.umobile)) {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("账号提示")
							.setMessage("当前账号未绑定手机，立即绑定？")
							.setPositiveButton("立即绑定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													mContext,
													BindMobileActivity.class);
											startActivity(intent);
										}
									});
					alert.setCancelable(false);
					alert.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				getVerifyCode();
			}
			
			
			break;

		// 确认支付
		case R.id.confirmPayBtn:
			Logger.d(TAG, "[action===]"+action);
			// The password is trimmed. Each branch that needs it sends a request only when
			// Utils.checkPwd returns true.
			String payPwd = payPwdEditText.getText().toString().trim();
			code = edit_text.getText().toString().trim();
			// Trade and recharge orders take the three-way PAY_STATUS switch. Transfer cash-ins go
			// to the plugin, and anything else is a multi-recipient transfer.
			if (action.equals("ACTION_FROM_TRADE_DETAIL_TO_CASHIER_DESK")
					|| action
							.equals("ACTION_FROM_CASHIN_DETAIL_TO_CASHIER_DESK")) { // 订单支付
				switch (PAY_STATUS) {
				case FLAG_PAY_VIRTUAL: // 虚拟账户支付
					Logger.d("", "------------[虚拟账户支付]----------");
					if (Utils.checkPwd(mContext, payPwd)) {
						// An escrow order awaiting receipt is confirmed, not paid again.
						if (isConfirmFlag) {
							assureOrdConfirmPay(OrdNo, userAccount, payPwd);
						} else {
							// Pays from the balance with type "01", the user account as both payer
							// and pay account, and an empty bank number.
							orderPay("01", userAccount, OrdNo, userAccount, payPwd,
									"", tradeDetail.getOrderAmount(),code);
						}
					}
					break;
				case FLAG_PAY_UNION: // 银联支付
					Logger.d("", "------------[银联支付支付]----------");
					if (action
							.equals("ACTION_FROM_CASHIN_DETAIL_TO_CASHIER_DESK")) { // 充值订单
						if (Utils.checkPwd(mContext, payPwd)) {	
							// The card route also goes through orderPayMix, with type "01", the
							// full goodsAmt as the first amount and "0" as the second.
							orderPayMix("01", goodsAmt, "0", userAccount, payPwd, 
							rechargeDetail.getOrderNumber(),rechargeDetail.getOrderAmount());
						}
					} else {
						if (Utils.checkPwd(mContext, payPwd)) {	
							orderPayMix("01", goodsAmt, "0", userAccount, payPwd,
									OrdNo,tradeDetail.getOrderAmount());
						}
					}
					break;
				case FLAG_PAY_MIX: // 混合支付
					Logger.d("", "------------[混合支付]----------");
					if (Utils.checkPwd(mContext, payPwd)) {
						// The price minus the balance is the card share. For a price of 100 and a
						// balance of 30, about 70 goes by card, while the balance share is sent as
						// String.valueOf(30.0), which is "30.0".
						unionPayAmt = AmountUtils.sub(goodsAmt,String.valueOf(availabeBalanceAmt));
						orderPayMix("04",String.valueOf(availabeBalanceAmt),unionPayAmt,userAccount,payPwd,OrdNo, tradeDetail.getOrderAmount());
					}
					break;
				default:
					break;
				}
			} else if (action
					.equals("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK")
					|| action.equals("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN")
					|| action.equals("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN")) { // 转账到收银台

				// No password check on this route. The whole amount goes by plugin with an empty
				// description and card type "01".
				unionPayAmt = goodsAmt;

				getTradeNo(goodsAmt, payNo, "", "01");

			} else { // 多人转账
				if (Utils.checkPwd(mContext, payPwd)) {
					// Sends order type "4" with the receiver count as a string and the parallel
					// account and amount arrays.
					multiUserTransfer("4", userAccount,
					payPwd, goodsAmt, String.valueOf(goodsNumber),
					description, accounts, amt);

				}
			}
			break;
		default:
			break;
		}
	}

	// 获取流水号
	private void getTradeNo(final String amt, final String payOrderNo,final String desc,
			String cardType) {
		// Only respCode "00" counts as success. Other codes toast respMsg, and a missing key ends
		// in the JSONException catch. onFinish closes the dialog in every case.
		TDPayApi.getInstance().getTradeNo(amt, payOrderNo,desc, cardType,
				new JsonHttpResponseHandler() {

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

						Logger.d(TAG, "getTradeNo--->onFailure ---error="
								+ error + "content=" + content);
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(JSONObject response) {
						Logger.d(TAG, "getTradeNo--->onSuccess ---response="
								+ response.toString());
						String resultCode = null, resultMsg = null;
						try {
							resultCode = response.getString("respCode");
							resultMsg = response.getString("respMsg");
							if (resultCode.equals("00")) {
								// The pay number and amount are kept in preferences because the
								// plugin reports back through onActivityResult, which reads them
								// from there.
								TDPayApplication.mSharedPref.putSharePrefString("PAYNO", payOrderNo);
								TDPayApplication.mSharedPref.putSharePrefString("UNIONPAY_AMT", amt);
								tnNo = response.getString("tnNo");
								// Starts the plugin from mHandler rather than from this callback.
								mHandler.sendEmptyMessage(FLAG_GET_TNNO_SUCCESS);
							} else {

								Toast.makeText(mContext, resultMsg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	//多人转账
	private void multiUserTransfer(String orderType, String userAccount, String payPassword, String addAmt, String nums, String remark, String[] accounts, String[] amts) {
		// The verifyCode argument gets the current time formatted as yyyyMMdd HH:mm:ss, while the
		// SMS code goes separately in code.
		String verifyCode = Utils.getCurrentDate("yyyyMMdd HH:mm:ss");
		TDPayApi.getInstance().multiUserTransfer(orderType,userAccount,payPassword,addAmt,nums,remark,accounts,amts,verifyCode,code,new AsyncHttpResponseHandler() {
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
          	 
        	   Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
          	 Logger.d(TAG, "multiUserTransfer----->onFailure() error"+error+"content = "+content);
           }

           @Override
           public void onSuccess(String content) {

          	 Logger.d(TAG, "multiUserTransfer----->content = "+content);
 				TDPayResponse result = TDPayResponse.parseEntity(content);
 				// Success opens the transfer success screen but leaves this screen open, unlike
 				// accessCashierDeskSuccedActivity.
 				if(result!=null && result.getStatus_code().equals("000000")){
 					Intent intent = new Intent(mContext,CashierDeskSuccessActivity.class);
 					intent.setAction("ACTION_FROM_TRANSFER_SUCCESS");
 					startActivity(intent);
 				}else if(result == null){
 					// 响应无法解析
 					return;
 				}else if(result.getStatus_code().equals("099990")){
 					// Status 099990 hands control to Utils.connectExpire, the same as the other
 					// payment replies.
 					Utils.connectExpire(mContext);
 				}else{
 					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
 				}
           }
       });
	}
	
	// 订单确认支付
	private void assureOrdConfirmPay(String prdOrdNo, String usrMp,
			String payPassword) {
		// Confirms an order that was already paid into escrow, sending the SMS code with the
		// password.
		TDPayApi.getInstance().assureOrdConfirmPay(prdOrdNo, usrMp,
				payPassword,code, new AsyncHttpResponseHandler() {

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
						Logger.d(TAG, "assureOrdConfirmPay---->onFailure()"
								+ "content = " + content);
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "assureOrdConfirmPay---->onSuccess()"
								+ "content=" + content);

						TDPayResponse result = TDPayResponse
								.parseEntity(content);

						// 000000 leads to the success screen and closes this one. Every other code
						// except 099990 shows the server's message.
						if (result.getStatus_code().equals("000000")) {
							accessCashierDeskSuccedActivity();
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext, result.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	// 订单支付(虚拟账户支付)
	private void orderPay(String payType, String userAccount, String orderNo,
			String payAccount, String payPassword, String bankNo,
			String orderSum ,String code) {
		// orderSum fills both amount slots of the request.
		TDPayApi.getInstance().orderPay(payType, userAccount, orderNo,
				payAccount, payPassword, bankNo, orderSum, orderSum,code,
			new AsyncHttpResponseHandler() {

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
						Logger.d(TAG, "orderPay---->onFailure()" + "content="
								+ content);
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "orderPay---->onSuccess()" + "content="
								+ content);
						TDPayResponse result = TDPayResponse
								.parseEntity(content);
						
						// The server message is shown for every reply before branching on its
						// code.
						Toast.makeText(mContext, result.getStatus_msg(),
								Toast.LENGTH_LONG).show();

						if (result.getStatus_code().equals("000000")) {
							// 订单支付
							accessCashierDeskSuccedActivity();
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						} else if (result.getStatus_code().equals("099999")) {
							// Status 099999 goes to Utils.reLogin, a case only this reply handles.
							Utils.reLogin(mContext);
						
						} else {
							Toast.makeText(mContext,result.getStatus_msg(), Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	// 订单支付(银联支付)
	private void orderPayUnion(String userAccount, String orderNo,
			String orderSum) {
		// Type "01" and channel "UPMP" are fixed, and orderSum fills both amount slots.
		TDPayApi.getInstance().orderPayUnion("01", userAccount, orderNo,
				orderSum, orderSum, "UPMP", new AsyncHttpResponseHandler() {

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
						Logger.d(TAG, "orderPayUnion--->onFailure()"
								+ "content=" + content);
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "orderPayUnion--->onSuccess()"
								+ "content=" + content);
						PayOrderNo result = PayOrderNo.fromJson(content);
						// payNo is taken from the reply before its status is checked.
						payNo = result.getPayOrdNo();
						if (result.getStatus_code().equals("000000")) {
							 accessCashierDeskSuccedActivity();
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext, result.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 查询用户余额
	private void getUserBalance() {
		// Has no onStart because the dialog was already opened in onCreate. onFinish closes it
		// whatever the outcome.
		TDPayApi.getInstance().getUserBalance(
				TDPayApplication.mSharedPref.getSharePrefString("userAccount"),

				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(String content) {

						Logger.d(TAG, "getUserBalance ---->" + "content = "
								+ content);
						Balance result = Balance.fromJson(content);
						// Only a 000000 reply with a non-empty user amount updates the stored
						// values. Otherwise the pay options keep their earlier state.
						if (result != null
								&& result.getStatus_code().equals("000000")
								&& !TextUtils.isEmpty(result.getUserAmt())) {
							
							// The handler reads back only "cash". "useramt" is stored here as
							// well.
							TDPayApplication.mSharedPref.putSharePrefString(
									"cash", Utils.format(result.getCash()));
							TDPayApplication.mSharedPref.putSharePrefString(
									"useramt", Utils.format(result.getUserAmt()));
							mHandler.sendEmptyMessage(FLAG_BALANCE_SUCCESS);

						}
					}
				});
	}

	private void accessCashierDeskSuccedActivity() {
		// The screen closes after opening the success screen, so Back does not return to a paid
		// checkout.
		Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
		intent.setAction("ACTION_FROM_TRADE_SUCCESS");
		startActivity(intent);

		finish();
	}

	/**
	 * Built as a field with the no-argument Handler constructor, so messages run on the thread
	 * that created the activity, which is where the views are touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FLAG_BALANCE_SUCCESS: // 可用金额获取回调
				// Closes the loading dialog opened in onCreate; the balance request's own onFinish
				// closes it on every other reply too.
				dismissLoadingDialog();
				avilabeAmtString = TDPayApplication.mSharedPref.getSharePrefString("cash");
				// Parses the stored balance string. For example, "30.00" becomes 30.0.
				availabeBalanceAmt = Double.valueOf(avilabeAmtString);
				if (action
						.equals("ACTION_FROM_TRADE_DETAIL_TO_CASHIER_DESK")) {
					availabeBalanceTextView.setText(avilabeAmtString + getString(R.string.yuan));
					if (isConfirmFlag) {

						// An escrow confirmation is always settled from the balance, so every
						// payment choice is hidden.
						PAY_STATUS = FLAG_PAY_VIRTUAL;
						cardPayPromptTextView.setVisibility(View.GONE);
						LinearLayout_card.setVisibility(View.GONE);
						relativeLayoutBalance.setVisibility(View.GONE);

					} else {
						
						// Examples for a price of 100: a balance of exactly 0 gives ONION_PAY_ONLY
						// with the checkbox disabled, 30 gives ONIONPAY, and 150 gives ONION.
						if(availabeBalanceAmt==0){
							pay_way =ONION_PAY_ONLY ;
							PAY_STATUS = FLAG_PAY_UNION;
							balanceEnable=false;
							tv_bpay.setText("余额为0");
							tv_onionpay.setText("使用银联支付:"+goodsAmt+ " 元");
							rb_balance.setChecked(false);
							rb_balance.setEnabled(false);
							relativeLayoutBalance.setEnabled(false);
						}
						else if((AmountUtils.compareTo(availabeBalanceAmt,
								goodsAmtDouble) == -1)){
							// A box still ticked from before a refetch keeps the mixed payment.
							PAY_STATUS = rb_balance.isChecked() ? FLAG_PAY_MIX : FLAG_PAY_UNION;
							// Below-price balance: the checkbox decides between mixed and card
							// payment.
							pay_way =ONIONPAY ;
							tv_bpay.setText("使用余额支付:"+availabeBalanceAmt+" 元");
							tv_onionpay.setText("使用银联支付:"+goodsAmt+" 元");
						}else {
							// The balance covers the price: the checkbox decides between balance
							// and card payment.
							pay_way =ONION ;
							PAY_STATUS = rb_balance.isChecked() ? FLAG_PAY_VIRTUAL : FLAG_PAY_UNION;
							tv_bpay.setText("使用余额支付:"+goodsAmt+" 元");
							tv_onionpay.setText("使用银联支付:"+goodsAmt+" 元");
							Logger.d(TAG, "虚拟支付");
						}
					}
				}else if(action
						.equals("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK")|| action.equals("ACTION_FROM_CASHIN_DETAIL_TO_CASHIER_DESK")
						|| action.equals("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN"))
				{
					
					 // These routes only show the amount on the card line. The multi-transfer
					 // route gets nothing more from this reply.
					 cardPayTextView.setText(goodsAmt+getString(R.string.yuan));
				
				}
				break;
			case FLAG_GET_TNNO_SUCCESS: // 取得流水号，启动银联支付控件
				// Launches the plugin with the trade number from getTradeNo, passing null for the
				// two middle arguments and "00" as the last argument.
				if (UPPayAssistEx.startPay(CashierDeskConfirmPayActivity.this, null, null, tnNo, "00") != PLUGIN_VALID) {
					Toast.makeText(mContext, "请安装银联支付控件", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 银联支付控件的结果：支付成功后把结果报给服务器，再显示充值成功
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The plugin's outcome arrives in the pay_result extra. Missing data or any value other
		// than "success" just shows a toast.
		if (data == null || !"success".equals(data.getStringExtra("pay_result"))) {
			Toast.makeText(mContext, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reports the amount and pay number saved by getTradeNo, with the current time formatted
		// as yyyyMMddHHmmss.
		TDPayApi.getInstance().sendPayResult(TDPayApplication.mSharedPref.getSharePrefString("UNIONPAY_AMT"),
				TDPayApplication.mSharedPref.getSharePrefString("PAYNO"), Utils.getCurrentDate("yyyyMMddHHmmss"),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						if ("00".equals(response.optString("respCode"))) {
							// The success screen gets this screen's own action and the cash-in
							// amount, and this screen then closes.
							startActivity(new Intent(mContext, CashierDeskSuccessActivity.class).setAction(action)
									.putExtra("CASH_IN_AMT", goodsAmt));
							finish();
						} else {
							Toast.makeText(mContext, response.optString("respMsg"), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 向绑定的手机发送支付验证码
	 */
	private void getVerifyCode() {
		// The second argument is Utils.RandomNumber(8999) plus 1000, as a string, and the last two
		// arguments are empty.
		TDPayApi.getInstance().getMobileVerifyCode(User.umobile, String.valueOf(Utils.RandomNumber(8999) + 1000), "", "",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						VerifyCode result = VerifyCode.fromJson(content);
						// Reports only whether the send was accepted. The code the user types is
						// read later, on confirm.
						Toast.makeText(mContext, result.getStatus_code().equals("000000") ? getString(R.string.sendSms_prompt)
								: result.getStatus_msg(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only FLAG_SYNC_DIALOG is built here, and other ids go to the base class.
		case FLAG_SYNC_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.loading));
			progress.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	private void orderPayMix(String type , String accAmt ,String mulAmt, String userAccount, String payPassword, 
			String orderNo , String orderSum){
		// Fixed "01", orderSum in both amount slots, channel "UPMP" and the SMS code go with the
		// caller's type and split amounts.
		TDPayApi.getInstance().orderPayMixUnion(type, "01",accAmt,mulAmt,userAccount,payPassword,orderNo,orderSum,orderSum,"UPMP",code, new AsyncHttpResponseHandler() {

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
						Logger.d(TAG, "orderPayMix--->onFailure()" + "content="
								+ content);
						 Toast.makeText(mContext, content,
								 Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "[订单支付]--->onSuccess()" + "content="
								+ content);
						PayOrderNo result = PayOrderNo.fromJson(content);
						// On success the reply's UPOPWAPPAYURL opens in MyWebView with the
						// UNION_PAY action. This screen then closes, so onActivityResult is not
						// reached on this route.
						if (result.getStatus_code().equals("000000")) {
							payNo = result.getPayOrdNo();
							Intent intent = new Intent(mContext,MyWebView.class);
							intent.putExtra("action", MyWebView.UNION_PAY);
							intent.putExtra("data", result.getUPOPWAPPAYURL());
							startActivity(intent);
							finish();
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext, result.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	
	}
	
	

}
