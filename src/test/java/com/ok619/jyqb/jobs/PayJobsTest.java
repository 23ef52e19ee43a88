/*
 * Drives the home, pay, top-up and order-payment screens under Robolectric against the FuelServer
 * stub, with each test logging in its own phone number and plate. Tests click views, wait with
 * until for asynchronous replies, and read back launched intents, toasts and dialogs. The helpers
 * opened, dialog and pin inspect those intents and the app's password dialogs. Payment outcomes
 * are steered through the static PayTask.testResultStatus and WXAPIFactory.installed, which the
 * @After method puts back after every test.
 */
package com.ok619.jyqb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.PayFragment;
import com.ok619.jyqb.fragment.PayLogInfoNewFragment;
import com.ok619.jyqb.fragment.TjFragment;
import com.ok619.jyqb.fragment.WebFragment;
import com.ok619.jyqb.view.MyListView;
import com.ok619.jyqb.view.SlideShowView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalladex.util.M;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.FuelServer;

public class PayJobsTest extends AppTest {

	/**
	 * Resets both static payment switches; a test that leaves "9000" or an installed WeChat client
	 * behind would change which payment path later tests take.
	 */
	@After
	public void unpaid() {
		PayTask.testResultStatus = null;
		WXAPIFactory.installed = false;
	}

