/*
 * A full-size image popup. loadimg hides the image view, starts an asynchronous load of the
 * resolved URL and shows the dialog at once. The bitmap appears when the load succeeds, and
 * tapping the image dismisses the dialog.
 */
package com.ok619.jyqb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zalladex.base.volley.BaseHttpHandler;
import com.zalladex.base.volley.HttpUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

public class ImgDialog extends Dialog
{
	private ImageView img;
	private Context context;

	public ImgDialog(Context context)
	{
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_img);
		this.context = context;
		
		img = (ImageView)findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	public void loadimg(String imgurl){
		// INVISIBLE keeps the view's space in the layout but hides any earlier bitmap until the
		// new one arrives.
		img.setVisibility(View.INVISIBLE);
		HttpUtil.loadimg(VolleyUtil.getImgUrl(imgurl), new BaseHttpHandler(){

			@Override
			public void onSuccess(Bitmap obj)
			{
				img.setImageBitmap(obj);
				img.setVisibility(View.VISIBLE);
			}
			
		});
		show();
	}
	
}
