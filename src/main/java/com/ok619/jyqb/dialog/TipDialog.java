/*
 * A single-button notice showing a title and text. The button runs the optional callback first and
 * then dismisses, so the callback runs while the dialog is still open.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;

/**
 * 单按钮提示
 * 
 */
public class TipDialog extends Dialog
{
	private TextView tv_title, tv_text;

	public TipDialog(Context context, String title, String text, final ViewDo viewdo)
	{
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_tip);
		tv_text = (TextView)findViewById(R.id.text);
		tv_title = (TextView)findViewById(R.id.title);
		tv_text.setText(text);
		tv_title.setText(title);
		
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// A null viewdo makes the button a plain close.
				if(viewdo != null){
					viewdo.toDo(v);
				}
				dismiss();
			}});
	}
}
