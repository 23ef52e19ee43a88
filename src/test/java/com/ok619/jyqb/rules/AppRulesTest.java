/*
 * Checks the app's own helpers that the server jobs build on: plate validation before login, money
 * and date formatting, image address rewriting, nearest-first sorting of stations and parsing of
 * an Alipay result string. Each test calls the helpers directly and compares their output with
 * fixed values.
 */
package com.ok619.jyqb.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.bean.EntitySorter;
import com.ok619.jyqb.bean.PayResult;
import com.ok619.jyqb.rules.ServerRulesTest.Answer;
import com.ok619.jyqb.util.LatLonUtil;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.DateUtil;
import com.zalladex.util.VolleyUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules of the app's own code that the jobs rest on. */
public class AppRulesTest extends AppTest {

	@Test
	public void plateFormat() {
		// A valid plate is one Chinese character, a letter (either case) and five letters or
		// digits, so seven characters in all; four or six trailing characters, or a Latin first
		// character, are rejected.
		assertTrue(CommonUtil.isCph("京A12345"));
		assertTrue(CommonUtil.isCph("沪b9z8y7"));
		assertFalse(CommonUtil.isCph("京A1234"));
		assertFalse(CommonUtil.isCph("京A123456"));
		assertFalse(CommonUtil.isCph("JA12345"));
		// A bad plate is refused before any request goes out.
		Answer login = new Answer();
		// No wait follows this call, so the plate check must set the failure synchronously, before
		// any request is sent.
		VolleyUtil.loginJYQB("13860040001", "123456", "京A1234", login);
		assertEquals("车牌格式错误!", login.failure);
	}

	@Test
	public void moneyDateAndImageAddresses() {
		// Two decimals are always kept, rounding half up here: 1234.567 becomes 1234.57.
		assertEquals("3.00", CommonUtil.format(3));
		assertEquals("1234.57", CommonUtil.format(1234.567));
		// The fd form drops trailing zeros, so 3 gives "3" and 3.5 gives "3.5", not "3.50".
		assertEquals("3", CommonUtil.fd(3, ""));
		assertEquals("3.5", CommonUtil.fd(3.5, ""));
		assertEquals("3.25", CommonUtil.fd(3.25, ""));
		assertEquals("0", CommonUtil.fd(0, "0"));
		// The four-argument form puts the prefix before the trimmed number and the suffix after
		// it.
		assertEquals("￥20元", CommonUtil.fd(20, "￥", "元", ""));
		// The "M" pattern gives an unpadded month, so 03 prints as 3.
		assertEquals("2016年3月", DateUtil.formateDate(DateUtil.toDate("2016-03-05 08:09:10", "yyyy-MM-dd HH:mm:ss"), "yyyy年M月"));
		// An empty date string parses to null, and a null date formats to "", so neither throws.
		assertNull(DateUtil.toDate("", "yyyy-MM-dd HH:mm"));
		assertEquals("", DateUtil.formateDate(null, "HH:mm:ss"));
		assertEquals("http://images.fuelwallet.example/upload/a.png", VolleyUtil.getImgUrl("upload/a.png"));
		// A download link is reduced to its savePath value on the image host.
		assertEquals("http://images.fuelwallet.example/upload/b.png",
				VolleyUtil.getImgUrl("http://www.fuelwallet.example/util/down?id=1&savePath=upload/b.png"));
	}

	@Test
	public void stationsNearestFirst() throws Exception {
		List<JSONObject> stations = new ArrayList<>(Arrays.asList(
				new JSONObject().put("id", "7").put("baidux", 116.4421).put("baiduy", 39.9465),
				new JSONObject().put("id", "8").put("baidux", 116.4625).put("baiduy", 39.9650),
				new JSONObject().put("id", "9").put("baidux", 116.4810).put("baiduy", 39.9960)));
		// As PayFragment does, from a location beside station 9 (x longitude, y latitude).
		for (JSONObject jo : stations)
			jo.put("distance", LatLonUtil.getDistance(jo.getDouble("baiduy"), jo.getDouble("baidux"), 39.9950, 116.4800));
		// EntitySorter orders by the "distance" value, smallest first; distances are passed
		// latitude first, then longitude, with the station's coordinates before the user's.
		Collections.sort(stations, new EntitySorter());
		assertEquals("9,8,7", stations.get(0).get("id") + "," + stations.get(1).get("id") + "," + stations.get(2).get("id"));
		// Metres: stations 7 and 8 are about 2.7 km apart.
		assertEquals(2693, LatLonUtil.getDistance(39.9465, 116.4421, 39.9650, 116.4625), 5);
	}

	@Test
	public void alipayResult() {
		// The status and result are read from inside their braces; the quotes within result are
		// kept.
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		// Empty braces give "", while a string without the keys gives a null status.
		assertEquals("", cancelled.getResult());
		assertNull(new PayResult("").getResultStatus());
	}
}
