// Stand-in for the WeChat SDK's WXAPIFactory: WeChat counts as not installed. Once a test sets installed,
// sendReq answers as WeChat does, by starting the app's WXPayEntryActivity with errCode (-2 cancelled unless a test sets 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** Set by a test only: true makes the WeChat app count as installed. */
	public static boolean installed = false;
	/** Set by a test only: the answer to a payment, 0 paid, -1 error, -2 user cancelled. */
	public static int errCode = -2;

	private static final String EXTRA_ERRCODE = "_wxapi_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean isWXAppSupportAPI() {
				return installed;
			}

			public boolean registerApp(String appId) {
				return installed;
			}

			// Unlike the SDK, the request's fields are never checked, and every request gets the
			// same errCode.
			public boolean sendReq(BaseReq req) {
				if (!installed) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERRCODE, errCode);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