	@Test
	public void mainTabsNetworkBannerAndBackExit() throws Exception {
		Activity main = login("13890101001", "A90101");
		View tab1 = main.findViewById(R.id.fragment_tab1), tab2 = main.findViewById(R.id.fragment_tab2), tab3 = main.findViewById(R.id.fragment_tab3);
		until(() -> texts(tab1).contains("今日油价"));
		assertEquals(View.GONE, tab2.getVisibility());
		click(main, R.id.main_tab_2);
		until(() -> texts(tab2).contains("选择充值金额"));
		assertEquals(View.GONE, tab1.getVisibility());
		click(main, R.id.main_tab_3);
		assertTrue(texts(tab3).contains("账户余额(元)"));
		assertEquals(View.GONE, tab2.getVisibility());
		click(main, R.id.main_tab_1);
		assertEquals(View.VISIBLE, tab1.getVisibility());
		assertEquals(View.GONE, tab3.getVisibility());

		// Kept so the same network can be restored after the offline check.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The banner is checked only after the connectivity broadcast is sent, and pass(10) lets a
		// little time go by so it can be handled.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pass(10);
		assertEquals(View.VISIBLE, main.findViewById(R.id.netstatus).getVisibility());
		click(main, R.id.netstatus);
		// Tapping the banner must launch the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		shadowOf(cm).setActiveNetworkInfo(net);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pass(10);
		assertEquals(View.GONE, main.findViewById(R.id.netstatus).getVisibility());

		// The first back press only toasts. After 2100 ms that window has lapsed, so the second
		// press starts it over and the activity stays open. Only the third press, inside the
		// window, finishes it and kills the process.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		toast("再按一次退出程序");
		pass(2100);
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Counts, date header, banner targets and the eight-cell menu all come from the stub's home
	 * data; the last part repeats the check with no network.
	 */
	@Test
	public void homeShowsServerDataMenuLinksAndStoredDataOffline() throws Exception {
		Activity main = login("13890102001", "A90102");
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		until(() -> grid.getAdapter().getCount() > 0);
		shot(main, "home");
		assertEquals("3", text(main, R.id.xhnum1));
		assertEquals("8", text(main, R.id.xhnum2));
		// Compares only the month-and-day prefix in the MM月dd日 pattern, so the rest of the header
		// may vary.
		assertTrue(text(main, R.id.head_date).startsWith(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date())));
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.newhomeTopLb)).getChildCount());
		SlideShowView banner = (SlideShowView) main.findViewById(R.id.slideShowView);
		assertEquals("https://www.fuel-wallet.example/app/jyqb/2.5/b2.jsp", banner.imageGoUrls[1]);
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		// The pattern accepts either banner page, so the check does not depend on which slide is
		// showing.
		assertTrue(opened(WebFragment.class).getString("url").matches("https://www.fuel-wallet.example/app/jyqb/2.5/b[12].jsp"));
		assertEquals(8, grid.getAdapter().getCount());
		// Grid cell 0 opens the pay screen, cell 1 a web page, cell 4 a coming-soon toast and cell
		// 5 a no-link toast.
		tap(grid, 0);
		assertEquals(PayFragment.class.getName(), started().getStringExtra("clz"));
		tap(grid, 1);
		assertEquals("https://www.fuel-wallet.example/app/jyqb/2.5/xiche.jsp", opened(WebFragment.class).getString("url"));
		tap(grid, 4);
		toast("敬请期待!");
		tap(grid, 5);
		toast("未配置跳转链接!");
		((ViewGroup) main.findViewById(R.id.newhomeTopLb)).getChildAt(0).performClick();
		assertEquals("充值送礼", opened(WebFragment.class).getString("title"));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network and the in-memory response cleared, the new activity cannot reuse the
		// earlier reply, yet it must show the same eight cells and counts.
		PayFragment._response = null;
		Activity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		pass(10);
		assertEquals(8, ((GridView) offline.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("3", text(offline, R.id.xhnum1));
	}

	@Test
	public void payAtStationFromNearestStationList() throws Exception {
		login("13890103001", "A90103");
		// The location is saved before the pay screen opens, and the expected station order below
		// depends on it.
		M.localInfo.setLocalx(116.4810);
		M.localInfo.setLocaly(39.9960);
		M.saveLocalInfo();
		Activity pay = open(PayFragment.class, null);
		until(() -> text(pay, R.id.jyzcount).contains("3"));
		assertEquals("附近共有3个加油站", text(pay, R.id.jyzcount));
		ListView list = ((MyListView) pay.findViewById(R.id.listview)).getListview();
		String[] order = {"中油BP望京加油站", "中国石油三元桥加油站", "中国石化东直门加油站"};
		for (int i = 0; i < 3; i++) assertEquals(order[i], ((TextView) row(list, i).findViewById(R.id.yzmc)).getText().toString());
		// The button in the second row picks that station for payment.
		row(list, 1).findViewById(R.id.btn).performClick();
		pass(10);
		shot(pay, "pay");
		assertEquals("中国石油三元桥加油站", text(pay, R.id.yzmc));
		assertEquals("北京市朝阳区三元桥北路8号", text(pay, R.id.addr));
		// getCreatedFromResId tells which drawable resource the brand image was set from.
		assertEquals(R.drawable.yzpp_zsy_map, shadowOf(((android.widget.ImageView) pay.findViewById(R.id.yzpp)).getDrawable()).getCreatedFromResId());
		assertEquals("0#", text(pay, R.id.yqbm_tab_3));
		assertEquals(View.GONE, pay.findViewById(R.id.yqbm_tab_4).getVisibility());
		assertEquals("第1次支付立减5", text(pay, R.id.firstPayTip));
		// Validation runs in order. An empty amount fails first, then a missing fuel grade, then
		// an amount no larger than the first-pay discount of 5: for 5, 5 − 5 = 0 is rejected.
		click(pay, R.id.paybtn);
		toast("请输入支付金额!");
		type(pay, R.id.money, "100");
		// With the first-pay discount applied, 100 becomes 95 before any grade is chosen.
		assertEquals("￥95", text(pay, R.id.paymoney));
		click(pay, R.id.paybtn);
		toast("请选择支付油号!");
		click(pay, R.id.yqbm_tab_2);
		type(pay, R.id.money, "5");
		click(pay, R.id.paybtn);
		toast("付款金额请大于0元!");
		type(pay, R.id.money, "100");
		click(pay, R.id.paybtn);
		// The order page gets the discounted fee 95.0, the full 100.0 and grade 95, which was
		// picked with yqbm_tab_2.
		assertTrue(opened(WebFragment.class).getString("url").endsWith("ddinfo.jsp?jyzid=8&fee=95.0&totalfee=100.0&yqbm=95#"));
	}

	@Test
	public void orderPaymentThroughThePage() throws Exception {
		Activity main = login("13890104001", "A90104");
		// getDefzfmm is "1" before any pay password is set; the first balance payment below then
		// asks to set one.
		until(() -> "1".equals(M.localInfo.getDefzfmm()));
		// A 100 top-up followed by paying yefee 30 from the balance leaves the 70 checked at the
		// end of this block.
		recharge(100);
		// Single quotes are accepted by org.json, so the order is written without escaping.
		String order = "{'fee':0,'totalfee':30,'yefee':30,'jyzid':'7','yqbm':'92#','cph':'京A90104','jyzmc':'中国石化东直门加油站'}";
		WebFragment page = page();
		// the page calls in on the bridge's own thread; its first order is dropped, and the second is the one paid
		Thread bridge = new Thread(() -> page.getDDInfo(order.replace("'7'", "'9'")));
		bridge.start();
		// join ensures the bridge call has returned before the dialog it raised is looked for.
		bridge.join();
		// Dismissing this dialog abandons the off-thread order before the same order is sent on
		// the test thread with station 7.
		dialog("请设置您的支付密码").dismiss();
		page.getDDInfo(order);
		pin(dialog("请设置您的支付密码"), "135790");
		pin(dialog("请确认您的支付密码"), "135790");
		dialog("支付成功").findViewById(R.id.btn).performClick();
		// The success button leads to the pay log for station 7, the order that was actually paid.
		assertEquals("7", opened(PayLogInfoNewFragment.class).getString("jyzid"));
		assertEquals("70.00", balance(main, 70));

		// A pay password now exists, so this time the dialog asks for it instead of setting one.
		page().getDDInfo(order);
		Dialog input = dialog("请输入支付密码");
		// one press of delete clears one digit
		((TextView) input.findViewById(R.id.text1)).setText("1");
		((TextView) input.findViewById(R.id.text2)).setText("2");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("1", text(input, R.id.text1));
		// A wrong password yields the failure dialog; closing it must leave the input dialog open
		// for another try.
		pin(input, "000000");
		Dialog failed = dialog("支付失败");
		assertEquals("支付密码错误!", text(failed, R.id.text));
		failed.findViewById(R.id.btn).performClick();
		assertTrue(input.isShowing());

		// Mode 8 with no balance share goes entirely to the third-party payment, which fails while
		// PayTask.testResultStatus is null. The stub's last order must then reach zt "2".
		page().getDDInfo("{'fee':100,'fkfs':8,'totalfee':100,'yefee':0,'jyzid':'8','yqbm':'92#','cph':'京A90104'}");
		dialog("支付失败");
		until(() -> "2".equals(FuelServer.lastOrder().getString("zt")));
		// Mode 5 is refused up front because WXAPIFactory.installed is false.
		page().getDDInfo("{'fee':100,'fkfs':5,'totalfee':100,'yefee':0,'jyzid':'8','yqbm':'92#','cph':'京A90104'}");
		toast("微信客户端未安装，请确认!");
	}

	@Test
	public void productPaymentThroughPriceLink() throws Exception {
		login("13890105001", "A90105");
		// The first user's referral code is entered by a second user. The tjbg panel hides once it
		// is accepted, and both users then top up 100.
		Activity tj = open(TjFragment.class, null);
		until(() -> text(tj, R.id.code).length() > 0);
		String code = text(tj, R.id.code);
		login("13890105002", "A90106");
		Activity tj2 = open(TjFragment.class, null);
		type(tj2, R.id.tjcode, code);
		click(tj2, R.id.gettj);
		until(() -> tj2.findViewById(R.id.tjbg).getVisibility() == View.GONE);
		recharge(100);
		// Logging back in as the first user with another plate; the stub's order later records
		// this plate.
		login("13890105001", "B90105");
		recharge(100);

		Activity web = open(WebFragment.class, WebFragment.getWebJSONObject("洗车", "app/jyqb/2.5/xiche.jsp"));
		WebView wv = (WebView) web.findViewById(R.id.webview);
		// Feeds the price link to the page's WebViewClient as if the page navigated. Its price
		// segment 30 against a balance of 100 gives the 70 remaining.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.fuelwallet.example/PRICE/QC_OK619/%E6%B4%97%E8%BD%A6/1/30/%E5%95%86%E5%AE%B6/%E5%B0%8F%E8%BD%A6");
		Activity ok = next();
		until(() -> "70元".equals(text(ok, R.id.paymoney)));
		assertEquals("商家:小车", text(ok, R.id.yzmc));
		assertEquals("剩余金额", text(ok, R.id.paytitle));
		// Turning off balance use switches the screen to the 30 still to pay. The voucher then
		// takes 10 off, giving 20.
		click(ok, R.id.usemymoney);
		assertEquals("还需支付", text(ok, R.id.paytitle));
		assertEquals("30元", text(ok, R.id.paymoney));
		click(ok, R.id.selecttj);
		ListView hbs = ((MyListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getListview();
		until(() -> hbs.getAdapter().getCount() > hbs.getHeaderViewsCount() + hbs.getFooterViewsCount());
		View hb = row(hbs, 0);
		// Measuring and laying out at 320 px gives the row real sizes, so the expiry text can be
		// shown to occupy at least one line.
		hb.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		hb.layout(0, 0, 320, hb.getMeasuredHeight());
		TextView expiry = hb.findViewById(R.id.time);
		assertTrue(expiry.getText().toString().endsWith("可使用") && expiry.getHeight() >= expiry.getLineHeight());
		// Item positions include list headers, so the header count is added to index 0.
		hbs.performItemClick(row(hbs, 0), hbs.getHeaderViewsCount(), 0);
		assertEquals("10元", text(ok, R.id.tjcode));
		assertEquals("20元", text(ok, R.id.paymoney));
		shot(ok, "payok");

		click(ok, R.id.viewPagerleftbtn);
		click(ok, R.id.paybtn);
		// With PayTask.testResultStatus null the Alipay attempt fails. The stub still holds the
		// order, with the plate and the 10 voucher.
		dialog("支付失败").findViewById(R.id.btn).performClick();
		JSONObject alipay = FuelServer.lastOrder();
		assertEquals("京A90105", alipay.getString("cph"));
		assertEquals("10.0", alipay.getString("hbje"));
		WXAPIFactory.installed = true;
		click(ok, R.id.changeBtn);
		click(ok, R.id.paytype_2_btn);
		click(ok, R.id.paybtn);
		// A changed order number shows the WeChat attempt created a second order; next() consumes
		// the screen it launched.
		until(() -> !alipay.getString("ddh").equals(FuelServer.lastOrder().getString("ddh")));
		next();
		dialog("支付失败").findViewById(R.id.btn).performClick();

		click(ok, R.id.usemymoney);
		// With balance use back on, 100 − (30 − 10) = 80 remains.
		assertEquals("80元", text(ok, R.id.paymoney));
		click(ok, R.id.paybtn);
		pin(dialog("请设置您的支付密码"), "246800");
		pin(dialog("请确认您的支付密码"), "246800");
		// The balance payment needs a pay password set first, and the success text reports the
		// product's 30.00.
		assertEquals("您已成功支付30.00元!", text(dialog("支付成功"), R.id.text));
	}

	@Test
	public void walletTopUpTiersUnpaidAnswersAndPaidTopUp() throws Exception {
		Activity main = login("13890106001", "A90106");
		click(main, R.id.main_tab_2);
		View tab = main.findViewById(R.id.fragment_tab2);
		until(() -> tab.findViewById(R.id.selectmoneyview).getVisibility() == View.VISIBLE);
		// The third tier is 500 with a bonus of 5, and tier 1 shows no bonus.
		assertEquals("500元", text(tab, R.id.money_3));
		assertEquals("送\n5元", text(tab, R.id.yh_3));
		assertEquals("充2000元", text(tab, R.id.tip_5));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.yh_1).getVisibility());
		tab.findViewById(R.id.money_3).performClick();
		assertEquals("500元", text(tab, R.id.money));
		assertEquals("0元", text(tab, R.id.beforemymoney));
		assertEquals("5元", text(tab, R.id.yhmymoney));
		// Chosen tier 500 plus bonus 5 on an empty balance gives 505.
		assertEquals("505元", text(tab, R.id.mymoney));
		pass(50);
		shot(main, "topup");
		click(main, R.id.agreeed);
		// The agreement box starts ticked: the first click disables paying and the second enables
		// it again.
		assertFalse(tab.findViewById(R.id.paybtn).isEnabled());
		click(main, R.id.agreeed);
		assertTrue(tab.findViewById(R.id.paybtn).isEnabled());
		click(main, R.id.paytipbtn);
		assertEquals("https://www.fuelwallet.example/app/wallet/html/czxy.html", opened(WebFragment.class).getString("url"));

		click(main, R.id.paybtn);
		dialog("支付失败").findViewById(R.id.btn).performClick();
		click(main, R.id.changeBtn);
		click(main, R.id.paytype_2_btn);
		click(main, R.id.paybtn);
		toast("微信客户端未安装，请确认!");
		click(main, R.id.paytype_1_btn);
		// With status "9000" the next Alipay attempt ends in the success dialog.
		PayTask.testResultStatus = "9000";
		click(main, R.id.paybtn);
		dialog("支付成功").findViewById(R.id.btn).performClick();
		pin(dialog("请设置您的支付密码"), "112233");
		pin(dialog("请确认您的支付密码"), "112233");
		// Setting the pay password flips getDefzfmm from "1" to "0".
		until(() -> "0".equals(M.localInfo.getDefzfmm()));
		Activity done = next();
		until(() -> text(done, R.id.code).length() > 0);
		assertEquals("您推荐的朋友充值成功后,您可获赚10元红包", text(done, R.id.tip));
		click(done, R.id.submit);
		// The launched intent wraps the share intent in EXTRA_INTENT, as a chooser does.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(text(done, R.id.code)));
		assertEquals("505.00", balance(main, 505));
	}

	/** The order page as the app opens it from the pay screen; the test plays the page's part through its jyqb bridge. */
	private static WebFragment page() {
		// Opens the order page as the pay screen would, at station 7.
		Activity web = open(WebFragment.class, WebFragment.getWebJSONObject("订单信息", "https://www.payapp.example/app/jyqb/2.5/ddinfo.jsp?jyzid=7"));
		// The object registered as the "jyqb" JavaScript interface is the fragment itself, so
		// calling getDDInfo on it stands in for the page's script.
		return (WebFragment) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("jyqb");
	}

	/** The balance the mine tab shows once the home tab has reloaded the server's data. */
	private static String balance(Activity main, double expected) {
		// Going from the mine tab back to home triggers the data reload. The value is read only
		// after getZhye equals the expected amount; exact equality holds for whole amounts such as
		// 70 or 505.
		click(main, R.id.main_tab_3);
		click(main, R.id.main_tab_1);
		until(() -> M.localInfo.getZhye() == expected);
		click(main, R.id.main_tab_3);
		return text(main, R.id.zhye);
	}

	private static String text(Dialog d, int id) {
		// Looks through the dialog's decor view, since dialog views are not part of any activity.
		return text(d.getWindow().getDecorView(), id);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh, unattached row for data index i, offset past any header views.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static void tap(GridView grid, int i) {
		// Uses i as both the position and the row id.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	private static JSONObject opened(Class<?> clz) throws Exception {
		Intent intent = started();
		// Screens are hosted activities, so the fragment class arrives in the "clz" extra and its
		// arguments as JSON in "json".
		assertEquals(clz.getName(), intent.getStringExtra("clz"));
		return new JSONObject(intent.getStringExtra("json"));
	}

	/** Waits for the showing dialog with this title. */
	private static Dialog dialog(String title) {
		// A one-element array lets the lambda record its result.
		Dialog[] found = {null};
		until(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (Dialog d : shown) {
				View t = d.findViewById(R.id.title);
				// Dismissed dialogs remain in the shown list, so isShowing is required. If several
				// match, the last one in the list wins.
				if (d.isShowing() && t instanceof TextView && title.equals(((TextView) t).getText().toString())) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Types a six-digit password into a PayInputDialog and confirms it. */
	private static void pin(Dialog d, String pin) {
		int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6};
		// Fills one box per character, so the PIN must have at least six characters or substring
		// throws.
		for (int i = 0; i < 6; i++) ((TextView) d.findViewById(ids[i])).setText(pin.substring(i, i + 1));
		d.findViewById(R.id.btn).performClick();
		// Gives the dialog's confirm handling a moment before the next dialog is looked up.
		pass(10);
	}
}
