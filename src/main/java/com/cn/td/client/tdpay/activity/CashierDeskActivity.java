/*
 * Takes a top-up amount, limits typing to up to ten integer digits with at most two decimals, and
 * creates a pay order through userCashInUnion. On "000000" it opens CashierDeskConfirmPayActivity
 * with the order number, the formatted amount and the action this screen was started with.
 * "099990" and "099999" go to the session handlers, and other codes show the server message.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.PayOrderNo;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 *收银台页面
 *
 */
public class CashierDeskActivity extends BaseActivity implements View.OnClickListener{
    private static final int FLAG_SYNC_DIALOG = 0;
    private static final String TAG ="CashierDeskActivity------------>";
    private ImageView titleBackImageView;
    private EditText inputNumEditText;
    private Button nextBtn;
    private String amtNum,action,userAccount;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TDPayApplication.mApplicationContext.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cashier_desk_activity);
        initView();
    }
    @Override
    public void initView() {
        mContext=this;
        // The launching action is kept so it can be forwarded unchanged to the confirm screen.
        action = getIntent().getAction();
        userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
        titleBackImageView=(ImageView)findViewById(R.id.title_back);
        inputNumEditText=(EditText)findViewById(R.id.inputNumEditText);
        nextBtn=(Button)findViewById(R.id.nextBtn);
        titleBackImageView.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        inputNumEditText.addTextChangedListener(textWatcher);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.nextBtn:
                if(!TextUtils.isEmpty(inputNumEditText.getText().toString().trim())){
                    amtNum = Utils.format(inputNumEditText.getText().toString().trim());
                    // amtNum is kept in a field so that onSuccess passes the same formatted value
                    // as CASH_IN_AMT.
                    if (!amtNum.equals("0.00")) {
                        cashInUnion("1", "01", amtNum, userAccount);
                    }else {
                        Toast.makeText(mContext, getString(R.string.cash_not_valid), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, getString(R.string.cash_in_not_null), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
	/**
	 * @param orderType 充值类型
	 * @param chargeWay 充值方式
	 * @param txAmount  充值金额
	 * @param userAccount 用户号
	 */

    private void cashInUnion(String orderType,String chargeWay,String txAmount,String userAccount){
        TDPayApi.getInstance().userCashInUnion(
                orderType,
                chargeWay,
                txAmount,
                userAccount,
                "",
                "UPMP",
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        // Removes any dialog created through onCreateDialog with this id, and also
                        // dismisses the base loading dialog.
                        removeDialog(FLAG_SYNC_DIALOG);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String content) {
                        Logger.d(TAG, "content = "+content);
                        PayOrderNo result = PayOrderNo.fromJson(content);
                        // An unparseable response would fail on getStatus_code here, since the
                        // result is not null-checked.
                        if(result.getStatus_code().equals("000000")){
                            Intent cashIntent = new Intent(mContext, CashierDeskConfirmPayActivity.class);
                            cashIntent.setAction(action);
                            Logger.d(TAG, "action" + action);
                            cashIntent.putExtra("PAY_NO", result.getPayOrdNo());
                            cashIntent.putExtra("CASH_IN_AMT", amtNum);
                            startActivity(cashIntent);
                        }else if (result.getStatus_code().equals("099990")) {
                            Utils.connectExpire(mContext);
                        } else if (result.getStatus_code().equals("099999")) {
                            Utils.reLogin(mContext);
                        }else {
                            Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
    /**
     * beforeTextChanged records where the edit starts and onTextChanged records the new length.
     * afterTextChanged deletes from that start to the end of the text when the result fails the
     * pattern. For example, typing "5" after "12.34" gives "12.345", and delete(5,6) restores
     * "12.34". A letter typed into "12.34" after the "1" cuts the text back to "1".
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            selectionEnd = s.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            selectionStart = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text=s.toString();
            // This accepts 1 to 10 digits, optionally followed by a dot and 0 to 2 digits. So
            // "12." and "007" pass, while ".5", "1.234" and eleven digits fail.
            String regular = "^(([0-9]\\d{0,9})|([0-9][0-9]{0,9})\\.[0-9]{0,2})$";
            int tempSelection = selectionStart;
            // Empty text is skipped, so the field can be cleared.
            if (text!=null && !"".equals(text)) {
                boolean resulet_start = text.matches(regular);
                if (!resulet_start) {
                    s.delete(selectionStart, selectionEnd);
                    // setText runs this watcher again on the shortened text before the cursor is
                    // put back at the edit start.
                    inputNumEditText.setText(s);
                    inputNumEditText.setSelection(tempSelection);
                }
            }
        }
    };
    @Override
    protected Dialog onCreateDialog(int id) {
        // FLAG_SYNC_DIALOG builds a ProgressDialog with the loading message, and other ids go to
        // the superclass.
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

}
