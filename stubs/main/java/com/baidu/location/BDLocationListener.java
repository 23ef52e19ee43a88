// Stand-in for Baidu location's BDLocationListener: receives what LocationClient finds (null when there is no fix).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
