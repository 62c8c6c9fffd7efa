/*
 * Stand-in for the UnionPay mobile payment plug-in (com.unionpay), a payment service that can't be had
 * here. startPay opens the plug-in's screen, UPPayActivity, which answers the caller's onActivityResult
 * with extra "pay_result": "fail" (unpaid), or "success" only when a test has set paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** startPay 的返回值：控件可用 */
	public static final int PLUGIN_VALID = 0;
	/** 请求码，结果在调用者的 onActivityResult 中 */
	public static final int REQUEST_PAY = 10;
	/** 只由测试设置：为 true 时支付成功 */
	public static boolean paid;

	/** tn 为交易流水号，mode "00" 为正式环境 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, UPPayActivity.class).putExtra("tn", tn), REQUEST_PAY);
		return PLUGIN_VALID;
	}
}
