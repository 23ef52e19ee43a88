/*
 * Exercises the server's rules through the same VolleyUtil calls the app makes, answered by the
 * stub FuelServer. Answer captures one reply as a list with its total, or as a failure message.
 * ask starts a call and waits until either is set, and login chains the SMS code and login steps.
 * The tests cover registration and login, a wallet payment confirmed by a station admin, and the
 * recharge log paging through load-more. Calls that depend on the user read the uid kept in
 * M.localInfo, which the tests set and switch between steps.
 */
package com.ok619.jyqb.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.AdminAdapter;
import com.ok619.jyqb.fragment.RechargeLogFragment;
import com.ok619.jyqb.view.MyListView;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.zalladex.view.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.function.Consumer;

import stubserver.FuelServer;

/** The server's rules, through the app's own VolleyUtil calls. */
public class ServerRulesTest extends AppTest {

	/** One server answer as the app's HttpHandler sees it. */
	static class Answer extends HttpHandler {
		/**
		 * Stays null until a reply with rows arrives, which ask uses as its signal.
		 */
		JSONArray list;
		int total;
		String failure;

		@Override
		public void onSuccess(JSONArray list, int total) {
			this.list = list;
			this.total = total;
		}

		/**
		 * Records nothing, so ask returns only for replies given to the two-argument form or to
		 * onFailure.
		 */
		@Override
		public void onSuccess(JSONArray list) {
		}

		@Override
		public void onFailure(String msg) {
			failure = msg;
		}

		/**
		 * Asserting no failure first makes a refused call fail with its message shown.
		 * optJSONObject gives null on an empty list.
		 */
		JSONObject first() throws Exception {
			assertNull(failure);
			return list.optJSONObject(0);
		}
	}

	static Answer ask(Consumer<HttpHandler> call) {
		final Answer a = new Answer();
		call.accept(a);
		// Refusals made before any request already set failure, so this returns at once for them.
		until(() -> a.list != null || a.failure != null);
		return a;
	}

	/** Logs a new user in by SMS code; the app keeps the uid. */
	static void login(String phone) throws Exception {
		ask(h -> VolleyUtil.sendJYQBYzm(phone, h));
		// The code comes from the stub's record of the last SMS for this phone. The returned uid
		// becomes the current user.
		M.localInfo.setUid(ask(h -> VolleyUtil.loginJYQB(phone, FuelServer.lastSms(phone), "京A12345", h)).first().getString("uid"));
	}

	@Test
	public void codeRegistrationAndLogin() throws Exception {
		String phone = "13860010001";
		ask(h -> VolleyUtil.sendJYQBYzm(phone, h)).first();
		String code = FuelServer.lastSms(phone);
		// A wrong code is refused, the right one registers, and the same phone cannot register
		// twice.
		assertEquals("验证码错误!", ask(h -> VolleyUtil.register_JYQB(phone, "abcdef", "京A12345", "pw6001", h)).failure);
		String uid = ask(h -> VolleyUtil.register_JYQB(phone, code, "京A12345", "pw6001", h)).first().getString("uid");
		assertEquals("该手机号已注册!", ask(h -> VolleyUtil.register_JYQB(phone, code, "京A12345", "pw6001", h)).failure);
		// A wrong password is refused, and the right one returns the registered uid and plate.
		assertEquals("手机号或密码错误!", ask(h -> VolleyUtil.loginJYQB(phone, "pw6002", h)).failure);
		JSONObject user = ask(h -> VolleyUtil.loginJYQB(phone, "pw6001", h)).first();
		assertEquals(uid, user.getString("uid"));
		assertEquals("京A12345", user.getString("cph"));
	}

	@Test
	public void walletPaymentAndAdminConfirmation() throws Exception {
		login("13860020001");
		// The recharge tiers come with the home data; 2000 earns its 3% bonus on both sides.
		JSONObject home = ask(h -> VolleyUtil.getHomeData(h)).first();
		M.localInfo.setCzjeTip(home.getString("czjeTip"));
		M.localInfo.setCzjeBL(home.getString("czjeBL"));
		recharge(2000);
		JSONObject none = new JSONObject();
		// The wrong pay password is refused with a message about payment. "888888" pays 50 at
		// station 7.
		String wrong = ask(h -> VolleyUtil.saveXfjl_JYQB("123456", 50, 50, "7", "92#", 0, "", "京A12345", none, h)).failure;
		assertTrue(wrong, wrong.contains("支付"));
		String logid = ask(h -> VolleyUtil.saveXfjl_JYQB("888888", 50, 50, "7", "92#", 0, "", "京A12345", none, h)).first().getString("logid");
		// Balance: 2000 plus the 3% bonus of 60 is 2060, minus the 50 paid, giving 2010.
		assertEquals(2010, ask(h -> VolleyUtil.query_JYQBCZ_TOTAL_log(1, h)).first().getDouble("totalYe"), 0.001);

		// An admin without confirm rights is refused. Switching the uid to zhan01 lets the same
		// log be confirmed.
		M.localInfo.setUid(ask(h -> VolleyUtil.login_admin_JYQB("zhan02", "222222", h)).first().getString("uid"));
		assertEquals("您没有确认缴费的权限!", ask(h -> VolleyUtil.updateXfjl_Admin_JYQB(logid, h)).failure);
		M.localInfo.setUid(ask(h -> VolleyUtil.login_admin_JYQB("zhan01", "111111", h)).first().getString("uid"));
		ask(h -> VolleyUtil.updateXfjl_Admin_JYQB(logid, h)).first();
		// The station must match the "7" paid at, and empty date filters list every row.
		M.localInfo.setAdminYzid("7");
		AdminAdapter.querydate = AdminAdapter.querystarttime = AdminAdapter.queryendtime = "";
		JSONObject row = ask(h -> VolleyUtil.query_JYQB_Jyz_log(1, h)).first();
		assertEquals(logid, row.getString("logid"));
		// qrbz "1" marks the payment as confirmed.
		assertEquals("1", row.getString("qrbz"));
	}

	@Test
	public void rechargeLogPagesThroughLoadMore() throws Exception {
		login("13860030001");
		// Eleven recharges of 100 give the 1100 total and one row more than a page.
		for (int i = 0; i < 11; i++) recharge(100);
		Activity screen = open(RechargeLogFragment.class, new JSONObject().put("paytype", "8").put("paytypename", "支付宝").put("paytotalcz", 1100));
		XListView list = ((MyListView) screen.findViewById(R.id.listview)).getListview();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The first page holds 10 rows.
		until(() -> rows.getWrappedAdapter().getCount() == 10);
		// The footer is the adapter's last view, and its first child is the load-more text.
		TextView more = (TextView) ((LinearLayout) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertTrue(texts(list).contains("支付宝总充值额度￥1100"));
		more.performClick();
		// Loading the second page adds the last row and hides load-more, since nothing remains.
		until(() -> rows.getWrappedAdapter().getCount() == 11);
		assertEquals(View.GONE, more.getVisibility());
	}
}
