/*
 * Builds the user's receive-payment QR code. The stored account number is wrapped in a JSON
 * object, DES-encrypted with a fixed key, encoded as a 300-by-300 QR matrix and copied pixel by
 * pixel into a bitmap for the image view. If building the JSON or encoding fails, the stack trace
 * is printed and the image view keeps its layout content.
 */
package com.cn.td.client.tdpay.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.cn.td.client.tdpay.utils.DESCryptUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.td.app.swt.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面名称：我的收款二维码。内容为 {"account": 账号} 的DES密文，首页扫一扫可读出账号并转账
 */
public class AccountCodeActivity extends BaseActivity {
	/**
	 * Width and height in pixels of both the QR matrix and the bitmap, so the pixel array holds
	 * SIZE*SIZE entries.
	 */
	private static final int SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.account_code_layout);
		try {
			// getSharePrefString returns "" for a missing key, so a user with no saved account
			// still gets a code, holding an empty account.
			String content = new JSONObject().put("account",
					TDPayApplication.mSharedPref.getSharePrefString("userAccount")).toString();
			BitMatrix matrix = new QRCodeWriter().encode(DESCryptUtils.encrypt(content, "DES_KEY_PLACEHOLDER"),
					BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Row-major index: pixel x=5, y=2 goes to 2*300+5=605, which is the layout
					// createBitmap expects when the width is used as the stride.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			((ImageView) findViewById(R.id.iv_account_code)).setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE,
					Bitmap.Config.ARGB_8888));
		} catch (JSONException | WriterException e) {
			e.printStackTrace();
		}
	}
}
