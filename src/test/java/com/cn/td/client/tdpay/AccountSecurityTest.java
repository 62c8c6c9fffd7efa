/*
 * Drives the account-security screens under Robolectric against the local server that
 * Backend.start launches, and checks each outcome both on screen and through direct TDPayApi
 * calls. Each test starts from a newly registered account. Flow's helpers walk through the
 * activities by typing into fields, clicking, and opening the intent each screen started. Toasts
 * are read at once for checks the screen makes itself, and awaited for checks that need a server
 * reply.
 */
package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.cn.td.client.tdpay.activity.BindMobileActivity;
import com.cn.td.client.tdpay.activity.CashierDeskSuccessActivity;
import com.cn.td.client.tdpay.activity.FastPayStartActivity;
import com.cn.td.client.tdpay.activity.FastPayStepOneActivity;
import com.cn.td.client.tdpay.activity.FileSwitchWays;
import com.cn.td.client.tdpay.activity.InitActivity;
import com.cn.td.client.tdpay.activity.LoginActivity;
import com.cn.td.client.tdpay.activity.MainAccountActivity;
import com.cn.td.client.tdpay.activity.ModifyPwdActivity;
import com.cn.td.client.tdpay.activity.PasswordManageActivity;
import com.cn.td.client.tdpay.activity.ResetPwdActivity;
import com.cn.td.client.tdpay.activity.TabBaseHostActivity;
import com.cn.td.client.tdpay.activity.ValidateCheckCodeActivity;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.td.app.swt.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Changing and finding passwords, binding a mobile, and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
	/**
	 * Mobile of the account registered before each test; it is also the login name given to the
	 * API helpers.
	 */
	private String mobile;

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		mobile = Flow.register();
	}

	/**
	 * Logs in through the API without any screen and returns the parsed status code; the tests
	 * expect "000000" for an accepted password and "100002" for a rejected one.
	 */
	private static String loginCode(String account, String password) throws Exception {
		return LoginInfo.fromJson(Flow.api(h -> TDPayApi.getInstance().login(account, password, "", h))).getStatus_code();
	}

	/**
	 * Asks the server through payPwdCheck whether a pay password matches, so a test can tell which
	 * pay password the account now holds.
	 */
	private static String payPasswordCode(String account, String payPassword) throws Exception {
		return TDPayResponse.parseEntity(Flow.api(h -> TDPayApi.getInstance().payPwdCheck(account, payPassword, h))).getStatus_code();
	}

	/**
	 * Fills the old, new and confirm fields in that order and presses confirm; the screen
	 * validates locally before sending, so some checks can read the toast at once.
	 */
	private static void fillModify(ModifyPwdActivity screen, String old, String now, String confirm) {
		Flow.type(screen, R.id.oldPasswordEditText, old);
		Flow.type(screen, R.id.newPasswordEditText, now);
		Flow.type(screen, R.id.confirmPasswordEditText, confirm);
		Flow.click(screen, R.id.confirmModifyBtn);
	}

	@Test
	public void modifyLoginPasswordThenLogInAgain() throws Exception {
		Flow.login(mobile);
		ModifyPwdActivity modify = Flow.open(ModifyPwdActivity.class, new Intent().setAction("ACTION_TO_MODIFY_LOGIN_PWD"));
		// "new12" has five characters, one short of the six the login-password rule needs, so the
		// screen shows pwd_prompt.
		fillModify(modify, Flow.PASSWORD, "new12", "new12");
		assertEquals(modify.getString(R.string.pwd_prompt), ShadowToast.getTextOfLatestToast());
		fillModify(modify, Flow.PASSWORD, Flow.PASSWORD, Flow.PASSWORD);
		assertEquals(modify.getString(R.string.old_new_not_same), ShadowToast.getTextOfLatestToast());
		fillModify(modify, Flow.PASSWORD, "new123", "new124");
		assertEquals("新密码二次输入不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the local checks, so its toast comes from the server and
		// must be awaited; the login check after it shows the password was not changed.
		fillModify(modify, "abc999", "new123", "new123");
		Flow.awaitToast("原密码错误");
		assertEquals("000000", loginCode(mobile, Flow.PASSWORD));

		// After a successful change the screen starts the login activity, and from then on only
		// the new password logs in, while the old one gets 100002.
		fillModify(modify, Flow.PASSWORD, "new123", "new123");
		Intent login = Flow.awaitStarted(modify);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("000000", loginCode(mobile, "new123"));
		assertEquals("100002", loginCode(mobile, Flow.PASSWORD));
	}

	@Test
	public void modifyPayPassword() throws Exception {
		Flow.login(mobile);
		ModifyPwdActivity modify = Flow.open(ModifyPwdActivity.class, new Intent().setAction("ACTION_TO_MODIFY_PAY_PWD"));
		fillModify(modify, Flow.PAY_PASSWORD, "65432", "65432");
		assertEquals(modify.getString(R.string.paypwd_tip), ShadowToast.getTextOfLatestToast());
		fillModify(modify, Flow.PAY_PASSWORD, "654321", "654321");
		Flow.awaitToast(modify.getString(R.string.modify_pay_pwd_success));
		assertTrue(modify.isFinishing());
		// The replaced pay password is then answered with 100003, so the old one no longer
		// matches.
		assertEquals("000000", payPasswordCode(mobile, "654321"));
		assertEquals("100003", payPasswordCode(mobile, Flow.PAY_PASSWORD));
	}

	/** Opens the SMS step with the intent that the previous screen started, and passes it with the sent code. */
	private static Activity passSmsStep(Activity previous, String telephone) throws Exception {
		ValidateCheckCodeActivity check = Flow.next(previous, ValidateCheckCodeActivity.class);
		// The SMS screen must receive the mobile as its TELEPHONE extra, and the same number is
		// given to Flow.typeSmsCode.
		assertEquals(telephone, check.getIntent().getStringExtra("TELEPHONE"));
		Flow.typeSmsCode(check, R.id.smsCodeEditText, telephone);
		Flow.click(check, R.id.confirmBtn);
		// Returns the SMS screen so the caller can follow the activity it starts once the code is
		// accepted.
		return check;
	}

	@Test
	public void forgottenLoginPasswordIsResetWithAnSmsCode() throws Exception {
		// Starts from the launch screen: the intent that InitActivity starts opens login, and the
		// forgot-password link there leads to the account step.
		Intent start = shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity();
		LoginActivity login = Flow.open(LoginActivity.class, start);
		Flow.click(login, R.id.forgetPwdTextView);
		FastPayStepOneActivity account = Flow.next(login, FastPayStepOneActivity.class);
		// An unregistered number is refused with account_not_true from the server reply before the
		// real mobile is accepted.
		Flow.type(account, R.id.accountEditText, "13000000000");
		Flow.click(account, R.id.nextBtn);
		Flow.awaitToast(account.getString(R.string.account_not_true));
		Flow.type(account, R.id.accountEditText, mobile);
		Flow.click(account, R.id.nextBtn);

		// After the SMS step the reset screen opens; a matching new password returns to login, and
		// afterwards only the reset password logs in.
		ResetPwdActivity reset = Flow.next(passSmsStep(account, mobile), ResetPwdActivity.class);
		Flow.type(reset, R.id.setPwdEditText, "reset1");
		Flow.type(reset, R.id.confirmSetPwdEditText, "reset1");
		Flow.click(reset, R.id.confirmBtn);
		assertEquals(LoginActivity.class.getName(), Flow.awaitStarted(reset).getComponent().getClassName());
		assertEquals("000000", loginCode(mobile, "reset1"));
		assertEquals("100002", loginCode(mobile, Flow.PASSWORD));
	}

	@Test
	public void forgottenPasswordCodeLeadsToTheLoginPasswordReset() throws Exception {
		// Opening the SMS screen directly with the forgot-password action checks that a correct
		// code leads to the login-password reset, identified by its action string.
		ValidateCheckCodeActivity check = Flow.open(ValidateCheckCodeActivity.class,
				new Intent().setAction("action_forget_pwd").putExtra("TELEPHONE", mobile));
		Flow.typeSmsCode(check, R.id.smsCodeEditText, mobile);
		Flow.click(check, R.id.confirmBtn);
		Intent reset = Flow.awaitStarted(check);
		assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("ACTION_FROM_GET_CODE_TO_RESET_LOGIN_PWD", reset.getAction());
	}

	@Test
	public void forgottenPayPasswordIsResetFromPasswordManage() throws Exception {
		Flow.login(mobile);
		PasswordManageActivity manage = Flow.open(PasswordManageActivity.class, new Intent());
		Flow.click(manage, R.id.findPayPasswordRelativeLayout);
		ResetPwdActivity reset = Flow.next(passSmsStep(manage, mobile), ResetPwdActivity.class);
		Flow.type(reset, R.id.setPwdEditText, "111111");
		// A mismatched confirmation is caught on the screen, so its toast is read without waiting.
		Flow.type(reset, R.id.confirmSetPwdEditText, "111112");
		Flow.click(reset, R.id.confirmBtn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		Flow.type(reset, R.id.confirmSetPwdEditText, "111111");
		Flow.click(reset, R.id.confirmBtn);
		assertEquals(PasswordManageActivity.class.getName(), Flow.awaitStarted(reset).getComponent().getClassName());
		assertEquals("000000", payPasswordCode(mobile, "111111"));
	}

	@Test
	public void emailAccountBindsAMobileAfterItsPayPassword() throws Exception {
		// An account registered by email gets a dialog after login asking it to bind a mobile, and
		// the dialog's positive button starts BindMobileActivity.
		String email = Flow.register("user" + Flow.newMobile() + "@example.com");
		TabBaseHostActivity tabs = Robolectric.buildActivity(TabBaseHostActivity.class, Flow.login(email)).setup().get();
		// The dialog appears only after a server reply, so the main looper runs until a dialog
		// exists.
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Flow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(BindMobileActivity.class.getName(), Flow.startedClass(tabs));

		MainAccountActivity account = Flow.tab(tabs, "account", MainAccountActivity.class);
		Flow.click(account, R.id.bindMobileRelativeLayout);
		FastPayStepOneActivity check = Flow.next(account, FastPayStepOneActivity.class);
		// The bind entry first asks for the pay password in the account field: an empty entry is
		// refused on the screen, and a wrong one by the server.
		Flow.click(check, R.id.nextBtn);
		assertEquals(check.getString(R.string.input_pay_pwd), ShadowToast.getTextOfLatestToast());
		Flow.type(check, R.id.accountEditText, "999999");
		Flow.click(check, R.id.nextBtn);
		Flow.awaitToast("支付密码错误");
		Flow.type(check, R.id.accountEditText, Flow.PAY_PASSWORD);
		Flow.click(check, R.id.nextBtn);

		// Once the pay password is accepted, the bind screen sends a code to the new mobile, and
		// that code together with the pay password completes the binding.
		BindMobileActivity bind = Flow.next(check, BindMobileActivity.class);
		String newMobile = Flow.newMobile();
		Flow.type(bind, R.id.inputMobileEditText, newMobile);
		Flow.click(bind, R.id.smsCodeButton);
		Flow.typeSmsCode(bind, R.id.smsCodeEditText, newMobile);
		Flow.type(bind, R.id.et_bindphone_pwd, Flow.PAY_PASSWORD);
		Flow.click(bind, R.id.confirmBtn);
		CashierDeskSuccessActivity done = Flow.next(bind, CashierDeskSuccessActivity.class);
		assertEquals(done.getString(R.string.bind_mobile_success), Flow.text(done, R.id.successTextView));

		MainAccountActivity again = Flow.tab(tabs, "account", MainAccountActivity.class);
		// The account tab reloads and masks the bound mobile, so 13812345678 shows as 138****5678.
		assertEquals(newMobile.substring(0, 3) + "****" + newMobile.substring(7), Flow.text(again, R.id.mobileTextView));
		Flow.click(again, R.id.bindMobileRelativeLayout);
		// With a mobile bound, the same entry opens the bind screen directly, titled as changing
		// the bound mobile.
		Intent rebind = shadowOf(again).getNextStartedActivity();
		assertEquals(BindMobileActivity.class.getName(), rebind.getComponent().getClassName());
		assertEquals("修改绑定的手机", Flow.text(Flow.open(BindMobileActivity.class, rebind), R.id.titleTextView));
	}

	/**
	 * Writes a 40 by 25 single-colour JPEG into the activity's cache directory and returns its
	 * file Uri, so the upload screen has a real image to load.
	 */
	private static Uri photo(Activity activity, String name) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF8899AA);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	private static void pick(FileSwitchWays upload, int slot, String name) throws Exception {
		// Puts the photo's Uri into a result intent as its data.
		pick(upload, slot, new Intent().setData(photo(upload, name)));
	}

	/**
	 * Clicks an ID image slot, picks the dialog's first item, checks that a gallery pick was
	 * started, and answers that request with the given intent and RESULT_OK.
	 */
	private static void pick(FileSwitchWays upload, int slot, Intent picked) throws Exception {
		Flow.click(upload, slot);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, picked);
	}

	@Test
	public void realNameCheckUploadsTheIdPhotosForReview() throws Exception {
		Flow.login(mobile);
		FileSwitchWays upload = Flow.open(FileSwitchWays.class, new Intent());
		// An OK result without a data Uri loads no photo, so the upload button stays GONE.
		pick(upload, R.id.img_idauthor1, new Intent()); // nothing picked
		assertEquals(View.GONE, upload.findViewById(R.id.btn_switchfile_doupload).getVisibility());
		pick(upload, R.id.img_idauthor1, "front.jpg");
		Flow.type(upload, R.id.et_author_cardnum, "");
		Flow.click(upload, R.id.btn_switchfile_doupload);
		assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
		Flow.type(upload, R.id.et_author_cardnum, "身份证号");
		Flow.click(upload, R.id.btn_switchfile_doupload);
		assertEquals("证件号码中存在中文字符", ShadowToast.getTextOfLatestToast());
		// "1101051949" has only ten digits, so it fails the ID-number check.
		Flow.type(upload, R.id.et_author_cardnum, "1101051949");
		Flow.click(upload, R.id.btn_switchfile_doupload);
		assertEquals("身份证号码有误，请核对后输入", ShadowToast.getTextOfLatestToast());
		Flow.type(upload, R.id.et_author_cardnum, Flow.ID_NUMBER);
		Flow.click(upload, R.id.btn_switchfile_doupload);
		assertEquals("请选择身份证反面照片", ShadowToast.getTextOfLatestToast());

		// With both photos and a valid number the upload succeeds, the screen finishes, and the
		// server then reports user_status "1".
		pick(upload, R.id.img_idauthor2, "back.jpg");
		Flow.click(upload, R.id.btn_switchfile_doupload);
		Flow.awaitToast("已提交审核...");
		assertTrue(upload.isFinishing());
		UserInfo info = UserInfo.fromJson(Flow.api(h -> TDPayApi.getInstance().getUserInfo(mobile, h)));
		assertEquals("1", info.getUser_status());

		// The status screen shows its prompt_status extra after the now_status label.
		FastPayStartActivity status = Flow.open(FastPayStartActivity.class,
				new Intent().setAction("ACTION_FROM_SETTING_TO_VERTIFY").putExtra("prompt_status", "审核中"));
		assertEquals(status.getString(R.string.now_status) + "审核中", Flow.text(status, R.id.promptTextView));
	}
}
