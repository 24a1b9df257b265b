/*
 * Drives each money flow end to end through the real screens. A test signs in, opens a screen from
 * the 我 tab, the 兑流 tab or the slide menu, types and taps, then checks both what the screens show
 * and what Backend recorded. The static helpers, shared with MoneyRulesTest, do the navigation:
 * fromMyTab and fromMenu build IndexTabActivity and tap into a screen, next builds each activity
 * from the intent the previous one started, and waitForText or waitFor poll until a late reply
 * reaches the views. Every test starts from 500 earned niubi, 200 recharged and 1000 in 牛流宝 at 5%,
 * and the asserted numbers follow from those.
 */
package com.cn.qt.zlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.Backend;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.zlds.menu.ChangePwdActivity;
import com.cn.qt.zlds.menu.IncomeAndPayActivity;
import com.cn.qt.zlds.menu.MenuClassifyActivity;
import com.cn.qt.zlds.menu.MySettingActivity;
import com.cn.qt.zlds.service.DownloadServices;
import com.cn.sc.view.CommonListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The money jobs: recharge and pay, give traffic, withdraw, 牛流宝, 兑流 cards, records, settings. */
public class MoneyTest extends AppTest {

	/** Signs in, opens the main tabs, taps the 我 tab and one of its buttons: the screen it opens. */
	static Activity fromMyTab(int button, Class<? extends Activity> screen) throws Exception {
		signIn();
		IndexTabActivity index = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		click(index, R.id.tab4);
		// The tab's screen runs inside IndexTabActivity's LocalActivityManager rather than being
		// started by intent, so it is fetched from there.
		Activity my = index.getLocalActivityManager().getCurrentActivity();
		assertTrue(my instanceof MyTabActivity);
		click(my, button);
		return next(my, screen);
	}

