/*
 * Checks the refusals and edge cases of the money screens. Each test opens a screen through
 * MoneyTest's helpers (fromMyTab, dlTab, next, type, exchange), enters text and taps as a user
 * would, and waits for the expected toast. It then reads Backend back to show that balances, the
 * stored cardinal or the password did not move. The tests rest on the account Backend holds for
 * MOBILE: 500 earned niubi, 200 recharged and 1000 in 牛流宝. The private toast helper clears the
 * toast shadow before each tap, so the same text can be expected twice in a row.
 */
package com.cn.qt.zlds;

import static com.cn.qt.zlds.MoneyTest.dlTab;
import static com.cn.qt.zlds.MoneyTest.exchange;
import static com.cn.qt.zlds.MoneyTest.fromMyTab;
import static com.cn.qt.zlds.MoneyTest.next;
import static com.cn.qt.zlds.MoneyTest.row;
import static com.cn.qt.zlds.MoneyTest.type;
import static com.cn.qt.zlds.MoneyTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import backend.Backend;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.zlds.menu.ChangePwdActivity;
import com.cn.qt.zlds.menu.MySettingActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the money jobs rest on: rounding, unpaid payment, short balances, empty and zero inputs. */
public class MoneyRulesTest extends AppTest {

	/** Taps the button and waits for this toast (a new one, though it may read as the last). */
	private static void toast(Activity a, int button, String text) throws Exception {
		// The reset must come before the click: a reset after it could wipe a toast the click
		// raised at once, and the wait would then hang.
		ShadowToast.reset();
		click(a, button);
		waitForToast(text);
	}

	/**
	 * The withdraw form's checks are walked in the order the screen applies them: empty amount,
	 * under 100, empty account, then more than earned. Each step fills only the field the previous
	 * toast named.
	 */
	@Test
	public void withdrawRoundsYuanAndRefusesBadInput() throws Exception {
		final MyTabOutMoneyActivity out = (MyTabOutMoneyActivity) fromMyTab(R.id.mytab_outmoney, MyTabOutMoneyActivity.class);
		// The tips text appearing means the rate has arrived; every yuan figure below is worked
		// from it, 500 × 0.1 = 50.0.
		waitForText(out, R.id.mytab_outmoney_tips, "500牛=￥50.0");
		toast(out, R.id.commit, "兑换牛币不能为空");
		type(out, R.id.mytab_outmoney_out, "101"); // 101 * 0.1 is 10.100000000000001 in doubles
		assertEquals("￥10.1", text(out, R.id.mytab_outmoney_text));
		// Focus leaves the amount field and returns, so any recalculation tied to focus runs again
		// on 101.
		out.findViewById(R.id.account).requestFocus();
		out.findViewById(R.id.mytab_outmoney_out).requestFocus(); // back to the amount: the same yuan
		assertEquals("￥10.1", text(out, R.id.mytab_outmoney_text));
		type(out, R.id.mytab_outmoney_out, "99");
		toast(out, R.id.commit, "兑换牛币不能少于100");
		type(out, R.id.mytab_outmoney_out, "600");
		toast(out, R.id.commit, "账号不能为空");
		type(out, R.id.account, "pay@example.com");
		toast(out, R.id.commit, "可提现的牛币不足"); // 600 is more than the 500 earned
		// The refusal keeps the screen open, and the earned balance (index 0) stays 500, so no
		// partial withdrawal was recorded.
		assertFalse(out.isFinishing());
		assertEquals(500, Backend.balance(MOBILE)[0]);
	}

