/*
 * Collects the payment password and protocol consent for binding the prepaid card whose number
 * arrives in the precard_no extra, then submits the bind request. The account and card number are
 * read before the views are built, because initView shows the card's last four digits. A click on
 * nextBtn validates the input and calls bindPreCard. Its callback shows a progress dialog during
 * the request, then opens CashierDeskSuccessActivity with a success or fail action, or shows the
 * server message.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * 增加预付卡详细信息录入
 * 
 */
public class PreCardAddDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backImageView;
	private TextView lastNumberTextView, protocolTextView; 
	private TextView userNameTextView;// 用户姓名
	private Button btnSend, nextBtn;
	private EditText payPwdEditText;// 支付密码
	private CheckBox checkBox;//同意协议
	private String userAccount;//用户名
	private Context mContext;
	private static final int FLAG_SYNC_DIALOG = 0;// 同步数据
	/**
	 * Bounds are inclusive, so a 6- or 20-character password passes the length check in onClick
	 * and a 5- or 21-character one fails.
	 */
	private static final int MIN_LENGTH  = 6;//密码长度验证，最小长度
	private static final int MAX_LENGTH = 20;//密码长度验证，最大长度
	private static final String TAG = "PreCardAddDetailActivity--------------->";
	private String code;//验证码
	private String preCardNo;//获取卡号
	/**
	 * Starts true, so consent counts as given until the box is unchecked; only onCheckedChanged
	 * updates it.
	 */
	private boolean isCheckFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.precard_add_detail_activity);
		// Must run before initView, which reads preCardNo to build the last-digits label.
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		preCardNo = getIntent().getStringExtra("precard_no");
	}

	@Override
	public void initView() {
		protocolTextView = (TextView)findViewById(R.id.protocolTextView);
		userNameTextView = (TextView) findViewById(R.id.userNameTextView);
		lastNumberTextView = (TextView) findViewById(R.id.lastNumberTextView);
		backImageView = (ImageView)findViewById(R.id.backImageView);
		payPwdEditText = (EditText)findViewById(R.id.payPwdEditText);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		checkBox =(CheckBox)findViewById(R.id.checkBox);
		userNameTextView.setText(TDPayApplication.mSharedPref.getSharePrefString("USERNAME"));//用户名
		// Needs a precard_no of at least four characters; for a card number ending in 1234 the
		// label reads 尾号1234.
		lastNumberTextView.setText("尾号"+preCardNo.substring((preCardNo.length())-4));
		protocolTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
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
		case R.id.backImageView:
			finish();
			break;
		case R.id.protocolTextView:
			//点击协议，进入协议界面
			Intent protocolIntent = new Intent(mContext,RegisterProtocolActivity.class);
			startActivity(protocolIntent);
			break;
		case R.id.nextBtn:
			// Checks run in order: empty, then consent, then length and pattern. Only the first
			// failing rule is toasted and nothing is sent.
			String payPwd = payPwdEditText.getText().toString().trim();
			if(TextUtils.isEmpty(payPwd))
			{
				Toast.makeText(mContext, getString(R.string.input_pay_pwd), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!isCheckFlag){
				Toast.makeText(mContext, getString(R.string.agree_protocol), Toast.LENGTH_SHORT).show();
				return;
			}
			// The trimmed length must lie in 6..20 and ExpresssoinValidateUtil.isPassword must
			// accept the text.
			if(payPwd.length()<MIN_LENGTH||payPwd.length()>MAX_LENGTH||!ExpresssoinValidateUtil.isPassword(payPwd))
			{
				Toast.makeText(mContext, getString(R.string.pwd_prompt), Toast.LENGTH_SHORT).show();
				return;
			}
			bindPreCard(userAccount, preCardNo, payPwd);
			break;
		}
	}
	
	/**
	 * 绑定预付卡 
	 *
	 * @param userAccount 用户名
	 * @param cardNo 预付卡号 
	 * @param payPassword  支付密码
	 */
	private void bindPreCard(String userAccount,String cardNo,String payPassword)
	{
		// Besides the account, the USERNAME preference is sent along with the card number and
		// password.
		TDPayApi.getInstance().bindPreCard(userAccount,TDPayApplication.mSharedPref.getSharePrefString("USERNAME") ,cardNo, payPassword, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				// Shown on start and removed in onFinish; removeDialog discards the instance, so
				// each request gets a fresh one from onCreateDialog.
				showDialog(FLAG_SYNC_DIALOG);
			}
			
			@Override
			public void onFinish() {
				removeDialog(FLAG_SYNC_DIALOG);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Failure opens the result screen with the fail action but, unlike success, leaves
				// this activity open beneath it.
				Intent nextIntent = new Intent(mContext,CashierDeskSuccessActivity.class);
				nextIntent.setAction("ACTION_BIND_PRECARD_FAIL");
				startActivity(nextIntent);
			}
			
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "bindPreCard--->onSuccess()content=" + content);
				TDPayResponse result = TDPayResponse.parseEntity(content);
				// Only status 000000 opens the success screen and closes this page; 099990 goes to
				// Utils.connectExpire and any other code toasts status_msg.
				if(result.getStatus_code().equals("000000"))
				{
					Intent nextIntent = new Intent(mContext,CashierDeskSuccessActivity.class);
					nextIntent.setAction("ACTION_BIND_PRECARD_SUCCESS");
					startActivity(nextIntent);
					finish();
				}else if(result.getStatus_code().equals("099990")){
					Utils.connectExpire(mContext);
				}else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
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
	
}
