/*
 * Exercises the settings screens: plates, login and pay passwords, ID number, gesture lock, bound
 * phone and logout. Each test registers its own user through the app's register screen against
 * FuelServer. Screens are CommonActivity instances hosting the fragment named in the "clz" extra.
 * Tests either open them with open and next or drive the lifecycle by hand with start, go and
 * back, which pause and resume ActivityControllers and idle the main looper. The lock tests depend
 * on that order: a pause, a stretch of time and a resume decide whether the lock screen is
 * started.
 */
package com.ok619.jyqb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.CphListAdapter;
import com.ok619.jyqb.fragment.Lock2Fragment;
import com.ok619.jyqb.fragment.Login2Fragment;
import com.ok619.jyqb.fragment.LoginAdminFragment;
import com.ok619.jyqb.fragment.LoginTabFragment;
import com.ok619.jyqb.fragment.PasswordSettingFragment;
import com.ok619.jyqb.fragment.PayFragment;
import com.ok619.jyqb.fragment.RegisterFragment;
import com.ok619.jyqb.fragment.SettingFragment;
import com.ok619.jyqb.view.MyListView;
import com.zalladex.CommonActivity;
import com.zalladex.base.BaseFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.zalladex.view.LockPatternView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.FuelServer;

public class SettingsJobsTest extends AppTest {
	/**
	 * The login password register sets for every new user; login2 reuses it after a phone change.
	 */
	private static final String PW = "111111";

	@Test
	public void platesTickDefaultAndAdd() throws Exception {
		register("13811010001", "A10001");
		ActivityController<CommonActivity> set = start(SettingFragment.class);
		assertTrue(texts(set.get().findViewById(R.id.settingbtn1)).contains("京A10001"));
		click(set.get(), R.id.settingbtn1);
		ActivityController<CommonActivity> list = go(set);
		// The flattened list text carries the default marker under the default plate, followed by
		// the add row and the hint.
		assertEquals("京A10001\n默认车牌\n+ 新增车牌\n点击车牌可将其设为默认车牌\n", texts(list.get().findViewById(R.id.listview)));
		ListView lv = ((MyListView) list.get().findViewById(R.id.listview)).getListview();
		// The add row is the one whose holder info is the empty string.
		View add = row(list.get(), "");
		lv.performItemClick(add, lv.getPositionForView(add), 0);
		ActivityController<CommonActivity> c = go(list);
		click(c.get(), R.id.rightText);
		toast("请输入车牌号");
		province(c.get(), 1);
		// Province cell 1 with lower-case input yields 沪B10002, so the entry is upper-cased.
		type(c.get(), R.id.cph, "b10002");
		click(c.get(), R.id.rightText);
		toast("车牌添加成功!");
		assertTrue(c.get().isFinishing());
		// The add screen has finished, so the list comes back and must show the new plate.
		back(c, list);
		assertEquals("京A10001\n默认车牌\n沪B10002\n+ 新增车牌\n点击车牌可将其设为默认车牌\n", texts(list.get().findViewById(R.id.listview)));
		((CphListAdapter.Holder) row(list.get(), "沪B10002").getTag()).yhjlzlbg.performClick();
		toast("默认车牌设置成功!");
		// Lets the list refresh that follows the toast run before the marker is checked again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("京A10001\n沪B10002\n默认车牌\n+ 新增车牌\n点击车牌可将其设为默认车牌\n", texts(list.get().findViewById(R.id.listview)));
		back(list, set);
		assertTrue(texts(set.get().findViewById(R.id.settingbtn1)).contains("沪B10002"));
	}

	@Test
	public void loginPasswordChange() throws Exception {
		register("13811020001", "A20001");
		Activity set = open(SettingFragment.class, null);
		click(set, R.id.settingbtn2);
		changePassword(next(), PW, "222222", "原登录密码错误!", "登录密码修改成功!");
		login2("13811020001", "222222");
	}

