/*
 * Unlocks the app with a gesture pattern. The drawn cells are turned into a string, MD5-hashed and
 * compared with the stored hash in M.localInfo. A match removes this screen and resets the error
 * counter to 5. A miss lowers the counter and shows how many tries remain, until the account is
 * logged out.
 */
package com.ok619.jyqb.fragment;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.view.LockPatternView;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.YesNoDialog;

import java.util.List;

/**
 * 加油钱包,手势密码解锁
 */
public class Lock2Fragment extends BaseFragment implements LockPatternView.OnPatternListener {

	private LockPatternView lockPatternView;
	private TextView locktip;
	@Override
	public void initUI() {
		lockPatternView = (LockPatternView)view.findViewById( R.id.lockPatternView);
		lockPatternView.setOnPatternListener(this);
		locktip = (TextView)view.findViewById( R.id.locktip);
		
		
		locktip.setText("请输入手势密码");
		
		view.findViewById( R.id.password).setOnClickListener(this);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_lock2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The re-login button asks for confirmation before opening LoginTabFragment.
		case R.id.password://重新登录
			new YesNoDialog(context,"操作提示", "您确定要重新登录?", new ViewDo() {
				@Override
				public void toDo(View v) {
					context.jumpCommonActivity(LoginTabFragment.class);
				}
			}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		
		Log.d(TAG, "onPatternDetected");
		String lockPattern = LockPatternView.patternToString(pattern);
		
		// If hashing throws, the unhashed string is compared instead.
		try {
			lockPattern = CommonUtil.md5(lockPattern);
		} catch (Exception e) {
		}
		if ( M.localInfo.getLockPattern().equals(lockPattern) ) {
			remove();
			M.localInfo.setLockerror(5);
			M.saveLocalInfo();
			
		} else {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// From a counter of 5, four wrong drawings leave 4, 3, 2 and 1; the fifth, with the
			// counter at 1, calls LoginOut.
			if (M.localInfo.getLockerror() > 1) {
				M.localInfo.setLockerror(M.localInfo.getLockerror() - 1);
				locktip.setText(Html.fromHtml("<font color='red'>密码错误,还可以输入"+ M.localInfo.getLockerror() +"次</font>"));
				M.saveLocalInfo();
			} else {
				LoginFragment.LoginOut(context, false);
			}
		}
	}
}
