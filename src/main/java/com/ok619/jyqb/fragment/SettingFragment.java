/*
 * Settings menu that opens a sub-page per row and offers logout. initUI binds three tip views and
 * registers six click targets. onClick maps each id to a fragment launched through the activity,
 * or to LoginFragment.LoginOut. onResume refreshes the tips from local info each time the page
 * returns, so values changed on the sub-pages show without rebuilding the view.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.ok619.jyqb.R;

/**
 * 设置
 *
 *
 */
public class SettingFragment extends BaseFragment {

	private TextView settingbtn1_tip, settingbtn4_tip, settingbtn5_tip;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settingbtn1:
			context.jumpCommonActivity(CphListFragment.class);
			break;
		case R.id.settingbtn2:
			context.jumpCommonActivity(ChangePassword2Fragment.class);
			break;
		case R.id.settingbtn3:
			context.jumpCommonActivity(PasswordSettingFragment.class);
			break;
		case R.id.settingbtn5:
			context.jumpCommonActivity(ChangeSjhmFragment.class);
			break;
		case R.id.settingbtn4:
			context.jumpCommonActivity(LockFragment.class);
			break;
		case R.id.loginOut:
			LoginFragment.LoginOut(context);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty plate or phone leaves the tip's previous text in place rather than clearing it.
		if (CommonUtil.isNotEmpty(M.localInfo.getCph()))
			settingbtn1_tip.setText(M.localInfo.getCph().toUpperCase());

		if (CommonUtil.isNotEmpty(M.localInfo.getSjhm()))
			settingbtn5_tip.setText(M.localInfo.getSjhm());

		// The lock tip is hidden while a lock pattern is stored and shown again once it is
		// cleared.
		if (CommonUtil.isNotEmpty(M.localInfo.getLockPattern())) {
			settingbtn4_tip.setVisibility(View.GONE);
		} else {
			settingbtn4_tip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initUI() {

		settingbtn1_tip = (TextView) view.findViewById(R.id.settingbtn1_tip);
		settingbtn4_tip = (TextView) view.findViewById(R.id.settingbtn4_tip);
		settingbtn5_tip = (TextView) view.findViewById(R.id.settingbtn5_tip);

		super.initOnClickListener(new int[] { R.id.settingbtn1, R.id.settingbtn2,
				R.id.settingbtn3, R.id.settingbtn4, R.id.settingbtn5, R.id.loginOut });
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_setting;
	}

}
