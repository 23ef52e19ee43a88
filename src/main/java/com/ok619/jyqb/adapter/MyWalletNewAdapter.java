/*
 * Binds JSON records into wallet rows, and the first row also shows a totals header read from that
 * row's own record. getView inflates or reuses a row, keeps a Holder in its tag, points it at the
 * record for that position and calls initValue to redraw every field. Clicks go to the fragment:
 * the header's left button calls remove, and the record area calls showlog with the row view.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.MyWalletNewFragment;

import org.json.JSONObject;

public class MyWalletNewAdapter extends MyBaseAdapter<JSONObject> {
	private MyWalletNewFragment _myWalletFragment;

	public MyWalletNewAdapter(Context context, MyWalletNewFragment myWallet) {
		super(context);
		this._myWalletFragment = myWallet;
	}

	/**
	 * Rows are never selectable as list items; only the listeners set on child views react to
	 * taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_mywallet_new,
					null);
			holder = new Holder(convertView, list.get(position));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// A reused row keeps its Holder but takes the new record, and initValue resets every
			// field, so nothing from the earlier position stays visible.
			holder.info = list.get(position);
		}
		holder.initValue(position);
		return convertView;
	}

	public class Holder {
		private View _v;
		public JSONObject info;
		public View head;
		public View head2;
		public View leftbtn;
		public View xfjl_bg;
		public TextView money, czzje, zszje, czje, paytypename;
		public ImageView paytype;

		public Holder(View v, JSONObject bean) {
			_v = v;
			info = bean;
			head = v.findViewById(R.id.head);
			head2 = v.findViewById(R.id.head2);
			leftbtn = v.findViewById(R.id.leftbtn);
			xfjl_bg = v.findViewById(R.id.xfjl_bg);
			money = (TextView) v.findViewById(R.id.money);
			czzje = (TextView) v.findViewById(R.id.czzje);
			zszje = (TextView) v.findViewById(R.id.zszje);
			czje = (TextView) v.findViewById(R.id.czje);
			paytypename = (TextView) v.findViewById(R.id.paytypename);
			paytype = (ImageView) v.findViewById(R.id.paytype);
		}

		public void initValue(int position) {
			// The header is hidden in the else branch because a row drawn at position 0 may be
			// reused lower down.
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
				head2.setVisibility(View.VISIBLE);
				money.setText(CommonUtil.format(CommonUtil.getDouble(info,
						"totalYe")));
				czzje.setText(CommonUtil.format(CommonUtil.getDouble(info,
						"totalCz")));
				zszje.setText(CommonUtil.format(CommonUtil.getDouble(info,
						"totalYh")));
				leftbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						_myWalletFragment.remove();
					}

				});
			} else {
				head.setVisibility(View.GONE);
				head2.setVisibility(View.GONE);
			}
			xfjl_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					_myWalletFragment.showlog(_v);
				}
			});
			// Commas around the code make the lookup match whole codes only: "9" becomes ",9," and
			// is found in ",1,4,9,", while "19" becomes ",19," and matches no list. An empty code
			// gives ",," and also keeps the default icon.
			String paytype_code = "," + CommonUtil.getString(info, "paytype")
					+ ",";
			int paytype_ico = R.drawable.paytype_ico99;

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

			czje.setText(CommonUtil.format(CommonUtil.getDouble(info, "czje")));

			try {
				// This writes czje into the record under paytotalcz on every bind, so the list's
				// data changes in place. JSONObject.put throws for a NaN or infinite double, and
				// that is caught here.
				info.put("paytotalcz",CommonUtil.getDouble(info, "czje"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "paytypename"))) {
				xfjl_bg.setVisibility(View.VISIBLE);
			} else {
				xfjl_bg.setVisibility(View.GONE);
			}
		}
	}
}
