/*
 * Runs the transfer screen, which has two pages in a pager: a single-transfer form and a
 * multi-person form. The single path checks the payee and amount against the "cash" balance cached
 * in shared preferences. It then asks TDPayApi for the receiver's details and, if the account is
 * valid, opens TransferReceiverAccountActivity with a one-entry receiver list. The multi path
 * accepts a head count of 1 to 10 and passes it to MultiTransferInputActivity. onResume refreshes
 * the balance; the refresh, the balance label and the sufficiency check all share the "cash"
 * preference.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.TabViewPager;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.ReceiverAccountList;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TransferAccountActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TransferAccountActivity------------>";
	/**
	 * Dialog id that onCreateDialog turns into a progress dialog.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	/**
	 * Message code that makes the handler redraw the balance label.
	 */
	private static final int FLAG_BALANCE_SUCCESS = 1;
	Context mContext;
	private ImageView backImageView; // 返回键
	private TabViewPager mTabViewPager;
	private List<View> tablist;
	private EditText singlePayeeEditText; // 收款方
	private EditText singleTransferNumEditText; // 转账金额
	private EditText singleDescriptionEditText; // 转账说明
	private Button singleNextBtn; // 单笔下一步
	private EditText multiPersonNumEditText; // 人数
	private EditText multiDescriptionEditText; // 转账说明
	private Button multiNextBtn; // 多笔下一步

	private String userAccount;
	private String targetAccount;// 快捷转账账号
	private String singlePayeeAccount; // 单笔转账账号
	private String singleAmount; // 单笔转账金额
	private String singleDescription; // 单笔转账说明
	/**
	 * Holds the one queried payee account; it is sent in the lookup and reused for the receiver
	 * entry when the lookup succeeds.
	 */
	private String[] accounts = new String[1];
	private String[] accountsArray = new String[1];
	private ReceiverAccountList receiverInfo;
	private List<ReceiverAccountList.ReceiverAccountInfo> receiveList;// 收款人信息
	/**
	 * Created during activity construction, so it runs on the main thread; it reads the cached
	 * "cash" preference rather than the message, so it shows whatever the last balance refresh
	 * stored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_BALANCE_SUCCESS:
				mTabViewPager.getBalanceTextView().setText(
						TDPayApplication.mSharedPref.getSharePrefString("cash"));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfer_account_activity);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUserBalance();
	}

	public void initData() {
		mContext = this;
		// Read once; used both to block transfers to oneself and as the caller account in every
		// request.
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		receiveList = new ArrayList<ReceiverAccountList.ReceiverAccountInfo>();
		receiverInfo = new ReceiverAccountList();
	}

	@Override
	public void initView() {
		backImageView = (ImageView) findViewById(R.id.backImageView);
		mTabViewPager = (TabViewPager) findViewById(R.id.tabViewPager);
		// Shows the cached balance at once, before onResume's refresh replaces it.
		mTabViewPager.getBalanceTextView().setText(TDPayApplication.mSharedPref.getSharePrefString("cash"));
		tablist = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The order of tablist is the page order: index 0 is the single form and index 1 is the
		// multi form.
		View singleView = inflater.inflate(R.layout.single_transfer_account, null);
		View multiView = inflater.inflate(R.layout.multi_transfer_account, null);
		tablist.add(singleView);
		tablist.add(multiView);
		mTabViewPager.setAdapter(new MyPagerAdapter());

		singlePayeeEditText = (EditText) singleView.findViewById(R.id.singlePayeeEditText);
		singleTransferNumEditText = (EditText) singleView.findViewById(R.id.singleTransferNumEditText);
		singleDescriptionEditText = (EditText) singleView.findViewById(R.id.singleDescriptionEditText);
		singleNextBtn = (Button) singleView.findViewById(R.id.singleNextBtn);
		multiPersonNumEditText = (EditText) multiView.findViewById(R.id.multiPersonNumEditText);
		multiDescriptionEditText = (EditText) multiView.findViewById(R.id.multiDescriptionEditText);
		multiNextBtn = (Button) multiView.findViewById(R.id.multiNextBtn);
		backImageView.setOnClickListener(this);
		singleNextBtn.setOnClickListener(this);
		multiNextBtn.setOnClickListener(this);
		// Only the amount field gets the input filter below.
		singleTransferNumEditText.addTextChangedListener(textWatcher);

		// Fills in the payee when the screen is opened with an "account" extra.
		targetAccount = getIntent().getStringExtra("account");
		if (!TextUtils.isEmpty(targetAccount)) {
			singlePayeeEditText.setText(targetAccount);
		}
	}

	/**
	 * Serves the two prebuilt page views; instantiateItem attaches the stored view and returns
	 * that same view as the key, which is why isViewFromObject can compare by identity and
	 * destroyItem can detach and later re-add it.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tablist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(tablist.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(tablist.get(position));
			return tablist.get(position);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.singleNextBtn: // 单笔下一步
			// Checks run in this order: both fields non-empty, payee not the user, balance
			// sufficient, amount not zero; the first check that fails shows its message and stops.
			singlePayeeAccount = singlePayeeEditText.getText().toString().trim();
			singleAmount = singleTransferNumEditText.getText().toString().trim();
			singleDescription = singleDescriptionEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(singlePayeeAccount) && !TextUtils.isEmpty(singleAmount)) {
				if (singlePayeeAccount.equals(userAccount)) {
					Toast.makeText(mContext, getString(R.string.not_transfer_youself), Toast.LENGTH_SHORT).show();
					return;
				}
				// A compareTo result of -1 (cash below the amount) opens the top-up dialog instead
				// of continuing.
				if (AmountUtils.compareTo(Double.parseDouble(TDPayApplication.mSharedPref.getSharePrefString("cash")),
						Double.parseDouble(Utils.format(singleAmount))) == -1) {
					createCashInDialog();
					return;
				}
				// This runs after the balance check, so an amount that Utils.format renders as
				// "0.00" only reaches this message when the balance check passes.
				if (Utils.format(singleAmount).equals("0.00")) {
					Toast.makeText(mContext, getString(R.string.cash_in_not_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// Kept in the field because onSuccess later reads accounts[0] to build the
				// receiver entry.
				accounts[0] = singlePayeeAccount;
				// "1" is the number of accounts queried, matching the one-element array.
				getReceiverAccountInfo(userAccount, "1", accounts);
			} else {
				Toast.makeText(mContext, getString(R.string.input_all), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.multiNextBtn: // 多笔下一步
			try {
				String multiPersonNum = multiPersonNumEditText.getText().toString().trim();
				String multiDescription = multiDescriptionEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(multiPersonNum)) {
					// Accepts 1 to 10 inclusive, so "11" gets the range message, while non-numeric
					// input such as "abc" throws NumberFormatException and reaches the catch
					// below.
					if (Integer.parseInt(multiPersonNum) > 0 && Integer.parseInt(multiPersonNum) < 11) {
						Intent multiIntent = new Intent(this, MultiTransferInputActivity.class);
						// The count is passed on as the raw trimmed string, not as an int.
						multiIntent.putExtra("MULTI_TRANSFER_NUM", multiPersonNum);
						multiIntent.putExtra("MULTI_TRANSFER_DESCRIPTION", multiDescription);
						startActivity(multiIntent);
					} else {
						Toast.makeText(mContext, getString(R.string.transfer_input_num), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.input_all), Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				showCustomToast("请重新输入");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * beforeTextChanged records where the edit started and onTextChanged records the new length.
	 * afterTextChanged then requires 1 to 10 digits, optionally followed by a dot and up to two
	 * digits. If the text fails that pattern, it deletes from the edit start to the end and puts
	 * the caret back at the start. For example, typing "5" after "12.34" gives start 5 and end 6,
	 * so "12.345" becomes "12.34".
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			selectionEnd = s.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			selectionStart = start;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Accepts "12" and "12." but rejects ".5" and "12.345".
			String regular = "^(([0-9]\\d{0,9})|([0-9][0-9]{0,9})\\." + "[0-9]{0,2})$";

			int tempSelection = selectionStart;
			// Empty text is left alone, so the field can be cleared.
			if (text != null && !"".equals(text)) {
				boolean resulet_start = text.matches(regular);
				if (!resulet_start) {
					s.delete(selectionStart, selectionEnd);
					// The rewritten text matches the pattern, so the nested watcher call that
					// setText triggers leaves it unchanged.
					singleTransferNumEditText.setText(s);
					singleTransferNumEditText.setSelection(tempSelection);
				}
			}

		}
	};
	
	/**
	 * Positive button opens CashInActivity2 with an action that marks the single-transfer screen
	 * as the origin; negative only closes the dialog.
	 */
	private void createCashInDialog() {
		new AlertDialog.Builder(mContext)
			.setTitle(getString(R.string.not_enough_money_title))
			.setMessage(getString(R.string.not_enough_money_msg))
			.setPositiveButton(getString(R.string.goto_cash), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Intent cashIn_Intent = new Intent(mContext, CashInActivity2.class);
					cashIn_Intent.setAction("ACTION_FROM_SINGLE_TRANSFER_TO_CASHIN");
					startActivity(cashIn_Intent);
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.create()
			.show();
	}

	/**
	 * Shows the loading dialog from onStart to onFinish.
	 */
	private void getReceiverAccountInfo(String userAccount, String nums, String[] queryAccount) {
		TDPayApi.getInstance().getReceiverAccountInfo(userAccount, nums, queryAccount, new AsyncHttpResponseHandler() {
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
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "onSuccess()" + "content=" + content);
				ReceiverAccountList result = ReceiverAccountList.fromJson(content);
				// unparsable response
				if (result == null) {
					return;
				}
				// A "000000" status with isValid leads to the next screen; "000000" without
				// isValid means the account does not exist; "099990" and "099999" go to
				// Utils.connectExpire and Utils.reLogin.
				if (result != null && result.getStatus_code().equals("000000")) {
					if (result.isValid) {
						accountsArray = result.getReceiverAccountArray();
						// Cleared first so the list always carries exactly one entry for this
						// transfer.
						receiveList.clear();
						ReceiverAccountList.ReceiverAccountInfo detail = new ReceiverAccountList.ReceiverAccountInfo();
						detail.setDescription(singleDescription);
						// Masks the first character of the returned name: "ABC" becomes "*BC".
						detail.setReceiverName(
								"*" + accountsArray[0].substring(1, accountsArray[0].length()));
						detail.setReceiverAccounts(accounts[0]);
						// The entry stores the amount as a double, while TOTAL_AMT below passes
						// the formatted string; with one receiver the two are the same amount.
						detail.setTransferNum(Double.parseDouble(Utils.format(singleAmount)));
						receiveList.add(detail);

						Intent intent = new Intent(mContext, TransferReceiverAccountActivity.class);
						// ArrayList is Serializable, so the list can travel as an intent extra.
						intent.putExtra("RECEIVER_ARRAYLIST", (Serializable) receiveList);
						intent.putExtra("TOTAL_AMT", Utils.format(singleAmount));
						startActivity(intent);
					} else {
						Toast.makeText(mContext, getString(R.string.not_exist_account), Toast.LENGTH_SHORT).show();
					}
				} else if (result.getStatus_code().equals("099990")) {
					Utils.connectExpire(mContext);
				} else if (result.getStatus_code().equals("099999")) {
					Utils.reLogin(mContext);
				} else {
					Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getUserBalance() {
		// onFinish posts the redraw whether or not the request succeeded; the preferences change
		// only on a "000000" status with a non-empty userAmt.
		TDPayApi.getInstance().getUserBalance(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(FLAG_BALANCE_SUCCESS);
			}

			@Override
			public void onSuccess(String content) {
				Balance result = Balance.fromJson(content);
				if (result.getStatus_code().equals("000000") && !TextUtils.isEmpty(result.getUserAmt())) {
					TDPayApplication.mSharedPref.putSharePrefString("cash", Utils.format(result.getCash()));
					TDPayApplication.mSharedPref.putSharePrefString("useramt", Utils.format(result.getUserAmt()));
				}

			}
		});
	}

	/**
	 * Only FLAG_SYNC_DIALOG gets a local progress dialog with the loading text; other ids go to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.loading));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
