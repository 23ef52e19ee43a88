/*
 * Shows a full-screen grid of province abbreviations for picking a plate prefix. The grid's
 * adapter receives the caller's ViewDo, and the close view dismisses the dialog.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.CphAdapter;

import java.util.Arrays;

/**
 * 车牌号对话框
 * 
 */
public class CphDialog extends Dialog
{
	private GridView gridView;
	private CphAdapter adapter;

	public CphDialog(Context context, ViewDo viewdo)
	{
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_cph);
		gridView = (GridView)findViewById(R.id.gridview);
		adapter = new CphAdapter(context,viewdo);
		// Splitting the fixed string gives one grid item per abbreviation, in this order.
		adapter.getListData().addAll(Arrays.asList("京,沪,浙,苏,粤,鲁,晋,冀,豫,川,渝,辽,吉,黑,皖,鄂,湘,赣,闽,陕,甘,宁,蒙,津,贵,云,桂,琼,青,新,藏".split(",")));
		gridView.setAdapter(adapter);
		
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
	}
}
