/*
 * Runs GET requests on a fixed pool of ten threads through one shared Apache HTTP client and
 * reports each request's lifecycle to a BaseHttpHandler. For each call, the pool thread sends a
 * start message, then either the whole body as a string or a failure. It always sends a finish
 * message last, so a handler sees start, one outcome, then finish.
 */
package com.zalladex.base.volley;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * 核心请求网络参数HTTP工具类
 */
@SuppressWarnings("deprecation")
public class HttpClient {
	/**
	 * One client shared by every request from the pool, with a thread-safe connection manager (up
	 * to ten connections per host); connect timeout is 2000 ms and socket read timeout 60000 ms.
	 */
	public static DefaultHttpClient httpClient = null;

	static {
		// 预初始化httpClient
		httpClient = new DefaultHttpClient();
		// Its default parameters and schemes go to the thread-safe client that replaces it.
		HttpParams params = httpClient.getParams();
		// This is set on the default client's params before the replacement is built, so the
		// thread-safe manager allows at most ten connections to one host.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				httpClient.getConnectionManager().getSchemeRegistry()), params);
		// Both values are in milliseconds: 2000 to connect and 60000 for socket reads.
		httpClient.getParams().setParameter(
				"http.connection.timeout", 2000);
		httpClient.getParams().setParameter("http.socket.timeout",
				1000 * 60);
	}
	

    /**
     * Ten threads match the ten connections per host allowed above, and extra requests wait in the
     * pool's unbounded queue.
     */
    private static ThreadPoolExecutor threadPool = null;

    static {
    	threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);//最多十条线程
    }
	/**
	 * @Description 进行GET网络请求，返回内容交给handler处理
	 * @param url
	 * @param httpHandler
	 * @Return void
	 */
    public static void getUrl(final String url,final BaseHttpHandler httpHandler){
    	threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				HttpGet httpGet = null;
				InputStream in = null;
				try {
					httpHandler.sendStartMessage();
					httpGet = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpGet);
					int stateCode = response.getStatusLine().getStatusCode();
					// Only 200 counts as success. Any other code under 500 reports a connection
					// error, and 500 or above reports a server error, each through the generic
					// catch.
					if (stateCode == 200) {
						// 获得返回的HTTP实体内容
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							in = entity.getContent();
							StringBuffer sb = new StringBuffer();
							// by content() 得到输入流,并读取
							String temp = null;
							// 逐行读取输入流
							BufferedReader br = new BufferedReader(
									new InputStreamReader(in));
							// Lines are joined without separators, so a body of "a\nb" arrives as
							// "ab".
							while ((temp = br.readLine()) != null) {
								sb.append(temp);
							}
							httpHandler.sendSuccessMessage(sb.toString());
						} else {
							throw new Exception("返回结果为空!");
						}
					} else if (stateCode < 500) {
						throw new Exception("网络连接异常!");
					} else {
						throw new Exception("服务器内部异常!");
					}
				} catch (ClientProtocolException e) {
					httpHandler.sendFailureMessage(new Exception("请求不符合HTTP协议!"));
				} catch (SocketTimeoutException e) {
					httpHandler.sendFailureMessage(new Exception("网络响应连接超时!"));
				} catch (Exception e) {
					httpHandler.sendFailureMessage(e);
				} finally {
					if (in != null) {
						try {
							// 关闭输入流
							in.close();
						} catch (Exception e) {

						}
					}
					// This runs after success and failure alike, so the request gives up its
					// connection on every path.
					if (httpGet != null) {
						// 释放连接
						httpGet.abort();
					}
					httpHandler.sendFinishMessage();
				}
			}
		});
    }
}
