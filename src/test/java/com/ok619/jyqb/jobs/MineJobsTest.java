/*
 * Tops up and pays through the app against the FuelServer stub, then checks what the mine tab and
 * the screens it opens show and start. topup goes through the recharge tab with a forced PayTask
 * result and counts finished saveDDState_JYQB requests. pay posts wallet payments straight through
 * VolleyUtil and returns the server's record, whose logid later opens detail screens. row,
 * pickStation and pull work on pull-to-refresh lists, where position 0 is the refresh header.
 */
package com.ok619.jyqb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.SelectJyzAdapter;
import com.ok619.jyqb.fragment.AboutFragment;
import com.ok619.jyqb.fragment.MyWalletNewFragment;
import com.ok619.jyqb.fragment.PayFragment;
import com.ok619.jyqb.fragment.PayLogFragment;
import com.ok619.jyqb.fragment.PayLogInfoFragment;
import com.ok619.jyqb.fragment.PayLogInfoNewFragment;
import com.ok619.jyqb.fragment.PayfpFragment;
import com.ok619.jyqb.fragment.RechargeLogFragment;
import com.ok619.jyqb.fragment.SettingFragment;
import com.ok619.jyqb.fragment.TjFragment;
import com.ok619.jyqb.fragment.WebFragment;
import com.ok619.jyqb.fragment.YjwkFragment;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.base.volley.RequestManager;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.zalladex.view.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;


/** The "mine" tab and the screens it opens, on data from top-ups and payments made through the app. */
public class MineJobsTest extends AppTest {
	/**
	 * The station names expected for records at stations 7 and 8.
	 */
	static final String ZSH = "中国石化东直门加油站", ZSY = "中国石油三元桥加油站";

	@Before
	public void newProcess() {
		// A new process has no screens open; earlier tests' screens stay in this static list otherwise.
		BaseFragmentActivity.activityList.clear();
	}

	@Test
	public void minePageShowsAccountAndOpensItsScreens() throws Exception {
		Activity main = login("13810010001", "a12345");
		// One top-up of 500 plus its 5 bonus gives 505.00; a second gives 1010.00.
		topup(main, 1);
		click(main, R.id.main_tab_3);
		View mine = main.findViewById(R.id.fragment_tab3);
		assertTrue(texts(mine), texts(mine).contains("13810010001\n京A12345\n我的钱包\n505.00\n账户余额(元)\n0个\n"));
		shot(main, "mine");
		topup(main, 1);
		click(main, R.id.main_tab_3);
		assertTrue(texts(mine), texts(mine).contains("\n1010.00\n"));
		// ids and screens pair up by index: each button must start the screen at the same
		// position, and index 1 opens WebFragment on a yhg.jsp page.
		int[] ids = {R.id.zhye, R.id.djqcount, R.id.ok619btn2, R.id.ok619btn3, R.id.ok619btn6, R.id.ok619btn4, R.id.ok619btn5, R.id.setting};
		Class<?>[] screens = {MyWalletNewFragment.class, WebFragment.class, RechargeLogFragment.class, PayLogFragment.class,
				TjFragment.class, YjwkFragment.class, AboutFragment.class, SettingFragment.class};
		for (int i = 0; i < ids.length; i++) {
			mine.findViewById(ids[i]).performClick();
			Intent intent = started();
			assertEquals(screens[i].getName(), intent.getStringExtra("clz"));
			if (i == 1) assertTrue(intent.getStringExtra("json").contains("yhg.jsp"));
		}
		mine.findViewById(R.id.bottom).performClick();
		assertDials("tel:客服电话：010-12345678");
	}

