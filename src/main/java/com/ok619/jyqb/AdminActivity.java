/*
 * Shows an admin screen with a paged, pull-to-refresh list of records fetched by
 * VolleyUtil.query_JYQB_Jyz_log. Before the first page loads, it makes sure the station record for
 * the admin's station id is cached in shared preferences under "AdminJyz". A tip view appears
 * after a page loads until the user taps it, and that tap is remembered under "AdminTip". The back
 * key needs two presses within two seconds to exit.
 */
package com.ok619.jyqb;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zalladex.UpdateCheck;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.M;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.adapter.AdminAdapter;
import com.ok619.jyqb.fragment.LoginFragment;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminActivity extends BaseFragmentActivity {
	private MyListView listView;
	private AdminAdapter adapter;
	private View admin_tip;

	@Override
	public int getLayoutViewId() {
		return R.layout.activity_admin;
	}

	@Override
	public void initUI() {
		listView = (MyListView) findViewById(R.id.listview);
		adapter = new AdminAdapter(context, listView);
		admin_tip = findViewById(R.id.admin_tip);
		admin_tip.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setLoadListener("您暂无消费记录!", new MyListView.loadListener() {

			@Override
			public void loadData() {

			}

			@Override
			public void loadData(final int index) {
				// Requests page index; the total-aware callback stores paging state before
				// appending, so the list knows whether more pages remain.
				VolleyUtil.query_JYQB_Jyz_log(index, new HttpHandler(listView,"加载记录...") {
					@Override
					public void onSuccess(JSONArray response, int total) {
						listView.setPagex(index, total);
						initListData(response, total);
						// The tip reappears after every successful page until a tap stores
						// "AdminTip", which keeps it empty-checked false from then on.
						if (CommonUtil.isEmpty(M.getSp("AdminTip"))) {
							admin_tip.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(JSONArray response) {
					}
				});
			}
		}, true);
		listView.getListview().setPullRefreshEnable(true);

		new UpdateCheck(context).checkUpdate();

		// The first list load waits until the station record is cached; if parsing that response
		// throws, this path never calls loadListData.
		if (CommonUtil.isEmpty(M.getSp("AdminJyz"))) {
			VolleyUtil.queryJyzById(M.localInfo.getAdminYzid(),
					new HttpHandler(context, "加载数据...") {
						@Override
						public void onSuccess(JSONArray response) {
							try {
								M.saveSp("AdminJyz", response
										.getJSONObject(0).toString());
								listView.loadListData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			listView.loadListData();
		}
		findViewById(R.id.loginOut).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginFragment.LoginOut(context);
					}
				});
		findViewById(R.id.admin_tip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						admin_tip.setVisibility(View.GONE);
						M.saveSp("AdminTip", "1");
					}
				});
	}

	/**
	 * Appends one page to the adapter's existing data instead of replacing it, so a refresh relies
	 * on the list view clearing old rows. Rows that fail to parse are skipped without notice, and
	 * the adapter is notified even for an empty page.
	 */
	public void initListData(JSONArray response, int total) {
		int len = response.length();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jo = response.getJSONObject(i);
					// Only the first row of each page carries the total, for example a 3-row page
					// with total 25 gets hasnum 25 on row 0.
					if (i == 0) {
						jo.put("hasnum", total);
					}
					adapter.getListData().add(jo);
				} catch (JSONException e) {
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected boolean isExit = false;
	protected android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * The first back press sets isExit and queues a message that clears it after 2000 ms, and a
	 * second press inside that window finishes and ends the process. Back presses return false,
	 * while every other key goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				finish();
				System.exit(0);
			}
		} else {
			bret = super.dispatchKeyEvent(event);
		}
		return bret;
	}

}
