/*
 * Registers a new account from a phone number, SMS code, plate prefix plus number, and password.
 * Tapping the plate area opens a dialog whose chosen tag becomes the prefix. Sending a code locks
 * the phone field and send button while the request runs, then starts a 60-second countdown
 * through TimeTask on the shared handler; a failure unlocks them instead. A successful
 * registration logs in with the first returned object, opens the main activity and removes this
 * page and any open login tab.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.CphDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class RegisterFragment extends BaseFragment {

	private TextView cpsz, sendyzm;
	private EditText cph;
	private EditText sjhm;
	private EditText yzm;
	private EditText kl;
	/**
	 * Created on the first tap and reused afterwards; its callback writes the chosen tag into cpsz
	 * and dismisses it.
	 */
	private CphDialog cphDialog;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cph_bg:
			if (cphDialog == null) {
				cphDialog = new CphDialog(context, new ViewDo() {
					
					@Override
					public void toDo(View v) {
						cpsz.setText("" + v.getTag());
						cphDialog.dismiss();
					}
				});
			}
			cphDialog.show();
			break;
		case R.id.sendyzm:
			VolleyUtil.sendJYQBYzm("" + sjhm.getText(),
					new HttpHandler(context,"正在提交...") {

						@Override
						public void onStart() {
							super.onStart();
							sendyzm.setEnabled(false);
							sjhm.setEnabled(false);
							sendyzm.setOnClickListener(null);
						}

						@Override
						public void onSuccess(JSONArray response) {
							sendyzm.setText("重新获取");
							// Resetting to 60 gives every resend a full countdown. TimeTask
							// decrements before displaying, so the first tick, one second later,
							// shows 59.
							timecount = 60;
							handler.postDelayed(new TimeTask(), 1000);
						}

						@Override
						public void onFailure(Throwable e) {
							super.onFailure(e);
							sendyzm.setEnabled(true);
							sjhm.setEnabled(true);
							sendyzm.setOnClickListener(RegisterFragment.this);
						}
					});
			break;
		case R.id.register:
			
			// The plate is the prefix text joined directly to the typed number, e.g. prefix "A"
			// and number "12345" give "A12345".
			VolleyUtil.register_JYQB("" + sjhm.getText(), "" + yzm.getText(), ""
        			+ cpsz.getText() + cph.getText(), "" + kl.getText(),
        			new HttpHandler(context,"正在注册...") {

            			@Override
            			public void onSuccess(JSONArray response) {
            				try {
            					JSONObject u  = response.getJSONObject(0);
    							
            					LoginFragment.initlogin(u);
            					
            					context.jumpActivity(MainActivity.class);
            					
            					remove();
            					if(LoginTabFragment.me != null)LoginTabFragment.me.remove();
    							
    						} catch (JSONException e) {
    							// A missing or malformed first element is passed to the failure
    							// handler rather than dropped.
    							onFailure(e);
    						}
            			}
            		}
					);
			break;
		default:
			break;
		}
	}

	@Override
	public void initUI() {
		cph = (EditText) view.findViewById(R.id.cph);
		sjhm = (EditText) view.findViewById(R.id.sjhm);
		if (CommonUtil.isNotEmpty(M.localInfo.getSjhm()))
			sjhm.setText(M.localInfo.getSjhm());
		yzm = (EditText) view.findViewById(R.id.yzm);
		kl = (EditText) view.findViewById(R.id.kl);
		cpsz = (TextView) view.findViewById(R.id.cpsz);
		sendyzm = (TextView) view.findViewById(R.id.sendyzm);
		super.initOnClickListener(new int[] { R.id.sendyzm, R.id.cph_bg, R.id.register });
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_register;
	}

	/**
	 * Seconds left in the SMS countdown, shared by the send callback and TimeTask.
	 */
	private int timecount = 60;

	/**
	 * Each run shows the remaining seconds and posts a fresh task one second later. When the count
	 * reaches zero, it re-enables the phone field and the button and restores the click listener.
	 */
	private class TimeTask implements Runnable {

		@Override
		public void run() {
			synchronized (sendyzm) {
				if (timecount > 0) {
					sendyzm.setText("倒计时" + (--timecount) + "秒");
					sjhm.setEnabled(false);
					handler.postDelayed(new TimeTask(), 1000);
				} else {
					sjhm.setEnabled(true);
					sendyzm.setEnabled(true);
					sendyzm.setText("重新获取");
					sendyzm.setOnClickListener(RegisterFragment.this);
				}
			}
		}
	}
}
