/*
 * Runs the first step of several flows, chosen by the launching Intent's action: finding a login
 * password, binding a mobile after a pay password check, adding a prepaid card, and, for any other
 * action, adding a bank card for fast pay. initView shows and relabels the one input the flow
 * needs. onClick checks that input locally and then fires one TDPayApi request. Each handler shows
 * the loading dialog on start and hides it on finish. On status "000000" it starts the next
 * activity with the entered value; "099990" goes to Utils.connectExpire, and other codes show a
 * toast. For password finding, an account that is not a phone number makes getUserInfo chain a
 * second request, getMobileBindStatus.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.BindStatus;
import com.cn.td.client.tdpay.entity.CardInfo;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.RegexpUtils;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

public class FastPayStepOneActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "FastPayStepOneActivity---------->";
	/**
	 * onCreateDialog builds a ProgressDialog for this id and passes every other id to the
	 * superclass.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	/**
	 * The length bounds are exclusive. A pay password must be 6 to 20 characters, and a bank card
	 * number 15 to 20, since the card check uses a lower bound of 14.
	 */
	private static final int MAX_LENGTH = 21;
	private static final int MIN_LENGTH = 5;
	/**
	 * A prepaid card number must have exactly this many characters after trimming.
	 */
	private static final int PRECARD_LENGTH = 16;
	private EditText cardEditText, accountEditText;
	private Button nextBtn;
	private ImageView titleBackImageView;
	private TextView titleTextView;
	/**
	 * Must be non-null, because initView and onClick call equals on it without a check.
	 */
	private String action;
	/**
	 * Read once from shared preferences. The pay password, prepaid card and bank card requests use
	 * it, while the password-finding flow uses the account typed into accountEditText instead.
	 */
	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastpay_step_one_activity);
		TDPayApplication.mApplicationContext.addActivity(this);
		// Read before initView, because initView branches on it.
		action = getIntent().getAction();
		userAccount = TDPayApplication.mSharedPref
				.getSharePrefString("userAccount");
		initView();
	}

	@Override
	public void initView() {
		titleBackImageView = (ImageView) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		cardEditText = (EditText) findViewById(R.id.cardEditText);
		accountEditText = (EditText) findViewById(R.id.accountEditText);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		// Each branch reveals only the field its flow reads, so accountEditText serves both as an
		// account box and as a pay password box.
		if (action.equals("ACTION_FROM_FORGET_PWD")) {
			titleTextView.setText(getString(R.string.find_login_pwd));
			accountEditText.setVisibility(View.VISIBLE);
		} else if (action.equals("ACTION_TO_BIND_MOBILE")) {
			titleTextView.setText(getString(R.string.bind_mobile));
			accountEditText.setVisibility(View.VISIBLE);
			accountEditText.setHint(getString(R.string.input_pay_pwd));
			// Masks the typed pay password, since this branch reuses the account field to collect
			// it.
			accountEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		} else if (action.equals("ACTION_ADD_PRECARD_START")) {
			titleTextView.setText(getString(R.string.addPreCard));
			cardEditText.setVisibility(View.VISIBLE);
			cardEditText.setHint(getString(R.string.input_precard));
		} else {
			cardEditText.setVisibility(View.VISIBLE);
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
			// Uses the same branch order as initView, so each press checks the field that was made
			// visible.
			if (action.equals("ACTION_FROM_FORGET_PWD")) {
				if (!TextUtils.isEmpty(accountEditText.getText().toString()
						.trim())) {
					getUserInfo(accountEditText.getText().toString().trim());
				} else {
					Toast.makeText(this, getString(R.string.input_account),
							Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals("ACTION_TO_BIND_MOBILE")) {
				String payPwd = accountEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(payPwd)) {
					// Example: "abc123" has 6 characters and passes the length test if isPassword
					// accepts it. A 5-character value fails because MIN_LENGTH is compared with a
					// strict greater-than.
					if (ExpresssoinValidateUtil.isPassword(payPwd)
							&& payPwd.length() > MIN_LENGTH
							&& payPwd.length() < MAX_LENGTH) {
						payPwdCheck(userAccount, payPwd);
					} else {
						Toast.makeText(this,
								getString(R.string.password_not_valid),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.input_pay_pwd),
							Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals("ACTION_ADD_PRECARD_START")) {
				String preCardNo = cardEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(preCardNo)) {
					if (preCardNo.length() == PRECARD_LENGTH) {
						// The saved "USERNAME" preference is passed as the cardName argument.
						preCardValidate(
								userAccount,
								TDPayApplication.mSharedPref
										.getSharePrefString("USERNAME"),
								preCardNo);
					} else {
						Toast.makeText(this,
								getString(R.string.precard_length),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.input_card_no),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				String cardNo = cardEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(cardNo)) {
					// Example: a 19-digit number passes, while 14 or 21 digits show
					// card_not_valid.
					if (cardNo.length() < MAX_LENGTH
							&& cardNo.length() > 14) {
						getBankCardInfo(cardNo);
					} else {
						Toast.makeText(this,
								getString(R.string.card_not_valid),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.input_card_no),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	private void preCardValidate(String userAccount, String cardName,
			String bankCardNo) {
		TDPayApi.getInstance().preCardValidate(userAccount, cardName,
				bankCardNo, new AsyncHttpResponseHandler() {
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
						Logger.d(TAG, "preCardValidate--->content=" + content);
						TDPayResponse result = TDPayResponse
								.parseEntity(content);
						// On success the card number sent on is read again from cardEditText, not
						// taken from the bankCardNo argument. Only this handler treats "099999"
						// specially, by calling Utils.reLogin.
						if (result.getStatus_code().equals("000000")) {
							Intent intent = new Intent(getApplicationContext(),
									PreCardAddDetailActivity.class);
							intent.putExtra("precard_no", cardEditText
									.getText().toString().trim());
							startActivity(intent);
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(FastPayStepOneActivity.this);
						} else if (result.getStatus_code().equals("099999")) {
							Utils.reLogin(FastPayStepOneActivity.this);
						} else {
							Toast.makeText(FastPayStepOneActivity.this,
									result.getStatus_msg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private void payPwdCheck(String userAccount, String payPwd) {
		TDPayApi.getInstance().payPwdCheck(userAccount, payPwd,
				new AsyncHttpResponseHandler() {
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
						Logger.d(TAG, "onSuccess()content" + content);
						TDPayResponse result = TDPayResponse
								.parseEntity(content);
						if (result.getStatus_code().equals("000000")) {
							Intent intent = new Intent(
									FastPayStepOneActivity.this,
									BindMobileActivity.class);
							// The pay password is read again from the field and passed to
							// BindMobileActivity as the PAYPWD extra.
							intent.putExtra("PAYPWD",
									accountEditText.getText().toString().trim());
							startActivity(intent);
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(FastPayStepOneActivity.this);
						} else {
							Toast.makeText(FastPayStepOneActivity.this,
									result.getStatus_msg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * userAccount is final so the anonymous handler can test it after the request returns.
	 */
	private void getUserInfo(final String userAccount) {
		TDPayApi.getInstance().getUserInfo(userAccount,
				new AsyncHttpResponseHandler() {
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
						// Any status other than "000000" or "099990" shows a fixed
						// account_not_true message, not the server's message.
						UserInfo result = UserInfo.fromJson(content);
						if (result.getStatus_code().equals("000000")) {
							// A phone-number account goes straight to code validation, with the
							// account itself as TELEPHONE. Any other account needs a second
							// request to learn which mobile is bound.
							if (RegexpUtils.isPhoneNumberValid(userAccount)) {
								Intent intent = new Intent(
										FastPayStepOneActivity.this,
										ValidateCheckCodeActivity.class);
								intent.setAction("ACTION_FROM_FIND_LOGIN_PWD");
								intent.putExtra("TELEPHONE", userAccount);
								startActivity(intent);
							} else {
								getMobileBindStatus();
							}
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(FastPayStepOneActivity.this);
						} else {
							Toast.makeText(
									FastPayStepOneActivity.this,
									getString(R.string.account_not_true),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void getMobileBindStatus() {
		// Reads the account from the field again, not from getUserInfo's parameter. The two match
		// unless the field was edited while the first request ran.
		TDPayApi.getInstance().getMobileBindStatus(
				accountEditText.getText().toString().trim(),
				new AsyncHttpResponseHandler() {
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
						BindStatus result = BindStatus.fromJson(content);
						if (result.getStatus_code().equals("000000")) {
							// Stores the bind flag and the bound mobile in shared preferences
							// before opening ValidateCheckCodeActivity with that mobile as
							// TELEPHONE.
							TDPayApplication.mSharedPref.putSharePrefBoolean(
									"bindMobileStatus", true);
							TDPayApplication.mSharedPref.putSharePrefString(
									"bindMobile",
									result.getBindMobile());
							Intent intent = new Intent(
									FastPayStepOneActivity.this,
									ValidateCheckCodeActivity.class);
							intent.setAction("ACTION_FROM_FIND_LOGIN_PWD");
							intent.putExtra("TELEPHONE",
									result.getBindMobile());
							startActivity(intent);
						} else if (result.getStatus_code().equals("099990")) {
							Utils.connectExpire(FastPayStepOneActivity.this);
						} else {
							// Any status other than success or expiry is reported as the account
							// having no bound mobile.
							Toast.makeText(
									FastPayStepOneActivity.this,
									getString(R.string.mail_not_bind_mobile),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void getBankCardInfo(final String cardNo) {
		TDPayApi.getInstance().getBankCardInfo(userAccount, cardNo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					// getBankCardInfo is the only request here that overrides onFailure. It toasts
					// the content string it is given.
					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(FastPayStepOneActivity.this, content,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "onSuccess()content=" + content);
						CardInfo result = CardInfo.fromJson(content);
						// When parsing yields null, no branch matches and the user sees no
						// message.
						if (result != null
								&& result.getStatus_code().equals("000000")) {
							// A card type of "02" is refused with not_support_credit, and no next
							// step starts.
							if (result.getBankCardType().equals("02")) {
								// 不支持信用卡
								Toast.makeText(FastPayStepOneActivity.this,
										getString(R.string.not_support_credit),
										Toast.LENGTH_SHORT).show();
							} else {
								// The typed number is copied into the CardInfo before it travels
								// as the CARD_INFO extra. This lets FastPayStepTwoActivity receive
								// the card number together with the server's card details.
								result.setBankCardNo(cardNo);
								Intent intent = new Intent(
										FastPayStepOneActivity.this,
										FastPayStepTwoActivity.class);
								intent.putExtra("CARD_INFO", result);
								startActivity(intent);
							}
						} else if (result != null
								&& result.getStatus_code().equals("099990")) {
							Utils.connectExpire(FastPayStepOneActivity.this);
						} else if (result != null) {
							Toast.makeText(FastPayStepOneActivity.this,
									result.getStatus_msg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			// Only the message is set, so other dialog properties keep ProgressDialog's defaults.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			dialog = progressDialog;
			break;
		default:
			// Any id other than FLAG_SYNC_DIALOG is left to BaseActivity's own handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
