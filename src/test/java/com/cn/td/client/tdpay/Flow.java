package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.td.client.tdpay.activity.InitActivity;
import com.cn.td.client.tdpay.activity.LoginActivity;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.OrderByTime;
import com.cn.td.client.tdpay.entity.OrderResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.way.pattern.GuideGesturePasswordActivity;
import com.way.view.LockPatternView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the job tests: users on the stand-in, typing, waiting for screens, drawing patterns. */
public final class Flow {
	public static final String PASSWORD = "abc123";
	public static final String PAY_PASSWORD = "123456";
	/** A valid ID number: its check digit is right. */
	public static final String ID_NUMBER = "11010519491231002X";
	/** A debit card number that the stand-in's data file knows. */
	public static final String CARD = "6222020000000001";
	private static int next = (int) (System.currentTimeMillis() % 10000000);

	public static String newMobile() {
		return String.format("139%08d", ++next);
	}

	public interface Call {
		void send(AsyncHttpResponseHandler handler);
	}

	/** Sends one request through the app's API and returns the stand-in's reply. */
	public static String api(Call call) throws Exception {
		final String[] reply = new String[1];
		call.send(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				reply[0] = content;
			}
		});
		Backend.await(() -> reply[0] != null);
		return reply[0];
	}

	/** Registers a user through the API, as the register screen does. */
	public static String register() throws Exception {
		return register(newMobile());
	}

	public static String register(String account) throws Exception {
		api(h -> TDPayApi.getInstance().userRegister(account, PASSWORD, PAY_PASSWORD, "张三", "0", ID_NUMBER, "", h));
		return account;
	}

	/** Binds a debit card with an SMS code, as the add-card screens do. */
	public static void bindCard(String mobile, String cardNo) throws Exception {
		api(h -> TDPayApi.getInstance().getMobileVerifyCode(mobile, "1234", "10", "06", h));
		String code = Backend.start().smsCode(mobile);
		api(h -> TDPayApi.getInstance().bindBankCard(mobile, cardNo, PAY_PASSWORD, code, "06", h));
	}

	/** Binds a card (once) and tops the balance up from it. */
	public static void topUp(String mobile, String amount) throws Exception {
		bindCard(mobile, CARD);
		api(h -> TDPayApi.getInstance().getMobileVerifyCode(mobile, "1234", "", "", h));
		String code = Backend.start().smsCode(mobile);
		api(h -> TDPayApi.getInstance().userCashIn("1", "3", CARD, PAY_PASSWORD, amount, mobile, "", code, h));
	}

	/** The user's orders of the last months, newest first, as the trade list reads them. */
	public static List<OrderByTime.Orderitem> orders(String mobile) throws Exception {
		return orderReply(mobile).getOrderList();
	}

	/** The parsed reply to the trade list's request for the user's orders. */
	public static OrderResponse orderReply(String mobile) throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		return OrderResponse.fromJson(api(h -> TDPayApi.getInstance().getOrderList(mobile, "20000101", today, "1", "", h)));
	}

	public static OrderByTime.Orderitem order(String mobile, String title) throws Exception {
		for (OrderByTime.Orderitem item : orders(mobile)) {
			if (item.getOrderTitle().equals(title)) {
				return item;
			}
		}
		throw new AssertionError("no order " + title);
	}

	/** Pays an order from the balance with an SMS code, as the cashier desk does. */
	public static void pay(String mobile, OrderByTime.Orderitem order) throws Exception {
		api(h -> TDPayApi.getInstance().getMobileVerifyCode(mobile, "1234", "", "", h));
		String code = Backend.start().smsCode(mobile);
		api(h -> TDPayApi.getInstance().orderPay("01", mobile, order.getOrderNumber(), mobile, PAY_PASSWORD, "",
				order.getOrderAmount(), order.getOrderAmount(), code, h));
	}

	public static String cash(String mobile) throws Exception {
		return Balance.fromJson(api(h -> TDPayApi.getInstance().getUserBalance(mobile, h))).getCash();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the activity starts another one, and returns its intent. */
	public static Intent awaitStarted(Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		Backend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits until a toast with the text has been shown; replies may arrive in any order, so it need not be the latest. */
	public static void awaitToast(String text) throws Exception {
		Backend.await(() -> ShadowToast.showedToast(text));
	}

	/** Starts the app, logs in on the login screen, skips the gesture guide of a first login, and returns the tab host's intent. */
	public static Intent login(String mobile) throws Exception {
		Intent start = shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		type(login, com.td.app.swt.pay.R.id.userNameEditText, mobile);
		type(login, com.td.app.swt.pay.R.id.passWordEditText, PASSWORD);
		click(login, com.td.app.swt.pay.R.id.loginBtn);
		Intent next = awaitStarted(login);
		if (next.getComponent().getClassName().equals(GuideGesturePasswordActivity.class.getName())) {
			shadowOf(login).receiveResult(next, 103, new Intent().putExtra("createsuccess", false));
			next = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(TabBaseHostActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Draws a pattern through the given cells (0-8, row by row) with one finger. */
	public static void draw(LockPatternView view, int... cells) {
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = view.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
			float y = view.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** Builds the activity that the intent starts. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the given activity starts one of the type, and builds it; other starts are passed over. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		Backend.await(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				started[0] = intent;
			}
			return started[0] != null;
		});
		return open(type, started[0]);
	}

	/** Waits until the loading dialog that the screen showed is closed. */
	public static void awaitLoadingClosed(Activity screen) throws Exception {
		Dialog loading = ShadowDialog.getShownDialogs().stream()
				.filter(shown -> ((ContextWrapper) shown.getContext()).getBaseContext() == screen).findFirst().get();
		Backend.await(() -> !loading.isShowing());
	}

	/** Types the code that the stand-in's SMS gateway sent to the mobile last. */
	public static void typeSmsCode(Activity activity, int id, String mobile) throws Exception {
		awaitToast(activity.getString(com.td.app.swt.pay.R.string.sendSms_prompt));
		type(activity, id, Backend.start().smsCode(mobile));
	}

	/** Presses a button of the dialog shown last and lets its message run. */
	public static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the tab host shows under the tag, built from the tab's own intent. */
	public static <T extends Activity> T tab(TabBaseHostActivity host, String tag, Class<T> type) {
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The back office's real-name review: "2" passed, "3" refused. */
	public static void review(String mobile, String status) throws Exception {
		Backend.start().review(mobile, status);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String startedClass(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}
}
