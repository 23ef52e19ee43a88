// Server replacement standing in for the app's backend (app.do, update check, apk download, images): transport,
// dispatch, envelope and the in-memory state; configuration is read from stubs/server-data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.zalladex.D;
import com.zalladex.base.encode.Hex;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FuelServer {
	static JSONObject cfg;
	static final Map<String, JSONObject> users = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
	static final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>();
	static final Map<String, JSONObject> last = new HashMap<>();
	/** Issued tokens outlive reset(): the app fetches one once per process start (server-api.md 4.1). */
	static final Set<String> tokens = new HashSet<>();
	static final List<JSONObject> records = new ArrayList<>(), recharges = new ArrayList<>(), hbs = new ArrayList<>(), logs = new ArrayList<>();
	static final Random rnd = new Random();
	static int seq;
	private static HttpServer server;

	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	public static synchronized void start() {
		if (server != null) return;
		try {
			cfg = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), "UTF-8"));
			reset();
			InetAddress host = InetAddress.getByName("www.fuelwallet.example");
			Executor pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "fuel-server");
				t.setDaemon(true);
				return t;
			});
			// https on 443 with the key the build makes in target/tls (app.do only there); plain http on 80 for the rest
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer t = HttpsServer.create(new InetSocketAddress(host, 443), 0);
			t.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer s = HttpServer.create(new InetSocketAddress(host, 80), 0);
			for (HttpServer each : new HttpServer[] {s, t}) {
				each.createContext("/", FuelServer::handle);
				each.setExecutor(pool);
				each.start();
			}
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clears users, codes, orders, records, balances, red packets and logs; the admin accounts come back from the data file. */
	public static synchronized void reset() {
		users.clear(); orders.clear(); codes.clear(); sms.clear();
		records.clear(); recharges.clear(); hbs.clear(); logs.clear();
		seq = 1000;
		try {
			JSONArray a = cfg.getJSONArray("admins");
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i);
				users.put(c.getString("uid"), newUser(c.getString("uid"), c.getString("sjhm"), c.getString("kl"), "")
						.put("yhm", c.getString("yhm")).put("jsbm", c.getString("jsbm")).put("jyzid", c.getString("jyzid")).put("yhxm", c.getString("yhxm")));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS the server "sent" to this phone (a code, or a password for sendKlBySjhm), or null. */
	public static synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	/** A copy of the newest order (zt "0" unpaid, "1" paid, "2" cancelled), or null. */
	public static synchronized JSONObject lastOrder() throws Exception {
		JSONObject o = null;
		for (JSONObject v : orders.values()) o = v;
		return o == null ? null : new JSONObject(o.toString());
	}

	/** What the app sent in its last app.do call of this method (decrypted parameters), or null. */
	public static synchronized JSONObject lastRequest(String method) {
		return last.get(method);
	}

	/** The release the update check offers (the data file's "release"); a test may change it in place. */
	public static JSONObject release() {
		return cfg.optJSONObject("release");
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
			byte[] body;
			if (path.equals("/app.do")) {
				if (!(ex instanceof HttpsExchange)) {
					ex.sendResponseHeaders(403, -1);
					return;
				}
				body = appDo(new String(read(ex.getRequestBody()), "UTF-8")).toString().getBytes("UTF-8");
			} else if (path.equals("/download_soft/android_jyqb.jsp")) {
				body = new JSONArray().put(cfg.getJSONObject("release")).toString().getBytes("UTF-8");
			} else if (path.equals("/util/upfile")) {
				StringBuilder b = new StringBuilder();
				while (b.length() < 16384) b.append("jyqb ").append(cfg.getJSONObject("release").getString("verName")).append(" update package\n");
				body = b.toString().getBytes("UTF-8");
				type = "application/vnd.android.package-archive";
			} else {
				body = png(path.hashCode() & 0x7f7f7f);
				type = "image/png";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static JSONObject appDo(String body) {
		try {
			Map<String, String> f = form(body);
			JSONObject p;
			try {
				Cipher c = Cipher.getInstance(D.e());
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(D.d().getBytes(), D.e()));
				p = new JSONObject(form(new String(c.doFinal(Hex.decode(f.get("mm").toLowerCase().getBytes())), "UTF-8")));
			} catch (Exception e) {
				throw new Fail("参数错误!");
			}
			p.put("_tempid", f.get("tempid")).put("_version", f.get("version"));
			synchronized (FuelServer.class) {
				last.put(f.get("method"), p);
				return dispatch(f.get("method"), p);
			}
		} catch (Fail e) {
			return env(false, e.getMessage(), new JSONArray(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return env(false, "对不起,系统服务异常!", new JSONArray(), 0);
		}
	}

	static JSONObject dispatch(String m, JSONObject p) throws Exception {
		switch (m) {
			case "qfToken_JYQB": return Users.token(p);
			case "postInfo": return Users.log("postInfo", p, "");
			case "sendYzm_JYQB": return Users.sendYzm(p);
			case "login_JYQB": return Users.login(p);
			case "login_JYQB2": return Users.login2(p);
			case "sendKlBySjhm": return Users.sendKl(p);
			case "login_admin_JYQB": return Users.adminLogin(p);
			case "changeKl": return Users.changeKl(p);
			case "updateZfmm_JYQB": return Users.updateZfmm(p);
			case "sendZfmm_JYQB": return Users.sendZfmm(p);
			case "updateSfz_JYQB": return Users.updateSfz(p);
			case "checkSfz_JYQB": return Users.checkSfz(p);
			case "sendAppYzm": return Users.sendAppYzm(p);
			case "checkAppYzm": Users.checkCode(p); return ok("验证通过!");
			case "changeBdSjhm": return Users.changeSjhm(p);
			case "changeCph": return Users.changeCph(p);
			case "saveYj": return Users.log("saveYj", p, "感谢您的反馈!");
			case "getShare_JYQB": return Users.share(p);
			case "saveTJ_JYQB": return Users.saveTj(p);
			case "getHomeData_JYQB": return Home.home(p);
			case "queryJyzById": return Home.jyz(p);
			case "saveRequestDD_ZFBSJWX_JYQB": return Wallet.order(p);
			case "saveDDState_JYQB": return Wallet.paid(p);
			case "cancelDD": return Wallet.cancel(p);
			case "saveXfjl_JYQB": return Wallet.saveXfjl(p);
			case "check_DDMX_JYQB": return Wallet.detail(p);
			case "appQerenXfjl_JYQB": return Wallet.confirm(p);
			case "setXFFptt_JYQB": return Wallet.fptt(p);
			case "xfjlFenxiang": return Users.log("xfjlFenxiang", p, "");
			case "query_JYQB_log": return Wallet.logs(p);
			case "query_HB_JYQB": return Wallet.hb(p);
			case "query_JYQB_Jyz_log": return Wallet.jyzLog(p);
			case "updateXfjl_Admin_JYQB": return Wallet.adminConfirm(p);
			default: throw new Fail("未知的方法:" + m);
		}
	}

	static JSONObject env(boolean success, String msg, JSONArray list, int total) {
		try {
			return new JSONObject().put("success", success).put("totalCount", total).put("list", list).put("message", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject ok(String msg, Object... rows) {
		JSONArray a = new JSONArray();
		for (Object r : rows) a.put(r);
		return env(true, msg, a, rows.length);
	}

	/** One page (pageIndex from 1, pageSize or rows, default 10) of all rows; head goes onto the page's first row; totalCount is the full count. */
	static JSONObject page(JSONObject p, List<JSONObject> rows, JSONObject head) throws Exception {
		int size = p.optInt("pageSize", p.optInt("rows", 10)), from = (Math.max(1, p.optInt("pageIndex", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			JSONObject r = new JSONObject(rows.get(i).toString());
			for (Iterator<String> k = head.keys(); i == from && k.hasNext(); ) {
				String n = k.next();
				r.put(n, head.get(n));
			}
			a.put(r);
		}
		return env(true, "", a, rows.size());
	}

	static void check(boolean ok, String msg) {
		if (!ok) throw new Fail(msg);
	}

	static JSONObject newUser(String uid, String sjhm, String kl, String cph) throws Exception {
		return new JSONObject().put("uid", uid).put("yhm", sjhm).put("sjhm", sjhm).put("kl", kl).put("cph", cph).put("cphlist", cph)
				.put("jsbm", "").put("wdjf", "0").put("ymbsl", "0").put("yhxm", "").put("sfzh", "").put("djmc", "油米").put("fptt", "")
				.put("zfmm", "888888").put("defzfmm", "1").put("szmmbh", "0").put("zhye", 0).put("czzje", 0).put("zszje", 0)
				.put("payCount", 0).put("code", "TJ" + uid).put("jyqbtjm", "");
	}

	static JSONObject user(JSONObject p) {
		JSONObject u = users.get(p.optString("uid"));
		check(u != null, "请先登录!");
		return u;
	}

	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) if (!value.isEmpty() && value.equals(o.optString(key))) return o;
		return null;
	}

	static JSONObject station(String id) throws Exception {
		JSONArray a = cfg.getJSONArray("stations");
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
		return null;
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	static void sendSms(String phone, String text) {
		sms.put(phone, text);
		System.out.println("SMS to " + phone + ": " + text);
	}

	/** A placeholder picture: one solid ellipse of the given colour on white, 64x32, written as a plain RGB PNG. */
	static byte[] png(int rgb) throws Exception {
		int w = 64, h = 32;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				double dx = (x - 31.5) / 28, dy = (y - 15.5) / 13;
				int c = dx * dx + dy * dy <= 1 ? rgb : 0xffffff, i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (c >> 16);
				raw[i + 1] = (byte) (c >> 8);
				raw[i + 2] = (byte) c;
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] {8, 2, 0, 0, 0});
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
