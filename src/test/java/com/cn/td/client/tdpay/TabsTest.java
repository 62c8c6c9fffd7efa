/*
 * Tests the tab host and its home, account and settings tabs, using a new account registered
 * before each test. openTabs logs in, builds the tab host and waits until the user name and cash
 * have reached shared preferences, so the tests can read those preferences or the views filled
 * from them. Values that come from the backend are polled with Backend.await, and clicks are
 * checked by the class or action of the intent they start. Several tests write USR_STATUS into
 * preferences by hand and then reopen a tab to see how its rows follow the real-name status.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.cn.td.client.tdpay.activity.AboutMessageActivity;
import com.cn.td.client.tdpay.activity.AccountCodeActivity;
import com.cn.td.client.tdpay.activity.AccountDetailActivity;
import com.cn.td.client.tdpay.activity.BankCardListActivity;
import com.cn.td.client.tdpay.activity.BindMobileActivity;
import com.cn.td.client.tdpay.activity.CashInActivity;
import com.cn.td.client.tdpay.activity.CashInActivity2;
import com.cn.td.client.tdpay.activity.CashOutActivity;
import com.cn.td.client.tdpay.activity.FastPayStartActivity;
import com.cn.td.client.tdpay.activity.FastPayStepOneActivity;
import com.cn.td.client.tdpay.activity.FileSwitchWays;
import com.cn.td.client.tdpay.activity.FunctionOtherActivity;
import com.cn.td.client.tdpay.activity.GDMapView;
import com.cn.td.client.tdpay.activity.InitActivity;
import com.cn.td.client.tdpay.activity.MainAccountActivity;
import com.cn.td.client.tdpay.activity.MainHomeActivity;
import com.cn.td.client.tdpay.activity.MainSettingActivity;
import com.cn.td.client.tdpay.activity.MainTradeActivity;
import com.cn.td.client.tdpay.activity.PasswordManageActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.activity.TransferAccountActivity;
import com.cn.td.client.tdpay.utils.DESCryptUtils;
import com.td.app.swt.pay.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

/** The tab host and its home, account and settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Mobile of the account registered for this test; openTabs logs in with it unless a test
	 * registers another account.
	 */
	private String mobile;

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		mobile = Flow.register();
	}

	private TabBaseHostActivity openTabs(String account) throws Exception {
		TabBaseHostActivity tabs = Robolectric.buildActivity(TabBaseHostActivity.class, Flow.login(account)).setup().get();
		// Waits for USERNAME 张三 and a non-empty cash entry, so tests that read preferences or text
		// straight after openTabs see the loaded user.
		Backend.await(() -> "张三".equals(TDPayApplication.mSharedPref.getSharePrefString("USERNAME"))
				&& !TDPayApplication.mSharedPref.getSharePrefString("cash").isEmpty());
		return tabs;
	}

	@Test
	public void tabHostLoadsTheUserAndOffersFourTabs() throws Exception {
		// One card is bound before login so that the host's card count comes out as 1.
		Flow.bindCard(mobile, "6222020000000001");
		TabBaseHostActivity tabs = openTabs(mobile);
		// Both values are read with defaults that fail the check, so the wait ends only once both
		// have been stored.
		Backend.await(() -> TDPayApplication.mSharedPref.getSharePrefInteger("BankCardListNumber", 0) == 1
				&& TDPayApplication.mSharedPref.getSharePrefBoolean("bindMobileStatus", false));
		// The new account loads with USR_STATUS 0, the test ID number, a balance of 0.00, and its
		// registration mobile as the bound mobile.
		assertEquals("0", TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS"));
		assertEquals(Flow.ID_NUMBER, TDPayApplication.mSharedPref.getSharePrefString("USERNO"));
		assertEquals("0.00", TDPayApplication.mSharedPref.getSharePrefString("useramt"));
		assertTrue(TDPayApplication.mSharedPref.getSharePrefBoolean("bindMobileStatus", false));
		assertEquals(mobile, TDPayApplication.mSharedPref.getSharePrefString("bindMobile"));
		Flow.tab(tabs, "home", MainHomeActivity.class);
		MainTradeActivity trade = Flow.tab(tabs, "trade", MainTradeActivity.class);
		// Opening the trade tab must send the refresh-record broadcast, which is looked for among
		// the broadcasts the trade activity's shadow recorded.
		Backend.await(() -> shadowOf(trade).getBroadcastIntents().stream()
				.anyMatch(sent -> "ACTION_RECEIVER_REFRESH_RECORD_FROM_TRADE".equals(sent.getAction())));
		Flow.tab(tabs, "account", MainAccountActivity.class);
		Flow.tab(tabs, "setting", MainSettingActivity.class);
	}

	@Test
	public void accountWithoutMobileIsAskedToBindOne() throws Exception {
		// An email-style account registered without a mobile gets a dialog after login. Its
		// positive button starts the bind-mobile screen, and bindMobileStatus is stored as false;
		// it is read with default true, so a missing value would fail the check.
		TabBaseHostActivity tabs = openTabs(Flow.register("user" + Flow.newMobile() + "@example.com"));
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(BindMobileActivity.class.getName(), Flow.startedClass(tabs));
		assertTrue(!TDPayApplication.mSharedPref.getSharePrefBoolean("bindMobileStatus", true));
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception {
		TabBaseHostActivity tabs = openTabs(mobile);
		// The first back only shows the quit toast. The second must exit inside
		// ExitTrap.expectExit, after which the started intent reports ACTION_MAIN.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tabs.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
		ExitTrap.expectExit(() -> tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Intent.ACTION_MAIN, Flow.startedClass(tabs));
	}

	@Test
	public void homeShowsTheUserAndTheMoneyAndLeadsOn() throws Exception {
		MainHomeActivity home = Flow.tab(openTabs(mobile), "home", MainHomeActivity.class);
		Backend.await(() -> "张三".equals(Flow.text(home, R.id.tv_name)));
		// The account line masks the middle digits of the mobile: 13912345678 shows as
		// (139****5678), keeping the first three and last four.
		assertEquals("(" + mobile.substring(0, 3) + "****" + mobile.substring(7) + ")", Flow.text(home, R.id.tv_account));
		// Amounts are shown with a leading space and the 元 suffix, so a zero balance reads "
		// 0.00元".
		Backend.await(() -> " 0.00元".equals(Flow.text(home, R.id.main_amt_total)));
		assertEquals(" 0.00元", Flow.text(home, R.id.main_amt_cash));
		assertEquals(" 0.00元", Flow.text(home, R.id.main_amt_balance));
		Flow.click(home, R.id.main_payment);
		assertEquals(FunctionOtherActivity.class.getName(), Flow.startedClass(home));
		Flow.click(home, R.id.main_recharge);
		assertEquals(CashInActivity2.class.getName(), Flow.startedClass(home));
		Flow.click(home, R.id.panel_amt);
		assertEquals(AccountDetailActivity.class.getName(), Flow.startedClass(home));

		// The QR button starts the scanner for a result. A result extra holding the DES-encrypted
		// JSON account makes home open transfer with account 13912345678, while the other result
		// string gets the invalid-account toast.
		Flow.click(home, R.id.main_qr);
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		String code = DESCryptUtils.encrypt("{\"account\":\"13912345678\"}", "DES_KEY_PLACEHOLDER");
		shadowOf(home).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", code));
		Intent transfer = shadowOf(home).getNextStartedActivity();
		assertEquals(TransferAccountActivity.class.getName(), transfer.getComponent().getClassName());
		assertEquals("13912345678", transfer.getStringExtra("account"));
		shadowOf(home).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "0011AA"));
		assertEquals("不是一个有效的账户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeTransferFollowsTheRealNameStatus() throws Exception {
		MainHomeActivity home = Flow.tab(openTabs(mobile), "home", MainHomeActivity.class);
		// Under the new account's status, transfer shows the please-verify toast and opens the
		// verification start screen with the home-transfer action.
		Flow.click(home, R.id.main_transfer);
		assertEquals("请实名认证通过后再操作", ShadowToast.getTextOfLatestToast());
		Intent verify = shadowOf(home).getNextStartedActivity();
		assertEquals(FastPayStartActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("ACTION_FROM_HOME_TRANSFER_TO_VERTIFY", verify.getAction());

		// Status 1 only shows the under-review toast and starts nothing.
		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", "1");
		Flow.click(home, R.id.main_transfer);
		assertEquals("实名认证审核中...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// Status 2 opens transfer directly.
		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", "2");
		Flow.click(home, R.id.main_transfer);
		assertEquals(TransferAccountActivity.class.getName(), Flow.startedClass(home));
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndShownAgain() throws Exception {
		TabBaseHostActivity tabs = openTabs(mobile);
		MainHomeActivity home = Flow.tab(tabs, "home", MainHomeActivity.class);
		Backend.await(() -> "张三".equals(Flow.text(home, R.id.tv_name)));
		Flow.click(home, R.id.avatarImage);
		// Item 0 of the avatar dialog starts ACTION_GET_CONTENT, and the content URI returned from
		// it leads on to the crop action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// An 8x8 bitmap filled with one colour is returned as the cropped image in the data extra,
		// which starts the upload.
		Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xFF336699);
		shadowOf(home).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", face));
		Flow.awaitToast("上传成功");
		String url = TDPayApplication.mSharedPref.getSharePrefString("avatar_url");
		// After upload, avatar_url is images/userhead/ followed by the stored USRID and hd.png.
		assertEquals("images/userhead/" + TDPayApplication.mSharedPref.getSharePrefString("USRID") + "hd.png", url);

		// A newly opened home tab loads that avatar; the test waits until the image view holds a
		// BitmapDrawable.
		MainHomeActivity again = Flow.tab(tabs, "home", MainHomeActivity.class);
		ImageView avatar = (ImageView) again.findViewById(R.id.avatarImage);
		Backend.await(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void homeShowsTheCityThatTheLocationStandInReports() throws Exception {
		// Robolectric's location manager is set to report a network fix at latitude 23.13,
		// longitude 113.26, and a geocoder is set to return an address with locality 广州市.
		LocationManager manager = (LocationManager) TDPayApplication.mApplicationContext.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(here);
		Address address = new Address(Locale.CHINA);
		address.setLocality("广州市");
		address.setAddressLine(0, "广州市天河区");
		Geocoder geocoder = new Geocoder(TDPayApplication.mApplicationContext);
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
		// The geocoder is put into LocationClient's geocoder field by reflection; set(null, ...)
		// works only because that field is static.
		Field shared = LocationClient.class.getDeclaredField("geocoder");
		shared.setAccessible(true);
		shared.set(null, geocoder);
		Flow.tab(openTabs(mobile), "home", MainHomeActivity.class);
		// Home then shows the city name as a toast.
		Flow.awaitToast("广州市");
	}

	@Test
	public void accountShowsTheUserAndLeadsOn() throws Exception {
		// The account's review status is set to 2 before login, and the detail screen's recharge,
		// withdraw and transfer rows rely on that status.
		Flow.review(mobile, "2");
		MainAccountActivity account = Flow.tab(openTabs(mobile), "account", MainAccountActivity.class);
		assertEquals("张三", Flow.text(account, R.id.userNameTextView));
		// The balance comes from the backend, so its text is awaited.
		Backend.await(() -> "0.00".equals(Flow.text(account, R.id.moneySumTextView)));
		Flow.click(account, R.id.main_account_qr);
		assertEquals(AccountCodeActivity.class.getName(), Flow.startedClass(account));
		Flow.click(account, R.id.main_account_msg);
		assertEquals(AboutMessageActivity.class.getName(), Flow.startedClass(account));
		Flow.click(account, R.id.userInfoRelativeLayout);
		Intent detailIntent = shadowOf(account).getNextStartedActivity();
		assertEquals(AccountDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

		AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class, detailIntent).setup().get();
		Backend.await(() -> "0.00元".equals(Flow.text(detail, R.id.main_amt_cash)));
		// Under status 2, the detail rows open recharge, withdraw and transfer in turn.
		Flow.click(detail, R.id.tv_recharge_function);
		assertEquals(CashInActivity.class.getName(), Flow.startedClass(detail));
		Flow.click(detail, R.id.tv_withdraw_function);
		assertEquals(CashOutActivity.class.getName(), Flow.startedClass(detail));
		Flow.click(detail, R.id.tv_transfer_function);
		assertEquals(TransferAccountActivity.class.getName(), Flow.startedClass(detail));
		// Writing status 0 into preferences sends transfer to the verification start screen with
		// the account-detail action instead.
		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", "0");
		Flow.click(detail, R.id.tv_transfer_function);
		Intent verify = shadowOf(detail).getNextStartedActivity();
		assertEquals(FastPayStartActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("ACTION_FROM_ACCTOUNT_DETAIL_TO_VERTIFY", verify.getAction());
	}

	@Test
	public void cardRowFollowsTheCardsAndTheRealNameStatus() throws Exception {
		TabBaseHostActivity tabs = openTabs(mobile);
		MainAccountActivity account = Flow.tab(tabs, "account", MainAccountActivity.class);
		// With no cards, the row offers to add one, and under the unverified status a click only
		// shows the fast-pay prompt.
		assertEquals(account.getString(R.string.addCard), Flow.text(account, R.id.addCardUpTextView));
		Flow.click(account, R.id.addCardRelativeLayout);
		assertEquals(account.getString(R.string.fastpay_prompt), ShadowToast.getTextOfLatestToast());

		// Under status 2, the same click starts the first fast-pay step.
		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", "2");
		Flow.click(account, R.id.addCardRelativeLayout);
		Intent add = shadowOf(account).getNextStartedActivity();
		assertEquals(FastPayStepOneActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("ACTION_FROM_FASTPAY_START", add.getAction());

		Flow.bindCard(mobile, "6222020000000002");
		MainAccountActivity withCard = Flow.tab(tabs, "account", MainAccountActivity.class);
		// After a card is bound, a reopened account tab shows the total_card text formatted with
		// 1.
		Backend.await(() -> String.format(withCard.getString(R.string.total_card), 1).equals(Flow.text(withCard, R.id.addCardDownTextView)));
		Robolectric.buildActivity(MainAccountActivity.class).setup();
		// Once a card exists, the row opens the card list.
		Flow.click(withCard, R.id.addCardRelativeLayout);
		assertEquals(BankCardListActivity.class.getName(), Flow.startedClass(withCard));
	}

	@Test
	public void settingsShowTheStatusAndLeadOn() throws Exception {
		MainSettingActivity setting = Flow.tab(openTabs(mobile), "setting", MainSettingActivity.class);
		// A new account shows the not-verified status, and its real-name row opens the
		// FileSwitchWays screen.
		assertEquals("未认证", Flow.text(setting, R.id.statusTextView));
		Flow.click(setting, R.id.realNameRelativeLayout);
		assertEquals(FileSwitchWays.class.getName(), Flow.startedClass(setting));
		Flow.click(setting, R.id.passwordManageRelativeLayout);
		assertEquals(PasswordManageActivity.class.getName(), Flow.startedClass(setting));
		Flow.click(setting, R.id.setting_mylocation);
		assertEquals(GDMapView.class.getName(), Flow.startedClass(setting));
		Flow.click(setting, R.id.panel_about);
		assertEquals(com.cn.td.client.tdpay.AboutActivity.class.getName(), Flow.startedClass(setting));
		Flow.click(setting, R.id.setting_share);
		assertEquals(Intent.ACTION_CHOOSER, Flow.startedClass(setting));
		Flow.click(setting, R.id.customTelephoneRelativeLayout);
		// The service-phone row asks first; confirming starts ACTION_CALL to tel: followed by the
		// custom_service_phone string.
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + setting.getString(R.string.custom_service_phone), call.getDataString());
		// The update check answers later with the is-latest toast, so the toast is awaited.
		Flow.click(setting, R.id.updateRelativeLayout);
		Flow.awaitToast(setting.getString(R.string.is_latest));
	}

	@Test
	public void realNameRowFollowsTheStatus() throws Exception {
		TabBaseHostActivity tabs = openTabs(mobile);
		// Status 1 is set both on the backend and in preferences. The real-name row then starts
		// the fast-pay start screen for a result, with prompt_status 审核中.
		Backend.start().review(mobile, "1");
		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", "1");
		MainSettingActivity inReview = Flow.tab(tabs, "setting", MainSettingActivity.class);
		Flow.click(inReview, R.id.realNameRelativeLayout);
		Intent status = shadowOf(inReview).getNextStartedActivityForResult().intent;
		assertEquals(FastPayStartActivity.class.getName(), status.getComponent().getClassName());
		assertEquals("审核中", status.getStringExtra("prompt_status"));

		// Status 3 shows 审核未通过, and the row goes back to the FileSwitchWays screen.
		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", "3");
		MainSettingActivity refused = Flow.tab(tabs, "setting", MainSettingActivity.class);
		assertEquals("审核未通过", Flow.text(refused, R.id.statusTextView));
		Flow.click(refused, R.id.realNameRelativeLayout);
		assertEquals(FileSwitchWays.class.getName(), Flow.startedClass(refused));

		TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", ""); // no status stored yet
		// An empty status is shown as not verified, the same as a new account.
		assertEquals("未认证", Flow.text(Flow.tab(tabs, "setting", MainSettingActivity.class), R.id.statusTextView));
	}

	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception {
		MainSettingActivity setting = Flow.tab(openTabs(mobile), "setting", MainSettingActivity.class);
		// Quitting asks for confirmation first. The positive button must cause an exit inside the
		// block, and the wait on a condition that never holds keeps the block running while that
		// happens.
		Flow.click(setting, R.id.quitBtn);
		ExitTrap.expectExit(() -> {
			Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
			Backend.await(() -> false);
		});
		// Logout starts InitActivity with action 0 and leaves SignKey stored as an empty string.
		Intent init = shadowOf(setting).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
		assertEquals("0", init.getAction());
		assertEquals("", TDPayApplication.mSharedPref.getSharePrefString("SignKey"));
		assertNotNull(init);
	}
}