	/** 牛流宝 refuses empty, zero and too much; all of it taken out shows 0 (the server's empty cardinal). */
	@Test
	public void niuliubaoRefusesEmptyZeroAndTooMuch() throws Exception {
		// The cardinal reading 1000.0 shows the account reply has been applied; the refusals below
		// are judged against that loaded balance.
		MyTabNiuliuActivity bao = (MyTabNiuliuActivity) fromMyTab(R.id.mytab_niuliubao, MyTabNiuliuActivity.class);
		waitForText(bao, R.id.mytab_niuliubao_cardinal, "1000.0");
		click(bao, R.id.mytab_niuliu_inbtn);
		MyTabNiiuLiuIntoActivity in = next(bao, MyTabNiiuLiuIntoActivity.class);
		toast(in, R.id.mytab_niuliubao_into_btn, "输入不能为空");
		type(in, R.id.mytab_niuliubao_into, "0");
		toast(in, R.id.mytab_niuliubao_into_btn, "请输入正整数");
		type(in, R.id.mytab_niuliubao_into, "800"); // 500 earned + 200 recharged
		toast(in, R.id.mytab_niuliubao_into_btn, "牛币余额不足");
		// textLeft leaves the into screen for a fresh 牛流宝 screen, which must load the cardinal
		// again before the out button is used.
		click(in, R.id.textLeft);
		bao = next(in, MyTabNiuliuActivity.class);
		waitForText(bao, R.id.mytab_niuliubao_cardinal, "1000.0");
		click(bao, R.id.mytab_niuliu_outbtn);
		MyTabNiuliuOutActivity out = next(bao, MyTabNiuliuOutActivity.class);
		toast(out, R.id.mytab_niuliubao_reoutBtn, "输入不能为空");
		// Two zeros are not empty, so they pass the first check and are refused by the
		// positive-integer check instead.
		type(out, R.id.mytab_niuliubao_out, "00");
		toast(out, R.id.mytab_niuliubao_reoutBtn, "请输入正整数");
		// 1001 is the smallest amount over the 1000 cardinal.
		type(out, R.id.mytab_niuliubao_out, "1001");
		toast(out, R.id.mytab_niuliubao_reoutBtn, "转出数额超过牛流宝余额");
		assertFalse(out.isFinishing());
		// Balances as [earned, recharged] plus the stored cardinal, read together to show that
		// none of the refusals moved any niubi.
		assertEquals("[500, 200] 1000", Arrays.toString(Backend.balance(MOBILE)) + " "
				+ new JSONObject(Backend.user(MOBILE)).getInt("cardinal"));
		type(out, R.id.mytab_niuliubao_out, "1000"); // all of it: the server then sends an empty cardinal
		click(out, R.id.mytab_niuliubao_reoutBtn);
		// Only the start of the result screen is awaited; a newly built 牛流宝 screen then fetches
		// the cardinal afresh.
		waitForStart(out, MyTabNiuliuReOutActivity.class);
		bao = Robolectric.buildActivity(MyTabNiuliuActivity.class).setup().get();
		// The rate text is the sign the reply has been applied; the cardinal must then read 0.0
		// even though no value came for it.
		waitForText(bao, R.id.niuliubao_rate, "5.0");
		assertEquals("0.0", text(bao, R.id.mytab_niuliubao_cardinal));
	}

