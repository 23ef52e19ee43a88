/*
 * Sends POST form requests and image loads through a shared Volley queue, turns their results into
 * BaseHttpHandler messages, and keeps the latest cookie in a static header map. Both paths send
 * start before queueing, then an outcome and a finish message from the Volley listeners.
 */
package com.zalladex.base.volley;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalladex.base.volley.images.ImageCacheManager;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.L;

import java.util.HashMap;
import java.util.Map;

/**
 * 核心请求网络参数HTTP工具类
 */
public class HttpUtil {

	public static Map<String, String> mHeaders = new HashMap<String, String>(1);// 全局变量:用于存储cookie数据
	public static String _cookie = null;

	/**
	 * Keeps the last non-empty Set-Cookie value, so a response without one leaves the earlier
	 * cookie in mHeaders.
	 */
	public static void setCookie(NetworkResponse response) {
		String cookie = response.headers.get("Set-Cookie");
		if (CommonUtil.isNotEmpty(cookie)) {
			_cookie = cookie;
		}
		if (CommonUtil.isNotEmpty(_cookie)) {
			mHeaders.put("Cookie", _cookie);
		}
	}

	/**
	 * @Description post请求数据主体
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param httpHandler
	 *            自定义的handler
	 * @Return void
	 */
	public static void post(final String url, final Map<String, String> params,
			final BaseHttpHandler httpHandler) {
		HttpRequest stringRequest = new HttpRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						httpHandler.sendSuccessMessage(response);
						httpHandler.sendFinishMessage();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error, finish is sent before failure, so the handler's onFinish runs
						// before onFailure; on success the order is reversed.
						httpHandler.sendFinishMessage();
						httpHandler.sendFailureMessage(error);
					}
				}) {
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// The tag is the value under the method key, or null when it is absent; params must not be
		// null, since it is also iterated below.
		stringRequest.setTag(params.get("method"));// 设置请求的标识
		// The timeout is 30000 ms with one retry, and the 1.0 multiplier doubles it, so the retry
		// waits up to 60000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0F));// 设置超时的时间
		// This query-style string is built only for the log line; the request body comes from
		// getParams.
		String paramstr = "";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (CommonUtil.isNotEmpty(paramstr)) {
				paramstr += "&";
			}
			paramstr += entry.getKey() + "=" + entry.getValue();
		}
		L.e("网络请求" + params.get("method"), url + "?" + paramstr);
		httpHandler.sendStartMessage();// 消息中的数据
		RequestManager.getRequestQueue().add(stringRequest);
	}

	public static void loadimg(final String url,
			final BaseHttpHandler httpHandler) {
		try {// 先取缓存
			Bitmap bitmap = ImageCacheManager.getInstance().getBitmap(url);
			// On a cache hit, onSuccess(Bitmap) runs directly on the calling thread and no start
			// message is sent; only finish goes through the handler.
			if (bitmap != null) {
				L.e("取缓存图片成功", url);
				httpHandler.onSuccess(bitmap);
				httpHandler.sendFinishMessage();
				return;
			}
		} catch (Exception e) {
			L.e("取缓存图片失败", url);
		}
		ImgRequest imgRequest = new ImgRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						try {// 放入缓存
							ImageCacheManager.getInstance().putBitmap(url,
									response);
							L.e("放入缓存图片成功", url);
						} catch (Exception e) {
							L.e("放入缓存图片失败", url);
						}
						httpHandler.sendBitmapMessage(response);
						httpHandler.sendFinishMessage();
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						httpHandler.sendFailureMessage(error);
						httpHandler.sendFinishMessage();
					}
				});
		imgRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0F));// 设置超时的时间
		imgRequest.setTag(url);// 设置请求的标识
		httpHandler.sendStartMessage();// 消息中的数据
		RequestManager.getRequestQueue().add(imgRequest);
	}

}
