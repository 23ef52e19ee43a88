/*
 * Menu for payment password settings with three buttons. Each button goes straight to its action
 * when the stored szmmbh flag is "0". Otherwise the user passes through SfzhFragment first, with
 * the static SfzhFragment.gopage naming the screen to continue to. On open, a dialog offers to set
 * security questions when no sfzh is stored and defzfmm is not "1". The third button is shown only
 * while an sfzh is stored.
 */
package com.ok619.jyqb.fragment;

import android.view.View;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.TipDialog;
import com.ok619.jyqb.dialog.YesNoDialog;

import org.json.JSONArray;

public class PasswordSettingFragment extends BaseFragment {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingbtn1:
			// Only the exact string "0" skips the identity step; any other value, including null,
			// routes through SfzhFragment.
			if ("0".equals(M.localInfo.getSzmmbh())) {
				context.jumpCommonActivity(ChangePasswordFragment.class);
			} else {
				// The static target is set before the jump so it is in place when the next screen
				// opens.
				SfzhFragment.gopage = ChangePasswordFragment.class;
				context.jumpCommonActivity(SfzhFragment.class);
			}
			break;
		case R.id.settingbtn2:
			if ("0".equals(M.localInfo.getSzmmbh())) {
				// Sends an empty argument; only the success tip is used, and confirming its dialog
				// closes this screen.
				VolleyUtil.findZfmm("", new HttpHandler(context, "正在提交...") {
					@Override
					public void onSuccess(JSONArray response) {
					}

					@Override
					public void onSuccessTip(String tip) {
						new TipDialog(PasswordSettingFragment.this.context, "操作提示", tip, new ViewDo() {
							@Override
							public void toDo(View v) {
								PasswordSettingFragment.this.remove();
							}
						}).show();
					}

				});
			} else {
				// Here the target after the identity step is this settings screen itself.
				SfzhFragment.gopage = PasswordSettingFragment.class;
				context.jumpCommonActivity(SfzhFragment.class);
			}
			break;
		case R.id.settingbtn3:
			SfzhFragment.gopage = SfzhFragment.class;
			context.jumpCommonActivity(SfzhFragment.class);
			break;
		}
	}

	@Override
	public void initUI() {
		super.initOnClickListener(new int[] { R.id.settingbtn1,
				R.id.settingbtn2, R.id.settingbtn3 });
		// Both must hold: no sfzh stored and defzfmm not "1".
		if (CommonUtil.isEmpty(M.localInfo.getSfzh())
				&& !"1".equals(M.localInfo.getDefzfmm())) {
			new YesNoDialog(context, "检测您当前操作存在风险",
					"是否要设置密保问题,进行您的支付密码保护?", "设置", new ViewDo() {
						@Override
						public void toDo(View v) {
							context.jumpCommonActivity(SfzhFragment.class);
						}
					}).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the button appears once an sfzh has been set on another
		// screen.
		if (CommonUtil.isEmpty(M.localInfo.getSfzh())) {
			view.findViewById(R.id.settingbtn3).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.settingbtn3).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_passwordsetting;
	}

}
