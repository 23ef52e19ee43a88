/*
 * A full-screen red-packet picker that loads pages from the server through
 * VolleyUtil.query_HB_JYQB into a paging list. Each successful page records its index and total on
 * the list, appends its rows and shows or hides the empty view. A row click wraps the row holder's
 * info in a new View tag for the caller's ViewDo. A separate button dismisses the dialog and opens
 * TjFragment in the hosting activity.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.SelectTjAdapter;
import com.ok619.jyqb.fragment.TjFragment;
import com.ok619.jyqb.view.ActionBar;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择红包对话框
 * 
 */
public class SelectTjDialog extends Dialog implements android.view.View.OnClickListener
{
	private SelectTjAdapter adapter;
	private MyListView listView;
	private View emptyview;
	private ViewDo _viewDo;

	public SelectTjDialog(final Context context, ViewDo viewdo)
	{
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_selecttj);
		_viewDo = viewdo;
		ActionBar titlebar = (ActionBar)findViewById(R.id.actionbar);
		titlebar.setTitle("红包");
		titlebar.initLeft(R.drawable.actionbar_back, new ViewDo(){

			@Override
			public void toDo(View v)
			{
				dismiss();
				
			}});
		
		emptyview = findViewById(R.id.emptyview);
		
		listView = (MyListView)findViewById(R.id.listview);
		adapter = new SelectTjAdapter(context,_viewDo);
		listView.setAdapter(adapter);
		listView.setLoadListener("您暂无红包!", new MyListView.loadListener(){

			@Override
			public void loadData(final int index)
			{
				// The handler is bound to listView with a loading message. Only the paged
				// onSuccess overload does any work here.
				VolleyUtil.query_HB_JYQB(index, new HttpHandler(listView,"加载红包..."){

					@Override
					public void onSuccess(JSONArray response, int total)
					{
						listView.setPagex(index, total);
						initListData(response);
						// The empty view depends on the server total, not on this page's length,
						// so an empty later page still keeps it hidden.
						if(total > 0){
							emptyview.setVisibility(View.GONE);
						}else{
							emptyview.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(JSONArray response)
					{
					}});
				
			}

			@Override
			public void loadData()
			{
				
			}}, true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				if(_viewDo != null){
					Object obj = view.getTag();
					// Rows whose tag is not a SelectTjAdapter.Holder are ignored. The callback
					// gets a new View carrying only info, not the tapped row.
					if(obj instanceof SelectTjAdapter.Holder){
						View v = new View(context);
						v.setTag(((SelectTjAdapter.Holder)obj).info);
						_viewDo.toDo(v);
					}
				}
			}
			
		});
		
		listView.loadListData();
		
		findViewById(R.id.tjbtn).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The context must be a BaseFragmentActivity, or the cast below throws. Dismissing
				// first keeps the dialog from staying over the new screen.
				dismiss();
				((BaseFragmentActivity)context).jumpCommonActivity(TjFragment.class);
			}
		});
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
