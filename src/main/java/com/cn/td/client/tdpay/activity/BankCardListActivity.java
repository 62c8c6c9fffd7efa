/*
 * Shows the user's bound bank cards in a list loaded from the server when the screen opens, and
 * unbinds a tapped card after a confirm dialog. getBankCardStatus refills the shared bankList that
 * the adapter displays, then posts a message to mHandler, which refreshes the adapter and resizes
 * the list. unBuildCard reads the card number from that same list by the tapped position; on
 * success it posts a message that opens the result screen. Both requests store a card count in
 * shared preferences under "BankCardListNumber". initView must run before initData, because the
 * list and adapter have to exist before a response can fill them.
 */
package com.cn.td.client.tdpay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.td.client.tdpay.adapter.BankCardListViewAdapter;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.Utility;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表
 */
public class BankCardListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Dialog id that onCreateDialog maps to a progress dialog showing the loading text.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	/**
	 * Message codes sent to mHandler by the request callbacks.
	 */
	private static final int GET_BANK_CARD_LIST_SUCCESS = 1;
	private static final int GET_UNBIND_CARD_SUCCESS = 2;
	private ImageView backImageView;
	private Button addCardBtn;
	private ListView listView;
	private BankCardListViewAdapter adapter;
	private List<BankList.BankItem> bankList;
	Context mContext;
	private String userAccount;
	private static final String TAG = "BankCardListActivity------------>";

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * cases run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_BANK_CARD_LIST_SUCCESS:
				adapter.notifyDataSetChanged();
				// Recomputes the list view's height from its rows after the adapter has been told
				// about the new data.
				Utility.setListViewHeightBasedOnChildren(listView);
				break;
			case GET_UNBIND_CARD_SUCCESS:
				accessCashierDeskSuccedActivity();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.band_card_activity);
		initView();
		initData();
	}

	private void initData() {
		userAccount = TDPayApplication.mSharedPref
				.getSharePrefString("userAccount");
		getBankCardStatus();
	}

	@Override
	public void initView() {
		mContext = this;
		backImageView = (ImageView) findViewById(R.id.backImageView);
		addCardBtn = (Button) findViewById(R.id.addCardBtn);
		listView = (ListView) findViewById(R.id.bankListView);

		backImageView.setOnClickListener(this);
		addCardBtn.setOnClickListener(this);

		bankList = new ArrayList<BankList.BankItem>();
		adapter = new BankCardListViewAdapter(mContext, bankList, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copied into a final local so the dialog's anonymous listener can capture it.
				final int positon = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("解绑银行卡");
				builder.setMessage("您确定解绑此银行卡？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is closed before the unbind request starts.
								dialog.cancel();
								unBuildCard(positon);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});
	}

	private void getBankCardStatus() {
		TDPayApi.getInstance().getUserBindBankList(userAccount,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					public void onSuccess(String content) {
						Logger.d(TAG, "getUserBindBankList-->onSuccess()content=" + content);
						BankList list = BankList.parseBankList(content);
						// Cards are shown only for status "000000" with at least one item. A
						// success code with an empty list falls into the else branch, shows
						// status_msg in a toast, and leaves both the old list and the stored count
						// unchanged.
						if (list != null
								&& list.getStatus_code().equals("000000")
								&& list.getList().size() > 0) {
							TDPayApplication.mSharedPref
									.putSharePrefInteger("BankCardListNumber",
											list.getList().size());
							// The list is cleared and refilled in place rather than replaced,
							// because the adapter holds this same list object.
							bankList.clear();
							bankList.addAll(list.getList());
							mHandler.sendEmptyMessage(GET_BANK_CARD_LIST_SUCCESS);
						} else if (list != null) {
							// "099990" goes to Utils.connectExpire, "099999" to Utils.reLogin, and
							// any other code shows the server message.
							if(list.getStatus_code().equals("099990"))
								Utils.connectExpire(mContext);
							else if(list.getStatus_code().equals("099999"))
								Utils.reLogin(mContext);
							else
							  Toast.makeText(mContext, list.getStatus_msg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 解绑银行卡
	 */
	private void unBuildCard(int positon) {
		// The position from the dialog indexes bankList as it was when the row was tapped.
		TDPayApi.getInstance().unBindCard(userAccount,
				bankList.get(positon).getCardNo(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					public void onFailure(Throwable error, String content) {
						Logger.d(TAG, "error ="+error+"content = "+content);
					};

					public void onSuccess(String content) {
						Logger.d(TAG, "onSuccess()content=" + content);
						TDPayResponse result = TDPayResponse
								.parseEntity(content);
						if (result.getStatus_code().equals("000000")) {
							mHandler.sendEmptyMessage(GET_UNBIND_CARD_SUCCESS);
							// bankList itself is not changed here, so the stored count is the old
							// size minus one: with 3 cards shown, 2 is saved.
							TDPayApplication.mSharedPref
									.putSharePrefInteger("BankCardListNumber",
											bankList.size() - 1);
						} else {
							 Toast.makeText(mContext,
									 result.getStatus_msg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.addCardBtn:
			// The action string tells FastPayStepOneActivity where it was opened from.
			Intent intent = new Intent(mContext, FastPayStepOneActivity.class);
			intent.setAction("ACTION_FROM_FASTPAY_START");
			startActivity(intent);
			break;
		default:
			break;
		}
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
	
	/**
	 * @Title: accessCashierDeskSuccedActivity
	 * @Description: 跳转至结果返回Activity
	 */
	private void accessCashierDeskSuccedActivity() {
		// The action string tells the result screen which outcome to show.
		Intent intent = new Intent(mContext, CashierDeskSuccessActivity.class);
		intent.setAction("ACTION_FROM_UNBIND_BANK_SUCCESS");
		startActivity(intent);
	}
}
