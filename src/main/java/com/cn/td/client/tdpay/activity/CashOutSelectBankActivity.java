/*
 * Lets the user pick one card from the list passed in as "BANKCARD_LIST". A tap returns that item
 * under "BANKCARD" with RESULT_OK and closes the screen, and back closes it without setting a
 * result.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.td.client.tdpay.adapter.BankCardListViewAdapter;
import com.cn.td.client.tdpay.entity.BankList;
import com.td.app.swt.pay.R;

import java.util.List;

/**
 * 选择银行卡
 *
 */
public class CashOutSelectBankActivity extends BaseActivity implements View.OnClickListener{
  private static final String TAG = "CashOutSelectBankActivity------------>";
  private List<BankList.BankItem> bankList;
  private BankCardListViewAdapter adapter ;
  private ImageView backImageView;
  private ListView listView;
  private  BankList.BankItem detail = new BankList.BankItem();
  Context mContext;
  @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	TDPayApplication.mApplicationContext.addActivity(this);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.cashout_select_card_activity);
	// initData runs before initView because the adapter built in initView needs bankList.
	initData();
	initView();
}
  private void initData(){
	  mContext = this;
	  // The list is null if the launching intent carried no "BANKCARD_LIST" extra.
	  bankList = (List<BankList.BankItem>) getIntent().getSerializableExtra("BANKCARD_LIST");
  }
@Override
public void initView() {
	backImageView = (ImageView) findViewById(R.id.backImageView);
	listView = (ListView) findViewById(R.id.bankListView);
	backImageView.setOnClickListener(this);
	adapter = new BankCardListViewAdapter(mContext, bankList,false);
	listView.setAdapter(adapter);
	setItemOnClick();
}
@Override
public void onClick(View v) {
	switch(v.getId()){
	case R.id.backImageView:
		finish();
		break;
	}
}
private void setItemOnClick(){
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// The position indexes bankList directly, which works because the adapter was built
			// from the same list.
			detail = bankList.get(position);
			Intent intent = new Intent();
			intent.putExtra("BANKCARD", detail);
			setResult(RESULT_OK, intent);
			finish();
		}
	});
}
}
