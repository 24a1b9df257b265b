/*
 * Walks the main tabs, the slide menu and the screens they lead to, with the demo user signed in
 * against the Backend test server. The static helpers here are shared with HomeRulesTest. tab
 * switches a TabActivity page and returns its activity, and open builds whatever screen a started
 * intent names. list waits for a list to reach an exact row count, and bg reads which drawable a
 * background came from. scratch and shareAll act on the scratch card and the seven share targets.
 * Each test is a sequence in which every click is followed by waiting for its intent or toast
 * before the next assertion.
 */
package com.cn.qt.zlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.list.AppListActivity;
import com.cn.qt.zlds.menu.AboutOursActivity;
import com.cn.qt.zlds.menu.HowUpgradeActivity;
import com.cn.qt.zlds.menu.IncomeAndPayActivity;
import com.cn.qt.zlds.menu.MenuMyRankActivity;
import com.cn.qt.zlds.menu.MenuPersonalActivity;
import com.cn.qt.zlds.menu.MessageCenterActivity;
import com.cn.qt.zlds.menu.MySettingActivity;
import com.cn.qt.zlds.task.FinishTaskActivity;
import com.cn.qt.zlds.task.MyTabTaskActivity;
import com.cn.qt.zlds.task.UnfinishTaskActivity;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.qt.zlds.wxapi.WXEntryActivity;
import com.cn.sc.view.CommonListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the slide menu and the screens they open. */
public class HomeTest extends AppTest {

	/** The demo user signed in, and the main screen LoginActivity then starts (a plain intent). */
	IndexTabActivity home() throws Exception {
		// signIn must come before the main screen is built. The controller is kept in homeCtl so
		// personalDetailsAndLevel can pause and resume the screen later.
		signIn();
		homeCtl = Robolectric.buildActivity(IndexTabActivity.class).setup();
		settle();
		return homeCtl.get();
	}

	ActivityController<IndexTabActivity> homeCtl;

	/** Taps a tab button: the tab's screen. */
	static Activity tab(TabActivity host, int button) {
		click(host, button);
		// Returns whichever page the host's LocalActivityManager holds after the click.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// waitForStart returns the intent the click started. Building from it gives the new screen
		// the extras the app passed.
		return Robolectric.buildActivity(screen, waitForStart(from, screen)).setup().get();
	}

	static int bg(Activity a, int id) {
		// Gives the resource id the background was created from, which tests compare with
		// R.drawable values. Views expected to have no background are checked with getBackground
		// instead.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static void tap(View v) throws Exception {
		v.performClick();
		waitFor(() -> true);
	}

	/** Taps the view tagged "slidingmenu_content" (over the content while the menu shows). */
	static void closeMenu(Activity home) throws Exception {
		tap(home.getWindow().getDecorView().findViewWithTag("slidingmenu_content"));
	}

	static void scratch(View card) throws Exception {
		// One stroke from (20, 20) to (80, 40) over 10 ms: a down and an up with no move events in
		// between, which the tests rely on to claim the card.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 80, 40, 0));
	}

