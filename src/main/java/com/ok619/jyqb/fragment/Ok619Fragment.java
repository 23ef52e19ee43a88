/*
 * Account home screen that shows the stored phone number, plate, balance and coupon count from
 * M.localInfo and maps each tile to another screen. The phone number is set once in initUI. Plate,
 * coupon count and balance are written again in every onResume, so changes made elsewhere show on
 * return. A stored customer service number becomes a tap-to-dial line behind a confirmation
 * dialog.
 */
package com.ok619.jyqb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.YesNoDialog;
import com.ok619.jyqb.view.YhjlAddView;

public class Ok619Fragment extends BaseFragment {

	private TextView zhye,cph
					,bottom,djqcount;
	private YhjlAddView ok619btn1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile id opens one screen; the coupon count opens a coupon web page.
		case R.id.zhye:
			context.jumpCommonActivity(MyWalletNewFragment.class);
			break;
		case R.id.djqcount:
			context.jumpCommonActivity(WebFragment.class,WebFragment.getWebJSONObject("优惠券","https://www.fuelapp.example/app/wallet/2.5/yhg.jsp"));
			break;
		case R.id.ok619btn3:
			context.jumpCommonActivity(PayLogFragment.class);
			break;
		case R.id.ok619btn6:
			context.jumpCommonActivity(TjFragment.class);
			break;
		case R.id.ok619btn2:
			context.jumpCommonActivity(RechargeLogFragment.class);
			break;
		case R.id.ok619btn4:
			context.jumpCommonActivity(YjwkFragment.class);
			break;
		case R.id.ok619btn5:
			context.jumpCommonActivity(AboutFragment.class);
			break;
		case R.id.setting:
			context.jumpCommonActivity(SettingFragment.class);
			break;
		}
	}

	private TextView sjhm;

	@Override
	public void initUI() {
		ok619btn1 = (YhjlAddView) view.findViewById(R.id.ok619btn1);

		sjhm = (TextView) view.findViewById(R.id.sjhm);
		bottom = (TextView) view.findViewById(R.id.bottom);
		cph = (TextView) view.findViewById(R.id.cph);

		// ok619btn1 is not in this list and gets no click handler here; bottom gets its own
		// listener below.
		int[] ids = { R.id.zhye, R.id.djqcount, R.id.ok619btn2,R.id.ok619btn3, R.id.ok619btn4
						, R.id.setting,R.id.ok619btn5,R.id.ok619btn6};
		super.initOnClickListener(ids);

		sjhm.setText(M.localInfo.getSjhm());
		cph.setText(M.localInfo.getCph().toUpperCase());

		ok619btn1.setText("");
		// The dial line is wired only when a service number is stored; otherwise bottom keeps its
		// layout text.
		if (CommonUtil.isNotEmpty(M.localInfo.getKfdh())) {
			bottom.setText(M.localInfo.getKfdh());
			bottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new YesNoDialog(context, "操作提示", "您确认要拔打客服电话?", new ViewDo() {
						@Override
						public void toDo(View v) {
							// ACTION_DIAL opens the dialer with the number filled in rather than
							// placing the call; the number is read again at tap time.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ M.localInfo.getKfdh()));
							context.startActivity(intent);
						}
					}).show();
				}
			});
		}

		// These two are looked up here and filled in by onResume.
		zhye = (TextView) view.findViewById(R.id.zhye);
		djqcount = (TextView) view.findViewById(R.id.djqcount);
	}

	@Override
	public void onResume() {
		cph.setText(M.localInfo.getCph().toUpperCase());
		// A null or negative stored count shows as 0, e.g. -1 gives 0 and 3 gives 3, each followed
		// by the unit suffix.
		djqcount.setText(((M.localInfo.getDjqCount() == null || M.localInfo
						.getDjqCount() < 0) ? 0 : M.localInfo.getDjqCount())+"个");

		zhye.setText(CommonUtil.format(M.localInfo.getZhye()) + "");
		super.onResume();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_ok619;
	}

}
