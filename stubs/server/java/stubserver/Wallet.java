// Server replacement standing in for the app's backend: orders, wallet payments, consumption and recharge records,
// red packets, logs, and the station admin's list and confirmation.
package stubserver;

import static stubserver.FuelServer.*;

import com.zalladex.base.encode.Hex;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Wallet {
	static boolean near(double a, double b) {
		return Math.abs(a - b) < 0.01;
	}

	static List<JSONObject> newest(List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	static String or(String a, String b) {
		return a.isEmpty() ? b : a;
	}

	/** The discount for the user's next (payCount+1) payment at the station, from the data file's yhMap. */
	static double discount(JSONObject u, String jyzid) throws Exception {
		return cfg.getJSONObject("home").getJSONObject("yhMap").optDouble((u.optInt("payCount") + 1) + "_" + jyzid, 0);
	}

	/** The bonus ratio of the recharge tier worth fee (czjeTip/czjeBL), 0 when no tier matches. */
	static double ratio(double fee) throws Exception {
		JSONObject h = cfg.getJSONObject("home");
		String[] tip = h.getString("czjeTip").split(","), bl = h.getString("czjeBL").split(",");
		for (int i = 0; i < tip.length && i < bl.length; i++) if (near(Double.parseDouble(tip[i].split("/")[0]), fee)) return Double.parseDouble(bl[i]);
		return 0;
	}

	/** Checks a payment's discount, red packet and wallet part; returns the red packet to use up, or null. */
	static JSONObject checkPay(JSONObject u, JSONObject q, double ye, double yh) throws Exception {
		check(yh < discount(u, q.optString("jyzid")) + 0.01, "优惠金额有误!");
		JSONObject hb = null;
		double hbje = q.optDouble("hbje", 0);
		if (!q.optString("djqid").isEmpty() || hbje > 0) {
			hb = find(hbs, "djqid", q.optString("djqid"));
			check(hb != null && hb.optString("uid").equals(u.optString("uid")) && !"0".equals(hb.optString("sfyx")) && near(hb.optDouble("je", 0), hbje), "红包不可用!");
		}
		check(ye > -0.01, "红包金额超过消费金额!");
		check(ye < u.optDouble("zhye", 0) + 0.01, "余额不足!");
		return hb;
	}

	/** A consumption record (both name sets of server-api.md 9.2) for an order or wallet payment q, not yet stored. */
	static JSONObject draft(JSONObject u, JSONObject q, double zf, double ye) throws Exception {
		JSONObject st = station(q.optString("jyzid"));
		String sp = q.optString("sppzid"), mc = st != null ? st.getString("name") : or(q.optString("spfl"), "加油钱包");
		String yq = sp.isEmpty() ? q.optString("yqbm") : or(q.optString("spmc"), sp), t = now("yyyy-MM-dd HH:mm:ss");
		double total = money(q.optDouble("totalfee", 0));
		return new JSONObject().put("logid", "").put("ddh", q.optString("ddh")).put("uid", u.optString("uid")).put("sjhm", u.optString("sjhm"))
				.put("jyzid", q.optString("jyzid")).put("jyzmc", mc).put("ddmc", mc + " " + yq).put("yqbm", yq).put("yqmc", "")
				.put("cph", q.optString("cph")).put("yqlb", st != null ? st.getString("yqlb") : "")
				.put("xfje", total).put("zje", total).put("zfxfje", money(zf)).put("zfje", money(zf)).put("yexfje", money(ye)).put("yezfje", money(ye))
				.put("yhje", money(q.optDouble("yhje", 0))).put("hbje", money(q.optDouble("hbje", 0))).put("djqid", q.optString("djqid"))
				.put("xfsj", t).put("jyqxsj", t.substring(0, 16)).put("zfzt", "1").put("qrbz", "0").put("qrfpbz", "0").put("fptt", "")
				.put("sppzid", sp).put("tbts", "").put("tbtslab", sp.isEmpty() ? "" : "商品信息").put("btnMsg", "").put("tips", "");
	}

	/** Completes a payment: stores the record (paid, waiting for the nozzle/merchant), takes the wallet part, uses the red packet. */
	static JSONObject pay(JSONObject u, JSONObject q, JSONObject hb, double zf, double ye) throws Exception {
		JSONObject r = draft(u, q, zf, ye).put("logid", String.valueOf(++seq)).put("zfzt", "2");
		records.add(r);
		u.put("zhye", money(u.optDouble("zhye", 0) - ye)).put("payCount", u.optInt("payCount") + 1);
		if (hb != null) hb.put("sfyx", "0");
		return r;
	}

	static String sign(String s) throws Exception {
		return new String(Hex.encode(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))));
	}

	/** saveRequestDD_ZFBSJWX_JYQB: an unpaid recharge (JYQBCZ) or purchase (JYQBACXF) order with its payment parameters. */
	static JSONObject order(JSONObject p) throws Exception {
		JSONObject u = user(p);
		double fee = p.optDouble("fee", 0), total = p.optDouble("totalfee", 0), ye = p.optDouble("yefee", 0), yh = p.optDouble("yhje", 0);
		boolean cz = "JYQBCZ".equals(p.optString("feetype"));
		if (cz) {
			check(tokens.contains(p.optString("token")), "令牌无效,请重新打开应用!");
			check(fee > 0, "请选择充值金额!");
			check(near(yh, fee * ratio(fee)) && near(total, fee + yh), "赠送金额有误!");
		} else {
			check("JYQBACXF".equals(p.optString("feetype")), "费用类型错误!");
			check(total > 0 && fee > -0.01 && near(fee, total - ye - yh - p.optDouble("hbje", 0)), "订单金额有误!");
			checkPay(u, p, ye, yh);
		}
		String ddh = now("yyyyMMddHHmmss") + (++seq), name = cz ? "加油钱包充值" : "加油钱包消费", sum = String.format("%.2f", fee);
		String spec = "partner=\"" + cfg.getString("partner") + "\"&out_trade_no=\"" + ddh + "\"&subject=\"" + name + "\"&total_fee=\"" + sum + "\"";
		String nonce = UUID.randomUUID().toString().replace("-", ""), ts = String.valueOf(System.currentTimeMillis() / 1000);
		orders.put(ddh, p.put("ddh", ddh).put("zt", "0"));
		return ok("", new JSONObject().put("tradeNO", ddh).put("orderSpec", spec).put("signString", sign(spec))
				.put("partnerId", cfg.getString("partner")).put("prepayId", "wx" + ddh).put("packageweixin", "Sign=WXPay")
				.put("noncestr", nonce).put("timestamp", ts).put("sign", sign(ddh + nonce + ts))
				.put("remsg", "<p>订单号:" + ddh + "</p><p>请到加油站收银台支付<font color=\"red\">" + sum + "</font>元,完成" + name + "。</p>"));
	}

	/** saveDDState_JYQB: an unpaid order becomes paid once and takes effect; anything else is a harmless success. */
	static JSONObject paid(JSONObject p) throws Exception {
		JSONObject o = orders.get(p.optString("ddh"));
		if (o == null || !"0".equals(o.optString("zt"))) return ok("");
		JSONObject u = users.get(o.optString("uid"));
		double fee = o.optDouble("fee", 0), yh = o.optDouble("yhje", 0);
		if ("JYQBCZ".equals(o.optString("feetype"))) {
			boolean first = find(recharges, "uid", u.optString("uid")) == null;
			String fkfs = o.optString("fkfs");
			u.put("zhye", money(u.optDouble("zhye", 0) + fee + yh)).put("czzje", money(u.optDouble("czzje", 0) + fee))
					.put("zszje", money(u.optDouble("zszje", 0) + yh));
			recharges.add(new JSONObject().put("uid", u.optString("uid")).put("ddh", o.optString("ddh")).put("paytype", fkfs)
					.put("paytypename", "8".equals(fkfs) ? "支付宝" : "5".equals(fkfs) ? "微信支付" : "9".equals(fkfs) ? "加油站充值" : "其他")
					.put("czje", money(fee)).put("yhje", money(yh)).put("cjsj", now("yyyy-MM-dd HH:mm:ss")));
			JSONObject ref = find(new ArrayList<>(users.values()), "code", u.optString("jyqbtjm"));
			if (first && ref != null) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, 90);
				hbs.add(new JSONObject().put("djqid", String.valueOf(++seq)).put("uid", ref.optString("uid")).put("je", cfg.getJSONObject("share").getInt("hbje"))
						.put("sfyx", "1").put("jssj", String.format("%tF", c)).put("djqlysm", "推荐好友充值").put("glyhsj", u.optString("sjhm")));
			}
		} else {
			check(o.optDouble("yefee", 0) < u.optDouble("zhye", 0) + 0.01, "余额不足!");
			pay(u, o, find(hbs, "djqid", o.optString("djqid")), fee, o.optDouble("yefee", 0));
		}
		o.put("zt", "1");
		return ok("");
	}

	static JSONObject cancel(JSONObject p) throws Exception {
		JSONObject o = orders.get(p.optString("ddh"));
		if (o != null && "0".equals(o.optString("zt")) && o.optString("uid").equals(p.optString("uid"))) o.put("zt", "2");
		return ok("");
	}

	static JSONObject saveXfjl(JSONObject p) throws Exception {
		JSONObject u = user(p);
		check(p.optString("kl").equals(u.optString("zfmm")), "支付密码错误!");
		double fee = p.optDouble("fee", 0), total = p.optDouble("totalfee", 0), ye = money(fee - p.optDouble("hbje", 0));
		check(total > 0 && fee < total + 0.01, "消费金额有误!");
		return ok("", pay(u, p, checkPay(u, p, ye, total - fee), 0, ye));
	}

	/** The record found by logid (under the given key), else by ddh. */
	static JSONObject record(JSONObject p, String key) {
		JSONObject r = find(records, "logid", p.optString(key));
		return r != null ? r : find(records, "ddh", p.optString("ddh"));
	}

	static JSONObject detail(JSONObject p) throws Exception {
		JSONObject r = record(p, "xfid"), o = orders.get(p.optString("ddh"));
		if (r == null && o != null && !"JYQBCZ".equals(o.optString("feetype")))
			r = draft(users.get(o.optString("uid")), o, o.optDouble("fee", 0), o.optDouble("yefee", 0));
		check(r != null, "记录不存在!");
		return ok("", r);
	}

	/** appQerenXfjl_JYQB: the user names the nozzle (or the merchant confirms a product), possibly correcting the station. */
	static JSONObject confirm(JSONObject p) throws Exception {
		JSONObject r = record(p, "logid"), st = station(p.optString("jyzid"));
		check(r != null, "记录不存在!");
		if (st != null && !st.getString("id").equals(r.optString("jyzid")))
			r.put("ddmc", r.optString("ddmc").replace(r.optString("jyzmc"), st.getString("name"))).put("jyzmc", st.getString("name"))
					.put("jyzid", st.getString("id")).put("yqlb", st.getString("yqlb"));
		if (p.has("yqmc")) r.put("yqmc", p.optString("yqmc"));
		if ("12".contains(r.optString("zfzt"))) r.put("zfzt", "3");
		return ok(r.optString("sppzid").isEmpty() ? "油枪确认成功!" : "商户确认成功!");
	}

	static JSONObject fptt(JSONObject p) throws Exception {
		JSONObject u = user(p), r = find(records, "logid", p.optString("logid"));
		String t = p.optString("fptt").trim();
		check(!t.isEmpty(), "请填写发票抬头信息!");
		check(p.optString("logid").isEmpty() || r != null && r.optString("uid").equals(u.optString("uid")), "记录不存在!");
		if (r != null) r.put("fptt", t).put("qrfpbz", "1");
		if ("1".equals(p.optString("savemr"))) u.put("fptt", t);
		return ok("发票抬头保存成功!");
	}

	/** query_JYQB_log: consumption records (JYQBACXF, of one station when jyzid is given), recharge records (JYQBCZ, by paytype) or recharge totals per paytype (JYQBCZ_TOTAL). */
	static JSONObject logs(JSONObject p) throws Exception {
		JSONObject u = user(p), head = new JSONObject();
		String uid = u.optString("uid"), ft = p.optString("feetype"), pt = p.optString("paytype"), jz = p.optString("jyzid");
		List<JSONObject> rows = new ArrayList<>();
		double a = 0, b = 0;
		if ("JYQBACXF".equals(ft)) {
			for (JSONObject r : newest(records))
				if (uid.equals(r.optString("uid")) && (jz.isEmpty() || jz.equals(r.optString("jyzid")))) {
					rows.add(r);
					a += r.optDouble("zfxfje", 0) + r.optDouble("yexfje", 0);
					b += r.optDouble("xfje", 0) - r.optDouble("zfxfje", 0) - r.optDouble("yexfje", 0);
				}
			head.put("totalXf", money(a)).put("totalYh", money(b));
		} else if ("JYQBCZ".equals(ft)) {
			for (JSONObject r : newest(recharges))
				if (uid.equals(r.optString("uid")) && (pt.isEmpty() || pt.equals(r.optString("paytype")))) rows.add(r);
		} else {
			check("JYQBCZ_TOTAL".equals(ft), "费用类型错误!");
			Map<String, JSONObject> by = new LinkedHashMap<>();
			for (JSONObject r : recharges)
				if (uid.equals(r.optString("uid"))) {
					JSONObject t = by.get(r.optString("paytype"));
					if (t == null) by.put(r.optString("paytype"), t = new JSONObject(r, new String[] {"paytype", "paytypename"}).put("czje", 0));
					t.put("czje", money(t.optDouble("czje", 0) + r.optDouble("czje", 0)));
					a += r.optDouble("czje", 0);
					b += r.optDouble("yhje", 0);
				}
			rows.addAll(by.values());
			if (rows.isEmpty()) rows.add(new JSONObject().put("paytype", "").put("paytypename", ""));
			head.put("totalYe", u.optDouble("zhye", 0)).put("totalCz", money(a)).put("totalYh", money(b));
		}
		return page(p, rows, head);
	}

	/** query_HB_JYQB: the user's red packets, with the fields of both readers (server-api.md 9.1). */
	static JSONObject hb(JSONObject p) throws Exception {
		JSONObject u = user(p);
		List<JSONObject> rows = new ArrayList<>();
		double sum = 0;
		for (JSONObject h : newest(hbs))
			if (h.optString("uid").equals(u.optString("uid"))) {
				rows.add(h);
				sum += h.optDouble("je", 0);
			}
		return page(p, rows, new JSONObject().put("totalJe", sum));
	}

	/**
	 * query_JYQB_Jyz_log: the admin's station records of one day (today when date is empty), by grade, newest first;
	 * only those between starttime and endtime (yyyy-MM-dd HH:mm) when both fall on that day.
	 */
	static JSONObject jyzLog(JSONObject p) throws Exception {
		JSONObject u = user(p);
		String jyzid = p.optString("jyzid"), yq = p.optString("yqbm"), day = or(p.optString("date"), now("yyyy-MM-dd"));
		check(u.optString("jsbm").contains("JYQB_ADMIN") && u.optString("jyzid").equals(jyzid), "无权查看该加油站的记录!");
		boolean window = p.optString("starttime").startsWith(day + " ") && p.optString("endtime").startsWith(day + " ");
		String from = window ? p.optString("starttime") : day + " 00:00", to = window ? p.optString("endtime") : day + " 23:59";
		List<JSONObject> rows = new ArrayList<>();
		double sum = 0;
		for (JSONObject r : newest(records)) {
			String t = r.optString("xfsj");
			if (jyzid.equals(r.optString("jyzid")) && (yq.isEmpty() || yq.equals(r.optString("yqbm"))) && t.compareTo(from) >= 0 && t.compareTo(to + ":59") <= 0) {
				rows.add(r);
				sum += r.optDouble("xfje", 0);
			}
		}
		JSONObject head = new JSONObject().put("totalXf", money(sum)).put("starttime", from).put("endtime", to);
		if (rows.isEmpty()) return env(true, "", new JSONArray().put(head.put("xfsj", day + " 00:00:00").put("logid", "")), 0);
		return page(p, rows, head);
	}

	static JSONObject adminConfirm(JSONObject p) throws Exception {
		JSONObject u = user(p), r = find(records, "logid", p.optString("xfid"));
		check(u.optString("jsbm").contains("JYQB_ADMIN_2"), "您没有确认缴费的权限!");
		check(r != null && r.optString("jyzid").equals(u.optString("jyzid")), "记录不存在!");
		if (!"1".equals(r.optString("qrbz"))) r.put("qrbz", "1").put("zfzt", "4").put("qrr", u.optString("uid")).put("qrsj", now("yyyy-MM-dd HH:mm:ss"));
		return ok("确认缴费成功!");
	}
}
