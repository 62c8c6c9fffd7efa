/*
 * Stand-in for the gesture-password library's unlock screen (com.way.pattern), which no registry serves:
 * checks the drawn pattern, then acts by the intent's action; forgotten pattern and switch account lead
 * back to logging in.
 */
package com.way.pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.td.client.tdpay.activity.LoginActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;
import com.way.view.LockPatternView;

import java.util.List;

public class UnlockGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener, View.OnClickListener {
	/** 关闭手势密码时返回的结果码，带boolean "close" */
	public static final int RESULT_CLOSE = 9;
	private LockPatternView lockView;
	private TextView failTip;
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		action = String.valueOf(getIntent().getAction());
		((TextView) findViewById(R.id.gesturepwd_unlock_text)).setText(Utils.hiddenMobile(TDPayApplication.mSharedPref
				.getSharePrefString("userAccount")));
		failTip = (TextView) findViewById(R.id.gesturepwd_unlock_failtip);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		lockView.setOnPatternListener(this);
		findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(this);
		findViewById(R.id.gesturepwd_unlock_switchaccount).setOnClickListener(this);
	}

	@Override
	public void onPatternStart() {
		failTip.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (!TDPayApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			failTip.setText(R.string.lockpattern_need_to_unlock_wrong);
			failTip.setVisibility(View.VISIBLE);
			return;
		}
		if (action.equals("ACTION_AUTO_LOGIN_UNLOCK")) {
			startActivity(new Intent(this, TabBaseHostActivity.class));
		} else if (action.equals("close")) {
			setResult(RESULT_CLOSE, new Intent().putExtra("close", true));
		} else if (action.equals("action_reset_gesturepwd")) {
			startActivity(new Intent(this, CreateGesturePasswordActivity.class).setAction("createfrommanage"));
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent login = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (v.getId() == R.id.gesturepwd_unlock_forget) {
			// 忘记手势密码：清除后重新登录并设置
			TDPayApplication.getInstance().getLockPatternUtils().clearLock();
			login.setAction("action_forget_pwd");
		} else {
			login.setAction("0");
		}
		startActivity(login);
		finish();
	}

	/** 关闭、重置时返回即取消；解锁时不能返回到被锁住的界面 */
	@Override
	public void onBackPressed() {
		if (action.equals("close")) {
			setResult(RESULT_CLOSE, new Intent().putExtra("close", false));
			finish();
		} else if (action.equals("action_reset_gesturepwd")) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}
}
