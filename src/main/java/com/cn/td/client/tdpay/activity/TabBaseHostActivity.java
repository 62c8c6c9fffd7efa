/*
 * Hosts a four-tab screen whose tabs each launch their own activity, and on creation pulls the
 * user's mobile binding, bank cards, profile and balance through asynchronous requests that write
 * their results into shared preferences and static User fields. The gesture-password bean is
 * cached in ges, saved through Hawk under User.uid at startup and again at destroy, and read by a
 * screen on/off receiver. That receiver decides at screen-off whether the app is in the
 * foreground, stores the answer in isBackstage, and at screen-on uses it to bring up
 * UnlockGesturePasswordActivity. The back key goes through a two-press exit guarded by isExit,
 * which mHandler clears after a delay.
 */
package com.cn.td.client.tdpay.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.BindStatus;
import com.cn.td.client.tdpay.entity.GesPwd;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;
import com.umeng.analytics.MobclickAgent;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.way.tool.Hawk;

import java.util.List;

@SuppressWarnings("deprecation")
public class TabBaseHostActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private static final String TAG = TabBaseHostActivity.class.getSimpleName() + "----->";
	private static final String TAG_HOME = "home";
	private static final String TAG_TRADE = "trade";
	private static final String TAG_ACCOUNT = "account";
	private static final String TAG_SETTING = "setting";

	protected TabIndicator homeIndicator;
	protected TabIndicator tradeIndicator;
	protected TabIndicator accountIndicator;
	protected TabIndicator settingIndicator;

	private TabHost tabHost;
	private Intent homeIntent;
	private Intent tradeIntent;
	private Intent accountIntent;
	private Intent settingIntent;
	private String userAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application's list so finishAllActivity in
		// onBackPressed can close it.
		TDPayApplication.mApplicationContext.addActivity(this);
		// requestWindowFeature has to run before setContentView, or Android throws once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tabhost);

		// Kept in a field so the screen receiver can test it; the first-run flag is cleared and
		// saved only once.
		ges = TDPayApplication.getInstance().getGesBean();
		if (ges.isFirst()) {
			TDPayApplication.getInstance().getGesBean().setFirst(false);
			Hawk.put(User.uid, TDPayApplication.getInstance().getGesBean());
		}
		// The intents must exist before setupIntent, because buildTabSpec attaches them as tab
		// content.
		homeIntent = new Intent(this, MainHomeActivity.class);
		tradeIntent = new Intent(this, MainTradeActivity.class);
		accountIntent = new Intent(this, MainAccountActivity.class);
		settingIntent = new Intent(this, MainSettingActivity.class);

		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount", "");
		// Registered here and unregistered in onDestroy.
		startScreenBroadcastReceiver();
		setupIntent();
		// The four requests are not chained, so their callbacks may arrive in any order; the first
		// three read the userAccount field set above.
		getMobileBindStatus();
		getBankCardStatus();
		getUserInfo();
		getUserBalance();
		TDPayApplication.mSharedPref.putSharePrefBoolean("first", false);
		TDPayApplication.getInstance().addActivity(this);
	}

	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Download-complete and close-system-dialogs are registered too, but mReceiverScreen
		// reacts only to screen off and screen on.
		registerReceiver(mReceiverScreen, filter);
	}

	private void setupIntent() {
		homeIndicator = new TabIndicator(R.drawable.selector_tab_home, 0);
		tradeIndicator = new TabIndicator(R.drawable.selector_tab_trade, 0);
		accountIndicator = new TabIndicator(R.drawable.selector_tab_account, 0);
		settingIndicator = new TabIndicator(R.drawable.selector_tab_setting, 0);

		// tabHost must be assigned before any buildTabSpec call, since that method reads the
		// field.
		this.tabHost = getTabHost();
		tabHost.addTab(buildTabSpec(TAG_HOME, homeIndicator.getIndicatorView(), homeIntent));
		tabHost.addTab(buildTabSpec(TAG_TRADE, tradeIndicator.getIndicatorView(), tradeIntent));
		tabHost.addTab(buildTabSpec(TAG_ACCOUNT, accountIndicator.getIndicatorView(), accountIntent));
		tabHost.addTab(buildTabSpec(TAG_SETTING, settingIndicator.getIndicatorView(), settingIntent));
		tabHost.setOnTabChangedListener(this);
		// Index 0 is the home tab, the first one added.
		tabHost.setCurrentTab(0);
	}

	private void getUserInfo() {
		// Reads the account from preferences again instead of relying on the field.
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount", "");
		TDPayApi.getInstance().getUserInfo(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "getUserInfo--->onSuccess()content=" + content);
				UserInfo result = UserInfo.fromJson(content);
				// Profile fields are stored only when status_code is "000000"; any other code
				// leaves the old values in place.
				if (result.getStatus_code().equals("000000")) {
					TDPayApplication.mSharedPref.putSharePrefString("USRID", result.getUserId());
					TDPayApplication.mSharedPref.putSharePrefString("USERNAME", result.getUserName());
					TDPayApplication.mSharedPref.putSharePrefString("USERNO", result.getUserNumber());
					TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", result.getUser_status());
					TDPayApplication.mSharedPref.putSharePrefString("EMAIL", result.getEmail());
					TDPayApplication.mSharedPref.putSharePrefString("avatar_url", result.getUserImage());
				}
			}
		});
	}

	private void getMobileBindStatus() {
		TDPayApi.getInstance().getMobileBindStatus(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "bindStatus-->onSuccess()=" + content);
				BindStatus result = BindStatus.fromJson(content);
				// On "000000" the bound number is saved and User.bind set; otherwise a dialog that
				// cannot be cancelled offers only the path to BindMobileActivity.
				if (result.getStatus_code().equals("000000")) {
					TDPayApplication.mSharedPref.putSharePrefBoolean("bindMobileStatus", true);
					TDPayApplication.mSharedPref.putSharePrefString("bindMobile", result.getBindMobile());
					User.bind = true;
				} else {
					// Showing a dialog from a late callback can throw if the activity window is
					// gone, so the error is caught and printed.
					try {
						TDPayApplication.mSharedPref.putSharePrefBoolean("bindMobileStatus", false);
						User.bind = false;
						AlertDialog.Builder alert = new AlertDialog.Builder(TabBaseHostActivity.this);
						alert.setTitle("账号提示").setMessage("当前账号未绑定手机，立即绑定？").setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(TabBaseHostActivity.this, BindMobileActivity.class);
								startActivity(intent);
							}
						});
						alert.setCancelable(false);
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getBankCardStatus() {
		TDPayApi.getInstance().getUserBindBankList(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "getBankCardStatus-->onSuccess()content=" + content);
				BankList list = BankList.parseBankList(content);
				// With three cards, both the preference and User.cardNum become 3; on a null list,
				// other code or empty list only the preference is reset to 0, and User.cardNum
				// keeps its old value.
				if (list != null && list.getStatus_code().equals("000000") && list.getList().size() > 0) {
					TDPayApplication.mSharedPref.putSharePrefInteger("BankCardListNumber", list.getList().size());
					User.cardNum = list.getList().size();
				} else {
					TDPayApplication.mSharedPref.putSharePrefInteger("BankCardListNumber", 0);
				}
			}
		});
	}

	private void getUserBalance() {
		TDPayApi.getInstance().getUserBalance(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "getUserBalance-->onSuccess()-->content=" + content);
				Balance result = Balance.fromJson(content);
				// Both amounts are saved, formatted by Utils.format, only if the code is "000000"
				// and userAmt is non-empty; "099999" sends the user to Utils.reLogin, and other
				// codes change nothing.
				if (result.getStatus_code().equals("000000") && !TextUtils.isEmpty(result.getUserAmt())) {
					TDPayApplication.mSharedPref.putSharePrefString("cash", Utils.format(result.getCash()));
					TDPayApplication.mSharedPref.putSharePrefString("useramt", Utils.format(result.getUserAmt()));
				} else if (result.getStatus_code().equals("099999")) {
					Utils.reLogin(TabBaseHostActivity.this);
				}
			}
		});
	}
	
	/**
	 * Each tab's content is an activity started from the given intent, shown under the given
	 * indicator view.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, View view, Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(view).setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	/**
	 * Inflates one tab_widget_indicator view per tab and sets the given drawable as its image
	 * background.
	 */
	public class TabIndicator implements View.OnClickListener {
		RelativeLayout indicatorView;
		TextView badgeView;
		ImageView imageView;

		public TabIndicator(int image, int rightline) {
			this.indicatorView = (RelativeLayout) LayoutInflater.from(TabBaseHostActivity.this).inflate(R.layout.tab_widget_indicator, null);
			this.imageView = (ImageView) this.indicatorView.findViewById(R.id.imageView);
			this.imageView.setBackgroundResource(image);
		}

		public RelativeLayout getIndicatorView() {
			return indicatorView;
		}

		public void showBadge() {
			this.badgeView.setVisibility(View.VISIBLE);
		}

		public void hideBadge() {
			this.badgeView.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			hideBadge();
		}
	}

	/**
	 * True from the first back press until mHandler receives the delayed message.
	 */
	private boolean isExit = false;
	/**
	 * Any message it receives resets the flag; exitApp sends only what 0.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the down event of the back key is taken here and marked unhandled by returning
		// false; every other event goes to the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitApp();
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	// A second back press within two seconds leaves the app
	private void exitApp() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
			// For example, a press at 0 s shows the toast, a second at 1.5 s exits, but one at 2.5
			// s finds the flag reset and shows the toast again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the switch status and sign key, brings up the home screen, then finishes every
		// activity the application has registered.
		TDPayApplication.mSharedPref.putSharePrefInteger("SWITCH_STATUS", 0);
		TDPayApplication.mSharedPref.putSharePrefString("SignKey", null);
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		TDPayApplication.mApplicationContext.finishAllActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session pause and resume are paired with the lifecycle calls.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private GesPwd ges;
	/**
	 * Set at screen-off and read at the next screen-on.
	 */
	private boolean isBackstage;

	private BroadcastReceiver mReceiverScreen = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off reads the application's current bean, but screen-on below reads the
			// cached ges field.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (ges != null) {
					boolean flags = TDPayApplication.getInstance().getGesBean().isEnable();
					if (flags) {
						// In the foreground the unlock screen is started at once, so it is already
						// on top when the screen comes back.
						isBackstage = isApplicationBroughtToBackground(TabBaseHostActivity.this);
						if (!isBackstage) {
							System.out.println("收到---锁屏广播-----");
							Intent lockScreen = new Intent(TabBaseHostActivity.this, UnlockGesturePasswordActivity.class);
							lockScreen.setAction("ACTION_NORMAL_UNLOCK_SCREEN");
							startActivity(lockScreen);
						}
					}
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// If the app was in the background at screen-off, the unlock screen is started
				// only when the screen turns on.
				if (isBackstage) {
					boolean flags = ges.isEnable();
					if (flags) {
						Intent intentkeyguard = new Intent(TabBaseHostActivity.this, UnlockGesturePasswordActivity.class);
						intentkeyguard.setAction("ACTION_NORMAL_UNLOCK_SCREEN");
						startActivity(intentkeyguard);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mReceiverScreen);
			// Saves the gesture bean again; if unregisterReceiver throws, the catch swallows it
			// and this save is skipped.
			Hawk.put(User.uid, TDPayApplication.getInstance().getGesBean());
		} catch (Exception e) {
		}
	}

	// True when the top task belongs to another package
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
