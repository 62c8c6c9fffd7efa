/*
 * Drives the gesture-password screens under Robolectric, starting each test from a registered and
 * logged-in account with the tab host built. turnOn switches the lock on from password manage by
 * drawing 0-3-6-7 twice on the create screen, and most tests start from the state it leaves.
 * Screens are chained by taking the next started intent from a shadow, building the target
 * activity with it, drawing on its LockPatternView and passing the result back with receiveResult.
 * Whether the lock is on is checked in the application's gesture bean and in the GesPwd that Hawk
 * stores under User.uid.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.cn.td.client.tdpay.activity.LoginActivity;
import com.cn.td.client.tdpay.activity.PasswordManageActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.global.User;
import com.td.app.swt.pay.R;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.way.tool.Hawk;
import com.way.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The gesture password: turning it on and off, resetting it, and the unlock screen. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	/**
	 * Tab host built from the login intent; only the screen-off test sends a broadcast through it,
	 * and the other tests never read it.
	 */
	private TabBaseHostActivity tabs;

	@Before
	public void logIn() throws Exception {
		// The backend is started before the account is registered and logged in, because both
		// steps go through it.
		Backend.start();
		tabs = Robolectric.buildActivity(TabBaseHostActivity.class, Flow.login(Flow.register())).setup().get();
	}

	/**
	 * Casts the view with the given id to LockPatternView; a missing id gives null, and a view of
	 * another type throws ClassCastException.
	 */
	private static LockPatternView lock(android.app.Activity screen, int id) {
		return (LockPatternView) screen.findViewById(id);
	}

	/** Turns the gesture password on in password manage, drawing 0-3-6-7 twice. */
	private PasswordManageActivity turnOn() throws Exception {
		PasswordManageActivity manage = Robolectric.buildActivity(PasswordManageActivity.class).setup().get();
		((ToggleButton) manage.findViewById(R.id.toggle_gesenable)).setChecked(true);
		// Checking the toggle starts the create screen for a result, whose action must be
		// createfrommanage; the intent is taken from the shadow because nothing launches it here.
		Intent create = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals("createfrommanage", create.getAction());
		CreateGesturePasswordActivity createScreen = Flow.open(CreateGesturePasswordActivity.class, create);
		// The same pattern is drawn twice, as entry and confirmation, before the create screen's
		// result is read.
		Flow.draw(lock(createScreen, R.id.gesturepwd_create_lockview), 0, 3, 6, 7);
		Flow.draw(lock(createScreen, R.id.gesturepwd_create_lockview), 0, 3, 6, 7);
		// The create screen's result code and data are handed back to manage by hand, and the
		// asserts below depend on this step having run.
		shadowOf(manage).receiveResult(create, shadowOf(createScreen).getResultCode(), shadowOf(createScreen).getResultIntent());
		// The lock has to read as on in all three places: the in-memory bean, the GesPwd stored in
		// Hawk, and the reset row, which is now visible.
		assertTrue(TDPayApplication.getInstance().getGesBean().isEnable());
		assertTrue(((com.cn.td.client.tdpay.entity.GesPwd) Hawk.get(User.uid)).isEnable());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.pwd_manage_resetges).getVisibility());
		return manage;
	}

	@Test
	public void turningItOffNeedsThePattern() throws Exception {
		PasswordManageActivity manage = turnOn();
		((ToggleButton) manage.findViewById(R.id.toggle_gesenable)).setChecked(false);
		// Unchecking does not turn the lock off directly: it starts the unlock screen with action
		// close, and manage stays open while it waits for the result.
		Intent close = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals("close", close.getAction());
		assertFalse(manage.isFinishing());
		UnlockGesturePasswordActivity unlock = Flow.open(UnlockGesturePasswordActivity.class, close);
		Flow.draw(lock(unlock, R.id.gesturepwd_unlock_lockview), 0, 3, 6, 7);
		// Drawing 0-3-6-7, the pattern turnOn created, leaves result code 9 on the unlock screen;
		// returning that code to manage turns off the bean and the stored GesPwd and hides the
		// reset row.
		assertEquals(9, shadowOf(unlock).getResultCode());
		shadowOf(manage).receiveResult(close, 9, shadowOf(unlock).getResultIntent());
		assertFalse(TDPayApplication.getInstance().getGesBean().isEnable());
		assertFalse(((com.cn.td.client.tdpay.entity.GesPwd) Hawk.get(User.uid)).isEnable());
		assertEquals(View.GONE, manage.findViewById(R.id.pwd_manage_resetges).getVisibility());
	}

	@Test
	public void aPatternThatIsNotCreatedLeavesTheLockOff() throws Exception {
		// Clearing the bean lets manage start as if no gesture password existed.
		TDPayApplication.getInstance().setGesBean(null);
		PasswordManageActivity manage = Robolectric.buildActivity(PasswordManageActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) manage.findViewById(R.id.toggle_gesenable);
		toggle.setChecked(true);
		Intent create = shadowOf(manage).getNextStartedActivityForResult().intent;
		CreateGesturePasswordActivity createScreen = Flow.open(CreateGesturePasswordActivity.class, create);
		// Backing out of the create screen leaves whatever result it set; once that is returned,
		// manage must not start the unlock screen and the toggle must go back off.
		createScreen.onBackPressed();
		shadowOf(manage).receiveResult(create, shadowOf(createScreen).getResultCode(), shadowOf(createScreen).getResultIntent());
		assertNotEquals(UnlockGesturePasswordActivity.class.getName(), Flow.startedClass(manage));
		assertFalse(toggle.isChecked());
		assertFalse(((com.cn.td.client.tdpay.entity.GesPwd) Hawk.get(User.uid)).isEnable());

		// A second attempt is cancelled directly with RESULT_CANCELED and no data. ges_enable is
		// read with default true, so the check passes only if false was actually stored.
		toggle.setChecked(true);
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(toggle.isChecked());
		assertFalse(TDPayApplication.mSharedPref.getSharePrefBoolean("ges_enable", true));
		assertFalse(((com.cn.td.client.tdpay.entity.GesPwd) Hawk.get(User.uid)).isEnable());
	}

	@Test
	public void resetReplacesThePatternAfterTheOldOneIsDrawn() throws Exception {
		PasswordManageActivity manage = turnOn();
		// The reset row first opens the unlock screen; the create screen is started only after the
		// old pattern 0-3-6-7 has been drawn there.
		Flow.click(manage, R.id.pwd_manage_resetges);
		UnlockGesturePasswordActivity unlock = Flow.next(manage, UnlockGesturePasswordActivity.class);
		Flow.draw(lock(unlock, R.id.gesturepwd_unlock_lockview), 0, 3, 6, 7);
		CreateGesturePasswordActivity create = Flow.next(unlock, CreateGesturePasswordActivity.class);
		// The new pattern 2-4-6-8 is drawn twice, and the create screen finishing shows it was
		// accepted.
		Flow.draw(lock(create, R.id.gesturepwd_create_lockview), 2, 4, 6, 8);
		Flow.draw(lock(create, R.id.gesturepwd_create_lockview), 2, 4, 6, 8);
		assertTrue(create.isFinishing());

		// A fresh normal-unlock screen confirms the swap: the old 0-3-6-7 leaves it open and the
		// new 2-4-6-8 finishes it.
		UnlockGesturePasswordActivity check = Flow.open(UnlockGesturePasswordActivity.class,
				new Intent().setAction("ACTION_NORMAL_UNLOCK_SCREEN"));
		Flow.draw(lock(check, R.id.gesturepwd_unlock_lockview), 0, 3, 6, 7);
		assertFalse(check.isFinishing());
		Flow.draw(lock(check, R.id.gesturepwd_unlock_lockview), 2, 4, 6, 8);
		assertTrue(check.isFinishing());
	}

	@Test
	public void screenOffLocksTheAppUntilThePatternIsDrawn() throws Exception {
		turnOn();
		// With the lock on, the screen-off broadcast makes the tab host start the unlock screen
		// with the normal-unlock action.
		tabs.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		UnlockGesturePasswordActivity unlock = Flow.next(tabs, UnlockGesturePasswordActivity.class);
		assertEquals("ACTION_NORMAL_UNLOCK_SCREEN", unlock.getIntent().getAction());
		LockPatternView lock = lock(unlock, R.id.gesturepwd_unlock_lockview);

		// 0-1-2-5 is not the stored pattern, so the fail tip becomes visible with the
		// wrong-pattern text.
		Flow.draw(lock, 0, 1, 2, 5);
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.gesturepwd_unlock_failtip).getVisibility());
		assertEquals(unlock.getString(R.string.lockpattern_need_to_unlock_wrong), Flow.text(unlock, R.id.gesturepwd_unlock_failtip));
		// Back is swallowed while the screen is locked, so the unlock screen stays open.
		unlock.onBackPressed();
		assertFalse(unlock.isFinishing());
		// Drains every intent started so far, so that the null check after the right pattern sees
		// only what that draw started.
		while (shadowOf(unlock).getNextStartedActivity() != null) {
			// 清空之前启动的界面
		}
		// The right pattern finishes the unlock screen without starting any other screen.
		Flow.draw(lock, 0, 3, 6, 7);
		assertTrue(unlock.isFinishing());
		assertNull(shadowOf(unlock).getNextStartedActivity());
	}

	@Test
	public void forgottenPatternAndSwitchAccountLeadBackToLogin() throws Exception {
		turnOn();
		Intent lock = new Intent().setAction("ACTION_NORMAL_UNLOCK_SCREEN");
		UnlockGesturePasswordActivity unlock = Flow.open(UnlockGesturePasswordActivity.class, lock);
		// Switch account starts LoginActivity with action 0.
		Flow.click(unlock, R.id.gesturepwd_unlock_switchaccount);
		Intent login = shadowOf(unlock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("0", login.getAction());

		// The screen is rebuilt from the same intent so that the forget button is tested on a
		// fresh unlock screen.
		unlock = Flow.open(UnlockGesturePasswordActivity.class, lock);
		Flow.click(unlock, R.id.gesturepwd_unlock_forget);
		login = shadowOf(unlock).getNextStartedActivity();
		// Forgot-pattern starts login with action_forget_pwd, and the uid's .key file in the app's
		// files directory no longer exists.
		assertEquals("action_forget_pwd", login.getAction());
		assertFalse(new File(unlock.getFilesDir(), User.uid + ".key").exists());
	}
}
