/*
 * Checks the networking framework without the app's screens. It covers how a reply body becomes
 * onSuccess or onFailure, that two GETs run at the same time, hex coding, and how stored user info
 * is saved and read back. It also drives the gesture-lock screen with synthetic touches, and
 * checks that a downloaded image is served from the disk cache after a restart. The feed helper
 * hands a body straight to the handler, and draw turns cell numbers into touch events.
 */
package com.ok619.jyqb.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.LockFragment;
import com.ok619.jyqb.rules.ServerRulesTest.Answer;
import com.zalladex.base.encode.Hex;
import com.zalladex.base.volley.BaseHttpHandler;
import com.zalladex.base.volley.HttpClient;
import com.zalladex.base.volley.images.ImageCacheManager;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.zalladex.view.LockPatternView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The framework's own rules: answers' envelope, requests at once, stored info, gesture pattern, image cache. */
public class FrameworkTest extends AppTest {

	/**
	 * Passes the raw body to the String overload of onSuccess inherited from HttpHandler, with no
	 * request. Every body fed here must end in onFailure, so list must still be null.
	 */
	static Answer feed(String body) {
		Answer a = new Answer();
		a.onSuccess(body);
		assertNull(a.list);
		return a;
	}

	@Test
	public void answerEnvelope() throws Exception {
		// The server decrypts the request's mm (the station id) and answers in UTF-8.
		Answer station = ServerRulesTest.ask(h -> VolleyUtil.queryJyzById("8", h));
		// total carries the server's row count, one for a single station.
		assertEquals(1, station.total);
		assertEquals("中国石油三元桥加油站", station.first().getString("name"));
		assertEquals("加油站不存在!", ServerRulesTest.ask(h -> VolleyUtil.queryJyzById("99", h)).failure);
		assertNotNull(feed("{\"success\":true,\"list\":[{}]}").failure);
		// A refusal without a message falls back to the generic text, and a body that is not JSON
		// gives the service-error text.
		assertEquals("未知错误!", feed("{\"success\":false}").failure);
		assertEquals("对不起,系统服务异常!", feed("<html></html>").failure);
	}

	@Test
	public void twoGetsAtOnce() throws Exception {
		// a server that answers only once both requests are open
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		// Each request's headers are read up to the blank line before the next accept. No reply
		// goes out until two requests are open. If the client sent its requests one after another,
		// the first would wait for the 10 s accept timeout.
		new Thread(() -> {
			List<Socket> open = new ArrayList<>();
			try {
				server.setSoTimeout(10000);
				while (open.size() < 2) {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!in.readLine().isEmpty());
					open.add(s);
				}
			} catch (Exception e) {
			}
			for (Socket s : open) {
				try {
					// Each socket gets a fixed 2-byte body and is then closed.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
					s.close();
				} catch (Exception e) {
				}
			}
		}).start();
		List<String> answers = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			HttpClient.getUrl("http://127.0.0.1:" + server.getLocalPort() + "/" + i, new BaseHttpHandler() {
				@Override
				public void onSuccess(String body) {
					answers.add(body);
				}

				@Override
				public void onFailure(Throwable e) {
					// A failure is recorded as text, so it shows in the final comparison instead
					// of being lost.
					answers.add(String.valueOf(e));
				}
			});
		}
		until(() -> answers.size() == 2);
		server.close();
		assertEquals(Arrays.asList("ok", "ok"), answers);
	}

	@Test
	public void hexAndStoredInfo() throws Exception {
		// The bytes cover a single hex digit (15, padded to 0f), the sign cases -1 and -128, and
		// 127. The expected output is lowercase.
		byte[] bytes = {0, 15, 16, -1, 127, -128};
		assertEquals("000f10ff7f80", new String(Hex.encode(bytes)));
		assertArrayEquals(bytes, Hex.decode("000f10ff7f80".getBytes()));
		M.localInfo.setUid("4242");
		M.saveLocalInfo();
		assertEquals("4242", M.getLocalInfo().getUid());
		// Overwriting the stored "localInfo" entry with text that is not the saved form still
		// yields an info object, with an empty uid.
		M.saveSp("localInfo", "abc");
		assertEquals("", M.getLocalInfo().getUid());
	}

	/** Drags a finger through the cells (row * 3 + column) and lifts it. */
	static void draw(Activity screen, int... cells) {
		LockPatternView view = (LockPatternView) screen.findViewById(R.id.lockPatternView);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Cell to centre point: the column is cell % 3 and the row is cell / 3. For example,
			// cell 5 is column 2, row 1, at 2.5/3 of the width and 1.5/3 of the height.
			x = view.getWidth() / 3f * (cells[i] % 3 + 0.5f);
			y = view.getHeight() / 3f * (cells[i] / 3 + 0.5f);
			// The first cell is the press and the rest are moves. All events share time t.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting at the last point ends the pattern and triggers the screen's check.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String tip(Activity screen) {
		return ((TextView) screen.findViewById(R.id.locktip)).getText().toString();
	}

	@Test
	public void gesturePattern() throws Exception {
		Activity screen = open(LockFragment.class, null);
		// Three cells are below the four-point minimum and are rejected. A valid first drawing
		// then asks for confirmation, and a different second drawing resets setup.
		draw(screen, 0, 1, 2);
		assertEquals("至少连接4个点,请重新绘制", tip(screen));
		draw(screen, 0, 1, 2, 5);
		assertEquals("请再一次绘制解锁图案", tip(screen));
		draw(screen, 0, 1, 2, 4);
		assertEquals("与上一次输入不一致,请重新设置", tip(screen));
		// A first drawing and a matching confirmation complete setup.
		draw(screen, 0, 1, 2, 5);
		draw(screen, 0, 1, 2, 5);
		toast("设置成功!");
		// md5 of "0125", kept in the stored info
		assertEquals("e36e7d9b1f0df7460ad3ac1958527273", M.getLocalInfo().getLockPattern());

		// Reopening with a stored pattern asks for it. A wrong drawing reports four tries left,
		// and the right one moves on to drawing a new pattern.
		screen = open(LockFragment.class, null);
		assertEquals("请输入手势密码", tip(screen));
		draw(screen, 0, 1, 2, 4);
		assertEquals("密码错误,还可以输入4次", tip(screen));
		draw(screen, 0, 1, 2, 5);
		assertEquals("请绘制新解锁图案", tip(screen));
	}

	@Test
	public void imageCacheServesSecondTime() throws Exception {
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		VolleyUtil.downImg("upload/rules/h3.png", first);
		// The drawable is still empty right after the call, so the first load waits for the
		// download.
		assertNull(first.getDrawable());
		until(() -> first.getDrawable() != null);
		// The memory cache is keyed by the full address from getImgUrl, not the relative path.
		assertNotNull(ImageCacheManager.getInstance().getBitmap(VolleyUtil.getImgUrl("upload/rules/h3.png")));
		// A new start empties the memory cache; the disk copy serves at once, with no request.
		VolleyUtil.initVolley(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		VolleyUtil.downImg("upload/rules/h3.png", second);
		// No wait here: the drawable must already be set when downImg returns.
		assertNotNull(second.getDrawable());
	}
}
