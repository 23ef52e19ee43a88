/*
 * Drives a login screen that uses a phone number and a verification code. Tapping send requests a
 * code for the typed number, fills the plate fields from the reply and starts a countdown that
 * re-arms the button. Tapping login posts the number, the code and the plate (prefix then body).
 * It then stores the returned user record through initlogin and opens the main activity. Static
 * helpers copy a user record into the shared M.localInfo store or clear it on logout.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.CphDialog;
import com.ok619.jyqb.dialog.YesNoDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
	
	/**
	 * cph is the typed plate body and cpsz shows its one-character prefix; login sends cpsz text
	 * immediately followed by cph text.
	 */
	private EditText cph
			,sjhm
			,yzm;
	private TextView cpsz,sendyzm;
	
	/**
	 * Created on the first tap of the plate background and reused on later taps.
	 */
	private CphDialog cphDialog;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cph_bg:
			if(cphDialog==null){
				cphDialog=new CphDialog(context,new ViewDo() {
					
					@Override
					public void toDo(View v) {
						// The tag of the view tapped inside the dialog becomes the prefix text.
						cpsz.setText(v.getTag()+"");
						cphDialog.dismiss();
					}
				});
			}
			cphDialog.show();
			break;
		case R.id.sendyzm:
			VolleyUtil.sendJYQBYzm(sjhm.getText()+"", new HttpHandler(context, "正在提交...") {
				@Override
				public void onStart() {
					super.onStart();
					// Disables the button and number field and drops the listener so no second
					// request starts while one is pending; onFailure or the end of the countdown
					// restores them.
					sendyzm.setEnabled(false);
					sjhm.setEnabled(false);
					sendyzm.setOnClickListener(null);
				}
				
				@Override
				public void onSuccess(JSONArray response) {
					// A non-empty first element is split into prefix and body, e.g. a
					// seven-character value gives a one-character prefix and a six-character body.
					if(response!=null&&response.length()>0){
						try {
							String usercph=response.getString(0);
							if(CommonUtil.isNotEmpty(usercph)){
								cpsz.setText(usercph.substring(0,1));
								cph.setText(usercph.substring(1));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sendyzm.setText("重新获取");
					// Reset before the first tick, which runs one second later and shows 59.
					timecount=60;
					handler.postDelayed(new TimeTask(), 1000);
				}
				@Override
				public void onFailure(Throwable e) {
					// Restores what onStart disabled, since no countdown was started to do it.
					super.onFailure(e);
					sendyzm.setEnabled(true);
					sjhm.setEnabled(true);
					sendyzm.setOnClickListener(LoginFragment.this);
				}
			});
			break;
		case R.id.adminlogin:
			context.jumpCommonActivity(LoginAdminFragment.class);
			break;
		case R.id.login:
			VolleyUtil.loginJYQB(sjhm.getText()+"",yzm.getText()+"", cpsz.getText()+""+cph.getText(), new HttpHandler(context, "正在登录...") {
				@Override
				public void onSuccess(JSONArray response) {
					  try {
						  // The first element must be the user object; a JSONException is passed
						  // to onFailure instead of logging in.
						  JSONObject u=response.getJSONObject(0);
						  initlogin(u);
						  context.jumpActivity(MainActivity.class);
						  LoginFragment.this.remove();
					  }catch(JSONException e){
						  onFailure(e);
					  }
				}
			});
			break;
		}
	}
	
	private int timecount=60;//验证码倒计时
	/**
	 * Each run decrements timecount and posts a fresh task one second later; starting from 60 the
	 * run that sees 1 shows 0, and the next run sees 0 and re-enables the number field and button.
	 */
	private class TimeTask implements Runnable{
		@Override
		public void run() {
			synchronized (sendyzm) {
				if(timecount>0){
					sendyzm.setText("倒计时"+ (--timecount)+"秒");
					sjhm.setEnabled(false);
					handler.postDelayed(new TimeTask(), 1000);
				}else{
					sjhm.setEnabled(true);
					sendyzm.setEnabled(true);
					sendyzm.setText("重新获取");
					sendyzm.setOnClickListener(LoginFragment.this);
				}
			}
		}
	}
	
	/**
	 * Clears the cached PayFragment response, copies the user fields into M.localInfo (wdmb comes
	 * from the key ymbsl), resets the lock pattern to empty with 5 allowed errors, then saves.
	 */
	public static void initlogin(JSONObject u){
		PayFragment._response=null;
		//保存到本地
		M.localInfo.setJsbm(CommonUtil.getString(u, "jsbm"));
		M.localInfo.setSjhm(CommonUtil.getString(u, "sjhm"));
		M.localInfo.setCph(CommonUtil.getString(u, "cph"));
		M.localInfo.setUid(CommonUtil.getString(u, "uid"));
		M.localInfo.setYhm(CommonUtil.getString(u, "yhm"));
		
		M.localInfo.setWdjf(CommonUtil.getString(u, "wdjf"));
		M.localInfo.setWdmb(CommonUtil.getString(u, "ymbsl"));
		M.localInfo.setYhxm(CommonUtil.getString(u, "yhxm"));
		M.localInfo.setSfzh(CommonUtil.getString(u, "sfzh"));
		M.localInfo.setDjmc(CommonUtil.getString(u, "djmc"));
		
		M.localInfo.setCphlist(CommonUtil.getString(u, "cphlist"));
		M.localInfo.setFptt(CommonUtil.getString(u, "fptt"));
		
		M.localInfo.setLockPattern("");//默认解锁设置为空
		M.localInfo.setLockerror(5);//默认错误5
		M.saveLocalInfo();
	}
	
	public static void LoginOut(final BaseFragmentActivity context){
		LoginOut(context,true);
	}
	
	/**
	 * With yesno true the clearing waits for confirmation in a dialog; with false it happens at
	 * once. The stored phone number, sfzh, cphlist and fptt are left as they are. After saving,
	 * the login tab screen is opened and the calling activity finishes.
	 */
	public static void LoginOut(final BaseFragmentActivity context,boolean yesno){
		if(yesno){
			new YesNoDialog(context, "操作提示", "您确定要退出当前用户登录?", new ViewDo() {
				@Override
				public void toDo(View v) {
					M.localInfo.setJsbm("");
					M.localInfo.setCph("");
					M.localInfo.setUid("");
					M.localInfo.setYhm("");
					
					M.localInfo.setWdjf("");
					M.localInfo.setWdmb("");
					M.localInfo.setYhxm("");
					M.localInfo.setDjmc("");
					M.saveLocalInfo();
					context.jumpCommonActivity(LoginTabFragment.class);
					context.finish();
				}
			}).show();
		}else{
			M.localInfo.setJsbm("");
			M.localInfo.setCph("");
			M.localInfo.setUid("");
			M.localInfo.setYhm("");
			
			M.localInfo.setWdjf("");
			M.localInfo.setWdmb("");
			M.localInfo.setYhxm("");
			M.localInfo.setDjmc("");
			M.saveLocalInfo();
			context.jumpCommonActivity(LoginTabFragment.class);
			context.finish();
		}
		
	}
	
	@Override
	public void initUI() {
		cph=(EditText) view.findViewById(R.id.cph);
		
		sjhm=(EditText) view.findViewById(R.id.sjhm);
		// Pre-fills the number from the store, which logout does not clear.
		if(CommonUtil.isNotEmpty(M.localInfo.getSjhm())){
			sjhm.setText(M.localInfo.getSjhm());
		}
		yzm=(EditText) view.findViewById(R.id.yzm);
		
		cpsz=(TextView) view.findViewById(R.id.cpsz);
		sendyzm=(TextView) view.findViewById(R.id.sendyzm);
		
		// These four ids are routed to onClick above.
		int[] ids=new int[]{R.id.login,R.id.sendyzm,R.id.cph_bg,R.id.adminlogin};
		super.initOnClickListener(ids);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_login;
	}

}
