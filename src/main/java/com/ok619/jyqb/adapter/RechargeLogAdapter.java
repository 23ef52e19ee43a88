/*
 * Binds JSON records into recharge rows, and the first row also shows a header holding the fixed
 * string given to the constructor. Rows are reused through a Holder kept in the tag. initValue
 * picks a payment icon from the paytype code and builds the amount text from czje and yhje.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.R;

import org.json.JSONObject;

public class RechargeLogAdapter extends MyBaseAdapter<JSONObject> {
	/**
	 * Only the constructor sets this, so every bind of the first row shows the same text.
	 */
	private String _totalstr;

	public RechargeLogAdapter(Context context, String totalstr) {
		super(context);
		this._totalstr = totalstr;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_rechargelog,
					null);
			holder = new Holder(convertView, list.get(position));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			holder.info = list.get(position);
		}
		holder.initValue(position);
		return convertView;
	}

	public class Holder {
		public JSONObject info;
		public View head;
		public TextView time, paytypename, czje, totalmoney;
		public ImageView paytype;

		public Holder(View v, JSONObject bean) {
			info = bean;
			paytype = (ImageView) v.findViewById(R.id.paytype);
			head = v.findViewById(R.id.head);
			time = (TextView) v.findViewById(R.id.time);
			paytypename = (TextView) v.findViewById(R.id.paytypename);
			czje = (TextView) v.findViewById(R.id.czje);
			totalmoney = (TextView) v.findViewById(R.id.totalmoney);
		}

		public void initValue(int position) {
			// Both branches set the header visibility, because a reused first row may land at a
			// later position.
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
				totalmoney.setText(_totalstr);
			} else {
				head.setVisibility(View.GONE);
			}

			String paytype_code = "," + CommonUtil.getString(info, "paytype")
					+ ",";
			int paytype_ico = R.drawable.paytype_ico99;

			// The same whole-code comma match as elsewhere applies: an unlisted or empty code
			// keeps the paytype_ico99 default.
			if (",1,4,9,".indexOf(paytype_code) > -1) {
				paytype_ico = R.drawable.paytype_ico4;
			} else if (",0,3,8,".indexOf(paytype_code) > -1) {
				paytype_ico = R.drawable.paytype_ico3;
			} else if (",2,5,".indexOf(paytype_code) > -1) {
				paytype_ico = R.drawable.paytype_ico5;
			} else if (",99,".indexOf(paytype_code) > -1) {
				paytype_ico = R.drawable.paytype_ico99;
			}
			paytype.setImageResource(paytype_ico);
			paytypename.setText(CommonUtil.getString(info, "paytypename"));
			// When yhje is positive, the text joins czje and yhje with a fixed separator
			// character. At zero or below, only czje is shown.
			if (CommonUtil.getDouble(info,"yhje")>0) {
				czje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "czje"), "")+"送"+CommonUtil.fd(CommonUtil.getDouble(info, "yhje"), ""));	
			}else{
				czje.setText(""+CommonUtil.fd(CommonUtil.getDouble(info, "czje"), ""));	
			}
			time.setText(CommonUtil.getString(info, "cjsj"));
		}
	}

}