	@Test
	public void payPasswordAndIdNumber() throws Exception {
		register("13811030001", "A30001");
		Activity ps = open(PasswordSettingFragment.class, null);
		// The ID-number button stays hidden until an ID number has been saved; it is visible in
		// ps3 later.
		assertEquals(View.GONE, ps.findViewById(R.id.settingbtn3).getVisibility());
		click(ps, R.id.settingbtn2);
		until(() -> "您的支付密码已重置为888888,请尽快修改!".equals(dialogText()));
		click(ps, R.id.settingbtn1);
		Activity c = next();
		changePassword(c, "888888", "123456", "原支付密码错误!", "支付密码设置成功!");
		// Reloads the home data so the reopened screen sees the password change and raises the
		// risk dialog.
		refreshHome();
		Activity ps2 = open(PasswordSettingFragment.class, null);
		assertEquals("检测您当前操作存在风险", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		dialogButton(R.id.btn);
		Activity sf = next();
		submitSfzh(sf, "110101199001011234", "身份证号码保存成功!");
		// Saving the ID number makes getSzmmbh report "1".
		assertEquals("1", M.localInfo.getSzmmbh());
		click(ps2, R.id.settingbtn1);
		Activity check = next();
		assertTrue(texts(check.getWindow().getDecorView()).contains("请先实名信息验证"));
		// An ID number that differs from the saved one is rejected, while the saved one closes the
		// check and leads on to the change screen.
		submitSfzh(check, "110101199001019999", "身份证号码不正确!");
		submitSfzh(check, "110101199001011234", null);
		changePassword(next(), "123456", "654321", "原支付密码错误!", "支付密码设置成功!");
		click(ps2, R.id.settingbtn2);
		Activity find = next();
		type(find, R.id.sfzh, "110101199001011234");
		click(find, R.id.submit);
		until(() -> "您的支付密码已重置为888888,请尽快修改!".equals(dialogText()));
		Activity ps3 = open(PasswordSettingFragment.class, null);
		assertEquals(View.VISIBLE, ps3.findViewById(R.id.settingbtn3).getVisibility());
		click(ps3, R.id.settingbtn3);
		submitSfzh(next(), "110101199001011234", null);
		// The confirm step passes with the current number, and then a number ending in X can be
		// saved in its place.
		submitSfzh(next(), "11010119900101123X", "身份证号码保存成功!");
		assertEquals("11010119900101123X", M.localInfo.getSfzh());
	}

	@Test
	public void gestureLockSet() throws Exception {
		register("13811040001", "A40001");
		ActivityController<CommonActivity> set = start(SettingFragment.class);
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.settingbtn4_tip).getVisibility());
		click(set.get(), R.id.settingbtn4);
		ActivityController<CommonActivity> c = go(set);
		Activity lock = c.get();
		// Cells are numbered row*3+column, so "012" is the top row: three points, one short of the
		// minimum of four.
		draw(lock, "012");
		assertEquals("至少连接4个点,请重新绘制", tip(lock));
		draw(lock, "0125");
		assertEquals("请再一次绘制解锁图案", tip(lock));
		draw(lock, "0124");
		assertEquals("与上一次输入不一致,请重新设置", tip(lock));
		draw(lock, "0125");
		draw(lock, "0125");
		toast("设置成功!");
		assertTrue(lock.isFinishing());
		// The stored pattern is the md5 of the digit string, not the digits themselves.
		assertEquals(CommonUtil.md5("0125"), M.localInfo.getLockPattern());
		back(c, set);
		assertEquals(View.GONE, set.get().findViewById(R.id.settingbtn4_tip).getVisibility());
		click(set.get(), R.id.settingbtn4);
		lock = go(set).get();
		assertEquals("请输入手势密码", tip(lock));
		draw(lock, "0124");
		assertEquals("密码错误,还可以输入4次", tip(lock));
		// Entering the right current pattern clears the stored one and asks for a new pattern.
		draw(lock, "0125");
		assertEquals("请绘制新解锁图案", tip(lock));
		assertEquals("", M.localInfo.getLockPattern());
	}

	@Test
	public void gestureLockUnlock() throws Exception {
		ActivityController<CommonActivity> set = locked("13811050001");
		set.pause();
		// Thirty seconds away is not long enough, so no lock screen is started on resume.
		pass(30000);
		set.resume();
		// Nothing started means the lock screen did not open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ActivityController<CommonActivity> c = away(set);
		Activity lock = c.get();
		assertEquals("请输入手势密码", tip(lock));
		draw(lock, "0124");
		assertEquals("密码错误,还可以输入4次", tip(lock));
		draw(lock, "0125");
		assertTrue(lock.isFinishing());
		back(c, set);
		// After the correct pattern and the return, no second lock screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void lockScreenWaysOut() throws Exception {
		Activity lock = away(locked("13811050002")).get();
		// The password way out confirms in a dialog and opens the login tab, while the lock screen
		// stays open.
		click(lock, R.id.password);
		dialogButton(R.id.btn);
		assertEquals(LoginTabFragment.class.getName(), opened());
		// Four wrong patterns count the remaining tries down from 4 to 1; the fifth logs the user
		// out.
		for (int left = 4; left > 0; left--) {
			draw(lock, "0124");
			assertEquals("密码错误,还可以输入" + left + "次", tip(lock));
		}
		draw(lock, "0124");
		assertFalse(M.isLogin());
		assertTrue(lock.isFinishing());
		// The login screen opened after logout is filled with the locked user's phone.
		assertEquals("13811050002", ((TextView) next().findViewById(R.id.sjhm)).getText().toString());
		Activity lock2 = open(Lock2Fragment.class, null);
		// Back on this lock screen finishes it and kills the process.
		lock2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lock2.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void changeBoundPhone() throws Exception {
		String old = "13811060001", neu = "13811060002";
		register(old, "A60001");
		Activity set = open(SettingFragment.class, null);
		click(set, R.id.settingbtn5);
		Activity c = next();
		assertEquals(old, text(c, R.id.sjhm));
		click(c, R.id.sendyzm);
		until(() -> "重新获取".equals(text(c, R.id.sendyzm)));
		// Appending "1" to the delivered code makes it wrong.
		type(c, R.id.yzm, FuelServer.lastSms(old) + "1");
		click(c, R.id.submit);
		toast("验证码错误!");
		pass(1000);
		// the countdown ends, but the bound phone stays locked until its code is checked
		assertTrue(c.findViewById(R.id.sendyzm).isEnabled());
		assertFalse(c.findViewById(R.id.sjhm).isEnabled());
		type(c, R.id.yzm, FuelServer.lastSms(old));
		click(c, R.id.submit);
		// The submit label changing shows the old phone's code was accepted and the step moved on
		// to the new number.
		until(() -> "提交".equals(text(c, R.id.submit)));
		// Lets the resend countdown run out so a code can be requested for the new number.
		pass(1000);
		type(c, R.id.sjhm, neu);
		click(c, R.id.sendyzm);
		until(() -> "重新获取".equals(text(c, R.id.sendyzm)));
		type(c, R.id.yzm, FuelServer.lastSms(neu) + "1");
		click(c, R.id.submit);
		toast("验证码错误!");
		type(c, R.id.yzm, FuelServer.lastSms(neu));
		click(c, R.id.submit);
		toast("手机号变更成功!");
		assertTrue(c.isFinishing());
		login2(neu, PW);
	}

	@Test
	public void logoutAsksThenClearsSession() throws Exception {
		register("13811070001", "A70001");
		Activity set = open(SettingFragment.class, null);
		click(set, R.id.loginOut);
		// Cancel must keep the session and start nothing.
		dialogButton(R.id.cancel);
		assertTrue(M.isLogin());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(set, R.id.loginOut);
		dialogButton(R.id.btn);
		assertTrue(set.isFinishing());
		M.getLocalInfo();
		assertFalse(M.isLogin());
		// After logout the login screen is filled with the phone that was logged in.
		assertEquals("13811070001", ((TextView) next().findViewById(R.id.sjhm)).getText().toString());
		Activity admin = open(LoginAdminFragment.class, null);
		type(admin, R.id.yhm, "zhan02");
		type(admin, R.id.kl, "222222");
		click(admin, R.id.login);
		// The admin login screen closes once it is accepted and opens the main screen.
		until(admin::isFinishing);
		Activity main = next();
		click(main, R.id.loginOut);
		dialogButton(R.id.btn);
		assertFalse(M.isLogin());
		// Logging out of the admin session fills the login screen with a different phone from the
		// earlier user's.
		assertEquals("13900000002", ((TextView) next().findViewById(R.id.sjhm)).getText().toString());
	}

	/** Registers through the app's register screen (which logs the user in with password PW). */
	private static void register(String phone, String plate) {
		Activity a = open(RegisterFragment.class, null);
		type(a, R.id.sjhm, phone);
		click(a, R.id.sendyzm);
		// The code is read from the stub only after it has recorded the SMS.
		until(() -> FuelServer.lastSms(phone) != null);
		// Province cell 0 gives the 京 prefix seen in the plate tests.
		province(a, 0);
		type(a, R.id.cph, plate);
		type(a, R.id.yzm, FuelServer.lastSms(phone));
		type(a, R.id.kl, PW);
		click(a, R.id.register);
		until(a::isFinishing);
		// Success is the register screen closing and the main screen being opened.
		assertEquals(MainActivity.class.getName(), opened());
	}

	/** Logs in on the password login screen; it must open the main screen. */
	private static void login2(String phone, String kl) {
		Activity a = open(Login2Fragment.class, null);
		type(a, R.id.sjhm, phone);
		type(a, R.id.kl, kl);
		click(a, R.id.login);
		until(a::isFinishing);
		assertEquals(MainActivity.class.getName(), opened());
	}

	/** A registered user on the settings screen with lock pattern 0125 set there. */
	private static ActivityController<CommonActivity> locked(String phone) {
		// The plate is "A" plus the phone's digits from index 6, e.g. 13811050001 gives A50001.
		register(phone, "A" + phone.substring(6));
		ActivityController<CommonActivity> set = start(SettingFragment.class);
		click(set.get(), R.id.settingbtn4);
		ActivityController<CommonActivity> c = go(set);
		// The pattern is drawn twice, the entry and its repeat, which sets it and closes the
		// screen.
		draw(c.get(), "0125");
		draw(c.get(), "0125");
		back(c, set);
		return set;
	}

	/** Leaves the app for 61 s and comes back: the lock screen it opens. */
	private static ActivityController<CommonActivity> away(ActivityController<CommonActivity> set) {
		set.pause();
		// Sixty-one seconds away is enough to bring up the lock screen, where thirty was not.
		pass(61000);
		set.resume();
		// go pauses the settings screen and opens the lock screen its resume asked for.
		return go(set);
	}

	/** As the home screen does on resume: fetches the home data into local info. */
	private static void refreshHome() {
		final boolean[] done = {false};
		VolleyUtil.getHomeData(new HttpHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				// The response is applied the same way the home screen applies it before the flag
				// releases the wait.
				PayFragment.initHomeData(response);
				done[0] = true;
			}
		});
		until(() -> done[0]);
	}

	/** A password screen: a mismatched repeat, then a wrong old password, then the change; wrongOld and done are its messages. */
	private static void changePassword(Activity c, String old, String neu, String wrongOld, String done) {
		type(c, R.id.kl, old);
		type(c, R.id.newkl, neu);
		// A repeat with an extra "0" trips the mismatch check first.
		type(c, R.id.newkl2, neu + "0");
		click(c, R.id.submit);
		toast("两次密码输入不一致,请检查!");
		// Then a wrong old password with matching new entries, and finally the right old one.
		type(c, R.id.kl, old + "0");
		type(c, R.id.newkl2, neu);
		click(c, R.id.submit);
		toast(wrongOld);
		type(c, R.id.kl, old);
		click(c, R.id.submit);
		toast(done);
		assertTrue(c.isFinishing());
	}

	/** Submits an ID number; with a message, waits for that toast, else for the screen to close. */
	private static void submitSfzh(Activity a, String sfzh, String msg) {
		type(a, R.id.sfzh, sfzh);
		click(a, R.id.submit);
		if (msg != null) toast(msg);
		// With a message the condition is already true after the toast; without one the wait lasts
		// until the screen finishes.
		until(() -> msg != null || a.isFinishing());
	}

	private static ActivityController<CommonActivity> start(Class<? extends BaseFragment> clz) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
		// The hosted fragment is given empty JSON arguments.
		intent.putExtra("clz", clz.getName()).putExtra("json", "{}");
		ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		// Idling runs anything posted during setup before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Opens the screen the app asked for, pausing the one it came from first as Android does. */
	private static ActivityController<CommonActivity> go(ActivityController<CommonActivity> from) {
		// Pausing first mirrors Android, where the old screen pauses before the new one starts.
		from.pause();
		ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The closed screen pauses and the one under it comes back. */
	private static void back(ActivityController<CommonActivity> top, ActivityController<CommonActivity> under) {
		top.pause();
		under.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen (fragment or activity class) the app opened last; empties the queue. */
	private static String opened() {
		String clz = null;
		// Drains every queued start and keeps the last one. It uses the "clz" extra for hosted
		// fragments and the component class name otherwise, as for MainActivity.
		for (Intent i; (i = started()) != null; )
			clz = i.hasExtra("clz") ? i.getStringExtra("clz") : i.getComponent().getClassName();
		return clz;
	}

	private static void province(Activity a, int i) {
		click(a, R.id.cph_bg);
		GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Clicks a freshly built view for grid cell i; it is not attached to the grid.
		provinces.getAdapter().getView(i, null, provinces).performClick();
	}

	private static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog has been shown yet or the latest one has no text view, so it
		// can be polled inside until.
		return d == null || d.findViewById(R.id.text) == null ? null : ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	private static View row(Activity a, String plate) {
		ListView lv = ((MyListView) a.findViewById(R.id.listview)).getListview();
		// Only rows currently attached as children are searched, and the match ignores case.
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object h = lv.getChildAt(i).getTag();
			if (h instanceof CphListAdapter.Holder && plate.equalsIgnoreCase(((CphListAdapter.Holder) h).info)) return lv.getChildAt(i);
		}
		throw new AssertionError("no row " + plate);
	}

	/** Draws cells (digits row*3+column) on the lock pattern with touch events. */
	private static void draw(Activity a, String cells) {
		LockPatternView v = (LockPatternView) a.findViewById(R.id.lockPatternView);
		float w = v.getWidth() / 3f, h = v.getHeight() / 3f, x = 0, y = 0;
		for (int i = 0; i < cells.length(); i++) {
			int n = cells.charAt(i) - '0';
			// Touches the centre of the cell: for 5, x = w*2.5 and y = h*1.5.
			x = w * (n % 3 + 0.5f);
			y = h * (n / 3 + 0.5f);
			// The first point is a press and the rest are moves, so the whole string is drawn in
			// one stroke.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The stroke ends by lifting at the last point.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tip(Activity a) {
		return text(a, R.id.locktip);
	}
}
