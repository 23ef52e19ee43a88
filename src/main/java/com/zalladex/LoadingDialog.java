/*
 * A progress dialog with one text line: the constructor sets the first message, and show(String)
 * replaces it before displaying, so one instance can serve many prompts.
 */
package com.zalladex;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ok619.jyqb.R;

/**
 * 正在执行某些操作的提示框,通过show可以显示弹出Dialog, dismiss关闭
 */
public class LoadingDialog extends Dialog {
	//显示的提示语
	private TextView tv_text;
	
	public LoadingDialog(Context context, String text) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.view_karel_loading);
		tv_text = (TextView)findViewById(R.id.text);
		tv_text.setText(text);
		//在屏幕之外点击,不会关闭
		setCanceledOnTouchOutside(false);
	}
	
	public LoadingDialog(Context context) {
		this(context, "正在执行操作...");
	}
	

	//显示
	public void show(String text) {
		// The text is set before super.show() so the new message is already in place when the
		// dialog appears.
		tv_text.setText(text);
		super.show();
	}
}