	@Test
	public void unpaidRechargeGivesNothing() throws Exception {
		final MyTabRechargeActivity recharge = (MyTabRechargeActivity) fromMyTab(R.id.mytab_rechargeniubi,
				MyTabRechargeActivity.class);
		drainReplies(); // the rate, which the price is worked out from
		click(recharge, R.id.choice2);
		toast(recharge, R.id.mytab_recharge_btn, "手机号码不能为空");
		type(recharge, R.id.mytab_recharge_edit, MOBILE);
		click(recharge, R.id.mytab_recharge_btn);
		DLTabPayActivity pay = next(recharge, DLTabPayActivity.class);
		click(pay, R.id.dltab_pay_btn); // the payment service answers 6001: not paid
		Intent failed = waitForStart(pay, MyTabPayFailActivity.class);
		// The failure screen is built from the very intent the pay screen started, so its tip
		// comes from what that intent carries.
		MyTabPayFailActivity fail = Robolectric.buildActivity(MyTabPayFailActivity.class, failed).setup().get();
		assertEquals("支付未完成，请重新支付", text(fail, R.id.mytab_payfail_tip));
		click(fail, R.id.mytab_payfail_btn);
		// The failure screen's result code is handed to the pay screen by hand, so the pay
		// screen's result handling runs and must finish it.
		shadowOf(pay).receiveResult(failed, shadowOf(fail).getResultCode(), null);
		assertTrue(pay.isFinishing());
		assertTrue(PayTask.getLastOrder().endsWith("&total_fee=\"10.0\"")); // 100 niubi at 10 a yuan
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void shortBalanceAndOutOfAreaAreRefused() throws Exception {
		signIn();
		DLTabActivity dl = dlTab(null);
		exchange(row(dl, R.id.dltab_flowcard_list, 2).findViewById(R.id.dltab_flowcard_dhbtn), "流量卡兑换失败!请查询是否有足够余额！"); // 800 of 700
		assertFalse(dl.isFinishing());
		// The refused exchange took nothing from the earned balance.
		assertEquals(500, Backend.balance(MOBILE)[0]);

		final MyTabGiveFlowActivity give = (MyTabGiveFlowActivity) fromMyTab(R.id.mytab_giveflow, MyTabGiveFlowActivity.class);
		// For a number outside the served area the screen shows an explanation instead of cards,
		// and the grid never gets an adapter.
		type(give, R.id.mytab_giveflow_mobile, "17000000000");
		waitForText(give, R.id.gridview_text, "亲，该手机号码不在可送流量的业务范围内，更多城市将在今后陆续支持。感谢你对我们的支持。");
		assertEquals(null, ((GridView) give.findViewById(R.id.gridview)).getAdapter());
	}

	/** An exchange without a reply: the loading dialog goes and the failure shows, for both kinds of card. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void exchangeWithoutReply() throws Exception {
		signIn();
		DLTabActivity dl = dlTab(null);
		// Backend.fail leaves the named request without a reply; each card list uses its own
		// request, so each is failed before its exchange.
		Backend.fail("bandr_flow_url");
		exchange(row(dl, R.id.dltab_flowcard_list, 0).findViewById(R.id.dltab_flowcard_dhbtn), "流量卡兑换失败!请查询是否有足够余额！");
		// On failure the loading dialog must be dismissed, or it would stay over the tab.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Backend.fail("bandr_video_url");
		exchange(row(dl, R.id.dltab_videocard_list, 0).findViewById(R.id.dltab_videocard_dhbtn), "流量卡兑换失败!请查询是否有足够余额！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(500, Backend.balance(MOBILE)[0]);
	}

	/** A digit deleted after a card was chosen: the cards go, and 立即赠送 gives nothing. */
	@Test
	public void giveTrafficNumberEdited() throws Exception {
		MyTabGiveFlowActivity give = (MyTabGiveFlowActivity) fromMyTab(R.id.mytab_giveflow, MyTabGiveFlowActivity.class);
		type(give, R.id.mytab_giveflow_mobile, "13900000000");
		GridView cards = (GridView) give.findViewById(R.id.gridview);
		// Four children means the card list for the valid number has been laid out.
		waitFor(() -> cards.getChildCount() == 4);
		cards.performItemClick(cards.getChildAt(1), 1, 1);
		// Ten digits, one short: the screen drops the cards, and the chosen card goes with them.
		type(give, R.id.mytab_giveflow_mobile, "1390000000");
		waitFor(() -> cards.getChildCount() == 0);
		click(give, R.id.mytab_giveflow_give_btn);
		// settle runs before the checks, so anything the tap set going has its chance to take
		// niubi first.
		settle();
		assertFalse(give.isFinishing());
		assertEquals(500, Backend.balance(MOBILE)[0]);
	}

	@Test
	public void changePasswordChecks() throws Exception {
		// Each toast names the first empty or wrong field, so the fields are filled one at a time
		// in that order.
		MySettingActivity set = MoneyTest.fromMenu(R.id.menu_layout_4, MySettingActivity.class);
		click(set, R.id.setting_changepwd);
		ChangePwdActivity pwd = next(set, ChangePwdActivity.class);
		toast(pwd, R.id.change_pwd_btn, "原密码不能为空");
		type(pwd, R.id.menu_changePwd_oid, "111111");
		toast(pwd, R.id.change_pwd_btn, "新密码不能为空");
		type(pwd, R.id.menu_changePwd_new, "654321");
		toast(pwd, R.id.change_pwd_btn, "第2次输入新密码不能为空");
		// The repeat differs from the new password only in its last digit.
		type(pwd, R.id.menu_changePwd_renew, "654320");
		toast(pwd, R.id.change_pwd_btn, "2次输入的新密码不相同,请检查后再输入");
		// The local checks now pass; 111111 does not match the stored old password, so the refusal
		// comes back and the stored password stays 123456.
		type(pwd, R.id.menu_changePwd_renew, "654321");
		toast(pwd, R.id.change_pwd_btn, "原密码不正确");
		assertFalse(pwd.isFinishing());
		assertTrue(Backend.user(MOBILE).contains("\"password\":\"123456\""));
	}
}
