/*
 * Sends the app's requests to one fixed server endpoint and loads images from URLs. Each request
 * helper fills a string map from its arguments, `M.localInfo` and a few static fields of other
 * classes, then calls `post`. Some helpers first reject empty input by calling the handler's
 * `onFailure`, in which case nothing is sent. `post` checks connectivity, shows or hides the
 * `MainActivity` network status, and passes the map through `initBaseParams`. `initBaseParams`
 * folds every business field into one encoded string under "mm" and adds fixed client fields. The
 * image helpers and `initVolley` do not go through `post`.
 */
package com.zalladex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalladex.base.LocalM;
import com.zalladex.base.volley.BaseHttpHandler;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.base.volley.HttpUtil;
import com.zalladex.base.volley.RequestManager;
import com.zalladex.base.volley.images.ImageCacheManager;
import com.ok619.jyqb.JyqbApp;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.adapter.AdminAdapter;
import com.ok619.jyqb.fragment.PayLogFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * volley工具类
 * 
 */
public class VolleyUtil
{

	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes, the disk cache size that `initVolley` hands to
	 * `ImageCacheManager`.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100;// PNG is lossless so quality is ignored but must be provided

	/**
	 * Turns a stored image reference into a full URL; `url` must be non-null because `indexOf` is
	 * called on it first.
	 */
	public static String getImgUrl(String url)
	{
		// A match at index 0 is not taken, so a string starting with "savePath=" skips extraction
		// and keeps its full text. For "a.do?savePath=b/c.png", `url` becomes whatever
		// `getParameterMap` returns for "savePath".
		if (url.indexOf("savePath=") > 0)
		{
			Map<String, String> maps = CommonUtil.getParameterMap(url);
			url = maps.get("savePath");
		}

		if (!url.startsWith("http://"))
		{
			url = "http://images.fuelwallet.example/" + url;
		}
		return url;
	}

	/**
	 * Loads the image asynchronously through `HttpUtil.loadimg` after normalizing the URL with
	 * `getImgUrl`. The raw URL is logged before the request.
	 */
	public static void downImg(String url, final ImageView img)
	{
		L.e("下载头像开始", url);
		HttpUtil.loadimg(getImgUrl(url), new BaseHttpHandler()
		{
			// Only the success callback is overridden here; `img` is captured by the anonymous
			// handler, which is why the parameter is final.
			@Override
			public void onSuccess(Bitmap obj)
			{
				img.setImageBitmap(obj);
				L.e("下载头像成功", "---------");
			}
		});
	}

