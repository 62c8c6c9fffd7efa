/*
 * Third registration screen: it collects a login password and a pay password (each typed twice), a
 * name and an ID number, and checks them locally in a fixed order. Only when every check passes
 * does it send a registration request for the phone number passed in the "TELEPHONE" extra. A
 * "000000" registration reply leads straight into a login call with the same phone and login
 * password. A "000000" login reply fills the static User fields, writes the account, both
 * passwords and the sign key to TDPayApplication's shared preferences, and opens
 * TabBaseHostActivity. The click handler sets the fields that userRegister and Login read, so
 * those calls rely on it running first.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.IdcardUtil;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStepThreeActivity extends BaseActivity {
	
	/**
	 * Dialog id used by onCreateDialog and by the removeDialog call in Login's onFinish; both must
	 * use the same value to refer to the same dialog.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	private ImageView backImageView;
	private EditText loginPwdEditText, confirmLoginPwdEditText,payPwdEditText,confirmPayPwdEditText,nameEditText,identificationEditText;
	private Button confirm_bt;
	private Context mContext;
	private String loginPwd , confirmLoginPwd, payPwd,confirmPaypwd,userName, userNo,telphone;
	/**
	 * Both bounds are exclusive in the login password check, so accepted lengths are 6 to 20: 5
	 * characters is rejected and 20 passes.
	 */
	private static final int MIN_LENGTH = 5;
	private static final int MAX_LENGTH = 21;
	private static final String TAG = "RegisterStepThreeActivity---------------->";

	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Adds this screen to the application's activity list so that finishAllActivity can close
		// it.
		TDPayApplication.mApplicationContext.addActivity(RegisterStepThreeActivity.this);
		// Must come before setContentView; the platform refuses to change window features once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_step_three);
		initView();
	}
	
	@Override
	public void initView() 
	{
		mContext = this;
		// The phone number is sent unchanged to both the register and login calls.
		telphone = getIntent().getStringExtra("TELEPHONE");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		loginPwdEditText = (EditText) findViewById(R.id.loginPwdEditText);
		confirmLoginPwdEditText = (EditText) findViewById(R.id.confirmLoginPwdEditText);
		payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
		confirmPayPwdEditText = (EditText) findViewById(R.id.confirmPayPwdEditText);
		nameEditText=(EditText) findViewById(R.id.nameEditText);
		identificationEditText = (EditText) findViewById(R.id.identificationEditText);
		confirm_bt=(Button) findViewById(R.id.validatecode_confirm_btn);
		
		backImageView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		confirm_bt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Every field is trimmed, so leading and trailing spaces never become part of a
				// password, name or ID number.
				loginPwd=loginPwdEditText.getText().toString().trim();
				confirmLoginPwd = confirmLoginPwdEditText.getText().toString().trim();
				payPwd=payPwdEditText.getText().toString().trim();
				confirmPaypwd = confirmPayPwdEditText.getText().toString().trim();
				userName=nameEditText.getText().toString().trim();
				userNo=identificationEditText.getText().toString().trim();
				
				// The two confirm fields are not tested here; an empty confirmation fails the
				// equality checks further down instead.
				if(TextUtils.isEmpty(loginPwd)||TextUtils.isEmpty(payPwd)||TextUtils.isEmpty(userName)||TextUtils.isEmpty(userNo))
				{
					Toast.makeText(mContext,getString(R.string.input_all), Toast.LENGTH_SHORT).show();
				}
				else 
				{
					// The checks run in order and only the first failure is shown. The pay
					// password must be exactly 6 characters and pass isPayPwd.
					if(payPwd.length()!=6||!ExpresssoinValidateUtil.isPayPwd(payPwd))
					{
						T.ss(mContext, getString(R.string.paypwd_tip));
					} else if (loginPwd.length() <= MIN_LENGTH || loginPwd.length() >= MAX_LENGTH|| !ExpresssoinValidateUtil.isPassword(loginPwd))
					{
						Toast.makeText(mContext, getString(R.string.pwd_prompt), Toast.LENGTH_SHORT).show();
					}
					else if (!loginPwd.equals(confirmLoginPwd)) 
					{
						Toast.makeText(mContext, "登录密码二次输入不一致", Toast.LENGTH_SHORT).show();
					} 
					else if (!payPwd.equals(confirmPaypwd)) 
					{
						Toast.makeText(mContext, "支付密码二次输入不一致", Toast.LENGTH_SHORT).show();
					} 
					else if (loginPwd.equals(payPwd)) 
					{
						Toast.makeText(mContext,R.string.login_pay_not_same, Toast.LENGTH_SHORT).show();
					}
					else if(!ExpresssoinValidateUtil.isChineseString(userName))
					{
						Toast.makeText(mContext,R.string.name_is_chinese, Toast.LENGTH_SHORT).show();
					}
					else if(!IdcardUtil.isIdcard(userNo))
					{
						Toast.makeText(mContext,getString(R.string.idCard_not_valid), Toast.LENGTH_SHORT).show();
					}
					else 
					{
						userRegister();
					}
				}
			}
		});
	}


	
	/**
	 * 用户注册
	 */
	private void userRegister() 
	{
		// onStart shows the loading dialog and onFinish dismisses it. onFailure dismisses it too
		// and shows the failure text.
		TDPayApi.getInstance().userRegister(telphone, loginPwd, payPwd, userName, "0", userNo, "", new AsyncHttpResponseHandler() 
		{
			public void onStart() 
			{
				super.onStart();
				showLoadingDialog();
			};

			public void onFinish() 
			{
				super.onFinish();
				dismissLoadingDialog();
			};

			public void onFailure(Throwable error, String content) 
			{
				dismissLoadingDialog();
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(String content) 
			{
				Logger.d(TAG, "content= " + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				// Only "000000" goes on to the login call. "099990" is handed to
				// Utils.connectExpire, and any other code shows the server's status message.
				if (result.getStatus_code().equals("000000"))
				{
					showCustomToast("注册成功");
					// Login reuses the telphone and loginPwd fields already set by the click
					// handler.
					Login();
					
				} 
				else if (result.getStatus_code().equals("099990")) 
				{
					Utils.connectExpire(mContext);
				} 
				else 
				{
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * 登陆处理函数
	 */
	private void Login() 
	{
		// This handler does not override onStart, so no loading dialog is shown during the login
		// call; onFinish only removes the FLAG_SYNC_DIALOG dialog.
		TDPayApi.getInstance().login(telphone, loginPwd, "", new AsyncHttpResponseHandler()
		{
			public void onFinish() 
			{
				removeDialog(FLAG_SYNC_DIALOG);
			}

			public void onFailure(Throwable error, String content) 
			{
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(String content) 
			{
				LoginInfo result = LoginInfo.fromJson(content);
				if (result.getStatus_code().equals("000000")) 
				{
					try {
						// The reply is parsed a second time as raw JSON to read the user fields;
						// optString gives "" for a missing key. If parsing throws, the stack trace
						// is printed and the preference writes below still run with whatever
						// User.uid held before.
						JSONObject obj = new JSONObject(content);
						User.uid = obj.optString("USRID");
						User.ustatus = obj.optString("USR_STATUS");
						User.umobile = obj.optString("USR_MOBILE");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TDPayApplication.mSharedPref.putSharePrefString("USRID", User.uid);
					TDPayApplication.mSharedPref.putSharePrefString("userAccount", telphone);
					// ResetPwdActivity reads this "loginPassWord" entry to reject a new pay
					// password equal to the login password.
					TDPayApplication.mSharedPref.putSharePrefString("loginPassWord", loginPwd);
					TDPayApplication.mSharedPref.putSharePrefString("payPassWord", payPwd);
					TDPayApplication.mSharedPref.putSharePrefString("SignKey", result.getwKey());
					
					Intent intent = new Intent(mContext, TabBaseHostActivity.class);
					// CLEAR_TOP together with finish() keeps this registration screen off the back
					// stack once the main screen opens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} 
				else 
				{
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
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
}
