/*
 * Shows a payment screen for the order held in info. The user picks a plate number from a looping
 * pager, can apply wallet balance and a chosen voucher, and picks a payment channel. initUseMoney
 * recomputes the shown amounts from isuseMyWallet, hbje and the balance. The pay button then reads
 * the title text that method set. When the wallet covers the total, payment goes through a
 * password dialog and order(). Otherwise an order is created on the server and handed to Alipay on
 * a worker thread or to WeChat, whose results come back to paysuccess or paycancel through
 * mHandler or the static WXPayEntryActivity.viewdo callback.
 */
package com.ok619.jyqb.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.ok619.jyqb.dialog.PaySuccessDialog;
import com.ok619.jyqb.dialog.SelectTjDialog;
import com.ok619.jyqb.dialog.TipDialog;
import com.ok619.jyqb.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOKFragment extends BaseFragment {

	private TextView paytitle, paymoney, yzmc, money, mymoney;
	private ImageView usemymoney;
	private View paytype_bg;
	/**
	 * Starts true, so the wallet balance is applied by default until the usemymoney toggle flips
	 * it.
	 */
	private boolean isuseMyWallet = true;
	/**
	 * Wallet share sent with an external-channel order; paysuccess subtracts it to show only the
	 * externally paid part.
	 */
	private double yefee = 0;
	/**
	 * Trade number returned by the server when an external order is created; paysuccess uses it to
	 * save the order state and to open the log screen.
	 */
	private String ddh = null;
	private Dialog payInputDialog;
	/**
	 * The two-step dialogs for setting a first payment password; each is built once and reused on
	 * later taps.
	 */
	private Dialog defzfmmdialog, defzfmmdialog2;
	private View[] pagerviews;
	private ViewPager viewPager;

	/**
	 * Alipay's result is produced on a background thread and posted here, so the dialogs below are
	 * shown on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					paysuccess();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					new TipDialog(context, "支付结果确认中", "等待支付结果确认，最终交易是否成功以服务端异步通知为准!", new ViewDo() {
						public void toDo(View v) {
							remove();
						}
					}).show();
				} else {
					// Every other status, including unknown ones, is reported as a failed or
					// cancelled payment.
					paycancel();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Id of the checkbox image currently shown as checked. It starts on paytype_1 and decides the
	 * channel code sent at pay time.
	 */
	private int checkpayimg = R.id.paytype_1;
	/**
	 * Voucher amount in whole yuan, taken from the selected voucher's "je" and subtracted from
	 * paymoney everywhere amounts are computed.
	 */
	private int hbje = 0;
	private String djqid = "";
	/**
	 * Initial plate from local info; it is overwritten by instantiateItem and again from the
	 * visible page when paying.
	 */
	private String cph = M.localInfo.getCph();
	private IWXAPI msgApi;

	@Override
	public void initUI() {
		// All three of these channels start hidden. Only paytype_2 can be shown again, through the
		// changeBtn toggle.
		view.findViewById(R.id.paytype_3_btn).setVisibility(View.GONE);
		view.findViewById(R.id.paytype_4_btn).setVisibility(View.GONE);
		view.findViewById(R.id.paytype_2_btn).setVisibility(View.GONE);
		tjcode = (TextView) view.findViewById(R.id.tjcode);
		msgApi = WXAPIFactory.createWXAPI(context, null);
		yzmc = (TextView) view.findViewById(R.id.yzmc);
		money = (TextView) view.findViewById(R.id.money);
		mymoney = (TextView) view.findViewById(R.id.mymoney);
		paytitle = (TextView) view.findViewById(R.id.paytitle);
		paymoney = (TextView) view.findViewById(R.id.paymoney);
		paytype_bg = view.findViewById(R.id.paytype_bg);
		// For a product order (sppzid present), the name is built from spsjmc and typename, and
		// paymoney and totalmoney are both set to spdj. Put failures are ignored.
		if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "sppzid"))) {
			try {
				info.put("name", CommonUtil.getString(info, "spsjmc") + ":" + CommonUtil.getString(info, "typename"));
				info.put("paymoney", CommonUtil.getString(info, "spdj"));
				info.put("totalmoney", CommonUtil.getString(info, "spdj"));
			} catch (Exception e) {
			}
		}
		yzmc.setText(CommonUtil.getString(info, "name"));
		money.setText(CommonUtil.fd(CommonUtil.getDouble(info, "paymoney"), "0") + "元");
		usemymoney = (ImageView) view.findViewById(R.id.usemymoney);
		super.initOnClickListener(new int[] { R.id.changeBtn, R.id.selecttj, R.id.paybtn,
				R.id.usemymoney, R.id.paytype_4_btn, R.id.paytype_1_btn, R.id.paytype_2_btn, R.id.paytype_3_btn,
				R.id.viewPagerrightbtn, R.id.viewPagerleftbtn });
		// Runs before and after the home-data request, so amounts show at once and are redrawn
		// after PayFragment.initHomeData handles the response.
		initUseMoney();
		VolleyUtil.getHomeData(new HttpHandler(context, "加载数据...") {
			@Override
			public void onSuccess(JSONArray response) {
				PayFragment.initHomeData(response);
				initUseMoney();
			}
		});
		// An empty plate list still splits into one empty entry, so pagerviews always holds at
		// least one view.
		String[] cphlist = M.localInfo.getCphlist().split(",");
		pagerviews = new View[cphlist.length];
		int index = 0;
		for (int i = 0; i < cphlist.length; i++) {
			View v = inflater.inflate(R.layout.adapter_cphpager, null);
			TextView text = (TextView) v.findViewById(R.id.text);
			String cl = cphlist[i].toUpperCase();
			// Inserts a separator after the first two characters, e.g. "ab123" becomes "AB · 123";
			// single-character plates are shown as they are.
			text.setText(cl.length() < 2 ? cl : cl.subSequence(0, 2) + " · " + cl.substring(2));
			v.setTag(cl);
			if (M.localInfo.getCph().equalsIgnoreCase(cphlist[i])) {
				index = i;
			}
			pagerviews[i] = v;
		}
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyAdapter(cphlist.length));
		if (cphlist.length > 1) {
			// Starts far into the virtual range so the user can scroll both ways. For example,
			// with 3 plates and the stored one at 1, item 301 is shown, and 301 % 3 = 1.
			viewPager.setCurrentItem(pagerviews.length * 100 + index);
		}
	}

	/**
	 * Makes the plate pager loop: with more than one plate the count is Integer.MAX_VALUE and each
	 * position maps to pagerviews[position % length]. destroyItem removes nothing, so views stay
	 * attached to the pager.
	 */
	public class MyAdapter extends PagerAdapter {
		int len = 1;

		public MyAdapter(int length) {
			len = length;
		}

		@Override
		public int getCount() {
			return len > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View v = pagerviews[position % pagerviews.length];
			// The same view object is reused for many positions. The catch swallows the exception
			// ViewGroup.addView throws when that view already has a parent.
			try {
				((ViewPager) container).addView(v, 0);
			} catch (Exception e) {
			}
			// Holds the plate of the most recently instantiated page, which can be a neighbour of
			// the visible one. The pay button therefore recomputes cph from the current item.
			cph = v.getTag().toString();
			return v;
		}
	}

	/**
	 * Example with paymoney 100 and voucher 10. With a balance of 120 and the wallet on, 120 ≥ 90,
	 * so the title is "剩余金额", 30 is shown and the channel list is hidden. With a balance of 50,
	 * 100-50-10 = 40 is still due. With the wallet off, 90 is due.
	 */
	private void initUseMoney() {
		mymoney.setText(CommonUtil.fd(M.localInfo.getZhye(), "0") + "元");
		if (isuseMyWallet) {
			usemymoney.setImageResource(R.drawable.payok_my_checked);
			if (M.localInfo.getZhye() >= CommonUtil.getDouble(info, "paymoney") - hbje) {
				paytitle.setText("剩余金额");
				paymoney.setText(CommonUtil
						.fd(M.localInfo.getZhye() - (CommonUtil.getDouble(info, "paymoney") - hbje), "0") + "元");
				paytype_bg.setVisibility(View.GONE);
			} else {
				paytitle.setText("还需支付");
				paymoney.setText(
						CommonUtil.fd(CommonUtil.getDouble(info, "paymoney") - M.localInfo.getZhye() - hbje, "0")
								+ "元");
				paytype_bg.setVisibility(View.VISIBLE);
			}
		} else {
			paytitle.setText("还需支付");
			paymoney.setText(CommonUtil.fd(CommonUtil.getDouble(info, "paymoney") - hbje, "0") + "元");
			paytype_bg.setVisibility(View.VISIBLE);
			usemymoney.setImageResource(R.drawable.payok_my_normal);
		}
	}

	private SelectTjDialog tjdialog;
	private TextView tjcode;
	private PayReq req;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewPagerleftbtn: {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			break;
		}
		case R.id.viewPagerrightbtn: {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			break;
		}
		case R.id.usemymoney: {
			isuseMyWallet = !isuseMyWallet;
			initUseMoney();
			break;
		}
		case R.id.selecttj: {
			// The dialog's callback gets a view whose tag is the chosen voucher as a JSONObject.
			// Its je and djqid are stored, the tag is kept on tjcode, and amounts are redrawn.
			if (tjdialog == null) {
				tjdialog = new SelectTjDialog(context, new ViewDo() {
					@Override
					public void toDo(View v) {
						Object obj = v.getTag();
						tjcode.setTag(obj);
						hbje = CommonUtil.getInt((JSONObject) v.getTag(), "je");
						djqid = CommonUtil.getString((JSONObject) v.getTag(), "djqid");
						tjcode.setText(hbje + "元");
						tjdialog.dismiss();
						initUseMoney();
					}
				});
			}
			tjdialog.show();
			break;
		}
		// The four channel buttons act as a radio group: the old check image is cleared,
		// checkpayimg moves, and the new image is checked.
		case R.id.paytype_4_btn: {
			if (checkpayimg != R.id.paytype_4) {
				ImageView checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_4;
				ImageView checkimg1 = (ImageView) view.findViewById(checkpayimg);
				checkimg1.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		}
		case R.id.paytype_2_btn: {
			if (checkpayimg != R.id.paytype_2) {
				ImageView checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_2;
				ImageView checkimg1 = (ImageView) view.findViewById(checkpayimg);
				checkimg1.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		}
		case R.id.paytype_3_btn: {
			if (checkpayimg != R.id.paytype_3) {
				ImageView checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_3;
				ImageView checkimg1 = (ImageView) view.findViewById(checkpayimg);
				checkimg1.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		}
		case R.id.paytype_1_btn: {
			if (checkpayimg != R.id.paytype_1) {
				ImageView checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_1;
				ImageView checkimg1 = (ImageView) view.findViewById(checkpayimg);
				checkimg1.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		}
		case R.id.changeBtn: {
			TextView changBtnText = (TextView) view.findViewById(R.id.changBtnText);
			ImageView changBtnIco = (ImageView) view.findViewById(R.id.changBtnIco);
			// The toggle direction is chosen by comparing the button's current label with the
			// expand text.
			if ("更多支付方式".equals("" + changBtnText.getText())) {
				view.findViewById(R.id.paytype_2_btn).setVisibility(View.VISIBLE);
				changBtnText.setText("收起");
				changBtnIco.setImageResource(R.drawable.changbtn_up);
			} else {
				view.findViewById(R.id.paytype_2_btn).setVisibility(View.GONE);
				changBtnText.setText("更多支付方式");
				changBtnIco.setImageResource(R.drawable.changbtn_down);
			}
			break;
		}
		case R.id.paybtn: {
			// Reads the plate from the visible page, using the same modulo mapping as the adapter.
			cph = "" + pagerviews[viewPager.getCurrentItem() % pagerviews.length].getTag();
			// This title is set by initUseMoney only when the wallet cannot cover the total, or is
			// off. In either case an external channel pays the rest.
			if ("还需支付".equals(paytitle.getText())) {
				if (isuseMyWallet) {
					// When the wallet is used, its whole balance is offered toward the order,
					// since the balance was less than the amount due.
					yefee = M.localInfo.getZhye();
				} else {
					yefee = 0;
				}
				if (checkpayimg == R.id.paytype_3 || checkpayimg == R.id.paytype_4) {
					// Channels 3 and 4 send codes "21" and "22" to the server.
					VolleyUtil.saveRequestDD_JYQB_ZFBSJWX(
							(checkpayimg == R.id.paytype_3 ? "21" : "22"),
							CommonUtil.getDouble(info, "totalmoney"), yefee, CommonUtil.getString(info, "id"),
							CommonUtil.getString(info, "payyqbm"), hbje, djqid, cph, info,
							new HttpHandler(context, "正在提交...") {
								@Override
								public void onSuccess(JSONArray response) {
									try {
										JSONObject obj = response.getJSONObject(0);
										ddh = CommonUtil.getString(obj, "tradeNO");
										String payInfo = CommonUtil.getString(obj, "orderSpec");
									} catch (Exception e) {
										onFailure(e);
									}
								}
							});
				} else {
					// Channel codes sent: paytype_1 gives "8", paytype_2 gives "5", anything else
					// gives "9".
					VolleyUtil.saveRequestDD_JYQB_ZFBSJWX(
							(checkpayimg == R.id.paytype_1 ? "8" : (checkpayimg == R.id.paytype_2 ? "5" : "9")),
							CommonUtil.getDouble(info, "totalmoney"), yefee, CommonUtil.getString(info, "id"),
							CommonUtil.getString(info, "payyqbm"), hbje, djqid, cph, info,
							new HttpHandler(context, "正在下单...") {
								@Override
								public void onSuccess(JSONArray response) {
									try {
										JSONObject obj = response.getJSONObject(0);
										ddh = CommonUtil.getString(obj, "tradeNO");
										switch (checkpayimg) {
										case R.id.paytype_1:
											// The payment string is the server's orderSpec with
											// the server-made signature and its RSA sign type
											// appended in quoted key=value form.
											final String payInfo = CommonUtil.getString(obj, "orderSpec") + "&sign=\""
													+ CommonUtil.getString(obj, "signString") + "\"&"
													+ "sign_type=\"RSA\"";
											// Alipay's pay call blocks, so it runs off the UI thread
											Runnable payRunnable = new Runnable() {
												@Override
												public void run() {
													PayTask alipay = new PayTask(context);
													String result = alipay.pay(payInfo);
													Message msg = new Message();
													msg.what = SDK_PAY_FLAG;
													msg.obj = result;
													mHandler.sendMessage(msg);
												}
											};
											Thread payThread = new Thread(payRunnable);
											payThread.start();
											break;
										case R.id.paytype_3:
											new PaySuccessDialog(context, CommonUtil.getString(obj, "remsg"), true)
													.show();
											break;
										case R.id.paytype_2:
											// The WeChat request is built from fields the server
											// returns with the order, and the app is registered
											// before the request is sent.
											req = new PayReq();
											req.appId = "YOUR_WX_APP_ID";
											req.partnerId = CommonUtil.getString(obj, "partnerId");
											req.prepayId = CommonUtil.getString(obj, "prepayId");
											req.packageValue = CommonUtil.getString(obj, "packageweixin");
											req.nonceStr = CommonUtil.getString(obj, "noncestr");
											req.timeStamp = CommonUtil.getString(obj, "timestamp");
											req.sign = CommonUtil.getString(obj, "sign");
											msgApi.registerApp("YOUR_WX_APP_ID");
											msgApi.sendReq(req);
											// Static hook that WXPayEntryActivity calls with the
											// result code as an Integer tag. 0 means success, and
											// -1 and -2 both lead to paycancel. Other tags or
											// codes are ignored.
											WXPayEntryActivity.viewdo = new ViewDo() {
												@Override
												public void toDo(View v) {
													Object obj = v.getTag();
													if (!(obj instanceof Integer)) {
														return;
													}
													int errorcode = (Integer) obj;
													switch (errorcode) {
													case 0:
														paysuccess();
														break;
													case -1:
														paycancel();
														break;
													case -2:
														paycancel();
														break;
													default:
														break;
													}
												}
											};
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
			} else {
				// A "1" flag means the user must set a password first. The first dialog's view tag
				// is compared with the confirming one; on mismatch the first dialog reopens. On
				// match the password is updated, the flag is saved as "0", and the order goes on
				// with the new password.
				if ("1".equals(M.localInfo.getDefzfmm())) {
					if (defzfmmdialog == null) {
						defzfmmdialog = new PayInputDialog(context, "请设置您的支付密码", new ViewDo() {
							@Override
							public void toDo(final View firstView) {
								defzfmmdialog.dismiss();
								if (defzfmmdialog2 == null) {
									defzfmmdialog2 = new PayInputDialog(context, "请确认您的支付密码", new ViewDo() {
										@Override
										public void toDo(final View secondView) {
											if (("" + firstView.getTag()).equals("" + secondView.getTag())) {
												VolleyUtil.updateZfmm("888888", "" + secondView.getTag(), "",
														new HttpHandler(context, "正在提交...") {
															@Override
															public void onSuccess(JSONArray response) {
																defzfmmdialog2.dismiss();
																M.localInfo.setDefzfmm("0");
																M.saveLocalInfo();
																order(secondView);
															}
														});
											} else {
												Msg.info(context, "两次输入不一致,请重新设置!");
												defzfmmdialog.show();
											}
										}
									});
								}
								defzfmmdialog2.show();
							}
						});
					}
					defzfmmdialog.show();
					break;
				}
				// A new dialog is made each time; its view's tag holds the entered password, which
				// order() sends.
				payInputDialog = new PayInputDialog(context, "请输入支付密码", new ViewDo() {
					@Override
					public void toDo(View v) {
						order(v);
					}
				});
				payInputDialog.show();
			}
			break;
		}
		}
	}

	/**
	 * Places a wallet-only order, passing the password from v's tag. On success a confirmation
	 * opens PayLogInfoNewFragment with the server's first result plus id, name and yqlb, and then
	 * removes this fragment.
	 */
	private void order(View v) {
		VolleyUtil.saveXfjl_JYQB(v.getTag().toString(), CommonUtil.getDouble(info, "paymoney"),
				CommonUtil.getDouble(info, "totalmoney"), CommonUtil.getString(info, "id"),
				CommonUtil.getString(info, "payyqbm"), hbje, djqid, cph, info, new HttpHandler(context, "正在下单...") {
					@Override
					public void onSuccess(JSONArray response) {
						// When yhje is positive, PayFragment's cached _response is cleared.
						if (M.localInfo.getYhje() > 0) {
							PayFragment._response = null;
						}
						try {
							final JSONObject jp = response.getJSONObject(0);
							new TipDialog(context, "支付成功", "您已成功支付" + CommonUtil.format(CommonUtil.getDouble(info, "paymoney")) + "元!",
									new ViewDo() {
										@Override
										public void toDo(View v) {
											PayFragment.ispayed = true;
											try {
												jp.put("id", CommonUtil.getString(info, "id"));
												jp.put("name", CommonUtil.getString(info, "name"));
												jp.put("yqlb", CommonUtil.getString(info, "yqlb"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											context.jumpCommonActivity(PayLogInfoNewFragment.class, jp);
											PayOKFragment.this.remove();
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
								// On failure the password dialog reopens only if the message
								// mentions payment and the normal password dialog exists. The
								// first-time setup path leaves payInputDialog null.
								if (msg.indexOf("支付") > -1 && payInputDialog != null) {
									payInputDialog.show();
								}
							}
						}).show();
					}
				});
	}

	@Override
	public void paycancel() {
		new TipDialog(context, "支付失败", "用户主动取消支付或系统返回的错误!", new ViewDo() {
			@Override
			public void toDo(View v) {
			}
		}).show();
	}

	@Override
	public void paysuccess() {
		new TipDialog(context, "支付成功", "您已成功支付" + CommonUtil.format(CommonUtil.getDouble(info, "paymoney") - yefee - hbje) + "元!",
				new ViewDo() {
					@Override
					public void toDo(View v) {
						PayFragment.ispayed = true;
						remove();
						JSONObject jp = new JSONObject();
						try {
							jp.put("ddh", ddh);
							jp.put("id", CommonUtil.getString(info, "id"));
							jp.put("yqlb", CommonUtil.getString(info, "yqlb"));
							jp.put("name", CommonUtil.getString(info, "name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						context.jumpCommonActivity(PayLogInfoNewFragment.class, jp);
					}
				}).show();

		VolleyUtil.saveDDState_JYQB(ddh, new HttpHandler() {
			@Override
			public void onSuccess(JSONArray response) {
			}
		});

		// Clears PayFragment's cached _response when yhje is positive, the same as after a
		// wallet-only order.
		if (M.localInfo.getYhje() > 0) {
			PayFragment._response = null;
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_payok;
	}

}
