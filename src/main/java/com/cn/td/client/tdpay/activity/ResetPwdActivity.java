/*
 * Screen for setting a new login password or a new pay password for the phone number in the
 * "TELEPHONE" extra; the intent action chooses the mode. initView changes the title and hints and,
 * in pay mode, limits both fields to at most six masked digits. next() checks the pair and calls
 * the matching retrieve method. On a "000000" reply, that method opens LoginActivity or
 * PasswordManageActivity with CLEAR_TOP and finishes. Leaving by the back arrow or the back key
 * sends the "ACTION_RECEIVER_RECOVERY_SMS_CLICK_STATE" broadcast before finishing. The action is
 * read once and compared in both initView and next. With an action that matches neither mode, the
 * layout keeps its defaults and confirm goes no further than the empty and match checks.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener 
{
	private ImageView backImageView;
	private Button confirmBtn;
	private TextView titleTextView;
	private EditText setPwdEditText, confirmPwdEditText;
	/**
	 * Exclusive bounds, as in registration: login passwords of 6 to 20 characters are accepted.
	 */
	private static final int MIN_LENGTH = 5;
	private static final int MAX_LENGTH = 21;
	private String telphone;
	private String newPwd, confirmPwd;
	private String action;
	private static final int FLAG_SYNC_DIALOG = 0;
	Context mContext;
	private static final String TAG = "ResetPwdActivity-------------->";
	//重置支付密码时传递的action
	public static final String action_reset_paypwd = "9";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(ResetPwdActivity.this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_activity);
		initView();
	}

	@Override
	public void initView() 
	{
		mContext = this;
		action = getIntent().getAction();
		telphone = getIntent().getStringExtra("TELEPHONE");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		setPwdEditText = (EditText) findViewById(R.id.setPwdEditText);
		confirmPwdEditText = (EditText) findViewById(R.id.confirmSetPwdEditText);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		// In login mode only the texts change; the input type and filters stay as the layout
		// defines them.
		if (action.equals("ACTION_FROM_GET_CODE_TO_RESET_LOGIN_PWD"))
		{
			titleTextView.setText(getString(R.string.reset_login_pwd));
			setPwdEditText.setHint(getString(R.string.set_login_pwd));
			confirmPwdEditText.setHint(getString(R.string.confirm_login_pwd));
		} 
		else if(action.equals(action_reset_paypwd))
		{
			findViewById(R.id.findpwd_tip).setVisibility(View.VISIBLE);
			titleTextView.setText(getString(R.string.reset_pay_pwd));
			setPwdEditText.setHint(getString(R.string.set_pay_pwd));
			confirmPwdEditText.setHint(getString(R.string.confirm_pay_pwd));
			// A numeric password input type plus LengthFilter(6) caps entry at six characters.
			// next() still requires exactly six, so shorter input is caught there.
			setPwdEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			setPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
	        setPwdEditText.setFilters(filters);
	        confirmPwdEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	        InputFilter[] confirmFilters = {new InputFilter.LengthFilter(6)};
	        confirmPwdEditText.setFilters(confirmFilters);
	        confirmPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}	
		// Both views share this activity as listener; onClick tells them apart by view id.
		backImageView.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.backImageView:
			
			
			// The same broadcast is sent in onKeyDown, so both ways of leaving notify receivers
			// alike.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("ACTION_RECEIVER_RECOVERY_SMS_CLICK_STATE");
			sendBroadcast(broadcastIntent);
			finish();
			break;
		case R.id.confirmBtn:
			next();
			break;
		}

	}

	private void next() 
	{
		newPwd = setPwdEditText.getText().toString().trim();
		confirmPwd = confirmPwdEditText.getText().toString().trim();

		// Both values come from trimmed getText().toString() results, so neither is null. An entry
		// of only spaces counts as empty.
		if (TextUtils.isEmpty(newPwd)||confirmPwd.length()==0) 
		{
			T.ss(mContext, "请输入新密码");
		}
		else if (!newPwd.equals(confirmPwd)) 
		{
			T.ss(mContext, "两次输入的密码不一致");
		} 
		else if(action.equals("ACTION_FROM_GET_CODE_TO_RESET_LOGIN_PWD"))
		{
			if (newPwd.length() <= MIN_LENGTH || newPwd.length() >= MAX_LENGTH|| !ExpresssoinValidateUtil.isPassword(newPwd))
				T.ss(mContext, getString(R.string.pwd_prompt));
			else 
				retrieveLoginPassword(telphone, newPwd);
		} 
		else if(action.equals(action_reset_paypwd))
		{
			if(newPwd.length()!=6||!ExpresssoinValidateUtil.isPayPwd(newPwd))
				T.ss(mContext, getString(R.string.paypwd_tip));
			else if(newPwd.equals(TDPayApplication.mSharedPref.getSharePrefString("loginPassWord")))
			{
				Toast.makeText(mContext, getString(R.string.pay_pwd_not_valid),Toast.LENGTH_SHORT).show();
			}
			else 
				retrievePayPassword(telphone, newPwd);
		}	
	}
	
	/** 重置登录密码 */
	private void retrieveLoginPassword(String userMobile, String newPassword) 
	{
		// onStart shows the loading dialog, and onFinish both removes FLAG_SYNC_DIALOG and
		// dismisses the loading dialog.
		TDPayApi.getInstance().retrieveLoginPassword(userMobile, newPassword, new AsyncHttpResponseHandler() 
		{
			public void onStart() 
			{
				showLoadingDialog();
			};

			public void onFinish() 
			{
				removeDialog(FLAG_SYNC_DIALOG);
				dismissLoadingDialog();
			}

			public void onFailure(Throwable error, String content) 
			{
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(String content) 
			{
				Logger.d(TAG, "onSuccess()content=" + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				// "000000" goes to LoginActivity, "099990" to Utils.connectExpire and "099999" to
				// Utils.reLogin. Any other code shows the server's message in a long toast.
				if (result.getStatus_code().equals("000000"))
				{
					T.showInCenterLong(mContext, "重置登录密码成功！");
					Intent intent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} 
				else if (result.getStatus_code().equals("099990")) 
				{
					Utils.connectExpire(mContext);
				}
				else if (result.getStatus_code().equals("099999")) 
				{
					Utils.reLogin(mContext);
				} 
				else 
				{
					Toast.makeText(mContext, result.getStatus_msg(),Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * 重置支付密码
	 */
	private void retrievePayPassword(String userMobile, String newPassword)
	{
		TDPayApi.getInstance().retrievePayPassword(userMobile, newPassword, new AsyncHttpResponseHandler() 
		{
			public void onStart() 
			{
				showLoadingDialog();
			};

			public void onFinish() 
			{
				removeDialog(FLAG_SYNC_DIALOG);
				dismissLoadingDialog();
			}

			public void onFailure(Throwable error, String content) 
			{
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(String content) 
			{
				Logger.d(TAG, "onSuccess()content=" + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				// This handler has no "099999" branch, so that code falls through to the message
				// toast.
				if (result.getStatus_code().equals("000000")) 
				{
					Toast.makeText(mContext, getString(R.string.reset_pay_success),Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mContext, PasswordManageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} 
				else if (result.getStatus_code().equals("099990")) 
				{
					Utils.connectExpire(mContext);
				} 
				else 
				{
					Toast.makeText(mContext, result.getStatus_msg(),Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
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

	
	 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
		// Returning true consumes the back key, so the default back handling does not also run
		// after the broadcast and finish.
		case KeyEvent.KEYCODE_BACK:
			
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("ACTION_RECEIVER_RECOVERY_SMS_CLICK_STATE");
			sendBroadcast(broadcastIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
