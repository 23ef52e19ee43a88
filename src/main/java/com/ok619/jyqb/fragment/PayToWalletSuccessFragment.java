/*
 * Shows a share code and a referral reward tip after a payment into the wallet, and lets the user
 * open a share dialog. initUI binds the two text views, registers the submit click, then posts
 * getShare_JYQB with the local uid. The first element of the response fills the code view,
 * replaces the share text and builds the reward tip. onClick reads the share text when the dialog
 * is created, so a tap before the response arrives shares the default text.
 */
package com.ok619.jyqb.fragment;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付到钱包 成功
 *
 *
 */
public class PayToWalletSuccessFragment extends BaseFragment {

	private TextView code;
	private TextView tip;
	/**
	 * Default share text, replaced by the "text" value of the getShare_JYQB response.
	 */
	private String text = "加油钱包分享";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			
			new ShareDialog(context, text,new ViewDo() {
				
				@Override
				public void toDo(View v) {
					
				}
			}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void initUI() {
		code = (TextView) view.findViewById(R.id.code);
		tip = (TextView) view.findViewById(R.id.tip);
		super.initOnClickListener(new int[] { R.id.submit });
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",M.localInfo.getUid());
		
		VolleyUtil.post("getShare_JYQB", params,
				new HttpHandler(context,"加载页面...") {
					
					@Override
					public void onSuccess(JSONArray response) {
						try {
							JSONObject jo = response.getJSONObject(0);
							code.setText(CommonUtil.getString(jo, "code"));
							text = CommonUtil.getString(jo, "text");
							// The hbje amount sits inside a font tag, so Html.fromHtml renders
							// only the amount in orange within the sentence.
							tip.setText(Html.fromHtml("您推荐的朋友充值成功后,您可获赚<font color='#fda231'>"+CommonUtil.getInt(jo, "hbje")+"</font>元红包"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_paytowallet_success;
	}

}
