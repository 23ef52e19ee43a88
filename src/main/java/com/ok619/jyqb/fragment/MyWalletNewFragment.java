/*
 * Shows wallet top-up records in a paged list, with a tap opening a record's details. The list
 * listener asks the server for a page by index. The two-argument success callback passes the
 * paging data to the list and then replaces the adapter rows. The adapter is never left with zero
 * rows. A submit button opens a web page for moving balance onto a fuel card.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.MyWalletNewAdapter;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletNewFragment extends BaseFragment {

	private MyListView listView;
	private MyWalletNewAdapter adapter;

	@Override
	public void initUI() {
		listView = (MyListView) view.findViewById(R.id.listview);
		adapter = new MyWalletNewAdapter(context, this);
		// Starts with one empty record: row 0 draws the summary header with zero totals, and the
		// record area stays hidden because the record has no paytypename.
		adapter.getListData().add(new JSONObject());
		listView.setAdapter(adapter);

		// The paged loadData(index) does the work; the no-argument variant does nothing.
		listView.setLoadListener("您暂无充值记录!", new MyListView.loadListener() {

			@Override
			public void loadData() {
			}

			@Override
			public void loadData(final int index) {
				VolleyUtil.query_JYQBCZ_TOTAL_log(index,
						new HttpHandler(listView, "加载记录...") {
							@Override
							public void onSuccess(JSONArray response, int total) {
								// Paging is recorded before the rows are replaced.
								listView.setPagex(index, total);
								initListData(response);
							}

							@Override
							public void onSuccess(JSONArray response) {
							}
						});
			}
		}, true);

		listView.getListview().setPullRefreshEnable(true);
		// Triggers the first page load.
		listView.loadListData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is resolved through its view tag; a row whose tag is not an adapter
				// Holder is ignored.
				Object obj = view.getTag();
				if (obj instanceof MyWalletNewAdapter.Holder) {
					context.jumpCommonActivity(PayLogInfoFragment.class,
							((MyWalletNewAdapter.Holder) obj).info);
				}
			}
		});

		view.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.jumpCommonActivity(
								WebFragment.class,
								WebFragment.getWebJSONObject("余额转入加油卡圈存",
										"https://www.fuelapp.example/app/wallet/2.5/qc.jsp"));
					}
				});
	}

	/**
	 * Replaces all rows with the reply's objects, silently skipping elements that are not objects.
	 * If nothing is left, one empty record is re-added, e.g. an empty reply yields one blank row
	 * and a reply of three objects yields three rows.
	 */
	public void initListData(JSONArray response) {
		adapter.getListData().clear();
		int len = response.length();
		if (len > 0) {
			for (int i = 0; i < len; i++)
				try {
					adapter.getListData().add(response.getJSONObject(i));
				} catch (JSONException e) {
				}
		}
		if (adapter.getCount() < 1)
			adapter.getListData().add(new JSONObject());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_mywalletnew;
	}

	/**
	 * 查询充值记录
	 * */
	public void showlog(View view) {
		Object obj = view.getTag();
		if (obj instanceof MyWalletNewAdapter.Holder) {
			context.jumpCommonActivity(RechargeLogFragment.class,
					((MyWalletNewAdapter.Holder) obj).info);
		}
	}
}
