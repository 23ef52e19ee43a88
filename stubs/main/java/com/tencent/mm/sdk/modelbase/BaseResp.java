// Stand-in for the WeChat SDK's BaseResp: the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

/**
 * Unlike the SDK class, this one is not abstract and has no getType().
 */
public class BaseResp {

	/** 0 paid, -1 error, -2 user cancelled. */
	public int errCode;
}
