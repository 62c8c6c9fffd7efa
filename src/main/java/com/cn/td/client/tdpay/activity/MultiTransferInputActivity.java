/*
 * Collects the payee accounts and amounts for a multi-account transfer and checks them before the
 * confirm screen is opened. initView builds num blank rows in editList, and the adapter shows
 * them. In edit mode rows can be removed through mHandler, and Cancel restores a snapshot. On
 * Next, when every row is filled and none is the user's own account, the rows are copied into the
 * parallel accounts and amt arrays and sent to the server. The reply's names are joined with those
 * arrays by index into receiveList, and the total is compared with the cached cash balance to
 * choose between the confirm screen and a cash-in prompt.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.td.client.tdpay.adapter.EditAccountListViewAdapter;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.Utility;
import com.cn.td.client.tdpay.entity.EditAccountBean;
import com.cn.td.client.tdpay.entity.ReceiverAccountList;
import com.cn.td.client.tdpay.entity.ReceiverAccountList.ReceiverAccountInfo;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiTransferInputActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MultiTransferInputActivity----------->";
	private static final int FLAG_SYNC_DIALOG = 0;
	private Context mContext;
	private ImageView backImageView;
	private ListView listView;
	/**
	 * Rows shown by the adapter; every row change goes through this list and is then pushed with
	 * adapter.refresh.
	 */
	private List<EditAccountBean> editList=new ArrayList<EditAccountBean>();
	private EditAccountListViewAdapter adapter;
	private Button nextBtn,rightButton,leftButton;
	private int num;//列表项数量
	private String description;//多账户转账描述
	private String userAccount;//用户登录账号
	private String[] accounts;//输入的账户
	private String[] accountsArray;//输入账户对应的姓名
	private List<ReceiverAccountInfo> receiveList;
	private String totalSum;
	private double[] amt;//输入的金额
	/**
	 * Snapshot taken when edit mode starts; it is empty outside edit mode.
	 */
	private List<EditAccountBean> cloneList=new ArrayList<EditAccountBean>();
	/**
	 * True while rows can be removed; Next is disabled for that time and the flag is passed to the
	 * adapter on each refresh.
	 */
	private boolean isEdit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multi_transfer_activity);	
		initView();		
	}

	@Override
	public void initView() {
		mContext=this;	
		//保存收款人账户信息容器
		receiveList=new ArrayList<ReceiverAccountInfo>();
		// The row count arrives as a string extra; a missing or non-numeric value makes parseInt
		// throw.
		num=Integer.parseInt(getIntent().getStringExtra("MULTI_TRANSFER_NUM"));
		description=getIntent().getStringExtra("MULTI_TRANSFER_DESCRIPTION");
		userAccount=TDPayApplication.mSharedPref.getSharePrefString("userAccount");
		backImageView=(ImageView) findViewById(R.id.backImageView);
		nextBtn=(Button)findViewById(R.id.nextBtn);	
		rightButton=(Button)findViewById(R.id.rightButton);
		leftButton=(Button)findViewById(R.id.leftButton);
		listView=(ListView) findViewById(R.id.inputListview);
		backImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		// Ids start at 1, and each row starts with empty strings, so isInputAll treats fresh rows
		// as unfilled.
		for(int i=1;i<=num;i++){
			EditAccountBean detail=new EditAccountBean();
			detail.setId(i);
			detail.setReceiverAccounts("");
			detail.setTransferNum("");
			editList.add(detail);
		}
		// The adapter is given mHandler; that handler removes a row when it gets a message whose
		// what is 1.
		adapter=new EditAccountListViewAdapter(mContext, mHandler,editList,num,isEdit);
		listView.setAdapter(adapter);
		// The list's height is recomputed after each change in row count.
		Utility.setListViewHeightBasedOnChildren(listView);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backImageView:
			finish();
			break;
		case R.id.nextBtn:	
			if(isInputAll(editList)){
				// Any row whose account equals the login account stops the flow before the request
				// is sent.
				for(EditAccountBean detail:editList){
					if(detail.getReceiverAccounts().equals(userAccount)){
						//填写自己账号
						Toast.makeText(mContext, getString(R.string.not_account_to_yourself), Toast.LENGTH_SHORT).show();									
						return;
					}
				}
				int accountNums=editList.size();
				accounts=new String[accountNums];
				amt=new double[accountNums];
				accountsArray=new String[accountNums];
				// accounts and amt are kept as fields because onSuccess reads them later by the
				// same index i.
				for(int i=0;i<accountNums;i++){
					accounts[i]=editList.get(i).getReceiverAccounts();
					amt[i]=Double.parseDouble(Utils.format(editList.get(i).getTransferNum()));
					Logger.d(TAG, "accounts"+i+"="+accounts[i]);
					Logger.d(TAG, "amt"+i+"="+amt[i]);
				}
				// The reply arrives asynchronously in the handler built by getReceiverAccountInfo.
				getReceiverAccountInfo(userAccount,String.valueOf(accountNums), accounts);
			}
			else{
				Toast.makeText(mContext, getString(R.string.input_all), Toast.LENGTH_SHORT).show();			
				return;
			}
			break;
		case R.id.rightButton:
			// Entering edit mode snapshots the rows into cloneList so Cancel can restore them. The
			// snapshot holds the same bean objects, so it restores which rows exist and their
			// order. Leaving by this button clears the snapshot and keeps the edits.
			cloneList.clear();
			if(isEdit){
				isEdit=false;
				rightButton.setText(getString(R.string.edit));
				backImageView.setVisibility(View.VISIBLE);
				leftButton.setVisibility(View.GONE);
				nextBtn.setEnabled(true);
			}else {
				isEdit=true;
				rightButton.setText(getString(R.string.complete));
				backImageView.setVisibility(View.GONE);
				leftButton.setVisibility(View.VISIBLE);
				nextBtn.setEnabled(false);
				cloneList.addAll(editList);
			}
			// Both branches refresh with editList; only Cancel refreshes with the snapshot.
			adapter.refresh(editList,isEdit);
			break;
		case R.id.leftButton:
			isEdit=false;
			rightButton.setText(getString(R.string.edit));
			backImageView.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			nextBtn.setEnabled(true);	
			adapter.refresh(cloneList, isEdit);
			// editList is cleared after the refresh and then refilled from cloneList, which holds
			// the rows as they were when edit mode began.
			editList.clear();
			editList.addAll(cloneList);
			Utility.setListViewHeightBasedOnChildren(listView);
			break;
		}
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			// arg1 is the row index. A list with one row ignores the message, so at least one row
			// always remains.
			if(msg.what==1){
				if(editList.size()!=1){
					editList.remove(msg.arg1);
					adapter.refresh(editList,isEdit);
					Utility.setListViewHeightBasedOnChildren(listView);
				}
			}		
		}
	};
	//是否完成填写
	private boolean isInputAll(List<EditAccountBean> editList) {
			boolean flag=true;
		for(EditAccountBean detail:editList){
			if(detail.getReceiverAccounts().equals("")||detail.getTransferNum().equals("")){
				flag=false;
				break;
			}
		}
		return flag;
	}
	/**
	 * Shows the loading dialog on start and hides it on finish. A failure shows the reply content
	 * as a toast.
	 */
	private void getReceiverAccountInfo(String userAccount,String nums,String[] queryAccount){
		TDPayApi.getInstance().getReceiverAccountInfo(userAccount,nums, queryAccount, new AsyncHttpResponseHandler(){
			@Override
			public void onStart(){
				showLoadingDialog();
			}
			@Override
			public void onFinish(){
				dismissLoadingDialog();				
			}
			@Override
			public void onFailure(Throwable error, String content){
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String content){
				Logger.d(TAG, "getReceiverAccountInfo ----->onSuccess()"+"content="+content);
				ReceiverAccountList result=ReceiverAccountList.fromJson(content);
				if(result!=null&&result.getStatus_code().equals("000000")){					
					// The lookup only proceeds when the status code is 000000 and isValid is set;
					// otherwise the not-exist toast is shown.
					if(result.isValid){	
						accountsArray=result.getReceiverAccountArray();
						receiveList.clear();
						// The loop runs over the server's name array and pairs entry i with
						// accounts[i] and amt[i].
						for(int i=0;i<accountsArray.length;i++){
							ReceiverAccountInfo detail=new ReceiverAccountInfo();
							detail.setDescription(description);
							//只显示姓，名字用*代替
							detail.setReceiverName(accountsArray[i].substring(0, 1)+accountsArray[i].substring(1).replaceAll(".", "*"));
							detail.setReceiverAccounts(accounts[i]);
							detail.setTransferNum(amt[i]);
							receiveList.add(detail);
						}
																	
						//计算多账户转账各账户总金额				
						totalSum=totalAmount(receiveList);
						String cash=TDPayApplication.mSharedPref.getSharePrefString("cash");
						// A result of -1 opens the cash-in prompt; any other result opens the
						// confirm screen.
						int compare=AmountUtils.compareTo(Double.parseDouble(cash), Double.parseDouble(Utils.format(totalSum)));
						if(compare==-1){
							//余额不足
							createCashInDialog();
						}else{
							Intent intent=new Intent(mContext, TransferReceiverAccountActivity.class);
							// ArrayList is Serializable, and its ReceiverAccountInfo entries must
							// be too for this extra to be written.
							intent.putExtra("RECEIVER_ARRAYLIST", (Serializable) receiveList);
							intent.putExtra("TOTAL_AMT", totalSum);
							startActivity(intent);
						}					             																			
					}else{
						Toast.makeText(mContext, getString(R.string.not_exist_account), Toast.LENGTH_SHORT).show();
					}
				}else
				{
					// A reply that cannot be parsed ends here silently, with no toast.
					if(result==null){
						return;
					}
					// 099990 and 099999 lead to separate session handlers; any other code shows
					// the server's message.
					if(result.getStatus_code().equals("099990")){
						//链接失效
						Utils.connectExpire(mContext);
					}else if(result.getStatus_code().equals("099999")){						
						Utils.reLogin(mContext);
					}
					else{
						Toast.makeText(mContext, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Adds the double amounts and formats the sum; for example, 10.5 and 20.25 give "30.75" before
	 * Utils.format is applied.
	 */
	private String totalAmount(List<ReceiverAccountInfo> receiveList){
		double totalSum=0.0;
		for(int i=0;i<receiveList.size();i++){
			totalSum+=receiveList.get(i).getTransferNum();
		}	
		return Utils.format(String.valueOf(totalSum));   
	  } 
	/**
	 * 提示余额不足，连接至收银台
	 */
	private void createCashInDialog(){
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.not_enough_money_title))
		.setMessage(getString(R.string.not_enough_money_msg))
		.setPositiveButton(getString(R.string.goto_cash), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent cashIn_Intent=new Intent(mContext, CashierDeskActivity.class);
				cashIn_Intent.setAction("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN");
				startActivity(cashIn_Intent);
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();					
			}
		})
		.create().show();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FLAG_SYNC_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.loading));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private void addTextWatcher(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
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
				String editable = s.toString();
				String regular="^(([0-9]\\d{0,9})|([0-9][0-9]{0,9})\\.[0-9]{0,2})$";
				int tempSelection = selectionStart;
				if (editable == null || "".equals(editable)) {
					return;
				} else {
					boolean resulet_start = editable.matches(regular);
					if (!resulet_start) {
						s.delete(selectionStart, selectionEnd);
						et.setText(s);				
						et.setSelection(tempSelection);
					}
				}
			}
		});
	}
}
