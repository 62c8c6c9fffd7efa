/*
 * Drives the card and money screens under Robolectric against the local server for a user who has
 * passed review. The tests add and unbind bank cards, add and delete pre-paid cards, top up from a
 * chosen card, cash out within the available balance, and start a UnionPay top-up. Each test
 * checks the screens' toasts and texts, and checks results against server state through Flow's API
 * helpers and the app's shared preferences. Waits go through Backend.await, which runs the main
 * looper until a condition holds or ten seconds pass.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.cn.td.client.tdpay.activity.AccountDetailActivity;
import com.cn.td.client.tdpay.activity.BankCardListActivity;
import com.cn.td.client.tdpay.activity.CashInActivity;
import com.cn.td.client.tdpay.activity.CashInActivity2;
import com.cn.td.client.tdpay.activity.CashOutActivity;
import com.cn.td.client.tdpay.activity.CashOutSelectBankActivity;
import com.cn.td.client.tdpay.activity.CashierDeskSuccessActivity;
import com.cn.td.client.tdpay.activity.FastPayStepOneActivity;
import com.cn.td.client.tdpay.activity.FastPayStepTwoActivity;
import com.cn.td.client.tdpay.activity.MainAccountActivity;
import com.cn.td.client.tdpay.activity.PreCardAddDetailActivity;
import com.cn.td.client.tdpay.activity.PreCardDeleteActivity;
import com.cn.td.client.tdpay.activity.PreCardListActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.MyWebView;
import com.cn.td.client.tdpay.entity.BankList;
import com.td.app.swt.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Bank and pre-paid cards, topping up and cashing out. */
@RunWith(RobolectricTestRunner.class)
public class CardsAndMoneyTest {
	private String mobile;
	/**
	 * The tab host is created in setup, and tests reach the account tab through it so that the tab
	 * shows balance changes.
	 */
	private TabBaseHostActivity tabs;

