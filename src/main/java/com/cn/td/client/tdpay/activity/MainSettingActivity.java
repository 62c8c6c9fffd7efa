/*
 * Shows the account settings screen and routes each row tap to another screen, a dialog or an
 * update check. The user's review status is parsed from the "USR_STATUS" preference into
 * userStatus and userStatusString, so initData must run before initView sets the status label.
 * When the activity restarts, getUserInfo refetches the profile, writes it back to preferences and
 * posts message 1000 to the handler, which rereads the preference on the main thread and refreshes
 * the label. Logout clears the session state in the request's start callback and then restarts the
 * app at InitActivity once the request finishes.
 */
package com.cn.td.client.tdpay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.AboutActivity;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.td.app.swt.pay.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MainSettingActivity--------------->";
	private Context mContext ;
	private RelativeLayout realNameRelativeLayout;
	private RelativeLayout passwordManageRelativeLayout;
	private RelativeLayout customTelephoneRelativeLayout;
	private RelativeLayout updateRelativeLayout;
	private RelativeLayout aboutme;
	private RelativeLayout feedBackRelativeLayout;
	private RelativeLayout versionDescriptionRelativeLayout;
	private Button quitBtn;
	private TextView phoneTextView;
	private TextView statusTextView;
	private Button updateNewButton;
	private String userStatusString;
	private int userStatus;

	private RelativeLayout share;
	private TextView tv_location;

    private ImageView statusArrowImageView;
	private static final int FLAG_SYNC_DIALOG = 0;
	private static final String USER_IS_PASSED = "2";
	/**
	 * Created during construction on the main thread, so it runs on the UI thread and can update
	 * statusTextView from the network callback. It only reacts to what == 1000, the message
	 * getUserInfo sends after storing a fresh "USR_STATUS". A non-numeric value is caught before
	 * the label changes, so the old text stays.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1000){
				try {
					System.out.println("刷新用户信息...................");
					userStatus = Integer.parseInt(TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS"));
					userStatusString = switchStatus(userStatus);
					statusTextView.setText(userStatusString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting_activity);
		// Must come first: initView copies userStatusString into statusTextView, and that string
		// is only set here.
		initData();
		initView();
	}

	@Override
	public void initView() {
		tv_location = (TextView) findViewById(R.id.tv_mylocation);
		findViewById(R.id.setting_share).setOnClickListener(this);
		aboutme = (RelativeLayout) findViewById(R.id.panel_about);
		quitBtn = (Button) findViewById(R.id.quitBtn);
		phoneTextView = (TextView) findViewById(R.id.phoneTextView);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		updateNewButton = (Button) findViewById(R.id.updateNewButton);

		realNameRelativeLayout = (RelativeLayout) findViewById(R.id.realNameRelativeLayout);
		passwordManageRelativeLayout = (RelativeLayout) findViewById(R.id.passwordManageRelativeLayout);
		customTelephoneRelativeLayout = (RelativeLayout) findViewById(R.id.customTelephoneRelativeLayout);
		feedBackRelativeLayout = (RelativeLayout) findViewById(R.id.feedBackRelativeLayout);
		versionDescriptionRelativeLayout = (RelativeLayout) findViewById(R.id.versionDescriptionRelativeLayout);
		updateRelativeLayout = (RelativeLayout) findViewById(R.id.updateRelativeLayout);
		statusArrowImageView = (ImageView) findViewById(R.id.statusArrowImageView);
		
		findViewById(R.id.setting_mylocation).setOnClickListener(this);
		
		// callTellphone later dials whatever text this view holds, so this resource string is also
		// the number that gets called.
		phoneTextView.setText(getResources().getString(R.string.custom_service_phone));
		statusTextView.setText(userStatusString);
		
		// User.hasUpdate is a static flag read once per creation; the button is not hidden again
		// if it later becomes false.
		if(User.hasUpdate){
			updateNewButton.setVisibility(View.VISIBLE);
			Log.d(TAG, "有更新-----");
		}
		
		quitBtn.setOnClickListener(this);
		realNameRelativeLayout.setOnClickListener(this);
		passwordManageRelativeLayout.setOnClickListener(this);
		customTelephoneRelativeLayout.setOnClickListener(this);
		feedBackRelativeLayout.setOnClickListener(this);
		versionDescriptionRelativeLayout.setOnClickListener(this);
		updateRelativeLayout.setOnClickListener(this);
		aboutme.setOnClickListener(this);
		// The location label keeps its layout text when no location has been stored.
		if (!TextUtils.isEmpty(User.ulocation))
			tv_location.setText(User.ulocation);
	}

	public void initData() {
		mContext = this;
		try {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric preference;
			// it is caught here, so userStatus keeps its previous value (0 on a fresh activity)
			// and the label shows the first status string.
			userStatus = Integer.parseInt(TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		userStatusString = switchStatus(userStatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realNameRelativeLayout:
				Intent intent = new Intent(mContext, FastPayStartActivity.class);
				// Statuses 0 and 3 open FileSwitchWays. Any other value, including 1, 2 or an
				// unknown number, opens FastPayStartActivity with the current label as
				// "prompt_status", under request code 10. For example, userStatus 1 goes to
				// FastPayStartActivity.
				if((userStatus!=0&&userStatus!=3)){
					intent.setAction("ACTION_FROM_SETTING_TO_VERTIFY");
					intent.putExtra("prompt_status", userStatusString);
					startActivityForResult(intent, 10);
				}else{
					Intent i = new Intent(mContext, FileSwitchWays.class);
					startActivity(i);
				}
			break;
		case R.id.passwordManageRelativeLayout:
			Intent passwordManage_Intent = new Intent(this,PasswordManageActivity.class);
			startActivity(passwordManage_Intent);
			break;
		case R.id.customTelephoneRelativeLayout:
			callTellphone();
			
			
			break;
		case R.id.setting_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
			shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share));
			// Makes a separate task for the chooser activity the share intent starts.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		case R.id.setting_mylocation:
			Intent location = new Intent(this,GDMapView.class);
			startActivity(location);
			break;
		case R.id.updateRelativeLayout:
			// Forces a check whatever the update settings say, and turns off the automatic popup
			// so the listener below decides what to show.
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.forceUpdate(this);	
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Only statuses 0, 1 and 3 are handled; any other result from the update agent
					// is ignored without feedback.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, getString(R.string.is_latest), Toast.LENGTH_SHORT)
								.show();
						break;
					case 3: // time out
						Toast.makeText(mContext, getString(R.string.check_net), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});

			break;
		case R.id.panel_about:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.quitBtn:
			logoutDialog();
			break;
		default:
			break;
		}
	}

	private void logoutDialog() {
		new AlertDialog.Builder(
				mContext)
				.setMessage(getString(R.string.quit_title))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	private void callTellphone() {
		new AlertDialog.Builder(
				mContext)
				.setMessage(getString(R.string.custom_service_phone))
				.setPositiveButton(getString(R.string.call),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent_phone = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ phoneTextView.getText()
																.toString()));
								startActivity(intent_phone);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	private void logout() {
		// The server response is never inspected: onSuccess is empty and all navigation happens in
		// onFinish.
		TDPayApi.getInstance().userLogout(
				TDPayApplication.mSharedPref.getSharePrefString("userAccount"),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
					}

					@Override
					public void onStart() {
						// Local session state is wiped in onStart, before the request goes out, so
						// the user is logged out on this device however the request ends.
						User.umobile = null;
						User.ustatus = null;
						TDPayApplication.mSharedPref.putSharePrefInteger(
								"SWITCH_STATUS", 0);
						TDPayApplication.mSharedPref.putSharePrefBoolean(
								"logout", true);
						
						TDPayApplication.mSharedPref.putSharePrefString("avatar_url", "");
						// Stores null rather than an empty string for the sign key, unlike the
						// avatar URL above.
						TDPayApplication.mSharedPref.putSharePrefString("SignKey", null);
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
						try {
							
							// The action "0" is passed to InitActivity along with the
							// task-clearing flag.
							Intent intent = new Intent(mContext,
									InitActivity.class).setAction("0");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);

							MainSettingActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even if starting InitActivity threw, so every tracked activity is
						// closed either way.
						TDPayApplication.mApplicationContext.finishAllActivity();
					}
				});
	}

	/**
	 * 0_未审核 1_审核中 2_审核通过 3_审核未通过
	 */
	private String switchStatus(int userStatus) {
		// Maps a review status code to its entry in R.array.user_status by index. Codes 0 to 3
		// pick entries 0 to 3, and any other code returns the empty string, which blanks the
		// label.
		String status = "";

		String[] statusArray = getResources().getStringArray(R.array.user_status);
		switch (userStatus) {
		case 0:
			status = statusArray[0];
			break;
		case 1:
			status = statusArray[1];
			break;
		case 2:
			status = statusArray[2];
			break;
		case 3:
			status = statusArray[3];
			break;
		default:
			break;
		}

		return status;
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
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("activity__result=="+resultCode);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Refreshes the review status whenever the user comes back to this screen. For
			// example, after verification finishes in FastPayStartActivity, the label updates once
			// the profile request succeeds.
			getUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 拉取用户信息并刷新认证状态
	 */
	private void getUserInfo() {
		String userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount", "");

		// Only status code "000000" updates anything; other codes and failures leave the stored
		// profile and label unchanged.
		TDPayApi.getInstance().getUserInfo(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "onSuccess()content="+content);
				
				UserInfo result = UserInfo.fromJson(content);
				if (result.getStatus_code().equals("000000")) {
					TDPayApplication.mSharedPref.putSharePrefString("USRID", result.getUserId());
					TDPayApplication.mSharedPref.putSharePrefString("USERNAME", result.getUserName());
					TDPayApplication.mSharedPref.putSharePrefString("USERNO", result.getUserNumber());
					TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", result.getUser_status());
					TDPayApplication.mSharedPref.putSharePrefString("EMAIL", result.getEmail());
					TDPayApplication.mSharedPref.putSharePrefString("avatar_url", result.getUserImage());
					
					// Sent only after "USR_STATUS" is written, because the handler reads the
					// status back from preferences, not from result.
					MainSettingActivity.this.handler.sendEmptyMessage(1000);
				}
			}
		});
	}
}
