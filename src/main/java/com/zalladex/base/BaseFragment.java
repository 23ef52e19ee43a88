/*
 * Base for screens built as support-library fragments. onCreate takes the host activity and parses
 * an optional "info" JSON argument. onCreateView inflates the layout from getLayoutViewId, adds a
 * back button to any ActionBar, and only then calls initUI, so view, context, info and actionBar
 * are already set when subclass setup runs. remove() hides the keyboard, then either finishes the
 * host or calls M.remove. Analytics page timing starts in onResume and ends in onPause under TAG.
 */
package com.zalladex.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zalladex.CommonActivity;
import com.zalladex.util.M;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.Login2Fragment;
import com.ok619.jyqb.fragment.LoginTabFragment;
import com.ok619.jyqb.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseUI {

	/**
	 * Holds the runtime subclass's simple name, so each concrete screen reports its own page name.
	 */
	public String TAG = getClass().getSimpleName();
	protected View view = null;
	protected LayoutInflater inflater = null;
	/**
	 * Cast in onCreate, so a host that is not a BaseFragmentActivity throws ClassCastException
	 * there.
	 */
	protected BaseFragmentActivity context = null;
	/**
	 * Stays null when the "info" argument is absent or fails to parse, so subclasses must check it
	 * before use.
	 */
	protected JSONObject info;
	protected Handler handler;
	protected ActionBar actionBar;

	@SuppressLint("UseSparseArrays")
	protected static Map<Integer, View> viewCached = new HashMap<Integer, View>();

	protected void initView(Integer resourceId) {
		// viewCached is static and nothing writes to it, so every layout is inflated afresh.
		if(viewCached.get(resourceId) != null) {
			view = viewCached.get(resourceId);
		} else {
			// Needs the inflater stored by onCreateView. With a null parent, the layout root's own
			// layout params are not applied.
			view = inflater.inflate(resourceId, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (BaseFragmentActivity) getActivity();
		Bundle bundle = getArguments();
		if(bundle != null && bundle.containsKey("info")) {
			try {
				info = new JSONObject(bundle.getString("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Created in onCreate on the main thread, so runnables that subclasses post run on the UI
		// thread.
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		initView(getLayoutViewId());
		actionBar = (ActionBar)view.findViewById(R.id.actionbar);
		// Only a fragment inside a CommonActivity that is not one of the two login screens gets
		// the back arrow. For that host, remove() finishes the activity.
		if(actionBar != null && context instanceof CommonActivity) {
			if(!(this instanceof Login2Fragment) && !(this instanceof LoginTabFragment)) {
				actionBar.initLeft(R.drawable.actionbar_back, new ViewDo() {
					@Override
					public void toDo(View view) {
						remove();
					}
				});
			}
		}
		initUI();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	/**
	 * Each id must exist in view, or findViewById returns null and setOnClickListener throws.
	 * Clicks go to this fragment's onClick.
	 */
	protected void initOnClickListener(final int[] viewIds) {
		for (int viewId : viewIds) {
			View v = view.findViewById(viewId);
			v.setOnClickListener(this);
		}
	}

	public void remove() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
		// A LoginTabFragment, or any fragment in a CommonActivity, closes the whole host activity.
		// M.remove is called only otherwise.
		if(this instanceof LoginTabFragment) {
			context.finish();
		} else {
			if(context instanceof CommonActivity) {
				context.finish();
			} else {
				M.remove(this);
			}
		}
	}

	/**
	 * 获取调用的图片地址
	 */
	public void setImage(Bitmap photo, String photodir) {
	}
	public int getPhotoZoomWidth() {
		return 180;
	}
	public int getPhotoZoomHeight() {
		return 180;
	}

	/**
	 * 支付成功回调
	 */
	public void paysuccess() {

	}
	/**
	 * 支付取消回调
	 */
	public void paycancel() {
	}

}
