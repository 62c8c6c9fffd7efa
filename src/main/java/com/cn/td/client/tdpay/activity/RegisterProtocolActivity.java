/*
 * Shows the user agreement page by setting its layout; it loads no data.
 */
package com.cn.td.client.tdpay.activity;

import android.os.Bundle;

import com.td.app.swt.pay.R;

/**
 * 页面名称：用户协议
 */
public class RegisterProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_protocol_activity);
	}
}
