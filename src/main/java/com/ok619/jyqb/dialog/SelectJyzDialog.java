/*
 * A full-screen list for choosing a station, filled from the jyzList array in the first element of
 * PayFragment's static _response. The load listener copies that array into the adapter when
 * loadListData is called at the end of the constructor. A row click passes the tapped row view to
 * the caller's ViewDo, which the adapter also receives.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.SelectJyzAdapter;
import com.ok619.jyqb.fragment.PayFragment;
import com.ok619.jyqb.view.ActionBar;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择加油站对话框
 * 
 */
public class SelectJyzDialog extends Dialog implements android.view.View.OnClickListener
{
	private SelectJyzAdapter adapter;
	private MyListView listView;
	private ViewDo _viewDo;

	public SelectJyzDialog(Context context, ViewDo viewdo)
	{
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.fragment_mylistview);
		_viewDo = viewdo;
		ActionBar titlebar = (ActionBar)findViewById(R.id.actionbar);
		titlebar.setTitle("选择加油站");
		titlebar.initLeft(R.drawable.actionbar_back, new ViewDo(){

			@Override
			public void toDo(View v)
			{
				dismiss();
				
			}});
		
		listView = (MyListView)findViewById(R.id.listview);
		adapter = new SelectJyzAdapter(context,_viewDo,"选择");
		listView.setAdapter(adapter);
		listView.setLoadListener("暂无加油站!", new MyListView.loadListener()
		{
			
			@Override
			public void loadData()
			{
				// With no stored response the list stays empty; a missing index or key is caught
				// and only logged.
				if(PayFragment._response != null){
					try
					{
						initListData(PayFragment._response.getJSONObject(0).getJSONArray("jyzList"));
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
			}
		},false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id)
			{
				if(_viewDo != null){
					_viewDo.toDo(v);
				}
			}
			
		});
		
		listView.loadListData();
	}

	@Override
	public void onClick(View v)
	{
	}
	
	public void initListData(JSONArray response)
	{
		if (response != null )
		{
			int len = response.length();
			// Rows are appended, not replaced, so each call adds to the existing data. Entries
			// that are not JSON objects are skipped silently.
			if(len > 0){
				for (int i = 0; i < len; i++)
				{
					try
					{
						adapter.getListData().add(response.getJSONObject(i));
					} catch (JSONException e)
					{
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
