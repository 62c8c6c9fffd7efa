/*
 * Asks for the payment password and sends an unbind request for the prepaid card passed in the
 * precard_no extra. After a successful unbind it lowers the card count cached under
 * PreCardListNum, which PreCardListActivity writes. The new count decides where to go: back to the
 * card list when cards remain, otherwise to FastPayStepOneActivity to add a card. A progress
 * dialog covers the request through the same showDialog and onCreateDialog pair as the other card
 * screens.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

/**
 * @description:  预付卡删除页面
 */
public class PreCardDeleteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreCardDeleteActivity---------->";

    private ImageView titleBackImageView;
    private EditText payPwdEditText;
    private Button confirmBtn;
    private Context mContext;

    private String preCardNo;//预付卡号
    private String payPwd;//支付密码
    private static final int FLAG_SYNC_DIALOG = 0;// 同步数据
    /**
     * With strict comparisons (> 5 and < 21) the accepted lengths are 6 to 20, the same range the
     * add screen checks with inclusive 6 and 20.
     */
    private static final int MIN_LENGTH = 5; //密码长度验证，下限（不含）
    private static final int MAX_LENGTH = 21; //密码长度验证，上限（不含）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_precard_activity);
        TDPayApplication.mApplicationContext.addActivity(this);
        initView();
        // Read after initView; it is only used on a confirm click, so this order does not affect
        // it.
        preCardNo = getIntent().getStringExtra("precard_no"); //页面传过来的 预付卡号
    }

    @Override
    public void initView() {
        mContext = this;
        titleBackImageView = (ImageView) findViewById(R.id.titleBackImageView);
        payPwdEditText = (EditText) findViewById(R.id.payPwdEditText);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        titleBackImageView.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.titleBackImageView:
                finish();
                break;
            //确认
            case R.id.confirmBtn:
                // Kept in a field as well as passed on; trimming first means surrounding spaces
                // are not counted toward the length.
                payPwd = payPwdEditText.getText().toString().trim();
                // An empty password toasts input_all; a non-empty one that fails the length or
                // pattern check toasts pwd_prompt instead.
                if (!TextUtils.isEmpty(payPwd)) {
                    if (payPwd.length() > MIN_LENGTH && payPwd.length() < MAX_LENGTH && ExpresssoinValidateUtil.isPassword(payPwd)) {
                        unBindPreCard(TDPayApplication.mSharedPref.getSharePrefString("userAccount"),preCardNo,payPwd);
                    }else{
                        Toast.makeText(mContext,getString(R.string.pwd_prompt),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext,getString(R.string.input_all),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * @param userAccount 用户账号
     * @param bankCardNo  预付卡号
     * @param payPassword 支付密码
     * @description：解绑预付卡
     */
    private void unBindPreCard(String userAccount, String bankCardNo, String payPassword) {

        TDPayApi.getInstance().unBindPreCard(userAccount, bankCardNo, payPassword, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDialog(FLAG_SYNC_DIALOG);
            }

            @Override
            public void onFinish() {
                removeDialog(FLAG_SYNC_DIALOG);
            }

            @Override
            public void onSuccess(String content) {
                Logger.d(TAG, "unBindPreCard---------> content" + content);
                TDPayResponse result = TDPayResponse.parseEntity(content);
                //状态码为成功的
                if (result.getStatus_code().equals("000000")) {
                    Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    //更新缓存的预付卡张数
                    int cardNum = TDPayApplication.mSharedPref.getSharePrefInteger("PreCardListNum");
                    cardNum = cardNum - 1;
                    TDPayApplication.mSharedPref.putSharePrefInteger("PreCardListNum", cardNum);
                    Intent intent;
                    //还有剩余的卡
                    if (cardNum > 0) {
                        intent = new Intent(mContext, PreCardListActivity.class);
                        // CLEAR_TOP finishes the activities above an existing PreCardListActivity
                        // in the task. Without SINGLE_TOP that instance is recreated too, so its
                        // onCreate loads the list again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        //添加预付卡
                        intent = new Intent(mContext, FastPayStepOneActivity.class);
                        intent.setAction("ACTION_ADD_PRECARD_START");
                    }
                    startActivity(intent);
                    // Closed in both branches so that back navigation does not return to the
                    // deleted card's page.
                    finish();

                } else if (result.getStatus_code().equals("099990")) {
                    Utils.connectExpire(mContext);
                } else {
                    Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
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
}
