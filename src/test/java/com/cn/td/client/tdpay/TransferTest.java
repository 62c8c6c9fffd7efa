/*
 * Drives the transfer screens under Robolectric, against a backend started before each test. Each
 * test starts with a payer that is passed through Flow.review and topped up with 100, and a payee
 * with nothing. Tests enter receivers on TransferAccountActivity or MultiTransferInputActivity,
 * confirm them on TransferReceiverAccountActivity, pay on TransferPayActivity, and then check
 * balances through Flow.cash. The transfer helper waits until the screen shows the 100.00 balance.
 * confirmAndPay first tries a wrong pay password, so every paying test also checks its rejection.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.td.client.tdpay.activity.AccountCodeActivity;
import com.cn.td.client.tdpay.activity.CashInActivity2;
import com.cn.td.client.tdpay.activity.CashierDeskActivity;
import com.cn.td.client.tdpay.activity.CashierDeskSuccessActivity;
import com.cn.td.client.tdpay.activity.MainHomeActivity;
import com.cn.td.client.tdpay.activity.MultiTransferInputActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.activity.TransferAccountActivity;
import com.cn.td.client.tdpay.activity.TransferPayActivity;
import com.cn.td.client.tdpay.activity.TransferReceiverAccountActivity;
import com.cn.td.client.tdpay.custom.TabViewPager;
import com.cn.td.client.tdpay.entity.ReceiverAccountList;
import com.td.app.swt.pay.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Transfers to one or several accounts, and to an account read from its QR code. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	private String payer;
	private String payee;
	private TabBaseHostActivity tabs;

	@Before
	public void payerWithMoney() throws Exception {
		Backend.start();
		payee = Flow.register();
		payer = Flow.register();
		Flow.review(payer, "2");
		Flow.topUp(payer, "100");
		tabs = Robolectric.buildActivity(TabBaseHostActivity.class, Flow.login(payer)).setup().get();
		// Waits until the balance cached under cash in shared preferences reads 100.00, so no test
		// starts before the top-up is seen.
		Backend.await(() -> "100.00".equals(TDPayApplication.mSharedPref.getSharePrefString("cash")));
	}

	private static TransferAccountActivity transfer(Intent intent) throws Exception {
		TransferAccountActivity screen = Flow.open(TransferAccountActivity.class, intent);
		TabViewPager pager = (TabViewPager) screen.findViewById(R.id.tabViewPager);
		// The pager's balance loads asynchronously, so the helper returns only once it reads
		// 100.00.
		Backend.await(() -> "100.00".equals(pager.getBalanceTextView().getText().toString()));
		return screen;
	}

	private static void single(TransferAccountActivity screen, String payee, String amount) {
		Flow.type(screen, R.id.singlePayeeEditText, payee);
		Flow.type(screen, R.id.singleTransferNumEditText, amount);
		// The description is fixed; only the payee and the amount vary between calls.
		Flow.type(screen, R.id.singleDescriptionEditText, "午饭");
		Flow.click(screen, R.id.singleNextBtn);
	}

	/** Confirms the receivers, pays with the pay password and returns the success page. */
	private static CashierDeskSuccessActivity confirmAndPay(TransferReceiverAccountActivity receivers, String payPassword) throws Exception {
		Flow.click(receivers, R.id.nextBtn);
		TransferPayActivity pay = Flow.next(receivers, TransferPayActivity.class);
		// The pay screen is used only once its available-balance label has been filled in.
		Backend.await(() -> Flow.text(pay, R.id.tv_cashier_balance).startsWith("可用余额:"));
		// A wrong password goes first, so every caller also sees the 支付密码错误 toast before paying
		// for real.
		Flow.type(pay, R.id.payPwdEditText, "999999");
		Flow.click(pay, R.id.confirmPayBtn);
		Flow.awaitToast("支付密码错误");
		Flow.type(pay, R.id.payPwdEditText, payPassword);
		Flow.click(pay, R.id.confirmPayBtn);
		return Flow.next(pay, CashierDeskSuccessActivity.class);
	}

	@Test
	public void singleTransferMovesTheMoney() throws Exception {
		TransferAccountActivity screen = transfer(new Intent());
		single(screen, payee, "30");
		TransferReceiverAccountActivity receivers = Flow.next(screen, TransferReceiverAccountActivity.class);
		// The amount is shown with two decimals: 30 typed becomes 30.00.
		assertEquals("30.00", Flow.text(receivers, R.id.amountTextView));
		View row = ((ListView) receivers.findViewById(R.id.accountListView)).getAdapter().getView(0, null, null);
		assertEquals("*三", ((android.widget.TextView) row.findViewById(R.id.userNameTextView)).getText().toString());
		CashierDeskSuccessActivity done = confirmAndPay(receivers, Flow.PAY_PASSWORD);
		assertEquals(done.getString(R.string.trade_success), Flow.text(done, R.id.successTextView));
		// 100.00 less 30.00 leaves the payer 70.00. The payee, starting from nothing, ends with
		// 30.00.
		assertEquals("70.00", Flow.cash(payer));
		assertEquals("30.00", Flow.cash(payee));
	}

	@Test
	public void payScreenIsFreedWhenTheBalanceIsRefused() throws Exception {
		ReceiverAccountList.ReceiverAccountInfo receiver = new ReceiverAccountList.ReceiverAccountInfo();
		receiver.setReceiverAccounts(payee);
		receiver.setTransferNum(10);
		// Overriding userAccount makes the balance request fail. The test passes only if the pay
		// screen still closes its loading dialog.
		TDPayApplication.mSharedPref.putSharePrefString("userAccount", "13000000001"); // the stand-in knows no such account
		Flow.awaitLoadingClosed(Flow.open(TransferPayActivity.class, new Intent().putExtra("TOTAL_SUM", "10")
				.putExtra("RECEIVER_ARRAYLIST", new java.util.ArrayList<>(java.util.List.of(receiver)))));
	}

	@Test
	public void singleTransferChecksThePayeeAndTheAmount() throws Exception {
		TransferAccountActivity screen = transfer(new Intent());
		// Invalid entries are rejected in turn: an empty payee, the payer's own account, and a
		// zero amount. An unknown account follows, and its toast comes only after a backend
		// lookup, so it is awaited.
		single(screen, "", "30");
		assertEquals(screen.getString(R.string.input_all), ShadowToast.getTextOfLatestToast());
		single(screen, payer, "30");
		assertEquals(screen.getString(R.string.not_transfer_youself), ShadowToast.getTextOfLatestToast());
		single(screen, payee, "0");
		assertEquals(screen.getString(R.string.cash_in_not_null), ShadowToast.getTextOfLatestToast());
		single(screen, "13000000001", "30");
		Flow.awaitToast(screen.getString(R.string.not_exist_account));
		// 100.01 exceeds the 100.00 balance by one cent and raises a dialog. Its positive button
		// leads to CashInActivity2, and no money has been debited.
		single(screen, payee, "100.01");
		assertEquals(screen.getString(R.string.not_enough_money_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(CashInActivity2.class.getName(), Flow.startedClass(screen));
		assertEquals("100.00", Flow.cash(payer));
	}

	private static void fillRow(MultiTransferInputActivity input, int position, String account, String amount) {
		ListView rows = (ListView) input.findViewById(R.id.inputListview);
		// Row views are built through the adapter with no recycled view, because the ListView is
		// never laid out.
		View row = rows.getAdapter().getView(position, null, rows);
		((EditText) row.findViewById(R.id.accountEditText)).setText(account);
		((EditText) row.findViewById(R.id.amtEditText)).setText(amount);
	}

	@Test
	public void multiTransferPaysEachReceiver() throws Exception {
		String second = Flow.register();
		TransferAccountActivity screen = transfer(new Intent());
		// Eleven receivers are refused with a toast, while three are accepted and give three input
		// rows.
		Flow.type(screen, R.id.multiPersonNumEditText, "11");
		Flow.click(screen, R.id.multiNextBtn);
		assertEquals(screen.getString(R.string.transfer_input_num), ShadowToast.getTextOfLatestToast());
		Flow.type(screen, R.id.multiPersonNumEditText, "3");
		Flow.click(screen, R.id.multiNextBtn);
		MultiTransferInputActivity input = Flow.next(screen, MultiTransferInputActivity.class);
		ListView rows = (ListView) input.findViewById(R.id.inputListview);
		assertEquals(3, rows.getAdapter().getCount());
		// The row height is recorded so it can be checked after the deletion is undone.
		int height = rows.getLayoutParams().height;

		// After rightButton a row can be deleted. leftButton then brings back three rows and the
		// original list height.
		Flow.click(input, R.id.rightButton);
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.deleteImageView).performClick();
		Backend.await(() -> rows.getAdapter().getCount() == 2);
		Flow.click(input, R.id.leftButton);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(height, rows.getLayoutParams().height);

		Flow.click(input, R.id.rightButton);
		// While rows can be deleted, the next button stays disabled. The deletion is repeated and
		// confirmed with rightButton, leaving two rows.
		assertFalse(input.findViewById(R.id.nextBtn).isEnabled());
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.deleteImageView).performClick();
		Backend.await(() -> rows.getAdapter().getCount() == 2);
		Flow.click(input, R.id.rightButton);

		// Empty rows are rejected first, then a row holding the payer's own account.
		Flow.click(input, R.id.nextBtn);
		assertEquals(input.getString(R.string.input_all), ShadowToast.getTextOfLatestToast());
		fillRow(input, 0, payer, "10");
		fillRow(input, 1, second, "15");
		Flow.click(input, R.id.nextBtn);
		assertEquals(input.getString(R.string.not_account_to_yourself), ShadowToast.getTextOfLatestToast());
		fillRow(input, 0, payee, "10");
		Flow.click(input, R.id.nextBtn);
		confirmAndPay(Flow.next(input, TransferReceiverAccountActivity.class), Flow.PAY_PASSWORD);
		// Paying 10 + 15 = 25 leaves the payer 75.00 of 100.00, and each receiver gets its own
		// row's amount.
		assertEquals("75.00", Flow.cash(payer));
		assertEquals("10.00", Flow.cash(payee));
		assertEquals("15.00", Flow.cash(second));
	}

	@Test
	public void multiTransferBeyondTheBalanceOffersTopUpAtTheCashierDesk() throws Exception {
		// Opened directly with one receiver and an empty description, without
		// TransferAccountActivity.
		MultiTransferInputActivity input = Flow.open(MultiTransferInputActivity.class,
				new Intent().putExtra("MULTI_TRANSFER_NUM", "1").putExtra("MULTI_TRANSFER_DESCRIPTION", ""));
		// 150 exceeds the 100.00 balance. The dialog appears only after an asynchronous check,
		// hence the wait, and accepting it leads to the cashier desk.
		fillRow(input, 0, payee, "150");
		Flow.click(input, R.id.nextBtn);
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent desk = shadowOf(input).getNextStartedActivity();
		assertEquals(CashierDeskActivity.class.getName(), desk.getComponent().getClassName());
		assertEquals("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN", desk.getAction());
	}

	@Test
	public void payeesQrCodeOpensATransferToThem() throws Exception {
		// As the payee, AccountCodeActivity renders the payee's code, which is saved as a PNG in
		// the cache directory for the scanner to read back.
		Flow.login(payee);
		AccountCodeActivity code = Flow.open(AccountCodeActivity.class, new Intent());
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_account_code)).getDrawable()).getBitmap();
		File picture = new File(code.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Back as the payer, the home screen starts the scanner for a result, and the scanner asks
		// for an image through ACTION_GET_CONTENT.
		Flow.login(payer);
		MainHomeActivity home = Flow.tab(tabs, "home", MainHomeActivity.class);
		Flow.click(home, R.id.main_qr);
		Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = Flow.open(CaptureActivity.class, scanIntent);
		Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The picker's result is the saved file's URI. The scanner's result Intent is then passed
		// to the home screen as its own result.
		shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		shadowOf(home).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

		// Reading the code yields the payee's account, passed under account to the transfer
		// screen, which fills the single payee field with it.
		Intent toPayee = shadowOf(home).getNextStartedActivity();
		assertEquals(payee, toPayee.getStringExtra("account"));
		TransferAccountActivity screen = transfer(toPayee);
		assertEquals(payee, Flow.text(screen, R.id.singlePayeeEditText));
	}
}
