/*
 * Simpler recharge screen that takes only an amount and sends the user to a web payment page. The
 * account comes from shared preferences in initData. On confirm the amount is checked and
 * converted, posted to TDPayBaseUrl.CASH_IN_UNION, and a success response opens MyWebView with the
 * returned payment URL before this screen closes. Any other response shows its message through
 * T.sl.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.api.TDPayBaseApi;
import com.cn.td.client.tdpay.api.TDPayBaseUrl;
import com.cn.td.client.tdpay.custom.MyWebView;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.CashinBean;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Utils;
import com.google.gson.Gson;
import com.td.app.swt.pay.R;

import java.util.HashMap;

/**
 * 充值界面
 */
public class CashInActivity2 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CashInActivity-------->";

	private static final int FLAG_SYNC_DIALOG = 0;

	private static final int GET_DATA_SUCCESS = 1;

	private static final int FLAG_BALANCE_SUCCESS = 2;

	private Context mContext;
	private ImageView backImageView;
	private EditText cashInNumEditText;
	private Button confirmBtn;
	private String userAccount;
	
	private String action;

	private static final int REQUESTCODE = 1;

	/**
	 * Holds the trimmed amount from the last confirm click; the network call reads it from here
	 * rather than taking it as a parameter.
	 */
	private String cashInAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashin_activity2);
		TDPayApplication.mApplicationContext.addActivity(this);

		initView();
		initData();
	}

	@Override
	public void initView() {
		action=getIntent().getAction();
		mContext = this;
		cashInNumEditText = (EditText) findViewById(R.id.cashInNumEditText);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);
		findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	private void initData() {
		// Read under the key "userAccount" and sent as the account in the recharge request.
		userAccount = TDPayApplication.mSharedPref
				.getSharePrefString("userAccount");
		System.out.println("-------------------------");
		System.out.println(userAccount);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView: {
			finish();
		}
			break;
		
		case R.id.confirmBtn: {
			cashInAmt = cashInNumEditText.getText().toString().trim();
		
			// Empty input is rejected first; then any amount that Utils.format renders as "0.00"
			// is rejected before any request is made.
			if (TextUtils.isEmpty(cashInAmt)) {
				Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
				return;
			}

			// 格式验证
			if (Utils.format(cashInAmt).equals("0.00")) {
				Toast.makeText(mContext, "充值金额格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
			userCashIn();

		}
			break;
		
		default:
			break;
		}
	}

	private void userCashIn() {
		System.out.println("cashInAmt="+cashInAmt+"mobile=="+userAccount);
		// The typed amount is converted by AmountUtils.changeY2F before TDPayBaseApi.cashIn builds
		// the request body for the CASH_IN_UNION post.
		String paramString=TDPayBaseApi.cashIn(userAccount, AmountUtils.changeY2F(cashInAmt));
		// Each override calls super first; the loading dialog is shown on start and dismissed on
		// finish, whatever the outcome.
		TDPayApi.getInstance().post(TDPayBaseUrl.CASH_IN_UNION, paramString, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				System.out.println(content);
				Gson gson=new Gson();
				CashinBean bean = gson.fromJson(content, CashinBean.class);
				// An empty body gives no bean.
				if (bean == null) {
					return;
				}
				// The constant comes first so that a missing RSPCOD falls to the else branch
				// instead of throwing.
				if("000000".equals(bean.getRSPCOD())){
					HashMap<String, String> params=new HashMap<String, String>();
					StringBuilder sb=new StringBuilder();
					for(String key:params.keySet()){
						sb.append("&"+key+"="+params.get(key));
					}
					sb.toString().replaceFirst("&", "");
					Intent intent=new Intent(mContext,MyWebView.class);
					// MyWebView gets the UNION_PAY action under "action" and the payment URL from
					// the response under "data".
					intent.putExtra("action", MyWebView.UNION_PAY);
					intent.putExtra("data", bean.getUPOPWAPPAYURL());
					startActivity(intent);
					// Finishing removes this screen from the back stack, so leaving the web view
					// does not return to the amount form.
					finish();
				}else{
					// Appending an empty string makes the argument a String even when RSPMSG is
					// absent.
					T.sl(mContext, bean.getRSPMSG()+"");
				}
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0 gets a progress dialog with the loading text; every other id goes to the base
		// class.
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
