/*
 * Shows a result screen whose title, message and next step are all chosen by the action string of
 * the Intent that started it. initView reads that action into a field once and sets the texts, and
 * onClick branches on the same field to pick the target screen and the broadcasts to send, so a
 * new action has to be handled in both places. The fast-pay success action also fetches the user's
 * bound bank list and stores its size in shared preferences. An action matched by no branch shows
 * the bind-mobile success text and returns to the tab host.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * 页面名称：通用结果界面，根据 action 显示各操作的成功或失败提示。
 * 
 */
public class CashierDeskSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	/** 加载中dialog **/
	private static final int FLAG_SYNC_DIALOG = 0;

	private TextView titleTextView, successTextView;

	private Button oKBtn;

	/**
	 * Set from the launching Intent in initView; each branch there and in onClick calls equals on
	 * it, so the screen has to be started with an action set.
	 */
	private String action;

	/**
	 * Set to this activity in initView; used as the Intent context and inside the bank list
	 * callback.
	 */
	Context mContext;

	private static final String TAG = "CashierDeskSuccessActivity------------->";

	private TextView promptTextView;

	/**
	 * Filled only for the three cash-in actions; it stays null for every other action.
	 */
	private String cashAMT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.cashier_desk_success_activity);

		// Has to run after setContentView, because initView looks up views in that layout.
		initView();

	}

	@Override
	public void initView() {
		mContext = this;
		action = getIntent().getAction();
		Logger.d(TAG, "action=" + action);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		successTextView = (TextView) findViewById(R.id.successTextView);
		promptTextView = (TextView) findViewById(R.id.promptTextView);
		oKBtn = (Button) findViewById(R.id.nextBtn);

		oKBtn.setOnClickListener(this);
		// Each branch sets only the views it needs, so titleTextView and promptTextView keep their
		// layout text unless a branch overrides them.
		if (action.equals("ACTION_FROM_TRADE_SUCCESS")
				|| action.equals("ACTION_FROM_TRANSFER_SUCCESS")) {
			successTextView.setText(getString(R.string.trade_success));
		} else if (action.equals("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK")
				|| action.equals("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN")
				|| action.equals("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN")) {
			// The amount is joined as given, e.g. an extra of "100" shows success_cashin + "100" +
			// yuan; a missing extra would print "null".
			cashAMT = getIntent().getStringExtra("CASH_IN_AMT");//充值金额
			successTextView.setText(getString(R.string.success_cashin)
					+ cashAMT + getString(R.string.yuan));
		} else if (action.equals("ACTION_FROM_FASTPAY_SUCCESS")) {
			titleTextView.setText(getString(R.string.start_fase_pay));
			successTextView.setText(getString(R.string.addCardSuccess));
			// The request runs asynchronously and only updates shared preferences; the texts set
			// above are not changed by its result.
			getBankCardStatus();
		} else if (action.equals("ACTION_FROM_FASTPAY_FAIL")) {
			successTextView.setText(getString(R.string.bind_card_fail));
			promptTextView.setText(getString(R.string.bind_card_fail_prompt));
		} else if (action.equals("ACTION_BIND_PRECARD_FAIL")) {
			successTextView.setText(getString(R.string.bind_precard_fail));
		}else if(action.equals("ACTION_BIND_PRECARD_SUCCESS")){
			successTextView.setText(getString(R.string.bind_precard_success));
		}
		else if (action.equals("ACTION_FROM_BIND_MOBILE_FAIL")) {
			successTextView.setText(getString(R.string.bind_mobile_fail));
			promptTextView.setText(getString(R.string.bind_mobile_fail_prompt));
		} else if (action.equals("ACTION_FROM_CASHOUT_SUCCESS")) {
			successTextView.setText(getString(R.string.cashout_success));
			successTextView.setTextColor(getResources().getColor(
					R.color.font_grey));
		} else if (action.equals("ACTION_FROM_CASHIN_CANCLE_SUCCESS")) {// 取消成功
			successTextView.setText((getString(R.string.cancle_success)));
		} else if (action.equals("ACTION_FROM_FASTPAY_REFUND_SUCCESS")) { // 退款成功
			successTextView.setText(getString(R.string.refund_success));
		} else if (action.equals("ACTION_FROM_FASTPAY_DELAY_SUCCESS")) { // 延期成功
			successTextView.setText((getString(R.string.apply_delay_success)));
		} else if (action.equals("ACTION_FROM_UNBIND_BANK_SUCCESS")) {
			titleTextView.setText(getString(R.string.unbind_bank));
			successTextView.setText((getString(R.string.unbind_bank_success)));
		} else {
			titleTextView.setText(getString(R.string.bind_mobile));
			successTextView.setText(getString(R.string.bind_mobile_success));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.nextBtn:
			// The three cash-in actions go back to the screen each one came from.
			if (action.equals("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK")
					|| action.equals("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN")
					|| action.equals("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN")) {
				Intent intent = null;
				if (action.equals("ACTION_FROM_CASH_UNION_TO_CASHIER_DESK")) {
					intent = new Intent(mContext, AccountDetailActivity.class);
				} else if (action
						.equals("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN")) {
					intent = new Intent(mContext, TransferAccountActivity.class);
				} else {
					intent = new Intent(mContext,
							MultiTransferInputActivity.class);
				}
				// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance of
				// the target, which then gets the Intent through onNewIntent instead of being
				// recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Sent after the navigation so the balance shown on the returned screen is
				// refreshed.
				sendUpdateBanlanceBroadcast();
			} else if (action.equals("ACTION_FROM_TRADE_SUCCESS")
					|| action.equals("ACTION_FROM_CASHIN_CANCLE_SUCCESS")
					|| action.equals("ACTION_FROM_FASTPAY_REFUND_SUCCESS")
					|| action.equals("ACTION_FROM_FASTPAY_DELAY_SUCCESS")) {
				// The trade, cancel, refund and delay results refresh the records list before
				// returning to the tab host.
				sendUpdateRecordBroadcast();
				sendIntent(mContext);
			} else if (action.equals("ACTION_FROM_TRANSFER_SUCCESS")) {
				sendUpdateBanlanceBroadcast();
				sendIntent(mContext);
			}
			else if(action.equals("ACTION_FROM_CASHOUT_SUCCESS")){
				// Cash-out uses the same flags as the cash-in path but sends no balance broadcast.
				Intent  intent = new Intent(mContext, AccountDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			else if(action.equals("ACTION_BIND_PRECARD_FAIL")){
				// Only the two pre-card branches call finish() themselves; the other branches
				// leave this activity to the target's flags or the back stack.
				Intent intent = new Intent(mContext, PreCardListActivity.class);
				startActivity(intent);
				finish();
			}else if(action.equals("ACTION_BIND_PRECARD_SUCCESS")){
				Intent intent = new Intent(mContext, PreCardListActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				// Reached by the fast-pay success and failure, bind-mobile failure, unbind-bank
				// and unmatched actions.
				sendIntent(mContext);
			}
			break;
		}
	}

	/**
	 * Looks up the bound cards for the account stored under "userAccount". Status "000000" with a
	 * non-empty list saves the list size, and "099990" is handed to Utils.connectExpire. A null
	 * parse result or any other code is ignored, and so is a failed request, because only
	 * onSuccess is overridden.
	 */
	private void getBankCardStatus() {
		TDPayApi.getInstance().getUserBindBankList(
				TDPayApplication.mSharedPref.getSharePrefString("userAccount"),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "getUserBindBankList--->onSuccess()"
								+ "content=" + content);
						BankList blist = BankList.parseBankList(content);
						if (blist != null
								&& blist.getStatus_code().equals("000000")) {
							// An empty list does not overwrite BankCardListNumber, so an earlier
							// stored count is kept.
							if (blist.getList().size() > 0) {
								TDPayApplication.mSharedPref
										.putSharePrefInteger("BankCardListNumber",
												blist.getList().size());
							}

						} else if (blist != null
								&& blist.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						}
					}
				});
	}
	
	private void sendUpdateBanlanceBroadcast() {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("ACTION_BROADCAST_REFRESH_USER_BALANCE");
		sendBroadcast(broadCastIntent);
	}

	private void sendUpdateRecordBroadcast() {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("ACTION_RECEIVER_REFRESH_RECORD");
		sendBroadcast(broadCastIntent);
	}

	/**
	 * Sets CLEAR_TOP without SINGLE_TOP, so a standard-mode TabBaseHostActivity already in the
	 * task is finished and recreated.
	 */
	private void sendIntent(Context context) {
		Intent intent = new Intent(context, TabBaseHostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * FLAG_SYNC_DIALOG builds a progress dialog with the loading text; other ids go to the default
	 * implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
