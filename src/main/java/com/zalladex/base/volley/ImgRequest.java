package com.zalladex.base.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Image request of HttpUtil.loadimg; maxWidth/maxHeight 0 keep the picture's own size.
 */
public class ImgRequest extends ImageRequest {

	/**
	 * All arguments go unchanged to Volley's ImageRequest. decodeConfig picks the bitmap's pixel
	 * format.
	 */
	public ImgRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
	}
}
