/*
 * Drives the second step of binding a bank card for quick payment. It shows the signed-in user's
 * masked identity and the card passed in by the previous screen, requests an SMS code, and submits
 * the card number, payment password and code. initData must run before initView, because initView
 * reads cardInfo and the shared preferences to fill the labels. The send button starts a 60-second
 * SmsCodeCount that locks the button while the code request runs, and onDestroy cancels it. The
 * bind result opens CashierDeskSuccessActivity with a success or failure action, hands session
 * status codes to Utils, or shows the server's message.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.CardInfo;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.VerifyCode;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

public class FastPayStepTwoActivity extends BaseActivity implements View.OnClickListener {

	private SmartImageView bankImageView;
	private Button nextBtn, btnSend;

	private ImageView backImageView;
	private TextView userNameTextView, identifyTextView, bandNameTextView,
			lastNumberTextView, cardTypeTextView;
	private EditText payPwdEditText, edit_code;
	private CheckBox checkBox;
	/**
	 * Mirrors the agreement checkbox and starts false, so no bind request is sent until the user
	 * ticks it.
	 */
	private boolean isCheckFlag = false;
	private TextView protocolTextView;

	private String userAccount;// 用户的账户
	private CardInfo cardInfo;
	/**
	 * Holds the trimmed SMS code read on the latest press of the next button.
	 */
	private String code;
	private Context mContext;

	private static final String TAG = "FastPayStepTwoActivity--------------->";
	/**
	 * Created anew on every send press and kept so onDestroy can cancel the latest countdown.
	 */
	private SmsCodeCount smsCodeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.fastpay_step_two_activity);
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		userAccount = TDPayApplication.mSharedPref
				.getSharePrefString("userAccount");
		cardInfo = new CardInfo();
		// The card comes from the "CARD_INFO" extra, and initView dereferences it, so the calling
		// screen has to supply it.
		cardInfo = (CardInfo) getIntent().getSerializableExtra("CARD_INFO");
	}

	private static final int FLAG_SYNC_DIALOG = 0;

	@Override
	public void initView() {
		btnSend = (Button) findViewById(R.id.btn_addsend);
		edit_code = (EditText) findViewById(R.id.edit_addcheck);
		protocolTextView = (TextView) findViewById(R.id.protocolTextView);
		userNameTextView = (TextView) findViewById(R.id.userNameTextView);
		identifyTextView = (TextView) findViewById(R.id.identifyTextView);
		bandNameTextView = (TextView) findViewById(R.id.bandNameTextView);
		lastNumberTextView = (TextView) findViewById(R.id.lastNumberTextView);
		cardTypeTextView = (TextView) findViewById(R.id.cardTypeTextView);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		bankImageView = (SmartImageView) findViewById(R.id.bankImageView);
		payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		userNameTextView.setText(TDPayApplication.mSharedPref
				.getSharePrefString("USERNAME"));
		String identifyNumber = TDPayApplication.mSharedPref
				.getSharePrefString("USERNO");
		// Keeps the first and last two characters around a fixed ten asterisks, whatever the
		// length, so "1234567890" becomes "12**********90"; a value shorter than two characters
		// makes substring throw.
		identifyTextView.setText(identifyNumber.substring(0, 2) + "**********"
				+ identifyNumber.substring(identifyNumber.length() - 2));
		bandNameTextView.setText(cardInfo.getBankName());
		// Shows the last four characters, so "6222020200001234" shows "1234"; a shorter number
		// makes substring throw.
		lastNumberTextView.setText(cardInfo.getBankCardNo().substring(
				cardInfo.getBankCardNo().length() - 4));
		// 01：借记卡
		if (cardInfo.getBankCardType().equals("01")) {
			// Any other card type leaves the label with its layout text.
			cardTypeTextView.setText(getString(R.string.depositCard));
		}
		// The card's logo path is appended to Constant.ROOT_URL, and bank_logo_default is passed
		// as the fallback image.
		bankImageView.setImageUrl(
				Constant.ROOT_URL + cardInfo.getBankLogo(),
				R.drawable.bank_logo_default);

		protocolTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheckFlag = isChecked;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			// The checks run in a fixed order: code length, then an empty password, then the
			// agreement box. Each failing check shows one message and breaks out without sending
			// anything.
			String payPWD = payPwdEditText.getText().toString().trim();
			code = edit_code.getText().toString().trim();
			// Only the length is checked, so "12345" is rejected while any six or more characters
			// pass, digits or not.
			if (code == null || code.length() < 6) {
				showCustomToast("验证码一般为6位数字");
				break;
			}
			if (TextUtils.isEmpty(payPWD)) {
				Toast.makeText(mContext, getString(R.string.input_pay_pwd),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!isCheckFlag) {
				Toast.makeText(mContext, getString(R.string.agree_protocol),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The card number comes from the intent's card, not from anything typed on this
			// screen.
			binkCard(userAccount, cardInfo.getBankCardNo(), payPWD, code);
			break;
		case R.id.backImageView:
			finish();
			break;
		case R.id.btn_addsend:

			// Without a phone number in User.umobile, no code is requested; a dialog offers to
			// open BindMobileActivity instead.
			if (!TextUtils.isEmpty(User.umobile)) {
				// 60000 ms in 1000 ms steps gives about sixty ticks. The timer starts before the
				// request, so the button stays locked for the whole minute even if sending fails.
				smsCodeCount = new SmsCodeCount(60000, 1000);
				smsCodeCount.start();
				getVerifyCode(User.umobile);
			} else {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							mContext);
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
					// Back and outside touches cannot dismiss the dialog, and its only button is
					// the bind action.
					alert.setCancelable(false);
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.protocolTextView:
			Intent protocolIntent = new Intent(mContext,
					RegisterProtocolActivity.class);
			startActivity(protocolIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定银行卡，成功或失败都跳转到结果页。
	 * 
	 * @param userName
	 * @param cardNo
	 * @param pwd
	 * @param verifyCode
	 */
	private void binkCard(String userName, String cardNo, String pwd,
			String verifyCode) {
		// Both a network failure and a "000000" reply open CashierDeskSuccessActivity, and the
		// intent action tells it which outcome to show.
		TDPayApi.getInstance().bindBankCard(userName, cardNo, pwd, verifyCode,
				"06", new AsyncHttpResponseHandler() {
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
						Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
						intent.setAction("ACTION_FROM_FASTPAY_FAIL");
						startActivity(intent);
						
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "binkCard--->onSuccess()content="
								+ content);
						TDPayResponse result = TDPayResponse.parseEntity(content);
						// "099990" goes to Utils.connectExpire and "099999" to Utils.reLogin. Any
						// other code keeps the user on this screen and shows the server's
						// status_msg.
						if (result.getStatus_code().equals(
								"000000")) {
							Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
							intent.setAction("ACTION_FROM_FASTPAY_SUCCESS");
							startActivity(intent);
						} else if (result.getStatus_code().equals(
								"099990")) {
							Utils.connectExpire(mContext);
						} else if (result.getStatus_code().equals(
								"099999")) {
							Utils.reLogin(mContext);
						} else {
							Toast.makeText(mContext, result.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Builds a progress dialog with the loading text for id 0; other ids get the superclass's
		// handling.
		case FLAG_SYNC_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(
					FastPayStepTwoActivity.this);
			progressDialog.setMessage(getString(R.string.loading));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void getVerifyCode(String mobile) {
		// A new value is generated for each request and sent as the second argument with the
		// mobile number.
		final String randomStr = String.valueOf(Utils.RandomNumber(8999) + 1000);
		TDPayApi.getInstance().getMobileVerifyCode(mobile, randomStr, "10",
				"06", new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						// On a network failure the raw response content is shown as a long toast,
						// while the countdown keeps running.
						Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
						Logger.d(TAG, "onFailure " + content);
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "onSuccess---> content=" + content);
						VerifyCode responseBean = VerifyCode.fromJson(content);
						// Unlike the bind handler, this one has no "099999" branch, so that code
						// falls through to the status_msg toast.
						if (responseBean.getStatus_code().equals(
								"000000")) {
							Toast.makeText(mContext, getString(R.string.sendSms_prompt), Toast.LENGTH_SHORT).show();
						} else if (responseBean.getStatus_code().equals(
							"099990")) {
							Utils.connectExpire(mContext);
						} else{
							Toast.makeText(mContext, responseBean.getStatus_msg(), Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field stays null until a send press with a bound phone. Cancelling keeps onTick and
		// onFinish from touching btnSend after the screen is gone.
		if (smsCodeCount != null) {
			smsCodeCount.cancel();
		}
	}

	/**
	 * A non-static inner class, so its callbacks can reach the activity's btnSend and its
	 * resources.
	 */
	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// Restores the text, green colour and enabled state that onTick replaced.
			btnSend.setText(getString(R.string.get_again));
			btnSend.setBackgroundColor(Color.parseColor(getString(R.color.font_green)));
			btnSend.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Shows whole seconds left before the resume text: with 42500 ms left, integer
			// division drops the fraction and the button shows "42".
			btnSend.setText(millisUntilFinished / 1000
					+ getString(R.string.resume));
			btnSend.setBackgroundColor(Color.parseColor(getString(R.color.btn_bg_grey)));
			btnSend.setEnabled(false);
		}
	}

}
