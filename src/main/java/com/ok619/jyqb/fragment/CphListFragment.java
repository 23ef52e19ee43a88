/*
 * Lists the user's plates from the comma-separated cphlist in M.localInfo, followed by one empty
 * entry. Tapping a row whose holder info is empty opens ChangeCphFragment. The list is reloaded in
 * onResume, so a plate added there appears on return.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.CphListAdapter;
import com.ok619.jyqb.view.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CphListFragment extends BaseFragment{
	private MyListView listView;
	private CphListAdapter adapter;
	@Override
	public void onClick(View v) {
	}
	@Override
	public void initUI() {
		actionBar.setTitle("车牌号");
		
		listView=(MyListView)view.findViewById(R.id.listview);
		adapter=new CphListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Object obj=arg1.getTag();
				// Only rows tagged with a CphListAdapter.Holder are handled. A tap on a row with a
				// non-empty value does nothing.
				if(obj instanceof CphListAdapter.Holder){
					String zl=((CphListAdapter.Holder)obj).info;
					if(CommonUtil.isEmpty(zl)){
						context.jumpCommonActivity(ChangeCphFragment.class);
					}
				}
			}
		});
		
		listView.setLoadListener("您暂无车牌信息!", new MyListView.loadListener() {
			public void loadData() {
				// An empty plate list gives no rows but the add-plate row.
				initListData(CommonUtil.isEmpty(M.localInfo.getCphlist()) ? new ArrayList<String>()
						: Arrays.asList(M.localInfo.getCphlist().split(",")));
			}
		});
		listView.loadListData();
	}
	public void onResume() {
		super.onResume();
		// Reloading here picks up a cphlist changed while another screen was on top.
		listView.loadListData();
	}
	/**
	 * Replaces the adapter's data in place and appends "". For example, "A1,B2" becomes three
	 * entries: A1, B2 and "".
	 */
	public void initListData(List<String> list){
		adapter.getListData().clear();
		adapter.getListData().addAll(list);
		adapter.getListData().add("");
		adapter.notifyDataSetChanged();
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_mylistview;
	}
}
