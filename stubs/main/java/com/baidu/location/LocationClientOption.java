// Stand-in for Baidu location's LocationClientOption: the settings the app gives LocationClient.
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;
	int scanSpan;

	/** Coordinates stay as Android's LocationManager gives them. */
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
