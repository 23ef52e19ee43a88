/*
 * Shows a list of plain strings, one TextView per row, and hands a clicked row's string to a
 * ViewDo callback. The string travels as the TextView's tag.
 */
package com.ok619.jyqb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;

public class CphAdapter extends MyBaseAdapter<String> {
    private ViewDo viewdo;

    public CphAdapter(Context context, ViewDo viewdo) {
        super(context);
        this.viewdo = viewdo;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so each row gets a fresh Holder and click listener
        // tied to its own string.
        convertView = View.inflate(context, R.layout.adapter_cph, null);
        Holder holder = new Holder(convertView, list.get(position));
        convertView.setTag(holder);
        holder.initValue(position);
        return convertView;
    }

    public class Holder {
        public String info;
        public TextView text;

        public Holder(View v, String bean) {
            this.info = bean;
            text = (TextView) v.findViewById(R.id.text);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewdo != null) {
                        text.setTag(info);
                        viewdo.toDo(text);
                    }
                }
            });
        }

        public void initValue(int position) {
            text.setText(info);
        }
    }
}
