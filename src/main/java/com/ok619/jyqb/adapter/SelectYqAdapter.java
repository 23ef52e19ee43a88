/*
 * Shows a list of plain strings, one text view per row, with every row enabled.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.ok619.jyqb.R;

public class SelectYqAdapter extends MyBaseAdapter<String> {
	public SelectYqAdapter(Context context) {
		super(context);
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row and a new Holder instead of
		// reusing one.
		View view = View.inflate(context, R.layout.adapter_selectyq, null);
		Holder holder = new Holder(view, list.get(position));
		view.setTag(holder);
		holder.initValue(position);
		return view;
	}

	public class Holder {
		public String info;
		public TextView text;

		public Holder(View v, String bean) {
			info = bean;
			text = (TextView) v.findViewById(R.id.text);
		}

		public void initValue(int position) {
			text.setText(info);
		}
	}

}
