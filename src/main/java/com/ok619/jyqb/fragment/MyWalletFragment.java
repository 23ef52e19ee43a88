/*
 * Recharge screen of the wallet. It shows the cached balance with a small yuan sign, and refreshes
 * the recharge notice on every resume. Inside MainActivity it retitles itself and hides the
 * recharge bar; in any other activity it shows the bar and starts MyWalletLoadTask. The custom
 * amount button opens one reused InputDialog whose input goes to MyWalletRechargeListener.
 */
package com.ok619.jyqb.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.AppData;
import com.zalladex.util.DataUtil;
import com.zalladex.util.HttpHelper;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.InputDialog;

/**
 * 我的钱包-充值
 */
public class MyWalletFragment extends BaseFragment {
	
	TextView  balanceText;
	TextView  descriptionText;
	private View rechargeBar;
	
	Dialog    rechargeDialog;
	double    rechargeAmount = 0.00;
	
	@Override
	public final int getLayoutId() {
		return R.layout.my_wallet_fragment;
	}
	
	@Override
	public final void initView() {
		rechargeBar                 = rootView.findViewById(R.id.rechargeBar);
		balanceText                 = (TextView)rootView.findViewById(R.id.balanceText);
		// The yuan sign is wrapped in three nested small tags so Html.fromHtml draws it well below
		// the amount's size; the formatted balance and the unit follow it.
		balanceText.setText(Html.fromHtml("<small><small><small>￥</small></small></small>"
				                          + DataUtil.formatMoney(AppData.current.getBalance()) + "元"));
		descriptionText             = (TextView)rootView.findViewById(R.id.descriptionText);
		
		// The host activity decides the layout: MainActivity gets the title and no bar and starts
		// no load task here, while other hosts show the bar and load data.
		if( activity instanceof MainActivity ){
			titleBar.setTitle("充值");
			rechargeBar.setVisibility(View.GONE);
		}else{
			rechargeBar.setVisibility(View.VISIBLE);
			HttpHelper.execute(new MyWalletLoadTask(this, activity, "加载数据..."));
		}
		
		super.setClickListeners(new int[]{R.id.otherRechargeButton});
	}
	
	public void onResume() {
		// Set on every resume rather than in initView, so a notice changed while the screen was
		// away shows on return.
		descriptionText.setText( Html.fromHtml(AppData.current.getRechargeNotice()) );
		super.onResume();
	}
	
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.customRechargeButton: 
			// The dialog is built on the first click only and kept, so later clicks show the same
			// instance.
			if( rechargeDialog == null )
				rechargeDialog = new InputDialog(activity, "请输入充值金额(单位:元)", 
						new MyWalletRechargeListener(this) );
			
			rechargeDialog.show();
			
			break;
		case R.id.otherRechargeButton: activity.startFragment(PayToWalletFragment.class); break;
		}
	}
	
	/**
	 * Created when the fragment object is constructed and given a reference to this fragment.
	 */
	Handler  handler = new MyWalletHandler(this);
	
}
