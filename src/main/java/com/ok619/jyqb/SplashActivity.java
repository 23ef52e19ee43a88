/*
 * Waits two seconds, then routes the user to the guide, the login page, the admin screen or the
 * main screen, and closes itself 300 ms later. The guide is shown when the stored version name is
 * empty or differs from the installed one.
 */
package com.ok619.jyqb;

import android.os.Handler;
import android.os.Message;

import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.util.M;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.fragment.GuideFragment;
import com.ok619.jyqb.fragment.LoginTabFragment;

public class SplashActivity extends BaseFragmentActivity {

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 开屏
				String vname = M.localInfo.getVersionName();
				if (CommonUtil.isEmpty(vname)
						|| !vname.equals(JyqbApp.instance.vname)) {
					// When the installed version is "1.2", stored login fields are cleared and the
					// new version name is saved; other versions do not save the version name here.
					if ("1.2".equals(JyqbApp.instance.vname)) {
						M.localInfo.setJsbm("");
						M.localInfo.setCph("");
						M.localInfo.setUid("");
						M.localInfo.setYhm("");
						M.localInfo.setWdjf("");
						M.localInfo.setWdmb("");
						M.localInfo.setYhxm("");
						M.localInfo.setDjmc("");
						M.localInfo.setVersionName(JyqbApp.instance.vname);
						M.saveLocalInfo();
					}
					context.jumpCommonActivity(GuideFragment.class);
				} else {
					jumpMain(context);
				}
				// Finishing is delayed so the next screen starts before the splash closes.
				mHandler.sendEmptyMessageDelayed(1, 300);
				break;
			case 1:
				finish();
				break;
			}
		}
	};

	/**
	 * Users who are not logged in go to LoginTabFragment, a jsbm containing "JYQB_ADMIN" goes to
	 * AdminActivity, and anyone else goes to MainActivity, with islock set when a lock pattern is
	 * stored.
	 */
	public static void jumpMain(BaseFragmentActivity context) {
		if (M.isLogin()) {
			if (M.localInfo.getJsbm().indexOf("JYQB_ADMIN") > -1) {
				context.jumpActivity(AdminActivity.class);
			} else {
				if (CommonUtil.isNotEmpty(M.localInfo.getLockPattern())) {
					islock = true;
				}
				context.jumpActivity(MainActivity.class);

			}
		} else {
			context.jumpCommonActivity(LoginTabFragment.class);
		}
	}

	@Override
	public void initUI() {
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.activity_splash;
	}

}
