/*
 * Shows a short toast, and does nothing when context is null.
 */
package com.zalladex.base;

import android.content.Context;
import android.widget.Toast;

public class Msg {

	public static void info(Context context, String info) {
		if (context != null) {
			showToast(context, info);
		}
	}

	private static void showToast(final Context context, final String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
