/*
 * Shows the receivers of a pending transfer, with the total and the first receiver's description,
 * in a list that only displays them. Both the list and the total come from the launching intent.
 * The next button forwards the same list and total to TransferPayActivity, moving the total from
 * the TOTAL_AMT extra to TOTAL_SUM.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.td.client.tdpay.adapter.ReceiverAccountListViewAdapter;
import com.cn.td.client.tdpay.custom.Utility;
import com.cn.td.client.tdpay.entity.ReceiverAccountList;
import com.td.app.swt.pay.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转账交易--收款账户
 */
public class TransferReceiverAccountActivity extends BaseActivity implements OnClickListener {
	/**
	 * Id of the progress dialog built in onCreateDialog.
	 */
	private static final int FLAG_SYNC_DIALOG = 0;
	private static final String TAG = "TransferReceiverAccountActivity----->";
	Context mContext;
	private TextView amountTextView;
	private TextView receiveReasonTextView;
	private ListView listView;
	private Button nextBtn;
	private ImageView backImageView;
	private String totalSum;
	private List<ReceiverAccountList.ReceiverAccountInfo> receiveList;
	private ReceiverAccountListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfer_receiver_account_activity);
		initView();
	}

	@Override
	public void initView() {
		mContext = this;
		receiveList = (ArrayList<ReceiverAccountList.ReceiverAccountInfo>) getIntent().getSerializableExtra("RECEIVER_ARRAYLIST");
		totalSum = getIntent().getStringExtra("TOTAL_AMT");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		amountTextView = (TextView) findViewById(R.id.amountTextView);
		receiveReasonTextView = (TextView) findViewById(R.id.receiveReasonTextView);
		listView = (ListView) findViewById(R.id.accountListView);
		// Disabling the list keeps its rows from reacting to touches, since they are for display
		// only.
		listView.setEnabled(false);
		amountTextView.setText(totalSum);
		// Expects at least one receiver, because get(0) throws on an empty list.
		receiveReasonTextView.setText(receiveList.get(0).getDescription());
		backImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		adapter = new ReceiverAccountListViewAdapter(mContext, receiveList);
		listView.setAdapter(adapter);
		// Called after setAdapter so the helper works on the list once its adapter is set.
		Utility.setListViewHeightBasedOnChildren(listView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.nextBtn:
			Intent intent = new Intent(mContext, TransferPayActivity.class);

			// The cast selects the Serializable overload of putExtra. The list read from the
			// intent was an ArrayList.
			intent.putExtra("RECEIVER_ARRAYLIST", (Serializable) receiveList);
			intent.putExtra("TOTAL_SUM", totalSum);
			intent.setAction("ACTION_FROM_TRANSFER_TO_CASHIER_DESK");
			startActivity(intent);
			// This screen is not finished, so going back from the pay screen returns here.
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
			// Ids other than FLAG_SYNC_DIALOG fall back to the base implementation.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
