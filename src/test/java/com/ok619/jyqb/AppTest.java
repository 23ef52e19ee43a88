package com.ok619.jyqb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ok619.jyqb.fragment.LoginTabFragment;
import com.zalladex.base.BaseFragment;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.FuelServer;

/** Base of the app's tests: runs its screens the way the app starts them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		FuelServer.start();
	}

	/** Idles the main looper until the condition holds (the server answers on Volley's threads). */
	public static void until(Callable<Boolean> condition) {
		// Gives up after 15 s.
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs the main-thread work that Volley responses post, so the condition can
				// change.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
				// The short sleep lets Volley's background threads move on between checks.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the app's own delays pass. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until a toast with this text was shown. */
	public static void toast(final String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the app to start an activity, then starts it as Android would. */
	public static Activity next() {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns. The one-slot array keeps it,
		// because a lambda cannot assign a local variable.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Intent intent = started[0];
		try {
			Class<? extends Activity> clz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, as a real launch would.
			Activity activity = Robolectric.buildActivity(clz, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The next screen the app started, left unshown: the jump guard that its resume would clear is
	 * cleared here, as when the user comes back from it.
	 */
	public static Intent started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ReflectionHelpers.setStaticField(BaseFragmentActivity.class, "isJumping", false);
		return intent;
	}

	/** Opens a screen as BaseFragmentActivity.jumpCommonActivity does. */
	public static Activity open(Class<? extends BaseFragment> clz, JSONObject json) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zalladex.CommonActivity.class);
		intent.putExtra("clz", clz.getName());
		// With no json, the screen gets "{}", the same as an empty argument object.
		intent.putExtra("json", json == null ? "{}" : json.toString());
		Activity activity = Robolectric.buildActivity(com.zalladex.CommonActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** All texts shown under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so none of its texts are collected.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Writes what the activity shows to target/screens/NAME.png. */
	public static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, because createBitmap throws on a zero width or height before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Logs in with an SMS code through the app's login screen (plate 京+plate) and returns the main screen it opens. */
	public static Activity login(String phone, String plate) {
		Activity tabs = open(LoginTabFragment.class, null);
		type(tabs, R.id.sjhm, phone);
		click(tabs, R.id.sendyzm);
		// Waits for the send button to read 重新获取 before the code is read from the server
		// replacement.
		until(() -> "重新获取".equals(text(tabs, R.id.sendyzm)));
		click(tabs, R.id.cph_bg);
		GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Position 0 of the province grid is the 京 of the plate.
		provinces.getAdapter().getView(0, null, provinces).performClick();
		type(tabs, R.id.cph, plate);
		// The code is the last SMS the server replacement holds for this phone.
		type(tabs, R.id.yzm, FuelServer.lastSms(phone));
		click(tabs, R.id.login);
		return next();
	}

	/** Tops the wallet up as a paid recharge would: the app's own order call, then its payment confirmation. */
	public static void recharge(double fee) {
		// The order calls need a logged-in token, so wait for the login to store one.
		until(() -> CommonUtil.isNotEmpty(M.localInfo.getToken()));
		String[] ddh = {null};
		VolleyUtil.saveRequestDD_JYQB_ZFBSJWX(fee, "8", new HttpHandler() {
			public void onSuccess(JSONArray a) {
				// The order number is tradeNO in the first row of the reply.
				ddh[0] = a.optJSONObject(0).optString("tradeNO");
			}
		});
		until(() -> ddh[0] != null);
		VolleyUtil.saveDDState_JYQB(ddh[0], new HttpHandler() {
			public void onSuccess(JSONArray a) {
				// "" marks the confirmation as answered; null meant the order number was still
				// pending.
				ddh[0] = "";
			}
		});
		until(() -> ddh[0].isEmpty());
	}
}
