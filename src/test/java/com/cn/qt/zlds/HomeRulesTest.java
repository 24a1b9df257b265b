/*
 * Tests the main screen's edge cases under Robolectric against the Backend test server. It covers
 * level icons on both sides of every experience threshold, once-per-day sign-in with the server's
 * day moved by Backend.setDate, and tabs that get no reply to a request. It also covers users
 * without a phone being sent to binding, scratch-card claims from the task list and the payment
 * screen, and WeChat share results. Each test clicks a view, takes the intent AppTest's
 * waitForStart returns and builds the next screen from it. HomeTest's static helpers do the view
 * work, and Constance.user is the shared signed-in user that some tests edit directly.
 */
package com.cn.qt.zlds;

import static com.cn.qt.zlds.HomeTest.bg;
import static com.cn.qt.zlds.HomeTest.list;
import static com.cn.qt.zlds.HomeTest.open;
import static com.cn.qt.zlds.HomeTest.scratch;
import static com.cn.qt.zlds.HomeTest.tab;
import static com.cn.qt.zlds.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.androidquery.util.AQUtility;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.menu.MenuMyRankActivity;
import com.cn.qt.zlds.menu.MenuPersonalActivity;
import com.cn.qt.zlds.task.MyTabTaskActivity;
import com.cn.qt.zlds.task.UnfinishTaskActivity;
import com.cn.qt.zlds.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths of the main tabs, sharing, the 赚流 and 我 tabs, sign-in, tasks, scratch cards and personal details. */
public class HomeRulesTest extends AppTest {

	/**
	 * Signs in before building a fully set-up main screen, because the main screen needs a
	 * signed-in user. Unlike HomeTest.home, this version keeps no controller, so the screen cannot
	 * be paused or resumed later.
	 */
	static IndexTabActivity home() throws Exception {
		signIn();
		return Robolectric.buildActivity(IndexTabActivity.class).setup().get();
	}

