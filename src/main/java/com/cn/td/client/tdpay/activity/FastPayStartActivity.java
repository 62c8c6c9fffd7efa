/*
 * Shows the real-name verification prompt on the cashier desk layout, with the register section
 * hidden and the texts adjusted to the source action. A source from settings shows the status
 * passed in, while a source from home transfer or account detail reveals netTextView. Confirm
 * returns to account detail when that was the source, and to the tab host otherwise.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.td.app.swt.pay.R;

/**
 * 页面名称：实名认证提示页面
 * 
 */
public class FastPayStartActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleTextView, promptTextView, netTextView;

	private Button nextBtn;

	private ImageView titleBackImageView;

	private LinearLayout register_ll;

	/**
	 * Only read for the settings source, from the "prompt_status" extra.
	 */
	private String userStatusString;

	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.cashier_desk_activity);

		// 获取来源 action
		action = getIntent().getAction();

		titleBackImageView = (ImageView) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getString(R.string.realname_auth));
		promptTextView = (TextView) findViewById(R.id.promptTextView);
		promptTextView.setText(getString(R.string.user_isnot_pass));
		netTextView = (TextView) findViewById(R.id.netTextView);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setText(getString(R.string.confirm));
		register_ll = (LinearLayout) findViewById(R.id.register_ll);
		// Hidden for every source, because this screen reuses the cashier desk layout.
		register_ll.setVisibility(View.GONE);

		// 来自设置的身份验证，显示当前状态
		if (action.equals("ACTION_FROM_SETTING_TO_VERTIFY")) {
			// Replaces the default prompt, e.g. an extra "X" shows now_status + "X"; a missing
			// extra would print "null".
			userStatusString = getIntent().getStringExtra("prompt_status");
			promptTextView.setText(getString(R.string.now_status)
					+ userStatusString);
		} else if (action.equals("ACTION_FROM_HOME_TRANSFER_TO_VERTIFY")
				|| action.equals("ACTION_FROM_ACCTOUNT_DETAIL_TO_VERTIFY")) {
			// 来自首页“转账”或账户详情的身份验证界面
			netTextView.setVisibility(View.VISIBLE);
		}
		titleBackImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.nextBtn:
			// 来自账户详情则回到账户详情，否则回到首页
			Intent intent = null;
			// Both targets use CLEAR_TOP, which removes the screens above an existing instance,
			// this one included; the code never calls finish() itself.
			if (action.equals("ACTION_FROM_ACCTOUNT_DETAIL_TO_VERTIFY")) {
				intent = new Intent(this, AccountDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent = new Intent(this, TabBaseHostActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(intent);
			break;

		}
	}
}
