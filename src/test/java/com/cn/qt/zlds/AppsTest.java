/*
 * Robolectric tests that drive the app's list, details, discovery, lottery and traffic screens
 * through clicks, pulls and touches. They check both the texts shown and the backend's records of
 * balances and task states. Most tests sign in first through the base class. The helpers at the
 * end open screens from the intents the app starts, read list rows past the pull-to-refresh header
 * and footer, and imitate installs, service starts and gestures. Every balance assertion is
 * consistent with a starting balance of 500.
 */
package com.cn.qt.zlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;

import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.appdetails.AppDetailsImgActivity;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.list.AppListActivity;
import com.cn.qt.zlds.list.AppSearchActivity;
import com.cn.qt.zlds.service.DownLoadService;
import com.cn.qt.zlds.service.TaskListenerService;
import com.cn.sc.view.CommonListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import u.aly.bl;
import u.aly.bm;
import u.aly.bn;

/**
 * App lists and details, radar and red packet, scratch lottery, traffic,
 * download and trial tasks, the report call; then the rules they rest on.
 */
public class AppsTest extends AppTest {

	// ---------------------------------------------------------------- jobs

	/** A category's list from the 赚流 tab, a row opens its details; search, paged by a pull, each keyword its own rows. */
	@Test
	public void appListAndSearch() throws Exception {
		// tab(0) signs in first. Each category button on this screen starts AppListActivity, which
		// is opened here from the started intent.
		Activity zl = tab(0);
		click(zl, R.id.applist_1);
		ListView lv = list(open(zl, AppListActivity.class), R.id.mytab_applistview);
		waitRows(lv, R.id.applist_name, "天气通;快记账;");
		click(zl, R.id.applist_2);
		AppListActivity games = open(zl, AppListActivity.class);
		assertEquals("玩游戏", text(games, R.id.title));
		lv = list(games, R.id.mytab_applistview);
		waitRows(lv, R.id.applist_name, "消消牛;赛车大师;");
		assertEquals("三消休闲游戏;极速竞速;", rows(lv, R.id.app_desc));
		assertEquals("下载试玩送30牛;下载试玩送25牛;", rows(lv, R.id.applist_info));
		// Position 2 is the second app row, because position 0 is the pull-to-refresh header; that
		// row is expected to carry appId 202.
		lv.performItemClick(null, 2, 2);
		assertEquals("202", waitForStart(games, AppDetailsActivity.class).getStringExtra("appId"));

		click(games, R.id.imgRight);
		AppSearchActivity search = open(games, AppSearchActivity.class);
		TextView keyword = (TextView) search.findViewById(R.id.keyword);
		ListView found = list(search, R.id.applistview);
		final PullToRefreshListView ptr = (PullToRefreshListView) found.getParent().getParent();
		// The surrounding spaces are part of the input, and the search must still return rows for
		// it.
		keyword.setText(" 视频 ");
		click(search, R.id.appSearch_btn);
		waitRows(found, R.id.applist_name, "牛视频;短片秀;");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clock runs on past the 500 ms
		assertFalse(ptr.isRefreshing());
		pull(found, -300); // a finger asks for the next page
		// The refresh spinner is up before the reply arrives.
		assertTrue(ptr.isRefreshing());
		// The next page's reply ends the refresh; its rows are not checked here.
		waitFor(() -> !ptr.isRefreshing());
		keyword.setText("天气");
		click(search, R.id.appSearch_btn);
		waitRows(found, R.id.applist_name, "天气通;");
		// A keyword with no match shows a toast and empties the list, so rows from the previous
		// search do not linger.
		keyword.setText("没有这个");
		click(search, R.id.appSearch_btn);
		waitForToast("暂无数据");
		assertEquals("", rows(found, R.id.applist_name));
	}

