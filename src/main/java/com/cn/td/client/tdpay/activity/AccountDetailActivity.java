/*
 * Shows the user's total, available and frozen balances and links to the recharge, withdraw,
 * transfer and prepaid-card pages. Balances are fetched again through getUserBalance on every
 * onResume. The response status code picks one of four outcomes: fill the three text views, the
 * connection-expired handler, re-login, or a toast with the server message. Recharge, withdraw and
 * transfer open only when the stored USR_STATUS is "2"; otherwise the verification start page
 * opens. The card entry skips this check.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * 页面名称：账户详情。总资产、可用余额、冻结金额，以及充值、提现、转账与预付卡入口
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Written only by loadData on a "000000" response; other outcomes leave their current text.
	 */
	private TextView totalTextView, cashTextView, frozenTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.account_detail_activity);
		initView();
	}

	@Override
	public void initView() {
		totalTextView = (TextView) findViewById(R.id.main_amt_total);
		cashTextView = (TextView) findViewById(R.id.main_amt_cash);
		frozenTextView = (TextView) findViewById(R.id.main_amt_balance);
		findViewById(R.id.tv_recharge_function).setOnClickListener(this);
		findViewById(R.id.tv_withdraw_function).setOnClickListener(this);
		findViewById(R.id.tv_transfer_function).setOnClickListener(this);
		findViewById(R.id.homepage_activity_layout_cardInfo).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate means amounts changed on pages opened from here
		// show up on return.
		loadData();
	}

	@Override
	protected void loadData() {
		TDPayApi.getInstance().getUserBalance(TDPayApplication.mSharedPref.getSharePrefString("userAccount"),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Balance balance = Balance.fromJson(content);
						// A null parse result leaves the three views unchanged and shows no
						// message.
						if (balance == null) {
							return;
						}
						if ("000000".equals(balance.getStatus_code())) {
							totalTextView.setText(Utils.format(balance.getUserAmt()) + getString(R.string.yuan));
							cashTextView.setText(Utils.format(balance.getCash()) + getString(R.string.yuan));
							frozenTextView.setText(Utils.format(balance.getFrozeBalance()) + getString(R.string.yuan));
						} else if ("099990".equals(balance.getStatus_code())) {
							Utils.connectExpire(mContext);
						} else if ("099999".equals(balance.getStatus_code())) {
							Utils.reLogin(mContext);
						} else {
							showCustomToast(balance.getStatus_msg());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Type 1 marks a failed first load; the base implementation shows the same
						// network toast for every type.
						networkError(1, error);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.tv_recharge_function:
			target = CashInActivity.class;
			break;
		case R.id.tv_withdraw_function:
			target = CashOutActivity.class;
			break;
		case R.id.tv_transfer_function:
			target = TransferAccountActivity.class;
			break;
		// Among the views registered in initView, only the card-info layout reaches here. It opens
		// the prepaid card list before the verification check runs.
		default:
			startActivity(new Intent(this, PreCardListActivity.class));
			return;
		}
		// 未通过实名认证的用户先到实名认证提示
		if (!"2".equals(TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS"))) {
			// Only the action string is set; the chosen target class is not put into the intent.
			startActivity(new Intent(this, FastPayStartActivity.class).setAction("ACTION_FROM_ACCTOUNT_DETAIL_TO_VERTIFY"));
			return;
		}
		startActivity(new Intent(this, target));
	}
}
