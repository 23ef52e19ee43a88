/*
 * Binds JSON records into rows showing glyhsj and an amount, and the first row adds a header built
 * from that record's totalJe.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.R;

import org.json.JSONObject;

public class SelectTj2Adapter extends MyBaseAdapter<JSONObject> {

	public SelectTj2Adapter(Context context) {
		super(context);
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_selecttj2,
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
		public TextView total, je, sjhm;
		private View head;

		public Holder(View v, JSONObject bean) {
			info = bean;
			total = (TextView) v.findViewById(R.id.total);
			je = (TextView) v.findViewById(R.id.je);
			sjhm = (TextView) v.findViewById(R.id.sjhm);
			head = v.findViewById(R.id.head);
		}

		public void initValue(int position) {
			// For a list index, position < 1 means only position 0. The else branch hides the
			// header again when a first row is reused further down.
			if (position < 1) {
				head.setVisibility(View.VISIBLE);
				total.setText("您已获得"
						+ CommonUtil.format(CommonUtil.getDouble(info,
								"totalJe")) + "元红包");
			} else {
				head.setVisibility(View.GONE);
			}

			sjhm.setText(CommonUtil.getString(info, "glyhsj"));
			// je is read with getInt and gets the same fixed suffix as the header total.
			je.setText(Html.fromHtml(CommonUtil.getInt(info, "je") + "元红包"));

		}
	}
}
