/*
 * Gives pages a shared context field, a lazily built loading dialog that cannot be cancelled,
 * custom toasts and a network-error toast. On destroy it dismisses the dialog and removes the page
 * from the application's activity list. That removal pairs with the addActivity call that
 * subclasses make in onCreate.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.cn.td.client.tdpay.custom.T;
import com.td.app.swt.pay.R;

/**
 * 界面基类：加载对话框、提示与网络错误。不设置内容视图，initView、loadData 由子类自己调用。
 */
public class BaseActivity extends Activity {
	protected Context mContext;
	/**
	 * Created on the first showLoadingDialog call and reused after that, so repeated shows never
	 * stack dialogs.
	 */
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void initView() {
	}

	protected void loadData() {
	}

	public void showLoadingDialog() {
		// A finishing activity's window is going away, so showing a dialog on it is skipped.
		if (isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(this, R.style.BaseDialog);
			mLoadingDialog.setContentView(R.layout.common_loading_dialog);
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.show();
	}

	/** 没有显示时什么也不做 */
	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public void showCustomToast(String text) {
		T.showCustomeShort(this, text);
	}

	/** type 0 为操作请求失败，1 为首次加载失败 */
	protected void networkError(int type, Throwable error) {
		showCustomToast(getString(R.string.check_net));
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a showing dialog from being left attached to a
		// destroyed window.
		dismissLoadingDialog();
		TDPayApplication.mApplicationContext.removeActivity(this);
		super.onDestroy();
	}
}
