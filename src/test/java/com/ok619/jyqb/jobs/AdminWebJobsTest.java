/*
 * Drives the station-admin records screen, the update offer, the location fix and the web page
 * with its script bridge, through real app screens and calls against the FuelServer stub. The
 * admin test builds its data first: a user logs in, tops up and pays through login, recharge and
 * payAt. adminLogin then opens the records list, and rows, footer, data and item read it back from
 * the XListView inside MyListView. Reloads are detected by the first list item becoming a
 * different object, so the comparisons are by reference, not by content.
 */
package com.ok619.jyqb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.jyqb.AdminActivity;
import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.AdminAdapter;
import com.ok619.jyqb.fragment.LoginFragment;
import com.ok619.jyqb.fragment.LoginTabFragment;
import com.ok619.jyqb.fragment.PayFragment;
import com.ok619.jyqb.fragment.WebFragment;
import com.ok619.jyqb.view.MyListView;
import com.zalladex.UpdateManager;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.BaiduMapUtil;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.DateUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.zalladex.view.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.FuelServer;

public class AdminWebJobsTest extends AppTest {

	@Test
	public void stationAdminConfirmsPayments() throws Exception {
		login("13812010001");
		recharge(300);
		// This makes eleven payments of 10 to 20 at station 7 and one of 50 at station 8. The
		// checks below expect a count of 11 and a sum of 10+11+…+20 = 165, so the 50 must not
		// appear.
		for (int i = 0; i < 11; i++) payAt("7", 10 + i);
		payAt("8", 50);

		AdminActivity admin = adminLogin("zhan01", "111111");
		assertEquals(View.VISIBLE, admin.findViewById(R.id.admin_tip).getVisibility());
		click(admin, R.id.admin_tip);
		assertEquals(View.GONE, admin.findViewById(R.id.admin_tip).getVisibility());
		// The header's oil filter dialog has 0# at position 3 and 全部 at 4. Picking 0# reloads the
		// list, which the test notices when item 0 becomes a new object.
		rows(admin).get(0).findViewById(R.id.queryyqbm).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("0#", items.getAdapter().getItem(3));
		assertEquals("全部", items.getAdapter().getItem(4));
		Object first = item(admin, 0);
		items.performItemClick(items, 3, 3);
		until(() -> item(admin, 0) != first);
		shot(admin, "admin_list");
		View head = rows(admin).get(0);
		assertEquals("0#▼", text(head, R.id.queryyqbm));
		assertEquals("11", text(head, R.id.hasnum));
		assertEquals("165", text(head, R.id.hasmoney));
		// Only 10 of the 11 records come on the first page, while the header totals cover all 11.
		// The top row is the newest payment, 20, with the phone masked and kept on one line.
		assertEquals(10, data(admin).size());
		assertEquals("￥20", text(head, R.id.money));
		assertEquals("138****0001", text(head, R.id.sjhm));
		assertEquals(1, ((TextView) head.findViewById(R.id.sjhm)).getLineCount());

		TextView more = footer(admin);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		until(() -> data(admin).size() == 11);
		assertEquals(View.GONE, footer(admin).getVisibility());

		// ending a minute after the newest record keeps all 11; starting then keeps none
		Calendar after = Calendar.getInstance();
		// after is the newest record's time plus one minute, e.g. 10:15:30 becomes 10:16:30. The
		// time picker gets hour 10 and minute 16, so the header shows that day at 10:16.
		after.setTime(DateUtil.toDate(item(admin, 0).getString("xfsj"), "yyyy-MM-dd HH:mm:ss"));
		after.add(Calendar.MINUTE, 1);
		// Each pass sets one bound through the date dialog, left on its preset day, and then
		// through the time dialog.
		for (int id : new int[] {R.id.endtime, R.id.starttime}) {
			Object before = item(admin, 0);
			rows(admin).get(0).findViewById(id).performClick();
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			press(date);
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE));
			press(time);
			until(() -> item(admin, 0) != before);
			assertEquals(DateUtil.formateDate(after.getTime(), "yyyy-MM-dd HH:mm"), text(rows(admin).get(0), id));
			assertEquals(id == R.id.endtime ? "11" : "0", text(rows(admin).get(0), R.id.hasnum));
		}
		// Picking yesterday empties the list and hides its content; picking today brings back all
		// 11.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDay(admin, day);
		assertEquals("0", text(rows(admin).get(0), R.id.hasnum));
		assertEquals(View.GONE, rows(admin).get(0).findViewById(R.id.content).getVisibility());
		pickDay(admin, Calendar.getInstance());
		assertEquals("11", text(rows(admin).get(0), R.id.hasnum));

		View row = rows(admin).get(0);
		assertEquals("确认缴费", text(row, R.id.deal));
		// Confirming asks in a dialog that names the masked phone. After its button, the row loses
		// the 确认缴费 text, the phone turns to the c14 colour and the button to the ico13 background.
		row.findViewById(R.id.deal).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确认138****0001用户缴费?", text(ask.getWindow().getDecorView(), R.id.text));
		ask.findViewById(R.id.btn).performClick();
		toast("确认缴费成功!");
		row = rows(admin).get(0);
		assertEquals("", text(row, R.id.deal));
		assertEquals(CommonUtil.getColor(admin, R.color.c14).getDefaultColor(), ((TextView) row.findViewById(R.id.sjhm)).getCurrentTextColor());
		assertEquals(R.drawable.ico13, shadowOf(row.findViewById(R.id.deal).getBackground()).getCreatedFromResId());
		Object before = item(admin, 0);
		// A pull refresh refetches the records. qrbz 1 on the new first item shows the server
		// stored the confirmation, not only the row's drawing.
		listOf(admin).startRefresh();
		until(() -> item(admin, 0) != before);
		assertEquals("1", item(admin, 0).getString("qrbz"));
		assertEquals("", text(rows(admin).get(0), R.id.deal));

		// Logging out goes through a confirm dialog, clears the login, closes the admin screen and
		// opens the login tabs.
		click(admin, R.id.loginOut);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		assertFalse(M.isLogin());
		assertTrue(admin.isFinishing());
		Activity tabs = next();
		assertEquals(LoginTabFragment.class.getName(), tabs.getIntent().getStringExtra("clz"));

		// zhan02 is the account for which the tip stays hidden and rows show 确认缴费 but cannot be
		// confirmed.
		AdminActivity plain = adminLogin("zhan02", "222222");
		assertEquals(View.GONE, plain.findViewById(R.id.admin_tip).getVisibility());
		View r = rows(plain).get(0);
		assertEquals("确认缴费", text(r, R.id.deal));
		assertFalse(r.findViewById(R.id.deal).isEnabled());

		// The first back press only shows a toast. Waiting 2100 ms lets the 2 s window lapse, so
		// the second press toasts again; ShadowToast.reset clears the first toast so the check
		// sees a new one.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		plain.dispatchKeyEvent(back);
		toast("再按一次退出程序");
		pass(2100);
		ShadowToast.reset();
		plain.dispatchKeyEvent(back);
		toast("再按一次退出程序");
		// A press within 2 s ends the process (System.exit): a security manager stops that here
		// (surefire's argLine allows one with -Djava.security.manager=allow).
		SecurityManager keep = System.getSecurityManager();
		// checkPermission allows everything, so the rest of the test runs as before. checkExit
		// turns System.exit into a SecurityException carrying the status, which the catch expects
		// to be 0.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			plain.dispatchKeyEvent(back);
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(keep);
		}
		assertTrue(plain.isFinishing());
	}

	@Test
	public void updateCheckOffersNewerRelease() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Starting MainActivity, with storage reported mounted, runs the update check. Its offer
		// is an AlertDialog carrying the stub release's title and text.
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("应用更新提示", shadowOf(offer).getTitle().toString());
		assertEquals("更新版本：1.1，优化加油支付流程,修复已知问题", shadowOf(offer).getMessage().toString());
		// Here the negative button is the one that starts the download, as the notification that
		// follows shows.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// One task at a time, so the download's own answer can't come in before the first notification is read.
		for (int i = 0; i < 100 && nm.getNotification(0) == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("下载更新中", nm.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The downloaded package fails its check. The notification turns to 下载失败, the offer is
		// gone and no file is left at UpdateManager.saveFileName.
		until(() -> "下载失败".equals(String.valueOf(nm.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
		assertFalse(offer.isShowing());
		assertEquals("安装包校验失败，请重新下载", nm.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(new File(UpdateManager.saveFileName).exists());

		// With the stub release's verCode lowered to 1, no new offer may appear: the latest dialog
		// must still be the first one. The finally block puts verCode back to 2 for the other
		// tests.
		FuelServer.release().put("verCode", "1");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// until on a wall-clock deadline keeps the app running for two real seconds, which
			// leaves time for any second offer to show.
			long end = System.currentTimeMillis() + 2000;
			until(() -> System.currentTimeMillis() > end);
			assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			FuelServer.release().put("verCode", "2");
		}
	}

	@Test
	public void locationFixIsStoredSentAndOrdersStations() throws Exception {
		// Before any fix, the stored location keeps its defaults: city 北京 and a y of 0.
		pass(5000);
		assertEquals("北京", M.localInfo.getCity());
		assertEquals(0.0, M.localInfo.getLocaly(), 0);
		// A GPS last-known location and a geocoder answer are planted. The geocoder is read by
		// reflection from BaiduMapUtil's static client, so its reverse lookup returns the given
		// address.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9965);
		fix.setLongitude(116.4812);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setAddressLine(0, "北京市朝阳区望京西路5号");
		Object client = ReflectionHelpers.getStaticField(BaiduMapUtil.class, "client");
		shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(address));
		pass(5000);
		// Reloading the stored info shows the fix was saved: x holds the longitude 116.4812 and y
		// the latitude 39.9965, together with the geocoded city and address line.
		M.getLocalInfo();
		assertEquals("北京市", M.localInfo.getCity());
		assertEquals("北京市朝阳区望京西路5号", ReflectionHelpers.getField(M.localInfo, "localaddr"));
		assertEquals(116.4812, M.localInfo.getLocalx(), 0);
		assertEquals(39.9965, M.localInfo.getLocaly(), 0);

		Activity pay = open(PayFragment.class, null);
		until(() -> texts(pay.getWindow().getDecorView()).contains("附近共有3个加油站"));
		// The home-data request sends the coordinates as strings, and the list shows the three
		// stations in the order the index checks require.
		JSONObject sent = FuelServer.lastRequest("getHomeData_JYQB");
		assertEquals("116.4812", sent.getString("x"));
		assertEquals("39.9965", sent.getString("y"));
		String list = texts(pay.findViewById(R.id.listview));
		int bp = list.indexOf("中油BP望京加油站"), syq = list.indexOf("中国石油三元桥加油站"), dzm = list.indexOf("中国石化东直门加油站");
		assertTrue(list, bp >= 0 && bp < syq && syq < dzm);
	}

	@Test
	public void webPageAndItsBridge() throws Exception {
		login("13812040001");
		// The page path is relative: the loaded address is the app's https site plus this path,
		// with the user's uid appended as a query.
		Activity web = open(WebFragment.class, new JSONObject().put("title", "今日油价").put("url", "app/jyqb/2.5/yj.jsp"));
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(view);
		String first = "https://www.fuelwallet.example/app/jyqb/2.5/yj.jsp?uid=" + M.localInfo.getUid();
		assertEquals(first, page.getLastLoadedUrl());
		page.pushEntryToHistory(first);
		TextView title = (TextView) web.findViewById(R.id.title);
		assertEquals("今日油价", title.getText().toString());
		page.getWebChromeClient().onReceivedTitle(view, "北京92#油价");
		assertEquals("北京92#油价", title.getText().toString());
		click(web, R.id.rightText);
		assertEquals(1, page.getReloadInvocations());
		// Back is handed to the page's script as a back() call instead of closing the screen.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:if(window.back){back()}"));

		WebViewClient client = page.getWebViewClient();
		// Special paths on the site are intercepted: NEWCALL asks to dial the number after it,
		// while NEWPRICE and NEWFX call page scripts.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://www.fuelwallet.example/app/NEWCALL/01012345678"));
		Dialog dial = ShadowDialog.getLatestDialog();
		assertEquals("您确认要拔打电话[01012345678]?", text(dial.getWindow().getDecorView(), R.id.text));
		dial.findViewById(R.id.btn).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:01012345678", call.getDataString());
		client.shouldOverrideUrlLoading(view, "http://www.fuelwallet.example/app/NEWPRICE");
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:if(window.getDDInfo){"));
		client.shouldOverrideUrlLoading(view, "http://www.fuelwallet.example/app/NEWFX");
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:if(window.getFxinfo){"));

		// The object registered as jyqb is the WebFragment itself. getFxinfo shares the text and
		// url through a chooser and reports the record id, with the uid, to xfjlFenxiang.
		WebFragment bridge = (WebFragment) page.getJavascriptInterface("jyqb");
		bridge.getFxinfo(new JSONObject().put("title", "加油钱包").put("text", "我在用加油钱包加油").put("url", "http://www.fuelwallet.example/s.jsp")
				.put("xfjlid", "12040001").toString());
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("我在用加油钱包加油 http://www.fuelwallet.example/s.jsp",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		until(() -> FuelServer.lastRequest("xfjlFenxiang") != null && "12040001".equals(FuelServer.lastRequest("xfjlFenxiang").optString("xfjlid")));
		assertEquals(M.localInfo.getUid(), FuelServer.lastRequest("xfjlFenxiang").getString("uid"));

		// A PRICE path opens the product order screen with the values its path segments carry.
		client.shouldOverrideUrlLoading(view, "http://www.fuelwallet.example/PRICE/QC_OK619/%E6%B4%97%E8%BD%A6/1/30/%E5%95%86%E5%AE%B6/%E5%B0%8F%E8%BD%A6");
		Activity product = next();
		assertTrue(texts(product.getWindow().getDecorView()).contains("商家:小车\n订单金额\n30元"));

		// A same-site https link ending in # reloads in this view, with the # replaced by the uid
		// query.
		client.shouldOverrideUrlLoading(view, "https://www.fuelwallet.example/app/jyqb/2.5/xiche.jsp#");
		assertEquals("https://www.fuelwallet.example/app/jyqb/2.5/xiche.jsp?uid=" + M.localInfo.getUid(), page.getLastLoadedUrl());
		// another site, or a page over plain http, opens in the browser, without the bridge or the uid
		for (String other : new String[] {"https://www.other.example/app/a.jsp", "http://www.fuelwallet.example/app/a.jsp"}) {
			client.shouldOverrideUrlLoading(view, other);
			Intent browser = started();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(other, browser.getDataString());
		}
		// bridge.back goes one page back while an earlier page is in the history, and closes the
		// screen once the first page is current. pass(0) lets the queued main-looper work run
		// before each check.
		page.pushEntryToHistory(page.getLastLoadedUrl());
		bridge.back("1");
		pass(0);
		assertEquals(first, page.getLastLoadedUrl());
		page.pushEntryToHistory(first);
		assertFalse(web.isFinishing());
		bridge.back("1");
		pass(0);
		assertTrue(web.isFinishing());
		Activity other = open(WebFragment.class, WebFragment.getWebJSONObject("活动", "https://www.other.example/app/a.jsp"));
		assertEquals("https://www.other.example/app/a.jsp", shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Logs a user in through the app's own calls, with the SMS code the server sent. */
	private static void login(String phone) {
		// Requesting a code makes the stub record the SMS, which is then used as the login code
		// together with a fixed plate.
		VolleyUtil.sendAppYzm(phone, "login", quiet());
		until(() -> FuelServer.lastSms(phone) != null);
		VolleyUtil.loginJYQB(phone, FuelServer.lastSms(phone), "京A12345", new HttpHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				try {
					// initlogin stores the account from the reply's first object; any error there
					// becomes an AssertionError.
					LoginFragment.initlogin(response.getJSONObject(0));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		until(M::isLogin);
	}

	/** A wallet payment at the station with the default payment password, as the pay screens send it. */
	private static void payAt(String jyzid, double fee) {
		// A one-element array lets the handler set a flag that the until condition reads, since
		// lambdas need final locals. fee is sent as both amounts, for 0#.
		final boolean[] done = new boolean[1];
		VolleyUtil.saveXfjl_JYQB("888888", fee, fee, jyzid, "0#", 0, "", "京A12345", new JSONObject(), new HttpHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				done[0] = true;
			}
		});
		until(() -> done[0]);
	}

	private static HttpHandler quiet() {
		return new HttpHandler() {
			@Override
			public void onSuccess(JSONArray response) {
			}
		};
	}

	/** Logs in on the admin screen reached from the login tabs, and waits for the station's records. */
	private static AdminActivity adminLogin(String yhm, String kl) {
		Activity tabs = open(LoginTabFragment.class, null);
		click(tabs, R.id.adminlogin);
		Activity form = next();
		type(form, R.id.yhm, yhm);
		type(form, R.id.kl, kl);
		click(form, R.id.login);
		AdminActivity admin = (AdminActivity) next();
		until(() -> data(admin).size() > 0);
		return admin;
	}

	private static XListView listOf(Activity a) {
		return ((MyListView) a.findViewById(R.id.listview)).getListview();
	}

	private static List<JSONObject> data(Activity a) {
		// The list's adapter wraps AdminAdapter with the header and footer. The wrapped adapter's
		// data is the loaded records, e.g. 10 after the first page and 11 after 查看更多.
		return ((AdminAdapter) ((HeaderViewListAdapter) listOf(a).getAdapter()).getWrappedAdapter()).getListData();
	}

	private static JSONObject item(Activity a, int i) {
		List<JSONObject> d = data(a);
		// Returns null while fewer than i+1 records are loaded, so callers can take a "before"
		// value ahead of the first load.
		return d.size() > i ? d.get(i) : null;
	}

	/** The record rows on screen, in order. */
	private static List<View> rows(Activity a) {
		ListView lv = listOf(a);
		// An exact 320×4000 measure and layout makes the ListView create its child rows off
		// screen. Children tagged with an AdminAdapter.Holder are records; the other children are
		// header or footer.
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 320, 4000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) if (lv.getChildAt(i).getTag() instanceof AdminAdapter.Holder) rows.add(lv.getChildAt(i));
		return rows;
	}

	/** The list's "load more" footer (its last text row). */
	private static TextView footer(Activity a) {
		// rows lays the list out first so that its children exist. The last child whose first
		// child is a TextView is taken as the footer; the method returns null when there is none.
		rows(a);
		ListView lv = listOf(a);
		TextView f = null;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View c = ((ViewGroup) lv.getChildAt(i)).getChildAt(0);
			if (c instanceof TextView) f = (TextView) c;
		}
		return f;
	}

	/** Picks a day on the header's day picker and waits for the list to reload. */
	private static void pickDay(Activity a, Calendar c) {
		Object before = item(a, 0);
		rows(a).get(0).findViewById(R.id.day).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		press(d);
		until(() -> item(a, 0) != before);
	}

	/** Taps the dialog's OK button (its click arrives through the main looper). */
	private static void press(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(0);
	}
}
