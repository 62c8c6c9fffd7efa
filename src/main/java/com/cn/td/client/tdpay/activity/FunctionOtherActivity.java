/*
 * Menu of extra services: each view listed in ids gets this activity as its click listener. Four
 * buttons open MyWebView with an action constant and a title, the fee button opens
 * FunctionFeeActivity, and the back button finishes.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.td.client.tdpay.custom.MyWebView;
import com.td.app.swt.pay.R;

public class FunctionOtherActivity extends BaseActivity implements
		View.OnClickListener {
	int[] ids = { R.id.fun_caipiao, R.id.fun_jiaotong, R.id.fun_jiayou,
			R.id.fun_shouji, R.id.fun_jiaofei, R.id.backImageView };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_function_other);
		initView();
	}

	@Override
	public void initView() {
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, MyWebView.class);
		switch (v.getId()) {
		case R.id.fun_caipiao:
			i.putExtra("action", MyWebView.LOTTERY_TICKET);
			i.putExtra("title", "彩票");
			break;
		case R.id.fun_jiaotong:
			i.putExtra("action", MyWebView.TRAFFIC);
			i.putExtra("title", "交通缴费");
			break;
		case R.id.fun_jiayou:
			i.putExtra("action", MyWebView.FILL_OIL_CARD);
			i.putExtra("title", "加油卡充值");
			break;
		case R.id.fun_shouji:
			i.putExtra("action", MyWebView.PHONE_RECHARGE);
			i.putExtra("title", "手机充值");
			break;
		case R.id.fun_jiaofei:
			// These last two cases return early so the web-view intent built above is never
			// started; all six registered ids have a case.
			startActivity(new Intent(mContext, FunctionFeeActivity.class));
			return;
		case R.id.backImageView:
			finish();
			return;
		}
		startActivity(i);
	}
}
