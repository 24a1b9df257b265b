/*
 * Tests the sign-in side of the app: guide pages, login, registration with captcha and SMS code,
 * the forgotten password, QQ and WeChat sign-in, and binding a phone to such an account. The happy
 * paths come first, then each refusal. Screens are built with Robolectric from the intent the
 * previous screen started. Backend supplies captchas, SMS codes and stored users, and
 * Constance.user holds who is signed in. Refusal tests count toasts before each action and use
 * once() to require exactly one new toast with the expected text, so a check that fires twice or
 * falls through to a second message fails.
 */
package com.cn.qt.zlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.menu.AboutOursActivity;
import com.cn.qt.zlds.user.FindPwdActivity;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.qt.zlds.user.ReceiveActivity;
import com.cn.qt.zlds.user.RegisterActivity;
import com.cn.qt.zlds.user.RegisterAgreementActivity;
import com.cn.qt.zlds.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register, forgotten password, About, third-party sign-in and binding a phone. */
public class SignInTest extends AppTest {

	/**
	 * Backend has no user for this number, so it is used wherever a fresh registration or binding
	 * is needed.
	 */
	static final String NEW = "13900000009";

	/** Five guide pages on the first start, the last page later; its button logs in with the saved login. */
	@Test
	public void guidePagesThenSavedLogin() throws Exception {
		WXEntryActivity guide = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertEquals(5, pager(guide).getAdapter().getCount());
		// Jumps without animation to the last page, where the start button is.
		pager(guide).setCurrentItem(4, false);
		click(guide, R.id.guide_05_btn);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				waitForStart(guide, LoginActivity.class)).setup().get();
		logIn(login, MOBILE, PASSWORD);
		waitForStart(login, IndexTabActivity.class);
		// loginOut ends the session, yet the second guide starts with one page and signs in from
		// the login the first run saved.
		Constance.user.loginOut();

