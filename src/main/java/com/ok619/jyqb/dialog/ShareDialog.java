/*
 * Builds a plain-text ACTION_SEND intent from the constructor's fields and hands it to the system
 * chooser. The callback runs as soon as the chooser has been started, not after the user picks a
 * target.
 */
package com.ok619.jyqb.dialog;

import android.content.Context;
import android.content.Intent;

import com.zalladex.base.ViewDo;
import com.zalladex.util.CommonUtil;

/**
 * 分享: opens Android's share sheet with the text (and link), then calls viewdo to report the share.
 */
public class ShareDialog {
	private Context context;
	private String title, text, url;
	private ViewDo viewdo;

	public ShareDialog(Context context, String text, ViewDo viewdo) {
		this(context, null, text, null, viewdo);
	}

	public ShareDialog(Context context, String title, String text, String url, ViewDo viewdo) {
		this.context = context;
		this.title = title;
		this.text = text;
		this.url = url;
		this.viewdo = viewdo;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (CommonUtil.isNotEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// When url is set, the shared text is the text, a space, then the url: for example "text"
		// and "u" give "text u".
		intent.putExtra(Intent.EXTRA_TEXT, CommonUtil.isEmpty(url) ? text : text + " " + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
		// The callback gets null, so it learns nothing about which target was chosen.
		if (viewdo != null) {
			viewdo.toDo(null);
		}
	}
}
