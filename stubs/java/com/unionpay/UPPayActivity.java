/*
 * Stand-in for the UnionPay plug-in's payment screen (see UPPayAssistEx): it answers at once, unpaid
 * unless a test has set UPPayAssistEx.paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.paid ? "success" : "fail"));
		finish();
	}
}
