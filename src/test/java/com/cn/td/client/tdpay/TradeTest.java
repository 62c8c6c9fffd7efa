/*
 * Drives the trade history tab and the order detail screens under Robolectric, against a backend
 * started before each test. Setup registers a payee and a user, tops the user up by 200 and sends
 * 50 to the payee. Every test therefore starts with a recharge row, a transfer row and the two
 * merchant orders that tests look up by title. Helpers reach the ExpandableListView inside the
 * pull-to-refresh wrapper, find an order's child position by title, and tap it. Robolectric
 * records the detail Intent instead of launching it, so tests open that Intent themselves and wait
 * for backend data.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.cn.td.client.tdpay.activity.CashierDeskConfirmPayActivity;
import com.cn.td.client.tdpay.activity.CashierDeskSuccessActivity;
import com.cn.td.client.tdpay.activity.MainTradeActivity;
import com.cn.td.client.tdpay.activity.RechargeDetailActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.activity.TradeDetailActivity;
import com.cn.td.client.tdpay.activity.TransferDetailActivity;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.PullToRefreshExpandListView;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.entity.PayOrderNo;
import com.cn.td.client.tdpay.global.Constant;
import com.td.app.swt.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

/** The trade history tab and the order detail screens. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
	private String mobile;
	private String payee;
	private TabBaseHostActivity tabs;

	@Before
	public void userWithOrders() throws Exception {
		Backend.start();
		payee = Flow.register();
		mobile = Flow.register();
		// After setup the user holds 150.00: the 200 topped up, less the 50.00 sent to the payee.
		// The balance arithmetic in paidOrdersAreConfirmedDelayedOrRefunded starts from this
		// figure.
		Flow.topUp(mobile, "200");
		String code = "000000";
		// One receiver, so the total and the single per-receiver amount are both 50.00. The remark
		// 房租 is the title the transfer row is later found by.
		Flow.api(h -> TDPayApi.getInstance().multiUserTransfer("4", mobile, Flow.PAY_PASSWORD, "50.00", "1", "房租",
				new String[] { payee }, new String[] { "50.00" }, "", code, h));
		tabs = Robolectric.buildActivity(TabBaseHostActivity.class, Flow.login(mobile)).setup().get();
	}

	private static ExpandableListView list(MainTradeActivity trade) {
		// The pull-to-refresh view only wraps the list. getRefreshableView returns the
		// ExpandableListView whose adapter holds the month groups and the order children.
		return (ExpandableListView) ((PullToRefreshExpandListView) trade.findViewById(R.id.listview)).getRefreshableView();
	}

	private static MainTradeActivity awaitList(MainTradeActivity trade) throws Exception {
		// Rows arrive asynchronously from the backend, so this waits until the first month group
		// exists and holds at least one order. Reading children any earlier would hit an empty
		// adapter.
		Backend.await(() -> list(trade).getExpandableListAdapter().getGroupCount() > 0
				&& list(trade).getExpandableListAdapter().getChildrenCount(0) > 0);
		return trade;
	}

	/** The position of the order with the given title in the first month's group. */
	private static int child(MainTradeActivity trade, String title) {
		ExpandableListView list = list(trade);
		// This scan covers group 0 only, so an order listed under a later month is never found.
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
			if (((OrderByTime.Orderitem) list.getExpandableListAdapter().getChild(0, i)).getOrderTitle().equals(title)) {
				return i;
			}
		}
		// Failing with the missing title makes the test report which order is absent, rather than
		// a bad index.
		throw new AssertionError("no order " + title);
	}

	/** The state of the order with the given title as the list shows it. */
	private static String state(MainTradeActivity trade, String title) {
		return ((OrderByTime.Orderitem) list(trade).getExpandableListAdapter().getChild(0, child(trade, title))).getOrderState();
	}

	/** Taps the order with the given title in the first month's group. */
	private static Intent tap(MainTradeActivity trade, String title) {
		ExpandableListView list = list(trade);
		// performItemClick counts group headers, so the packed child position is converted to a
		// flat one. With group 0 expanded, child i sits at flat position i + 1.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child(trade, title))), 0);
		return shadowOf(trade).getNextStartedActivity();
	}

	@Test
	public void monthsOrdersAreListedWithMoneyInAndOut() throws Exception {
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		ExpandableListView list = list(trade);
		// All orders fall in the current month, giving one group labelled 本月. The in total of
		// 200.00 is the top-up and the out total of 50.00 is the transfer, so the unpaid merchant
		// orders count toward neither.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		View month = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("本月", ((android.widget.TextView) month.findViewById(R.id.trade_parent_list_item_time)).getText().toString());
		assertEquals("200.00", ((android.widget.TextView) month.findViewById(R.id.trade_parent_list_item_in_num)).getText().toString());
		assertEquals("50.00", ((android.widget.TextView) month.findViewById(R.id.trade_parent_list_item_out_num)).getText().toString());
		// Four rows: the recharge, the transfer, 蓝牙耳机 and 电影票两张.
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(list.isGroupExpanded(0));
	}

	@Test
	public void filterChoosesTheTypeAndIsRemembered() throws Exception {
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		Flow.click(trade, R.id.titleTextView);
		// Tapping the title opens the filter popup. Its choices are reached through the latest
		// PopupWindow that Robolectric keeps on the application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.rechargeRelativeLayout).performClick();
		// Advancing the main looper by 500 ms runs any work the choice posts with a delay, before
		// the title and preference are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(trade.getString(R.string.recharge_record), Flow.text(trade, R.id.titleTextView));
		// The chosen filter is stored under SWITCH_STATUS in shared preferences, which is how it
		// is remembered; the recharge choice stores 2.
		assertEquals(2, TDPayApplication.mSharedPref.getSharePrefInteger("SWITCH_STATUS", 0));
		// Only the 200 top-up is a recharge, so the filtered group shrinks to one row.
		Backend.await(() -> list(trade).getExpandableListAdapter().getChildrenCount(0) == 1);
		assertEquals("银行卡充值", ((OrderByTime.Orderitem) list(trade).getExpandableListAdapter().getChild(0, 0)).getOrderTitle());

		Flow.click(trade, R.id.titleTextView);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cashoutRelativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// There are no cash-out orders, so the list is hidden, the empty view is shown and a toast
		// is raised.
		Backend.await(() -> trade.findViewById(R.id.noRecordLinearLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, trade.findViewById(R.id.listview).getVisibility());
		assertEquals("暂无交易记录", ShadowToast.getTextOfLatestToast());

		Flow.click(trade, R.id.titleTextView);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.allRelativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.await(() -> trade.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
		// The row view is built through the adapter because the list is never laid out here.
		View row = list(trade).getExpandableListAdapter().getChildView(0, child(trade, "电影票两张"), false, null, list(trade));
		assertEquals("电影票两张", ((android.widget.TextView) row.findViewById(R.id.trade_child_list_item_tradeTitle)).getText().toString());
	}

	@Test
	public void pullingDownReloadsTheList() throws Exception {
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		Flow.topUp(mobile, "1");
		// A fifth row appears only if this broadcast makes the tab reload from the backend, which
		// now holds the new 1.00 top-up.
		trade.sendBroadcast(new Intent("ACTION_RECEIVER_REFRESH_RECORD"));
		Backend.await(() -> list(trade).getExpandableListAdapter().getChildrenCount(0) == 5);
	}

	@Test
	public void longPressCancelsAnUnpaidMerchantOrder() throws Exception {
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		ExpandableListView list = list(trade);
		int unpaid = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child(trade, "电影票两张")));
		// Robolectric does not lay out the list on its own. Measuring and laying it out at 480 by
		// 2000 creates the child views that getChildAt needs.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// getChildAt counts from the first visible row, so the flat position is shifted by
		// getFirstVisiblePosition.
		list.showContextMenuForChild(list.getChildAt(unpaid - list.getFirstVisiblePosition()));
		assertEquals("电影票两张", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The positive button cancels the order. The success page starts with the cancel action,
		// and afterwards the backend reports state 03 for the order.
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent done = Flow.awaitStarted(trade);
		assertEquals(CashierDeskSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("ACTION_FROM_CASHIN_CANCLE_SUCCESS", done.getAction());
		assertEquals("03", Flow.order(mobile, "电影票两张").getOrderState());
	}

	@Test
	public void unpaidMerchantOrderIsContinuedAtTheCashierDeskOrCancelled() throws Exception {
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		TradeDetailActivity detail = Flow.open(TradeDetailActivity.class, tap(trade, "蓝牙耳机"));
		// The detail fields fill in only after the detail request returns, hence the wait on the
		// company name.
		Backend.await(() -> "数码专营店".equals(Flow.text(detail, R.id.tradeCompanyTextView)));
		assertEquals("99.00", Flow.text(detail, R.id.orderAmtTextView));
		assertEquals("未支付", Flow.text(detail, R.id.orderStatusTextView));
		Flow.click(detail, R.id.confirmPayBtn);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(CashierDeskConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("ACTION_FROM_TRADE_DETAIL_TO_CASHIER_DESK", pay.getAction());
		assertEquals(Flow.order(mobile, "蓝牙耳机").getOrderNumber(), pay.getStringExtra("ORDER_NO"));
		// An unpaid order reaches the cashier desk with CONFIRM_OR_CONTINUE false; the paid order
		// in the next test passes true.
		assertEquals(false, pay.getBooleanExtra("CONFIRM_OR_CONTINUE", true));

		// On an unpaid order the applyDelayBtn cancels instead. The screen closes, and once the
		// list reloads the entry shows state 03.
		Flow.click(detail, R.id.applyDelayBtn);
		Flow.awaitToast("撤销成功!");
		assertTrue(detail.isFinishing());
		Backend.await(() -> "03".equals(state(trade, "蓝牙耳机")));
	}

	@Test
	public void paidOrdersAreConfirmedDelayedOrRefunded() throws Exception {
		Flow.topUp(mobile, "100");
		Flow.pay(mobile, Flow.order(mobile, "蓝牙耳机"));
		Flow.pay(mobile, Flow.order(mobile, "电影票两张"));
		// 150.00 after setup plus 100 gives 250.00. Paying 蓝牙耳机 at 99.00 and then 电影票两张 leaves
		// 91.00, so the second order costs 60.00.
		assertEquals("91.00", Flow.cash(mobile));
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));

		// The same two buttons change meaning with the order state. On 蓝牙耳机, shown as 待确认收货,
		// confirmPayBtn confirms and applyDelayBtn delays. On the completed 电影票两张, confirmPayBtn
		// refunds.
		TradeDetailActivity escrow = Flow.open(TradeDetailActivity.class, tap(trade, "蓝牙耳机"));
		assertEquals(escrow.getString(R.string.confirm_pay), Flow.text(escrow, R.id.confirmPayBtn));
		Backend.await(() -> "待确认收货".equals(Flow.text(escrow, R.id.orderStatusTextView)));
		Flow.click(escrow, R.id.applyDelayBtn);
		assertEquals("ACTION_FROM_FASTPAY_DELAY_SUCCESS", Flow.awaitStarted(escrow).getAction());
		Flow.click(escrow, R.id.confirmPayBtn);
		assertEquals(true, shadowOf(escrow).getNextStartedActivity().getBooleanExtra("CONFIRM_OR_CONTINUE", false));

		TradeDetailActivity paid = Flow.open(TradeDetailActivity.class, tap(trade, "电影票两张"));
		assertEquals(paid.getString(R.string.confirm_refund), Flow.text(paid, R.id.confirmPayBtn));
		Backend.await(() -> "交易成功".equals(Flow.text(paid, R.id.orderStatusTextView)));
		Flow.click(paid, R.id.confirmPayBtn);
		assertEquals("ACTION_FROM_FASTPAY_REFUND_SUCCESS", Flow.awaitStarted(paid).getAction());
		// The refund returns the 60.00 paid: 91.00 plus 60.00 is 151.00.
		assertEquals("151.00", Flow.cash(mobile));
	}

	@Test
	public void listedOrderIsPaidOrRefundedWhenItsDetailsFail() throws Exception {
		Flow.topUp(mobile, "100");
		Flow.pay(mobile, Flow.order(mobile, "电影票两张"));
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		// Both Intents are captured while the backend still answers, before the root URL is
		// redirected.
		Intent unpaid = tap(trade, "蓝牙耳机");
		Intent paid = tap(trade, "电影票两张");
		String root = Constant.ROOT_URL;
		TradeDetailActivity pay;
		TradeDetailActivity refund;
		HttpServer busy = HttpServer.create(new InetSocketAddress("localhost", 0), 0); // answers every request with an error
		busy.createContext("/", exchange -> {
			byte[] body = "服务器繁忙".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		busy.start();
		// Constant.ROOT_URL is static, so pointing it at the busy server makes every request from
		// the detail screens fail. Port 0 lets the system pick a free port, which is read back
		// through getAddress.
		Constant.ROOT_URL = "http://localhost:" + busy.getAddress().getPort() + "/";
		try {
			pay = Flow.open(TradeDetailActivity.class, unpaid);
			refund = Flow.open(TradeDetailActivity.class, paid);
			Flow.awaitLoadingClosed(pay);
			Flow.awaitLoadingClosed(refund);
		} finally {
			Constant.ROOT_URL = root;
			busy.stop(0);
		}
		// Although the detail request failed, the buttons still act on the order: pay carries the
		// order number and the refund completes.
		Flow.click(pay, R.id.confirmPayBtn);
		assertEquals(Flow.order(mobile, "蓝牙耳机").getOrderNumber(), shadowOf(pay).getNextStartedActivity().getStringExtra("ORDER_NO"));
		Flow.click(refund, R.id.confirmPayBtn);
		assertEquals("ACTION_FROM_FASTPAY_REFUND_SUCCESS", Flow.awaitStarted(refund).getAction());
	}

	@Test
	public void rechargeAndTransferOrdersOpenTheirOwnDetails() throws Exception {
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		Intent recharge = tap(trade, "银行卡充值");
		// Recharge rows open RechargeDetailActivity, selected by this Intent action, rather than
		// the trade detail.
		assertEquals("ACTION_FROM_TRADE_TO_RECHARGE_DETAIL", recharge.getAction());
		RechargeDetailActivity rechargeDetail = Flow.open(RechargeDetailActivity.class, recharge);
		Backend.await(() -> "200.00".equals(Flow.text(rechargeDetail, R.id.orderAmtTextView)));
		assertEquals("中国工商银行", Flow.text(rechargeDetail, R.id.bankNameTextView));
		assertEquals("(***0001)\t", Flow.text(rechargeDetail, R.id.bankCardTextView));
		// A finished bank-card recharge hides the pay buttons.
		assertEquals(View.GONE, rechargeDetail.findViewById(R.id.confirmPayLinearLayout).getVisibility());

		TransferDetailActivity transfer = Flow.open(TransferDetailActivity.class, tap(trade, "房租"));
		// Transfer rows open TransferDetailActivity, which shows the payee account in parentheses
		// and the name masked as *三.
		Backend.await(() -> ("(" + payee + ")").equals(Flow.text(transfer, R.id.oppositeAccountTextView)));
		assertEquals("*三", Flow.text(transfer, R.id.oppositeNameTextView));
		assertEquals("50.00", Flow.text(transfer, R.id.orderAmtTextView));
	}

	@Test
	public void unpaidRechargeIsContinuedOrCancelled() throws Exception {
		PayOrderNo order = PayOrderNo.fromJson(Flow.api(h -> TDPayApi.getInstance().userCashInUnion("1", "01", "30.00", mobile, "", "UPMP", h)));
		// Creates an unpaid recharge of 30.00 directly through userCashInUnion, and checks the
		// returned status code before relying on the order.
		assertEquals("000000", order.getStatus_code());
		MainTradeActivity trade = awaitList(Flow.tab(tabs, "trade", MainTradeActivity.class));
		Intent recharge = tap(trade, "银联充值");
		RechargeDetailActivity detail = Flow.open(RechargeDetailActivity.class, recharge);
		Backend.await(() -> "30.00".equals(Flow.text(detail, R.id.orderAmtTextView)));
		// An unpaid recharge shows both the pay button and the cancel button. The pay button hands
		// the recharge detail to the cashier desk.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.confirmPayBtn).getVisibility());
		Flow.click(detail, R.id.confirmPayBtn);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals("ACTION_FROM_CASHIN_DETAIL_TO_CASHIER_DESK", pay.getAction());
		assertTrue(pay.hasExtra("RECHARGE_DETAIL"));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_cancle).getVisibility());
		Flow.click(detail, R.id.order_cancle);
		Flow.awaitToast("撤销成功！");
		assertTrue(detail.isFinishing());
		Backend.await(() -> "03".equals(state(trade, "银联充值")));
	}
}
