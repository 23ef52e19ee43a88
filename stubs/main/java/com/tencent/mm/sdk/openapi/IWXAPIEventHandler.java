// Stand-in for the WeChat SDK's IWXAPIEventHandler: receives the answer that IWXAPI.handleIntent reads.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Unlike the SDK interface, this one has no onReq(BaseReq).
 */
public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
