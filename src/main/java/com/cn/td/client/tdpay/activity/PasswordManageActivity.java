/*
 * Runs the password settings screen: it links to the change-password screens and to pay-password
 * recovery by SMS code, and it switches the gesture lock. The lock state is kept in three places
 * that must agree: the GesPwd bean saved with Hawk under User.uid, the shared-pref flag
 * ges_enable, and the toggle. Switching on sets the flag and the bean at once, then opens the
 * create screen (request 99) when no key file exists. Switching off only opens the unlock screen
 * (request 20). onActivityResult then commits or reverts all three places.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cn.td.client.tdpay.entity.GesPwd;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.utils.RegexpUtils;
import com.td.app.swt.pay.R;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.way.tool.Hawk;

import java.io.File;

public class PasswordManageActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PasswordManageActivity---------->";
	Context mContext;
	private ImageView backImageView;
	private RelativeLayout modifyPayPasswordRelativeLayout;
	private RelativeLayout findPayPasswordRelativeLayout;
	private RelativeLayout modifyLoginPasswordRelativeLayout;
	private RelativeLayout gesmanage;
	private RelativeLayout gesreset;
	private ToggleButton toggle;
	private TextView tv_ges_manage;
	public static boolean close = false;
	/**
	 * Read once in onCreate and used only to set the toggle's starting state.
	 */
	private boolean ges_enable;
	private GesPwd pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_manage_activity);
		// With no stored gesture bean, the lock is shown as off and a new bean is started.
		pwd = TDPayApplication.getInstance().getGesBean();
		if (pwd != null)
			ges_enable = pwd.isEnable();
		else {
			ges_enable = false;
			TDPayApplication.getInstance().initGesPwd();
			pwd = TDPayApplication.getInstance().getGesBean();
		}
		initView();
	}

	@Override
	public void initView() {
		mContext = this;
		toggle = (ToggleButton) findViewById(R.id.toggle_gesenable);
		tv_ges_manage = (TextView) findViewById(R.id.tv_pwd_manage_ges);
		gesmanage = (RelativeLayout) findViewById(R.id.pwd_manage_ges_pwd);
		gesmanage.setOnClickListener(this);
		findViewById(R.id.pwd_manage_resetges).setOnClickListener(this);
		gesreset = (RelativeLayout) findViewById(R.id.pwd_manage_resetges);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		modifyPayPasswordRelativeLayout = (RelativeLayout) findViewById(R.id.modifyPayPasswordRelativeLayout);
		findPayPasswordRelativeLayout = (RelativeLayout) findViewById(R.id.findPayPasswordRelativeLayout);
		modifyLoginPasswordRelativeLayout = (RelativeLayout) findViewById(R.id.modifyLoginPasswordRelativeLayout);

		backImageView.setOnClickListener(this);
		modifyPayPasswordRelativeLayout.setOnClickListener(this);
		findPayPasswordRelativeLayout.setOnClickListener(this);
		modifyLoginPasswordRelativeLayout.setOnClickListener(this);

		// 初始化
		if (ges_enable) {
			toggle.setChecked(true);
			gesreset.setVisibility(View.VISIBLE);

		} else {
			toggle.setChecked(false);
			gesreset.setVisibility(View.GONE);
		}
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The flag and bean are set before the key-file check, so a failed create must
					// be undone by the request-99 branch.
					TDPayApplication.mSharedPref.putSharePrefBoolean(
							"ges_enable", isChecked);
					// The bean is saved only when its enable state actually changes.
					if (pwd.isEnable() != isChecked) {
						pwd.setEnable(isChecked);
						Hawk.put(User.uid, pwd);
					}
					gesreset.setVisibility(View.VISIBLE);
					if (checkPwdExist()) {
						gesreset.setVisibility(View.VISIBLE);
					} else {
						Intent intent = new Intent(mContext,
								CreateGesturePasswordActivity.class);
						intent.setAction("createfrommanage");
						startActivityForResult(intent, 99);
					}

				} else if (pwd.isEnable()) {
					// Switching off does not change any stored state here. It waits for the unlock
					// screen to confirm via request code 20. A lock that is already off (a pattern
					// that was not created) needs no unlock.
					startActivityForResult(
							new Intent(mContext,
									UnlockGesturePasswordActivity.class)
									.setAction("close"), 20);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.modifyPayPasswordRelativeLayout:
			// 修改支付密码
			Intent modifyPayPwd_Intent = new Intent(
					PasswordManageActivity.this, ModifyPwdActivity.class);
			modifyPayPwd_Intent.setAction("ACTION_TO_MODIFY_PAY_PWD");
			startActivity(modifyPayPwd_Intent);
			break;
		// An account that is a valid phone number gets the code itself; otherwise the bound mobile
		// is used if bindMobileStatus is set, else a toast explains that none is bound.
		case R.id.findPayPasswordRelativeLayout:
			String account = TDPayApplication.mSharedPref
					.getSharePrefString("userAccount", "");
			if (RegexpUtils.isPhoneNumberValid(account)) {
				// 手机号码直接发送短信验证码
				Intent findPayPwd_Intent = new Intent(mContext,
						ValidateCheckCodeActivity.class);
				findPayPwd_Intent.setAction("ACTION_FROM_FIND_PAY_PWD");
				findPayPwd_Intent.putExtra("TELEPHONE",account);
				startActivity(findPayPwd_Intent);
			} else {
				if (TDPayApplication.mSharedPref.getSharePrefBoolean(
						"bindMobileStatus", false)) {
					Intent findPayPwd_Intent = new Intent(mContext,
							ValidateCheckCodeActivity.class);
					findPayPwd_Intent.setAction("ACTION_FROM_FIND_PAY_PWD");
					findPayPwd_Intent.putExtra("TELEPHONE", TDPayApplication.mSharedPref.getSharePrefString("bindMobile", ""));
					startActivity(findPayPwd_Intent);
				} else {
					Toast.makeText(mContext, getString(R.string.mail_not_bind_mobile), Toast.LENGTH_SHORT).show();
				}			
			}
			break;
		case R.id.modifyLoginPasswordRelativeLayout:
			// 修改登录密码
			Intent modifyLoginPwd_Intent = new Intent(
					PasswordManageActivity.this, ModifyPwdActivity.class);
			modifyLoginPwd_Intent.setAction("ACTION_TO_MODIFY_LOGIN_PWD");
			startActivity(modifyLoginPwd_Intent);
			break;
		// Opens the unlock screen in reset mode and closes this screen.
		case R.id.pwd_manage_resetges:
			Intent intent = new Intent(mContext,
					UnlockGesturePasswordActivity.class);
			intent.setAction("action_reset_gesturepwd");
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99) {
			// Only result code 5 with a "createsuccess" flag turns the lock on. Any other result
			// turns the toggle and stored flags back off.
			boolean succ = resultCode == 5 && data != null && data.getBooleanExtra("createsuccess", false);
			if (succ) {
				// The toggle is already on after a user switch-on, so this call fires no change
				// event.
				toggle.setChecked(true);
				TDPayApplication.mSharedPref.putSharePrefBoolean(
						"ges_enable", true);
				pwd.setEnable(true);
				TDPayApplication.getInstance().changePwd(User.uid);
			} else {
				// The bean is turned off before the toggle. The listener fires on this change,
				// sees the lock already off and so does not open the unlock screen.
				pwd.setEnable(false);
				toggle.setChecked(false);
				TDPayApplication.mSharedPref.putSharePrefBoolean(
						"ges_enable", false);
			}
			// The bean is saved in both outcomes, so Hawk matches the toggle afterwards.
			Hawk.put(User.uid, pwd);
		} else if (requestCode == 20) {
			// Only result code 9 with data is handled; any other result leaves the state as it is.
			if (resultCode == 9) {
				System.out.println("pppppppppppppppppppppppppppppppp");
				if (data != null) {
					boolean close = data.getBooleanExtra("close", false);
					if (close) {
						System.out.println("关闭成功");
						gesreset.setVisibility(View.GONE);
						// The toggle is already off after the user's switch-off, so no change
						// event fires before the bean and flag are cleared.
						toggle.setChecked(false);
						TDPayApplication.mSharedPref.putSharePrefBoolean(
								"ges_enable", false);
						pwd.setEnable(false);
						Hawk.put(User.uid, pwd);
					} else {
						System.out.println("关闭失败");
						gesreset.setVisibility(View.VISIBLE);
						// Switching back on fires the listener's on branch: it writes ges_enable
						// as true and, if no key file exists, opens the create screen.
						toggle.setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * A pattern counts as existing only when the file "<uid>.key" in the app's files directory is
	 * present and not empty.
	 */
	private boolean checkPwdExist() {
		boolean exist = false;
		File file = new File(mContext.getFilesDir().getAbsolutePath(), User.uid
				+ ".key");
		if (file.exists() && file.length() > 0) {
			exist = true;
			System.out.println("密码文件存在");
		} else {
			exist = false;
			System.out.println("密码文件不存在");
		}
		return exist;
	}

}
