/*
 * Sets or verifies the user's ID number; the path depends on local state and the static gopage.
 * With no stored ID, submit posts updateSfz_JYQB and on success stores the ID and sets szmmbh to
 * "1". With a stored ID and gopage set, the entry is verified before continuing: through findZfmm
 * when gopage is PasswordSettingFragment, otherwise through checkSfz_JYQB. With a stored ID and no
 * gopage, it is an ID change that sends the old value from info. An empty field sends nothing.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.TipDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 身份证号设置与验证
 * 
 * 
 */
public class SfzhFragment extends BaseFragment {

	/**
	 * Static target page set before this page opens. It outlives instances, so the verification
	 * paths reset it to null on success and a later plain visit is not redirected.
	 */
	public static Class<? extends BaseFragment> gopage;
	private TextView sfzh;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit:
			if (CommonUtil.isNotEmpty("" + sfzh.getText())) {

				// 如果未实名认证
				if (CommonUtil.isEmpty(M.localInfo.getSfzh())) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", M.localInfo.getUid());
					params.put("newsfzh", "" + sfzh.getText());

					VolleyUtil.post("updateSfz_JYQB", params,
							new HttpHandler(context, "正在提交...") {

								@Override
								public void onSuccess(JSONArray response) {
									M.localInfo.setSzmmbh("1");
									M.localInfo.setSfzh(""
											+ sfzh.getText());
									M.saveLocalInfo();
									remove();
								}
							});
				} else {

					// 已经实名认证
					if (gopage != null) {
						// Carries the entered ID to the target page as its info.
						final JSONObject jo = new JSONObject();
						try {
							jo.put("sfzh", "" + sfzh.getText());
							if (gopage == PasswordSettingFragment.class) {

								VolleyUtil.findZfmm("",
										"" + sfzh.getText(),
										new HttpHandler(context, "正在提交...") {

											// Success clears gopage. A server tip is shown in a
											// dialog whose confirmation removes this page.
											@Override
											public void onSuccess(
													JSONArray response) {
												gopage = null;
											}

											@Override
											public void onSuccessTip(
													String tip) {
												new TipDialog(context, "操作提示", tip, new ViewDo() {
													
													@Override
													public void toDo(View v) {
														remove();
													}
												}).show();
													
											}
												}
												);
							} else {

								Map<String, String> params = new HashMap<String, String>();
								params.put("uid", M.localInfo.getUid());
								params.put("sfzh", "" + sfzh.getText());

								VolleyUtil.post("checkSfz_JYQB", params,
										new HttpHandler(context, "正在提交...") {

											@Override
											public void onSuccess(JSONArray response) {
												// gopage is read when the response arrives and
												// cleared just after the jump.
												context.jumpCommonActivity(gopage,
														jo);
												gopage = null;
												remove();
											}
										});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", M.localInfo.getUid());
						// The old ID comes from the info passed in, not from local storage.
						params.put("sfzh", CommonUtil.getString(info,
								"sfzh"));
						params.put("newsfzh", "" + sfzh.getText());

						VolleyUtil.post("updateSfz_JYQB", params,
								new HttpHandler(context, "正在提交...") {

									@Override
									public void onSuccess(
											JSONArray response) {
										M.localInfo
												.setSzmmbh("1");
										M.localInfo.setSfzh(""
												+ sfzh.getText());
										M.saveLocalInfo();
										remove();
									}
								});
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initUI() {

		final int[] ids = { R.id.submit };
		
		// The title asks for verification only when a target page is waiting.
		if(gopage != null)actionBar.setTitle("请先实名信息验证");
		
		sfzh = (TextView) view.findViewById(R.id.sfzh);
		super.initOnClickListener(ids);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_sfzh;
	}

}
