/*
 * Hosts LoginFragment and Login2Fragment in a TabHost, one per container. A radio group switches
 * tabs and swaps the action bar's right button. Each tab's tag is its radio button id written as a
 * string, so a checked id can select a tab by tag directly. The first tab clears the right button;
 * the second turns it into a link to registration.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.util.M;
import com.ok619.jyqb.R;

public class LoginTabFragment extends BaseFragment {
	
	private TabHost tabHost;
	/**
	 * Paired by index: radioIds[i] becomes the tag and indicator of the tab whose content is
	 * tabIds[i].
	 */
	final int[] radioIds={R.id.main_tab_1,R.id.main_tab_2};
	final int[] tabIds={R.id.fragment_tab1,R.id.fragment_tab2};
	public static LoginTabFragment me;
	@Override
	public void initUI() {
		// The live instance is kept in a static field for access from elsewhere, until onDestroy.
		me=this;
		// Both children are added into their containers before the TabHost uses those containers
		// as tab content.
		M.add(context,tabIds[0],new LoginFragment(),false);
		M.add(context,tabIds[1],new Login2Fragment(),false);
		tabHost=(TabHost)view.findViewById(android.R.id.tabhost);
		// setup() must run before addTab on a TabHost obtained through findViewById.
		tabHost.setup();
		for(int i=0;i < tabIds.length;i++)
			tabHost.addTab(tabHost.newTabSpec(radioIds[i]+"")
					.setIndicator(radioIds[i]+"").setContent(tabIds[i])
					);
		RadioGroup radioGroup=(RadioGroup)view.findViewById(R.id.main_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tabHost.setCurrentTabByTag(checkedId+"");
				
				switch (checkedId) {
				case R.id.main_tab_1:
					// An empty label with a do-nothing action clears the register button left by
					// the second tab.
					actionBar.initRight("",new ViewDo() {
						@Override
						public void toDo(View v) {
						}
					});
					break;
				case R.id.main_tab_2:
					actionBar.initRight("注册",new ViewDo() {
						@Override
						public void toDo(View v) {
							context.jumpCommonActivity(RegisterFragment.class);
						}
					});
					break;
				}
			}
		});
		
		// The admin login entry is handled in onClick below.
		int[] ids=new int[]{R.id.adminlogin};
		super.initOnClickListener(ids);
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static field lets go of a closed screen.
		if(me==this){
			// Cleared only while the field still refers to this instance, so a newer instance's
			// reference is kept.
			me=null;
		}
	}
	
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_login_tab;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.adminlogin:
			context.jumpCommonActivity(LoginAdminFragment.class);
			break;
		}
	}

}
