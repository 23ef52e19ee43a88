/*
 * Shows the cached wallet balance, withdrawn amount and income from AppData as formatted money as
 * soon as the view is built. It then starts MyWallet2LoadTask through HttpHelper, and wires its
 * two buttons: one calls goBack and the other opens PayToWalletFragment.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.AppData;
import com.zalladex.util.DataUtil;
import com.zalladex.util.HttpHelper;
import com.ok619.jyqb.R;

public class MyWallet2Fragment extends BaseFragment {
	
	TextView  balanceText;
	TextView  withdrawText;
	TextView  incomeText;
	
	@Override
	public final int getLayoutId() {
		return R.layout.my_wallet_fragment2;
	}
	
	@Override
	public final void initView() {
		balanceText   = (TextView)rootView.findViewById(R.id.balanceText);
		withdrawText  = (TextView)rootView.findViewById(R.id.withdrawText);
		incomeText    = (TextView)rootView.findViewById(R.id.incomeText);
		
		// The texts come from the values already held in AppData, so they appear before the load
		// task returns; the withdraw and income amounts are converted with doubleValue before
		// formatting.
		balanceText.setText(DataUtil.formatMoney(AppData.current.getBalance()));
		withdrawText.setText(DataUtil.formatMoney(AppData.current.getWithdrawAmount().doubleValue()));
		incomeText.setText(DataUtil.formatMoney(AppData.current.getIncomeAmount().doubleValue()));
		
		HttpHelper.execute(new MyWallet2LoadTask(this, activity, "加载数据..."));
		// Clicks on these two ids are routed to onClick below, which tells them apart by view id.
		super.setClickListeners(new int[]{R.id.rechargeButton, R.id.withdrawButton});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.withdrawButton: goBack(); break;
		case R.id.rechargeButton: activity.startFragment(PayToWalletFragment.class); break;
		}
	}
	
	
}
