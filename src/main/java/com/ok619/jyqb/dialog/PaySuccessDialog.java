/*
 * A full-screen success notice whose message is rendered as HTML. The flag chooses between the
 * payment and top-up titles, and decides whether backing out also finishes the hosting activity.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;
import com.ok619.jyqb.view.ActionBar;

/**
 * 支付成功提示
 * 
 */
public class PaySuccessDialog extends Dialog implements android.view.View.OnClickListener
{
	public PaySuccessDialog(Context context, String successtext){
		// Defaults to the top-up variant.
		this(context, successtext, false);
	}

	public PaySuccessDialog(final Context context, String successtext, final boolean isorder)
	{
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_paysuccess);
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		if(isorder){
			actionBar.setTitle("支付提示");
			((TextView)findViewById(R.id.paytitle)).setText("支付成功提示");
		}else{
			actionBar.setTitle("充值提示");
		}
		actionBar.initLeft(R.drawable.actionbar_back, new ViewDo()
		{
			
			@Override
			public void toDo(View v)
			{
				dismiss();
				// Only an order payment shown from a BaseFragmentActivity closes that activity; a
				// top-up just dismisses the dialog.
				if(context instanceof BaseFragmentActivity){
					if(isorder){
						((BaseFragmentActivity)context).finish();
					}
				}
			}
		});
		TextView text = (TextView)findViewById(R.id.text);
		// Html.fromHtml lets successtext carry markup such as line breaks.
		text.setText(Html.fromHtml(successtext));
	}

	@Override
	public void onClick(View v)
	{
	}

}
