/*
 * A normal-sized dialog that lists the pieces of a comma-separated string, one per row, and passes
 * the tapped row view to the caller's ViewDo. The button only dismisses; picking a row does not
 * close the dialog itself.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.SelectYqAdapter;

/**
 * 从逗号分隔的列表中选择一项
 * 
 */
public class SelectYqDialog extends Dialog implements android.view.View.OnClickListener
{
	private SelectYqAdapter adapter;
	private ListView listView;
	private ViewDo _viewDo;
	public SelectYqDialog(Context context, String yqlb, ViewDo viewdo)
	{
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_selectyq);
		_viewDo = viewdo;
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		
		listView = (ListView)findViewById(R.id.listview);
		adapter = new SelectYqAdapter(context);
		// Each comma-separated piece becomes one row, blanks included; a null yqlb throws here.
		String[] yqmcs = yqlb.split(",");
		// For example, "a,b" gives two rows. String.split drops trailing empty pieces, so "a,b,"
		// also gives two.
		for(String yqmc : yqmcs){
			adapter.getListData().add(yqmc);
		}
		// The data is filled before setAdapter, so the list draws all rows on its first layout.
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				if(_viewDo != null){
					_viewDo.toDo(view);
				}
			}
			
		});
	}

	@Override
	public void onClick(View v)
	{
	}
}