		guide = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertEquals(1, pager(guide).getAdapter().getCount());
		click(guide, R.id.guide_05_btn);
		waitForStart(guide, IndexTabActivity.class);
		assertTrue(Constance.user.isLogin());
		assertEquals(MOBILE, Constance.user.getMobile());
		assertEquals("1", Constance.user.getUserId());
	}

	/** The eye shows and hides the password; the right one signs the user in and opens the tabs. */
	@Test
	public void logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = (EditText) login.findViewById(R.id.login_pwd);
		// The checkbox toggles between showing and hiding, so two clicks bring back the hidden
		// password.
		click(login, R.id.login_checkBox);
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(login, R.id.login_checkBox);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		logIn(login, MOBILE, PASSWORD);
		waitForStart(login, IndexTabActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Constance.user.isLogin() && login.isFinishing());
		// The profile fields Constance.user took from the login reply match Backend's record.
		JSONObject u = new JSONObject(Backend.user(MOBILE));
		assertEquals(u.getString("userId"), Constance.user.getUserId());
		assertEquals(u.getString("nick"), Constance.user.getNick());
		assertEquals(u.getString("bandrCount"), Constance.user.getBandrCount());
	}

	/** Captcha picture, free number, SMS code, register: the new user is signed in; the agreement text shows. */
	@Test
	public void register() throws Exception {
		ReceiveActivity rec = toReceive(NEW);
		assertEquals(NEW, text(rec, R.id.confirmation_register_phone));
		// Backend returns the code it sent, so the SMS need not be parsed; lastSms shows that it
		// did go out.
		String code = Backend.smsCode(NEW);
		assertTrue(Backend.lastSms(NEW).contains(code));
		click(rec, R.id.receive_agreement);
		RegisterAgreementActivity agreement = Robolectric.buildActivity(RegisterAgreementActivity.class,
				waitForStart(rec, RegisterAgreementActivity.class)).setup().get();
		// The agreement text arrives later, so its start is polled for.
		waitFor(() -> text(agreement, R.id.agreement_content).startsWith("赚流大师用户服务协议：\n1."));

		type(rec, R.id.confirmation_register_code, code);
		click(rec, R.id.confirmation_register_btn);
		waitForStart(rec, IndexTabActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = new JSONObject(Backend.user(NEW));
		// The password typed in toReceive is the one stored.
		assertEquals("abc123", u.getString("password"));
		assertEquals(u.getString("userId"), Constance.user.getUserId());
		assertTrue(Constance.user.isLogin() && NEW.equals(Constance.user.getMobile()));
	}

	/** The password goes out by SMS and the login screen opens again. */
	@Test
	public void forgottenPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_findPwd);
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class,
				waitForStart(login, FindPwdActivity.class)).setup().get();
		type(find, R.id.find_pwd, MOBILE);
		click(find, R.id.find_repwd);
		Robolectric.buildActivity(LoginActivity.class, waitForStart(find, LoginActivity.class)).setup();
		assertEquals("亲，现在开始发送密码到你的手机了哟", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.lastSms(MOBILE).contains("登录密码是" + PASSWORD));
		assertTrue(find.isFinishing());
	}

	/** The slide menu's last row opens About. */
	@Test
	public void about() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, MOBILE, PASSWORD);
		IndexTabActivity index = Robolectric.buildActivity(IndexTabActivity.class,
				waitForStart(login, IndexTabActivity.class)).setup().get();
		// back opens the slide menu; menu_layout_5 is its last row.
		click(index, R.id.back);
		click(index, R.id.menu_layout_5);
		AboutOursActivity about = Robolectric.buildActivity(AboutOursActivity.class,
				waitForStart(index, AboutOursActivity.class)).setup().get();
		assertEquals("关于我们", text(about, R.id.title));
	}

	/** QQ登录 and 微信登录 sign in users without a phone through third_login_url; the same WeChat account again is the same user. */
	@Test
	public void thirdPartySignIn() throws Exception {
		qqSignIn();
		String qq = Constance.user.getUserId();
		assertEquals("QZone_user_10001", new JSONObject(Backend.user(qq)).getString("openId"));
		// An empty mobile marks a user with no bound phone.
		assertTrue(Constance.user.isLogin() && "".equals(Constance.user.getMobile()));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[] ids = new String[2];
		// Two WeChat sign-ins, logged out in between, must land on the same Backend user both
		// times.
		for (int i = 0; i < 2; i++) {
			Constance.user.loginOut();
			click(login, R.id.login_weixin);
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
					waitForStart(login, WXEntryActivity.class)).setup().get();
			waitForStart(wx, IndexTabActivity.class);
			assertTrue(Constance.user.isLogin() && "".equals(Constance.user.getMobile()));
			ids[i] = Constance.user.getUserId();
			assertEquals(ids[i], Constance.user.getId());
			assertEquals("WeChat_user_10001", new JSONObject(Backend.user(ids[i])).getString("openId"));
		}
		assertEquals(ids[0], ids[1]);
		assertFalse(qq.equals(ids[0]));
	}

	/** The 赚流 tab asks a user without a phone to bind one: SMS code, bind, signed in with the phone. */
	@Test
	public void bindPhoneInZLTabDialog() throws Exception {
		Dialog dlg = bindDialog();
		String id = Constance.user.getUserId();
		type(dlg, R.id.other_editText, NEW);
		// The code button sends an SMS code to NEW, which Backend.smsCode reads back.
		tap(dlg, R.id.other_login_time, "获取验证码成功,请留意短信");
		type(dlg, R.id.other_code, Backend.smsCode(NEW));
		dlg.findViewById(R.id.other_login).performClick();
		waitForToast("绑定成功");
		// Two toasts appear, the code check and then the bind result; the earlier one is found
		// among those shown.
		assertTrue(ShadowToast.showedToast("校验成功"));
		assertFalse(dlg.isShowing());
		assertEquals(NEW, Constance.user.getMobile());
		// The user id stays the same and the mobile is added to that record.
		assertEquals(NEW, new JSONObject(Backend.user(id)).getString("mobile"));
	}

	/** A menu row sends a user without a phone to the binding screen, which binds it. */
	@Test
	public void bindPhoneScreen() throws Exception {
		IndexTabActivity index = qqSignIn();
		click(index, R.id.back);
		// This row needs a phone, so the third-party user gets a toast and is sent to the binding
		// screen.
		click(index, R.id.menu_layout_1);
		assertEquals("请先绑定手机才能愉快玩耍哦", ShadowToast.getTextOfLatestToast());
		OtherLoginBindingActivity bind = Robolectric.buildActivity(OtherLoginBindingActivity.class,
				waitForStart(index, OtherLoginBindingActivity.class)).setup().get();
		type(bind, R.id.other_editText_activity, NEW);
		tap(bind, R.id.other_login_time_activity, "获取验证码成功,请留意短信");
		type(bind, R.id.other_code_activity, Backend.smsCode(NEW));
		click(bind, R.id.other_login_activity);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());
		assertEquals(NEW, Constance.user.getMobile());
		// After binding, NEW's record belongs to the signed-in user.
		assertEquals(Constance.user.getUserId(), new JSONObject(Backend.user(NEW)).getString("userId"));
	}

	// ------------------------------------------------------------ rules and error paths

	/** Empty fields, a short number, an unknown number and a wrong password: each toasts once, nobody signed in. */
	@Test
	public void logInRefusals() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case changes one field, so its single toast shows which check applies.
		logInToast(login, "", PASSWORD, "手机号码不能为空,请输入手机号码");
		logInToast(login, MOBILE, "", "密码不能为空,请输入密码");
		logInToast(login, MOBILE, "654321", "密码错误");
		logInToast(login, "13911112222", PASSWORD, "该手机号还没有注册");
		// Ten digits, one short: the format is refused before any request.
		logInToast(login, "1380000000", PASSWORD, "手机号码格式不正确,请输入手机号码");
		assertFalse(Constance.user.isLogin() || login.isFinishing());
	}

	/** A saved login the server refuses shows its desc and opens the login screen. */
	@Test
	public void savedLoginRefused() throws Exception {
		// Saves a login with a wrong password in the preferences that the guide's button signs in
		// from.
		RuntimeEnvironment.getApplication().getSharedPreferences("oneKeyLogin", 0).edit()
				.putString("mobile", MOBILE).putString("pwd", "x").commit();
		WXEntryActivity guide = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		pager(guide).setCurrentItem(4, false);
		tap(guide, R.id.guide_05_btn, "密码错误");
		waitForStart(guide, LoginActivity.class);
		assertFalse(Constance.user.isLogin());
	}

	/** The register screen's checks in order, then the server's refusals: taken number, wrong captcha; leaving the number field then sends no code. */
	@Test
	public void registerRefusals() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The captcha is fetched when the screen opens and must exist before the captcha checks
		// below can pass.
		waitFor(() -> Backend.lastCaptcha() != null);
		tap(reg, R.id.register_reg, "手机号码为空，请输入手机号码");
		type(reg, R.id.register_phone, "1390000000");
		tap(reg, R.id.register_reg, "手机号码输入不正确，请重新输入");
		type(reg, R.id.register_phone, NEW);
		tap(reg, R.id.register_reg, "密码为空，请输入密码");
		type(reg, R.id.register_passcode, "12345");
		tap(reg, R.id.register_reg, "密码输入不正确，请重新输入");
		// Five and seventeen characters are both refused while sixteen reaches the next check, so
		// the accepted length lies between them.
		type(reg, R.id.register_passcode, "12345678901234567");
		tap(reg, R.id.register_reg, "密码输入不正确，请重新输入");
		type(reg, R.id.register_passcode, "1234567890123456");
		// Unticking the agreement is refused after the password checks; it is ticked again before
		// going on.
		click(reg, R.id.register_read);
		tap(reg, R.id.register_reg, "同意协议才能注册");
		click(reg, R.id.register_read);
		type(reg, R.id.register_passcode, "123456");
		tap(reg, R.id.register_reg, "验证码为空，请输入验证");
		type(reg, R.id.val_code, Backend.lastCaptcha());
		// With a right captcha and valid fields, a taken number is refused by the reply, after
		// every local check.
		type(reg, R.id.register_phone, MOBILE);
		tap(reg, R.id.register_reg, "该手机号已注册");
		type(reg, R.id.register_phone, NEW);
		type(reg, R.id.val_code, "abcd");
		tap(reg, R.id.register_reg, "图形验证码错误");
		type(reg, R.id.val_code, Backend.lastCaptcha()); // leaving the number field only checks the number
		type(reg, R.id.register_passcode, "");
		View phone = reg.findViewById(R.id.register_phone);
		// The focus listener is called directly, as if the field lost focus.
		phone.getOnFocusChangeListener().onFocusChange(phone, false);
		drainReplies(); // the number's check, and any code it sends
		// No SMS code exists for NEW, so leaving the field sent none.
		assertNull(Backend.smsCode(NEW));
		assertFalse(reg.isFinishing());
	}

	/** The code screen refuses an empty or short code, a wrong code, and registering without the agreement. */
	@Test
	public void registerCodeRefusals() throws Exception {
		ReceiveActivity rec = toReceive(NEW);
		tap(rec, R.id.confirmation_register_btn, "验证码不能为空");
		type(rec, R.id.confirmation_register_code, "12345");
		tap(rec, R.id.confirmation_register_btn, "输入验证码格式不正确");
		String code = Backend.smsCode(NEW);
		type(rec, R.id.confirmation_register_code, code);
		click(rec, R.id.receive_read);
		tap(rec, R.id.confirmation_register_btn, "同意协议才能注册");
		click(rec, R.id.receive_read);
		// Only the first digit changes (1 becomes 2, anything else becomes 1), so the code keeps
		// its format but no longer matches.
		type(rec, R.id.confirmation_register_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		tap(rec, R.id.confirmation_register_btn, "验证码错误");
		// No user was made for NEW.
		assertNull(Backend.user(NEW));
		assertFalse(Constance.user.isLogin() || rec.isFinishing());
	}

	/** A malformed or unknown number is refused; no SMS, the screen stays. */
	@Test
	public void forgottenPasswordRefusals() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.find_pwd, "1380000000");
		tap(find, R.id.find_repwd, "输入的手机号码格式不正确！");
		type(find, R.id.find_pwd, "13911112222");
		tap(find, R.id.find_repwd, "该手机号还没有注册");
		// Neither refusal sent an SMS.
		assertTrue(Backend.outbox().isEmpty());
		assertFalse(find.isFinishing());
	}

	/** The binding screen's checks, a wrong code and a number already registered. */
	@Test
	public void bindPhoneRefusals() throws Exception {
		qqSignIn();
		OtherLoginBindingActivity bind = Robolectric.buildActivity(OtherLoginBindingActivity.class).setup().get();
		type(bind, R.id.other_editText_activity, "1390000000");
		// The code button checks the number's format before sending anything.
		tap(bind, R.id.other_login_time_activity, "输入电话号码有误,请重新输入!");
		type(bind, R.id.other_editText_activity, "");
		tap(bind, R.id.other_login_activity, "手机号码不能为空");
		type(bind, R.id.other_editText_activity, NEW);
		tap(bind, R.id.other_login_activity, "验证码不能为空");
		type(bind, R.id.other_code_activity, "000000");
		tap(bind, R.id.other_login_activity, "验证码错误");
		// A registered number still gets a code; the bind itself is then refused.
		type(bind, R.id.other_editText_activity, MOBILE);
		tap(bind, R.id.other_login_time_activity, "获取验证码成功,请留意短信");
		type(bind, R.id.other_code_activity, Backend.smsCode(MOBILE));
		tap(bind, R.id.other_login_activity, "该手机号已注册");
		// The third-party user keeps an empty mobile.
		assertEquals("", Constance.user.getMobile());
		assertFalse(bind.isFinishing());
	}

	/** The 赚流 dialog's checks; a number already registered is refused and the dialog stays. */
	@Test
	public void bindDialogRefusals() throws Exception {
		Dialog dlg = bindDialog();
		type(dlg, R.id.other_editText, "139");
		tap(dlg, R.id.other_login_time, "输入电话号码有误,请重新输入!");
		type(dlg, R.id.other_editText, "");
		tap(dlg, R.id.other_login, "手机号码不能为空");
		type(dlg, R.id.other_editText, MOBILE);
		tap(dlg, R.id.other_login, "验证码不能为空");
		tap(dlg, R.id.other_login_time, "获取验证码成功,请留意短信");
		type(dlg, R.id.other_code, Backend.smsCode(MOBILE));
		dlg.findViewById(R.id.other_login).performClick();
		waitForToast("该手机号已注册");
		// The latest toast is the reply's message; the dialog's own failure toast is found among
		// those shown.
		assertTrue(ShadowToast.showedToast("绑定失败,该电话号码已经注册"));
		assertTrue(dlg.isShowing());
		assertEquals("", Constance.user.getMobile());
	}

	/** ShareSDK errors and cancels, and WeChat's denied and cancelled answers, each toast; a code WeChat never issued and a refused sign-in stay on the guide; nobody signed in. */
	@Test
	public void thirdPartyRefusals() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		// Each SDK callback is run on a new thread and joined before the toasts are counted.
		callback(() -> login.onError(qzone, Platform.ACTION_AUTHORIZING, new Exception()), "授权失败");
		callback(() -> login.onCancel(qzone, Platform.ACTION_AUTHORIZING), "授权取消");
		int[] codes = { BaseResp.ErrCode.ERR_AUTH_DENIED,
				BaseResp.ErrCode.ERR_USER_CANCEL };
		String[] toasts = { "拒绝授权登陆", "取消授权登陆" };
		for (int i = 0; i < 2; i++) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = codes[i];
			int n = ShadowToast.shownToastCount();
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
					WXAPIFactory.respIntent(login, resp)).setup().get();
			once(n, toasts[i]);
			// After a refused answer the guide stays on its last page instead of moving on.
			assertEquals(pager(wx).getAdapter().getCount() - 1, pager(wx).getCurrentItem());
		}
		SendAuth.Resp forged = new SendAuth.Resp(); // a code WeChat's server never issued: no openid
		forged.code = "forged";
		int n = ShadowToast.shownToastCount();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
				WXAPIFactory.respIntent(login, forged)).setup().get();
		once(n, "授权失败");
		final WXEntryActivity guide = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		callback(() -> guide.onError(qzone, Platform.ACTION_AUTHORIZING, new Exception()), "授权失败");
		callback(() -> guide.onCancel(qzone, Platform.ACTION_AUTHORIZING), "授权取消");
		// The success callback gets a refusal reply directly, and its desc is what is toasted.
		guide.success(1, "{\"result\":400,\"desc\":\"授权信息有误\"}"); // third_login_url refuses
		assertEquals("授权信息有误", ShadowToast.getTextOfLatestToast());
		// Neither screen started anything, so no one reached the tabs.
		assertNull(shadowOf(wx).getNextStartedActivity());
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(Constance.user.isLogin());
	}

	// ------------------------------------------------------------ helpers

	/** Login -> 注册 -> RegisterActivity (captcha picture shown) -> ReceiveActivity, whose SMS has gone out. */
	private static ReceiveActivity toReceive(String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.textRight);
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				waitForStart(login, RegisterActivity.class)).setup().get();
		// The captcha picture appearing shows its request has finished, so Backend holds a code
		// for this device's id.
		waitFor(() -> ((ImageView) reg.findViewById(R.id.val_img)).getDrawable() != null);
		type(reg, R.id.register_phone, mobile);
		type(reg, R.id.register_passcode, "abc123");
		type(reg, R.id.val_code, Backend.captchaCode(Constance.getDeviceId(reg)));
		click(reg, R.id.register_reg);
		ReceiveActivity rec = Robolectric.buildActivity(ReceiveActivity.class,
				waitForStart(reg, ReceiveActivity.class)).setup().get();
		// The register screen finishes once the code screen starts.
		assertTrue(reg.isFinishing());
		waitForToast("验证码已发送，请留意短信");
		return rec;
	}

	/** A third-party user on the 赚流 tab: its bind dialog. */
	private static Dialog bindDialog() throws Exception {
		IndexTabActivity index = qqSignIn();
		// Tab 0 is the 赚流 tab; clicking its tab view starts that screen inside the
		// LocalActivityManager.
		index.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		waitFor(() -> index.getLocalActivityManager().getCurrentActivity() instanceof ZLTabActivity);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		return dlg;
	}

	private static void logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.login_phone, mobile);
		type(login, R.id.login_pwd, password);
		click(login, R.id.login_login);
	}

	private static void logInToast(LoginActivity login, String mobile, String password, String toast) throws Exception {
		int n = ShadowToast.shownToastCount();
		logIn(login, mobile, password);
		once(n, toast);
	}

	/** Taps the view (in an activity or a dialog) and expects exactly one toast with that text. */
	private static void tap(Object screen, int id, String toast) throws Exception {
		// The count is taken before the tap, so once() can tell the new toasts from old ones.
		int n = ShadowToast.shownToastCount();
		if (screen instanceof Activity)
			click((Activity) screen, id);
		else
			((Dialog) screen).findViewById(id).performClick();
		once(n, toast);
	}

	private static void callback(Runnable sdk, String toast) throws Exception {
		// The count is taken before the thread starts, so a toast from the callback counts as new.
		int n = ShadowToast.shownToastCount();
		Thread t = new Thread(sdk);
		t.start();
		t.join();
		once(n, toast);
	}

	/**
	 * Waits for a first new toast, then pauses 200 ms and polls once more so that a second toast,
	 * if one is coming, can appear. The text must match and the count must have risen by exactly
	 * one.
	 */
	private static void once(int before, String toast) throws Exception {
		waitFor(() -> ShadowToast.shownToastCount() > before);
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(toast, before + 1, ShadowToast.shownToastCount());
	}

	private static ViewPager pager(WXEntryActivity guide) {
		return (ViewPager) guide.findViewById(R.id.viewpager);
	}

	/**
	 * This class's own type, which also takes a dialog; any other object fails the cast.
	 */
	private static void type(Object screen, int id, String s) {
		TextView v = (TextView) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: ((Dialog) screen).findViewById(id));
		v.setText(s);
	}
}
