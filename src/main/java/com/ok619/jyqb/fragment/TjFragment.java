/*
 * Extends the share page with referral code entry and a paged list of red packets. initUI runs the
 * parent's setup first, so the share request and submit button still work. It then registers the
 * gettj button, starts the packet list loading, and hides the referral entry when a code is
 * already stored locally. onClick passes every tap to the parent before handling gettj, which
 * posts saveTJ_JYQB and on success stores the code and hides the entry area.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.SelectTj2Adapter;
import com.ok619.jyqb.view.MyListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推荐与红包页面
 *
 *
 */
public class TjFragment extends PayToWalletSuccessFragment {

	private TextView tjcode;
	private View tjbg;
	private MyListView listView;
	private SelectTj2Adapter adapter;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gettj:
			// An empty code sends nothing, and the entry area stays visible.
			if (CommonUtil.isNotEmpty("" + tjcode.getText())) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", M.localInfo.getUid());
				params.put("tjm", "" + tjcode.getText());

				VolleyUtil.post("saveTJ_JYQB", params, new HttpHandler(context, "正在提交...") {

					@Override
					public void onSuccess(JSONArray response) {
						M.localInfo.setJyqbtjm("" + tjcode.getText());
						M.saveLocalInfo();
						tjbg.setVisibility(View.GONE);
					}
				});

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initUI() {
		super.initUI();
		tjcode = (TextView) view.findViewById(R.id.tjcode);
		final int[] ids = { R.id.gettj };
		super.initOnClickListener(ids);

		listView = (MyListView) view.findViewById(R.id.listview);
		adapter = new SelectTj2Adapter(context);
		listView.setAdapter(adapter);

		listView.setLoadListener("您暂无红包!", new MyListView.loadListener() {

			@Override
			public void loadData(final int index) {
				VolleyUtil.query_HB_JYQB(index, new HttpHandler(listView, "加载红包...") {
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

		tjbg = view.findViewById(R.id.tjbg);
		if (CommonUtil.isNotEmpty(M.localInfo.getJyqbtjm()))
			tjbg.setVisibility(View.GONE);
	}
	
	
	/**
	 * Appends each object of the page and refreshes once. A null or empty response changes
	 * nothing, and elements that fail to parse as objects are skipped.
	 */
	public void initListData(JSONArray response) {
		if (response == null)
			return;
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

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_tj;
	}

}
