/*
 * Calls TDPayApi directly, without screens, against the server that Backend.start launches, and
 * parses each reply with the app's entity classes. One test registers and logs in, checking the
 * format of the returned key and that a wrong password is refused. The other parses replies for
 * two accounts in turn and checks that objects parsed first keep their own lists afterwards.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.BankList;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.entity.OrderResponse;
import com.cn.td.client.tdpay.entity.PreCardList;
import com.cn.td.client.tdpay.entity.TDPayResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
		String mobile = Flow.newMobile();
		// Registers with login password abc123 and pay password 654321, so the two logins below
		// try one matching password and one that differs in a single character.
		String registered = Flow.api(h -> TDPayApi.getInstance().userRegister(mobile, "abc123", "654321", "张三", "0",
				Flow.ID_NUMBER, "", h));
		assertEquals("000000", TDPayResponse.parseEntity(registered).getStatus_code());

		LoginInfo login = LoginInfo.fromJson(Flow.api(h -> TDPayApi.getInstance().login(mobile, "abc123", "", h)));
		assertEquals("000000", login.getStatus_code());
		// An accepted login carries a wKey of exactly 16 uppercase hexadecimal characters.
		assertTrue(login.getwKey().matches("[0-9A-F]{16}"));

		// abc124 differs from abc123 only in its last character, and the server answers 100002
		// with its wrong-credentials message.
		LoginInfo refused = LoginInfo.fromJson(Flow.api(h -> TDPayApi.getInstance().login(mobile, "abc124", "", h)));
		assertEquals("100002", refused.getStatus_code());
		assertEquals("用户名或密码错误", refused.getStatus_msg());
	}

	@Test
	public void eachParsedReplyKeepsItsOwnList() throws Exception {
		String first = Flow.register();
		String second = Flow.register();
		// The top-up gives the first account a bound card and an order, so its lists have entries
		// to compare.
		Flow.topUp(first, "10");
		Flow.api(h -> TDPayApi.getInstance().bindPreCard(first, "岭南通", "8800200000000001", Flow.PAY_PASSWORD, h));
		Flow.api(h -> TDPayApi.getInstance().bindPreCard(second, "岭南通", "8800200000000002", Flow.PAY_PASSWORD, h));

		BankList cards = BankList.parseBankList(Flow.api(h -> TDPayApi.getInstance().getUserBindBankList(first, h)));
		PreCardList preCards = PreCardList.parseEntityList(Flow.api(h -> TDPayApi.getInstance().getPreCardList(first, h)));
		OrderResponse orders = Flow.orderReply(first);
		// The order count is taken before the second account's replies are parsed and compared
		// again after them.
		int orderCount = orders.getOrderList().size();
		BankList.parseBankList(Flow.api(h -> TDPayApi.getInstance().getUserBindBankList(second, h)));
		PreCardList.parseEntityList(Flow.api(h -> TDPayApi.getInstance().getPreCardList(second, h)));
		Flow.orderReply(second);

		// The listed card number is expected to equal Flow.CARD from index 12 onward, that is, its
		// trailing digits.
		assertEquals(Flow.CARD.substring(12), cards.getList().get(0).getBankCardNumber());
		assertEquals("8800200000000001", preCards.getList().get(0).getPreCardNo());
		assertEquals(orderCount, orders.getOrderList().size());
	}
}
