/*
 * Checks where InitActivity sends the app on start, by building it and reading the intent it
 * starts. firstLoginWithGesture logs a new account in and creates the pattern 0-1-2-5 through the
 * guide and create screens, passing the result back to login by hand. restart then clears the
 * in-memory user, so that a second InitActivity behaves as in a new process while stored data
 * remains. The login intent's action tells the routes apart: 1 on a fresh install, 2 for a saved
 * account with the gesture password off.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn.td.client.tdpay.activity.InitActivity;
import com.cn.td.client.tdpay.activity.LoginActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.global.User;
import com.td.app.swt.pay.R;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.GuideGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.way.view.LockPatternUtils;
import com.way.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starting the app: the launcher's routing, automatic login and the gesture password of a first login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Returns the first intent the launcher started, or null if it started none.
	 */
	private static Intent startApp() {
		return shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity();
	}

	@Test
	public void freshInstallOpensLogin() {
		Intent next = startApp();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getAction());
	}

	/** Logs in for the first time and creates the pattern 0-1-2-5 on the guide's create step. */
	private static String firstLoginWithGesture() throws Exception {
		String mobile = Flow.register();
		// The launcher runs first so that the login below starts from the same app state as a real
		// launch.
		startApp();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Flow.type(login, R.id.userNameEditText, mobile);
		Flow.type(login, R.id.passWordEditText, Flow.PASSWORD);
		Flow.click(login, R.id.loginBtn);
		Intent guide = Flow.awaitStarted(login);
		assertEquals(GuideGesturePasswordActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(mobile, TDPayApplication.mSharedPref.getSharePrefString("userAccount"));

		GuideGesturePasswordActivity guideScreen = Robolectric.buildActivity(GuideGesturePasswordActivity.class, guide).setup().get();
		// The guide's button starts the create screen, and drawing 0-1-2-5 twice leaves result
		// code 103 on it.
		Flow.click(guideScreen, R.id.gesturepwd_guide_btn);
		Intent create = shadowOf(guideScreen).getNextStartedActivity();
		CreateGesturePasswordActivity createScreen = Robolectric.buildActivity(CreateGesturePasswordActivity.class, create).setup().get();
		LockPatternView lock = (LockPatternView) createScreen.findViewById(R.id.gesturepwd_create_lockview);
		Flow.draw(lock, 0, 1, 2, 5);
		Flow.draw(lock, 0, 1, 2, 5);
		assertEquals(103, shadowOf(createScreen).getResultCode());

		// Returning code 103 to login makes login start the tab host.
		shadowOf(login).receiveResult(guide, 103, shadowOf(createScreen).getResultIntent());
		assertEquals(TabBaseHostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return mobile;
	}

	/** What a new process has: no user in memory and a pattern helper on no account. */
	private static void restart() {
		// Clearing User.uid and replacing the pattern helper drops what the first login put in
		// memory, while preferences and stored files stay.
		User.uid = null;
		TDPayApplication.getInstance().setmLockPatternUtils(new LockPatternUtils(TDPayApplication.mApplicationContext));
	}

	@Test
	public void savedAccountWithGestureLogsInByItselfAndUnlocksWithThePattern() throws Exception {
		firstLoginWithGesture();
		restart();

		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		// The routing is awaited instead of read at once, because here the launcher does not start
		// the next screen straight away.
		Intent unlock = Flow.awaitStarted(init.get());
		assertEquals(UnlockGesturePasswordActivity.class.getName(), unlock.getComponent().getClassName());
		assertEquals("ACTION_AUTO_LOGIN_UNLOCK", unlock.getAction());

		UnlockGesturePasswordActivity unlockScreen = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, unlock).setup().get();
		LockPatternView lock = (LockPatternView) unlockScreen.findViewById(R.id.gesturepwd_unlock_lockview);
		// The three points 0-1-2 are only part of the pattern and start nothing; the full 0-1-2-5
		// opens the tab host.
		Flow.draw(lock, 0, 1, 2);
		assertNull(shadowOf(unlockScreen).getNextStartedActivity());
		Flow.draw(lock, 0, 1, 2, 5);
		assertEquals(TabBaseHostActivity.class.getName(), shadowOf(unlockScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedAccountWithGestureOffOpensLogin() throws Exception {
		// An account that has logged in but never turned the gesture password on is routed to
		// login with action 2.
		Flow.login(Flow.register());
		Intent next = startApp();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getAction());
	}
}
