/*
 * Binds a phone number to the user's account. The user types the number, requests an SMS code,
 * then enters the code and the pay password and confirms. Tapping the SMS button starts a
 * 60-second SmsCodeCount that keeps the button disabled and shows the seconds left, and calls
 * getVerifyCode. Confirming checks the inputs and calls bindMobile. On success, bindMobile stores
 * "bindMobileStatus" and "bindMobile" in shared preferences; both success and failure open
 * CashierDeskSuccessActivity with different actions. smsCodeTextWatcher keeps the code field at no
 * more than six characters. An intent action of "rebind" only changes the title text.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.VerifyCode;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.RegexpUtils;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * 绑定手机号码界面
 */
public class BindMobileActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int FLAG_SYNC_DIALOG = 0;
	private ImageView backImageView;
	private EditText inputMobileEditText;
	private EditText smsEditText;
	private Button smsButton;
	private String telphone, inputSms;

	private SmsCodeCount smsCodeCount;
	private Button endButton;
	Context mContext;
	private static final String TAG = "BindMobileActivity------------>";
	private EditText payPwdEditText;
	private String payPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.validatecode_activity);
		// The pay password field is looked up here, outside initView, and read only when confirm
		// is tapped.
		payPwdEditText=(EditText) findViewById(R.id.et_bindphone_pwd);
		initView();
		// The action is checked for null first, because the activity can be started without one.
		if(getIntent().getAction()!=null&&getIntent().getAction().equals("rebind")){
			TextView tv=(TextView) findViewById(R.id.titleTextView);
			tv.setText("修改绑定的手机");
		}
	}

	@Override
	public void initView() {
		mContext = this;
		// The "PAYPWD" extra read here is always overwritten from payPwdEditText before bindMobile
		// is called in onClick.
		payPwd=getIntent().getStringExtra("PAYPWD");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		inputMobileEditText = (EditText) findViewById(R.id.inputMobileEditText);
		smsEditText = (EditText) findViewById(R.id.smsCodeEditText);
		smsButton = (Button) findViewById(R.id.smsCodeButton);
		endButton = (Button) findViewById(R.id.confirmBtn);

		smsButton.setText(getString(R.string.click_get_code));
		smsButton.setBackgroundColor(Color
				.parseColor(getString(R.color.font_green)));
		smsButton.setEnabled(true);
		backImageView.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		smsEditText.addTextChangedListener(smsCodeTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmBtn:
			inputSms = smsEditText.getText().toString().trim();
			telphone = inputMobileEditText.getText().toString().trim();
			// Checks run in order: both fields non-empty, then a valid phone number, then a
			// non-empty pay password.
			if (TextUtils.isEmpty(inputSms) || TextUtils.isEmpty(telphone)) {
				Toast.makeText(mContext, getString(R.string.input_all),
						Toast.LENGTH_SHORT).show();
			} else if (!RegexpUtils.isPhoneNumberValid(telphone)) {
				Toast.makeText(mContext,
						getString(R.string.input_right_mobile),
						Toast.LENGTH_SHORT).show();
			} else {
				payPwd=payPwdEditText.getText().toString().trim();
				if(TextUtils.isEmpty(payPwd)){
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
					// Leaves the switch early, so bindMobile is not called.
					break;
				}
				
				bindMobile(TDPayApplication.mSharedPref
						.getSharePrefString("userAccount"), payPwd, telphone, inputSms);
			}
			break;
		case R.id.smsCodeButton:
			telphone = inputMobileEditText.getText().toString().trim();
			if (TextUtils.isEmpty(telphone)
					|| !RegexpUtils.isPhoneNumberValid(telphone)) {
				Toast.makeText(mContext,
						getString(R.string.input_right_mobile),
						Toast.LENGTH_SHORT).show();
			} else {
				// Each valid tap creates a new timer of 60 seconds with 1-second ticks. Only the
				// latest one is kept in smsCodeCount, and onDestroy cancels only that one.
				smsCodeCount = new SmsCodeCount(60 * 1000, 1000);
				smsCodeCount.start();
				getVerifyCode(telphone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getVerifyCode(String telphone) {
		// A value from Utils.RandomNumber(8999), shifted up by 1000, is sent as a string together
		// with the fixed codes "02" and "09".
		String random = String.valueOf(Utils.RandomNumber(8999) + 1000);
		TDPayApi.getInstance()
				.getMobileVerifyCode(telphone, random, "02", "09",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error,
									String content) {
								// On network failure the raw response content is shown to the user
								// as it is.
								Toast.makeText(mContext, content,
										Toast.LENGTH_LONG).show();
								Logger.d(TAG, "onFailure " + content);
							}

							public void onSuccess(String content) {
								Logger.d(TAG, "getVerifyCode--->onSuccess---> content="+ content);
								VerifyCode result = VerifyCode.fromJson(content);
								
								if (result.getStatus_code().equals("000000")) {
									Toast.makeText(mContext,
											getString(R.string.sendSms_prompt),
											Toast.LENGTH_SHORT).show();
								} else {
									// "099990" goes to Utils.connectExpire, "099999" to
									// Utils.reLogin, and any other code shows the server message.
									if(result.getStatus_code().equals("099990"))
										Utils.connectExpire(mContext);
									else if(result.getStatus_code().equals("099999"))
										Utils.reLogin(mContext);
									else
                                      Toast.makeText(mContext,result.getStatus_msg(),Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	/**
	 * bindMobile is final so the success callback can save the number to preferences.
	 */
	private void bindMobile(String userAccount,String payPassword,final String bindMobile,
			String code) {
		TDPayApi.getInstance().bindMobile(userAccount,payPassword, bindMobile, code,"09",
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					public void onFailure(Throwable error, String content) {
						// A failed request still opens the result screen, with the failure action.
						Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
						intent.setAction("ACTION_FROM_BIND_MOBILE_FAIL");
						startActivity(intent);
					}

					public void onSuccess(String content) {
						Logger.d(TAG, "content=" + content);
						TDPayResponse result = TDPayResponse.parseEntity(content);
						if (result.getStatus_code().equals("000000")) {
							TDPayApplication.mSharedPref.putSharePrefBoolean(
									"bindMobileStatus", true);
							TDPayApplication.mSharedPref.putSharePrefString(
									"bindMobile", bindMobile);
							Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
							intent.setAction("ACTION_FROM_BIND_MOBILE_SUCCESS");
							startActivity(intent);
						} else {
							// Only "099990" is handled specially here; "099999" shows the server
							// message like any other code.
							if(result.getStatus_code().equals("099990"))
								Utils.connectExpire(mContext);
							else
							 Toast.makeText(mContext, result.getStatus_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private TextWatcher smsCodeTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor position is saved so characters can be removed just before it.
			editStart = smsEditText.getSelectionStart();
			editEnd = smsEditText.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			smsEditText.removeTextChangedListener(smsCodeTextWatcher);
			// Removes the character before the cursor until at most 6 remain. For example, pasting
			// to make "12345678" with the cursor at 8 deletes at 7, then at 6, leaving "123456"
			// with the cursor at 6.
			while (s.toString().length() > 6) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is restored to the position after the trimming.
			smsEditText.setSelection(editStart);
			// Re-registered only after the edits, so the deletions above do not re-enter this
			// method.
			smsEditText.addTextChangedListener(smsCodeTextWatcher);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsCodeCount != null) {
			smsCodeCount.cancel();
		}
	}

	/**
	 * Countdown for the SMS button: each tick shows the whole seconds left and disables the
	 * button, and the finish re-enables it with the "get again" text.
	 */
	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			smsButton.setText(getString(R.string.get_again));
			smsButton.setBackgroundColor(Color
					.parseColor(getString(R.color.font_green)));
			smsButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 45000 ms left gives "45" followed by the resume string.
			smsButton.setText(millisUntilFinished / 1000
					+ getString(R.string.resume));
			smsButton.setBackgroundColor(Color
					.parseColor(getString(R.color.btn_bg_grey)));
			smsButton.setEnabled(false);
		}
	}

	/**
	 * The loading dialog id creates a progress dialog; any other id is passed to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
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
	
}
