/*
 * Binds JSON records into payment rows for a PayLogFragment, and draws a totals header only on the
 * first row, from that row's record. Rows are reused through a Holder kept in the tag, and
 * initValue redraws every field. The header buttons call remove and showselectjyz, and the record
 * area calls showlog with the row view.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.PayLogFragment;

import org.json.JSONObject;

public class PayLogNewAdapter extends MyBaseAdapter<JSONObject> {
	private PayLogFragment _payLogFragment;

	public PayLogNewAdapter(Context context, PayLogFragment paylog) {
		super(context);
		this._payLogFragment = paylog;
	}

	/**
	 * Rows never act as list items; taps are handled by child views only.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_paylog_new,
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
		private View _v;
		public JSONObject info;
		public View head;
		public View head2;
		public View leftbtn;
		public TextView head_money1, head_money2, head_money3, jyzmc, xfje,
				yhje, zfje, xfsj;
		public View jyz_bg;
		public View xfjl_bg;

		public Holder(View v, JSONObject bean) {
			_v = v;
			info = bean;
			head = v.findViewById(R.id.head);
			head2 = v.findViewById(R.id.head2);
			leftbtn = v.findViewById(R.id.leftbtn);
			jyz_bg = v.findViewById(R.id.jyz_bg);
			xfjl_bg = v.findViewById(R.id.xfjl_bg);
			head_money1 = (TextView) v.findViewById(R.id.head_money1);
			head_money2 = (TextView) v.findViewById(R.id.head_money2);
			head_money3 = (TextView) v.findViewById(R.id.head_money3);
			jyzmc = (TextView) v.findViewById(R.id.jyzmc);
			xfje = (TextView) v.findViewById(R.id.xfje);
			yhje = (TextView) v.findViewById(R.id.yhje);
			zfje = (TextView) v.findViewById(R.id.zfje);
			xfsj = (TextView) v.findViewById(R.id.xfsj);
		}

		public void initValue(int position) {
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
				head2.setVisibility(View.VISIBLE);
				head_money1.setText(CommonUtil.format(CommonUtil.getDouble(
						info, "totalXf")));
				head_money2.setText(CommonUtil.format(CommonUtil.getDouble(
						info, "totalYh")));
				// The third header figure is totalYh plus totalXf, so 50 and 200 show 250 after
				// the fixed label text.
				head_money3.setText(Html.fromHtml("消费总额度"
						+ CommonUtil.format(CommonUtil
								.getDouble(info, "totalYh")
								+ CommonUtil.getDouble(info, "totalXf"))));
				leftbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						_payLogFragment.remove();
					}

				});
				jyz_bg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						_payLogFragment.showselectjyz();
					}

				});
			} else {
				head.setVisibility(View.GONE);
				head2.setVisibility(View.GONE);
			}
			xfjl_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					_payLogFragment.showlog(_v);
				}
			});
			// A record without jyzmc falls back to the name in the fragment's static jyzinfo and
			// hides the record area. A record with jyzmc shows its own name and the area.
			if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "jyzmc"))) {
				jyzmc.setText(CommonUtil.getString(info, "jyzmc"));
				xfjl_bg.setVisibility(View.VISIBLE);
			} else {
				jyzmc.setText(CommonUtil.getString(PayLogFragment.jyzinfo,
						"name"));
				xfjl_bg.setVisibility(View.GONE);
			}
			xfsj.setText(CommonUtil.getString(info, "xfsj"));
			xfje.setText(CommonUtil.format(CommonUtil.getDouble(info, "xfje")));
			// yhje is derived, not read: xfje minus zfxfje minus yexfje. For example, xfje 100,
			// zfxfje 60 and yexfje 30 show 10.
			yhje.setText(CommonUtil.format(CommonUtil.getDouble(info, "xfje")
					- CommonUtil.getDouble(info, "zfxfje")
					- CommonUtil.getDouble(info, "yexfje")));
			// zfje sums the two parts subtracted above, giving 60 + 30 = 90 in that example, so
			// yhje plus zfje adds back up to xfje.
			zfje.setText(""
					+ CommonUtil.format(CommonUtil.getDouble(info, "zfxfje")
							+ CommonUtil.getDouble(info, "yexfje")));
		}
	}

}
