/*
 * Gathers app helpers: formatting amounts, sending the user back to the login screen, checking the
 * pay password with toasts, dates, JPEG streams, storage state, and masking names and mobiles.
 * connectExpire and reLogin differ only in the prompt they pass to toLogin.
 */
package com.cn.td.client.tdpay.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn.td.client.tdpay.activity.LoginActivity;
import com.td.app.swt.pay.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Utils {

	/** 金额保留两位小数，不是数字时为"0.00" */
	public static String format(String amount) {
		try {
			// Trims first, so " 12.345" gives "12.35"; null input or "abc" throws a
			// RuntimeException that is caught below and gives "0.00".
			return new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return "0.00";
		}
	}

	/** 连接过期（099990）：提示后回到登录界面 */
	public static void connectExpire(Context context) {
		toLogin(context, "连接已过期，请重新登录");
	}

	/** 需要重新登录（099999）：提示后回到登录界面 */
	public static void reLogin(Context context) {
		toLogin(context, "登录已失效，请重新登录");
	}

	private static void toLogin(Context context, String prompt) {
		Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
		// NEW_TASK lets a non-activity context start the screen and is required with CLEAR_TASK,
		// which empties the task so that Back cannot return to the screen the user left.
		context.startActivity(new Intent(context, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/** 0到num-1的随机数 */
	public static int RandomNumber(int num) {
		// num must be positive, because nextInt throws otherwise.
		return new Random().nextInt(num);
	}

	/** 支付密码为6位数字，不符合时提示并返回false */
	public static boolean checkPwd(Context context, String payPwd) {
		// Empty input gets input_pay_pwd; any other input that is not six digits gets paypwd_tip.
		if (TextUtils.isEmpty(payPwd)) {
			Toast.makeText(context, R.string.input_pay_pwd, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!ExpresssoinValidateUtil.isPayPwd(payPwd)) {
			Toast.makeText(context, R.string.paypwd_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 图片按JPEG压缩后的数据流 */
	public static InputStream Bitmap2IS(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 姓名只显示最后一个字，如"*三" */
	public static String hiddenAccount(String name) {
		if (name == null || name.length() < 2) {
			return name;
		}
		// Only the first character is replaced, so "欧阳锋" becomes "*阳锋".
		return "*" + name.substring(1);
	}

	/** 手机号隐藏中间四位，如"138****5678" */
	public static String hiddenMobile(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		// Strings longer than 11 characters also keep only their first three and last four
		// characters.
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}
}