	@Test
	public void walletDetailShowsTotalsPerPaymentTypeAndRefreshes() throws Exception {
		Activity main = login("13810010002", "a12345");
		topup(main, 1);
		// The 505 topped up minus the 95 paid leaves 410.00. After a further 10 and a pull
		// refresh, the balance reads 400.00.
		pay("7", 95, 100, new JSONObject());
		Activity wallet = open(MyWalletNewFragment.class, null);
		until(() -> shown(wallet).contains("支付宝"));
		assertTrue(shown(wallet), shown(wallet).contains("410.00\n充值总额:\n500.00\n赠送总额:\n5.00\n充值记录\n支付宝\n500.00\n"));
		shot(wallet, "wallet");
		pay("7", 10, 10, new JSONObject());
		pull(wallet);
		until(() -> shown(wallet).contains("\n400.00\n"));
		// Row 0 is the 支付宝 recharge total, which opens that payment type's log.
		row(wallet, 0).findViewById(R.id.xfjl_bg).performClick();
		Activity log = next();
		until(() -> shown(log).contains("500送5"));
		assertTrue(shown(log), shown(log).startsWith("支付宝\n支付宝总充值额度￥500\n支付宝\n"));
		click(wallet, R.id.submit);
		Activity web = next();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("qc.jsp?uid=" + M.localInfo.getUid()));
	}

	@Test
	public void rechargeLogLoadsTenAPageUntilTheTotal() throws Exception {
		Activity main = login("13810010003", "a12345");
		click(main, R.id.main_tab_3);
		main.findViewById(R.id.ok619btn2).performClick();
		Activity empty = next();
		until(() -> shown(empty).contains("您暂无充值记录!"));
		// After twelve top-ups, the list holds the header, a first page of 10 and the footer: 12
		// items, with the footer at position 11. 查看更多 adds the last 2, making 14, and hides
		// itself.
		topup(main, 12);
		click(main, R.id.main_tab_3);
		main.findViewById(R.id.ok619btn2).performClick();
		Activity log = next();
		ListView list = log.findViewById(R.id.mylistview_listview);
		until(() -> list.getCount() == 12);
		assertTrue(shown(log), shown(log).contains("总充值额度￥0\n支付宝\n"));
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		until(() -> list.getCount() == 14);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void consumptionLogListsRecordsAndOpensThem() throws Exception {
		Activity main = login("13810010004", "a12345");
		topup(main, 1);
		Activity payPage = open(PayFragment.class, null);
		pickStation(payPage.getWindow().getDecorView(), "7");
		payPage.finish();
		// Station 7 gets a 100 fuel payment paying 95 and a 30 product payment; station 9 gets 20.
		// The station-7 log therefore shows 100+30 = 130 in total, 95+30 = 125 paid and 5 off.
		JSONObject fuel = pay("7", 95, 100, new JSONObject());
		JSONObject wash = pay("7", 30, 30, new JSONObject().put("sppzid", "XC01").put("spmc", "精致洗车").put("spsjmc", "洗车行"));
		pay("9", 20, 20, new JSONObject());
		// the log opens on the station saved on the pay page
		Activity log = open(PayLogFragment.class, null);
		until(() -> shown(log).contains("消费总额度130.00"));
		assertTrue(shown(log), shown(log).contains("125.00\n优惠金额(元)\n5.00\n消费总额度130.00\n"));
		shot(log, "paylog");
		// Newest first: row 0 is the product payment, which opens a web page for its logid. Row 1
		// is the fuel payment, which opens PayLogInfoNewFragment with its logid.
		row(log, 0).findViewById(R.id.xfjl_bg).performClick();
		assertTrue(started().getStringExtra("json").contains("zhifu_end.jsp?xfid=" + wash.getString("logid")));
		row(log, 1).findViewById(R.id.xfjl_bg).performClick();
		Intent detail = started();
		assertEquals(PayLogInfoNewFragment.class.getName(), detail.getStringExtra("clz"));
		assertEquals(fuel.getString("logid"), new JSONObject(detail.getStringExtra("json")).getString("logid"));
		// Switching the log to station 9 leaves only that station's 20 payment.
		row(log, 0).findViewById(R.id.jyz_bg).performClick();
		pickStation(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "9");
		until(() -> shown(log).contains("消费总额度20.00"));
		assertTrue(shown(log), shown(log).contains("中油BP望京加油站") && !shown(log).contains(ZSH));
		// offline, a second pull that fails too still folds the refresh header back
		shadowOf(log.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		XListView list = log.findViewById(R.id.mylistview_listview);
		list.startRefresh();
		list.startRefresh();
		// Position 0 is the refresh header; its height is back to 0 after both failed refreshes.
		assertEquals(0, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void recordDetailConfirmsThePumpAndPaysAgain() throws Exception {
		Activity main = login("13810010005", "a12345");
		topup(main, 1);
		JSONObject record = pay("7", 95, 100, new JSONObject());
		// Station 7 gets 100 (95 paid) and then 20, so the log totals 120 and row 0 is the 20
		// payment.
		pay("7", 20, 20, new JSONObject());
		click(main, R.id.main_tab_3);
		main.findViewById(R.id.ok619btn3).performClick();
		Activity log = next();
		until(() -> shown(log).contains("消费总额度120.00"));
		row(log, 0).findViewById(R.id.xfjl_bg).performClick();
		Activity second = next();
		until(() -> shown(second).contains(ZSH));
		click(second, R.id.bg_jyz);
		// The detail screen can move the record to another station, here station 8.
		pickStation(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "8");
		assertTrue(shown(second), shown(second).contains(ZSY));
		click(second, R.id.textcph);
		ListView pumps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, pumps.getCount());
		// The pump dialog lists two pumps. Picking the second confirms it on the server, and the
		// record then shows as completed with 2号油枪.
		pumps.performItemClick(pumps.getAdapter().getView(1, null, pumps), 1, 1);
		toast("油枪确认成功!");
		until(() -> shown(second).contains("订单已完成"));
		assertTrue(shown(second), shown(second).contains(ZSY + "\n更换 >\n油品\n92#\n油枪\n2号油枪\n"));
		second.finish();

		row(log, 1).findViewById(R.id.xfjl_bg).performClick();
		Activity first = next();
		until(() -> shown(first).contains(ZSH));
		// The first record has no pump yet and was 100, with 95 taken from the balance; ico1 is
		// enabled and ico2 is not.
		assertTrue(shown(first), shown(first).contains("92#\n油枪\n未选择\n车牌号\n京A12345\n消费金额\n100元\n实付金额\n0元\n余额支付\n95元\n"));
		assertTrue(first.findViewById(R.id.ico1).isEnabled());
		assertFalse(first.findViewById(R.id.ico2).isEnabled());
		shot(first, "paylog_detail");
		click(first, R.id.btn2);
		assertEquals(PayfpFragment.class.getName(), started().getStringExtra("clz"));
		// another station is saved on the pay page; paying again opens it on the record's station
		Activity payPage = open(PayFragment.class, null);
		pickStation(payPage.getWindow().getDecorView(), "9");
		payPage.finish();
		// Android destroys finished screens (dropping them from the list); Robolectric keeps them.
		BaseFragmentActivity.activityList.removeIf(Activity::isFinishing);
		// Paying again closes the detail screen and the log and selects the main screen's first
		// tab. The pay page then opens on the record's station 7, pump tab 1 and amount 100, not
		// on the saved station 9.
		click(first, R.id.btn1);
		assertTrue(first.isFinishing() && log.isFinishing());
		assertEquals(R.id.main_tab_1, ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
		Activity again = open(PayFragment.class, null);
		assertEquals(ZSH, ((TextView) again.findViewById(R.id.yzmc)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.yqbm_tab_1)).isChecked());
		assertEquals("100", ((TextView) again.findViewById(R.id.money)).getText().toString());
		// the older detail screen shows the same record
		Activity older = open(PayLogInfoFragment.class, new JSONObject().put("logid", record.getString("logid")));
		until(() -> shown(older).contains(ZSH + " 92#"));
		assertTrue(shown(older), shown(older).contains("京A · 12345"));
		// a paid record with no plate opens too
		M.localInfo.setCph("");
		JSONObject noPlate = pay("7", 20, 20, new JSONObject());
		Activity plain = open(PayLogInfoFragment.class, new JSONObject().put("logid", noPlate.getString("logid")));
		// The plateless record is recognised by its jyqxsj time shown on screen.
		until(() -> shown(plain).contains(ZSH + " 92#") && shown(plain).contains(noPlate.getString("jyqxsj")));
	}

	@Test
	public void invoiceTitleIsSavedOnTheRecordAndAsDefault() throws Exception {
		Activity main = login("13810010006", "a12345");
		topup(main, 1);
		JSONObject first = pay("7", 95, 100, new JSONObject()), second = pay("7", 20, 20, new JSONObject());
		Activity detail = open(PayLogInfoNewFragment.class, new JSONObject().put("logid", first.getString("logid")));
		until(() -> shown(detail).contains(ZSH));
		click(detail, R.id.btn2);
		Activity fp = next();
		click(fp, R.id.submit);
		toast("请填写发票抬头信息!");
		type(fp, R.id.fp, "北京某某科技有限公司");
		ImageView box = fp.findViewById(R.id.isdefault);
		// The default box starts ticked; one click unticks it, which the checkbox_normal image
		// shows.
		click(fp, R.id.checked);
		assertEquals(R.drawable.checkbox_normal, shadowOf(box.getDrawable()).getCreatedFromResId());
		click(fp, R.id.submit);
		toast("发票抬头保存成功!");
		assertTrue(fp.isFinishing());
		// Refreshing the detail screen disables the invoice button once the record holds a title.
		click(detail, R.id.rightText);
		until(() -> !detail.findViewById(R.id.btn2).isEnabled());
		// unticked: the title went on the record only, not into the default
		Activity next = open(PayLogInfoNewFragment.class, new JSONObject().put("logid", second.getString("logid")));
		until(() -> shown(next).contains(ZSH));
		click(next, R.id.btn2);
		Activity fp2 = next();
		assertEquals("", text(fp2, R.id.fp));
		type(fp2, R.id.fp, "北京某某科技有限公司");
		// This time the box is left ticked, so the title is also saved as the default and fills
		// the form on the next open.
		click(fp2, R.id.submit);
		toast("发票抬头保存成功!");
		click(next, R.id.btn2);
		assertEquals("北京某某科技有限公司", text(next(), R.id.fp));
	}

	@Test
	public void referralCodeEarnsTheReferrerARedPacket() throws Exception {
		login("13810010007", "a12345");
		Activity tj = open(TjFragment.class, null);
		// Waits for both the empty red-packet list and the user's own code to load.
		until(() -> shown(tj).contains("您暂无红包!") && ((TextView) tj.findViewById(R.id.code)).length() > 0);
		String code = ((TextView) tj.findViewById(R.id.code)).getText().toString();
		assertTrue(shown(tj), shown(tj).contains("您推荐的朋友充值成功后,您可获赚10元红包"));
		click(tj, R.id.submit);
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("推荐码" + code));

		// The friend logs in as a second user and submits the code once; the entry area stays
		// hidden on reopening. The friend then tops up, which earns the referrer the 10 packet.
		Activity main = login("13810010008", "a12345");
		Activity friend = open(TjFragment.class, null);
		type(friend, R.id.tjcode, code);
		click(friend, R.id.gettj);
		toast("推荐码提交成功!");
		assertFalse(friend.findViewById(R.id.tjbg).isShown());
		assertFalse(open(TjFragment.class, null).findViewById(R.id.tjbg).isShown());
		topup(main, 1);

		// Logging the referrer back in shows the friend's phone and the 10.00 packet.
		login("13810010007", "a12345");
		Activity back = open(TjFragment.class, null);
		until(() -> shown(back).contains("13810010008"));
		assertTrue(shown(back), shown(back).contains("您已获得10.00元红包\n推荐记录\n13810010008\n10元红包"));
		shot(back, "referral");
	}

	@Test
	public void feedbackIsSentAndClosesTheScreen() {
		Activity yj = open(YjwkFragment.class, null);
		click(yj, R.id.rightbtn);
		toast("请输入您要反馈内容!");
		type(yj, R.id.yjnr, "东直门加油站的2号油枪不好用");
		click(yj, R.id.rightbtn);
		toast("感谢您的反馈!");
		assertTrue(yj.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndDialsTheServiceNumber() {
		Activity about = open(AboutFragment.class, null);
		assertTrue(shown(about), shown(about).contains("1.0\n客服电话\n010-12345678\n帮助中心"));
		// The about screen dials the bare number, whereas the mine tab's bottom bar passes the
		// whole stored text.
		click(about, R.id.aboutkf);
		assertDials("tel:010-12345678");
		click(about, R.id.help);
		Intent help = started();
		assertEquals(WebFragment.class.getName(), help.getStringExtra("clz"));
		assertTrue(help.getStringExtra("json").contains("help.html"));
	}

	/** Tops up 500 (the tier with a 5 bonus) on the recharge tab, Alipay answering paid, then goes home, which reloads the balance. */
	private static void topup(Activity main, int times) {
		click(main, R.id.main_tab_2);
		View tab = main.findViewById(R.id.fragment_tab2);
		// money_3 is clicked only once it exists and has text.
		until(() -> tab.findViewById(R.id.money_3) != null && ((TextView) tab.findViewById(R.id.money_3)).length() > 0);
		tab.findViewById(R.id.money_3).performClick();
		AtomicInteger paid = new AtomicInteger();
		// Counts finished requests tagged saveDDState_JYQB. Each paybtn click waits for the count
		// to reach its own number, so the top-ups complete one at a time.
		RequestQueue.RequestFinishedListener<Object> done = r -> {
			if ("saveDDState_JYQB".equals(r.getTag())) paid.incrementAndGet();
		};
		RequestManager.getRequestQueue().addRequestFinishedListener(done);
		// The finally block clears testResultStatus and removes the listener, so later tests see
		// neither.
		PayTask.testResultStatus = "9000";
		try {
			for (int i = 1; i <= times; i++) {
				// n copies i because the lambda needs an effectively final local.
				int n = i;
				tab.findViewById(R.id.paybtn).performClick();
				until(() -> paid.get() == n);
			}
		} finally {
			PayTask.testResultStatus = null;
			RequestManager.getRequestQueue().removeRequestFinishedListener(done);
		}
		click(main, R.id.main_tab_1);
		// _response is static, so a value left over from an earlier load also ends this wait.
		until(() -> PayFragment._response != null);
	}

	/** Pays from the wallet with the default payment password, as the order page does through the app's saveXfjl_JYQB. */
	private static JSONObject pay(String jyzid, double fee, double total, JSONObject product) {
		JSONObject[] record = {null};
		// The app's stored cph goes out as the plate, so an emptied cph gives a plateless record.
		// The reply's first object is the saved record, whose logid and jyqxsj the tests use.
		VolleyUtil.saveXfjl_JYQB("888888", fee, total, jyzid, "92#", 0, "", M.localInfo.getCph(), product, new HttpHandler() {
			@Override
			public void onSuccess(JSONArray list) {
				record[0] = list.optJSONObject(0);
			}

			@Override
			public void onFailure(String msg) {
				// A failure reply raises an AssertionError carrying the server's message.
				throw new AssertionError(msg);
			}
		});
		until(() -> record[0] != null);
		return record[0];
	}

	private static String shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Row i of the screen's list (after the list's pull header). */
	private static View row(Activity activity, int i) {
		ListView list = activity.findViewById(R.id.mylistview_listview);
		// getView with no recycled view builds a fresh row; i+1 skips the pull header at position
		// 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Taps "选择" on the station's row of a station list. */
	private static void pickStation(View root, String id) {
		ListView list = root.findViewById(R.id.mylistview_listview);
		// More than 2 items means the header, the footer and at least one station. The loop checks
		// positions 1 to count-2 against each row holder's station id.
		until(() -> list.getCount() > 2);
		for (int i = 1; i < list.getCount() - 1; i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (id.equals(((SelectJyzAdapter.Holder) v.getTag()).info.optString("id"))) {
				v.findViewById(R.id.btn).performClick();
				pass(0);
				return;
			}
		}
		throw new AssertionError("no station " + id);
	}

	/** Drags the list down past the refresh mark and lets go. */
	private static void pull(Activity activity) {
		ListView list = activity.findViewById(R.id.mylistview_listview);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 300 and 600, up at 600, each 50 ms apart at x 100: a drag of 590
		// px.
		int[] ys = {10, 300, 600, 600};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
	}

	/** Confirms the call dialog; the dialer opens with this URI (the stored service phone text is server-api.md 5, kfdh). */
	private static void assertDials(String uri) {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(uri, dial.getData().toString());
	}
}
