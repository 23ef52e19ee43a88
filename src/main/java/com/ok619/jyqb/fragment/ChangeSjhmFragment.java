/*
 * Rebinds the phone number in two steps. First, the stored number, shown read-only, is verified
 * with a code through checkAppYzm type "3". That sets ischecked, clears both fields and unlocks
 * the number field. Second, a code is sent to the new number and submit calls changeBdSjhm.
 * ischecked, timecount and the send button's listener are shared by onClick, the request callbacks
 * and TimeTask, which runs through handler.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONArray;

public class ChangeSjhmFragment extends BaseFragment {
	private EditText sjhm, yzm;
	private TextView sendyzm,submit;
	/**
	 * This is false while the old number is being verified and true once that passes. It decides
	 * both what submit does and which code type is sent.
	 */
	private boolean ischecked=false;
	private int timecount=60;
	@Override
	public void onClick(View v) {
		String type;
		switch (v.getId()) {
		case R.id.submit:
			if(ischecked){
				VolleyUtil.changeBdSjhm(""+sjhm.getText(),""+yzm.getText(), new HttpHandler(context, "正在提交...") {
					public void onSuccess(JSONArray response) {
						remove();
					}
				});
			}else{
				// Setting timecount to zero makes a running countdown stop at its next tick, and
				// that tick re-enables the send button.
				timecount=0;
				VolleyUtil.checkAppYzm(""+sjhm.getText(),""+yzm.getText(), "3", new HttpHandler(context, "正在验证...") {
					public void onSuccess(JSONArray response) {
						sendyzm.setText("获取验证码");
						ischecked=true;
						submit.setText("提交");
						sendyzm.setEnabled(true);
						sjhm.setEnabled(true);
						sjhm.setText("");
						yzm.setText("");
					}
				});
			}
			break;
			case R.id.sendyzm:
				type=ischecked?"2":"login";//如果是在修改手机号码的过程中
				VolleyUtil.sendAppYzm(""+sjhm.getText(), type, new HttpHandler(context, "正在提交...") {
					public void onStart() {
						super.onStart();
						// The button is disabled and its listener detached while the request runs,
						// so repeated taps can't send twice. onFailure or the end of the countdown
						// puts the listener back.
						sendyzm.setEnabled(false);
						sjhm.setEnabled(false);
						sendyzm.setOnClickListener(null);
					}

					public void onSuccess(JSONArray response) {
						sendyzm.setText("重新获取");
						timecount=60;
						// Starting from 60, the first tick comes one second after the code is
						// sent.
						handler.postDelayed(new TimeTask(),1000);
					}
					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						sendyzm.setEnabled(true);
						if(ischecked){
							sjhm.setEnabled(true);
						}
						sendyzm.setOnClickListener(ChangeSjhmFragment.this);
					}
				});
				break;
		default:
			break;
		}
	}

	@Override
	public void initUI() {
		sjhm = (EditText) view.findViewById(R.id.sjhm);
		// The field starts read-only so that step one verifies the stored number. With no stored
		// number, it shows a notice text instead.
		sjhm.setEnabled(false);
		if(CommonUtil.isNotEmpty(M.localInfo.getSjhm())){
			sjhm.setText(M.localInfo.getSjhm());
		}else {
			sjhm.setText("未绑定手机无法修改");
		}
		yzm = (EditText) view.findViewById(R.id.yzm);
		sendyzm = (TextView) view.findViewById(R.id.sendyzm);
		submit=(TextView) view.findViewById(R.id.submit);
		int[] ids={R.id.submit,R.id.sendyzm};
		super.initOnClickListener(ids);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_changesjhm;
	}
	/**
	 * Ticks once a second, 60 down to 0, then restores the send button, and the phone field in
	 * the second step.
	 */
	private class TimeTask implements Runnable{
		@Override
		public void run() {
			synchronized (sendyzm) {
				if(timecount>0){
					// Starting from 60, the ticks show 59 down to 0. The tick after 0 takes the
					// else branch and restores the button.
					sendyzm.setText("倒计时"+(--timecount)+"秒");
					sjhm.setEnabled(false);
					handler.postDelayed(new TimeTask(), 1000);
				}else {
					sjhm.setEnabled(ischecked);
					sendyzm.setEnabled(true);
					sendyzm.setText("重新获取");
					sendyzm.setOnClickListener(ChangeSjhmFragment.this);
				}
			}
		}
	}
}
