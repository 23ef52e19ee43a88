/*
 * Lists the user's plate numbers with the current default ticked, and uses the last position as an
 * add row. Tapping a plate that is not the default sends a change request. The returned cph and
 * cphlist are saved to M.localInfo, and the list is redrawn so the tick follows the new default.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CphListAdapter extends MyBaseAdapter<String> {

	public CphListAdapter(Context context) {
		super(context);
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the last position is enabled. For example, with 3 items, positions 0 and 1 are
		// plate rows and position 2 is the add row, whose own string is never shown.
		return position>=getCount()-1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_cphlist, null);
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
		public String info;
		public TextView cph;
		public ImageView isdefault;
		public View yhjlzlbg,addyhjlzlbg,cphtip,defaulttext;
		public Holder(View v, String bean) {
			this.info = bean;
			cph=(TextView) v.findViewById(R.id.cph);
			yhjlzlbg=v.findViewById(R.id.yhjlzlbg);
			addyhjlzlbg=v.findViewById(R.id.addyhjlzlbg);
			cphtip=v.findViewById(R.id.cphtip);
			defaulttext=v.findViewById(R.id.defaulttext);
			isdefault=(ImageView) v.findViewById(R.id.isdefault);
		}

		public void initValue(int position) {
			// Plate rows are the disabled positions; the enabled last row falls through to the add
			// layout.
			if(!isEnabled(position)){
				addyhjlzlbg.setVisibility(View.GONE);
				yhjlzlbg.setVisibility(View.VISIBLE);
				cphtip.setVisibility(View.GONE);
				cph.setText(info.toUpperCase());
				// The default is matched case-insensitively, since plates are shown in upper case
				// but may be stored otherwise.
				if(M.localInfo.getCph().equalsIgnoreCase(info)){
					isdefault.setImageResource(R.drawable.checkbox_checked);
					defaulttext.setVisibility(View.VISIBLE);
					yhjlzlbg.setOnClickListener(null);
					}else{
					isdefault.setImageResource(R.drawable.checkbox_normal);
					defaulttext.setVisibility(View.INVISIBLE);

					// Only non-default rows get the listener; the default row's is cleared above.
					yhjlzlbg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VolleyUtil.changeCph(info, "edit",
									new HttpHandler(context, "正在提交...") {
										@Override
										public void onSuccess(JSONArray response) {
											try {
												// The first element of the response holds the new
												// default and the full plate list. Both are saved
												// together so the local info stays consistent.
												JSONObject u = response.getJSONObject(0);
												M.localInfo.setCph(CommonUtil.getString(u, "cph"));
												M.localInfo.setCphlist(CommonUtil.getString(u, "cphlist"));
												M.saveLocalInfo();
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Called outside the try, so the list redraws even
											// when the response cannot be read.
											notifyDataSetChanged();
										}
									});
						}
					});
				}
			}else{
				// The add row shows the add block and tip and hides the plate block, which a
				// recycled view may still display.
				addyhjlzlbg.setVisibility(View.VISIBLE);
				yhjlzlbg.setVisibility(View.GONE);
				cphtip.setVisibility(View.VISIBLE);
			}
		}


	}

}