	static ListView list(Activity a, int id, final int rows) throws Exception {
		View v = a.findViewById(id);
		// CommonListView wraps a ListView, so the inner one is used. The wait ends only at exactly
		// rows, which also lets a test wait for a reload to reach a known count.
		final ListView l = v instanceof CommonListView ? ((CommonListView) v).getListView() : (ListView) v;
		waitFor(() -> rows(l) != null && rows(l).getCount() == rows);
		return l;
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	static Adapter rows(ListView l) {
		Adapter a = l.getAdapter();
		// Once a header or footer is added, getAdapter returns a HeaderViewListAdapter whose count
		// includes them. The wrapped adapter has only the data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String rowText(ListView l, int row, int id) {
		// Builds the row's view from the adapter with no view to reuse, so it works for rows that
		// are not on screen.
		return ((TextView) rows(l).getView(row, null, l).findViewById(id)).getText().toString();
	}

	/** Each of the 7 targets under root gets text, and the outcome is toasted. */
	static void shareAll(Activity host, View root, String text) throws Exception {
		int[] ids = { R.id.toWeiXinFriend, R.id.toweiixnquanzi, R.id.toSinaWeibo, R.id.toTxWeibo, R.id.toQQzone,
				R.id.toRR, R.id.toDb };
		// ids and names line up by index. The first two are WeChat friend and moments, sent
		// through WXAPIFactory, so they have no ShareSDK name.
		String[] names = { null, null, SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME, Yixin.NAME, YixinMoments.NAME };
		for (int i = 0; i < ids.length; i++) {
			final int toasts = ShadowToast.shownToastCount();
			tap(root.findViewById(ids[i]));
			if (names[i] == null) {
				SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
				// Index 0 must go to a chat session and index 1 to the timeline.
				assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline,
						req.scene);
				assertEquals(text, ((WXTextObject) req.message.mediaObject).text);
				open(host, WXEntryActivity.class); // WeChat answers through the app's WXEntryActivity
			} else {
				Platform p = ShareSDK.getPlatform(names[i]);
				assertEquals(text, p.getLastShare().getText());
				// Lets the platform's result reach the app's share callback.
				p.awaitCallback();
			}
			// The test waits for a new toast rather than checking the latest text, because every
			// target shows the same success message.
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void mainTabsAndSlideMenu() throws Exception {
		IndexTabActivity home = home();
		assertTrue(tab(home, R.id.tab2) instanceof DLTabActivity);
		assertTrue(tab(home, R.id.tab3) instanceof FoundTabActivity);
		assertTrue(tab(home, R.id.tab4) instanceof MyTabActivity);
		assertTrue(tab(home, R.id.tab1) instanceof ZLTabActivity);
		// The message count arrives with the user info, so the menu badge is only checked after it
		// is set.
		waitFor(() -> "2".equals(com.cn.qt.zlds.common.Constance.user.getmsgNum()));
		click(home, R.id.back);
		assertEquals("牛小二", text(home, R.id.indexTab_myPhone));
		assertEquals("120经验", text(home, R.id.experience));
		assertEquals(R.drawable.wddj_icon6, bg(home, R.id.menu_experience_icon));
		assertEquals("总额 ：  700.0", text(home, R.id.indexTab_myProgression));
		assertEquals("2", text(home, R.id.menu_msgNum));
		assertTrue(home.findViewById(R.id.redPoint_layout).isShown());
		// Each menu row, in order, must start the screen at the same index in screens.
		int[] rows = { R.id.menu_layout_1, R.id.menu_layout_3, R.id.menu_layout_4, R.id.menu_layout_5,
				R.id.indexTab_myPhoto };
		Class<?>[] screens = { MessageCenterActivity.class, IncomeAndPayActivity.class, MySettingActivity.class,
				AboutOursActivity.class, MenuPersonalActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			waitForStart(home, screens[i]);
		}
		// The clicks above left the menu open. Closing it hides the exit button.
		closeMenu(home);
		assertFalse(home.findViewById(R.id.index_exit).isShown());
		click(home, R.id.back);
		click(home, R.id.back); // the same button closes the menu
		assertFalse(home.findViewById(R.id.index_exit).isShown());
		// The oneKeyLogin preferences hold the mobile while the user is signed in. Exit must clear
		// them, start login and finish the main screen.
		assertEquals(MOBILE, home.getSharedPreferences("oneKeyLogin", 0).getString("mobile", null));
		click(home, R.id.back);
		click(home, R.id.index_exit);
		waitForStart(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertTrue(home.getSharedPreferences("oneKeyLogin", 0).getAll().isEmpty());
	}

	@Test
	public void shareFromMenu() throws Exception {
		IndexTabActivity home = home();
		click(home, R.id.back);
		click(home, R.id.menu_layout_2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog's root view holds all seven targets, and home.text is the text the main
		// screen shares.
		shareAll(home, d.findViewById(R.id.toDb).getRootView(), home.text);
		tap(d.findViewById(R.id.share_back));
		assertFalse(d.isShowing());
	}

	@Test
	public void zlTabHome() throws Exception {
		IndexTabActivity home = home();
		final ZLTabActivity zl = (ZLTabActivity) tab(home, R.id.tab1);
		waitFor(() -> "今日未签到".equals(text(zl, R.id.mtextRight)));
		assertEquals("700.0", text(zl, R.id.zltab_balance));
		assertEquals("2", text(zl, R.id.msgNum));
		int[] apps = { R.id.applist_1, R.id.applist_2, R.id.applist_3, R.id.applist_4 };
		for (int i = 0; i < apps.length; i++) {
			click(zl, apps[i]);
			// Each of the first four app buttons passes its own index as the type extra.
			assertEquals("" + i, waitForStart(zl, AppListActivity.class).getStringExtra("type"));
		}
		click(zl, R.id.applist_5);
		waitForStart(zl, FoundTabActivity.class);
		click(zl, R.id.zltab_guacaipiao);
		waitForStart(zl, ZLTabScratchLotteryActivity.class);
		click(zl, R.id.mtextRight);
		SignActivity sign = open(zl, SignActivity.class);
		waitFor(() -> sign.findViewById(R.id.btSign).hasOnClickListeners());
		click(sign, R.id.btSign);
		waitForToast("签到成功，获得5牛币");
		// Switching away and back refreshes the tab. After the sign-in, the right-hand text turns
		// to the unfinished task count and the balance to 705.0.
		tab(home, R.id.tab2);
		tab(home, R.id.tab1);
		waitFor(() -> "今日未完成任务8个".equals(text(zl, R.id.mtextRight)) && "705.0".equals(text(zl, R.id.zltab_balance)));
		click(zl, R.id.mtextRight);
		waitForStart(zl, MyTabTaskActivity.class);
		click(zl, R.id.zltab_btn_cash);
		waitForStart(zl, MyTabOutMoneyActivity.class);
		click(zl, R.id.zltab_btn_dl);
		// The download button switches to the DL tab inside the host instead of starting an
		// activity.
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof DLTabActivity);
	}

	@Test
	public void myTab() throws Exception {
		final MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		waitFor(() -> "今日未签到".equals(text(my, R.id.mtextRight)));
		assertEquals("牛小二", text(my, R.id.mytab_myname));
		assertEquals("120经验", text(my, R.id.mytab_experience));
		assertEquals(R.drawable.wddj_icon6, bg(my, R.id.mytab_experience_icon));
		assertEquals("余额 ： 500牛", text(my, R.id.mytab_myniubi));
		assertEquals("2", text(my, R.id.msgNum_mytab));
		click(my, R.id.mytab_sys);
		assertEquals("扫一扫功能暂时还没上线，敬请期待哦", ShadowToast.getTextOfLatestToast());
		// Buttons and screens line up by index, and both the sign button and the right-hand text
		// open SignActivity.
		int[] buttons = { R.id.mytab_checkflow, R.id.mytab_rechargeniubi, R.id.mytab_giveflow, R.id.mytab_outmoney,
				R.id.mytab_niuliubao, R.id.mytab_mytask, R.id.mytab_sign, R.id.mtextRight };
		Class<?>[] screens = { MyTabCheckFlowActivity.class, MyTabRechargeActivity.class,
				MyTabGiveFlowActivity.class, MyTabOutMoneyActivity.class, MyTabNiuliuActivity.class,
				MyTabTaskActivity.class, SignActivity.class, SignActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(my, buttons[i]);
			waitForStart(my, screens[i]);
		}
	}

	@Test
	public void dailySignIn() throws Exception {
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(my, R.id.mytab_sign);
		final SignActivity sign = open(my, SignActivity.class);
		waitFor(() -> "5牛".equals(text(sign, R.id.mytab_sign_fristDay)));
		assertEquals("10牛", text(sign, R.id.mytab_sign_secondDay));
		assertEquals("15牛", text(sign, R.id.mytab_sign_thirdDay));
		assertEquals("0", text(sign, R.id.mytab_sign_total));
		click(sign, R.id.btSign);
		waitForToast("签到成功，获得5牛币");
		// A successful sign-in closes the screen, and the server balance goes from 500 to 505.
		assertTrue(sign.isFinishing());
		assertEquals(505, Backend.balance(MOBILE)[0]);

		click(my, R.id.mytab_sign);
		final SignActivity again = open(my, SignActivity.class);
		waitFor(() -> "今天已签到".equals(text(again, R.id.btSign)));
		// Opened again on the same day, the button says the user has signed in and cannot be
		// clicked.
		assertFalse(again.findViewById(R.id.btSign).isClickable());
		assertEquals("1", text(again, R.id.mytab_sign_continue));
		assertEquals("1", text(again, R.id.mytab_sign_total));
		assertEquals("5", text(again, R.id.mytab_sign_niubi));
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DATE);
		c.set(Calendar.DATE, 1);
		// Calendar's DAY_OF_WEEK is 1 for Sunday, so the first day's column is that value minus 1,
		// and today lies today - 1 cells further on. Example: a month starting on Tuesday (3),
		// with today the 15th, gives 3 + 15 - 2 = 16, which is row_2_2.
		int cell = c.get(Calendar.DAY_OF_WEEK) + today - 2;
		int id = again.getResources().getIdentifier("row_" + cell / 7 + "_" + cell % 7, "id", again.getPackageName());
		assertEquals("" + today, text(again, id));
		// Today's cell carries the signed-in mark.
		assertEquals(R.drawable.qd_qq, bg(again, id));
		assertTrue(text(again, R.id.ral).endsWith("月" + c.get(Calendar.YEAR)));
	}

	@Test
	public void myTasks() throws Exception {
		// One card, so task 9 later shows the last-card message.
		Backend.grantCards(MOBILE, 1);
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(my, R.id.mytab_mytask);
		MyTabTaskActivity tasks = open(my, MyTabTaskActivity.class);
		UnfinishTaskActivity open = (UnfinishTaskActivity) tab(tasks, R.id.tab1);
		ListView l = list(open, R.id.listview, 9);
		assertEquals("下载试玩天气通", rowText(l, 0, R.id.task_title));
		assertEquals("+20", rowText(l, 0, R.id.task_rewardNum));
		assertEquals("+？", rowText(l, 1, R.id.task_rewardNum));
		// Expected screens for the first eight rows. Row 0 opens the details of app 101, row 1 is
		// completed by signing in, and the other rows only need to start their screen.
		Class<?>[] byType = { AppDetailsActivity.class, SignActivity.class, MenuPersonalActivity.class,
				MenuPersonalActivity.class, MenuPersonalActivity.class, MenuPersonalActivity.class,
				FoundTabActivity.class, ZLTabScratchLotteryActivity.class };
		for (int i = 0; i < byType.length; i++) {
			l.performItemClick(null, i, i);
			if (i == 0)
				assertEquals("101", waitForStart(open, AppDetailsActivity.class).getStringExtra("appId"));
			else if (i == 1) {
				SignActivity sign = open(open, SignActivity.class);
				waitFor(() -> sign.findViewById(R.id.btSign).hasOnClickListeners());
				click(sign, R.id.btSign);
				waitForToast("签到成功，获得5牛币");
			} else
				waitForStart(open, byType[i]);
		}
		l.performItemClick(null, 8, 8);
		final TextView card = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ggktext);
		waitFor(() -> card.getText().toString().contains("小伙伴,你中了10N哇!"));
		assertTrue(card.getText().toString().contains("下次充牛币再来吧"));

		// Only the sign-in was completed, so there is one finished row, and its time must appear
		// in the server's record of done tasks.
		FinishTaskActivity done = (FinishTaskActivity) tab(tasks, R.id.tab2);
		ListView d = list(done, R.id.listview, 1);
		assertEquals("每日签到", rowText(d, 0, R.id.item));
		String time = new JSONObject(Backend.user(MOBILE)).getJSONObject("done").toString();
		assertTrue(time.contains(rowText(d, 0, R.id.finish_completeTime)));
	}

	@Test
	public void scratchCardAfterPay() throws Exception {
		MyTabActivity my = (MyTabActivity) tab(home(), R.id.tab4);
		click(my, R.id.mytab_rechargeniubi);
		final MyTabRechargeActivity recharge = open(my, MyTabRechargeActivity.class);
		// The option click sits inside the wait, so it is retried on each check until the price
		// reads ￥30.0.
		waitFor(() -> {
			recharge.findViewById(R.id.choice3).performClick();
			return "￥30.0".equals(text(recharge, R.id.price));
		});
		((TextView) recharge.findViewById(R.id.mytab_recharge_edit)).setText(MOBILE);
		click(recharge, R.id.mytab_recharge_btn);
		DLTabPayActivity pay = open(recharge, DLTabPayActivity.class);
		MyTabPaySuccessActivity ok;
		// Payment is faked as paid only around the pay click. The finally resets it, so later
		// tests see unpaid.
		PayTask.setPaidForTest(true);
		try {
			click(pay, R.id.dltab_pay_btn);
			ok = open(pay, MyTabPaySuccessActivity.class);
		} finally {
			PayTask.setPaidForTest(false);
		}
		Backend.recharge(MOBILE, 300); // the payment service credits the niubi and gives 2 cards
		assertEquals("系统赠送两张刮刮卡", text(ok, R.id.guaguaka_give));
		click(ok, R.id.guaguaka_give);
		Dialog d = ShadowDialog.getLatestDialog();
		final TextView prize = (TextView) d.findViewById(R.id.ggktext);
		waitFor(() -> prize.getText().toString().contains("小伙伴,你中了10N哇!"));
		// xian shows while a second card remains. After btxian moves to the last card (5N), xian
		// hides.
		assertTrue(d.findViewById(R.id.xian).isShown());
		scratch(d.findViewById(R.id.ggk));
		waitFor(() -> Backend.balance(MOBILE)[0] == 510);

		tap(d.findViewById(R.id.btxian));
		waitFor(() -> prize.getText().toString().contains("5N哇!\n下次充牛币再来吧"));
		assertFalse(d.findViewById(R.id.xian).isShown());
		scratch(d.findViewById(R.id.ggk));
		waitFor(() -> Backend.balance(MOBILE)[0] == 515);
		assertEquals(0, new JSONObject(Backend.user(MOBILE)).getJSONArray("cards").length());

		// btag leads to sharing, and the last prize, 5, is passed as ggblowCardNum.
		tap(d.findViewById(R.id.btag));
		ShareActivity share = open(ok, ShareActivity.class);
		assertEquals("5", share.getIntent().getStringExtra("ggblowCardNum"));
		shareAll(share, share.getWindow().getDecorView(), text(share, R.id.content));
	}

	@Test
	public void messages() throws Exception {
		IndexTabActivity home = home();
		final ZLTabActivity zl = (ZLTabActivity) tab(home, R.id.tab1);
		waitFor(() -> "2".equals(text(zl, R.id.msgNum)));
		click(home, R.id.back);
		assertTrue(home.findViewById(R.id.redPoint_layout).isShown());
		click(home, R.id.menu_layout_1);
		MessageCenterActivity mc = open(home, MessageCenterActivity.class);
		ListView l = list(mc, R.id.message_commonListView, 2);
		assertEquals("牛流宝上线", rowText(l, 0, R.id.message_title));
		assertEquals("把牛币转入牛流宝，每天都有收益。", rowText(l, 0, R.id.message_content));
		assertEquals("2015-03-01 09:00:00", rowText(l, 1, R.id.message_time));
		// Opening the message centre clears the unread state. The menu's red point disappears, and
		// after a tab switch the 赚流 badge reads 0 and is hidden.
		closeMenu(home);
		click(home, R.id.back);
		assertFalse(home.findViewById(R.id.redPoint_layout).isShown());
		tab(home, R.id.tab2);
		tab(home, R.id.tab1);
		waitFor(() -> "0".equals(text(zl, R.id.msgNum)));
		assertFalse(zl.findViewById(R.id.msgNum_layout).isShown());
	}

	@Test
	public void personalDetailsAndLevel() throws Exception {
		IndexTabActivity home = home();
		click(home, R.id.back);
		click(home, R.id.indexTab_myPhoto);
		MenuPersonalActivity me = open(home, MenuPersonalActivity.class);
		assertEquals(MOBILE, text(me, R.id.personal_mobile));
		assertEquals("牛小二", text(me, R.id.personal_nick));
		assertEquals("25", text(me, R.id.personal_age));
		assertTrue(((RadioButton) me.findViewById(R.id.personal_sex_man)).isChecked());
		assertEquals(R.drawable.wddj_icon6, bg(me, R.id.personal_level_icon));
		assertEquals("120经验", text(me, R.id.personal_experience));
		((TextView) me.findViewById(R.id.personal_nick)).setText("牛大王");
		((TextView) me.findViewById(R.id.personal_age)).setText("30");
		click(me, R.id.personal_sex_woman);
		click(me, R.id.personal_save);
		waitForToast("保存成功");
		JSONObject u = new JSONObject(Backend.user(MOBILE));
		// The server must store the new nick, sex and age from the save.
		assertEquals("牛大王 女 30", u.get("nick") + " " + u.get("sex") + " " + u.get("age"));
		homeCtl.pause().resume(); // back from the details
		waitFor(() -> !"120".equals(Constance.user.getExperience())); // the details again, with what the save's tasks earned
		// After the resume, the menu header shows the saved nick.
		assertEquals("牛大王", text(home, R.id.indexTab_myPhone));

		click(me, R.id.personal_rank);
		MenuMyRankActivity rank = open(me, MenuMyRankActivity.class);
		assertEquals(R.drawable.wddj_blueicon6, bg(rank, R.id.myrank_rankiIcon));
		assertEquals(R.drawable.a_13, bg(rank, R.id.ver)); // 150 or more: 120 and the detail tasks the save did
		click(rank, R.id.myrank_rankbtn);
		assertEquals("如何提升等级", text(open(rank, HowUpgradeActivity.class), R.id.title));
	}
}
