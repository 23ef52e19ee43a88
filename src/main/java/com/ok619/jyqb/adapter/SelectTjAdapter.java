/*
 * Binds JSON records into rows styled by their sfyx flag, where "0" marks a row as unusable and
 * any other value as usable. isEnabled and initValue read the same flag, so disabled rows also get
 * the c19 colours and the pressed background, while enabled rows get c7 and the normal background.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.base.ViewDo;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.R;

import org.json.JSONObject;

public class SelectTjAdapter extends MyBaseAdapter<JSONObject> {
	private ViewDo viewDo;

	public SelectTjAdapter(Context context, ViewDo _viewDo) {
		super(context);
		this.viewDo = _viewDo;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only a record whose sfyx string is exactly "0" is disabled; every other value leaves the
		// row tappable.
		return !("0".equals(CommonUtil.getString(list.get(position), "sfyx")));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_selecttj, null);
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
		public TextView form, je, title, time;
		private View bg;

		public Holder(View v, JSONObject bean) {
			info = bean;
			form = (TextView) v.findViewById(R.id.form);
			je = (TextView) v.findViewById(R.id.je);
			title = (TextView) v.findViewById(R.id.title);
			time = (TextView) v.findViewById(R.id.time);
			bg = v.findViewById(R.id.bg);
		}

		public void initValue(int position) {
			// Both branches set every colour and the background, so a reused row never keeps the
			// other state's look.
			if ("0".equals(CommonUtil.getString(info, "sfyx"))) {
				bg.setBackgroundResource(R.drawable.bg_selecttj_pressed);
				time.setText(CommonUtil.getString(info, "jssj") + "  已过期或已使用");
				time.setTextColor(CommonUtil.getColor(context, R.color.c19));
				form.setTextColor(CommonUtil.getColor(context, R.color.c19));
				je.setTextColor(CommonUtil.getColor(context, R.color.c19));
				title.setTextColor(CommonUtil.getColor(context, R.color.c19));
			} else {
				bg.setBackgroundResource(R.drawable.bg_selecttj_normal);
				time.setText(CommonUtil.getString(info, "jssj") + "  可使用");
				time.setTextColor(CommonUtil.getColor(context, R.color.c7));
				form.setTextColor(CommonUtil.getColor(context, R.color.c7));
				je.setTextColor(CommonUtil.getColor(context, R.color.c7));
				title.setTextColor(CommonUtil.getColor(context, R.color.c7));
			}
			title.setText("加油钱包专用");
			form.setText("来源:"+CommonUtil.getString(info, "djqlysm"));
			// The three nested small tags shrink the currency sign well below the amount that
			// follows.
			je.setText(Html.fromHtml("<small><small><small>￥</small></small></small>"
					+ CommonUtil.getInt(info, "je")));

		}
	}

}
