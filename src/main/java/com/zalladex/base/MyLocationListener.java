/*
 * Handles location results. Non-empty city and address values are copied into M.localInfo. A fix
 * with an accepted latitude also stores the coordinates, saves, and calls BaiduMapUtil.stop(). In
 * every case, a pending BaiduMapUtil.locDo is called once with null and then cleared.
 */
package com.zalladex.base;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zalladex.util.BaiduMapUtil;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.L;
import com.zalladex.util.M;

public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			if (BaiduMapUtil.locDo != null) {
				BaiduMapUtil.locDo.toDo(null);
				BaiduMapUtil.locDo = null;
			}
		} else {
			String temp = location.getCity();
			if (CommonUtil.isNotEmpty(temp)) {
				M.localInfo.setCity(temp);
			}
			temp = location.getAddrStr();
			if (CommonUtil.isNotEmpty(temp)) {
				M.localInfo.setLocaladdr(location.getAddrStr());
			}
			// Latitude must lie strictly between 10 and 200, so 39.9 passes and 0 fails. Longitude
			// goes into localx and latitude into localy. A rejected fix does not call
			// BaiduMapUtil.stop().
			if (location.getLatitude() > 10 && location.getLatitude() < 200) {
				M.localInfo.setLocalx(location.getLongitude());
				M.localInfo.setLocaly(location.getLatitude());
				M.saveLocalInfo();
				BaiduMapUtil.stop();
				if (BaiduMapUtil.locDo != null) {
					BaiduMapUtil.locDo.toDo(null);
					BaiduMapUtil.locDo = null;
				}
				L.e("定位成功", location.getAddrStr());
			} else {
				if (BaiduMapUtil.locDo != null) {
					BaiduMapUtil.locDo.toDo(null);
					BaiduMapUtil.locDo = null;
				}
			}
		}
	}
}
