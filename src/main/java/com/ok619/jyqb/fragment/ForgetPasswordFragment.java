/*
 * When submit is tapped, sends the entered phone number to VolleyUtil.sendKlBySjhm, then removes
 * the fragment once the request succeeds. Submit is the only view wired through
 * initOnClickListener.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONArray;

public class ForgetPasswordFragment extends BaseFragment {
	private EditText sjhm;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			VolleyUtil.sendKlBySjhm("" + sjhm.getText(), new HttpHandler(context, "正在提交...") {
				public void onSuccess(JSONArray response) { 
					remove();
				} });
			break;
		default:
			break;
		}
	}

	@Override
	public void initUI() {
		sjhm = (EditText) view.findViewById(R.id.sjhm);

		int[] ids = { R.id.submit };
		super.initOnClickListener(ids);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_forgetpassword;
	}
}
