/*
 * Shows the static About page by setting its layout on creation, with no state and no data
 * loading.
 */
package com.cn.td.client.tdpay;

import android.app.Activity;
import android.os.Bundle;

import com.td.app.swt.pay.R;

/**
 * 页面名称：关于我们
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
