package com.zalladex.base.volley;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zalladex.util.L;

import org.json.JSONObject;

/**
 * 用于网络请求异步处理 数据返回
 */
public class BaseHttpHandler {

	/**
	 * Created on the thread that constructs this object, so callbacks run on that thread's looper;
	 * a thread with no looper throws here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			BaseHttpHandler.this.handleMessage(msg);
		}
	};

	/**
	 * @Description 网络请求开始时执行的动作
	 * @Return void
	 */
	public void onStart() {

	}

	/**
	 * @Description 网络请求结束之后执行的动作
	 * @Return void
	 */
	public void onFinish() {

	}

	/**
	 * @Description 网络请求失败之后执行的动作
	 * @param error
	 * @Return void
	 */
	public void onFailure(Throwable error) {

	}
	/**
	 * @Description 网络请求获取图片成功
	 * @param b
	 * @Return void
	 */
	public void onSuccess(Bitmap b) {

	}
	/**
	 * @Description 网络请求成功之后的操作
	 * @param strResult
	 * @Return void
	 */
	public void onSuccess(String strResult) {
		// A null strResult throws here, outside the try, so it is not turned into onFailure.
		String result = strResult.trim();
		L.e("网络请求返回", result);
		try {
			// Only a body wrapped in braces counts as success; arrays, plain text and empty bodies
			// all go to onFailure with the same fixed message.
			if (result.startsWith("{") && result.endsWith("}")) {
				JSONObject json = new JSONObject(result);
				onSuccess(json);
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			onFailure(new Exception("对不起,系统服务异常!"));
		}
	}

	/**
	 * @Description json对象成功回调
	 * @param json
	 * @Return void
	 */
	public void onSuccess(JSONObject json) {
		
	}

	/**
	 * @Description 处理消息，根据不同的情况执行相应的方法
	 * @param msg
	 * @Return void
	 */
	protected void handleMessage(Message msg) {
		// Codes 0 to 4 must match the send methods below; any other code is silently ignored.
		switch (msg.what) {
		case 0:
			onSuccess((String) msg.obj);
			break;
		case 1:
			onFailure((Throwable) msg.obj);
			break;
		case 2:
			onStart();
			break;
		case 3:
			onFinish();
			break;
		case 4:
			onSuccess((Bitmap) msg.obj);
			break;

		}
	}

	/**
	 * @Description 获取message
	 * @param responseMessage
	 * @param response
	 * @Return Message
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		// The handler field is private and set at construction, so the else branch never runs.
		if (this.handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	/**
	 * @Description 发送message
	 * @param msg
	 * @Return void
	 */
	protected void sendMessage(Message msg) {
		// With the handler, delivery is asynchronous and ordered on its looper; without it,
		// callbacks run on the caller's thread.
		if (this.handler != null)
			this.handler.sendMessage(msg);
		else
			handleMessage(msg);
	}

	/**
	 * @Description 发送请求成功message，并将参数带入msg中
	 * @param b
	 * @Return void
	 */
	protected void sendBitmapMessage(Bitmap b) {
		sendMessage(obtainMessage(4, b));
	}
	
	/**
	 * @Description 发送请求成功message，并将参数带入msg中
	 * @param responseBody
	 * @Return void
	 */
	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(0, responseBody));
	}

	/**
	 * @Description 发送请求失败message，并将参数带入msg中
	 * @param e
	 * @Return void
	 */
	protected void sendFailureMessage(Throwable e) {
		sendMessage(obtainMessage(1, e));
	}
	
	/**
	 * @Description 发送请求开始message
	 * @Return void
	 */
	protected void sendStartMessage() {
		sendMessage(obtainMessage(2, null));
	}
	
	/**
	 * @Description 发送请求结束message
	 * @Return void
	 */
	protected void sendFinishMessage() {
		sendMessage(obtainMessage(3, null));
	}
}
