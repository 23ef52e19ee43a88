/*
 * Logs an administrator in with a user name and password. On success it stores the login through
 * LoginFragment.initlogin and records the first bound station from bdList. It then opens
 * AdminActivity and closes this screen and any open LoginTabFragment.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.AdminActivity;
import com.ok619.jyqb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员登录
 */
public class LoginAdminFragment extends BaseFragment {

	private EditText kl, yhm;
	@Override
	public void initUI() {
		

		yhm = (EditText)view.findViewById( R.id.yhm);
		kl = (EditText)view.findViewById( R.id.kl);


		int[] ids = new int[] { R.id.login};
		super.initOnClickListener(ids);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_loginadmin;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login:
			VolleyUtil.login_admin_JYQB(yhm.getText()+"", kl.getText()+"", new HttpHandler(context, "正在登录...") {
				@Override
				public void onSuccess(JSONArray response) {
					
					try {
						JSONObject u = response.getJSONObject(0);
						LoginFragment.initlogin(u);
						
						JSONArray bdList = u.getJSONArray("bdList");
						// Only the first bdList entry is used; its id becomes AdminYzid and the
						// whole entry is cached as AdminJyz. An empty list keeps the earlier
						// values.
						if ( bdList.length() > 0) {
							JSONObject jo = bdList.getJSONObject(0);
							
							M.localInfo.setAdminYzid(CommonUtil.getString(jo, "id"));
							M.saveSp("AdminJyz", jo.toString());
						}
						
						M.saveLocalInfo();
						
						context.jumpActivity(AdminActivity.class);
						LoginAdminFragment.this.remove();
						// LoginTabFragment.me is a static reference that may be null, so it is
						// checked before removal.
						if (LoginTabFragment.me != null) {
							LoginTabFragment.me.remove();
						}
						
					} catch (JSONException e) {
						// A missing bdList also ends here, after initlogin has already run.
						onFailure(e);
					}
				}
			});
		
			break;

		default:
			break;
		}
	}

}
