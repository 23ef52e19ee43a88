/*
 * Shows the app's version name and the customer-service number, and wires two taps in initUI. One
 * tap dials that number after a yes/no dialog. The other opens the help page in WebFragment
 * through context.jumpCommonActivity. The fragment's own onClick does nothing.
 */
package com.ok619.jyqb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.util.M;
import com.ok619.jyqb.JyqbApp;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.YesNoDialog;

public class AboutFragment extends BaseFragment {
	private TextView vname,kfsjhm;
	public AboutFragment() {
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void initUI() {
		vname=(TextView)view.findViewById(R.id.vname);
		vname.setText(JyqbApp.instance.vname);
		kfsjhm=(TextView)view.findViewById(R.id.kfsjhm);
		// Keeps only the text after the first full-width colon. For a value "label：12345" this
		// gives "12345". With no colon, indexOf returns -1, so the start is 0 and the whole string
		// is kept.
		String kfdh=M.localInfo.getKfdh().substring(M.localInfo.getKfdh().indexOf("：")+1);
		kfsjhm.setText(kfdh);
		view.findViewById(R.id.aboutkf).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new YesNoDialog(context, "操作提示", "您确认要拔打客服电话?", new ViewDo(){
					@Override
					public void toDo(View v) {
						// Dials the number shown above; ACTION_DIAL only opens the dialer, the
						// user still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+kfdh));
						context.startActivity(intent);
					}
				}).show();
			}});
		view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.jumpCommonActivity(WebFragment.class, WebFragment.getWebJSONObject("帮助中心", "https://www.fuelapp.example/app/jyqb/html/help.html"));
			}
		});
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_about;
	}
}
