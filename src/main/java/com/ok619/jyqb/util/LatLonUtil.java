/*
 * Computes the great-circle distance on a sphere of mean Earth radius from coordinates given in
 * degrees.
 */
package com.ok619.jyqb.util;

/**
 * 经纬度工具
 */
public class LatLonUtil {
	private static final double EARTH_RADIUS = 6371000;// 地球平均半径,单位米

	/**
	 * 两点间的大圆距离(haversine),单位:米; PayFragment stores it as each station's "distance".
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// asin of sqrt(a) is half the central angle, so doubling it and scaling by the radius
		// gives metres. For example, 1 degree of latitude comes to about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
