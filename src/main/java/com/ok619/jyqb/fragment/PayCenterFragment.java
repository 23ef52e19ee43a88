/*
 * Fills up to five recharge faces from the comma-separated recharge amounts and bonus rates in
 * AppData. Each face shows the amount, an optional bonus and an image whose URL changes once a
 * day. A filled face carries its amount as its tag, and onClick passes that tag as "paymoney" to
 * PayToWalletFragment.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.AppData;
import com.zalladex.util.DataUtil;
import com.zalladex.util.HttpHelper;
import com.ok619.jyqb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值中心
 */
public class PayCenterFragment extends BaseFragment {
	
	/**
	 * The five face views; the onResume loop stops at whichever is shorter, this array or the
	 * amount list, so extra amounts are not shown.
	 */
	private int[] amountIds = new int[] {
			R.id.amount1, R.id.amount2, R.id.amount3, R.id.amount4, R.id.amount5};
	
	@Override
	public final int getLayoutId() {
		return R.layout.pay_center_fragment;
	}
	
	@Override
	public final void initView() {
		super.setClickListeners(amountIds);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		String[] amounts     = AppData.current.getRechargeAmounts().split(",");
		// Rates are read with the same index as amounts, so the rate list needs at least as many
		// entries as the amounts shown.
		String[] rates       = AppData.current.getBonusRates().split(",");
		
		for (int i = 0; i < amounts.length && i < amountIds.length; i++) {
			View     faceView       = rootView.findViewById(amountIds[i]);
			TextView amountText     = (TextView) faceView.findViewById(R.id.amountText);
			TextView bonusText      = (TextView) faceView.findViewById(R.id.bonusText);
			
			String temp = amounts[i];
			
			// Only the part before a slash is kept, e.g. "100/95" becomes "100"; indexOf must be
			// above zero, so a leading slash is left in place.
			if( temp.indexOf("/") > 0 )
				temp = temp.split("/")[0];
			
			amountText.setText("充值" + temp + "元");
			
			// Bonus is amount times rate, e.g. "100" with rate "0.05" gives 5, formatted by
			// formatMoney with "-" as its second argument; a zero or negative rate hides the bonus
			// but keeps its space.
			if( Double.parseDouble(rates[i]) > 0 ){
				bonusText.setText("送\n" + DataUtil.formatMoney(
						Double.parseDouble(temp) * Double.parseDouble(rates[i]), "-") + "元");
			    bonusText.setVisibility(View.VISIBLE);
			}else{
				bonusText.setVisibility(View.INVISIBLE);
			}
			
			ImageView imageView    = (ImageView) faceView.findViewById(R.id.amountImage);
			// The date in the query string changes once a day, so the image URL differs daily and
			// a stored copy is not reused after the day ends.
			String    dateString   = new SimpleDateFormat("yyyy-MM-dd")
			                      .format(Calendar.getInstance().getTime());
			
			// 设置充值活动按钮的图片
			HttpHelper.loadImage("images/Jyzmap/yh_" + temp + ".jpg?_dc=" + dateString, imageView);
			
			// The stripped amount is stored as the tag, which onClick reads back as the payment
			// amount.
			faceView.setTag(temp);
			faceView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Views without a tag, such as faces not filled on this resume, are ignored.
		if( view.getTag() != null ){
			// 记录充值金额
			JSONObject  param  = new JSONObject();
			
			try {
				// A JSONException here is only printed; the target fragment is still started with
				// whatever the object holds.
				param.put("paymoney", "" + view.getTag());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			activity.startFragment(PayToWalletFragment.class, param);
		}
	}
}
