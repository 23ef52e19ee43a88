/*
 * Binds menu-style JSON entries, each with a text, an icon and an open flag, to recycled rows.
 * Every row is clickable.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONObject;

public class IndexAdapter extends MyBaseAdapter<JSONObject> {

	public IndexAdapter(Context context) {
		super(context);
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_index, null);
			holder = new Holder(convertView, list.get(position));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			holder.info=list.get(position);
		}
		holder.initValue(position);
		return convertView;
	}

	public class Holder {
		public JSONObject info;
		public TextView text;
		public ImageView ico;
		public View open;
		public Holder(View v, JSONObject bean) {
			info = bean;
			text = (TextView) v.findViewById(R.id.text);
			ico = (ImageView) v.findViewById(R.id.ico);
			open = v.findViewById(R.id.open);
		}

		public void initValue(int position) {
			text.setText(CommonUtil.getString(info, "text"));
			// A positive ico is used as a drawable resource id. Any other value is treated as an
			// image path, made into a URL by getImgUrl and loaded into the view by downImg.
			if(CommonUtil.getInt(info, "ico")>0){
				ico.setImageResource(CommonUtil.getInt(info, "ico"));
			}else{
				VolleyUtil.downImg(VolleyUtil.getImgUrl(CommonUtil.getString(info, "ico")),ico);
			}
			// Only the exact string "1" shows the open marker; any other value or a missing key
			// hides it, which also clears it on recycled rows.
			if("1".equals(CommonUtil.getString(info, "open"))){
				open.setVisibility(View.VISIBLE);
			}else{
				open.setVisibility(View.GONE);
			}
		}
	}
}
