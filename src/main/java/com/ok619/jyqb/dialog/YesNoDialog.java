/*
 * A confirm/cancel dialog with a title, a message and a configurable confirm label. Confirm runs
 * the optional okdo and then dismisses; cancel only dismisses.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;

/**
 * 是否对话框
 * 
 */
public class YesNoDialog extends Dialog
{
	private TextView tv_title,tv_text;
	private Context context;
	public YesNoDialog(Context context, String title, String text, ViewDo okdo)
	{
		// Uses 确认 as the confirm label.
		this(context, title, text, "确认", okdo);
	}
	/**
	 * @param btntext 按钮上的文字
	 */
	public YesNoDialog(Context context, String title, String text, String btntext, final ViewDo okdo)
	{
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_yesno);
		this.context = context;
		tv_text = (TextView)findViewById(R.id.text);
		tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(title);
		tv_text.setText(text);
		// The label is set on the same view that takes the confirm click.
		TextView btn = (TextView)findViewById(R.id.btn);
		btn.setText(btntext);
		
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// okdo receives the confirm button view and runs before dismiss.
				if(okdo != null){
					okdo.toDo(v);
				}
				dismiss();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Cancel never calls okdo.
				dismiss();
			}
		});
	}
	
}
