/*
 * Changes the password once the two new entries match. It sends the old and new values to
 * VolleyUtil.changeKl, and the fragment removes itself when the request succeeds.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONArray;

public class ChangePassword2Fragment extends BaseFragment {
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
				// The entries are compared as plain strings, so two empty entries count as equal
				// and pass. On a mismatch, only a message is shown and no request is sent.
				if(!(""+newkl.getText()).equals(""+newkl2.getText())){
					Msg.info(context, "两次密码输入不一致,请检查!");
					return;
				}
				
				VolleyUtil.changeKl("" + kl.getText(), ""+ newkl.getText(), new HttpHandler(context, "正在提交...") {
					public void onSuccess(JSONArray response) { 
						remove();
					} });
			}
		});
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_changepassword2;
	}
}
