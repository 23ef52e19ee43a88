/*
 * Receives WeChat's payment response. onCreate passes its intent to the SDK, which calls onResp,
 * and the activity finishes without showing anything. Only the callback held in the static viewdo
 * at that moment is told the result.
 */
package com.ok619.jyqb.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalladex.base.ViewDo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: hands viewdo a view tagged with the result code (0 paid, -1 error, -2 cancelled), then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public static ViewDo viewdo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (viewdo != null) {
			View v = new View(this);
			// Callers read the result code back with (Integer) getTag(); the view carries nothing
			// else.
			v.setTag(Integer.valueOf(resp.errCode));
			viewdo.toDo(v);
		}
	}
}
