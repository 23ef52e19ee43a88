/*
 * Logs in with a phone number and password. The phone field is prefilled from the stored number,
 * and buttons open registration, password recovery, the older login screen or the admin login. A
 * successful login passes the first user object to LoginFragment.initlogin, opens MainActivity and
 * removes this screen.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油钱包登录
 */
public class Login2Fragment extends BaseFragment {

	private EditText kl, sjhm;
	@Override
	public void initUI() {
	
		kl = (EditText)view.findViewById( R.id.kl);
		
		sjhm = (EditText)view.findViewById( R.id.sjhm);
		if ( CommonUtil.isNotEmpty(M.localInfo.getSjhm()))
			sjhm.setText(M.localInfo.getSjhm());

		actionBar.initRight("注册", new ViewDo() {
			@Override
			public void toDo(View v) {
				context.jumpCommonActivity(RegisterFragment.class);
			}
		});
		// Registers onClick for the four buttons below.
		super.initOnClickListener(new int[]{R.id.login, R.id.password, R.id.old_login,R.id.adminlogin});
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_login2;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.adminlogin:
			context.jumpCommonActivity(LoginAdminFragment.class);
			break;
		case R.id.login:
			// Field contents go to the server as strings; an empty field sends an empty string.
			VolleyUtil.loginJYQB(sjhm.getText() +"", kl.getText()+"", new HttpHandler(context, "正在登录...") {
				@Override
				public void onSuccess(JSONArray response) {
					
					try {
						JSONObject u = response.getJSONObject(0);
						LoginFragment.initlogin(u);
						
						context.jumpActivity(MainActivity.class);
						Login2Fragment.this.remove();
						
					} catch (JSONException e) {
						// A response without a first object is sent to the handler's failure path.
						onFailure(e);
					}
					
					
				}
			});
			break;
		case R.id.password://忘记密码
			context.jumpCommonActivity(ForgetPasswordFragment.class);
			break;
		case R.id.old_login:
			context.jumpCommonActivity(LoginFragment.class);
			break;

		default:
			break;
		}
	}

}
