/*
 * Recharge screen that tops up the user's account from a bound bank card. On creation it fetches
 * the user's bound cards, keeps them in bankList and shows the first card. The user can pick
 * another card through CashOutSelectBankActivity, request an SMS code (which starts a 60-second
 * button countdown), then submit amount, pay password and code through TDPayApi.userCashIn. The
 * fields hasSend, currentBankCard, cashInAmt, payPwd and code are shared between the click
 * handlers and the asynchronous callbacks, so each callback reads whatever values the last confirm
 * click stored.
 */
package com.cn.td.client.tdpay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.BankList.BankItem;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.VerifyCode;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面
 */
public class CashInActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CashInActivity-------->";

	private static final int FLAG_SYNC_DIALOG = 0;

	private static final int GET_DATA_SUCCESS = 1;

	private static final int FLAG_BALANCE_SUCCESS = 2;

	private Context mContext;

	/**
	 * Filled only by getBankCardStatus, and only when the response passes the success check with a
	 * non-empty list; it is also the list handed to the card picker.
	 */
	private List<BankItem> bankList;

	/**
	 * Starts as an empty item so it is never null; it is replaced by the first loaded card or by
	 * the card the picker returns.
	 */
	private BankItem currentBankCard = new BankItem();

	// 所有控件
	private RelativeLayout bankCardRelativeLayout;

	private ImageView backImageView;

	private SmartImageView smartImageView;

	private TextView bankNameTextView;

	private TextView lastNumberTextView;

	private TextView cardTypeTextView;

	private EditText cashInNumEditText;

	private EditText payPwdEditText;

	private Button confirmBtn;
	private EditText editCode;  //填写手机验证码
	private Button btnSend;   //发送验证码
	private SmsCodeCount smsCodeCount;
	/**
	 * Set when a code request is started, not when it succeeds; confirm refuses to submit until it
	 * is true.
	 */
	private boolean hasSend = false;  //是否已发送验证码
	private String userAccount;
	
	private String action;

	private static final int REQUESTCODE = 1;

	private String cashInAmt, payPwd, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashin_activity);
		TDPayApplication.mApplicationContext.addActivity(this);

		// initView must run first because it sets mContext, which the bank-list callbacks started
		// by initData use for toasts and for the session helpers.
		initView();
		initData();
	}

	@Override
	public void initView() {
		action=getIntent().getAction();
		mContext = this;
		btnSend=(Button)findViewById(R.id.common_btn_send);
		editCode=(EditText)findViewById(R.id.common_edit_num);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		bankCardRelativeLayout = (RelativeLayout) findViewById(R.id.bankCardRelativeLayout);
		smartImageView = (SmartImageView) findViewById(R.id.smartImageView);
		bankNameTextView = (TextView) findViewById(R.id.bankNameTextView);
		lastNumberTextView = (TextView) findViewById(R.id.lastNumberTextView);
		cardTypeTextView = (TextView) findViewById(R.id.cardTypeTextView);
		cashInNumEditText = (EditText) findViewById(R.id.cashInNumEditText);
		payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		bankCardRelativeLayout.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	private void initData() {
		bankList = new ArrayList<BankItem>();
		userAccount = TDPayApplication.mSharedPref
				.getSharePrefString("userAccount");
		getBankCardStatus();
	}

	/**
	 * 获取银行卡状态
	 */
	private void getBankCardStatus() {
		// Branches on the parsed status: the success code with at least one card fills bankList
		// and posts GET_DATA_SUCCESS, an unparseable body does nothing, "099990" goes to
		// Utils.connectExpire, "099999" to Utils.reLogin, and any other status shows its message
		// and closes the screen after a one-second pause.
		TDPayApi.getInstance().getUserBindBankList(userAccount,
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
					public void onSuccess(String content) {
						Logger.d(TAG, "getUserBindBankList-->onSuccess()content="
								+ content);
						BankList result = BankList.parseBankList(content);
						if (result != null
								&& result.getStatus_code().equals("000000")
								&& result.getList().size() > 0) {
							bankList.addAll(result.getList());
							mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
						} else if (result == null) {
							// 响应无法解析
							return;
						} else if (result.getStatus_code().equals(
								"099990")) {
							Utils.connectExpire(mContext);
						} else if (result.getStatus_code().equals(
								"099999")) {
							Utils.reLogin(mContext);
						} else {
							Toast.makeText(mContext,
									result.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
							SystemClock.sleep(1000);
							finish();
						}
					}
				});
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and lets the loaded list be
	 * drawn on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// Safe to take index 0 because this message is only sent after a non-empty list
				// was added.
				currentBankCard = bankList.get(0);
				setData(currentBankCard);
				break;

			default:
				break;
			}
		};
	};

	private void setData(BankItem detail) {
		// Only items whose card type is "01" update the views; any other type leaves the previous
		// card's logo, name and number showing while still becoming currentBankCard.
		if (detail.getBankCardType().equals("01")) {
			 //借记卡
			String imageUrl = Constant.ROOT_URL + detail.getBankLogo();
			smartImageView.setImageUrl(imageUrl,
					Integer.valueOf(R.drawable.bank_logo_default));
			bankNameTextView.setText(detail.getBankName());
			lastNumberTextView.setText(getString(R.string.rear_number)
					+ detail.getBankCardNumber());
			cardTypeTextView.setText(getString(R.string.depositCard));
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE:
			// A cancelled picker or a missing intent leaves the current card unchanged.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					currentBankCard = (BankItem) data
							.getSerializableExtra("BANKCARD");
					setData(currentBankCard);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView: {
			finish();
		}
			break;
		case R.id.bankCardRelativeLayout: {
			Intent intent = new Intent(mContext,
					CashOutSelectBankActivity.class);
			// The cast holds because bankList is created as an ArrayList in initData.
			intent.putExtra("BANKCARD_LIST", (Serializable) bankList);
			startActivityForResult(intent, REQUESTCODE);
		}
			break;
		case R.id.confirmBtn: {
			cashInAmt = cashInNumEditText.getText().toString().trim();
			payPwd = payPwdEditText.getText().toString().trim();
			code=editCode.getText().toString().trim();
			// Checks run in this order, and the first failure shows a message and stops: code
			// requested, code at least six characters, amount present, password present, amount
			// format.
			if(!hasSend){
				showCustomToast(getString(R.string.get_code_tip));
				return;
			}
			if(code==null||code.length()<6){
				showCustomToast(getString(R.string.code_length_tip));
				return;
			}
			if (TextUtils.isEmpty(cashInAmt)) {
				Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(payPwd)) {
				Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// 格式验证
			if (Utils.format(cashInAmt).equals("0.00")) {
				Toast.makeText(mContext, "充值金额格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
			// Submits with whichever card is current: the first loaded card, or the one returned
			// by the picker.
			userCashIn(currentBankCard.getCardNo());

		}
			break;
		case R.id.common_btn_send:
			// Without a bound mobile number no timer starts and no code is sent; the dialog cannot
			// be cancelled and its only button opens BindMobileActivity.
			if(TextUtils.isEmpty(User.umobile)){
				try {
					AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
					alert.setTitle("账号提示")
					.setMessage("当前账号未绑定手机，立即绑定？")
					.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							Intent intent=new Intent(mContext,BindMobileActivity.class);
							startActivity(intent);
						}
					});
					alert.setCancelable(false);
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// 60 seconds with one-second ticks; for example, at 42500 ms left the button reads 42
			// followed by the resume text.
			smsCodeCount=new SmsCodeCount(60*1000, 1000);
			smsCodeCount.start();
			getVerifyCode(User.umobile);
			hasSend=true;
			break;
		default:
			break;
		}
	}

	private void userCashIn(String cardNo) {
		// The account is read again from shared preferences here rather than taken from the
		// userAccount field.
		TDPayApi.getInstance().userCashIn("1", // 充值渠道
						"3", // 充值类型
						cardNo, payPwd, cashInAmt,
						TDPayApplication.mSharedPref
								.getSharePrefString("userAccount"), "", code,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								showLoadingDialog();
							}

							@Override
							public void onSuccess(String content) {
								Logger.d(TAG, "userCashIn------>content="
										+ content);
								TDPayResponse result = TDPayResponse.parseEntity(content);
								// The success branch opens the success page with the amount and a
								// fixed action but leaves this screen open; an unparseable body
								// shows nothing.
								if (result != null
										&& result.getStatus_code().equals(
												"000000")) {
									Intent cashIntent = new Intent(mContext,
											CashierDeskSuccessActivity.class);

									cashIntent.putExtra("CASH_IN_AMT",
											cashInAmt);

									cashIntent
											.setAction("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK");
									startActivity(cashIntent);
								} else if (result != null) {
									Toast.makeText(mContext,
											result.getStatus_msg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFinish() {
								dismissLoadingDialog();
							}
						});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Builds a progress dialog with the loading text for id 0; every other id is left to the
		// base class.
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
	
	/**
	 * 获取手机验证码
	 * 
	 * @param mobile
	 */
	private void getVerifyCode(String mobile) {
		// Draws a number with Utils.RandomNumber(8999) and adds 1000 before sending it along with
		// the mobile number.
		String identifyCode = String.valueOf(Utils.RandomNumber(8999) + 1000);
		TDPayApi.getInstance().getMobileVerifyCode(mobile, identifyCode, "",
				"", new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						// A duration of 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(mContext, content, 1).show();
						Logger.d(TAG, "onFailure " + content);
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "onSuccess---> content=" + content);
						VerifyCode fromJson = VerifyCode
								.fromJson(content);
						// The success code shows the "code sent" prompt, "099990" goes to
						// Utils.connectExpire, and any other status shows the server message.
						if (fromJson.getStatus_code().equals(
								"000000")) {
							Toast.makeText(mContext,
									getString(R.string.sendSms_prompt),
									Toast.LENGTH_SHORT).show();
						} else if (fromJson.getStatus_code().equals(
								"099990")) {
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext,
									fromJson.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Inner, non-static class so it can reach btnSend on the activity.
	 */
	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end of the countdown the button is re-enabled with the "get again" label so
			// another code can be requested.
			btnSend.setText(getString(R.string.get_again));
			btnSend.setBackgroundColor(Color.parseColor(getString(R.color.font_green)));
			btnSend.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick shows the whole seconds left and keeps the button disabled and grey.
			btnSend.setText(millisUntilFinished / 1000
					+ getString(R.string.resume));
			btnSend.setBackgroundColor(Color.parseColor(getString(R.color.btn_bg_grey)));
			btnSend.setEnabled(false);
		}
	}
}
