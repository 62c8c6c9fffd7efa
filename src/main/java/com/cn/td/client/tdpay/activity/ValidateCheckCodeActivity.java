/*
 * Drives the SMS verification step for one phone number. On creation it picks message codes from
 * the launching intent's action, starts a 60-second resend countdown and requests a code at once.
 * The user types up to six characters and confirms, the code is checked with the server, and on
 * success the same action chooses the next screen. The countdown timer, the resend button and the
 * broadcast receiver all share smsCodeCount and smsButton. onDestroy cancels the timer and
 * unregisters the receiver that onCreate registered.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

public class ValidateCheckCodeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ValidateCheckCodeActivity------------>";
	/**
	 * Dialog id that onCreateDialog maps to a ProgressDialog showing the loading message.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	private TextView phoneTextView;
	private EditText smsEditText;
	private Button smsButton;
	Context mContext;
	private ImageView backImageView;
	/**
	 * Read from the launching intent in initView, and read again in checkVerifyCode to pick the
	 * next screen.
	 */
	private String action;
	private SmsCodeCount smsCodeCount;
	private String telphone;
	private TextView titleTextView;
	/**
	 * All three codes go with the server requests, and initView sets them from the action before
	 * the first request goes out.
	 */
	private String msg_type = "";
	private String service; // 服务类型
	private String validate; // 消息合法性验证类型
	private Button endButton;
	private String inputSms;

	public static final String ACTION_REGISTER = "0";
	public static final String ACTION_RESET_LOGINPWD = "1";
	public static final String ACTION_RESET_PAYPWD = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TDPayApplication.mApplicationContext.addActivity(this);
		
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.register_step_two);
		initView();
		
		registerBroadCast();
	}

	@Override
	public void initView() {
		mContext = this;

		Intent intent = getIntent();
		// The launching intent must carry an action, since the branches below call action.equals
		// on it directly.
		action = intent.getAction();
		telphone = intent.getStringExtra("TELEPHONE");

		backImageView = (ImageView) findViewById(R.id.backImageView);

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		if (action.equals("ACTION_FROM_FIND_LOGIN_PWD")) {
			titleTextView.setText(getString(R.string.find_login_pwd));
			// 短信业务
			msg_type = "01";
			// 短信服务
			service = "02";
			// 校验短信
			validate = "02";
		} else if (action.equals("ACTION_FROM_FIND_PAY_PWD")) {
			titleTextView.setText(getString(R.string.find_pay_pwd));
			// 短信业务
			msg_type = "04";
			// 短信服务
			service = "02";
			// 校验短信
			validate = "02";
		} else if (action.equals("action_forget_pwd")) {
			// 短信业务
			msg_type = "12";
			// 短信服务
			service = "10";
			// 校验短信
			validate = "10";
		} else {
			titleTextView.setText(getString(R.string.register));
			// 短信业务
			msg_type = "00";
			// 短信服务
			service = "00";
			// 校验短信
			validate = "00";
		}

		phoneTextView = (TextView) findViewById(R.id.phoneTextView);
		phoneTextView.setText(telphone);

		smsEditText = (EditText) findViewById(R.id.smsCodeEditText);

		smsButton = (Button) findViewById(R.id.smsCodeButton);

		endButton = (Button) findViewById(R.id.confirmBtn);
		
		// 60000 ms with 1000 ms ticks, so the button counts down once a second and stays disabled
		// until onFinish.
		smsCodeCount = new SmsCodeCount(60000, 1000);
		smsCodeCount.start();
		
		// The first code is requested as soon as the screen opens, so the countdown and the first
		// SMS start together.
		getVerifyCode(telphone);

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
			// Trimmed so that surrounding spaces neither count as input nor reach the server.
			inputSms = this.smsEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(inputSms)) {
				checkVerifyCode(telphone, inputSms);
			} else {
				Toast.makeText(mContext, getString(R.string.input_sms), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.smsCodeButton:
			// Clicks only arrive while the button is enabled, which is after the previous
			// countdown has finished or the broadcast receiver has cancelled it.
			smsCodeCount = new SmsCodeCount(60000, 1000);
			smsCodeCount.start();
			getVerifyCode(telphone);
			break;

		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param telphone
	 */
	@SuppressWarnings("deprecation")
	private void getVerifyCode(String telphone) {
		// A random number plus 1000 is sent with each request, together with the message type and
		// service codes.
		String random = String.valueOf(Utils.RandomNumber(8999) + 1000);
		TDPayApi.getInstance().getMobileVerifyCode(telphone, random, msg_type, service, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				// Failures show the content string that the HTTP handler passes in.
				Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
				Logger.d(TAG, "onFailure " + content);
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "onSuccess---> content=" + content);
				VerifyCode result = VerifyCode.fromJson(content);
				// On 000000 the send prompt is shown, 099990 is handed to Utils.connectExpire, and
				// any other code shows the server's status message.
				if (result.getStatus_code().equals("000000")) {
					Toast.makeText(mContext, getString(R.string.sendSms_prompt), Toast.LENGTH_SHORT).show();
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	/**
	 * 校验验证码
	 * 
	 * @param userMobile
	 *            手机号
	 * @param verifyNum
	 *            验证码
	 */
	private void checkVerifyCode(final String userMobile, String verifyNum) {
		// The loading dialog opens in onStart and closes in onFinish, around the whole request.
		TDPayApi.getInstance().checkMobileVerifyCode(userMobile, verifyNum, validate, new AsyncHttpResponseHandler() {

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
				Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String content) {
				TDPayResponse result = TDPayResponse.parseEntity(content);
				if (result.getStatus_code().equals("000000")) {
					Intent intent;
					// This must match the branches in initView. Every other action opens
					// RegisterStepThreeActivity.
					if (action.equals("ACTION_FROM_FIND_LOGIN_PWD") || action.equals("action_forget_pwd")) {
						intent = new Intent(mContext, ResetPwdActivity.class);
						intent.setAction("ACTION_FROM_GET_CODE_TO_RESET_LOGIN_PWD");
						intent.putExtra("TELEPHONE", telphone);
					} else if (action.equals("ACTION_FROM_FIND_PAY_PWD")) {
						intent = new Intent(mContext, ResetPwdActivity.class);
						intent.setAction(ResetPwdActivity.action_reset_paypwd);
						intent.putExtra("TELEPHONE", telphone);
					} else {
						intent = new Intent(mContext, RegisterStepThreeActivity.class);
						intent.setAction("ACTION_FROM_GET_CODE_TO_REGISTER");
					}
					// Replaces the TELEPHONE extra set in the branches with userMobile, which
					// onClick passes in as telphone, so every target screen gets the number.
					intent.putExtra("TELEPHONE", userMobile);
					startActivity(intent);
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Drives the resend button: while ticking it is grey, disabled and shows the seconds left; on
	 * finish it turns green and is enabled again.
	 */
	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			smsButton.setText(getString(R.string.get_again));
			smsButton.setBackgroundColor(Color.parseColor(getString(R.color.font_green)));
			smsButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, e.g. 42500 ms gives 42, followed by the resume text.
			smsButton.setText(millisUntilFinished / 1000 + getString(R.string.resume));
			smsButton.setBackgroundColor(Color.parseColor(getString(R.color.btn_bg_grey)));
			smsButton.setEnabled(false);
		}
	}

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

	/**
	 * 最大长度控制
	 */
	private TextWatcher smsCodeTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Worked case: with six characters and the cursor at the end, typing a seventh makes
			// start and end 7, and delete(6, 7) drops the new character and moves the cursor back
			// to 6.
			editStart = smsEditText.getSelectionStart();
			editEnd = smsEditText.getSelectionEnd();
			// Detached while deleting so that the edits below do not call afterTextChanged again,
			// and re-attached at the end.
			smsEditText.removeTextChangedListener(smsCodeTextWatcher);
			// 超过6位时从光标处向前删除多余字符
			while (s.toString().length() > 6) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			smsEditText.setSelection(editStart);

			smsEditText.addTextChangedListener(smsCodeTextWatcher);
		}
	};

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_RECEIVER_RECOVERY_SMS_CLICK_STATE".equals(intent.getAction())) {
				// Cancelling stops further onTick calls, so the button can be reset here without
				// the timer greying it again.
				smsCodeCount.cancel();
				smsButton.setText(getString(R.string.get_again));
				smsButton.setBackgroundColor(Color.parseColor(getString(R.color.font_green)));
				smsButton.setEnabled(true);
			}
		}
	};

	/**
	 * Registered from onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private void registerBroadCast() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_RECEIVER_RECOVERY_SMS_CLICK_STATE");
		registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		smsCodeCount.cancel();
		unregisterReceiver(mReceiver);
	}

}
