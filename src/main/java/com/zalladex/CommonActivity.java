/*
 * Hosts one BaseFragment chosen at launch: initUI reads a class name from the "clz" extra and
 * optional JSON from the "json" extra, creates the fragment by reflection and adds it to the
 * layout. Every later event goes through the single target field: photo results, crop sizes, Back
 * presses and teardown are forwarded to that fragment, with fixed fallbacks when it could not be
 * created.
 */
package com.zalladex;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.Msg;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.L;
import com.zalladex.util.M;
import com.ok619.jyqb.JyqbApp;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.Lock2Fragment;
import com.ok619.jyqb.fragment.Login2Fragment;
import com.ok619.jyqb.fragment.LoginTabFragment;
import com.ok619.jyqb.fragment.WebFragment;

import org.json.JSONObject;

/**
 * 公共fragment的Activity
 */
public class CommonActivity extends BaseFragmentActivity {
	//所包含的fragment
	private BaseFragment target = null;

	@Override
	public int getLayoutViewId() {
		return R.layout.activity_common;
	}
	
	/**
	 * 获取应用包名
	 */
	public static String getAppPackageName() {
		// Stays null when the package lookup throws, because the exception is swallowed.
		String pkName = null;
		try {
			 pkName = JyqbApp.instance.getPackageManager().getPackageInfo(JyqbApp.instance.getPackageName(), 0).packageName;
	    } catch (Exception e){
		}
		return pkName;
	}
	
	@Override
	public void initUI() {
		Intent intent = getIntent();
		String clz = intent.getStringExtra("clz");
		String infoStr = intent.getStringExtra("json");
		JSONObject jsonObj = null;
		try {
			// The JSON is parsed before the fragment is created, so malformed JSON throws first
			// and leaves target null.
			if(CommonUtil.isNotEmpty(infoStr)) {
				jsonObj = new JSONObject(infoStr);
			}
			Class<?> fragmentClass = Class.forName(clz);
			// A missing "clz" extra or a class that isn't a BaseFragment lands in the catch with
			// target still null, since the cast finishes before the assignment.
			target = (BaseFragment)fragmentClass.newInstance();
			if(jsonObj!=null && target!=null) {
				Bundle argument = new Bundle();
				// The fragment receives the JSON re-serialized as a string under the key "info".
				argument.putString("info", jsonObj.toString());
				target.setArguments(argument);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(target!=null) {
			M.add(CommonActivity.this, R.id.fragment, target, false);
		} else {
			Msg.info(CommonActivity.this, "初始化CommonActivity失败,请检查!");
		}
	}
	
	/**
	 * 图片回调
	 */
	@Override
	protected void setImage(Bitmap photo, String picFile) {
		if(target!=null) {
			target.setImage(photo, picFile);
		}
	}
	
	@Override
	protected int getPhotoZoomWidth() {
		// When no fragment was created, 180 is used for both crop dimensions.
		return target!=null? target.getPhotoZoomWidth() : 180;
	}
	
	@Override
	protected int getPhotoZoomHeight() {
		return target!=null? target.getPhotoZoomHeight() : 180;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Later getIntent() calls then return the new extras; the hosted fragment is not rebuilt
		// here.
		setIntent(newIntent);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Back key-down is consumed and super is not called. Login and lock fragments call
		// finishProgram, WebFragment gets onBack, and any other fragment removes itself.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			//登录和锁屏页面退出程序,其他页面返回
			if(target!=null && (target instanceof Login2Fragment || target instanceof LoginTabFragment || target instanceof Lock2Fragment)) {
				finishProgram();
			} else if(target!=null) {
				if(target instanceof WebFragment) {
					((WebFragment)target).onBack();
				} else {
					target.remove();
				}
			}
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		L.e(TAG, "onResume called.");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		L.e(TAG, "onPause called.");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		L.e(TAG, "onStop called.");
	}
	
	@Override
	protected void onDestroy() {
		// The fragment's onDestroy is called directly, and the reference is cleared before the
		// activity's own teardown.
		if(target!=null) {
			target.onDestroy();
		}
		target = null;
		super.onDestroy();
		L.e(TAG, "onDestroy called.");
	}
	
}
