/*
 * Fetches the prepaid cards bound to the stored userAccount and shows them in a list, with a
 * button that starts the add-card flow. onCreate builds the views first, then initData sets the
 * context and list and sends the request. The callback fills the adapter only when the response
 * parses, has status 000000 and holds at least one card. It also caches the card count under
 * PreCardListNum, which the delete screen reads and decrements.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.td.client.tdpay.adapter.PreCardListViewAdapter;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.Utility;
import com.cn.td.client.tdpay.entity.PreCardList;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:  预付卡列表界面
 */
public class PreCardListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by addAll in the request callback; the adapter receives this same list instance.
     */
    private List<PreCardList.PreCardItem> preCardList;//绑定的预付卡列表
    private ListView listView;
    private PreCardListViewAdapter adapter;
    private ImageView backImageView;//返回
    private Button addCardBtn;//添加预付卡
    /**
     * Set in initData before the request whose callback uses it for the adapter, toasts and
     * connectExpire.
     */
    Context mContext;
    private String userAccount;
    private static final String TAG = "PreCardListActivity------------>";
    private static final int FLAG_SYNC_DIALOG = 0;// 同步数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TDPayApplication.mApplicationContext.addActivity(this);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pre_card_activity);
        initView();
        // Runs after initView so that listView exists by the time the response arrives.
        initData();
    }

    private void initData() {
        mContext = this;
        preCardList = new ArrayList<PreCardList.PreCardItem>();
        userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
        getPreCardStatus();
    }

    @Override
    public void initView() {
        backImageView =(ImageView)findViewById(R.id.backImageView);
        addCardBtn = (Button) findViewById(R.id.addCardBtn);
        listView = (ListView) findViewById(R.id.bankListView);
        backImageView.setOnClickListener(this);
        addCardBtn.setOnClickListener(this);
    }

    /**
     * @description:请求已绑定的预付卡信息
     */
    private void getPreCardStatus() {
        TDPayApi.getInstance().getPreCardList(userAccount, new AsyncHttpResponseHandler() {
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
                Logger.d(TAG, "getPreCardList-->onSuccess()content=" + content);
                PreCardList list = PreCardList.parseEntityList(content);
                // The null check comes first so getStatus_code is never called on an unparsed
                // response. A 000000 reply with an empty list falls through to the status_msg
                // toast.
                if(list!=null && list.getStatus_code().equals("000000") && list.getList().size()>0){
                    //缓存数据，预付卡的张数
                    TDPayApplication.mSharedPref.putSharePrefInteger("PreCardListNum", list.getCardSize());
                    preCardList.addAll(list.getList());
                    adapter = new PreCardListViewAdapter(mContext, preCardList,true);//预付卡列表，设为true
                    listView.setAdapter(adapter);
                    Utility.setListViewHeightBasedOnChildren(listView);
                }else if(list == null){
                    //响应无法解析
                    return;
                }else if(list.getStatus_code().equals("099990")){
                    Utils.connectExpire(mContext);
                }
                else{
                    Toast.makeText(mContext, list.getStatus_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.backImageView:
                finish();
                break;
            case R.id.addCardBtn:
                //添加预付卡
                Intent intent = new Intent(mContext, FastPayStepOneActivity.class);
                intent.setAction("ACTION_ADD_PRECARD_START");
                startActivity(intent);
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
}
