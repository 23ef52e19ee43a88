/*
 * Runs once per process to set up shared services: it publishes the instance, initialises Volley,
 * the Baidu SDK and local user info, and turns off Umeng's automatic activity tracking. It then
 * reads the installed version and sends two background requests, one posting info and one fetching
 * a token for the current uid.
 */
package com.ok619.jyqb;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.M;
import com.zalladex.util.BaiduMapUtil;
import com.zalladex.util.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JyqbApp extends Application { 
	public static JyqbApp instance;
	public String vname = "1.0";
	public int vcode = 1;

	@Override
	public void onCreate() { 
		super.onCreate();
		// Assigned first, because the init calls and other screens, such as the splash version
		// check, read JyqbApp.instance.
		instance = this;
		VolleyUtil.initVolley(instance);
		BaiduMapUtil.initBaiduSDK(instance);
    	M.getLocalInfo();
		MobclickAgent.openActivityDurationTrack(false);
		// 获取软件版本号，
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the package lookup throws, vname and vcode keep their defaults of "1.0" and 1.
			vname = pInfo.versionName;
			vcode = pInfo.versionCode;
			Resources res = getResources();
			// Resets the app resources to a default Configuration, so settings such as the system
			// font scale are not applied to them.
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
		}
		
		VolleyUtil.postInfo(new HttpHandler() {
			@Override
			public void onSuccess(JSONArray response) {
			}
		});
		
		// Depends on M.getLocalInfo having run above, since the uid comes from M.localInfo;
		// element 0 of the reply is stored as the token.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		VolleyUtil.post("qfToken_JYQB",params,  new HttpHandler() {			
			@Override
			public void onSuccess(JSONArray response) {
				try {
					M.localInfo.setToken(response.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
