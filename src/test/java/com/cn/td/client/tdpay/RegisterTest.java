/*
 * Walks the three registration steps against the test backend. Step one takes a mobile and the
 * agreement, step two checks an SMS code, and step three takes the passwords, name and ID number.
 * stepThree chains the first two steps, reading each started intent and building the next activity
 * from it, so tests of the last step begin with a verified mobile. Each validation error shows a
 * toast and starts no screen, which the tests check with ShadowToast and the shadow's
 * started-activity queue.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn.td.client.tdpay.activity.InitActivity;
import com.cn.td.client.tdpay.activity.RegisterProtocolActivity;
import com.cn.td.client.tdpay.activity.RegisterStepOneActivity;
import com.cn.td.client.tdpay.activity.RegisterStepThreeActivity;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.activity.ValidateCheckCodeActivity;
import com.td.app.swt.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Registration step one, rebuilt for each test after the launcher has run once.
	 */
	private RegisterStepOneActivity stepOne;

	@Before
	public void openRegister() throws Exception {
		Backend.start();
		// The launcher is run and its started intent thrown away, so the app has been through its
		// normal start before step one opens.
		shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity();
		stepOne = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
	}

	/**
	 * The agreement box is set on every call, so each call decides the agreement on its own.
	 */
	private void submitMobile(String mobile, boolean agree) {
		Flow.type(stepOne, R.id.inputMobileEditText, mobile);
		((android.widget.CheckBox) stepOne.findViewById(R.id.checkBox)).setChecked(agree);
		Flow.click(stepOne, R.id.confirmBtn);
	}

	private RegisterStepThreeActivity stepThree(String mobile) throws Exception {
		submitMobile(mobile, true);
		Intent check = Flow.awaitStarted(stepOne);
		assertEquals(ValidateCheckCodeActivity.class.getName(), check.getComponent().getClassName());
		ValidateCheckCodeActivity stepTwo = Robolectric.buildActivity(ValidateCheckCodeActivity.class, check).setup().get();
		Flow.awaitToast(stepTwo.getString(R.string.sendSms_prompt));
		// A code that is certainly wrong is sent first: 111111 if the backend's code for this
		// mobile is 000000, otherwise 000000. This reaches the wrong-code toast whatever the real
		// code is.
		Flow.type(stepTwo, R.id.smsCodeEditText, "000000".equals(Backend.start().smsCode(mobile)) ? "111111" : "000000");
		Flow.click(stepTwo, R.id.confirmBtn);
		Flow.awaitToast("短信验证码错误");
		// The correct code, read from the backend, then leads on to step three.
		Flow.type(stepTwo, R.id.smsCodeEditText, Backend.start().smsCode(mobile));
		Flow.click(stepTwo, R.id.confirmBtn);
		Intent three = Flow.awaitStarted(stepTwo);
		assertEquals(RegisterStepThreeActivity.class.getName(), three.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterStepThreeActivity.class, three).setup().get();
	}

	/**
	 * Fills all six fields and clicks confirm, replacing whatever the previous call entered.
	 */
	private static void fill(RegisterStepThreeActivity three, String login, String confirmLogin, String pay, String confirmPay,
			String name, String id) {
		Flow.type(three, R.id.loginPwdEditText, login);
		Flow.type(three, R.id.confirmLoginPwdEditText, confirmLogin);
		Flow.type(three, R.id.payPwdEditText, pay);
		Flow.type(three, R.id.confirmPayPwdEditText, confirmPay);
		Flow.type(three, R.id.nameEditText, name);
		Flow.type(three, R.id.identificationEditText, id);
		Flow.click(three, R.id.validatecode_confirm_btn);
	}

	@Test
	public void newUserRegistersWithAnSmsCodeIsLoggedInAndCanLogInAgain() throws Exception {
		String mobile = Flow.newMobile();
		// A new mobile goes through all three steps and lands on the tab host; logging in again
		// with it then shows the account was stored.
		RegisterStepThreeActivity three = stepThree(mobile);
		fill(three, Flow.PASSWORD, Flow.PASSWORD, Flow.PAY_PASSWORD, Flow.PAY_PASSWORD, "李四", Flow.ID_NUMBER);
		assertEquals(TabBaseHostActivity.class.getName(), Flow.awaitStarted(three).getComponent().getClassName());

		Flow.login(mobile);
	}

	@Test
	public void stepOneChecksTheMobileAndTheAgreement() throws Exception {
		// Each invalid entry gets its own toast: an empty mobile, an unticked agreement, a
		// ten-digit number, and finally an already registered mobile. The server answers that last
		// one, so its toast is awaited.
		submitMobile("", true);
		assertEquals(stepOne.getString(R.string.input_mobile), ShadowToast.getTextOfLatestToast());
		submitMobile("13912345678", false);
		assertEquals(stepOne.getString(R.string.agree_protocol), ShadowToast.getTextOfLatestToast());
		submitMobile("1391234567", true);
		assertEquals(stepOne.getString(R.string.input_right_mobile), ShadowToast.getTextOfLatestToast());
		submitMobile(Flow.register(), true);
		Flow.awaitToast(stepOne.getString(R.string.account_true));
		assertNull(shadowOf(stepOne).getNextStartedActivity());

		// The protocol text opens the agreement screen.
		Flow.click(stepOne, R.id.protocolTextView);
		assertEquals(RegisterProtocolActivity.class.getName(), shadowOf(stepOne).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stepThreeChecksPasswordsNameAndIdNumber() throws Exception {
		RegisterStepThreeActivity three = stepThree(Flow.newMobile());
		String p = Flow.PASSWORD, q = Flow.PAY_PASSWORD;
		// Each call breaks one rule while keeping the other fields valid, and checks that rule's
		// toast. The rules broken are: empty ID number, five-digit pay password, short login
		// password, login confirmation mismatch, pay confirmation mismatch, login equal to pay
		// password, non-Chinese name, and rejected ID number.
		fill(three, p, p, q, q, "李四", "");
		assertEquals(three.getString(R.string.input_all), ShadowToast.getTextOfLatestToast());
		fill(three, p, p, "12345", "12345", "李四", Flow.ID_NUMBER);
		assertEquals(three.getString(R.string.paypwd_tip), ShadowToast.getTextOfLatestToast());
		fill(three, "abc", "abc", q, q, "李四", Flow.ID_NUMBER);
		assertEquals(three.getString(R.string.pwd_prompt), ShadowToast.getTextOfLatestToast());
		fill(three, p, "abc124", q, q, "李四", Flow.ID_NUMBER);
		assertEquals("登录密码二次输入不一致", ShadowToast.getTextOfLatestToast());
		fill(three, p, p, q, "123457", "李四", Flow.ID_NUMBER);
		assertEquals("支付密码二次输入不一致", ShadowToast.getTextOfLatestToast());
		fill(three, "123456", "123456", q, q, "李四", Flow.ID_NUMBER);
		assertEquals(three.getString(R.string.login_pay_not_same), ShadowToast.getTextOfLatestToast());
		fill(three, p, p, q, q, "Li Si", Flow.ID_NUMBER);
		assertEquals(three.getString(R.string.name_is_chinese), ShadowToast.getTextOfLatestToast());
		fill(three, p, p, q, q, "李四", "110105194912310021");
		assertEquals(three.getString(R.string.idCard_not_valid), ShadowToast.getTextOfLatestToast());
		// None of the failed attempts may start a screen.
		assertNull(shadowOf(three).getNextStartedActivity());
	}
}
