/*
 * Hosts a web page taken from the "title" and "url" fields of info, and routes every link the page
 * follows. Links with marker words run page scripts, offer to dial a number or open the pay result
 * screen. Other sites and plain http go to the external browser, and app pages load here after
 * initUrl adds the host and uid and records them in urllist. The page calls back through the
 * "jyqb" bridge: back walks urllist, getFxinfo opens sharing, and getDDInfo places an order and
 * pays it. getDDInfo must run first, because it sets info and ddh, which paysuccess and paycancel
 * later read.
 */
package com.ok619.jyqb.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.bean.PayResult;
import com.ok619.jyqb.dialog.PayInputDialog;
import com.ok619.jyqb.dialog.ShareDialog;
import com.ok619.jyqb.dialog.TipDialog;
import com.ok619.jyqb.dialog.YesNoDialog;
import com.ok619.jyqb.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 */
public class WebFragment extends BaseFragment {

	/**
	 * The WebView is only set in initUI, so the bridge methods and onBack assume initUI has
	 * already run.
	 */
	private WebView webview;
	/**
	 * Fallback title: it starts from info, is replaced by each title the page reports, and is used
	 * whenever urltitleMap has no entry for a URL.
	 */
	private String _title = "";
	private String _url = "";

	/**
	 * Maps the URL current when a title arrives to that title, so onPageFinished can show the
	 * right title again when a page is revisited.
	 */
	private Map<String, String> urltitleMap = new HashMap<String, String>();

	/** The app's own sites: only their https pages open here, with the jyqb bridge and the uid. */
	private static final List<String> APP_HOSTS = Arrays.asList("www.fuelwallet.example", "www.fuel-wallet.example",
			"www.fuelapp.example", "www.payapp.example");

	/**
	 * Navigation history built only by initUrl: each URL appears once, and the three picker pages
	 * listed in initUrl are never added. back() trims entries from its end.
	 */
	private List<String> urllist = new ArrayList<String>();

	// 微信支付接口
	private IWXAPI msgApi;
	// 微信支付
	private PayReq req;

