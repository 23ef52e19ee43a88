/*
 * Runs the wallet top-up screen. The user picks an amount from a comma-separated list held in
 * M.localInfo and sees the bonus and the resulting balance. After choosing a payment type, the
 * user places an order through VolleyUtil. The order response then goes to Alipay's PayTask on a
 * background thread, to the WeChat SDK, or to a station-selection dialog. Alipay and WeChat both
 * end in paysuccess or paycancel. Shared state is pqymoney (chosen amount), checkpayimg (checked
 * payment type) and ddh (order number), and initUI must run first because it creates msgApi and
 * the text views.
 */
package com.ok619.jyqb.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ok619.jyqb.adapter.SelectJyzAdapter;
import com.ok619.jyqb.bean.PayResult;
import com.ok619.jyqb.dialog.PayInputDialog;
import com.ok619.jyqb.dialog.PaySuccessDialog;
import com.ok619.jyqb.dialog.SelectJyzDialog;
import com.ok619.jyqb.dialog.TipDialog;
import com.ok619.jyqb.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TextWatcher so onTextChanged can recompute the projected balance from the amount
 * field.
 */
public class PayToWalletFragment extends BaseFragment implements TextWatcher {
	private SelectJyzDialog selectjyzdialog;
	@Override
	public void paysuccess() {
		PayFragment._response = null;
		new TipDialog(context, "支付成功", "您已成功支付" + CommonUtil.format(pqymoney)
				+ "元!", new ViewDo() {
			@Override
			public void toDo(View view) {
				// A "1" flag makes the user set a payment password in two entries before
				// continuing; after a successful submit the flag becomes "0" and is saved, so
				// later payments skip this prompt.
				if("1".equals(M.localInfo.getDefzfmm())){
					if (defzfmmdialog == null) {
						// Both password dialogs are built lazily once and reused on later
						// successes, so their callbacks keep the first captured context.
						defzfmmdialog = new PayInputDialog(context,"请设置您的支付密码",new ViewDo() {
							@Override
							public void toDo(View firstView) {
								defzfmmdialog.dismiss();
								if (defzfmmdialog2 == null) {
									defzfmmdialog2 = new PayInputDialog(context,"请确认您的支付密码", new ViewDo() {
										@Override
										public void toDo(View secondView) {
											// The dialogs carry the typed password in their view
											// tags; prefixing "" turns a null tag into the text
											// "null" instead of throwing.
											if(("" + firstView.getTag()).equals(""+secondView.getTag())){
												VolleyUtil.updateZfmm("888888",""+secondView.getTag(), "", new HttpHandler(context,"正在提交...") {
													@Override
													public void onSuccess(
															JSONArray response) {
														defzfmmdialog2.dismiss();
														M.localInfo.setDefzfmm("0");
														M.saveLocalInfo();
														context.jumpCommonActivity(PayToWalletSuccessFragment.class);
													}
												});
											}else{
												Msg.info(context, "两次输入不一致,请重新设置!");
												// On mismatch the first dialog is shown again so
												// both entries are retyped.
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
				}else{
					context.jumpCommonActivity(PayToWalletSuccessFragment.class);
				}
			}
		}).show();
		//保存状态
		VolleyUtil.saveDDState_JYQB(ddh, new HttpHandler() {
			@Override
			public void onSuccess(JSONArray array) {
			}
		});
	}
	@Override
	public void paycancel() {
		new TipDialog(context, "支付失败", "用户主动取消支付或系统返回的错误!", new ViewDo() {
			@Override
			public void toDo(View view) {}
		}).show();
	}

	private TextView money,mymoney,yhmymoney,beforemymoney;
	private Dialog defzfmmdialog,defzfmmdialog2;
	/**
	 * Chosen top-up amount in yuan, 0 until initpayMoney sets it; it is the amount sent with every
	 * order.
	 */
	private double pqymoney=0;
	/**
	 * Order number from the latest order response, read later by paysuccess.
	 */
	private String ddh=null;
	private IWXAPI msgApi;
	private PayReq req;
	/**
	 * Brings the Alipay result from the payment thread back to the main thread; what 1 carries the
	 * raw result string and what 2 only shows a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					paysuccess();
				}else if (TextUtils.equals(resultStatus, "8000")) {
					new TipDialog(context, "支付结果确认中", "等待支付结果确认，最终交易是否成功以服务端异步通知为准!", new ViewDo() {
						@Override
						public void toDo(View view) {
							remove();
						}
					}).show();
				}else {
					paycancel();
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				}
				break;
			}
			case 2: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Five amount slots paired by index with the bonus labels in yhids and with the entries of the
	 * configured amount list.
	 */
	private int[] moneyids = { R.id.money_1, R.id.money_2,R.id.money_3, R.id.money_4, R.id.money_5};
	private int[] yhids = { R.id.yh_1, R.id.yh_2,R.id.yh_3, R.id.yh_4, R.id.yh_5};
	/**
	 * Holds the agreement checkbox image and doubles as its state; checkbox_checked means agreed
	 * and the pay button enabled.
	 */
	private int agreeedimg = R.drawable.checkbox_checked;
	/**
	 * Id of the checked payment-type image (not its button), paytype_1 by default.
	 */
	private int checkpayimg = R.id.paytype_1;
	private TextView yzmc;
	private TextView tip_5;
	private View selectmoneyview,bg5;
	/**
	 * Finds the list entry equal to the formatted amount and multiplies it by the rate at the same
	 * index. For example, entries "100,500/x" with rates "0,0.1" and amount 500 give a bonus of
	 * 500 × 0.1 = 50 and a balance of zhye + 550.
	 */
	private void initpayMoney(int amount) {
		pqymoney = amount;
		money.setText(CommonUtil.fd(pqymoney, "-") + "元");
		String[] Tip = M.localInfo.getCzjeTip().split(",");
		String[] Bl = M.localInfo.getCzjeBL().split(",");
		double yhje = 0.0;
		// Stops at the shorter of the two lists; with no match the bonus stays 0.
		for (int i = 0; i < Tip.length && i < Bl.length; i++) {
			String s = Tip[i];
			// Only a "/" after the first character strips the suffix; the part before the slash is
			// the amount.
			if(s.indexOf("/") > 0){
				s = s.split("/")[0];
			}
			if (CommonUtil.fd(pqymoney, "").equals(s)) {
				yhje = Double.parseDouble(s) * Double.parseDouble(Bl[i]);
				break;
			}
		}
		yhmymoney.setText(CommonUtil.fd(yhje, "0") + "元");
		mymoney.setText(CommonUtil.fd(M.localInfo.getZhye() + pqymoney + yhje, "0") + "元");
	}
	//选择充值金额处理
	private void showSelectMoneyDialog(){
		if (selectmoneyview == null) {
			selectmoneyview = view.findViewById(R.id.selectmoneyview);
			bg5 = selectmoneyview.findViewById(R.id.bg5);
			tip_5 = (TextView) selectmoneyview.findViewById(R.id.tip_5);
			String[] Tip = M.localInfo.getCzjeTip().split(",");
			String[] Bl = M.localInfo.getCzjeBL().split(",");
			// Reads Bl[i] for each shown entry, so the rate list needs at least as many entries as
			// the shown amounts.
			for (int i = 0; i < Tip.length && i < moneyids.length; i++) {
				TextView money = (TextView) selectmoneyview.findViewById(moneyids[i]);
				TextView yh = (TextView) selectmoneyview.findViewById(yhids[i]);
				String s = Tip[i];
				if(s.indexOf("/") > 0){
					s = s.split("/")[0];
				}
				money.setText(s + "元");
				if (Double.parseDouble(Bl[i]) > 0) {
					yh.setText("送\n" + CommonUtil.fd(Double.parseDouble(s) * Double.parseDouble(Bl[i]), "-") + "元");
					yh.setVisibility(View.VISIBLE);
				} else {
					yh.setVisibility(View.INVISIBLE);
				}
				// Only the first four slots get click handlers; the fifth amount is picked through
				// bg5 below.
				if (i < moneyids.length - 1) {
					money.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initpayMoney(Integer.valueOf("" + v.getTag()));
							selectmoneyview
									.setVisibility(View.GONE);
						}
					});
				}
				// The tag holds the stripped amount, which the click handler parses with
				// Integer.valueOf, so amounts must be whole numbers.
				money.setTag(s);
			}
			TextView bg_cztip = (TextView)view.findViewById(R.id.bg_cztip);
			if(CommonUtil.isNotEmpty(M.localInfo.getCzMsg())){
				bg_cztip.setText(Html.fromHtml(M.localInfo.getCzMsg()));
			}else{
				bg_cztip.setVisibility(View.GONE);
			}
			// bg5 appears only when there are exactly five entries; its label is the text after
			// the last "/" and its tag is the text before the first.
			if(Tip.length==moneyids.length){
				bg5.setVisibility(View.VISIBLE);
				String s = Tip[Tip.length-1];
				tip_5.setText(s.split("/")[s.split("/").length-1]);
				bg5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initpayMoney(Integer.valueOf("" + v.getTag()));
						selectmoneyview.setVisibility(View.GONE);
					}
				});
				bg5.setTag(s.split("/")[0]);
			}else{
				bg5.setVisibility(View.GONE);
			}
		}
		selectmoneyview.setVisibility(View.VISIBLE);
		// onClick has no case for the panel's id, so taps on the backdrop are absorbed without
		// closing it.
		selectmoneyview.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectMoney:
			showSelectMoneyDialog();
			break;
		case R.id.agreeed:
			// Unticking the agreement disables the pay button and ticking it enables it again.
			if(agreeedimg==R.drawable.checkbox_checked){//未同意状态
				agreeedimg=R.drawable.checkbox_normal;
				view.findViewById(R.id.paybtn).setEnabled(false);
			}else{
				agreeedimg=R.drawable.checkbox_checked;
				view.findViewById(R.id.paybtn).setEnabled(true);
			}
			ImageView checkimg = (ImageView) view.findViewById(R.id.agreeed);
			checkimg.setImageResource(agreeedimg);
			break;
		case R.id.paytipbtn:
			context.jumpCommonActivity(WebFragment.class,
						WebFragment.getWebJSONObject("加油钱包充值协议", "https://www.fuelwallet.example/app/wallet/html/czxy.html"));
			break;
		case R.id.paytype_1_btn:
			// Each payment-type case unchecks the previous image, records the new image id and
			// checks it; clicking the current type does nothing.
			if(checkpayimg != R.id.paytype_1){
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_1;
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.paytype_2_btn:
			if(checkpayimg != R.id.paytype_2){
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_2;
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.paytype_3_btn:
			if(checkpayimg != R.id.paytype_3){
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_3;
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.paytype_4_btn:
			if(checkpayimg != R.id.paytype_4){
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_normal);
				checkpayimg = R.id.paytype_4;
				checkimg = (ImageView) view.findViewById(checkpayimg);
				checkimg.setImageResource(R.drawable.checkbox_checked);
			}
			break;
		case R.id.changeBtn:
			TextView changBtnText = (TextView) view.findViewById(R.id.changBtnText);
			ImageView changBtnIco = (ImageView) view.findViewById(R.id.changBtnIco);
			// Expanding reveals only paytype_2, while collapsing hides both 2 and 3.
			if("更多支付方式".equals(""+changBtnText.getText())){
				view.findViewById(R.id.paytype_2_btn).setVisibility(View.VISIBLE);
				changBtnText.setText("收起");
				changBtnIco.setImageResource(R.drawable.changbtn_up);
			}else{
				view.findViewById(R.id.paytype_2_btn).setVisibility(View.GONE);
				view.findViewById(R.id.paytype_3_btn).setVisibility(View.GONE);
				changBtnText.setText("更多支付方式");
				changBtnIco.setImageResource(R.drawable.changbtn_down);
			}
			break;
		case R.id.paybtn:
			// Only an empty amount label is rejected; the order uses pqymoney, not this text.
			String str = ""+money.getText();
			if(CommonUtil.isEmpty(str)){
				Msg.info(context, "请选择充值金额!");
			}else if(checkpayimg == R.id.paytype_3 || checkpayimg == R.id.paytype_4){
				if(selectjyzdialog == null){
					selectjyzdialog = new SelectJyzDialog(context,new ViewDo() {
						@Override
						public void toDo(View view) {
							Object object = view.getTag();
							if(object instanceof SelectJyzAdapter.Holder){
								SelectJyzAdapter.Holder holder = (SelectJyzAdapter.Holder)object;
								VolleyUtil.saveRequestDD_JYQB_ZFBSJWX(pqymoney,"9",CommonUtil.getString(holder.info, "id"),new HttpHandler(context,"正在提交...") {
									@Override
									public void onSuccess(JSONArray array) {
										try {
											JSONObject res = array.getJSONObject(0);
											new PaySuccessDialog(context,CommonUtil.getString(res, "remsg")).show();
											selectjyzdialog.dismiss();
										} catch (Exception e) {
											onFailure("对不起,系统服务异常!");
										}
									}
								});
							}
						}
					});
				}
				selectjyzdialog.show();
			}else{
				// WeChat is checked for being installed and supported before any order is placed;
				// on failure the break leaves the paybtn case.
				boolean sIsWXAppInstalledAndSupported = true;
				if(R.id.paytype_2 == checkpayimg){//+++++++++++微信充值
					sIsWXAppInstalledAndSupported =msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
					if (!sIsWXAppInstalledAndSupported) {
						Msg.info(context, "微信客户端未安装，请确认!");
						break;
					}
				}
				//下单
				VolleyUtil.saveRequestDD_JYQB_ZFBSJWX(pqymoney,checkpayimg == R.id.paytype_1 ? "8" : "5", new HttpHandler(context,"正在提交...") {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(JSONArray array) {
						try {
							JSONObject res = array.getJSONObject(0);
							// Saved before launching payment so that paysuccess can report it.
							ddh = CommonUtil.getString(res,"tradeNO");
							switch (checkpayimg) {
							case R.id.paytype_1://+++++++++++支付宝调
								// Appends the server signature and sign_type, both quoted, to
								// orderSpec to form the Alipay request string.
								final String payInfo = CommonUtil.getString(res, "orderSpec") + "&sign=\"" + CommonUtil.getString(res, "signString") + "\"&" + "sign_type=\"RSA\"";
								// PayTask.pay blocks until the payment UI finishes, so it runs on
								// a new thread and posts the result to mHandler as what 1.
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(context);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo);
										Message msg = new Message();
										msg.what = 1;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
								break;
							case R.id.paytype_2://+++++++++++微信支付
								// Fills the WeChat request from the order response fields, then
								// registers the app and sends it.
								req = new PayReq();
								req.appId = "YOUR_WX_APP_ID";
								req.partnerId = CommonUtil.getString(res, "partnerId");
								req.prepayId = CommonUtil.getString(res, "prepayId");
								req.packageValue = CommonUtil.getString(res, "packageweixin");
								req.nonceStr = CommonUtil.getString(res, "noncestr");
								req.timeStamp = CommonUtil.getString(res, "timestamp");
								req.sign = CommonUtil.getString(res, "sign");
								msgApi.registerApp("YOUR_WX_APP_ID");
								// 调起支付
								msgApi.sendReq(req);
								// Sets a static callback for WXPayEntryActivity: an Integer tag of
								// 0 means success, -1 and -2 mean cancel, and other values are
								// ignored.
								WXPayEntryActivity.viewdo = new ViewDo() {
									@Override
									public void toDo(View view) {
										Object obj = view.getTag();
										if(obj instanceof Integer){
											switch ((Integer)obj) {
											case -2:
												paycancel();
												break;
											case -1:
												paycancel();
												break;
											case 0:
												paysuccess();
												break;
											default:
												break;
											}
										}
									}
								};
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure("对不起,系统服务异常!");
						}
					}
				});
			}
			break;
		}
	}
	@Override
	public void initUI() {
		view.findViewById(R.id.paytype_4_btn).setVisibility(View.GONE);
		view.findViewById(R.id.paytype_2_btn).setVisibility(View.GONE);
		view.findViewById(R.id.paytype_3_btn).setVisibility(View.GONE);
		msgApi = WXAPIFactory.createWXAPI(context, null);
		yzmc = (TextView) view.findViewById(R.id.yzmc);
		money = (TextView) view.findViewById(R.id.money);
		mymoney = (TextView) view.findViewById(R.id.mymoney);
		mymoney.setText(CommonUtil.fd(M.localInfo.getZhye(), "0") + "元");
		yhmymoney = (TextView) view.findViewById(R.id.yhmymoney);
		beforemymoney = (TextView) view.findViewById(R.id.beforemymoney);
		yhmymoney.setText("0元");
		beforemymoney.setText(CommonUtil.fd(M.localInfo.getZhye(), "0") + "元");
		
		VolleyUtil.getHomeData(new HttpHandler(context,"加载数据...") {
			@Override
			public void onSuccess(JSONArray response) {
				PayFragment.initHomeData(response);
				mymoney.setText(CommonUtil.fd(M.localInfo.getZhye(), "0") + "元");
				if(CommonUtil.getInt(info, "paymoney") > 0){
					initpayMoney(CommonUtil.getInt(info, "paymoney"));
				}else{
					showSelectMoneyDialog();
				}
			}
		});
		// Routes these views' clicks to onClick; the panel's backdrop is registered separately.
		super.initOnClickListener(new int[] {R.id.changeBtn,R.id.paybtn,R.id.selectMoney,R.id.paytype_4_btn,
				R.id.paytype_1_btn,R.id.paytype_2_btn,R.id.paytype_3_btn,R.id.agreeed,R.id.paytipbtn});
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_paytowallet;
	}
	@Override
	public void afterTextChanged(Editable arg0) {
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		String s_dj = "" + money.getText();
		if(CommonUtil.isNotEmpty(s_dj)){
			try {
				double d_yl = Double.parseDouble(s_dj);
				if(d_yl < 0){
					d_yl = 0;
				}
				if(d_yl >= M.localInfo.getCzsx()){
					d_yl += M.localInfo.getCzsxzsje();
				}
				d_yl += M.localInfo.getZhye();
				mymoney.setText(CommonUtil.fd(d_yl, "0") + "元");
			} catch (Exception e) {
				mymoney.setText(CommonUtil.fd(M.localInfo.getZhye(), "0") + "元");
			}
		}else{
			mymoney.setText(CommonUtil.fd(M.localInfo.getZhye(), "0") + "元");
		}
	}

}
