/*
 * Works like the plain password change: it compares the two new entries, then submits. This screen
 * calls VolleyUtil.updateZfmm, which also sends yhmx and sfzh taken from the fragment's info. It
 * removes itself on success.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONArray;

public class ChangePasswordFragment extends BaseFragment {
	private EditText newkl,newkl2,kl;
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void initUI() {
		newkl=(EditText)view.findViewById(R.id.newkl);
		newkl2=(EditText)view.findViewById(R.id.newkl2);
		kl=(EditText)view.findViewById(R.id.kl);
		
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!(""+newkl.getText()).equals(""+newkl2.getText())){
					Msg.info(context, "两次密码输入不一致,请检查!");
					return;
				}
				// yhmx and sfzh come from the info passed in when the fragment was opened, not
				// from any field on this screen.
				VolleyUtil.updateZfmm("" + kl.getText(), ""+ newkl.getText(), CommonUtil.getString(info, "yhmx"), CommonUtil.getString(info, "sfzh"), new HttpHandler(context, "正在提交...") {
					public void onSuccess(JSONArray response) { 
						remove();
					} });
			}
		});
		// The layout has a forget-password button, which this screen hides.
		view.findViewById(R.id.forgetBtn).setVisibility(View.GONE);
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_changepassword;
	}
}
