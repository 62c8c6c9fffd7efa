/*
 * First registration step: checks the typed phone number and the agreement checkbox, then asks the
 * server about that number before moving on. A 000000 reply stops here with the account_true
 * message, and 099990 goes to Utils.connectExpire. Any other code opens ValidateCheckCodeActivity
 * with the number, and the loading dialog spans the request.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.RegexpUtils;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * @Description 注册第一步类
 * @file RegisterStepOneActivity.java
 */
public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RegisterStepOneActivity.class.getSimpleName();
	private ImageView backImageView;//返回按钮
	private RelativeLayout mobileRelativeLayout;//获取验证码所需手机号相对布局
	private EditText telPhoneEditText;//用户手机号
	private TextView protocolTextView;//注册协议
	private TextView areaTextView;//地区
	private TextView mobileTextView;//区号
	private Button nextButton;//下一步确认按钮
	private CheckBox checkBox;
	/**
	 * Mirrors the agreement checkbox through its listener; it starts false, so the next button is
	 * refused until the box has been checked.
	 */
	private boolean isCheckFlag=false;
	private static final int FLAG_SYNC_DIALOG = 0;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.register_step_one);	
		initView();
		
	}

	@Override
	public void initView() {
		// mContext must be set before any click, since the toasts and the request callbacks use
		// it.
		mContext = this;
		backImageView=(ImageView) findViewById(R.id.backImageView);
		telPhoneEditText=(EditText) findViewById(R.id.inputMobileEditText);
		nextButton=(Button) findViewById(R.id.confirmBtn);
		checkBox=(CheckBox) findViewById(R.id.checkBox);
		mobileRelativeLayout=(RelativeLayout) findViewById(R.id.mobileRelativeLayout);
		areaTextView=(TextView) findViewById(R.id.areaTextView);
		mobileTextView=(TextView) findViewById(R.id.mobileTextView);
		protocolTextView=(TextView) findViewById(R.id.protocolTextView);
		
		
		mobileRelativeLayout.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		protocolTextView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		// The listener keeps isCheckFlag in step with the box; onClick reads the flag, not the
		// box.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheckFlag=isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmBtn:
			// Checks run in order: empty number, unticked agreement, then the RegexpUtils format
			// check. Each failure shows its own message, and only a number passing all three
			// reaches getUserInfo. Trimming first means a number made only of spaces counts as
			// empty.
			String telphone=telPhoneEditText.getText().toString().trim();
			if(TextUtils.isEmpty(telphone)){
				Toast.makeText(mContext, getString(R.string.input_mobile), Toast.LENGTH_SHORT).show();
			}else if (!isCheckFlag) {
				Toast.makeText(mContext, getString(R.string.agree_protocol), Toast.LENGTH_SHORT).show();
			}else{
				if (RegexpUtils.isPhoneNumberValid(telphone)) {
					getUserInfo(telphone);
				}else{
					Toast.makeText(mContext, getString(R.string.input_right_mobile), Toast.LENGTH_SHORT).show();
				}
			}
				
			break;
		// Opening the protocol screen does not tick the checkbox, so agreement still needs a tick
		// here.
		case R.id.protocolTextView:
			Intent protocolIntent=new Intent(this, RegisterProtocolActivity.class);
			startActivity(protocolIntent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * telphone is final so the response handler can pass it on to the check-code screen.
	 */
	private void getUserInfo(final String telphone) {
		TDPayApi.getInstance().getUserInfo(telphone, new AsyncHttpResponseHandler() {
			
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
				Logger.d(TAG, "onSuccess()content=" + content);
				UserInfo result = UserInfo.fromJson(content);

				// Status 000000 is the one reply that keeps the user on this screen.
				if (result.getStatus_code().equals("000000")) {

					Toast.makeText(mContext, getString(R.string.account_true), Toast.LENGTH_SHORT).show();
				}else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else {
					// The next screen gets ACTION_FROM_REGISTER as its action and the trimmed
					// number under TELEPHONE.
					Intent intent=new Intent(RegisterStepOneActivity.this, ValidateCheckCodeActivity.class);
					intent.setAction("ACTION_FROM_REGISTER");
					intent.putExtra("TELEPHONE", telphone);
					startActivity(intent);
				}
			}
			
		});
	}
}
