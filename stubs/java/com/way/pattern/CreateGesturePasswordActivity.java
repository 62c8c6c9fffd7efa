/*
 * Stand-in for the gesture-password library's create screen (com.way.pattern), which no registry serves:
 * the pattern is drawn twice and saved for User.uid; the result is 5 for action "createfrommanage",
 * otherwise 103, with boolean "createsuccess".
 */
package com.way.pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.global.User;
import com.td.app.swt.pay.R;
import com.way.view.LockPatternUtils;
import com.way.view.LockPatternView;

import java.io.IOException;
import java.util.List;

public class CreateGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {
	public static final int RESULT_CREATE = 103;
	public static final int RESULT_CREATE_FROM_MANAGE = 5;
	private LockPatternView lockView;
	private TextView headerText;
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_create);
		headerText = (TextView) findViewById(R.id.gesturepwd_create_text);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		String drawn = LockPatternUtils.patternToString(pattern);
		if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
			headerText.setText(R.string.lockpattern_recording_incorrect_too_short);
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else if (firstPattern == null) {
			firstPattern = drawn;
			headerText.setText(R.string.lockpattern_need_to_confirm);
			lockView.clearPattern();
		} else if (!firstPattern.equals(drawn)) {
			firstPattern = null;
			headerText.setText(R.string.lockpattern_recording_intro_header);
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else {
			TDPayApplication.getInstance().switchLockFile(User.uid);
			try {
				TDPayApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
				finishWith(true);
			} catch (IOException e) {
				finishWith(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}

	private void finishWith(boolean success) {
		setResult("createfrommanage".equals(getIntent().getAction()) ? RESULT_CREATE_FROM_MANAGE : RESULT_CREATE,
				new Intent().putExtra("createsuccess", success));
		finish();
	}
}
