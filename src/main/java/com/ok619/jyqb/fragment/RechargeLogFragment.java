/*
 * Lists the recharge history for one payment type passed in info, loading it page by page from the
 * server. initUI titles the action bar with the type name and builds the adapter with a header of
 * the type name and its total recharge. It then registers a paged load listener and calls
 * loadListData to start the first load. Each page's response updates the pager with its index and
 * total, then appends the rows.
 */
package com.ok619.jyqb.fragment;

import android.view.View;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.RechargeLogAdapter;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 充值记录页面
 */
public class RechargeLogFragment extends BaseFragment {

	private MyListView listView;
	private RechargeLogAdapter adapter;
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void initUI() {
		actionBar.setTitle(CommonUtil.getString(info, "paytypename"));
		listView = (MyListView) view.findViewById(R.id.listview);
		adapter = new RechargeLogAdapter(context, "" + CommonUtil.getString(info, "paytypename")+"总充值额度￥" + CommonUtil.fd(CommonUtil.getDouble(info, "paytotalcz"), "0"));
		listView.setAdapter(adapter);

		listView.setLoadListener("您暂无充值记录!", new MyListView.loadListener() {

			@Override
			public void loadData(final int index) {

				VolleyUtil.query_JYQB_JYQBCZ_log(CommonUtil.getString(info, "paytype"), index,
						new HttpHandler(listView, "加载记录...") {

							@Override
							public void onSuccess(JSONArray response, int total) {
								listView.setPagex(index, total);
								initListData(response);
							}

							@Override
							public void onSuccess(JSONArray response) {
							}
						});
			}

			@Override
			public void loadData() {
			}
		}, true);
		listView.loadListData();

	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_mylistview;
	}

	/**
	 * Appends each JSON object of the page to the adapter's list and refreshes once. An empty page
	 * changes nothing, and an element that fails to parse as an object is skipped.
	 */
	public void initListData(JSONArray response) {
		int len = response.length();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				try {
					adapter.getListData().add(response.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
