// Server replacement standing in for the app's backend: home and payment-page data (server-api.md section 5) and stations.
package stubserver;

import static stubserver.FuelServer.*;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Home {
	static JSONObject home(JSONObject p) throws Exception {
		JSONObject h = new JSONObject(cfg.getJSONObject("home").toString()), u = users.get(p.optString("uid"));
		if (u == null) u = newUser("", "", "", "");
		int n = 0;
		for (JSONObject hb : hbs) if (hb.optString("uid").equals(u.optString("uid")) && !"0".equals(hb.optString("sfyx"))) n++;
		h.put("newdateInfo", new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date()))
				.put("jyzList", cfg.getJSONArray("stations")).put("djqCount", n);
		for (String k : new String[] {"zhye", "czzje", "zszje", "payCount", "defzfmm", "szmmbh", "jyqbtjm"}) h.put(k, u.get(k));
		return ok("", h);
	}

	/** queryJyzById: the station asked for, or the requesting admin's own when the id is empty. */
	static JSONObject jyz(JSONObject p) throws Exception {
		String id = p.optString("jyzid");
		if (id.isEmpty() && users.containsKey(p.optString("uid"))) id = users.get(p.optString("uid")).optString("jyzid");
		JSONObject s = station(id);
		check(s != null, "加油站不存在!");
		return ok("", s);
	}
}
