package com.zalladex.util;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalladex.base.MyLocationListener;
import com.zalladex.base.ViewDo;

/**
 * Starts Baidu location updates; MyLocationListener saves each fix and stops them after a good one.
 */
public class BaiduMapUtil {
	/**
	 * One-shot callback fired (then cleared) by MyLocationListener on the next location result.
	 */
	public static ViewDo locDo;
	private static LocationClient client;

	public static void initBaiduSDK(Context context) {
		// Fixes come to MyLocationListener, which stops the client after a good one.
		client = new LocationClient(context);
		client.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		// Baidu coordinates, as requests say maptype=baidu; the listener reads city and address.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		// Asks for a fix every 5000 ms until stop() is called.
		option.setScanSpan(5000);
		client.setLocOption(option);
		client.start();
	}

	public static void stop() {
		// Calling this before initBaiduSDK does nothing.
		if (client != null) {
			client.stop();
		}
	}
}
