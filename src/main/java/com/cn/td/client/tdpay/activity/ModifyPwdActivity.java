/*
 * Changes either the login password or the 6-character pay password. The intent action picks the
 * layout, title and validation rules. The confirm button runs next(), which checks the three
 * fields in order and stops at the first problem with a toast. It then calls modifyLoginPassword
 * or modifyPayPassword, and each sends the request through TDPayApi with a handler that shows the
 * loading dialog while it runs and acts on the server status code.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ModifyPwdActivity---------->";

	private ImageView backImageView;
	private TextView titleTextView;
	private Button confirmModifyBtn;
	private EditText oldPasswordEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;

	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	private String userAccount;
	private String action;
	
	/**
	 * Exclusive bounds: the checks in next() reject a length <= 5 or >= 21, so login passwords of
	 * 6 to 20 characters pass.
	 */
	private static final int MIN_LENGTH = 5;
	private static final int MAX_LENGTH = 21;

	private static final int FLAG_SYNC_DIALOG = 0;
	
	Context mContext ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application so a later finishAllActivity can close it.
		TDPayApplication.mApplicationContext.addActivity(this);
		// Any action other than "ACTION_TO_MODIFY_PAY_PWD" gets the login-password layout.
		if(getIntent().getAction().equals("ACTION_TO_MODIFY_PAY_PWD")){   //支付密码
			setContentView(R.layout.modify_pay_password_activity);
		}else{  //登录密码
			setContentView(R.layout.modify_password_activity);
		}
		mContext = this;
		action = getIntent().getAction();
		userAccount = TDPayApplication.mSharedPref.getSharePrefString(
				"userAccount", "");

		backImageView = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		confirmModifyBtn = (Button) findViewById(R.id.confirmModifyBtn);
		oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
		newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);

		// Title and validation both test only for the login action, so any other action gets the
		// pay title and the pay-password rules in next().
		if (action.equals("ACTION_TO_MODIFY_LOGIN_PWD")) {
			titleTextView.setText(getString(R.string.modify_login_pwd));
		} else {
			titleTextView.setText(getString(R.string.modify_pay_pwd));
		}

		backImageView.setOnClickListener(this);
		confirmModifyBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmModifyBtn:
			next();
			break;
		}
	}

	private void next() {
		// Fields are trimmed, so leading or trailing spaces are neither checked nor sent.
		oldPwd = oldPasswordEditText.getText().toString().trim();
		newPwd = newPasswordEditText.getText().toString().trim();
		confirmPwd = confirmPasswordEditText.getText().toString().trim();
		if (oldPwd.length() == 0) {
			T.ss(mContext, "请输入原始密码");
			return;
		} else if (newPwd.length() == 0) {
			T.ss(mContext, "请输入新密码");
			return;
		} else if (confirmPwd.length() == 0) {
			T.ss(mContext, "请确认新密码");
			return;
		}
		// Runs before the confirm check, so an unchanged password is reported even when the
		// confirmation also differs.
		if(oldPwd.equals(newPwd)){
			Toast.makeText(mContext, getString(R.string.old_new_not_same), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(mContext, "新密码二次输入不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		 if(action.equals("ACTION_TO_MODIFY_LOGIN_PWD")){   //修改登录密码
			 
			 // Both old and new passwords must meet the length bounds and the isPassword rule. For
			 // example, a 5-character old password fails because 5 <= MIN_LENGTH.
			 if (oldPwd.length() <= MIN_LENGTH || oldPwd.length() >= MAX_LENGTH || newPwd.length() <= MIN_LENGTH || newPwd.length() >= MAX_LENGTH
					 || !ExpresssoinValidateUtil.isPassword(newPwd) || !ExpresssoinValidateUtil.isPassword(oldPwd)) {
				 T.ss(mContext, getString(R.string.pwd_prompt));
				 return;
			 }
			 
			 // Argument order is (new, old), while the API call inside takes old before new.
			 modifyLoginPassword(newPwd, oldPwd);
		 }else if(newPwd.length() == 6 && ExpresssoinValidateUtil.isPayPwd(newPwd)){  //6 位数字
			 modifyPayPassword(newPwd, oldPwd);
		 }else{
			 T.ss(mContext, getString(R.string.paypwd_tip));
		 }
	}

	private void modifyLoginPassword(String newPassword, String oldPassword) {
		TDPayApi.getInstance().modifyLoginPassword(userAccount, oldPassword,
				newPassword, new AsyncHttpResponseHandler() {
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
						Logger.d(TAG, "onFailure()---->error="+error + "content = "+ content);
						Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(String content) {
						 Logger.d(TAG, "onSuccess()---->content = "+content);
						
						TDPayResponse result = TDPayResponse.parseEntity(content);
						if (result.getStatus_code().equals("000000")) {
							Toast.makeText(mContext, getString(R.string.modify_login_pwd_success), Toast.LENGTH_LONG).show();
							Intent intent = new Intent(mContext,LoginActivity.class);
							// CLEAR_TOP closes the activities above an existing LoginActivity in
							// this task, and this screen finishes itself as well.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							ModifyPwdActivity.this.finish();
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						}else if (result.getStatus_code().equals("099999")) {
							Utils.reLogin(mContext);
						}  else {
							Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void modifyPayPassword(String newPassword, String payPassword) {
		TDPayApi.getInstance().modifyPayPassword(userAccount, payPassword,
				newPassword, new AsyncHttpResponseHandler() {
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
						Logger.d(TAG, "onFailure()---->error="+error + "content = "+ content);
						Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "onSuccess()---->content = "+content);
						TDPayResponse result = TDPayResponse.parseEntity(content);
						if (result.getStatus_code().equals("000000")) {
							Toast.makeText(mContext, getString(R.string.modify_pay_pwd_success), Toast.LENGTH_LONG).show();
							ModifyPwdActivity.this.finish();
						} else if (result.getStatus_code().equals("099990")) {
							// Unlike the login path, there is no "099999" branch here, so that
							// code falls through to showing the server message.
							Utils.connectExpire(mContext);
						} else {
							Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Mirrors the settings screen: id FLAG_SYNC_DIALOG builds a progress dialog with the
		// loading text, and other ids go to the superclass.
		Dialog dialog = null;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

}