	/**
	 * Clicks are not handled here; the action bar buttons use their own ViewDo callbacks.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * The clients and the "jyqb" bridge are installed before the first loadUrl, so the first page
	 * already gets the interception and the bridge.
	 */
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@Override
	public void initUI() {
		// 软键盘弹出时调整页面大小,并默认隐藏软键盘
		context.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		webview = (WebView) view.findViewById(R.id.webview);
		_title = CommonUtil.getString(info, "title");
		_url = CommonUtil.getString(info, "url");
		// Page alerts are shown as app messages. cancel() releases the page's blocked script, and
		// returning true suppresses the WebView's own dialog.
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Msg.info(context, message);
				result.cancel();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// An empty page title falls back to the app name, so the bar never shows a blank
				// title.
				_title = title;
				if (CommonUtil.isEmpty(_title)) {
					_title = context.getResources().getString(R.string.app_name);
				}
				actionBar.setTitle(_title);
				urltitleMap.put(webview.getUrl(), _title);
			}

		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Markers count only when found after index 0, and they are tested in order.
				// NEWPRICE has to be checked before PRICE, because it contains PRICE and would
				// otherwise be taken as a price link.
				if (url.indexOf("NEWFX") > 0) {
					webview.loadUrl("javascript:if(window.getFxinfo){"
							+ "window.getFxinfo();" + "}else{"
							+ "alert('页面未配置获取分享内容的方法!');" + "}");
				} else if (url.indexOf("NEWCALL") > 0) {
					// The +8 skips the 7 letters of NEWCALL plus one separator, so
					// ".../NEWCALL/12345" gives "12345". The number is only dialed after the user
					// confirms, and ACTION_DIAL just opens the dialer.
					final String sjhm = url.substring(url.indexOf("NEWCALL") + 8);
					new YesNoDialog(context, "操作提示", "您确认要拔打电话[" + sjhm + "]?",
							new ViewDo() {
								@Override
								public void toDo(View v) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL,
											Uri.parse("tel:" + sjhm));
									context.startActivity(intent);
								}
							}).show();
				} else if (url.indexOf("NEWPRICE") > 0) {
					webview.loadUrl("javascript:if(window.getDDInfo){"
							+ "window.getDDInfo();" + "}else{"
							+ "alert('页面未配置获取订单信息的方法!');" + "}");
				} else if (url.indexOf("PRICE") > 0) {
					try {
						// The +6 skips PRICE plus one separator, then the rest is URL-decoded and
						// split on "/". For example "PRICE/a/b/c" sets sppzid=a, spfl=b and
						// type=c, leaves the other keys unchanged, and ignores any fields after
						// the sixth.
						String[] params = URLDecoder.decode(
								url.substring(url.indexOf("PRICE") + 6),
								"UTF-8").split("/");
						for (int i = 0; i < params.length; i++) {
							switch (i) {
							case 0:
								info.put("sppzid", params[0]);
								break;
							case 1:
								info.put("spfl", params[1]);
								break;
							case 2:
								info.put("type", params[2]);
								break;
							case 3:
								info.put("spdj", params[3]);

								break;
							case 4:
								info.put("spsjmc", params[4]);
								break;
							case 5:
								info.put("typename", params[5]);

								break;

							default:
								break;
							}
						}
					} catch (Exception e) {
					}
					// A decode or put error is swallowed, and the jump still happens with whatever
					// fields were stored before the error.
					context.jumpCommonActivity(PayOKFragment.class, info);

				} else if (url.startsWith("http") && !isAppPage(url)) {
					// Another site, or a page over plain http, opens in the browser, away from the bridge.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					// App pages go through initUrl, so a uid is appended and the URL is recorded
					// for back().
					view.loadUrl(initUrl(url));

				}
				// Always returns true, so the WebView never loads the raw URL by itself; every
				// branch above has already handled it.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// While a page loads, the bar shows the previous page's title, because the new
				// page has not reported its own yet.
				actionBar.setTitle("正在加载[" + _title + "]...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The map is looked up by the finished URL; when nothing is stored, the latest
				// _title is shown.
				String title = urltitleMap.get(url);
				if (CommonUtil.isNotEmpty(title)) {
					actionBar.setTitle(title);
				} else {
					actionBar.setTitle(_title);
				}
				System.out.println(url + "===");
			}
		});
		webview.requestFocus();
		// 绑定javascript接口
		webview.addJavascriptInterface(this, "jyqb");
		WebSettings settings = webview.getSettings();

		// 处理webview中Cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		settings.setSupportZoom(false);
		// 是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		// This first initUrl call also makes the starting page the first entry in urllist.
		webview.loadUrl(initUrl(_url));

		if (actionBar != null) {
			actionBar.initLeft(R.drawable.actionbar_back, new ViewDo() {

				@Override
				public void toDo(View v) {
					// onBack lets the page decide first, and falls back to bridge back('0'), which
					// closes the fragment.
					onBack();
				}
			});
			actionBar.initRight("刷新", new ViewDo() {

				@Override
				public void toDo(View v) {
					webview.reload();
				}
			});

			if (CommonUtil.isNotEmpty(_title)) {
				actionBar.setTitle(_title);
			}
		}

	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_web;
	}

	/*
	 * ---------------------------------------JavascriptInterface 方法---
	 * ------------------------------------------------------------
	 */

	@JavascriptInterface
	public void back(String flag) {
		// Bridge calls come in on the bridge's thread, and the WebView and remove() must be used
		// on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Flag "1" with WebView history means go back inside urllist; any other flag, or
				// no history, closes the fragment.
				if ("1".equals(flag) && webview.canGoBack()) {
					// Entries are compared after collapsing "//" to "/". Trailing entries equal to
					// the current page are dropped. For example, with [A, B] and B showing, B is
					// removed and A is loaded; if the list empties, the fragment closes. A is
					// loaded directly, not through initUrl, so it is not added again.
					String oldurl = urllist.get(urllist.size() - 1).replace(
							"//", "/");
					String currentUrl = webview.getUrl().replace("//", "/");
					while (urllist.size() > 0
							&& currentUrl.equals(oldurl)) {
						urllist.remove(urllist.size() - 1);
						if(urllist.size() > 0){
							oldurl = urllist.get(urllist.size() - 1).replace(
									"//", "/");
						}
					}
					if(urllist.size() > 0){
						webview.loadUrl(urllist.get(urllist.size() - 1));
					}else{
						remove();
					}

				} else {
					remove();
				}

			}
		});
	}

	/**
	 * Kept so that a failed wallet order can reopen the same password dialog.
	 */
	private Dialog payInputDialog;

	/**
	 * Trade number from the order response; paysuccess and paycancel send it back to the server.
	 */
	private String ddh = null;

	@JavascriptInterface
	public void getDDInfo(final String json) {
		// The page calls in on the bridge's thread; dialogs and toasts need the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					getDDInfo(json);
				}
			});
			return;
		}
		try {
			final JSONObject ddinfo = new JSONObject(json);

			// info is replaced by the order, so paysuccess and the first-time password dialog read
			// this order's fields.
			info = ddinfo;
			// A fee above zero is paid through a payment app chosen by fkfs; zero or less is paid
			// from the wallet with the payment password.
			if (CommonUtil.getDouble(ddinfo, "fee") > 0) {
				// 先下单
				final int fkfs = CommonUtil.getInt(ddinfo, "fkfs");
				// For fkfs 5, the installed client is checked before ordering, so no order is
				// created when it cannot be paid.
				if (5 == fkfs) {
					msgApi = WXAPIFactory.createWXAPI(context, null);
					boolean isPaySupported = msgApi.isWXAppInstalled()
							&& msgApi.isWXAppSupportAPI();
					if (!isPaySupported) {
						Msg.info(context, "微信客户端未安装，请确认!");
						return;
					}
				}
				VolleyUtil.saveRequestDD_JYQB_ZFBSJWX(fkfs + "",
						CommonUtil.getDouble(ddinfo, "totalfee"),
						CommonUtil.getDouble(ddinfo, "yefee"), CommonUtil.getString(ddinfo, "jyzid"),
						CommonUtil.getString(ddinfo, "yqbm"), CommonUtil.getDouble(ddinfo, "hbje"),
						CommonUtil.getString(ddinfo, "djqid"), CommonUtil.getString(ddinfo, "cph"),
						ddinfo, new HttpHandler(context, "正在下单...") {

							@Override
							public void onSuccess(JSONArray response) {
								try {
									JSONObject obj = response.getJSONObject(0);
									// ddh is set before a payment starts, so both result paths can
									// cancel or confirm this order.
									ddh = CommonUtil.getString(obj, "tradeNO");

									switch (fkfs) {
									case 5:
										// 微信支付
										req = new PayReq();
										req.appId = "YOUR_WECHAT_APP_ID";
										req.partnerId = CommonUtil.getString(obj,
												"partnerId");
										req.prepayId = CommonUtil.getString(obj,
												"prepayId");
										req.packageValue = CommonUtil.getString(obj,
												"packageweixin");
										req.nonceStr = CommonUtil.getString(obj,
												"noncestr");
										req.timeStamp = CommonUtil.getString(obj,
												"timestamp");
										req.sign = CommonUtil.getString(obj, "sign");
										msgApi.registerApp("YOUR_WECHAT_APP_ID");
										msgApi.sendReq(req);

										// A single static slot receives the WeChat result as the
										// tag of a View; each new payment overwrites it. The codes
										// -1 and -2 both lead to paycancel.
										WXPayEntryActivity.viewdo = new ViewDo() {

											@Override
											public void toDo(View v) {
												Object obj = v.getTag();
												if (obj instanceof Integer) {
													// 微信支付返回码: 0 成功, -1 错误, -2 用户取消
													switch ((Integer) obj) {
													case 0:
														paysuccess();
														break;
													case -2:
														paycancel();
														break;
													case -1:
														paycancel();
														break;
													default:
														break;
													}
												}
											}
										};
										break;
									case 8:

										// The string handed to PayTask is orderSpec, then a quoted
										// sign, then sign_type RSA.
										final String payInfo = CommonUtil.getString(obj,
												"orderSpec") + "&sign=\""
												+ CommonUtil.getString(obj, "signString")
												+ "\"&" + "sign_type=\"RSA\"";
										// 支付宝支付
										Runnable payRunnable = new Runnable() {

											@Override
											public void run() {
												// 构造PayTask 对象
												PayTask alipay = new PayTask(
														context);
												// 调用支付接口，获取支付结果
												String result = alipay
														.pay(payInfo);

												Message msg = new Message();
												msg.what = 1;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										};

										// 必须异步调用
										Thread payThread = new Thread(
												payRunnable);
										payThread.start();
										break;

									// Any other fkfs places the order but starts no payment.
									default:
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Parse errors in the response are reported like a failed
									// request.
									onFailure("对不起,系统服务异常!");
								}
							}
						});
			} else {
				// 弹出输入支付密码框
				if ("1".equals(M.localInfo.getDefzfmm())) {
					// Both dialogs are built once and reused later, so their callbacks must read
					// info at call time, not an earlier ddinfo.
					if (defzfmmdialog == null) {
						defzfmmdialog = new PayInputDialog(context,
								"请设置您的支付密码", new ViewDo() {

									@Override
									public void toDo(final View firstView) {
										defzfmmdialog.dismiss();
										if (defzfmmdialog2 == null) {
											// 确认支付密码
											defzfmmdialog2 = new PayInputDialog(
													context, "请确认您的支付密码",
													new ViewDo() {

														@Override
														public void toDo(
																final View secondView) {
															if (("" + firstView
																	.getTag())
																	.equals(""
																			+ secondView
																					.getTag())) {
																// 设置支付密码
																VolleyUtil
																		.updateZfmm(
																				"888888",
																				""
																						+ secondView
																								.getTag(),
																				"",
																				new HttpHandler(
																						context,
																						"正在提交...") {

																					@Override
																					public void onSuccess(
																							JSONArray response) {
																						defzfmmdialog2
																								.dismiss();
																						// 修改本地默认支付密码状态
																						M.localInfo
																								.setDefzfmm("0");// 设置了
																						M
																								.saveLocalInfo();
																						// 支付: the dialog is made once, so it pays the latest order (info)
																						order(secondView,
																								info);
																					}
																				});
															} else {
																Msg.info(
																		context,
																		"两次输入不一致,请重新设置!");
																defzfmmdialog
																		.show();
															}
														}
													});

										}
										defzfmmdialog2.show();

									}
								});

					}
					defzfmmdialog.show();
				} else {

					// With a password already set, a new dialog is made per order. The password
					// typed in it arrives as the View's tag.
					payInputDialog = new PayInputDialog(context, "请输入支付密码",
							new ViewDo() {

								@Override
								public void toDo(View v) {
									order(v, ddinfo);
								}
							});
					payInputDialog.show();
				}

			}

		} catch (Exception e) {
			Msg.info(context, "获取订单信息错误!");
		}
	}

	private Dialog defzfmmdialog;
	private Dialog defzfmmdialog2;

	private void order(final View v, final JSONObject ddinfo) {
		// The tag is the entered password; totalfee is passed for both amount arguments.
		VolleyUtil.saveXfjl_JYQB(v.getTag().toString(),
				CommonUtil.getDouble(ddinfo, "totalfee"), CommonUtil.getDouble(ddinfo, "totalfee"),
				CommonUtil.getString(ddinfo, "jyzid"), CommonUtil.getString(ddinfo, "yqbm"),
				CommonUtil.getDouble(ddinfo, "hbje"), CommonUtil.getString(ddinfo, "djqid"),
				CommonUtil.getString(ddinfo, "cph"), ddinfo, new HttpHandler(context,
						"正在下单...") {
					@Override
					public void onSuccess(JSONArray response) {
						PayFragment._response = null;
						try {
							final JSONObject jp = response.getJSONObject(0);

							// The success message shows yefee, not fee.
							new TipDialog(context, "支付成功", "您已成功支付"
									+ CommonUtil.format(CommonUtil.getDouble(ddinfo, "yefee")) + "元!",
									new ViewDo() {

										@Override
										public void toDo(View v) {
											PayFragment.ispayed = true;
											try {
												jp.put("id", CommonUtil.getString(jp,
														"jyzid"));
												jp.put("name", CommonUtil.getString(jp,
														"jyzmc"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Without sppzid the purchase log screen opens;
											// otherwise a result web page is opened with this
											// log's id.
											if (CommonUtil.isEmpty(CommonUtil.getString(jp, "sppzid"))) {
												context.jumpCommonActivity(
														PayLogInfoNewFragment.class,
														jp);
											} else {
												context.jumpCommonActivity(
														WebFragment.class,
														getWebJSONObject("支付完成",
																"app/jyqb/2.5/zhifu_end.jsp?zhifuflag=1&xfid="
																		+ CommonUtil.getString(
																				jp,
																				"logid")));
											}
											// This page closes after starting the next screen, so
											// back does not return to a paid order.
											remove();
										}
									}).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(final String msg) {

						new TipDialog(context, "支付失败", msg, new ViewDo() {

							@Override
							public void toDo(View v) {
								// The password dialog only reopens when the message contains the
								// word 支付 and a per-order dialog exists. For first-time password
								// setup it stays null.
								if (msg.indexOf("支付") > -1) {
									if (payInputDialog != null) {
										payInputDialog.show();
									}
								}
							}
						}).show();
					}
				});
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the fragment; Alipay
	 * results cross back through it.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 对返回的结果进行处理
				PayResult payResult = new PayResult((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					paysuccess();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					new TipDialog(context, "支付结果确认中", "等待支付结果确认，最终交易是否成功以服务端异步通知为准!",
							new ViewDo() {
								@Override
								public void toDo(View v) {
									remove();
								}
							}).show();
				} else {
					paycancel();
				}
				break;
			}
			case 2: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};


	@Override
	public void paycancel() {
		new TipDialog(context, "支付失败", "用户主动取消支付或系统返回的错误!", new ViewDo() {

			@Override
			public void toDo(View v) {
	
			}
		}).show();
		VolleyUtil.cancelDD(ddh,
				new HttpHandler() {

					@Override
					public void onSuccess(JSONArray response) {

					}
				});
	}

	@Override
	public void paysuccess() {
		// The shown amount is fee from info, which getDDInfo set to the current order.
		new TipDialog(context, "支付成功", "您已成功支付"
				+ CommonUtil.format(CommonUtil.getDouble(info, "fee")) + "元!", new ViewDo() {

			@Override
			public void toDo(View v) {

				// The paid flag is set and this page closed before jumping, so the result screen
				// replaces it.
				PayFragment.ispayed = true;
				remove();
				JSONObject jp = new JSONObject();
				try {
					jp.put("ddh", ddh);
					jp.put("id", CommonUtil.getString(info, "jyzid"));
					jp.put("yqlb",CommonUtil.getString(info, "yqlb"));
					jp.put("name", CommonUtil.getString(info, "jyzmc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (CommonUtil.isEmpty(CommonUtil.getString(info, "sppzid"))) {
					context.jumpCommonActivity(
							PayLogInfoNewFragment.class,
							jp);
				} else {
					context.jumpCommonActivity(
							WebFragment.class,
							getWebJSONObject("支付完成",
									"app/jyqb/2.5/zhifu_end.jsp?zhifuflag=1&ddh="
											+ ddh));
				}
			}
		}).show();

		// The order state is sent to the server right away, without waiting for the dialog tap;
		// _response is then cleared.
		VolleyUtil.saveDDState_JYQB(ddh,
				new HttpHandler() {

					@Override
					public void onSuccess(JSONArray response) {

					}
				});
		PayFragment._response = null;
	
	}

	@JavascriptInterface
	public void getFxinfo(final String json) {
		// Like getDDInfo, it re-posts to the UI thread before showing a dialog.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					getFxinfo(json);
				}
			});
			return;
		}
		try {
			final JSONObject fxinfo = new JSONObject(json);
			new ShareDialog(context, CommonUtil.getString(fxinfo, "title"),
					CommonUtil.getString(fxinfo, "text"), CommonUtil.getString(fxinfo, "url"),
					new ViewDo() {

						@Override
						public void toDo(View v) {
							// 分享后上报
							Map<String, String> params = new HashMap<String, String>();
							// After sharing, the user's uid and the page's xfjlid are posted; the
							// reply is not used.
							params.put("uid", M.localInfo.getUid());
							params.put("xfjlid", CommonUtil.getString(fxinfo, "xfjlid"));

							VolleyUtil.post("xfjlFenxiang", params,
									new HttpHandler() {

										@Override
										public void onSuccess(JSONArray response) {

										}
									});
						}
					}).show();
		} catch (Exception e) {
			Msg.info(context, "获取分享内容错误!");
		}
	}

	private String initUrl(String url) {
		// A relative path is put under the app's default https host, so "app/x.jsp" becomes a full
		// https URL there.
		if (!url.startsWith("http")) {
			url = "https://www.fuelwallet.example/" + url;
		}

		// Only .jsp pages on app hosts get the uid, and only when logged in and no uid is present.
		// "#" is removed first so the parameter does not end up after a fragment; for example
		// "a.jsp?x=1" becomes "a.jsp?x=1&uid=U".
		if (url.indexOf(".jsp") > 0 && isAppPage(url)) {
			if (M.isLogin() && url.indexOf("uid=") < 0) {
				url = url.replace("#", "");
				if (url.indexOf("?") > 0) {
					url = url + "&uid=" + M.localInfo.getUid();
				} else {
					url = url + "?uid=" + M.localInfo.getUid();
				}

			}
		}

		// URLs are recorded once, and the three picker pages are left out, so back() never returns
		// to them.
		if (!urllist.contains(url)) {
			if (url.indexOf("dqbm.jsp") < 0 && url.indexOf("yk_add.jsp") < 0
					&& url.indexOf("qc_choice.jsp") < 0) {
				urllist.add(url);
			}

		}
		return url;
	}

	private static boolean isAppPage(String url) {
		// The scheme must be exactly https and the host must exactly match a listed name. getHost
		// leaves out the port, and subdomains do not match.
		Uri uri = Uri.parse(url);
		return "https".equals(uri.getScheme()) && APP_HOSTS.contains(uri.getHost());
	}

	public static JSONObject getWebJSONObject(String title, String url) {
		// Builds the title and url pair that initUI reads from info when a new WebFragment is
		// opened.
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void onBack() {
		// A page that defines window.back handles back itself; otherwise bridge back('0') closes
		// this fragment.
		webview.loadUrl("javascript:if(window.back){back()}else{window.jyqb.back('0');}");

	}
}
