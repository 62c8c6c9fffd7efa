/*
 * Withdraws money from the user's balance to one of their bound bank cards. On creation it fetches
 * the bound cards, and a non-empty result goes through mHandler, which shows the first card. Each
 * resume fetches the balance into shared preferences under "cash", and the handler then copies
 * that value into the balance view. The user must request an SMS code first; that request starts a
 * 60-second countdown and sets hasSend. Confirm then checks the code, amount, password and stored
 * balance before calling userCashOut with currentBankCard. Tapping the card opens
 * CashOutSelectBankActivity, and its result replaces currentBankCard.
 */
package com.cn.td.client.tdpay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.VerifyCode;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.image.SmartImageView;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *提现
 *
 */
public class CashOutActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "CashOutActivity-------->";
	private static final int FLAG_SYNC_DIALOG = 0;
	private ImageView backImageView;
	private RelativeLayout bankCardRelativeLayout;
	private SmartImageView smartImageView;
	private TextView bankNameTextView;
	private TextView lastNumberTextView;
	private TextView cardTypeTextView;
	private EditText cashOutNumEditText,payPwdEditText,editCode;
	private TextView availabeBalanceTextView;
	private Button confirmBtn,btnSend;
	/**
	 * Starts as an empty item, so confirm can read its bank code and card number before the card
	 * list arrives. It is replaced by the first listed card or by the card the user picks.
	 */
	private BankList.BankItem currentBankCard = new BankList.BankItem();
	private Context mContext;
	private String userAccount,
				   cashOutAmt,
				   payPwd,
				   code;
	private List<BankList.BankItem> bankList;
	private static final int GET_DATA_SUCCESS = 1;
	private static final int FLAG_BALANCE_SUCCESS = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. View
	 * updates posted from the network callbacks therefore run on that looper.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// GET_DATA_SUCCESS is sent only after a non-empty list was appended, so index 0
				// exists here.
				currentBankCard = bankList.get(0);
				setData(currentBankCard);
				break;
			case FLAG_BALANCE_SUCCESS:
				
				// FLAG_BALANCE_SUCCESS is posted from onFinish even when the fetch failed, so this
				// shows whatever "cash" value is stored, which may come from an earlier fetch.
				availabeBalanceTextView.setText(TDPayApplication.mSharedPref.getSharePrefString("cash"));
				break;
		}
	};
	};
	private SmsCodeCount smsCodeCount;
	/**
	 * Gates the confirm button. It is set once a code is requested and is never reset in this
	 * class.
	 */
	private boolean hasSend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cashout_activity);
		initView();
		// Views are bound before initData, because initData starts the card request whose callback
		// writes to those views.
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from card selection or from the success screen,
		// so the balance check in confirm uses a fresh value when the fetch succeeds.
		getUserBalance();
	}
	@Override
	public void initView() {
		btnSend = (Button)findViewById(R.id.common_btn_send);
		btnSend.setOnClickListener(this);
		editCode = (EditText)findViewById(R.id.common_edit_num);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		bankCardRelativeLayout = (RelativeLayout) findViewById(R.id.bankCardRelativeLayout);
		smartImageView = (SmartImageView) findViewById(R.id.smartImageView);
		bankNameTextView = (TextView) findViewById(R.id.bankNameTextView);
		lastNumberTextView = (TextView) findViewById(R.id.lastNumberTextView);
		cardTypeTextView = (TextView) findViewById(R.id.cardTypeTextView);
		availabeBalanceTextView = (TextView) findViewById(R.id.availabeBalanceTextView);
		cashOutNumEditText = (EditText) findViewById(R.id.cashOutNumEditText);
		payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		bankCardRelativeLayout.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}
	private void initData() {
		mContext = this;
		bankList = new ArrayList<BankList.BankItem>();
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		getBankCardStatus();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backImageView:
			finish();
			break;
		case R.id.confirmBtn:
			// The balance last stored by getUserBalance, already passed through Utils.format; it
			// is empty if no fetch has succeeded yet.
			String cash = TDPayApplication.mSharedPref.getSharePrefString("cash");
			
			cashOutAmt = cashOutNumEditText.getText().toString().trim();
			payPwd = payPwdEditText.getText().toString().trim();
			code = editCode.getText().toString().trim();
			// The checks run in this order: code requested, code length, amount present, password
			// present, non-zero amount, then balance. The first one that fails shows its message
			// and stops the request.
			if(!hasSend){
				showCustomToast(getString(R.string.get_code_tip));
				return;
			}
			// The trimmed text is never null. Codes shorter than 6 characters are rejected and
			// longer ones pass.
			if(code == null || code.length()<6){
				showCustomToast(getString(R.string.code_length_tip));
				return;
			}
			if(TextUtils.isEmpty(cashOutAmt)){
				Toast.makeText(mContext, "请输入提现金额", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(payPwd)){
				Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			// Any input that Utils.format turns into "0.00" is rejected, for example "0" or
			// "0.00".
			if(Utils.format(cashOutAmt).equals("0.00")){
				Toast.makeText(mContext, "提现金额格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a result of -1 from AmountUtils.compareTo(cash, amount) blocks the request. The
			// message is filled with the stored cash value. With no balance stored yet, the server
			// checks the amount.
			if (!TextUtils.isEmpty(cash) && AmountUtils.compareTo(Double.parseDouble(cash),Double.parseDouble(Utils.format(cashOutAmt)))==-1){
				Toast.makeText(mContext, String.format(getString(R.string.balance_short), cash), Toast.LENGTH_SHORT).show();
				return;
			}
			// The raw trimmed amount is sent, not the formatted one. If the card list never
			// arrived, the bank code and card number come from the empty placeholder item.
			userCashOut(payPwd,cashOutAmt,currentBankCard.getBankCode(),currentBankCard.getCardNo());
			break;
		case R.id.bankCardRelativeLayout:
			Intent intent = new Intent(mContext,CashOutSelectBankActivity.class);
			// Request code 1 is the one onActivityResult handles.
			intent.putExtra("BANKCARD_LIST", (Serializable)bankList);
			startActivityForResult(intent, 1);
			break;
		case R.id.common_btn_send:
			//发送短信
			if(TextUtils.isEmpty(User.umobile)){
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("账号提示").setMessage("当前账号未绑定手机，立即绑定？").setPositiveButton("立即绑定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(mContext,BindMobileActivity.class);
									startActivity(intent);
								}
					});
					alert.setCancelable(false);
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ;
			}
			// The countdown lasts 60 s and ticks every second. Its ticks keep the button disabled,
			// so it cannot be pressed again until onFinish re-enables it.
			smsCodeCount = new SmsCodeCount(60 * 1000, 1000);
			smsCodeCount.start();
			getVerifyCode(User.umobile);
			// Set as soon as the request is issued, before the server replies, so a failed send
			// still lets confirm move on to the code check.
			hasSend = true;
			break;
		}
	}
	
	/**
	 * onTick shows the remaining seconds and greys out and disables the send button. onFinish
	 * restores the "get again" label, the green colour and the enabled state.
	 */
	class SmsCodeCount extends android.os.CountDownTimer{

        public SmsCodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {

            btnSend.setText(getString(R.string.get_again));
            btnSend.setBackgroundColor(Color.parseColor(getString(R.color.font_green)));
            btnSend.setEnabled(true);

        }

        public void onTick(long millisUntilFinished) {

            // Integer division drops the remainder: 59400 ms shows as 59 followed by the resume
            // suffix.
            btnSend.setText(millisUntilFinished / 1000 + getString(R.string.resume));
            btnSend.setBackgroundColor(Color.parseColor(getString(R.color.btn_bg_grey)));
            btnSend.setEnabled(false);

        }

    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode){
		case 1:
			// Only a request-1 result that returns RESULT_OK with data changes the card. Leaving
			// the picker with back keeps the current card.
			if(intent != null && resultCode == RESULT_OK){
				currentBankCard = (BankList.BankItem) intent.getSerializableExtra("BANKCARD");
				setData(currentBankCard);
			}
			break;
		}
	}
	private void setData(BankList.BankItem detail){
		// Only cards of type "01" are drawn. Any other type still becomes currentBankCard, but the
		// views keep showing the previous card.
		if(detail.getBankCardType().equals("01")){
			// The logo path is appended to Constant.ROOT_URL, and bank_logo_default is passed as
			// the fallback image.
			String imageUrl = Constant.ROOT_URL + detail.getBankLogo();
			smartImageView.setImageUrl(imageUrl,R.drawable.bank_logo_default);
			bankNameTextView.setText(detail.getBankName());
			lastNumberTextView.setText(getString(R.string.rear_number)+detail.getBankCardNumber());
			cardTypeTextView.setText(getString(R.string.depositCard));
		}
	}
	/**
	 * 用户提现
	 * @param payPassword 支付密码
	 * @param txAmt 提现金额
	 * @param bankCode 银行卡号编码
	 * @param cardNo 银行卡账号
	 */
	private void userCashOut(String payPassword,String txAmt,String bankCode,String cardNo){
		// The account and user name are read from shared preferences at call time. The SMS code is
		// taken from the code field that onClick filled in, not from a parameter.
		TDPayApi.getInstance().userCashOut(
				"3",
				TDPayApplication.mSharedPref.getSharePrefString("userAccount"),
				payPassword,
				TDPayApplication.mSharedPref.getSharePrefString("USERNAME"),
				bankCode,
				cardNo,
				txAmt,
				"",
				code,
				"07",
				new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						showLoadingDialog();
					}
					@Override
					public void onSuccess(String content) {
						Logger.d(TAG, "userCashOut------>content="+content);
						TDPayResponse result = TDPayResponse.parseEntity(content);
						if(result != null){
							// On "000000" the success screen opens with
							// ACTION_FROM_CASHOUT_SUCCESS and this activity stays open. If the
							// response cannot be parsed, nothing is shown.
							if(result.getStatus_code().equals("000000")){
								 Intent intent = new Intent(mContext,CashierDeskSuccessActivity.class);
								 intent.setAction("ACTION_FROM_CASHOUT_SUCCESS");
								 startActivity(intent);
							}else{
								 Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
							}
						}
					}
					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}
		});
	}
	
	private void getBankCardStatus(){
		TDPayApi.getInstance().getUserBindBankList(
				userAccount,
				new AsyncHttpResponseHandler(){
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
						Logger.d(TAG, "getUserBindBankList-->onSuccess()"+"content="+content);
						BankList detail = BankList.parseBankList(content);
						
						// A successful, non-empty list is appended to bankList and posted to the
						// handler. A success code with an empty list falls through to the final
						// branch and finishes the screen.
						if (detail != null && detail.getStatus_code().equals("000000") && detail.getList().size() >0) {
							bankList.addAll(detail.getList());
							mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
						}else if (detail == null) {
							// 响应无法解析
							return;
						}else if (detail.getStatus_code().equals("099990")) {
							Utils.connectExpire(mContext);
						}else if (detail.getStatus_code().equals("099999")) {
							Utils.reLogin(mContext);
						}else {
							try {
								// When USR_STATUS is "2" the user is sent to
								// FastPayStepOneActivity, otherwise a fast-pay prompt is shown. In
								// both cases the server message is shown and the activity finishes
								// after a one-second pause.
								if (TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS").equals("2")){
									Intent intent = new Intent(mContext,FastPayStepOneActivity.class);
									intent.setAction("ACTION_FROM_FASTPAY_START");
									startActivity(intent);
								} else {
									Toast.makeText(mContext, getString(R.string.fastpay_prompt), Toast.LENGTH_LONG).show();
								}
								Toast.makeText(mContext, detail.getStatus_msg(), Toast.LENGTH_SHORT).show();
								SystemClock.sleep(1000);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
			
				});
	}
	/**
	 * 获取用户余额
	 */
	private void getUserBalance(){
		TDPayApi.getInstance().getUserBalance(userAccount, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				// Posts the view refresh whether the request succeeded or failed.
				mHandler.sendEmptyMessage(FLAG_BALANCE_SUCCESS);
			}
			@Override
			public void onSuccess(String content) {

				Balance result = Balance.fromJson(content);
				// Both values are stored only on "000000" with a non-empty userAmt. "cash" is the
				// value the confirm button checks against.
				if (result.getStatus_code().equals("000000") && !TextUtils.isEmpty(result.getUserAmt())) {
					TDPayApplication.mSharedPref.putSharePrefString("cash",Utils.format(result.getCash()));
					TDPayApplication.mSharedPref.putSharePrefString("useramt", Utils.format(result.getUserAmt()));
				}

			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// FLAG_SYNC_DIALOG builds a ProgressDialog with the loading message, and other ids are
		// passed to the superclass.
		Dialog dialog = null;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			ProgressDialog syncDialog = new ProgressDialog(this);
			dialog = syncDialog;
			syncDialog.setMessage(getString(R.string.loading));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	 /**
	  * 发送验证码
	  * @param telphone
	  */
	 private void getVerifyCode(String telphone){
		 //获取随机数
			String random = String.valueOf(Utils.RandomNumber(8999)+1000);
			// The random value and the two fixed codes are sent with the phone number. The
			// countdown and hasSend were already set before this call.
			TDPayApi.getInstance().getMobileVerifyCode(
					telphone,
					random,
					"09",
					"07",
					new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(Throwable error, String content) {
							Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
							Logger.d(TAG, "onFailure "+content);
						}
						@Override
						public void onSuccess(String content) {
							Logger.d(TAG, "onSuccess--->"+" content="+content);
							VerifyCode result = VerifyCode.fromJson(content);
							// "000000" confirms the SMS was sent, and "099990" goes to the
							// connection-expiry handling. Unlike the card-list call, "099999" has
							// no re-login branch and is shown as a plain message.
							if(result.getStatus_code().equals("000000")){
								Toast.makeText(mContext, getString(R.string.sendSms_prompt), Toast.LENGTH_SHORT).show();
							}else if(result.getStatus_code().equals("099990")){
								Utils.connectExpire(mContext);
							}else{
								Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
							}
						}
			 			 
		 });
			
	 }
}
