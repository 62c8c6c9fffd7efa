/*
 * UI tests that drive the app's payment screens under Robolectric against a backend running in the
 * test process. Each test registers and logs in a fresh user, funds that user through API calls in
 * Flow, walks a screen chain (order detail, cashier desk, success or UnionPay page), and then
 * checks balances and order states through the API rather than the UI. The private helpers
 * deskFor, payWithCode, payByBank and topUpForTransfer hold the shared screen steps.
 * UPPayAssistEx.paid is static state that one test sets and the @After method resets. A
 * scroll-demo test at the end checks the pull-to-refresh header.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.td.client.tdpay.activity.CashierDeskActivity;
import com.cn.td.client.tdpay.activity.CashierDeskConfirmPayActivity;
import com.cn.td.client.tdpay.activity.CashierDeskSuccessActivity;
import com.cn.td.client.tdpay.activity.FunctionFeeActivity;
import com.cn.td.client.tdpay.activity.FunctionOtherActivity;
import com.cn.td.client.tdpay.activity.MultiTransferInputActivity;
import com.cn.td.client.tdpay.activity.RechargeDetailActivity;
import com.cn.td.client.tdpay.activity.TradeDetailActivity;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.MyWebView;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.widget.XScrollView;
import com.td.app.swt.pay.R;
import com.unionpay.UPPayActivity;
import com.unionpay.UPPayAssistEx;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cashier desk, property bills, the service pages and the scroll demo. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {
	/**
	 * Set fresh for each test by register, so every test starts with its own user whose balance is
	 * zero until topUp runs.
	 */
	private String mobile;

	@Before
	public void loggedIn() throws Exception {
		// The backend must be running before register and login send their requests.
		Backend.start();
		mobile = Flow.register();
		Flow.login(mobile);
	}

	@After
	public void unpaid() {
		// The flag is static and makes the UnionPay plugin report success, so leaving it set would
		// turn a later test's unpaid plugin run into a paid one.
		UPPayAssistEx.paid = false;
	}

	/** Opens the cashier desk from the order's detail screen, as the continue-pay button does. */
	private static CashierDeskConfirmPayActivity deskFor(OrderByTime.Orderitem order) throws Exception {
		// Both exits wait: first for the detail screen's amount to load, then for the desk to
		// finish its balance query.
		TradeDetailActivity detail = Flow.open(TradeDetailActivity.class, new Intent().putExtra("TRADE_ENTITY", order));
		Backend.await(() -> !Flow.text(detail, R.id.orderAmtTextView).isEmpty());
		Flow.click(detail, R.id.confirmPayBtn);
		CashierDeskConfirmPayActivity desk = Flow.next(detail, CashierDeskConfirmPayActivity.class);
		// Either the bank-remainder text is filled in, or the balance row is hidden, as it is for
		// recharge orders, so the wait ends for both kinds of desk.
		Backend.await(() -> !Flow.text(desk, R.id.tv_onionpay2).isEmpty() || desk.findViewById(R.id.relativeLayoutBalance).getVisibility() == View.GONE);
		return desk;
	}

	private void payWithCode(CashierDeskConfirmPayActivity desk) throws Exception {
		// The send button must come first, because typeSmsCode waits for the send-SMS toast and
		// then types the code the backend last issued to this mobile.
		Flow.click(desk, R.id.btn_consumesend);
		Flow.typeSmsCode(desk, R.id.edit_consumecheck, mobile);
		Flow.type(desk, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		Flow.click(desk, R.id.confirmPayBtn);
	}

	@Test
	public void orderIsPaidFromTheBalanceWithAnSmsCode() throws Exception {
		// Worked numbers: a top-up of 200 minus the 60.00 order leaves the 140.00 asserted at the
		// end.
		Flow.topUp(mobile, "200");
		CashierDeskConfirmPayActivity desk = deskFor(Flow.order(mobile, "电影票两张"));
		assertEquals("60.00", Flow.text(desk, R.id.goodsPriceTextView));
		((CheckBox) desk.findViewById(R.id.rb_balancepay)).setChecked(true);
		assertEquals("使用余额支付60.00 元", Flow.text(desk, R.id.tv_cashier_balance));
		// The text before the pause has no colon and the text after it has one, so the await on
		// the next line only passes once the resumed desk has refetched and redrawn the balance.
		new Instrumentation().callActivityOnPause(desk); // away and back: the balance is fetched again
		new Instrumentation().callActivityOnResume(desk);
		Backend.await(() -> Flow.text(desk, R.id.tv_cashier_balance).equals("使用余额支付:60.00 元"));
		payWithCode(desk);
		CashierDeskSuccessActivity done = Flow.next(desk, CashierDeskSuccessActivity.class);
		assertEquals(done.getString(R.string.trade_success), Flow.text(done, R.id.successTextView));
		// The order is read again through the API, because the order object passed to the desk is
		// a snapshot taken before payment.
		assertEquals("01", Flow.order(mobile, "电影票两张").getOrderState());
		assertEquals("140.00", Flow.cash(mobile));
	}

	@Test
	public void escrowOrderAwaitingReceiptIsConfirmed() throws Exception {
		Flow.topUp(mobile, "200");
		// Paying once through the API moves the order on, so opening its desk again takes the
		// confirm path that the extra checked on the next line marks.
		Flow.pay(mobile, Flow.order(mobile, "蓝牙耳机"));
		CashierDeskConfirmPayActivity desk = deskFor(Flow.order(mobile, "蓝牙耳机"));
		assertTrue(desk.getIntent().getBooleanExtra("CONFIRM_OR_CONTINUE", false));
		payWithCode(desk);
		Flow.next(desk, CashierDeskSuccessActivity.class);
		assertEquals("01", Flow.order(mobile, "蓝牙耳机").getOrderState());
		// Consistent with the next test: 200 topped up minus a 99 order leaves 101.00.
		assertEquals("101.00", Flow.cash(mobile));
	}

	/** Pays the order at the desk by the current pay way and returns the UnionPay page it opens. */
	private static MyWebView payByBank(CashierDeskConfirmPayActivity desk) throws Exception {
		Flow.type(desk, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		Flow.click(desk, R.id.confirmPayBtn);
		MyWebView page = Flow.next(desk, MyWebView.class);
		// Flow.next passes over any other starts, so this finds the web page even if the desk
		// started something first.
		assertEquals("银联", Flow.text(page, R.id.common_title_name));
		// Only the path and the pay-order query are checked, because the order number in the URL
		// changes from run to run.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_service)).getLastLoadedUrl().contains("upop/pay?PAYORDNO="));
		return page;
	}

	@Test
	public void payWayFollowsTheBalance() throws Exception {
		// No topUp has run for this fresh user, so the balance is zero and the balance checkbox is
		// disabled, which leaves the bank as the only pay way.
		CashierDeskConfirmPayActivity noBalance = deskFor(Flow.order(mobile, "蓝牙耳机"));
		assertEquals("余额为0", Flow.text(noBalance, R.id.tv_cashier_balance));
		assertTrue(!noBalance.findViewById(R.id.rb_balancepay).isEnabled());
		payByBank(noBalance);

		Flow.topUp(mobile, "50");
		CashierDeskConfirmPayActivity mixed = deskFor(Flow.order(mobile, "蓝牙耳机"));
		((CheckBox) mixed.findViewById(R.id.rb_balancepay)).setChecked(true);
		// With 50 in the balance, the bank pays the rest of the 99 order: 99 - 50 = 49.
		assertEquals("使用网银支付49.0元", Flow.text(mixed, R.id.tv_onionpay2));
		payByBank(mixed);
		assertEquals("00", Flow.order(mobile, "蓝牙耳机").getOrderState());
		// The bank page is never completed, so the asserted 50.00 equals the whole top-up; the
		// balance share is not deducted while the bank payment is pending.
		assertEquals("50.00", Flow.cash(mobile));
	}

	@Test
	public void unpaidRechargeIsPaidOnTheUnionPayPage() throws Exception {
		// Creates an unpaid UnionPay recharge of 30.00 directly through the API, so the recharge
		// detail screen has an order to continue.
		Flow.api(h -> TDPayApi.getInstance().userCashInUnion("1", "01", "30.00", mobile, "", "UPMP", h));
		RechargeDetailActivity detail = Flow.open(RechargeDetailActivity.class,
				new Intent().setAction("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL").putExtra("TRADE_ENTITY", Flow.order(mobile, "银联充值")));
		Backend.await(() -> "30.00".equals(Flow.text(detail, R.id.orderAmtTextView)));
		Flow.click(detail, R.id.confirmPayBtn);
		CashierDeskConfirmPayActivity desk = Flow.next(detail, CashierDeskConfirmPayActivity.class);
		// Recharge desks hide the balance row, so paying a recharge from the balance is not
		// possible here.
		assertEquals(View.GONE, desk.findViewById(R.id.relativeLayoutBalance).getVisibility());
		payByBank(desk);
		assertEquals("00", Flow.order(mobile, "银联充值").getOrderState());
	}

	/** Enters the amount at the cashier desk and confirms the top-up on the next screen. */
	private CashierDeskConfirmPayActivity topUpForTransfer(String amount) throws Exception {
		CashierDeskActivity amountScreen = Flow.open(CashierDeskActivity.class, new Intent().setAction("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN"));
		Flow.type(amountScreen, R.id.inputNumEditText, amount);
		Flow.click(amountScreen, R.id.nextBtn);
		CashierDeskConfirmPayActivity desk = Flow.next(amountScreen, CashierDeskConfirmPayActivity.class);
		// The desk labels the goods as a cash-in, which shows that the amount screen's action
		// reached it.
		assertEquals(desk.getString(R.string.cash), Flow.text(desk, R.id.goodsTextView));
		Flow.click(desk, R.id.confirmPayBtn);
		return desk;
	}


	@Test
	public void multiTransferTopUpIsPaidThroughTheUnionPayPlugin() throws Exception {
		CashierDeskActivity amountScreen = Flow.open(CashierDeskActivity.class, new Intent().setAction("ACTION_FROM_MULTI_TRANSFER_TO_CASHIN"));
		Flow.click(amountScreen, R.id.nextBtn);
		// An empty amount and an amount of 0 are rejected with different toasts, and neither moves
		// on to the desk.
		assertEquals(amountScreen.getString(R.string.cash_in_not_null), ShadowToast.getTextOfLatestToast());
		Flow.type(amountScreen, R.id.inputNumEditText, "0");
		Flow.click(amountScreen, R.id.nextBtn);
		assertEquals(amountScreen.getString(R.string.cash_not_valid), ShadowToast.getTextOfLatestToast());

		CashierDeskConfirmPayActivity unpaid = topUpForTransfer("60");
		UPPayActivity plugin = Flow.next(unpaid, UPPayActivity.class);
		// Hands the plugin's result back to the desk as if the plugin had finished; with paid
		// false the desk shows the unfinished toast and the balance stays 0.00.
		shadowOf(unpaid).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", Flow.cash(mobile));

		// From here on the plugin reports success; the @After method clears the flag again.
		UPPayAssistEx.paid = true;
		CashierDeskConfirmPayActivity desk = topUpForTransfer("60");
		plugin = Flow.next(desk, UPPayActivity.class);
		shadowOf(desk).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		CashierDeskSuccessActivity done = Flow.next(desk, CashierDeskSuccessActivity.class);
		assertEquals(done.getString(R.string.success_cashin) + "60.00" + done.getString(R.string.yuan), Flow.text(done, R.id.successTextView));
		assertEquals("60.00", Flow.cash(mobile));
		Flow.click(done, R.id.nextBtn);
		// The success screen's next button returns to the multi-transfer input, the screen that
		// began this top-up.
		assertEquals(MultiTransferInputActivity.class.getName(), Flow.startedClass(done));
	}

	@Test
	public void propertyBillIsPaidAtTheCashierDesk() throws Exception {
		Flow.topUp(mobile, "500");
		FunctionOtherActivity services = Flow.open(FunctionOtherActivity.class, new Intent());
		Flow.click(services, R.id.fun_jiaofei);
		FunctionFeeActivity fees = Flow.next(services, FunctionFeeActivity.class);
		ListView bills = (ListView) fees.findViewById(R.id.lv_about_message);
		// The fee list loads asynchronously and this user has two bills, so the wait ends only
		// when both rows are present.
		Backend.await(() -> bills.getAdapter() != null && bills.getAdapter().getCount() == 2);
		View first = bills.getAdapter().getView(0, null, bills);
		assertEquals("350.00", ((android.widget.TextView) first.findViewById(R.id.tv_amt)).getText().toString());
		assertEquals("物业管理费", ((android.widget.TextView) first.findViewById(R.id.tv_type)).getText().toString());
		// Clicking the first row, the 350.00 property bill, opens the cashier desk for that
		// amount.
		bills.performItemClick(first, 0, 0);

		CashierDeskConfirmPayActivity desk = Flow.next(fees, CashierDeskConfirmPayActivity.class);
		assertEquals("物业缴费", Flow.text(desk, R.id.goodsTextView));
		assertEquals("350.00", Flow.text(desk, R.id.goodsPriceTextView));
		Backend.await(() -> !Flow.text(desk, R.id.tv_onionpay2).isEmpty());
		((CheckBox) desk.findViewById(R.id.rb_balancepay)).setChecked(true);
		payWithCode(desk);
		Flow.next(desk, CashierDeskSuccessActivity.class);
		// Worked numbers: 500 topped up minus the 350.00 bill leaves 150.00.
		assertEquals("150.00", Flow.cash(mobile));

		FunctionFeeActivity again = Flow.open(FunctionFeeActivity.class, new Intent());
		ListView left = (ListView) again.findViewById(R.id.lv_about_message);
		// A newly opened fee list shows one bill, so the paid bill has dropped out.
		Backend.await(() -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
	}

	@Test
	public void serviceTilesOpenTheirPages() throws Exception {
		FunctionOtherActivity services = Flow.open(FunctionOtherActivity.class, new Intent());
		// The four arrays are matched by index: tile i must open a page titled titles[i] that
		// loads pages[i].
		int[] tiles = { R.id.fun_caipiao, R.id.fun_jiaotong, R.id.fun_jiayou, R.id.fun_shouji };
		String[] titles = { "彩票", "交通缴费", "加油卡充值", "手机充值" };
		String[] pages = { "http://m.taobao.com", "http://www.gzjd.gov.cn/cgs/html/hall/", "http://www.sinopecsales.com/",
				"http://wvs.m.taobao.com/?qq-pf-to=pcqq.discussion" };
		for (int i = 0; i < tiles.length; i++) {
			Flow.click(services, tiles[i]);
			// Each click starts a new page from the same services screen, and next takes only the
			// newest matching start.
			MyWebView page = Flow.next(services, MyWebView.class);
			assertEquals(titles[i], Flow.text(page, R.id.common_title_name));
			assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webview_service)).getLastLoadedUrl());
		}
	}

	@Test
	public void scrollDemoRefreshesOnPullAndStops() {
		com.cn.td.client.tdpay.activity.Test demo = Robolectric.buildActivity(com.cn.td.client.tdpay.activity.Test.class).setup().get();
		XScrollView scroll = (XScrollView) demo.findViewById(R.id.scroll_view);
		View header = demo.findViewById(R.id.header_layout);
		long now = SystemClock.uptimeMillis();
		// A down at y=10 followed by moves to 200 and 400 pulls the header down by 390 pixels, far
		// enough to reach the ready-to-refresh state.
		scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
		scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertTrue(header.getLayoutParams().height > 0);
		assertEquals(demo.getString(R.string.header_hint_refresh_ready), ((android.widget.TextView) demo.findViewById(R.id.header_hint_text)).getText().toString());
		// After the finger lifts, the main looper is run for two seconds of fake time so the
		// refresh and the header's collapse can finish before the checks.
		scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, header.getLayoutParams().height);
		assertEquals(demo.getString(R.string.header_hint_refresh_normal), ((android.widget.TextView) demo.findViewById(R.id.header_hint_text)).getText().toString());
	}
}
