/*
 * Walks the app's entry paths against the FuelServer stub: where the splash sends each stored
 * state, the guide pages, SMS and password login, registration, password recovery and
 * station-admin login. Forms are filled with set or type and pressed with tap or click. Codes the
 * app asked for are read back from the stub with lastSms, and signUp creates an account that
 * exists on the server.
 */
package com.ok619.jyqb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ok619.jyqb.AdminActivity;
import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.JyqbApp;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.SplashActivity;
import com.ok619.jyqb.fragment.ForgetPasswordFragment;
import com.ok619.jyqb.fragment.GuideFragment;
import com.ok619.jyqb.fragment.Lock2Fragment;
import com.ok619.jyqb.fragment.LoginAdminFragment;
import com.ok619.jyqb.fragment.LoginTabFragment;
import com.ok619.jyqb.fragment.RegisterFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FuelServer;

public class LoginJobsTest extends AppTest {

	/** Runs the launcher's 2 s splash; returns the screen it asked for, after checking that it closed. */
	private static Intent splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		pass(2000);
		// getNextStartedActivity takes the splash's request off the started queue, so it is not
		// left over for next().
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		pass(300);
		assertTrue(splash.isFinishing());
		return next;
	}

	private static String screen(Intent intent) {
		String clz = intent.getStringExtra("clz");
		// An intent with a clz extra names the fragment to show; any other intent falls back to
		// its component's class name.
		return clz != null ? clz : intent.getComponent().getClassName();
	}

	/** Picks the first province (京) in the plate dialog. */
	private static void province(View root) {
		root.findViewById(R.id.cph_bg).performClick();
		GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// getView builds a fresh cell for position 0 and clicks it, so the pick works without the
		// grid being laid out.
		provinces.getAdapter().getView(0, null, provinces).performClick();
	}

	private static void set(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// pass(0) after the click lets the work the click queued on the main looper run.
		pass(0);
	}

	/** Fills in the register screen (a code is requested first); clicks 注册. */
	private static void register(Activity reg, String phone, String code, String kl) {
		View v = reg.getWindow().getDecorView();
		set(v, R.id.sjhm, phone);
		tap(v, R.id.sendyzm);
		// The code request must finish before the form is filled, since a null code is taken from
		// the stub's last SMS to this phone.
		until(() -> "重新获取".equals(texts(v.findViewById(R.id.sendyzm)).trim()));
		province(v);
		set(v, R.id.cph, "B12345");
		set(v, R.id.yzm, code != null ? code : FuelServer.lastSms(phone));
		set(v, R.id.kl, kl);
		tap(v, R.id.register);
	}

	/** A user signed up on the register screen (now logged in; the screens it started are dropped). */
	private static void signUp(String phone, String kl) {
		register(open(RegisterFragment.class, null), phone, null, kl);
		// After login, every started intent is drained, so later started() and next() calls see
		// only what the test itself opens.
		until(() -> M.isLogin());
		while (started() != null);
	}

	@Test
	public void startRoutesByStoredState() throws Exception {
		// Each step adds stored state and reruns the splash. No version goes to the guide, the
		// app's own version goes to the login tabs, and a uid with a user name goes to
		// MainActivity.
		assertEquals(GuideFragment.class.getName(), screen(splash()));
		M.localInfo.setVersionName(JyqbApp.instance.vname);
		assertEquals(LoginTabFragment.class.getName(), screen(splash()));
		M.localInfo.setUid("1001");
		M.localInfo.setYhm("13880000001");
		assertEquals(MainActivity.class.getName(), screen(splash()));
		// With a lock pattern stored, two screens start, MainActivity and then Lock2Fragment, so
		// both are taken with next().
		M.localInfo.setLockPattern("e10adc3949ba59abbe56e057f20f883e");
		Robolectric.buildActivity(SplashActivity.class).setup();
		pass(2000);
		assertTrue(next() instanceof MainActivity);
		assertEquals(Lock2Fragment.class.getName(), next().getIntent().getStringExtra("clz"));
		// The JYQB_ADMIN role routes to AdminActivity even with the lock pattern still stored.
		M.localInfo.setJsbm("JYQB_ADMIN");
		assertEquals(AdminActivity.class.getName(), screen(splash()));
	}

	@Test
	public void guideSwipedPastLastPageStoresVersionAndRoutes() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		pass(2000);
		Activity guide = next();
		shot(guide, "guide");
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		// Of the three guide pages, only reaching the last starts the login tabs. Within the next
		// 3 s the guide closes and the app version is stored, so a later splash skips the guide.
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		pass(0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		pages.setCurrentItem(2);
		pass(0);
		assertEquals(LoginTabFragment.class.getName(), next().getIntent().getStringExtra("clz"));
		pass(3000);
		assertTrue(guide.isFinishing());
		M.getLocalInfo();
		assertEquals(JyqbApp.instance.vname, M.localInfo.getVersionName());
		assertEquals(LoginTabFragment.class.getName(), screen(splash()));
	}

	@Test
	public void smsLoginOpensMainScreen() throws Exception {
		Activity tabs = open(LoginTabFragment.class, null);
		shot(tabs, "login_tabs");
		type(tabs, R.id.sjhm, "13811110001");
		click(tabs, R.id.sendyzm);
		until(() -> FuelServer.lastSms("13811110001") != null);
		// One second after sending, the button shows the 59 s countdown and the phone field is
		// locked.
		pass(1000);
		assertEquals("倒计时59秒", texts(tabs.findViewById(R.id.sendyzm)).trim());
		assertFalse(tabs.findViewById(R.id.sjhm).isEnabled());
		click(tabs, R.id.login);
		toast("请输入短信验证码!");
		province(tabs.getWindow().getDecorView());
		type(tabs, R.id.cph, "A1234");
		// The wrong code is chosen so it differs from the one sent: 000000, or 111111 if the stub
		// sent 000000.
		type(tabs, R.id.yzm, "000000".equals(FuelServer.lastSms("13811110001")) ? "111111" : "000000");
		// A five-character plate after 京 is rejected, while A12345 passes on to the code check.
		click(tabs, R.id.login);
		toast("车牌格式错误!");
		type(tabs, R.id.cph, "A12345");
		click(tabs, R.id.login);
		toast("验证码错误!");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		type(tabs, R.id.yzm, FuelServer.lastSms("13811110001"));
		click(tabs, R.id.login);
		until(() -> M.isLogin());
		Activity main = next();
		assertTrue(main instanceof MainActivity);
		((MainActivity) main).changeTab(2);
		pass(0);
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("13811110001") && shown.contains("京A12345"));
		shot(main, "main");
		// The plate is known now: asking a code for that phone again fills it in.
		Activity again = open(LoginTabFragment.class, null);
		click(again, R.id.sendyzm);
		until(() -> "A12345".equals(texts(again.findViewById(R.id.cph)).trim()));
		assertEquals("京", texts(again.findViewById(R.id.cpsz)).trim());
	}

	@Test
	public void passwordLoginOnSecondTab() throws Exception {
		signUp("13880020001", "pw2001");
		// Clearing the uid logs the user out locally, while the server keeps the account for the
		// password login.
		M.localInfo.setUid("");
		Activity tabs = open(LoginTabFragment.class, null);
		click(tabs, R.id.main_tab_2);
		View tab2 = tabs.findViewById(R.id.fragment_tab2);
		assertEquals(View.VISIBLE, tab2.getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.fragment_tab1).getVisibility());
		shot(tabs, "login_password");
		set(tab2, R.id.sjhm, "13880020001");
		set(tab2, R.id.kl, "wrong");
		tap(tab2, R.id.login);
		toast("手机号或密码错误!");
		assertFalse(M.isLogin());
		set(tab2, R.id.kl, "pw2001");
		tap(tab2, R.id.login);
		until(() -> M.isLogin());
		assertTrue(next() instanceof MainActivity);
		assertEquals("13880020001", M.localInfo.getSjhm());
	}

	@Test
	public void registerFromSecondTab() throws Exception {
		Activity tabs = open(LoginTabFragment.class, null);
		click(tabs, R.id.main_tab_2);
		click(tabs, R.id.rightText);
		Activity reg = next();
		assertEquals(RegisterFragment.class.getName(), reg.getIntent().getStringExtra("clz"));
		// The first attempt uses 000000 as the code and expects it rejected; the retry uses the
		// code the stub sent.
		register(reg, "13880030001", "000000", "pw3001");
		toast("验证码错误!");
		set(reg.getWindow().getDecorView(), R.id.yzm, FuelServer.lastSms("13880030001"));
		tap(reg.getWindow().getDecorView(), R.id.register);
		until(() -> M.isLogin());
		shot(reg, "register");
		assertTrue(next() instanceof MainActivity);
		// Registration logs the user in, opens MainActivity and closes both the register screen
		// and the tabs. The stored plate joins 京 and B12345.
		assertTrue(reg.isFinishing() && tabs.isFinishing());
		assertEquals("京B12345", M.localInfo.getCph());
		register(open(RegisterFragment.class, null), "13880030001", null, "pw3001");
		toast("该手机号已注册!");
	}

	@Test
	public void forgottenPasswordSendsIt() throws Exception {
		signUp("13880040001", "pw4001");
		Activity tabs = open(LoginTabFragment.class, null);
		click(tabs, R.id.main_tab_2);
		tap(tabs.findViewById(R.id.fragment_tab2), R.id.password);
		Activity forget = next();
		assertEquals(ForgetPasswordFragment.class.getName(), forget.getIntent().getStringExtra("clz"));
		click(forget, R.id.submit);
		toast("请输入您绑定的手机号!");
		type(forget, R.id.sjhm, "13880040001");
		click(forget, R.id.submit);
		toast("登录密码已通过短信发送到您的手机,请注意查收!");
		assertTrue(forget.isFinishing());
		// The stub texts the stored login password itself, so the last message to the phone equals
		// the sign-up password.
		assertEquals("pw4001", FuelServer.lastSms("13880040001"));
	}

	@Test
	public void adminLoginShowsStationRecords() throws Exception {
		signUp("13880050001", "pw5001");
		final String[] ddh = {null};
		// An order of 150 for 92# is created, and its tradeNO is then marked paid, so a paid
		// record exists for the admin list.
		VolleyUtil.saveRequestDD_JYQB_ZFBSJWX("8", 150, 0, "7", "92#", 0, "", "京B12345", new JSONObject(), new HttpHandler() {
			public void onSuccess(JSONArray r) {
				ddh[0] = r.optJSONObject(0).optString("tradeNO");
			}
		});
		until(() -> ddh[0] != null);
		final boolean[] paid = {false};
		VolleyUtil.saveDDState_JYQB(ddh[0], new HttpHandler() {
			public void onSuccess(JSONArray r) {
				paid[0] = true;
			}
		});
		until(() -> paid[0]);
		Activity tabs = open(LoginTabFragment.class, null);
		click(tabs, R.id.adminlogin);
		Activity admin = next();
		assertEquals(LoginAdminFragment.class.getName(), admin.getIntent().getStringExtra("clz"));
		type(admin, R.id.yhm, "zhan01");
		click(admin, R.id.login);
		// The admin form rejects a missing password, and then an ordinary user's phone and
		// password, before the station account gets in.
		toast("请输入登录密码!");
		type(admin, R.id.yhm, "13880050001");
		type(admin, R.id.kl, "pw5001");
		click(admin, R.id.login);
		toast("用户名或密码错误!");
		type(admin, R.id.yhm, "zhan01");
		type(admin, R.id.kl, "111111");
		click(admin, R.id.login);
		until(() -> admin.isFinishing());
		Activity records = next();
		assertTrue(records instanceof AdminActivity);
		// The records screen shows the phone masked, with the 150 amount and 92#. The tabs screen
		// beneath it is closed too.
		until(() -> texts(records.getWindow().getDecorView()).contains("138****0001"));
		String shown = texts(records.getWindow().getDecorView());
		assertTrue(shown, shown.contains("150") && shown.contains("92#"));
		assertTrue(tabs.isFinishing());
		shot(records, "admin");
	}
}
