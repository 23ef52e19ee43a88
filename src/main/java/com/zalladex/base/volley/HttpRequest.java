package com.zalladex.base.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * String request that sends the shared cookie header, keeps the response's cookie and reads the
 * body as UTF-8 whatever the Content-Type says.
 */
public class HttpRequest extends StringRequest {

	public HttpRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Every request is a StringRequest whose body is read by parseNetworkResponse below.
		super(method, url, listener, errorListener);
		// Every call posts to the same URL, so Volley's URL-keyed cache must stay out of it.
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() {
		// Every request shares HttpUtil's single header map, so a change to it reaches all later
		// requests.
		return HttpUtil.mHeaders;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The response's cookie is stored before the body is returned, so the next request can
		// carry it.
		HttpUtil.setCookie(response);
		// A null cache entry means nothing from this response is cached.
		return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
	}
}
