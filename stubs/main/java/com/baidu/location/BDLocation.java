// Stand-in for Baidu location's BDLocation: one fix as LocationClient builds it from Android's LocationManager.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	String city;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
