/*
 * Model list screen titled from the "title" argument. YhjlzlCxLoader supplies the data for the
 * MyListView, fillModelList turns each JSON entry into a SortItem in the StyleAdapter, and
 * YhjlzlCxItemClickListener handles taps.
 */
package com.ok619.jyqb.fragment;

import android.view.View;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.DataUtil;
import com.zalladex.view.sortlistview.SortItem;
import com.ok619.jyqb.R;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型选择界面 
 */
public class YhjlzlApiSelectCxFragment extends BaseFragment {
	
	MyListView    modelListView;
	private com.ok619.jyqb.adapter.StyleAdapter modelAdapter;
	
	@Override
	public final int getLayoutId() {
		return R.layout.api_select_cx_fragment;
	}
	
	@Override
	public final void initView() {
		titleBar.setTitle(DataUtil.getString(arguments, "title"));
		modelListView    = (MyListView)rootView.findViewById(R.id.modelListView);
		modelAdapter     = new com.ok619.jyqb.adapter.StyleAdapter(activity);
		modelListView.setListAdapter(modelAdapter);
		modelListView.setLoader("暂无车型信息!", new YhjlzlCxLoader(this));
		modelListView.setOnItemClick(new YhjlzlCxItemClickListener(this));
		// The adapter, loader and click listener are all set before loading starts.
		modelListView.startLoad();
	}
	
	/**
	 * Clears the adapter first, so each call replaces the list; with an empty array the list is
	 * cleared but no change is notified.
	 */
	public final void fillModelList(JSONArray data){
		modelAdapter.getList().clear();
		
		int    length      = data.length();
		
		if( length > 0 ){
			for(int i = 0; i < length; i++ ){
				try {
					JSONObject  item    = data.getJSONObject(i);
					String      imgPath = DataUtil.getString(item, "img");
					
					// 没有图片时使用车系图片
					if( DataUtil.isEmpty(imgPath) )
						imgPath = DataUtil.getString(item, "styleimg");
					
					// The whole JSON object is kept as the item's data along with the name and
					// image.
					modelAdapter.getList().add(new SortItem(DataUtil.getString(item, "name"), 
							imgPath, item ));
				} catch (JSONException e) {}
			}
			
			modelAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View view) {}
}
