package com.ok619.jyqb.bean;

/**
 * 支付宝返回结果: resultStatus={...};memo={...};result={...}, of which the app reads the status and result
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "}" that ends the field (followed by ";" or the end).
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw == null ? -1 : raw.indexOf(prefix);
		if (start < 0) return null;
		start += prefix.length();
		// A field ends at "};"; the last field has no ";" after it, so the last "}" in the text
		// ends it instead.
		int end = raw.indexOf("};", start);
		if (end < 0) end = raw.lastIndexOf("}");
		// If the only "}" comes before the value's start, there is no closed value and the result
		// is null.
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