	@Before
	public void verifiedUser() throws Exception {
		Backend.start();
		mobile = Flow.register();
		Flow.review(mobile, "2");
		tabs = Robolectric.buildActivity(TabBaseHostActivity.class, Flow.login(mobile)).setup().get();
		Backend.await(() -> "2".equals(TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS")));
	}

	private static FastPayStepOneActivity stepOne(String action) {
		// Opens the card-entry step with the given intent action.
		return Flow.open(FastPayStepOneActivity.class, new Intent().setAction(action));
	}

	/**
	 * Types a card number and presses next; the numbers used show which are refused on the screen
	 * and which go to the server.
	 */
	private static void submitCard(FastPayStepOneActivity one, String cardNo) {
		Flow.type(one, R.id.cardEditText, cardNo);
		Flow.click(one, R.id.nextBtn);
	}

	/**
	 * Presses the send-code button, then types the code for that mobile into the given field.
	 */
	private static void sendCode(Activity screen, int button, int field, String mobile) throws Exception {
		Flow.click(screen, button);
		Flow.typeSmsCode(screen, field, mobile);
	}

	/**
	 * Counts bound cards through the API and counts any reply other than "000000" as zero cards.
	 */
	private int boundCards() throws Exception {
		BankList list = BankList.parseBankList(Flow.api(h -> TDPayApi.getInstance().getUserBindBankList(mobile, h)));
		return "000000".equals(list.getStatus_code()) ? list.getList().size() : 0;
	}

	@Test
	public void debitCardIsAddedWithAnSmsCodeAndThePayPassword() throws Exception {
		FastPayStepOneActivity one = stepOne("ACTION_FROM_FASTPAY_START");
		submitCard(one, "62220200000");
		assertEquals(one.getString(R.string.card_not_valid), ShadowToast.getTextOfLatestToast());
		submitCard(one, "9999990000000000");
		Flow.awaitToast("暂不支持该银行卡");
		submitCard(one, "4380880000000001");
		Flow.awaitToast(one.getString(R.string.not_support_credit));
		submitCard(one, "6222020000000003");

		// Step two shows the card's bank, its last four digits and type, and the user's masked ID
		// number and name.
		FastPayStepTwoActivity two = Flow.next(one, FastPayStepTwoActivity.class);
		assertEquals("中国工商银行", Flow.text(two, R.id.bandNameTextView));
		assertEquals("0003", Flow.text(two, R.id.lastNumberTextView));
		assertEquals(two.getString(R.string.depositCard), Flow.text(two, R.id.cardTypeTextView));
		assertEquals("11**********2X", Flow.text(two, R.id.identifyTextView));
		assertEquals("张三", Flow.text(two, R.id.userNameTextView));
		// Next is pressed while one piece after another is missing, checking the code, the pay
		// password and the agreement box in that order, and then a wrong pay password is refused
		// by the server.
		Flow.click(two, R.id.nextBtn);
		assertEquals("验证码一般为6位数字", ShadowToast.getTextOfLatestToast());
		sendCode(two, R.id.btn_addsend, R.id.edit_addcheck, mobile);
		Flow.click(two, R.id.nextBtn);
		assertEquals(two.getString(R.string.input_pay_pwd), ShadowToast.getTextOfLatestToast());
		Flow.type(two, R.id.payPwdEditText, "000000");
		Flow.click(two, R.id.nextBtn);
		assertEquals(two.getString(R.string.agree_protocol), ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) two.findViewById(R.id.checkBox)).setChecked(true);
		Flow.click(two, R.id.nextBtn);
		Flow.awaitToast("支付密码错误");
		Flow.type(two, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		Flow.click(two, R.id.nextBtn);

		CashierDeskSuccessActivity done = Flow.next(two, CashierDeskSuccessActivity.class);
		assertEquals(done.getString(R.string.addCardSuccess), Flow.text(done, R.id.successTextView));
		// Success is checked both in the app's stored card count and on the server.
		Backend.await(() -> TDPayApplication.mSharedPref.getSharePrefInteger("BankCardListNumber", 0) == 1);
		assertEquals(1, boundCards());
	}

	@Test
	public void boundCardIsUnboundFromTheList() throws Exception {
		Flow.bindCard(mobile, "6222020000000001");
		Flow.bindCard(mobile, "6228480000000002");
		BankCardListActivity list = Flow.open(BankCardListActivity.class, new Intent());
		ListView cards = (ListView) list.findViewById(R.id.bankListView);
		Backend.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
		// Position 1 is the second card in the list.
		cards.performItemClick(null, 1, 0);
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent done = Flow.awaitStarted(list);
		assertEquals("ACTION_FROM_UNBIND_BANK_SUCCESS", done.getAction());
		assertEquals(1, boundCards());
		assertEquals(1, TDPayApplication.mSharedPref.getSharePrefInteger("BankCardListNumber", 0));

		// The add button leads to the card-entry step with the fast-pay start action.
		Flow.click(list, R.id.addCardBtn);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(FastPayStepOneActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("ACTION_FROM_FASTPAY_START", add.getAction());
	}

	@Test
	public void preCardIsAddedListedAndDeleted() throws Exception {
		AccountDetailActivity detail = Flow.open(AccountDetailActivity.class, new Intent());
		Flow.click(detail, R.id.homepage_activity_layout_cardInfo);
		PreCardListActivity empty = Flow.next(detail, PreCardListActivity.class);
		Flow.awaitToast("您还没有绑定预付卡");
		Flow.click(empty, R.id.addCardBtn);

		FastPayStepOneActivity one = Flow.next(empty, FastPayStepOneActivity.class);
		assertEquals(one.getString(R.string.addPreCard), Flow.text(one, R.id.titleTextView));
		// "880010000000001" has 15 digits and is refused on the screen for its length, while the
		// 16-digit "8800999999999999" passes that check and is refused by the server.
		submitCard(one, "880010000000001");
		assertEquals(one.getString(R.string.precard_length), ShadowToast.getTextOfLatestToast());
		submitCard(one, "8800999999999999");
		Flow.awaitToast("卡号不存在");
		submitCard(one, "8800100000000001");

		PreCardAddDetailActivity add = Flow.next(one, PreCardAddDetailActivity.class);
		assertEquals("张三", Flow.text(add, R.id.userNameTextView));
		Flow.click(add, R.id.nextBtn);
		assertEquals(add.getString(R.string.input_pay_pwd), ShadowToast.getTextOfLatestToast());
		Flow.type(add, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		((android.widget.CheckBox) add.findViewById(R.id.checkBox)).setChecked(false);
		// With the agreement box unchecked, next fails with agree_protocol even though a pay
		// password is entered.
		Flow.click(add, R.id.nextBtn);
		assertEquals(add.getString(R.string.agree_protocol), ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) add.findViewById(R.id.checkBox)).setChecked(true);
		Flow.click(add, R.id.nextBtn);
		CashierDeskSuccessActivity done = Flow.next(add, CashierDeskSuccessActivity.class);
		assertEquals(done.getString(R.string.bind_precard_success), Flow.text(done, R.id.successTextView));
		// Next on the success screen opens the pre-paid list, which should now hold one card.
		Flow.click(done, R.id.nextBtn);

		PreCardListActivity list = Flow.next(done, PreCardListActivity.class);
		ListView cards = (ListView) list.findViewById(R.id.bankListView);
		Backend.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		// The row is built straight from the adapter, so its unbind button can be clicked without
		// laying out the list.
		android.view.View row = cards.getAdapter().getView(0, null, cards);
		assertEquals("羊城通-储值卡", ((android.widget.TextView) row.findViewById(R.id.bankNameTextView)).getText().toString());
		row.findViewById(R.id.unbindButton).performClick();

		// The delete screen takes the pay password; on success it starts the add step with
		// ACTION_ADD_PRECARD_START and shows delete_success.
		PreCardDeleteActivity delete = Flow.next(list, PreCardDeleteActivity.class);
		Flow.type(delete, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		Flow.click(delete, R.id.confirmBtn);
		Intent next = Flow.awaitStarted(delete);
		assertEquals(FastPayStepOneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_ADD_PRECARD_START", next.getAction());
		assertEquals(delete.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topUpFromAChosenCardRaisesTheBalance() throws Exception {
		Flow.bindCard(mobile, "6222020000000001");
		Flow.bindCard(mobile, "6228480000000002");
		MainAccountActivity account = Flow.tab(tabs, "account", MainAccountActivity.class);
		CashInActivity cashIn = Flow.open(CashInActivity.class, new Intent());
		// The card appears only after a server reply, so the test waits for its text.
		Backend.await(() -> ("尾号0001").equals(Flow.text(cashIn, R.id.lastNumberTextView)));
		Flow.click(cashIn, R.id.bankCardRelativeLayout);
		Intent choose = shadowOf(cashIn).getNextStartedActivityForResult().intent;
		CashOutSelectBankActivity chooser = Flow.open(CashOutSelectBankActivity.class, choose);
		((ListView) chooser.findViewById(R.id.bankListView)).performItemClick(null, 1, 0);
		// The chooser's result code and intent go back to the top-up screen as its activity
		// result.
		shadowOf(cashIn).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("中国农业银行", Flow.text(cashIn, R.id.bankNameTextView));

		// Entering an amount without a code brings get_code_tip before any other check.
		Flow.type(cashIn, R.id.cashInNumEditText, "100");
		Flow.click(cashIn, R.id.confirmBtn);
		assertEquals(cashIn.getString(R.string.get_code_tip), ShadowToast.getTextOfLatestToast());
		sendCode(cashIn, R.id.common_btn_send, R.id.common_edit_num, mobile);
		// An amount of 0 is refused as badly formatted even when a code and the pay password are
		// present.
		Flow.type(cashIn, R.id.cashInNumEditText, "0");
		Flow.type(cashIn, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		Flow.click(cashIn, R.id.confirmBtn);
		assertEquals("充值金额格式有误", ShadowToast.getTextOfLatestToast());
		Flow.type(cashIn, R.id.cashInNumEditText, "100");
		Flow.click(cashIn, R.id.confirmBtn);

		CashierDeskSuccessActivity done = Flow.next(cashIn, CashierDeskSuccessActivity.class);
		// The success text joins success_cashin, the amount as typed ("100") and the yuan unit,
		// and the server balance reads 100.00.
		assertEquals(done.getString(R.string.success_cashin) + "100" + done.getString(R.string.yuan), Flow.text(done, R.id.successTextView));
		assertEquals("100.00", Flow.cash(mobile));
		Flow.click(done, R.id.nextBtn);
		assertEquals(AccountDetailActivity.class.getName(), Flow.startedClass(done));
		// The account tab updates after a server reply, so the test waits for it.
		Backend.await(() -> "100.00".equals(Flow.text(account, R.id.moneySumTextView)));
		// The latest order carries the chosen card's last four digits, 0002, not those of the
		// first card.
		assertEquals("0002", Flow.orders(mobile).get(0).getBankCardNo());
	}

	@Test
	public void cashOutIsLimitedByTheAvailableCashAndLowersIt() throws Exception {
		Flow.topUp(mobile, "80");
		CashOutActivity cashOut = Flow.open(CashOutActivity.class, new Intent());
		Backend.await(() -> "80.00".equals(Flow.text(cashOut, R.id.availabeBalanceTextView))
				&& !Flow.text(cashOut, R.id.lastNumberTextView).isEmpty());
		sendCode(cashOut, R.id.common_btn_send, R.id.common_edit_num, mobile);
		Flow.type(cashOut, R.id.payPwdEditText, Flow.PAY_PASSWORD);
		// 80.01 is one cent more than 80.00, so the screen refuses it against the stored cash and
		// reports balance_short with 80.00.
		Flow.type(cashOut, R.id.cashOutNumEditText, "80.01");
		Flow.click(cashOut, R.id.confirmBtn);
		assertEquals(String.format(cashOut.getString(R.string.balance_short), "80.00"), ShadowToast.getTextOfLatestToast());
		TDPayApplication.mSharedPref.putSharePrefString("cash", ""); // no balance known: the stand-in checks the amount
		// With the stored cash blank, the same amount goes to the server, which answers 余额不足.
		Flow.click(cashOut, R.id.confirmBtn);
		Flow.awaitToast("余额不足");
		// A withdrawal of 30 leaves 80 minus 30, that is 50.00, on the server.
		Flow.type(cashOut, R.id.cashOutNumEditText, "30");
		Flow.click(cashOut, R.id.confirmBtn);
		CashierDeskSuccessActivity done = Flow.next(cashOut, CashierDeskSuccessActivity.class);
		assertEquals(done.getString(R.string.cashout_success), Flow.text(done, R.id.successTextView));
		assertEquals("50.00", Flow.cash(mobile));
	}

	@Test
	public void unionPayTopUpOpensTheUnionPayPageWhichLeavesTheOrderUnpaid() throws Exception {
		CashInActivity2 cashIn = Flow.open(CashInActivity2.class, new Intent());
		Flow.click(cashIn, R.id.confirmBtn);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// "0.00" is refused just as "0" is on the other top-up screen.
		Flow.type(cashIn, R.id.cashInNumEditText, "0.00");
		Flow.click(cashIn, R.id.confirmBtn);
		assertEquals("充值金额格式有误", ShadowToast.getTextOfLatestToast());
		Flow.type(cashIn, R.id.cashInNumEditText, "25");
		Flow.click(cashIn, R.id.confirmBtn);

		Intent page = Flow.awaitStarted(cashIn);
		assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
		assertEquals(11, page.getIntExtra("action", 0));
		String url = page.getStringExtra("data");
		MyWebView web = Flow.open(MyWebView.class, page);
		assertEquals("银联", Flow.text(web, R.id.common_title_name));
		// The web view loads exactly that URL, and fetching the URL directly returns a page that
		// contains 未支付.
		assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_service)).getLastLoadedUrl());
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("未支付"));
		}
		// The order is recorded at 25.00 with state "00", and the balance stays 0.00 because
		// nothing was paid.
		assertEquals("25.00", Flow.order(mobile, "银联充值").getOrderAmount());
		assertEquals("00", Flow.order(mobile, "银联充值").getOrderState());
		assertEquals("0.00", Flow.cash(mobile));
	}
}
