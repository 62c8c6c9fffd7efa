/*
 * Stand-in for the gesture-password library's guide screen (com.way.pattern), which no registry serves:
 * offers to create a pattern; its result (103 with boolean "createsuccess") goes to the caller.
 */
package com.way.pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.td.app.swt.pay.R;

public class GuideGesturePasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_guide);
		findViewById(R.id.gesturepwd_guide_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 创建界面的结果直接交给调用者
				startActivity(new Intent(GuideGesturePasswordActivity.this, CreateGesturePasswordActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				finish();
			}
		});
	}

	/** 跳过，不设置手势密码 */
	@Override
	public void onBackPressed() {
		setResult(CreateGesturePasswordActivity.RESULT_CREATE, new Intent().putExtra("createsuccess", false));
		finish();
	}
}
