/*
 * Sets a gesture pattern in two or three stages. If a pattern is already stored, the user must
 * first draw it; a match clears the stored hash and switches to recording. Recording takes a first
 * drawing of at least four cells, then a second that must equal it. The pattern's MD5 hash is then
 * saved, the error counter reset to 5, and the screen removed.
 */
package com.ok619.jyqb.fragment;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.view.LockPatternView;
import com.ok619.jyqb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 加油钱包,手势密码设置
 */
public class LockFragment extends BaseFragment implements LockPatternView.OnPatternListener {

	private LockPatternView lockPatternView;
	private TextView locktip;
	@Override
	public void initUI() {
		lockPatternView = (LockPatternView)view.findViewById( R.id.lockPatternView);
		lockPatternView.setOnPatternListener(this);
		locktip = (TextView)view.findViewById( R.id.locktip);
		
		if (CommonUtil.isNotEmpty(M.localInfo.getLockPattern())) {
			locktip.setText("请输入手势密码");
			// With a stored pattern, drawings are checked against it before any new one is
			// recorded.
			islock = true;
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_lock;
	}

	@Override
	public void onClick(View v) {
		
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

	/**
	 * islock marks the verify-old-pattern stage; choosePattern holds the first drawing while it
	 * waits for confirmation, and null means none yet.
	 */
	private boolean  islock = false;
	private List<LockPatternView.Cell> choosePattern = null;
	
	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		
		Log.d(TAG, "onPatternDetected");
		
		// The four-cell minimum applies only to the first drawing; a shorter second drawing can
		// never equal it.
		if (!islock && choosePattern == null
                && pattern.size() < 4) {
            locktip.setText(R.string.lockpattern_recording_incorrect_too_short);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else if ( islock && CommonUtil.isNotEmpty(M.localInfo.getLockPattern()) ) {
			String lockPattern = LockPatternView.patternToString(pattern);
			try {
				lockPattern = CommonUtil.md5(lockPattern);
			} catch (Exception e) {
			}
			// After verification the old hash is cleared and saved, so leaving now leaves no
			// pattern set.
			if ( M.localInfo.getLockPattern().equals(lockPattern) ) {
				locktip.setText("请绘制新解锁图案");
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
				islock = false;
				
				M.localInfo.setLockerror(5);
				M.localInfo.setLockPattern("");
				M.saveLocalInfo();
			} else {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Each wrong verification lowers the counter by one; at 1 or below the user is
                // logged out.
                if (M.localInfo.getLockerror() > 1) {
                	M.localInfo.setLockerror(M.localInfo.getLockerror() - 1);
                	locktip.setText(Html.fromHtml("<font color='red'>密码错误,还可以输入"+ M.localInfo.getLockerror() +"次</font>"));
                } else {
                	LoginFragment.LoginOut(context, false);
                }
			}
		} else if (choosePattern == null) {
			// The first drawing is copied into its own list and the view is reset for the
			// confirming drawing.
			choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			locktip.setText("请再一次绘制解锁图案");
		} else {
			Log.d(TAG, "choosePattern = "+ Arrays.toString(choosePattern.toArray()));
			Log.d(TAG, "pattern = "+ Arrays.toString(pattern.toArray()));
			// List equality compares the cells in order, so the same cells drawn in a different
			// order do not match.
			if ( choosePattern.equals(pattern) ) {
				Log.d(TAG, "pattern = "+ Arrays.toString(pattern.toArray()));
				String lockPattern = LockPatternView.patternToString(choosePattern);
				
				// If hashing throws, the plain pattern string is stored instead.
				try {
					M.localInfo.setLockPattern( CommonUtil.md5(lockPattern) );
				} catch (Exception e) {
					M.localInfo.setLockPattern( lockPattern );
				}
				M.localInfo.setLockerror(5);
				M.saveLocalInfo();
				Msg.info(context, "设置成功!");
				remove();
			} else {
				locktip.setText("与上一次输入不一致,请重新设置");
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.enableInput();
				// A mismatch drops the first drawing, so the user starts over from the first
				// stage.
				choosePattern = null;
			}
		}
	}

}