	/**
	 * Resolves a drawable by name to its resource id. getIdentifier gives 0 for an unknown name,
	 * so a missing icon makes the expected value 0, which cannot match a real background.
	 */
	static int drawable(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * Counts how many thresholds x has reached, which gives the level or bar step for a value.
	 * With the levels array, x = 200 reaches 1 and 200, giving 2, and x = 0 reaches none, giving
	 * 0.
	 */
	static int below(int[] lows, int x) {
		int n = 0;
		for (int low : lows)
			n += x >= low ? 1 : 0;
		return n;
	}

	/**
	 * The level icon of the slide menu, the 我 tab and the details (thresholds 1, 200, 1000, 5000,
	 * 25000, 125000), and the rank screen's icon and bar, on both sides of every threshold.
	 */
	@Test
	public void levelIconBounds() throws Exception {
		IndexTabActivity home = home();
		click(home, R.id.back);
		click(home, R.id.indexTab_myPhoto);
		Intent personal = waitForStart(home, MenuPersonalActivity.class);
		Activity me = Robolectric.buildActivity(MenuPersonalActivity.class, personal).setup().get();
		click(me, R.id.personal_rank);
		Intent rank = waitForStart(me, MenuMyRankActivity.class);
		// Each bar threshold is tested at itself and one below it. Every level threshold is also a
		// bar threshold, so both sides of every level change are covered too.
		int[] levels = { 1, 200, 1000, 5000, 25000, 125000 };
		int[] bars = { 1, 50, 100, 150, 200, 201, 466, 732, 1000, 1001, 2333, 3666, 5000, 5001, 11666, 18332, 25000,
				25001, 58333, 91666, 125000 };
		for (int low : bars)
			for (int x : new int[] { low - 1, low }) {
				String e = "" + x;
				// Example: x = 199 gives level 1, so wddj_icon6, and bar 4 (1, 50, 100, 150), so
				// a_13. x = 200 gives level 2, wddj_icon5, bar 5 and a_14. x = 0 gives wddj_icon7
				// and a_1.
				int level = below(levels, x), bar = below(bars, x), icon = drawable("wddj_icon" + (7 - level));
				// The menu is closed and then reopened with the back button, so the check sees it
				// shown again after the new experience is set.
				HomeTest.closeMenu(home);
				Constance.user.setExperience(e);
				click(home, R.id.back);
				assertEquals(e, icon, bg(home, R.id.menu_experience_icon));
				tab(home, R.id.tab3);
				// The experience is set again just before each screen, so each screen reads e
				// whatever the screen before it did to the shared user.
				Constance.user.setExperience(e);
				assertEquals(e, icon, bg(tab(home, R.id.tab4), R.id.mytab_experience_icon));
				Constance.user.setExperience(e);
				// A new personal screen and a new rank screen are built each time from the first
				// captured intents, so they read the current value when they are created.
				me = Robolectric.buildActivity(MenuPersonalActivity.class, personal).setup().get();
				assertEquals(e, icon, bg(me, R.id.personal_level_icon));
				Constance.user.setExperience(e);
				Activity r = Robolectric.buildActivity(MenuMyRankActivity.class, rank).setup().get();
				assertEquals(e, drawable(bar == 0 ? "a_1" : "a_" + (9 + bar)), bg(r, R.id.ver));
				// At x = 0 there is no level, so the blue rank icon is checked only from level 1
				// up.
				if (level > 0)
					assertEquals(e, drawable("wddj_blueicon" + (7 - level)), bg(r, R.id.myrank_rankiIcon));
			}
	}

	/**
	 * Opens sign-in from the 我 tab, then waits until the sign button has a listener, which the
	 * tests take as the screen being ready to sign.
	 */
	static SignActivity signScreen(MyTabActivity my) throws Exception {
		click(my, R.id.mytab_sign);
		final SignActivity s = open(my, SignActivity.class);
		waitFor(() -> s.findViewById(R.id.btSign).hasOnClickListeners());
		return s;
	}

	/** A day in a row earns more; a second sign-in the same day is refused by the server. */
	@Test
	public void signInOncePerDay() throws Exception {
		// The server's day is set to yesterday for the first sign-in and then back to the real
		// date. This makes today the second day in a row.
		Backend.setDate(LocalDate.now().minusDays(1).toString());
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(signScreen(my), R.id.btSign);
		waitForToast("签到成功，获得5牛币");
		Backend.setDate(null);
		// Both screens are opened before either one signs. Screen b therefore still offers the
		// button, and its request reaches the server, which refuses it.
		SignActivity a = signScreen(my), b = signScreen(my);
		assertEquals("1", text(a, R.id.mytab_sign_continue));
		click(a, R.id.btSign);
		waitForToast("签到成功，获得10牛币");
		click(b, R.id.btSign);
		waitForToast("今天已经签到过了");
		// 500 at the start, plus 5 yesterday and 10 today, gives 515.
		assertEquals(515, Backend.balance(MOBILE)[0]);
	}

	/** A sign-in on this day a year ago is counted but not marked on this month's calendar. */
	@Test
	public void signInLastYearNotMarked() throws Exception {
		LocalDate ago = LocalDate.now().minusYears(1);
		Backend.setDate(ago.toString());
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(signScreen(my), R.id.btSign);
		waitForToast("签到成功，获得5牛币");
		Backend.setDate(null);
		SignActivity s = signScreen(my);
		assertEquals("1", text(s, R.id.mytab_sign_total));
		// The grid starts on Sunday. getValue is 1 for Monday to 7 for Sunday, so % 7 puts Sunday
		// in column 0, and day d lands d - 1 cells after the first day. Example: a month starting
		// on Wednesday, day 10 gives 3 + 9 = 12, which is row_1_5.
		int cell = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7 + ago.getDayOfMonth() - 1;
		assertNull(s.findViewById(s.getResources().getIdentifier("row_" + cell / 7 + "_" + cell % 7, "id",
				s.getPackageName())).getBackground());
	}

	/** No reply to the user-info, then to the overview request, on the 赚流 and 我 tabs: nothing thrown, the balance stays. */
	@Test
	public void homeTabsWithoutReplies() throws Exception {
		// Holds anything AQuery reports from a callback, so a failure inside a reply handler shows
		// up in the final assertion instead of being lost.
		final Throwable[] thrown = new Throwable[1];
		AQUtility.setExceptionHandler((t, e) -> thrown[0] = e); // AQuery catches what a callback throws
		try {
			// The user-info request goes without a reply first. The overview request is made to
			// fail only after both tabs have loaded once.
			Backend.fail("finduserinfo");
			IndexTabActivity home = home();
			final ZLTabActivity zl = (ZLTabActivity) tab(home, R.id.tab1);
			waitFor(() -> "今日未签到".equals(text(zl, R.id.mtextRight)));
			drainReplies();
			tab(home, R.id.tab4);
			drainReplies(); // the overview, then the user-info it asks for
			Backend.fail("index_baseMessage_url");
			tab(home, R.id.tab2);
			tab(home, R.id.tab1);
			drainReplies();
			tab(home, R.id.tab4);
			drainReplies();
			// The balance shown before the failures must still be on the tab.
			assertEquals("700.0", text(zl, R.id.zltab_balance));
			assertNull(thrown[0]);
		} finally {
			// The handler is set through a static call, so it is reset in finally even when an
			// assertion fails, keeping it out of later tests.
			AQUtility.setExceptionHandler(null);
		}
	}

	/** A user signed in with QQ has no phone: the bind dialog, and binding before each game. */
	@Test
	public void userWithoutPhone() throws Exception {
		IndexTabActivity home = qqSignIn();
		assertEquals("", Constance.user.getMobile());
		Activity zl = tab(home, R.id.tab1);
		// Opening the 赚流 tab brings up the bind dialog straight away.
		Dialog bind = ShadowDialog.getLatestDialog();
		assertTrue(bind.isShowing());
		assertEquals("绑定", ((TextView) bind.findViewById(R.id.other_login)).getText().toString());
		needsPhone(zl, R.id.applist_5, R.id.zltab_guacaipiao, R.id.mtextRight);
		needsPhone(tab(home, R.id.tab4), R.id.mytab_sign, R.id.mytab_rechargeniubi, R.id.mytab_giveflow,
				R.id.mytab_mytask, R.id.mytab_outmoney, R.id.mytab_niuliubao);
		click(home, R.id.back);
		needsPhone(home, R.id.menu_layout_1, R.id.menu_layout_3);
	}

	/**
	 * Each button must start the binding screen and add exactly one toast with the bind prompt.
	 * Comparing the count before the click tells a new toast from an older one with the same text.
	 */
	static void needsPhone(Activity a, int... buttons) throws Exception {
		for (int b : buttons) {
			int toasts = ShadowToast.shownToastCount();
			click(a, b);
			waitForStart(a, OtherLoginBindingActivity.class);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("请先绑定手机才能愉快玩耍哦", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Task 9 without a card: the server's refusal, no "another"; with the last card: once, then done. */
	@Test
	public void scratchCardTask() throws Exception {
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(my, R.id.mytab_mytask);
		UnfinishTaskActivity tasks = (UnfinishTaskActivity) tab(open(my, MyTabTaskActivity.class), R.id.tab1);
		ListView l = list(tasks, R.id.listview, 9);
		// Position 8 is task 9. performItemClick takes the position and id directly, without a row
		// view.
		l.performItemClick(null, 8, 8);
		waitForToast("您没有刮刮卡了，充值牛币可获赠刮刮卡");
		Dialog d = ShadowDialog.getLatestDialog();
		// xian stays hidden because there is no further card to move to.
		assertFalse(d.findViewById(R.id.xian).isShown());
		tap(d.findViewById(R.id.shutdown));
		list(tasks, R.id.listview, 9); // closing reloads the tasks

		// With one card, task 9 shows a 10N prize, and scratching claims it for 510. Once closed,
		// the task leaves the list (8 rows) and no card remains.
		Backend.grantCards(MOBILE, 1);
		l.performItemClick(null, 8, 8);
		d = ShadowDialog.getLatestDialog();
		final TextView prize = (TextView) d.findViewById(R.id.ggktext);
		waitFor(() -> prize.getText().toString().contains("10N"));
		assertFalse(d.findViewById(R.id.xian).isShown());
		scratch(d.findViewById(R.id.ggk));
		waitFor(() -> Backend.balance(MOBILE)[0] == 510);
		tap(d.findViewById(R.id.shutdown));
		assertFalse(d.isShowing());
		list(tasks, R.id.listview, 8);
		assertEquals(0, new JSONObject(Backend.user(MOBILE)).getJSONArray("cards").length());
	}

	/** Task 9's dialog closed with the back key after a scratch: the task again claims the next card. */
	@Test
	public void scratchCardTaskAgain() throws Exception {
		// Two cards, so the dialog can be opened and claimed twice.
		Backend.grantCards(MOBILE, 2);
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(my, R.id.mytab_mytask);
		UnfinishTaskActivity tasks = (UnfinishTaskActivity) tab(open(my, MyTabTaskActivity.class), R.id.tab1);
		ListView l = list(tasks, R.id.listview, 9);
		twoCards(() -> l.performItemClick(null, 8, 8));
	}

	/** Pay success's gift button again after a card was scratched: the next card is claimed too. */
	@Test
	public void scratchCardGiftAgain() throws Exception {
		signIn();
		Backend.recharge(MOBILE, 300);
		// The intent carries what the pay screen would pass: type 1 and the amount 300 that
		// Backend.recharge just credited.
		Intent paid = new Intent(RuntimeEnvironment.getApplication(), MyTabPaySuccessActivity.class)
				.putExtra("type", 1).putExtra("bandrNum", "300");
		MyTabPaySuccessActivity ok = Robolectric.buildActivity(MyTabPaySuccessActivity.class, paid).setup().get();
		twoCards(() -> click(ok, R.id.guaguaka_give));
	}

	/** Opens the card dialog twice, closed with the back key between: each card (10, then 5) is shown and claimed. */
	static void twoCards(Runnable open) throws Exception {
		// won is the running balance. The effectively final copy balance is what the lambda
		// captures, because won keeps changing. Example: 500 + 10 = 510, then 510 + 5 = 515.
		int won = 500;
		for (int n : new int[] { 10, 5 }) {
			open.run();
			Dialog d = ShadowDialog.getLatestDialog();
			TextView prize = (TextView) d.findViewById(R.id.ggktext);
			waitFor(() -> prize.getText().toString().contains("了" + n + "N哇!"));
			scratch(d.findViewById(R.id.ggk));
			int balance = won += n;
			waitFor(() -> Backend.balance(MOBILE)[0] == balance);
			// Closing with the back key is the case under test, and the next open.run must still
			// claim the next card.
			d.onBackPressed();
		}
	}

	/** WeChat's answer to a share: done, cancelled, failed. */
	@Test
	public void weChatShareOutcomes() throws Exception {
		// Error codes and toasts pair up by index. Each answer must also lead back to the main
		// screen.
		int[] codes = { 0, -2, -3 };
		String[] toasts = { "分享成功", "取消分享", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = codes[i];
			// Wraps resp in the intent that WXEntryActivity reads as WeChat's answer.
			Intent answer = WXAPIFactory.respIntent(RuntimeEnvironment.getApplication(), resp);
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
			waitForToast(toasts[i]);
			waitForStart(wx, IndexTabActivity.class);
		}
	}
}
