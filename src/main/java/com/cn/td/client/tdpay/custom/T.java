/*
 * Static toast helpers. ss and sl show platform-styled short and long toasts. The showCustome
 * methods and showInCenterLong replace the toast's view with the toast layout holding the text.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.td.app.swt.pay.R;

/**
 * Toast 提示：ss/sl 为系统样式，showCustome* 用 toast 布局
 */
public class T {

	public static void ss(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void sl(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showCustomeShort(Context context, String text) {
		custom(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showCustomeLong(Context context, String text) {
		custom(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showInCenterLong(Context context, String text) {
		Toast toast = custom(context, text, Toast.LENGTH_LONG);
		// Centres the toast with no offset instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * makeText still provides a toast with the duration set; its default view is then replaced by
	 * the inflated layout.
	 */
	private static Toast custom(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		View view = View.inflate(context, R.layout.toast, null);
		((TextView) view.findViewById(R.id.toast_txt)).setText(text);
		toast.setView(view);
		return toast;
	}
}
