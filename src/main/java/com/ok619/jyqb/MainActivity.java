/*
 * Hosts three tabs in a TabHost, switched through a RadioGroup whose checked id picks both the tab
 * and the fragment to refresh. A connectivity receiver, registered in initUI and unregistered in
 * onDestroy, shows or hides a network banner that opens system settings when tapped. The back key
 * needs two presses within two seconds before finishProgram runs.
 */
package com.ok619.jyqb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalladex.UpdateCheck;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.util.M;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.fragment.IndexFragment;
import com.ok619.jyqb.fragment.Ok619Fragment;
import com.ok619.jyqb.fragment.PayToWalletFragment;

public class MainActivity extends BaseFragmentActivity {
	private TabHost tabHost;
	private View netstatus;

	/**
	 * radioIds and tabIds are parallel by index, and each tab's tag is the radio id as a string,
	 * so a checked id maps straight to its tab.
	 */
	final int[] radioIds = { R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3 };
	final int[] tabIds = { R.id.fragment_tab1, R.id.fragment_tab2,
			R.id.fragment_tab3 };

	/**
	 * index must be 0 to 2, or the array lookup throws; checking the radio fires the change
	 * listener, which switches the tab.
	 */
	public void changeTab(int index) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab);
		radioGroup.check(radioIds[index]);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.activity_main;
	}

	@Override
	public void initUI() {
		netstatus = findViewById(R.id.netstatus);
		netstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开系统设置
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		// Only the first and third tabs get fragments here; PayToWalletFragment is added lazily by
		// viewReinit the first time tab 2 is chosen.
		M.add(MainActivity.this, tabIds[0], new IndexFragment(), false);
		M.add(MainActivity.this, tabIds[2], new Ok619Fragment(), false);

		// 初始化tab，并预加载所有tab中的视图
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		for (int i = 0; i < tabIds.length; i++) {
			tabHost.addTab(tabHost
					.newTabSpec("" + radioIds[i])
					.setIndicator("" + radioIds[i])
					.setContent(tabIds[i]));
		}
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Runs before the tab switch, so the fragment exists or has been refreshed
						// when its container becomes visible.
						viewReinit(checkedId);
						tabHost.setCurrentTabByTag("" + checkedId);
					}
				});
		
		IntentFilter mFilter = new IntentFilter(); 
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
		registerReceiver(myNetReceiver, mFilter); 
		
		new UpdateCheck(context).checkUpdate();
	}
	
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		             // The banner changes only when a connectivity broadcast arrives; it is hidden
		             // when connected and shown otherwise.
		             if( CommonUtil.isNetworkConnected(context)){
		            	hideNetStatus();
		             }else{
		            	 showNetStatus();
		             }
		          }

		    }

	};
	public void showNetStatus(){
		netstatus.setVisibility(View.VISIBLE);
	}
	public void hideNetStatus(){
		netstatus.setVisibility(View.GONE);
	}
	/**
	 * Looks up the fragment for the chosen tab by tag and calls its onResume directly to refresh
	 * it; if the lookup returns null, a new instance is added to that tab's container. The tags
	 * used here must match the ones M.add assigns.
	 */
	private void viewReinit(int checkedId) {
		FragmentManager fm = MainActivity.this.getSupportFragmentManager();
		switch (checkedId) {
		case R.id.main_tab_1:
			IndexFragment indexFragment = (IndexFragment) fm
					.findFragmentByTag("IndexFragment");
			if (indexFragment != null) {
				indexFragment.onResume();
			} else {
				M.add(MainActivity.this, tabIds[0], new IndexFragment(), false);
			}
			break;
		case R.id.main_tab_2:
			PayToWalletFragment payToWalletFragment = (PayToWalletFragment) fm
					.findFragmentByTag("PayToWalletFragment");
			if (payToWalletFragment != null) {
				payToWalletFragment.onResume();
			} else {
				M.add(MainActivity.this, tabIds[1], new PayToWalletFragment(),false);
			}
			break;
		case R.id.main_tab_3:
			Ok619Fragment ok619Fragment = (Ok619Fragment) fm
					.findFragmentByTag("Ok619Fragment");
			if (ok619Fragment != null) {
				ok619Fragment.onResume();
			} else {
				M.add(MainActivity.this, tabIds[2], new Ok619Fragment(),false);
			}
			break;
		}
	}

	protected boolean isExit = false;
	protected android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Same two-press rule as elsewhere: isExit is reset by a message 2000 ms after the first
	 * press, and a second press before then exits.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				finishProgram();
			}
		} else {
			bret = super.dispatchKeyEvent(event);
		}
		return bret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myNetReceiver is assigned when the field is initialised, so this check always passes and
		// the receiver registered in initUI is released.
		if(myNetReceiver!=null){
			unregisterReceiver(myNetReceiver);
		}
	}
	
}