	/** The details of an app, its screenshots, reviews, posting one, download with progress; installed, shown again. */
	@Test
	public void appDetails() throws Exception {
		signIn();
		final AppDetailsActivity d = details();
		// waitFor lets the details reply land, and every field check after it reads that same
		// reply.
		waitFor(() -> "天气通".equals(text(d, R.id.appdetails_name)));
		assertEquals("共1520人下载", text(d, R.id.appdetails_download_1));
		assertEquals("版本3.1.0", text(d, R.id.appdetails_version));
		assertEquals("更新 ： 2015/03/02", text(d, R.id.appdetails_reupdate));
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.appdetails_star)).getRating(), 0);
		assertEquals("实时天气、空气质量与七天预报。", text(d, R.id.content));
		assertEquals("作者 : 天气工作室", text(d, R.id.auto));
		// Screenshots are added as child views once their reply lands; three are expected.
		final ViewGroup shots = (ViewGroup) d.findViewById(R.id.img);
		waitFor(() -> shots.getChildCount() == 3);
		// Tapping the first screenshot opens the gallery, which has one page and one indicator per
		// screenshot.
		shots.getChildAt(0).performClick();
		final AppDetailsImgActivity img = open(d, AppDetailsImgActivity.class);
		waitFor(() -> ((ViewGroup) img.findViewById(R.id.indicator)).getChildCount() == 3);
		assertEquals(3, ((ViewPager) img.findViewById(R.id.img_vPager)).getAdapter().getCount());

		ListView reviews = list(d, R.id.listview);
		waitRows(reviews, R.id.reviewName, "阿杰;小雨;");
		// textRight opens the review dialog, which is then taken as the latest dialog shown.
		click(d, R.id.textRight);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.editContent)).setText("很好用");
		((RatingBar) dlg.findViewById(R.id.dialog_star)).setRating(4);
		dlg.findViewById(R.id.btCommit).performClick();
		waitForToast("评论成功");
		assertFalse(dlg.isShowing());
		// The new review is listed first, ahead of the two that were already there.
		waitRows(reviews, R.id.reviewName, "牛小二;阿杰;小雨;");
		assertEquals("很好用;还不错，就是广告有点多。;预报很准，界面清爽。;", rows(reviews, R.id.reviewContent));

		// Before downloading, the button shows the app's size.
		assertEquals("下载8.2M", text(d, R.id.appdetails_download));
		click(d, R.id.appdetails_download);
		// The progress area appears at once after the tap, before any service runs.
		assertTrue(d.findViewById(R.id.showProgress).isShown());
		// Robolectric only records service starts, so the download service is run by hand from the
		// intent the click started.
		run(DownLoadService.class);
		waitFor(() -> "安装".equals(text(d, R.id.downloadText)));
		assertTrue(((ProgressBar) d.findViewById(R.id.downloadprogress)).getProgress() > 90);
		assertInstallOffered("weather.apk");
		// The backend records state 1, downloaded, for app 101.
		waitFor(() -> "1".equals(appState("101")));
		// Installing only changes the package manager; a new details screen built from the same
		// intent is needed to see the change.
		install("com.example.weather");
		final AppDetailsActivity installed = Robolectric.buildActivity(AppDetailsActivity.class, d.getIntent()).setup().get();
		waitFor(() -> "去激活".equals(text(installed, R.id.appdetails_download))); // state 2 reported, details shown again
		settle(); // with their screenshots
		assertEquals(3, ((ViewGroup) installed.findViewById(R.id.img)).getChildCount());
	}

	/** The list row's download: progress, file, state 1, install offered; installed gives state 2. */
	@Test
	public void downloadAndInstallFromTheList() throws Exception {
		signIn();
		AppListActivity apps = list("0");
		// Position 1 is the first app row, past the header.
		final View row = row(list(apps, R.id.mytab_applistview), 1);
		row.findViewById(R.id.applist_download).performClick();
		// The row's progress bar shows right after the tap, before any reply.
		assertTrue(row.findViewById(R.id.applist_showProgress).isShown());
		waitFor(() -> "安装".equals(((TextView) row.findViewById(R.id.applist_downloadText)).getText()));
		assertTrue(((ProgressBar) row.findViewById(R.id.applist_downloadprogress)).getProgress() > 90);
		assertInstallOffered("weather.apk");
		waitFor(() -> "1".equals(appState("101")));
		drainReplies(); // rows are static: an older list's reply would overwrite the next list's

		// A second list, built from a fresh reply, shows the stored download as already done.
		View again = row(list(list("0"), R.id.mytab_applistview), 1);
		assertEquals("已下载", ((TextView) again.findViewById(R.id.applist_download)).getText());
		// Tapping a downloaded row offers the saved file again; the same file and size are
		// checked.
		again.findViewById(R.id.applist_download).performClick();
		assertInstallOffered("weather.apk");
		install("com.example.weather");
		drainReplies();
		// Opening the list with the package installed leads to state 2 being reported, which the
		// next wait checks.
		list("0");
		waitFor(() -> "2".equals(appState("101")));
		// Drained again so that the reporting list's reply cannot overwrite the rows of the last
		// list.
		drainReplies();
		final ListView installed = list(list("0"), R.id.mytab_applistview);
		waitFor(() -> "去激活".equals(rowText(installed, 1, R.id.applist_download)));
	}

	/** Trying an app for its task, and the details' buttons by state: activate, then try, each watched by TaskListenerService. */
	@Test
	public void tryAnAppForItsTask() throws Exception {
		signIn();
		// report sends state 1 straight to the backend, so the download step is skipped.
		report("101", 1); // downloaded
		install("com.example.weather");
		AppDetailsActivity d = details();
		waitFor(() -> "2".equals(appState("101"))); // seen installed
		// Each task button opens the app, and the watcher is expected to move the state on: to 3
		// after activating and to 4 after trying.
		tapTaskButton(d, "去激活");
		waitFor(() -> "3".equals(appState("101")));
		tapTaskButton(details(), "去试玩");
		waitFor(() -> "4".equals(appState("101")));
		assertEquals("4", app("101").getString("completeState"));
		// Completing the trial credits 20, so 500 becomes 520.
		assertEquals(520, Backend.balance(MOBILE)[0]);
		// A fresh details screen shows the task as earned.
		final AppDetailsActivity done = details();
		waitFor(() -> "已赚取".equals(text(done, R.id.appdetails_download)));
	}

	/** The 发现 tab's radar shows 7 nearby apps; the red packet is grabbed, then shown as won. */
	@Test
	public void radarAndRedPacket() throws Exception {
		// Index 2 is the discovery tab, which is checked by its class.
		final Activity found = tab(2);
		assertTrue(found instanceof FoundTabActivity);
		radar(found);
		assertEquals("天气通", text(found, R.id.text1));
		assertEquals("流量管家", text(found, R.id.text7));
		assertTrue(found.findViewById(R.id.linear7).isShown());
		// The claim label changes at once, while the amount appears in a dialog only after the
		// reply.
		click(found, R.id.redimg);
		assertEquals("已领取", text(found, R.id.ling));
		waitFor(() -> dialogText(R.id.redText).equals("8"));
		// Only the grabbed 8 is credited, so 500 becomes 508.
		assertEquals(508, Backend.balance(MOBILE)[0]);

		// Back on the first tab, its applist_5 button reaches the same discovery screen by a
		// second route.
		IndexTabActivity.tabHost.setCurrentTab(0);
		Activity zl = IndexTabActivity.indexTabActivity.getLocalActivityManager().getCurrentActivity();
		click(zl, R.id.applist_5);
		final FoundTabActivity again = open(zl, FoundTabActivity.class);
		radar(again);
		waitFor(() -> "已领取".equals(text(again, R.id.ling)));
		// Tapping a packet that is already claimed shows the amount won instead of grabbing again,
		// and the balance stays at 508.
		click(again, R.id.redimg);
		assertEquals("8牛", dialogText(R.id.foundtab_has_red_niu));
		assertEquals(508, Backend.balance(MOBILE)[0]);
	}

	/** Winners, tries left, a free scratch reports its prize. */
	@Test
	public void scratchLottery() throws Exception {
		// tab(0) signs in, and the lottery is opened from the first tab's button.
		Activity zl = tab(0);
		click(zl, R.id.zltab_guacaipiao);
		final ZLTabScratchLotteryActivity lot = open(zl, ZLTabScratchLotteryActivity.class);
		// Ten tries a day, none used yet.
		waitFor(() -> "还可以刮10次".equals(text(lot, R.id.count)));
		assertEquals("免费再刮一次", text(lot, R.id.chip));
		ListView winners = (ListView) lot.findViewById(R.id.listView);
		// Winners are shown with their middle digits masked.
		assertEquals("恭喜:186*****222", rowText(winners, 0, R.id.content));
		assertEquals("刮出牛币10个", rowText(winners, 0, R.id.reward_niubi));
		assertEquals(3, winners.getAdapter().getCount());
		// One scratch uses a try and credits the 5 prize: 10 tries become 9, and 500 becomes 505.
		scratch(lot);
		assertEquals("恭喜你刮中了5牛币！", text(lot, R.id.guaguaText));
		assertEquals("还可以刮9次", text(lot, R.id.count));
		assertEquals(505, Backend.balance(MOBILE)[0]);
	}

	/** Total mobile traffic and the installed apps with their traffic. */
	@Test
	public void checkTraffic() throws Exception {
		Constance.listMap.clear(); // a fresh process
		// 3 << 20 is 3 MiB, because shifting by 20 turns megabytes into bytes.
		ShadowTrafficStats.setTotalRxBytes(3 << 20);
		ShadowTrafficStats.setTotalTxBytes(2 << 20);
		ShadowTrafficStats.setMobileRxBytes(2 << 20); // the rest went over Wi-Fi
		ShadowTrafficStats.setMobileTxBytes(1 << 20);
		install("com.example.weather");
		Activity my = tab(3);
		click(my, R.id.mytab_checkflow);
		MyTabCheckFlowActivity flow = open(my, MyTabCheckFlowActivity.class);
		// The screen shows mobile traffic in megabytes: 2 MiB received plus 1 MiB sent gives 3,
		// while the 5 MiB overall total is not what it shows.
		assertEquals("3", text(flow, R.id.idx));
		final ListView lv = (ListView) flow.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null);
		String names = "";
		// Each row joins a package name to its traffic. No per-uid traffic was set, so the
		// installed package reads 0M.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names += rowText(lv, i, R.id.mytab_checkflow_appname) + rowText(lv, i, R.id.mytab_checkflow_much) + ";";
		assertTrue(names, names.contains("com.example.weather0M;"));
	}

	/** The report call is SUCCESS when the reply says ok, FAIL otherwise or without a reply. */
	@Test
	public void reportCall() throws Exception {
		final List<String> replies = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back into url below.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.server.example"), 0), 0);
		// Each request is answered with the next queued reply; an empty reply becomes a 500 with
		// no body (length -1).
		s.createContext("/", ex -> {
			byte[] b = replies.remove(0).getBytes("UTF-8");
			ex.sendResponseHeaders(b.length == 0 ? 500 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		String url = "http://www.server.example:" + s.getAddress().getPort() + "/report";
		bm req = new bm(url, new JSONObject().put("id", 1));
		try {
			// Replies are queued in the order the calls below use them: status ok, success OK,
			// status error, then a 500.
			replies.add("{\"status\":\"ok\"}");
			replies.add("{\"success\":\"OK\"}");
			replies.add("{\"status\":\"error\"}");
			replies.add("");
			// The expected results follow the replies: both ok forms, in either letter case, give
			// SUCCESS, while an error status and a 500 give FAIL.
			assertEquals(bn.a.SUCCESS, new bl().a(req));
			assertEquals(bn.a.SUCCESS, new bl().a(req));
			assertEquals(bn.a.FAIL, new bl().a(req));
			assertEquals(bn.a.FAIL, new bl().a(req));
			final List<Object> got = new ArrayList<Object>();
			replies.add("{\"status\":\"OK\"}");
			// The callback form is expected to report its start first and then the status; waitFor
			// idles the looper until both have arrived.
			new bl().a(req, new bl.a() {
				public void a() {
					got.add("started");
				}

				public void a(bn.a status) {
					got.add(status);
				}
			});
			waitFor(() -> got.size() == 2);
			assertEquals("started", got.get(0));
			assertEquals(bn.a.SUCCESS, got.get(1));
		} finally {
			s.stop(0);
		}
		assertEquals(bn.a.FAIL, new bl().a(req)); // no server
	}

	// ---------------------------------------------------------------- rules and error paths

	/** Search: a blank keyword is refused; paging past total_pages is dropped; a pull-down reloads. */
	@Test
	public void searchRulesAndPaging() throws Exception {
		// Built directly without signing in, since searching needs no user.
		AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's first spinner
		final ListView lv = list(search, R.id.applistview);
		final PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		TextView keyword = (TextView) search.findViewById(R.id.keyword);
		// Spaces alone count as blank: the search is refused with a toast and no request, so the
		// list never gets an adapter.
		keyword.setText("   ");
		click(search, R.id.appSearch_btn);
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(lv.getAdapter());

		keyword.setText("流量");
		click(search, R.id.appSearch_btn);
		waitRows(lv, R.id.applist_name, "流量管家;");
		Object shown = lv.getAdapter();
		pull(lv, -300); // page 2 of 1
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing());
		// The same adapter object means that asking for a page beyond total_pages changed nothing.
		assertSame(shown, lv.getAdapter());
		// A downward pull reloads page 1.
		pull(lv, 300);
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing());
		// A new adapter object proves the reload happened, even though the rows are the same.
		assertNotSame(shown, lv.getAdapter());
		assertEquals("流量管家;", rows(lv, R.id.applist_name));
	}

	/** Details of an app the server no longer has: its refusal is shown. */
	@Test
	public void detailsOfAMissingApp() throws Exception {
		// No sign-in and an id the backend lacks; only the refusal toast is checked.
		Robolectric.buildActivity(AppDetailsActivity.class, new Intent().putExtra("appId", "999")).setup();
		waitForToast("应用不存在");
	}

	/** Lottery: three free tries, then each costs 10 niubi; refused after ten a day. */
	@Test
	public void lotteryCostAndDailyLimit() throws Exception {
		signIn();
		final ZLTabScratchLotteryActivity lot = Robolectric.buildActivity(ZLTabScratchLotteryActivity.class).setup()
				.get();
		waitFor(() -> "还可以刮10次".equals(text(lot, R.id.count)));
		scratch(lot); // prizes 5, 0, 20
		for (int i = 1; i < 3; i++) {
			chip(lot);
			assertEquals("免费再刮一次", text(lot, R.id.chip));
			scratch(lot);
		}
		// The three free prizes, 5 + 0 + 20, take 500 to 525.
		assertEquals(525, Backend.balance(MOBILE)[0]);
		// The fourth try is the first paid one, as its label says.
		chip(lot);
		assertEquals("花10牛币再刮一次", text(lot, R.id.chip));
		scratch(lot); // a 10M card
		assertEquals("恭喜你刮中了10M流量卡！", text(lot, R.id.guaguaText));
		// The try cost 10 and won a card rather than coins, so 525 − 10 = 515.
		assertEquals(515, Backend.balance(MOBILE)[0]);
		// Six more tries, for i from 4 to 9, bring the total to ten.
		for (int i = 4; i < 10; i++) {
			chip(lot);
			scratch(lot);
		}
		// After ten tries the chip's label turns to the refusal before any further tap.
		assertEquals("今天不能刮了", text(lot, R.id.chip));
		// A tap after the limit is answered with zero tries left, and the chip becomes
		// unclickable.
		chip(lot);
		assertEquals("还可以刮0次", text(lot, R.id.count));
		assertEquals("今天的刮奖次数已用完，明天再来吧", text(lot, R.id.guaguaText));
		assertFalse(lot.findViewById(R.id.chip).isClickable());
	}

	/** The red packet: once a day; the next day brings a new one. */
	@Test
	public void redPacketOnceADay() throws Exception {
		Activity found = tab(2);
		radar(found);
		click(found, R.id.redimg);
		waitFor(() -> dialogText(R.id.redText).equals("8"));
		// Moving the backend's date one day ahead makes the next packet available.
		Backend.setDate(LocalDate.now().plusDays(1).toString());
		FoundTabActivity next = Robolectric.buildActivity(FoundTabActivity.class).setup().get();
		radar(next);
		assertEquals("领红包", text(next, R.id.ling));
		click(next, R.id.redimg);
		// The next day's packet is 5, so 500 + 8 + 5 = 513.
		waitFor(() -> dialogText(R.id.redText).equals("5"));
		assertEquals(513, Backend.balance(MOBILE)[0]);
	}

	// ---------------------------------------------------------------- helpers

	/** The screen of the index tab at that position, after signing in. */
	private static Activity tab(int i) throws Exception {
		// Signs in first, so every test that uses tab has a user.
		signIn();
		IndexTabActivity index = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		// The static tabHost switches tabs on the freshly built index screen, and idling lets the
		// tab's activity start.
		IndexTabActivity.tabHost.setCurrentTab(i);
		shadowOf(Looper.getMainLooper()).idle();
		return index.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the screen that the activity started. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// Builds the screen from the intent the app started, so its extras arrive exactly as the
		// app sent them.
		return Robolectric.buildActivity(screen, waitForStart(from, screen)).setup().get();
	}

	/** A category's list, opened as ZLTabActivity's buttons do, once its rows are shown. */
	private static AppListActivity list(String type) throws Exception {
		// The type extra selects the category; type 0 gives the list whose first row is app 101,
		// which most tests use.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class).putExtra("type", type);
		final AppListActivity a = Robolectric.buildActivity(AppListActivity.class, i).setup().get();
		// Waits until the first row is in, so callers never get an empty or stale list.
		waitFor(() -> rows(list(a, R.id.mytab_applistview), R.id.applist_name).startsWith("天气通;"));
		return a;
	}

	/** 天气通's details, opened from the 装应用 list's row. */
	private static AppDetailsActivity details() throws Exception {
		AppListActivity a = list("0");
		list(a, R.id.mytab_applistview).performItemClick(null, 1, 1);
		final AppDetailsActivity d = open(a, AppDetailsActivity.class);
		waitFor(() -> "天气通".equals(text(d, R.id.appdetails_name)));
		return d;
	}

	/**
	 * The ListView sits inside a CommonListView, and getListView reaches it.
	 */
	private static ListView list(Activity a, int id) {
		return ((CommonListView) a.findViewById(id)).getListView();
	}

	/** The texts at the view id of the list's rows, past the pull-to-refresh header and footer. */
	private static String rows(ListView lv, int id) {
		String s = "";
		// Starts at 1 and stops before the last entry, to skip the header and footer; with no
		// adapter the result is empty. Two rows A and B read as A;B;.
		for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount() - 1; i++)
			s += rowText(lv, i, id) + ";";
		return s;
	}

	private static String rowText(ListView lv, int position, int id) {
		// Passing null as convertView makes the adapter build a fresh row, so rows that are off
		// screen can be read too.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private static void waitRows(final ListView lv, final int id, final String want) throws Exception {
		waitFor(() -> want.equals(rows(lv, id)));
	}

	/** The row shown at that list position, once laid out. */
	private static View row(ListView lv, int position) {
		// Twenty milliseconds of looper time give the list a layout pass, so its children exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Children are only the visible rows, so the position is shifted by the first visible one.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Drags the pull-to-refresh list by dy pixels: down reloads, up asks for the next page. */
	private static void pull(ListView lv, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: rows laid out
		View ptr = (View) lv.getParent().getParent();
		// All events share one down time, as a single gesture needs.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Ten moves of dy/10 each: for dy -300 the finger goes from y 300 to 0 in steps of 30.
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	/** Runs the service that the app started last, as the system would. */
	private static void run(Class<? extends Service> service) {
		// Pops a recorded service start; the assert fails if it belongs to a different service.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getName(), i.getComponent().getClassName());
		// create, then startCommand with flags 0 and start id 1, the first start a service
		// receives.
		Robolectric.buildService(service, i).create().startCommand(0, 1);
	}

	/** Waits for the app to start the package installer on the saved file. */
	private static void assertInstallOffered(final String file) throws Exception {
		final File f = new File(Environment.getExternalStorageDirectory(), "pinke/" + file);
		final Intent[] view = new Intent[1];
		waitFor(() -> {
			// Started activities that are not ACTION_VIEW are consumed and dropped during the
			// search.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			for (; i != null && view[0] == null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					view[0] = i;
			return view[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", view[0].getType());
		assertEquals(f.getPath(), view[0].getData().getPath());
		// The saved file must be complete, at 8192 bytes.
		assertEquals(8192, f.length());
	}

	/** Installs a package with a launcher screen, as the system does once the user accepts. */
	private static void install(String pkg) {
		// Registers the package and a launcher activity, so the app can find and open it like any
		// installed app.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.applicationInfo.processName = pkg;
		p.applicationInfo.uid = 10321;
		pm.installPackage(p);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		// A MAIN/LAUNCHER filter makes the package resolvable as launchable.
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, f);
	}

	/** Taps the details' task button: the app opens and TaskListenerService watches it for 3 s. */
	private static void tapTaskButton(final AppDetailsActivity d, final String label) throws Exception {
		// Waits for the label that matches the app's state, so the tap triggers the intended task
		// step.
		waitFor(() -> label.equals(text(d, R.id.appdetails_download)));
		click(d, R.id.appdetails_download);
		// The tap should open the app itself, identified by its package.
		waitFor(() -> {
			Intent i = shadowOf(d).getNextStartedActivity();
			return i != null && "com.example.weather".equals(i.getComponent().getPackageName());
		});
		// The watcher service is run by hand as well, and the 4 s of looper time that follow
		// outlast its 3 s watch.
		run(TaskListenerService.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/** Reports a task state for the demo user as the app's change_task_url call does. */
	private static void report(String appId, int state) throws Exception {
		((HttpURLConnection) new URL("https://www.appstore.example/xfour" + RuntimeEnvironment.getApplication()
				.getString(R.string.change_task_url) + "?userId=1&imei=x&appId=" + appId + "&state=" + state)
				.openConnection()).getInputStream().close();
	}

	/**
	 * Throws when the user has no record for the app; appState is the tolerant form.
	 */
	private static JSONObject app(String appId) throws Exception {
		return new JSONObject(Backend.user(MOBILE)).getJSONObject("apps").getJSONObject(appId);
	}

	private static String appState(String appId) throws Exception {
		JSONObject apps = new JSONObject(Backend.user(MOBILE)).getJSONObject("apps");
		// An app that was never reported yields an empty state, so waits can poll before the first
		// report.
		return apps.has(appId) ? apps.getJSONObject(appId).getString("state") : "";
	}

	/** Lets the radar's 5 s delay pass and waits for the nearby apps and the red packet. */
	private static void radar(final Activity found) throws Exception {
		// Six seconds of looper time outlast the radar's delay; the real wait then lets the
		// replies land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> found.findViewById(R.id.redimg).isShown() && text(found, R.id.text1).length() > 0);
	}

	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog, or a dialog without that view, reads as empty, so waitFor can keep polling.
		return d == null || d.findViewById(id) == null ? "" : ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps 再刮一次 and waits for the tries left. */
	private static void chip(ZLTabScratchLotteryActivity lot) throws Exception {
		final TextView count = (TextView) lot.findViewById(R.id.count);
		// Cleared first, so a count left over from before the tap cannot satisfy the wait.
		count.setText("");
		lot.findViewById(R.id.chip).performClick();
		waitFor(() -> count.length() > 0);
	}

	/** Scratches the card and waits for the reported prize. */
	private static void scratch(ZLTabScratchLotteryActivity lot) throws Exception {
		final TextView prize = (TextView) lot.findViewById(R.id.guaguaText);
		// Cleared so that only the new prize text ends the wait.
		prize.setText("");
		long t = SystemClock.uptimeMillis();
		// A single touch down at (20, 20) is the whole gesture sent.
		lot.findViewById(R.id.guagua).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		waitFor(() -> prize.length() > 0);
	}
}
