// Server replacement standing in for the app's backend: tokens, SMS codes, registration and logins, passwords,
// ID number, bound phone, plates, referral codes, feedback and other reports.
package stubserver;

import static stubserver.FuelServer.*;

import com.zalladex.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

final class Users {
	static JSONObject token(JSONObject p) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.add(t);
		return ok("", t);
	}

	/** postInfo, saveYj, xfjlFenxiang: kept in the server's log. */
	static JSONObject log(String method, JSONObject p, String msg) throws Exception {
		logs.add(new JSONObject(p.toString()).put("method", method).put("time", now("yyyy-MM-dd HH:mm:ss")));
		return ok(msg);
	}

	static JSONObject byPhone(String sjhm) {
		return find(new ArrayList<>(users.values()), "sjhm", sjhm);
	}

	static String phone(JSONObject p) {
		String s = p.optString("sjhm");
		check(s.matches("1\\d{10}"), "手机号码格式不正确!");
		return s;
	}

	static void sendCode(String sjhm) {
		String c = String.format("%06d", rnd.nextInt(1000000));
		codes.put(sjhm, c);
		sendSms(sjhm, c);
	}

	/** The latest code sent to the phone, whatever its type (the phone change sends it as "login" and checks it as "3"). */
	static void checkCode(JSONObject p) {
		check(!p.optString("yzm").isEmpty() && p.optString("yzm").equals(codes.get(p.optString("sjhm"))), "验证码错误!");
	}

	static JSONObject sendYzm(JSONObject p) {
		String sjhm = phone(p);
		sendCode(sjhm);
		JSONObject u = byPhone(sjhm);
		return u != null && !u.optString("cph").isEmpty() ? ok("验证码已发送!", u.optString("cph")) : ok("验证码已发送!");
	}

	static JSONObject view(JSONObject u) throws Exception {
		JSONObject v = new JSONObject(u, new String[] {"uid", "yhm", "sjhm", "cph", "cphlist", "jsbm", "wdjf", "ymbsl", "yhxm", "sfzh", "djmc", "fptt"});
		if (u.has("jyzid")) v.put("bdList", new JSONArray().put(station(u.getString("jyzid"))));
		return v;
	}

	static List<String> plates(JSONObject u) {
		List<String> l = new ArrayList<>(Arrays.asList(u.optString("cphlist").split(",")));
		l.remove("");
		return l;
	}

	/** login_JYQB: SMS login (an unknown phone gets an account, since the screen takes a plate) or, with reg=1, registration. */
	static JSONObject login(JSONObject p) throws Exception {
		String sjhm = p.optString("sjhm"), cph = p.optString("cph").toUpperCase();
		boolean reg = "1".equals(p.optString("reg"));
		checkCode(p);
		check(CommonUtil.isCph(cph), "车牌格式错误!");
		JSONObject u = byPhone(sjhm);
		if (reg) {
			check(u == null, "该手机号已注册!");
			check(!p.optString("kl").isEmpty(), "请输入登录密码!");
		}
		if (u == null) {
			String uid = String.valueOf(++seq);
			users.put(uid, u = newUser(uid, sjhm, p.optString("kl"), cph));
		}
		List<String> l = plates(u);
		if (!l.contains(cph)) l.add(cph);
		u.put("cph", cph).put("cphlist", String.join(",", l));
		return ok(reg ? "注册成功!" : "登录成功!", view(u));
	}

	static JSONObject login2(JSONObject p) throws Exception {
		JSONObject u = byPhone(p.optString("sjhm"));
		check(u != null && !p.optString("kl").isEmpty() && p.optString("kl").equals(u.optString("kl")), "手机号或密码错误!");
		return ok("登录成功!", view(u));
	}

	static JSONObject sendKl(JSONObject p) throws Exception {
		JSONObject u = byPhone(p.optString("sjhm"));
		check(u != null, "该手机号未注册!");
		if (u.optString("kl").isEmpty()) u.put("kl", String.format("%06d", rnd.nextInt(1000000)));
		sendSms(u.optString("sjhm"), u.optString("kl"));
		return ok("登录密码已通过短信发送到您的手机,请注意查收!");
	}

	static JSONObject adminLogin(JSONObject p) throws Exception {
		JSONObject u = find(new ArrayList<>(users.values()), "yhm", p.optString("yhm"));
		check(u != null && u.optString("jsbm").contains("JYQB_ADMIN") && p.optString("kl").equals(u.optString("kl")), "用户名或密码错误!");
		return ok("登录成功!", view(u));
	}

	static JSONObject changeKl(JSONObject p) throws Exception {
		JSONObject u = user(p);
		check(p.optString("oldkl").equals(u.optString("kl")), "原登录密码错误!");
		check(!p.optString("newkl").isEmpty(), "请输入新登录密码!");
		u.put("kl", p.optString("newkl"));
		return ok("登录密码修改成功!");
	}

	static JSONObject updateZfmm(JSONObject p) throws Exception {
		JSONObject u = user(p);
		check(p.optString("zfmm").equals(u.optString("zfmm")), "原支付密码错误!");
		check(p.optString("sfzh").isEmpty() || p.optString("sfzh").equalsIgnoreCase(u.optString("sfzh")), "身份证号码不正确!");
		check(!p.optString("newzfmm").isEmpty(), "请输入新的支付密码!");
		u.put("zfmm", p.optString("newzfmm")).put("defzfmm", "0");
		return ok("支付密码设置成功!");
	}

	/** Recovery resets the payment password to the default 888888 (variant B first checks the ID number). */
	static JSONObject sendZfmm(JSONObject p) throws Exception {
		JSONObject u = user(p);
		check(!p.has("sfzh") || !u.optString("sfzh").isEmpty() && p.optString("sfzh").equalsIgnoreCase(u.optString("sfzh")), "身份证号码不正确!");
		u.put("zfmm", "888888").put("defzfmm", "1");
		return ok("您的支付密码已重置为888888,请尽快修改!");
	}

	static JSONObject updateSfz(JSONObject p) throws Exception {
		JSONObject u = user(p);
		String n = p.optString("newsfzh").trim().toUpperCase(), old = u.optString("sfzh");
		check(n.matches("\\d{15}|\\d{17}[\\dX]"), "身份证号码格式不正确!");
		check(old.isEmpty() || old.equalsIgnoreCase(p.optString("sfzh")), "原身份证号码不正确!");
		u.put("sfzh", n).put("szmmbh", "1");
		return ok("身份证号码保存成功!");
	}

	static JSONObject checkSfz(JSONObject p) {
		JSONObject u = user(p);
		check(!u.optString("sfzh").isEmpty() && u.optString("sfzh").equalsIgnoreCase(p.optString("sfzh").trim()), "身份证号码不正确!");
		return ok("");
	}

	static JSONObject sendAppYzm(JSONObject p) {
		String sjhm = phone(p);
		JSONObject o = byPhone(sjhm);
		check(o == null || o.optString("uid").equals(p.optString("uid")), "该手机号已被绑定!");
		sendCode(sjhm);
		return ok("验证码已发送!");
	}

	static JSONObject changeSjhm(JSONObject p) throws Exception {
		JSONObject u = user(p);
		String sjhm = phone(p);
		checkCode(p);
		JSONObject o = byPhone(sjhm);
		check(o == null || o == u, "该手机号已被绑定!");
		if (u.optString("yhm").equals(u.optString("sjhm"))) u.put("yhm", sjhm);
		u.put("sjhm", sjhm);
		return ok("手机号变更成功!");
	}

	static JSONObject changeCph(JSONObject p) throws Exception {
		JSONObject u = user(p);
		String cph = p.optString("cph").trim().toUpperCase(), msg;
		List<String> l = plates(u);
		if ("add".equals(p.optString("optype"))) {
			check(CommonUtil.isCph(cph), "车牌格式错误!");
			check(!l.contains(cph), "该车牌已添加!");
			l.add(cph);
			u.put("cphlist", String.join(",", l));
			if (u.optString("cph").isEmpty()) u.put("cph", cph);
			msg = "车牌添加成功!";
		} else {
			check("edit".equals(p.optString("optype")), "操作类型错误!");
			check(l.contains(cph), "车牌不存在!");
			u.put("cph", cph);
			msg = "默认车牌设置成功!";
		}
		return ok(msg, new JSONObject().put("cph", u.optString("cph")).put("cphlist", u.optString("cphlist")));
	}

	static JSONObject share(JSONObject p) throws Exception {
		JSONObject u = user(p), s = cfg.getJSONObject("share");
		return ok("", new JSONObject().put("code", u.optString("code")).put("text", s.getString("text").replace("{code}", u.optString("code")))
				.put("hbje", s.getInt("hbje")));
	}

	static JSONObject saveTj(JSONObject p) throws Exception {
		JSONObject u = user(p);
		String tjm = p.optString("tjm").trim().toUpperCase();
		check(u.optString("jyqbtjm").isEmpty(), "您已填写过推荐码!");
		check(!tjm.equals(u.optString("code")), "不能填写自己的推荐码!");
		check(find(new ArrayList<>(users.values()), "code", tjm) != null, "推荐码不存在!");
		u.put("jyqbtjm", tjm);
		return ok("推荐码提交成功!");
	}
}
