/*
 * Shows the signed-in user's account screen (name, masked account, balance, bank card count and
 * bound mobile), reading each value from TDPayApplication.mSharedPref. Two requests through
 * TDPayApi refresh the card count and the balance. Their callbacks write results back into shared
 * preferences and then post an empty message to mHandler, which reads the stored values again and
 * updates the views. The card list is requested once at creation, while the balance is requested
 * on every resume and on each refresh broadcast, through a receiver registered in onCreate and
 * unregistered in onDestroy. Taps on the rows open other screens, and the card row picks its
 * target from the stored card count.
 */
package com.cn.td.client.tdpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

public class MainAccountActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private static final String TAG = "MainAccountActivity-------->";
    /** 控件 **/
    private RelativeLayout userInfoRelativeLayout, addCardRelativeLayout,
            bindMobileRelativeLayout, qr;
    private TextView userNameTextView, userAccountTextView, moneySumTextView,
            addCardUpTextView, addCardDownTextView, bindMobileTextView,
            mobileTextView;
    private ImageView arrowBindMobileImageView;
    /** 用户数据 **/
    private String userName, userAccount, totalSum;
    /**
     * Last card count read from preferences. onClick uses it to choose between the card list and
     * adding a first card, so it is only as current as the latest onResume or GET_DATA_SUCCESS
     * message.
     */
    private int cardListSize;
    /**
     * Codes for mHandler messages. The callbacks send them as empty messages, so the data itself
     * travels through shared preferences, not through the message.
     */
    private static final int GET_DATA_SUCCESS = 0;
    private static final int FLAG_BALANCE_SUCCESS = 1;
    /** Handler **/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_DATA_SUCCESS:
                // The card count is read back from the shared preferences written in
                // getBankCardStatus, not taken from the message. A count of zero offers a card.
                cardListSize = TDPayApplication.mSharedPref
                        .getSharePrefInteger("BankCardListNumber", 0);
                if (cardListSize > 0) {
                    addCardUpTextView.setText(getString(R.string.myCard));
                    addCardDownTextView.setText(String.format(
                            getString(R.string.total_card), cardListSize));
                } else {
                    addCardUpTextView.setText(getString(R.string.addCard));
                    addCardDownTextView.setText(getString(R.string.addCardPrompt));
                }
                break;
            // Shows the stored "useramt" whether or not the callback stored a new value, since
            // getUserBalance sends this message even when the status code is not "000000".
            case FLAG_BALANCE_SUCCESS:
                moneySumTextView.setText(TDPayApplication.mSharedPref
                        .getSharePrefString("useramt"));
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and the receiver: it sets userAccount, which both
        // requests send, and finds the views that the handler later writes to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_account_activity);
        initView();
        initData();
        registerBroadCast();
    }

    /**
     * Only the card list is fetched here; the balance is first requested in onResume, which
     * follows onCreate.
     */
    private void initData() {
        getBankCardStatus();
    }

    @Override
    public void initView() {
        mContext = this;
        qr = (RelativeLayout)findViewById(R.id.main_account_qr);
        qr.setOnClickListener(this);
        userInfoRelativeLayout = (RelativeLayout) findViewById(R.id.userInfoRelativeLayout);
        addCardRelativeLayout = (RelativeLayout) findViewById(R.id.addCardRelativeLayout);
        bindMobileRelativeLayout = (RelativeLayout) findViewById(R.id.bindMobileRelativeLayout);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        userAccountTextView = (TextView) findViewById(R.id.userAccountTextView);
        moneySumTextView = (TextView) findViewById(R.id.moneySumTextView);
        addCardUpTextView = (TextView) findViewById(R.id.addCardUpTextView);
        addCardDownTextView = (TextView) findViewById(R.id.addCardDownTextView);
        bindMobileTextView = (TextView) findViewById(R.id.bindMobileTextView);
        mobileTextView = (TextView) findViewById(R.id.mobileTextView);
        arrowBindMobileImageView = (ImageView) findViewById(R.id.arrowBindMobileImageView);

        // Starting values come from preferences, so the screen shows the last known data before
        // any request returns.
        userName = TDPayApplication.mSharedPref.getSharePrefString("USERNAME");
        userAccount = TDPayApplication.mSharedPref
                .getSharePrefString("userAccount");
        totalSum = TDPayApplication.mSharedPref.getSharePrefString("useramt");
        userNameTextView.setText(userName);
        userAccountTextView.setText("(" + Utils.hiddenMobile(userAccount)
                + ")");
        moneySumTextView.setText(totalSum);

        // A bound mobile is shown with its middle replaced by "****", keeping two leading and four
        // trailing characters. For example, "13800001234" becomes "13****1234". The stored number
        // needs at least four characters for these substrings.
        if (TDPayApplication.mSharedPref.getSharePrefBoolean(
                "bindMobileStatus", false)) {
            String str = TDPayApplication.mSharedPref
                    .getSharePrefString("bindMobile");
            mobileTextView.setText(new StringBuilder(str.substring(0, 2))
                    .append("****").append(str.substring(str.length() - 4))
                    .toString());
        } else {
            // Without a binding, the row shows User.umobile followed by a prompt to tap and bind.
            mobileTextView.setText(new StringBuilder(String.valueOf(User.umobile))
                    .append("(点击绑定手机)").toString());
        }

        userInfoRelativeLayout.setOnClickListener(this);
        addCardRelativeLayout.setOnClickListener(this);
        bindMobileRelativeLayout.setOnClickListener(this);

        findViewById(R.id.main_account_msg).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserBalance();
        cardListSize = TDPayApplication.mSharedPref.getSharePrefInteger(
                "BankCardListNumber", 0);
        if (cardListSize > 0) {
            addCardUpTextView.setText(getString(R.string.myCard));
            addCardDownTextView.setText(String.format(
                    getString(R.string.total_card), cardListSize));
        } else {
            addCardUpTextView.setText(getString(R.string.addCard));
            addCardDownTextView.setText(getString(R.string.addCardPrompt));
        }
        if (TDPayApplication.mSharedPref.getSharePrefBoolean(
                "bindMobileStatus", false)) {
            String str = TDPayApplication.mSharedPref
                    .getSharePrefString("bindMobile");
            // Here three leading characters are kept, so "13800001234" becomes "138****1234".
            // There is no else branch, so in the unbound state the text set in initView stays.
            mobileTextView.setText(new StringBuilder(str.substring(0, 3))
                    .append("****").append(str.substring(str.length() - 4))
                    .toString());
        }
    }

    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
        case R.id.userInfoRelativeLayout:
            mIntent = new Intent(mContext, AccountDetailActivity.class);
            startActivity(mIntent);
            break;
        case R.id.addCardRelativeLayout:
            // Reads the field rather than the preferences, so the choice follows the count last
            // shown.
            if (cardListSize > 0) {
                mIntent = new Intent(mContext, BankCardListActivity.class);
                startActivity(mIntent);
            } else {
                // With no cards, adding one is offered only when the stored USR_STATUS is "2"; in
                // any other state a toast shows instead.
                if (TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS").equals("2")) {
                    mIntent = new Intent(mContext, FastPayStepOneActivity.class);
                    // FastPayStepOneActivity is also opened by the mobile-binding row, so the
                    // action string tells the two entries apart.
                    mIntent.setAction("ACTION_FROM_FASTPAY_START");
                    startActivity(mIntent);
                } else {
                    Toast.makeText(mContext, getString(R.string.fastpay_prompt),
                            1).show();
                }
            }
            break;
        case R.id.bindMobileRelativeLayout:
            // Binding applies only to email accounts, and for other accounts this tap does
            // nothing. A first bind checks the pay password in FastPayStepOneActivity before
            // BindMobileActivity; a rebind goes there directly.
            if (User.isEmail) {
                if (!TDPayApplication.mSharedPref.getSharePrefBoolean(
                        "bindMobileStatus", false)) {
                    mIntent = new Intent(mContext, FastPayStepOneActivity.class);
                    mIntent.setAction("ACTION_TO_BIND_MOBILE");
                    startActivity(mIntent);
                }else{
                    mIntent = new Intent(mContext, BindMobileActivity.class);
                    mIntent.setAction("rebind");
                    startActivity(mIntent);
                }
                
            }
            break;
        case R.id.main_account_qr:
            Intent account = new Intent(mContext, AccountCodeActivity.class);
            startActivity(account);
            break;
        case R.id.main_account_msg:
            Intent msg = new Intent(mContext, AboutMessageActivity.class);
            startActivity(msg);
            break;
        default:
            break;
        }
    }

    /**
     * 获取CardList
     */
    private void getBankCardStatus() {
        // Asks for the cards bound to userAccount. Only a parsed list whose status is "000000"
        // changes anything. A failed parse or any other status leaves the stored count and the
        // view as they were.
        TDPayApi.getInstance().getUserBindBankList(userAccount,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        Logger.d(TAG, "getUserBindBankList--->onSuccess()" + "content=" + content);
                        BankList bankList = BankList.parseBankList(content);
                        if (bankList != null && bankList.getStatus_code().equals("000000")) {
                             // An empty list stores 0, so a count stored earlier does not stay.
                             TDPayApplication.mSharedPref
                                     .putSharePrefInteger(
                                             "BankCardListNumber",
                                             bankList.getList().size());
                             mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
                        }
                    }
                });
    }

    /**
     * 获取用户余额
     */
    private void getUserBalance() {
        // Asks for the balance of userAccount. Preferences change only on status "000000" with a
        // non-empty user amount, and then both "cash" and "useramt" are stored after passing
        // through Utils.format.
        TDPayApi.getInstance().getUserBalance(userAccount,
                new AsyncHttpResponseHandler() {

                    // Nothing happens when the request ends; all handling is in onSuccess.
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        Balance balance = Balance.fromJson(content);
                        if (balance.getStatus_code().equals("000000")) {
                            if (!TextUtils.isEmpty(balance.getUserAmt())) {
                                TDPayApplication.mSharedPref.putSharePrefString(
                                        "cash", Utils.format(balance.getCash()));
                                TDPayApplication.mSharedPref.putSharePrefString(
                                        "useramt", Utils.format(balance.getUserAmt())); // useramt是用于我的账户
                            }
                        }
                        // Sent after every success callback, even when nothing was stored, so the
                        // view then shows the previously stored amount.
                        mHandler.sendEmptyMessage(FLAG_BALANCE_SUCCESS);
                    }
                });
    }
    /**
     * Lets other screens ask for a fresh balance by broadcasting
     * ACTION_BROADCAST_REFRESH_USER_BALANCE at any time while this activity exists, not only while
     * it is resumed.
     */
    private BroadcastReceiver mReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_BROADCAST_REFRESH_USER_BALANCE".equals(intent.getAction())) {
                getUserBalance();
            }
        }
        
    };
    private void registerBroadCast(){
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_BROADCAST_REFRESH_USER_BALANCE");
        // Priority only orders ordered broadcasts, where it puts this receiver first for the
        // action.
        mFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, mFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, Android reports a leaked receiver
        // once the activity is destroyed.
        unregisterReceiver(mReceiver);
    }
}
