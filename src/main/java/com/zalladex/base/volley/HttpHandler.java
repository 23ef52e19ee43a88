/*
 * Turns the JSON envelope of a response into list callbacks and user-visible messages, and shows a
 * loading dialog or list state between start and finish. Subclasses implement
 * onSuccess(JSONArray), while failures and tips are shown through Msg with the given context.
 */
package com.zalladex.base.volley;

import android.content.Context;

import com.zalladex.LoadingDialog;
import com.zalladex.base.Msg;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.L;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于简单处理返回数据情况
 */
public abstract class HttpHandler extends BaseHttpHandler {
	public HttpHandler() {
	}

	public HttpHandler(Context context, String msg) {
		this.context = context;
		this.msg = msg;
	}

	private String msg;
	private LoadingDialog loadingDialog;
	private Context context;
	private MyListView loadingList;
	public HttpHandler(MyListView loadingList, String msg) {
		this.loadingList = loadingList;
		this.msg = msg;
	}
	@Override
	public void onStart() {
		// The dialog is built once, only when a context was given, and is reused on later starts.
		if (loadingDialog == null && context != null) {
			loadingDialog = new LoadingDialog(context);
		}
		if (loadingDialog != null) {
			loadingDialog.show(msg);
		}
		if (loadingList != null) {
			loadingList.onLoading(msg);
		}
	}

	public abstract void onSuccess(JSONArray arrayJson);
	/**
	 * 默认先执行 onSuccess(JSONArray arrayJson) 在执行 onSuccessTip(String tip)
	 */
	@Override
	public void onSuccess(JSONObject json) {
		L.e("网络请求onSuccess", json.toString());
		// The tip is the first entry of messages, falling back to message; a missing key just
		// leaves it null or empty.
		String tipmsg = null;
		try {
			JSONArray messages = json.getJSONArray("messages");
			tipmsg = messages.getString(0);// 取第一条
		} catch (Exception e) {
		}
		try {
			if (CommonUtil.isEmpty(tipmsg))
				tipmsg = json.getString("message");
		} catch (Exception e) {
		}
		try {
			// A missing success or totalCount key, or an exception thrown by a subclass callback,
			// lands in the catch and is reported as a failure.
			if (json.getBoolean("success")) {
				JSONArray arrayJson;
				try {
					arrayJson = json.getJSONArray("list");
				} catch (Exception e) {
					// A missing list yields an empty array, so onSuccess still runs with zero
					// items.
					arrayJson = new JSONArray();
				}
				int totalCount = json.getInt("totalCount");
				onSuccess(arrayJson,totalCount);
				onSuccessTip(tipmsg);
			} else {
				// With no tip the exception message is null, and onFailure(Throwable) then shows
				// its fixed fallback text.
				throw new Exception(tipmsg);// 直接抛出异常
			}
		} catch (Exception e) {
			onFailure(e, json);
		}
	}

	public void onSuccessTip(String tip) {
		if (CommonUtil.isNotEmpty(tip)) {
			Msg.info(context, tip);
		}
	}

	public void onSuccess(JSONArray arrayJson,int totalCount) {
		onSuccess(arrayJson);//默认调用
	}
	public void onFailure(Throwable e, JSONObject json) {
		onFailure(e);
	}

	@Override
	public void onFailure(Throwable e) {
		e.printStackTrace();
		String msg = e.getMessage();
		if (CommonUtil.isEmpty(msg)) {
			msg = "未知错误!";
		}
		onFailure(msg);
	}

	public void onFailure(String msg) {
		Msg.info(context, msg);
		if (loadingList != null) {
			loadingList.onLoadingFailure(msg);
		}
		L.e("网络请求onFailure", msg);
	}

	@Override
	public void onFinish() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (loadingList != null) {
			loadingList.onLoadingFinish();
		}
	}
}