	/**
	 * 初始化volley
	 * 
	 * @param context
	 */
	public static void initVolley(Context context)
	{
		// Initializes `RequestManager` with the context. It then configures the
		// `ImageCacheManager` singleton with the package code path and the three disk-cache
		// constants declared above.
		RequestManager.init(context);
		ImageCacheManager.getInstance().init(context, context.getPackageCodePath(), DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
	}

	/**
	 * 初始化请求数据,参数经LocalM.m处理后放入mm
	 * 
	 * @param method
	 * @param params
	 * @return
	 */
	private static Map<String, String> initBaseParams(String method, Map<String, String> params)
	{
		// A null map is allowed; the location fields and the fixed fields are still sent.
		if (params == null)
		{
			params = new HashMap<String, String>();
		}

		// Location is added to every request here, inside "mm". Callers that already put
		// "maptype", "x" or "y" are overwritten with the same values.
		params.put("maptype", "baidu");
		params.put("x", M.localInfo.getLocalx() + "");
		params.put("y", M.localInfo.getLocaly() + "");

		String mm = "";
		// Joins entries as key=value pairs separated by "&". The order follows `HashMap` iteration
		// and is not guaranteed.
		for (Map.Entry<String, String> en : params.entrySet())
		{
			String val = en.getValue();
			// Null values are dropped entirely, key included; an empty string is still sent as
			// "key=".
			if (val == null) continue;

			// The separator is added only once `mm` already holds a pair, so the first kept entry
			// gets no leading "&".
			if (CommonUtil.isNotEmpty(mm))
			{
				mm += "&";
			}
			try
			{
				// Only the value is URL-encoded, not the key: "nr"="a b&c" becomes "nr=a+b%26c".
				mm = mm + en.getKey() + "=" + URLEncoder.encode(val, "UTF-8");
			} catch (Exception e)
			{
				L.e("initBaseParams", "请求参数编码出错");
			}
		}
		// The same map object the caller passed in is cleared and refilled, so after the call it
		// holds only these six entries.
		params.clear();
		params.put("method", method);
		// The whole joined string goes out under "mm" after passing through `LocalM.m`; all
		// business fields travel only inside it.
		params.put("mm", LocalM.m(mm));
		params.put("ostype", "android");
		params.put("version", JyqbApp.instance.vname);
		params.put("softtype", "jyqb");
		params.put("tempid", M.localInfo.getTempid());
		return params;
	}

	/**
	 * 根据jyzid查询
	 * 
	 * @param jyzid
	 * @param httpHandler
	 */
	public static void queryJyzById(String jyzid, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("jyzid", jyzid);

		post("queryJyzById", params, httpHandler);
	}

	/**
	 * 请求首页信息
	 * 
	 * @param httpHandler
	 */
	public static void getHomeData(HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();

		// "gglx" is always the fixed string "11" for this request.
		params.put("gglx", "11");
		params.put("uid", M.localInfo.getUid());

		post("getHomeData_JYQB", params, httpHandler);
	}

	/**
	 * 管理员更新消费记录
	 * 
	 * @param xfid
	 * @param httpHandler
	 */
	public static void updateXfjl_Admin_JYQB(String xfid, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("xfid", xfid);
		params.put("uid", M.localInfo.getUid());

		post("updateXfjl_Admin_JYQB", params, httpHandler);
	}

	/**
	 * 发送位置信息
	 * 
	 * @param httpHandler
	 */
	public static void postInfo(HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();

		// "maptype", "x" and "y" are also added by `initBaseParams`, which overwrites them with
		// the same values; "city", "yhm" and "sjhm" are sent only from here.
		params.put("maptype", "baidu");
		params.put("x", M.localInfo.getLocalx() + "");
		params.put("y", M.localInfo.getLocaly() + "");
		params.put("city", M.localInfo.getCity());
		params.put("uid", M.localInfo.getUid());
		params.put("yhm", M.localInfo.getYhm());
		params.put("sjhm", M.localInfo.getSjhm());

		post("postInfo", params, httpHandler);
	}

	/**
	 * 生成支付请求
	 * 
	 * @param fkfs
	 * @param totalfee
	 * @param yefee
	 * @param jyzid
	 * @param yqbm
	 * @param hbje
	 * @param djqid
	 * @param cph
	 * @param info
	 * @param httpHandler
	 */
	public static void saveRequestDD_JYQB_ZFBSJWX(String fkfs, double totalfee, double yefee, String jyzid, String yqbm, double hbje, String djqid, String cph, JSONObject info, HttpHandler httpHandler)
	{
		// Builds a payment order with feetype "JYQBACXF" on the endpoint shared with the recharge
		// overloads below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("totalfee", "" + totalfee);
		params.put("yefee", "" + yefee);
		// "fee" is derived: totalfee 200, yefee 50, `getYhje()` 10 and hbje 5 give "135.0". The
		// values are doubles, so the string carries a ".0" suffix.
		params.put("fee", "" + (totalfee - yefee - M.localInfo.getYhje() - hbje));
		params.put("yhje", "" + M.localInfo.getYhje());
		params.put("fkfs", fkfs);
		// "syye" is sent only when `yefee` is positive; with 0 or a negative value the key is
		// absent.
		if (yefee > 0)
		{
			params.put("syye", "1");
		}
		params.put("yqbm", yqbm);
		params.put("feetype", "JYQBACXF");
		params.put("jyzid", jyzid);
		params.put("hbje", "" + hbje);
		// String concatenation turns a null `djqid` into the text "null". A null `cph` or `yqbm`
		// stays null and is later dropped by `initBaseParams`.
		params.put("djqid", djqid + "");
		params.put("cph", cph);

		// The four goods fields are sent only when `info` has a non-empty "sppzid"; "spfl" takes
		// its value from the "spsjmc" key of `info`.
		if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "sppzid")))
		{
			params.put("sppzid", CommonUtil.getString(info, "sppzid"));
			params.put("spmc", CommonUtil.getString(info, "spmc"));
			params.put("spfl", CommonUtil.getString(info, "spsjmc"));
			params.put("otherinfo", CommonUtil.getString(info, "otherinfo"));
		}

		post("saveRequestDD_ZFBSJWX_JYQB", params, httpHandler);
	}

	/**
	 * 生成钱包消费记录
	 * 
	 * @param kl
	 * @param fee
	 * @param totalfee
	 * @param jyzid
	 * @param yqbm
	 * @param hbje
	 * @param djqid
	 * @param cph
	 * @param info
	 * @param httpHandler
	 */
	public static void saveXfjl_JYQB(String kl, double fee, double totalfee, String jyzid, String yqbm, double hbje, String djqid, String cph, JSONObject info, HttpHandler httpHandler)
	{
		// Records a consumption for the account with "syye" always "1". Unlike the order above, no
		// "feetype" is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("fee", fee + "");
		params.put("kl", kl + "");
		params.put("totalfee", totalfee + "");
		// Both amounts are derived: fee 180, totalfee 200 and hbje 5 give "yefee" "175.0" and
		// "yhje" "20.0".
		params.put("yefee", (fee - hbje) + "");
		params.put("yhje", (totalfee - fee) + "");
		params.put("syye", "1");
		params.put("yqbm", yqbm);
		params.put("jyzid", jyzid);
		params.put("hbje", "" + hbje);
		params.put("djqid", djqid + "");
		params.put("cph", cph);
		if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "sppzid")))
		{
			params.put("sppzid", CommonUtil.getString(info, "sppzid"));
			params.put("spmc", CommonUtil.getString(info, "spmc"));
			params.put("spfl", CommonUtil.getString(info, "spsjmc"));
			params.put("otherinfo", CommonUtil.getString(info, "otherinfo"));
		}

		post("saveXfjl_JYQB", params, httpHandler);
	}

	/**
	 * 生成支付请求,充值使用
	 * 
	 * @param fee 充值金额
	 * @param fkfs 支付方式
	 * @param httpHandler
	 */
	public static void saveRequestDD_JYQB_ZFBSJWX(double fee, String fkfs, HttpHandler httpHandler)
	{
		// Uses the stored `getPayjyzid()` as the station id and otherwise behaves exactly like the
		// four-argument overload.
		saveRequestDD_JYQB_ZFBSJWX(fee, fkfs, M.localInfo.getPayjyzid(), httpHandler);
	}

	/**
	 * 生成支付请求,充值使用
	 * 
	 * @param fee
	 * @param fkfs
	 * @param jyzid
	 * @param httpHandler
	 */
	public static void saveRequestDD_JYQB_ZFBSJWX(double fee, String fkfs, String jyzid, HttpHandler httpHandler)
	{
		// Builds a recharge order. "totalfee" may exceed "fee" when the amount matches one of the
		// configured bonus tiers.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("fee", fee + "");

		double totalfee = fee;//初始金额
		// The two settings are parallel comma-separated lists: entry i of the tips pairs with
		// ratio i.
		String[] czjeTip = M.localInfo.getCzjeTip().split(",");
		String[] czjeBL = M.localInfo.getCzjeBL().split(",");
		// Pairs are read only up to the shorter list, so surplus tips or ratios are ignored.
		for (int i = 0; i < czjeTip.length && i < czjeBL.length; i++)
		{
			String tip = czjeTip[i];
			// When a tip contains "/" after its first character, only the part before it is
			// compared, so "100/x" compares as "100".
			if (tip.indexOf("/") > 0)
			{
				tip = tip.split("/")[0];
			}
			// The first tip equal to `CommonUtil.fd(fee, "")` wins, and the loop stops there. If
			// no tip matches, `totalfee` stays equal to `fee`.
			if (CommonUtil.fd(fee, "").equals(tip))//如果在赠送提示中,那么设置赠送比例
			{
				// Tips "100/x,200" with ratios "0.05,0.1" and fee 200 (formatted as "200") match
				// the second pair: 200 + 200 * 0.1 = 220.0. A ratio that is not numeric throws
				// `NumberFormatException` here.
				totalfee += (Double.parseDouble(tip) * Double.parseDouble(czjeBL[i]));//充值总金额加上 初始金额*赠送比例
				break;
			}
		}

		params.put("token", M.localInfo.getToken());
		params.put("fkfs", fkfs);
		params.put("totalfee", totalfee + "");
		// "yhje" is the bonus alone: 220.0 - 200.0 gives "20.0", and 0.0 when no tier matched.
		params.put("yhje", (totalfee - fee) + "");
		params.put("yefee", "0");
		params.put("jyzid", jyzid);
		params.put("feetype", "JYQBCZ");

		post("saveRequestDD_ZFBSJWX_JYQB", params, httpHandler);
	}

	/**
	 * 查询钱包充值记录
	 * 
	 * @param paytype
	 * @param pageIndex
	 * @param httpHandler
	 */
	public static void query_JYQB_JYQBCZ_log(String paytype, int pageIndex, HttpHandler httpHandler)
	{
		// Three helpers share the "query_JYQB_log" endpoint and differ only in "feetype" and
		// paging. This one filters by `paytype` with 10 rows per page.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("feetype", "JYQBCZ");
		params.put("paytype", paytype);
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");

		post("query_JYQB_log", params, httpHandler);
	}

	/**
	 * 管理员充值查询
	 * 
	 * @param pageIndex
	 * @param httpHandler
	 */
	public static void query_JYQB_Jyz_log(int pageIndex, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("jyzid", M.localInfo.getAdminYzid());
		params.put("yqbm", M.localInfo.getAdminYqbm());
		// The date and time filters are read from static fields of `AdminAdapter` at call time, so
		// they must be set before this is called.
		params.put("date", AdminAdapter.querydate);
		params.put("starttime", AdminAdapter.querystarttime);
		params.put("endtime", AdminAdapter.queryendtime);
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");

		post("query_JYQB_Jyz_log", params, httpHandler);
	}

	/**
	 * 手动确认订单状态
	 * 
	 * @param ddh
	 * @param httpHandler
	 */
	public static void saveDDState_JYQB(String ddh, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("ddh", ddh);

		post("saveDDState_JYQB", params, httpHandler);
	}

	/**
	 * 取消订单
	 * 
	 * @param ddh
	 * @param httpHandler
	 */
	public static void cancelDD(String ddh, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("ddh", ddh);

		post("cancelDD", params, httpHandler);
	}

	/**
	 * 查询消费记录
	 * 
	 * @param pageIndex
	 * @param httpHandler
	 */
	public static void query_JYQB_JYQBACXF_log(int pageIndex, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("feetype", "JYQBACXF");
		// The station filter is read from the static `PayLogFragment.jyzid` at call time; a null
		// value is dropped from the request.
		params.put("jyzid", PayLogFragment.jyzid);
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");

		post("query_JYQB_log", params, httpHandler);
	}

	/**
	 * 用户充值总记录
	 * 
	 * @param pageIndex
	 * @param httpHandler
	 */
	public static void query_JYQBCZ_TOTAL_log(int pageIndex, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("feetype", "JYQBCZ_TOTAL");
		params.put("pageIndex", pageIndex + "");
		// The total view uses 100 rows per page instead of the 10 used by the other list queries.
		params.put("pageSize", "100");

		post("query_JYQB_log", params, httpHandler);
	}

	/**
	 * 查询红包
	 * 
	 * @param pageIndex
	 * @param httpHandler
	 */
	public static void query_HB_JYQB(int pageIndex, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");

		post("query_HB_JYQB", params, httpHandler);
	}

	/**
	 * 钱包登陆
	 * 
	 * @param sjhm
	 * @param yzm
	 * @param cph
	 * @param httpHandler
	 */
	public static void loginJYQB(String sjhm, String yzm, String cph, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		// Checks run in order and only the first failure is reported through `onFailure`,
		// synchronously, with no request sent.
		if (CommonUtil.isEmpty(sjhm))
		{
			httpHandler.onFailure(new Throwable("请输入手机号!"));
		} else if (CommonUtil.isEmpty(yzm))
		{
			httpHandler.onFailure(new Throwable("请输入短信验证码!"));
		} else if (CommonUtil.isEmpty(cph))
		{
			httpHandler.onFailure(new Throwable("请输入车牌号!"));
		} else if (!CommonUtil.isCph(cph))
		{
			httpHandler.onFailure(new Throwable("车牌格式错误!"));
		} else
		{
			params.put("sjhm", sjhm);
			params.put("yzm", yzm);
			params.put("cph", cph);

			post("login_JYQB", params, httpHandler);
		}
	}

	/**
	 * 注册钱包
	 * 
	 * @param sjhm
	 * @param yzm
	 * @param cph
	 * @param kl
	 * @param httpHandler
	 */
	public static void register_JYQB(String sjhm, String yzm, String cph, String kl, HttpHandler httpHandler)
	{
		// Empty `kl` is checked before `yzm` here, the reverse of where `loginJYQB` would put it.
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(sjhm))
		{
			httpHandler.onFailure(new Throwable("请输入手机号!"));
		} else if (CommonUtil.isEmpty(kl))
		{
			httpHandler.onFailure(new Throwable("请输入登录密码!"));
		} else if (CommonUtil.isEmpty(yzm))
		{
			httpHandler.onFailure(new Throwable("请输入短信验证码!"));
		} else if (CommonUtil.isEmpty(cph))
		{
			httpHandler.onFailure(new Throwable("请输入车牌号!"));
		} else if (!CommonUtil.isCph(cph))
		{
			httpHandler.onFailure(new Throwable("车牌格式错误!"));
		} else
		{
			params.put("sjhm", sjhm);
			params.put("yzm", yzm);
			params.put("cph", cph);
			// Registration posts to the same "login_JYQB" method as `loginJYQB`, distinguished
			// only by "reg" = "1" and the extra "kl".
			params.put("reg", "1");
			params.put("kl", kl);
			post("login_JYQB", params, httpHandler);
		}
	}

	/**
	 * 管理员登陆
	 * 
	 * @param yhm
	 * @param kl
	 * @param httpHandler
	 */
	public static void login_admin_JYQB(String yhm, String kl, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(yhm))
		{
			httpHandler.onFailure(new Throwable("请输入用户名!"));
		} else if (CommonUtil.isEmpty(kl))
		{
			httpHandler.onFailure(new Throwable("请输入登录密码!"));
		} else
		{
			params.put("yhm", yhm);
			params.put("kl", kl);

			post("login_admin_JYQB", params, httpHandler);
		}
	}

	/**
	 * 修改支付密码
	 * 
	 * @param kl
	 * @param newkl
	 * @param oldmb
	 * @param httpHandler
	 */
	public static void updateZfmm(String kl, String newkl, String oldmb, HttpHandler httpHandler)
	{
		// `oldmb` is not checked and is sent as given; a null value is dropped from "mm".
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(kl))
		{
			httpHandler.onFailure(new Throwable("请输入原支付密码,默认为888888!"));
		} else if (CommonUtil.isEmpty(newkl))
		{
			httpHandler.onFailure(new Throwable("请输入新的支付密码!"));
		} else
		{
			params.put("uid", M.localInfo.getUid());
			params.put("newzfmm", newkl);
			params.put("zfmm", kl);
			params.put("oldmb", oldmb);

			post("updateZfmm_JYQB", params, httpHandler);
		}
	}

	/**
	 * 修改支付密码,附带yhmx和sfzh
	 * 
	 * @param kl
	 * @param newkl
	 * @param yhmx
	 * @param sfzh
	 * @param httpHandler
	 */
	public static void updateZfmm(String kl, String newkl, String yhmx, String sfzh, HttpHandler httpHandler)
	{
		// Same endpoint as the overload above, but it sends "yhmx" and "sfzh" instead of "oldmb",
		// neither of them checked.
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(kl))
		{
			httpHandler.onFailure(new Throwable("请输入原支付密码,默认为888888!"));
		} else if (CommonUtil.isEmpty(newkl))
		{
			httpHandler.onFailure(new Throwable("请输入新的支付密码!"));
		} else
		{
			params.put("uid", M.localInfo.getUid());
			params.put("newzfmm", newkl);
			params.put("zfmm", kl);
			params.put("yhmx", yhmx);
			params.put("sfzh", sfzh);

			post("updateZfmm_JYQB", params, httpHandler);
		}
	}

	/**
	 * 登陆成功后修改车牌号
	 * 
	 * @param cph
	 * @param optype
	 * @param httpHandler
	 */
	public static void changeCph(String cph, String optype, HttpHandler httpHandler)
	{
		// No argument is checked; null `cph` or `optype` values are dropped from the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("cph", cph);
		params.put("optype", optype);

		post("changeCph", params, httpHandler);
	}

	/***
	 * 登陆成功后修改密码
	 * 
	 * @param kl
	 * @param newkl
	 * @param httpHandler
	 */
	public static void changeKl(String kl, String newkl, HttpHandler httpHandler)
	{
		// The argument names map to different keys: `kl` goes out as "oldkl" and `newkl` as
		// "newkl".
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(kl))
		{
			httpHandler.onFailure(new Throwable("请输入原登录密码!"));
		} else if (CommonUtil.isEmpty(newkl))
		{
			httpHandler.onFailure(new Throwable("请输入新登录密码!"));
		} else
		{
			params.put("uid", M.localInfo.getUid());
			params.put("newkl", newkl);
			params.put("oldkl", kl);

			post("changeKl", params, httpHandler);
		}
	}

	/**
	 * 保存意见反馈
	 * 
	 * @param nr
	 * @param httpHandler
	 */
	public static void saveYj(String nr, HttpHandler httpHandler)
	{
		if (CommonUtil.isEmpty(nr))
		{
			httpHandler.onFailure(new Throwable("请输入您要反馈内容!"));
		} else
		{
			Map<String, String> params = new HashMap<String, String>();
			// A fixed suffix ending in "android" is appended to the text before sending.
			params.put("nr", nr + "---来自" + "android");
			params.put("jylx", "jyqb");
			params.put("uid", M.localInfo.getUid());
			params.put("yhm", M.localInfo.getYhm());

			post("saveYj", params, httpHandler);
		}
	}

	/**
	 * 找回支付密码
	 * 
	 * @param oldmb
	 * @param httpHandler
	 */
	public static void findZfmm(String oldmb, HttpHandler httpHandler)
	{
		// Both `findZfmm` overloads post to "sendZfmm_JYQB" with no validation. This one sends
		// "oldmb"; the next sends "yhmx" and "sfzh".
		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", M.localInfo.getUid());
		params.put("oldmb", oldmb);

		post("sendZfmm_JYQB", params, httpHandler);
	}

	public static void findZfmm(String yhmx, String sfzh, HttpHandler httpHandler)
	{
		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", M.localInfo.getUid());
		params.put("yhmx", yhmx);
		params.put("sfzh", sfzh);

		post("sendZfmm_JYQB", params, httpHandler);
	}

	/**
	 * 快速请求 method: 请求方法 , params:请求参数 , httpHandler: 请求回调
	 */
	public static void post(String method, Map<String, String> params, BaseHttpHandler httpHandler)
	{
		// Every request helper ends here. With no network, `onFailure` runs synchronously and
		// nothing is sent.
		if (!CommonUtil.isNetworkConnected(JyqbApp.instance))
		{
			httpHandler.onFailure(new Throwable("没有可用网络,请检查网络是否打开!"));
			// The status view is updated only when the top activity is a `MainActivity`;
			// `instanceof` is false for null, so any other case does nothing.
			if (MainActivity.topActivity != null && MainActivity.topActivity instanceof MainActivity)
			{
				((MainActivity) MainActivity.topActivity).showNetStatus();
			}
		} else
		{
			if (MainActivity.topActivity != null && MainActivity.topActivity instanceof MainActivity)
			{
				((MainActivity) MainActivity.topActivity).hideNetStatus();
			}
			// All methods go to the same URL; the server-side method is chosen only by the
			// "method" field that `initBaseParams` adds.
			HttpUtil.post("https://www.fuelwallet.example/app.do", initBaseParams(method, params), httpHandler);
		}
	}

	/**
	 * This overload skips the empty-input checks of the three-argument version and calls
	 * "login_JYQB2" with "sjhm" and "kl".
	 */
	public static void loginJYQB(String sjhm,String kl, HttpHandler httpHandler) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("sjhm", sjhm);
		params.put("kl", kl);
	
		post("login_JYQB2", params, httpHandler);
	}

	/**
	 * Takes a `BaseHttpHandler` directly, matching `post`'s parameter type; only an empty `sjhm`
	 * is rejected.
	 */
	public static void sendKlBySjhm(String sjhm, BaseHttpHandler httpHandler) {
		if (CommonUtil.isEmpty(sjhm))
		{
			httpHandler.onFailure(new Throwable("请输入您绑定的手机号!"));
		} else
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("sjhm", sjhm);

			post("sendKlBySjhm", params, httpHandler);
		}
	}

	public static void sendAppYzm(String sjhm, String yzmtype, HttpHandler httpHandler) {
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(sjhm))
		{
			httpHandler.onFailure(new Throwable("请输入手机号!"));

		} else
		{
			params.put("sjhm", sjhm);
			params.put("yzmtype", yzmtype);
			params.put("uid", M.localInfo.getUid());
			// `yzmtype` "login" goes to "sendYzm_JYQB"; any other value, including null, goes to
			// "sendAppYzm". "yzmtype" and "uid" are sent in both cases.
			if("login".equals(yzmtype))//如果是登录验证码
			{
				post("sendYzm_JYQB", params, httpHandler);
			}else//发送短信验证码
			{
				post("sendAppYzm", params, httpHandler);
			}
		}
	}
	
	/**
	 * Shorthand for `sendAppYzm` with "login", so it keeps the empty-number check and the
	 * "sendYzm_JYQB" route.
	 */
	public static void sendJYQBYzm(String sjhm, HttpHandler httpHandler) {
		sendAppYzm(sjhm, "login", httpHandler);
	}

	/**
	 * `sjhm` and `yzm` are checked in that order; `yzmtype` is passed through unchecked.
	 */
	public static void checkAppYzm(String sjhm, String yzm,String yzmtype, HttpHandler httpHandler) {
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(sjhm))
		{
			httpHandler.onFailure(new Throwable("请输入手机号!"));

		} else if (CommonUtil.isEmpty(yzm))
		{
			httpHandler.onFailure(new Throwable("请输入验证码!"));

		} else
		{
			params.put("sjhm", sjhm);
			params.put("yzm", yzm);
			params.put("yzmtype", yzmtype);

			post("checkAppYzm", params, httpHandler);
		}
	}
	/**
	 * 变更绑定手机号
	 * @param sjhm
	 * @param yzm
	 * @param httpHandler
	 */
	public static void changeBdSjhm(String sjhm, String yzm, HttpHandler httpHandler) {
		// Only `sjhm` is checked; an empty `yzm` is still sent, and a null one is dropped from
		// "mm".
		Map<String, String> params = new HashMap<String, String>();
		if (CommonUtil.isEmpty(sjhm))
		{
			httpHandler.onFailure(new Throwable("请输入手机号!"));

		} else
		{
			params.put("sjhm", sjhm);
			params.put("yzm", yzm);
			params.put("uid", M.localInfo.getUid());
			
			post("changeBdSjhm", params, httpHandler);
		}
	}
}
