/*
 * Lists JSON records with a name, a brand image and an address, and each row has an action button
 * and a map link. The button passes the clicked view, tagged with this Holder, to the ViewDo
 * callback so it can read the row's record. The map link opens an ImgDialog loaded from mapimg.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.base.ViewDo;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.ImgDialog;

import org.json.JSONObject;

public class SelectJyzAdapter extends MyBaseAdapter<JSONObject> {
	private ViewDo viewDo;
	private String _text;

	public SelectJyzAdapter(Context context, ViewDo _viewDo, String text) {
		super(context);
		this.viewDo = _viewDo;
		this._text = text;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_selectjyz,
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
		public TextView yzmc, map, btn, yzzt;
		private ImgDialog imgdia;
		private ImageView yzpp;

		public Holder(View v, JSONObject bean) {
			info = bean;
			yzmc = (TextView) v.findViewById(R.id.yzmc);
			map = (TextView) v.findViewById(R.id.map);
			btn = (TextView) v.findViewById(R.id.btn);
			yzzt = (TextView) v.findViewById(R.id.yzzt);
			yzpp = (ImageView) v.findViewById(R.id.yzpp);
			 // This is set once per inflated row; the paint keeps the underline when the row is
			 // reused.
			 map.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		}

		public void initValue(int position) {
			yzmc.setText(CommonUtil.getString(info, "name"));
			yzpp.setImageResource(CommonUtil.getYzppID(CommonUtil.getString(
					info, "brand")));

			yzzt.setText(CommonUtil.getString(info, "addr"));

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewDo != null) {
						// The tag is set just before the callback, so it carries the Holder whose
						// info is the record bound to this row at click time.
						v.setTag(Holder.this);
						viewDo.toDo(v);
					}
				}
			});

			// An empty label leaves the button's layout text in place.
			if (CommonUtil.isNotEmpty(_text)) {
				btn.setText(_text);
			}
			map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is made on the first map click and kept on the Holder, so a
					// reused row reloads the same dialog with the current record's mapimg.
					if (imgdia == null)
						imgdia = new ImgDialog(context);
					imgdia.loadimg(CommonUtil.getString(info, "mapimg"));
				}
			});
		}
	}

}
