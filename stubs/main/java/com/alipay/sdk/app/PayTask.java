// Stand-in for Alipay's PayTask: pay() answers as for a payment the user cancelled (6001),
// unless a test's own call sets testResultStatus to "9000" (paid).
package com.alipay.sdk.app;

import android.content.Context;

public class PayTask {

	/** Set by a test only: "9000" answers paid; null answers cancelled. */
	public static String testResultStatus = null;

	public PayTask(Context context) {
	}

	public String pay(String payInfo) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		if ("9000".equals(testResultStatus)) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