	/**
	 * Waits for from to start an activity of that class, then builds it from that same intent, so
	 * the extras passed between screens arrive.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, waitForStart(from, screen)).setup().get();
	}

	/**
	 * setText fires any TextWatcher on the field, so screens that react to typing update as they
	 * would for a user.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Polls until the view shows exactly s; used where the text depends on a reply that comes
	 * later.
	 */
	static void waitForText(final Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(a, id));
			}
		});
	}

	@Test
	public void rechargeAndPay() throws Exception {
		final MyTabRechargeActivity recharge = (MyTabRechargeActivity) fromMyTab(R.id.mytab_rechargeniubi,
				MyTabRechargeActivity.class);
		assertEquals("500牛", text(recharge, R.id.mytab_recharge_balance));
		waitFor(new Callable<Boolean>() { // the price follows the rate once it has come (10 niubi a yuan)
			public Boolean call() {
				// The click is repeated inside the poll because the price is worked out when a
				// choice is made; a click before the rate came would leave a stale price. 300
				// niubi at 10 a yuan gives ￥30.0.
				click(recharge, R.id.choice3);
				return "￥30.0".equals(text(recharge, R.id.price));
			}
		});
		type(recharge, R.id.mytab_recharge_edit, MOBILE);
		click(recharge, R.id.mytab_recharge_btn);
		DLTabPayActivity pay = next(recharge, DLTabPayActivity.class);
		assertEquals("为账号 13800000000 充值 300 牛", text(pay, R.id.dltab_pay_title));
		assertEquals("30.0元", text(pay, R.id.dltab_pay_money));
		// Makes PayTask report a finished payment; the finally puts back the unpaid default, which
		// other tests rely on.
		PayTask.setPaidForTest(true);
		try {
			click(pay, R.id.dltab_pay_btn);
			MyTabPaySuccessActivity ok = next(pay, MyTabPaySuccessActivity.class);
			assertEquals("支付成功：为账号 13800000000 充值 300 牛", text(ok, R.id.mytab_paysuccess_tip));
			assertEquals("系统赠送两张刮刮卡", text(ok, R.id.guaguaka_give));
			Backend.recharge(MOBILE, 300); // the payment service's notice to the server
			// The scratch card dialog's text arrives later, so it is polled for.
			click(ok, R.id.guaguaka_give);
			final Dialog card = ShadowDialog.getLatestDialog();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) card.findViewById(R.id.ggktext)).getText().toString().equals("小伙伴,你中了10N哇!\n");
				}
			});
		} finally {
			PayTask.setPaidForTest(false);
		}
	}

	@Test
	public void giveTraffic() throws Exception {
		final MyTabGiveFlowActivity give = (MyTabGiveFlowActivity) fromMyTab(R.id.mytab_giveflow, MyTabGiveFlowActivity.class);
		assertEquals("500牛", text(give, R.id.mytab_giveflow_balance));
		type(give, R.id.mytab_giveflow_mobile, "13900000000");
		final GridView cards = (GridView) give.findViewById(R.id.gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter and four laid-out children are needed, because getChildAt below
				// reads the row views, not the data.
				return cards.getAdapter() != null && cards.getChildCount() == 4;
			}
		});
		assertEquals("10M", ((TextView) cards.getChildAt(1).findViewById(R.id.giveflow_text)).getText().toString());
		cards.performItemClick(cards.getChildAt(3), 3, 3); // 700 niubi: more than the 500 earned
		// When the chosen card costs more than the earned balance, the button text turns into a
		// call to recharge.
		assertEquals("牛币不足，请立即充牛", text(give, R.id.mytab_giveflow_give_btn));
		cards.performItemClick(cards.getChildAt(1), 1, 1); // 100 niubi
		assertEquals("100", text(give, R.id.mytab_giveflow_niubiValue));
		click(give, R.id.mytab_giveflow_give_btn);
		waitForToast("赠送成功，流量将在24小时内到账");
		assertTrue(give.isFinishing());
		// The gift finishes the screen and takes 100 from the earned balance: 500 − 100 = 400.
		assertEquals(400, Backend.balance(MOBILE)[0]);
	}

	@Test
	public void withdraw() throws Exception {
		final MyTabOutMoneyActivity out = (MyTabOutMoneyActivity) fromMyTab(R.id.mytab_outmoney, MyTabOutMoneyActivity.class);
		waitForText(out, R.id.mytab_outmoney_tips, "500牛=￥50.0"); // 0.1 yuan a niubi
		type(out, R.id.mytab_outmoney_out, "150");
		// 150 × 0.1 = 15.0 yuan.
		assertEquals("￥15.0", text(out, R.id.mytab_outmoney_text));
		type(out, R.id.account, "pay@example.com");
		// radioButton2 picks the channel whose name appears in the record line checked at the end.
		click(out, R.id.radioButton2);
		click(out, R.id.commit);
		waitForToast("提现申请已提交，预计3个工作日内到账");
		assertTrue(out.isFinishing());
		// 500 − 150 = 350 earned.
		assertEquals(350, Backend.balance(MOBILE)[0]);
		assertTrue(Backend.user(MOBILE).contains("提现到财付通pay@example.com"));
	}

	@Test
	public void niuliubao() throws Exception {
		String settled = new JSONObject(Backend.user(MOBILE)).getString("accrued"); // a day of interest on 1000 at 5%
		// Backend's clock is set one day past the last accrual date, so loading the screen adds
		// exactly one day of interest, shown as 0.14.
		Backend.setDate(java.time.LocalDate.parse(settled).plusDays(1).toString());
		MyTabNiuliuActivity bao = (MyTabNiuliuActivity) fromMyTab(R.id.mytab_niuliubao, MyTabNiuliuActivity.class);
		waitForText(bao, R.id.mytab_niuliubao_cardinal, "1000.14");
		assertEquals("0.14", text(bao, R.id.mytab_outmoney_niuliubao_profit));
		assertEquals("0.14", text(bao, R.id.niuliubao_allInterest));
		assertEquals("5.0", text(bao, R.id.niuliubao_rate));
		click(bao, R.id.mytab_niuliu_inbtn);
		MyTabNiiuLiuIntoActivity in = next(bao, MyTabNiiuLiuIntoActivity.class);
		assertEquals("1000.14", text(in, R.id.mytb_niuliubao_into_cardinal));
		// The tip caps a transfer in at the earned balance, 500.
		assertEquals("本次最多可以转入500.0牛", text(in, R.id.mytb_niuliubao_into_tips));
		type(in, R.id.mytab_niuliubao_into, "100");
		click(in, R.id.mytab_niuliubao_into_btn);
		MyTabNiuLiuInActivity done = next(in, MyTabNiuLiuInActivity.class);
		assertEquals("成功转入100牛", text(done, R.id.step_1_finish));
		// The 100 transferred in comes from the earned balance: 500 − 100 = 400.
		assertEquals(400, Backend.balance(MOBILE)[0]);
		click(done, R.id.mytab_niuliubao_insuccess_btn);
		bao = next(done, MyTabNiuliuActivity.class);
		waitForText(bao, R.id.mytab_niuliubao_cardinal, "1100.14");
		click(bao, R.id.mytab_niuliu_outbtn);
		MyTabNiuliuOutActivity outScreen = next(bao, MyTabNiuliuOutActivity.class);
		// The out cap is the whole cardinal, interest included: 1000.14 + 100 = 1100.14.
		assertEquals("本次最多可以转出1100.14牛", text(outScreen, R.id.mytab_niuliubao_out_cardinal_tips));
		type(outScreen, R.id.mytab_niuliubao_out, "50");
		click(outScreen, R.id.mytab_niuliubao_reoutBtn);
		MyTabNiuliuReOutActivity result = next(outScreen, MyTabNiuliuReOutActivity.class);
		assertEquals("50", text(result, R.id.mytab_niuliubao_out_niubi));
		// The 50 taken out returns to the earned balance, 400 + 50 = 450, and the stored cardinal
		// drops to 1050.14.
		assertEquals(450, Backend.balance(MOBILE)[0]);
		assertEquals(1050.14, new JSONObject(Backend.user(MOBILE)).getDouble("cardinal"), 0.001);
	}

	/** Opens the main tabs (by this intent, if any) and taps the 兑流 tab: its screen once both card lists are shown. */
	static DLTabActivity dlTab(Intent start) throws Exception {
		// With a null intent the tabs start as a plain launch; a started intent carries whatever
		// the previous screen put in it.
		IndexTabActivity index = Robolectric.buildActivity(IndexTabActivity.class, start).setup().get();
		click(index, R.id.tab2);
		final DLTabActivity dl = (DLTabActivity) index.getLocalActivityManager().getCurrentActivity();
		// Waiting for three flow rows and two video rows as laid-out children lets row() reach any
		// of them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) dl.findViewById(R.id.dltab_flowcard_list)).getChildCount() == 3
						&& ((ListView) dl.findViewById(R.id.dltab_videocard_list)).getChildCount() == 2;
			}
		});
		return dl;
	}

	/**
	 * This returns a laid-out child view, so i counts from the first visible row and the row must
	 * be on screen.
	 */
	static View row(Activity a, int list, int i) {
		return ((ListView) a.findViewById(list)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a card's 兑换, confirms in the dialog and waits for the toast: what the dialog said. */
	static String exchange(View button, String toast) throws Exception {
		button.performClick();
		// The confirm dialog is the latest dialog; its decor view is searched for the user and
		// amount lines it shows.
		View ensure = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String said = text(ensure, R.id.dltab_ensure_user) + " " + text(ensure, R.id.dltab_ensure_num);
		// The reset comes after reading the dialog and before confirming, so only a toast raised
		// by the confirm can match.
		ShadowToast.reset();
		ensure.findViewById(R.id.dltab_ensure_btn).performClick();
		waitForToast(toast);
		return said;
	}

	@Test
	@Config(qualifiers = "h1000dp") // a tall screen shows every card row
	public void exchangeCards() throws Exception {
		signIn();
		DLTabActivity dl = dlTab(null);
		View flow = row(dl, R.id.dltab_flowcard_list, 0), video = row(dl, R.id.dltab_videocard_list, 1);
		assertEquals("10M流量卡 100牛 3元", text(flow, R.id.name) + " " + text(flow, R.id.price) + " " + text(flow, R.id.payPrice));
		assertEquals("视频月卡 2015-03-01至2015-12-31", text(video, R.id.name) + " " + text(video, R.id.time));
		// The buy button only opens the pay screen; its title and price are checked, and nothing
		// is paid there.
		video.findViewById(R.id.dltab_videocard_buybtn).performClick();
		DLTabPayActivity pay = next(dl, DLTabPayActivity.class);
		assertEquals("视频月卡 15元", text(pay, R.id.dltab_pay_title) + " " + text(pay, R.id.dltab_pay_money));
		assertTrue(exchange(video.findViewById(R.id.dltab_videocard_dhbtn), "小伙伴,你已成功兑换视频月卡,将在24小时内到账哦。")
				.endsWith(" 消耗500牛兑换视频月卡"));
		dl = dlTab(waitForStart(dl, IndexTabActivity.class)); // the exchange goes back to the main tabs
		// Earned is 0 after the 500 video card, so the 100 niubi flow card is paid from the 200
		// recharged, leaving 100.
		assertEquals("用户13800000000 消耗100牛兑换10M流量", exchange(row(dl, R.id.dltab_flowcard_list, 0)
				.findViewById(R.id.dltab_flowcard_dhbtn), "小伙伴,你已成功兑换10M流量卡,流量将在24小时内到账哦。"));
		waitForStart(dl, IndexTabActivity.class);
		assertEquals("[0, 100]", Arrays.toString(Backend.balance(MOBILE))); // earned niubi first, then recharged
	}

	/** Signs in, opens the main tabs and taps a row of the slide menu: the screen it opens. */
	static <T extends Activity> T fromMenu(int row, Class<T> screen) throws Exception {
		signIn();
		IndexTabActivity index = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		// back opens the slide menu, whose rows can then be tapped in the same activity.
		click(index, R.id.back);
		click(index, row);
		return next(index, screen);
	}

	static ListView records(final IncomeAndPayActivity a, final int rows) throws Exception {
		// The pull-to-refresh list adds header and footer views to its adapter, so they are
		// subtracted to count data rows only.
		final ListView lv = ((CommonListView) a.findViewById(R.id.payment_commonListView)).getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows;
			}
		});
		return lv;
	}

	@Test
	public void incomeAndSpending() throws Exception {
		// Eleven earnings plus one recharge make twelve records, of which the first page shows
		// ten.
		for (int i = 0; i < 11; i++)
			Backend.addNiubi(MOBILE, 10);
		Backend.recharge(MOBILE, 100);
		IncomeAndPayActivity list = fromMenu(R.id.menu_layout_3, IncomeAndPayActivity.class);
		ListView lv = records(list, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clock runs on past the list's 500 ms
		// The first data row follows the headers; the newest record, the recharge, is on top.
		View first = lv.getChildAt(lv.getHeaderViewsCount());
		assertEquals("收入 充值牛币 +100", text(first, R.id.zhi) + " " + text(first, R.id.menu_tag) + " " + text(first, R.id.menu_record));
		PullToRefreshListView pull = (PullToRefreshListView) lv.getParent().getParent();
		// Scrolling to the last row first makes the pull at the bottom load the next page instead
		// of scrolling the list.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10; // a finger pulls up the end of the list
		// One touch down, twenty moves of 20 px each, then release 400 px above the start: a
		// steady drag upward from near the bottom edge.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 210, MotionEvent.ACTION_UP, x, y - 400, 0));
		// The second page brings the two remaining records: 10 + 2 = 12.
		records(list, 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: rows laid out
		assertTrue(lv.getFirstVisiblePosition() > 0); // the next page keeps the place in the list
		// imgRight opens the kinds screen; choosing 充值 reopens the list filtered to the one
		// recharge.
		click(list, R.id.imgRight);
		MenuClassifyActivity kinds = next(list, MenuClassifyActivity.class);
		assertEquals("充值", text(kinds, R.id.resources_4));
		click(kinds, R.id.resources_4);
		lv = records(next(kinds, IncomeAndPayActivity.class), 1);
		assertEquals("充值牛币", text(lv.getChildAt(lv.getHeaderViewsCount()), R.id.menu_tag));
	}

	@Test
	public void settings() throws Exception {
		MySettingActivity set = fromMenu(R.id.menu_layout_4, MySettingActivity.class);
		assertEquals("当前版本 1.0", text(set, R.id.setting_version));
		click(set, R.id.setting_changepwd);
		ChangePwdActivity pwd = next(set, ChangePwdActivity.class);
		// PASSWORD is the account's current password, so the change is accepted.
		type(pwd, R.id.menu_changePwd_oid, PASSWORD);
		type(pwd, R.id.menu_changePwd_new, "654321");
		type(pwd, R.id.menu_changePwd_renew, "654321");
		click(pwd, R.id.change_pwd_btn);
		waitForToast("密码修改成功");
		assertTrue(pwd.isFinishing());
		assertTrue(Backend.user(MOBILE).contains("\"password\":\"654321\""));

		click(set, R.id.setting_update);
		final UpdateManagerActivity update = next(set, UpdateManagerActivity.class);
		click(update, R.id.downButton);
		assertEquals("更新中...", text(update, R.id.title));
		// Robolectric does not run a started service, so the download intent is taken from the
		// application and the service is built and started by hand.
		Intent download = shadowOf(update.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadServices.class, download).create().startCommand(0, 1);
		waitForText(update, R.id.downloadText, "下载完成");
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.progressBar)).getProgress());
		final Intent[] install = new Intent[1];
		// The install intent is started only once the download has completed, so it is polled for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (install[0] = shadowOf(update.getApplication()).getNextStartedActivity()) != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		File apk = new File(install[0].getData().getPath());
		assertEquals("zlds-2.0.apk 8192", apk.getName() + " " + apk.length());
	}
}
