/*
 * Exercises the login screen against the test backend. Before each test, InitActivity is built,
 * the intent it starts is captured, and LoginActivity is built with that intent. submit fills the
 * account and password fields and clicks login. Server replies arrive later, so outcomes are
 * waited for with Flow.awaitStarted and Flow.awaitToast instead of being read at once, while local
 * validation errors are read straight from ShadowToast.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.cn.td.client.tdpay.activity.InitActivity;
import com.cn.td.client.tdpay.activity.LoginActivity;
import com.cn.td.client.tdpay.activity.LoginServerChooseActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.global.Constant;
import com.td.app.swt.pay.R;
import com.way.pattern.GuideGesturePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Login screen rebuilt for each test from the launcher's started intent.
	 */
	private LoginActivity login;

	@Before
	public void openLogin() throws Exception {
		Backend.start();
		// The launcher is built only to capture the intent it starts, so login opens the way it
		// does on a fresh start.
		Intent start = shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity();
		login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
	}

	/**
	 * Each call overwrites both fields before clicking, so one screen serves several attempts in a
	 * row.
	 */
	private void submit(String account, String password) {
		Flow.type(login, R.id.userNameEditText, account);
		Flow.type(login, R.id.passWordEditText, password);
		Flow.click(login, R.id.loginBtn);
	}

	@Test
	public void firstLoginSavesTheAccountAndOffersTheGesturePassword() throws Exception {
		String mobile = Flow.register();
		submit(mobile, Flow.PASSWORD);
		Intent guide = Flow.awaitStarted(login);
		assertEquals(GuideGesturePasswordActivity.class.getName(), guide.getComponent().getClassName());
		// A successful first login stores the account under userAccount and a SignKey of sixteen
		// uppercase hex characters.
		assertEquals(mobile, TDPayApplication.mSharedPref.getSharePrefString("userAccount"));
		assertTrue(TDPayApplication.mSharedPref.getSharePrefString("SignKey").matches("[0-9A-F]{16}"));
	}

	@Test
	public void badInputShowsItsMessageAndSendsNothing() throws Exception {
		submit("", Flow.PASSWORD);
		assertEquals(login.getString(R.string.username_null), ShadowToast.getTextOfLatestToast());
		submit("13900000000", "");
		assertEquals(login.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		// A four-character password and a seven-character one containing an underscore both get
		// the invalid-password toast, so length alone does not make a password valid.
		submit("13900000000", "ab12");
		assertEquals(login.getString(R.string.password_not_valid), ShadowToast.getTextOfLatestToast());
		submit("13900000000", "abc_123");
		assertEquals(login.getString(R.string.password_not_valid), ShadowToast.getTextOfLatestToast());
		// The pause gives any request sent by mistake time to answer; afterwards no screen may
		// have started, and the latest toast must still be the validation message.
		Thread.sleep(200);
		Backend.await(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(login.getString(R.string.password_not_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backLeavesTheAppAndClosesItsScreens() throws Exception {
		ExitTrap.trapped(() -> login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))); // the screen catches the exit
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// A registered account with a wrong password gets the server's wrong username-or-password
		// toast and stays on login.
		submit(Flow.register(), "abc999");
		Flow.awaitToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void hiddenSwitchChoosesTheServerForTheNextLogin() throws Exception {
		// An empty account with the password devserverswitch opens the server chooser instead of
		// logging in.
		submit("", "devserverswitch");
		Intent choose = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginServerChooseActivity.class.getName(), choose.getComponent().getClassName());
		LoginServerChooseActivity chooser = Robolectric.buildActivity(LoginServerChooseActivity.class, choose).setup().get();
		ListView servers = (ListView) chooser.findViewById(R.id.login_server_choose_listView);
		servers.performItemClick(null, 0, 0);
		// Picking row 0 stores server_type 0; the read uses default 1, so the check fails if
		// nothing was stored.
		assertEquals(0, TDPayApplication.mSharedPref.getSharePrefInteger("server_type", 1));
		assertTrue(chooser.isFinishing());

		Constant.initServer(1); // the next start: a new process begins on the default
		// Rerunning the application's onCreate after initServer(1) must leave ROOT_URL ending in
		// /RMobPay/.
		TDPayApplication.mApplicationContext.onCreate();
		assertTrue(Constant.ROOT_URL.endsWith("/RMobPay/"));

		// A new login screen then logs a fresh account in through to the gesture guide, showing
		// that login still works after the switch.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(Flow.register(), Flow.PASSWORD);
		assertEquals(GuideGesturePasswordActivity.class.getName(), Flow.awaitStarted(login).getComponent().getClassName());
	}
}
