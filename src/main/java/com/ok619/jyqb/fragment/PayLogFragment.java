/*
 * Shows the user's purchase log as a paged, pull-to-refresh list. initUI seeds jyzid from the
 * saved station id and installs the adapter with a placeholder row. Its listener requests page
 * index through VolleyUtil, records the page totals, and passes the rows to initListData.
 * showselectjyz lets the user pick a station, updates the static jyzid and jyzinfo and refreshes
 * the list; showlog opens a native detail screen or a web receipt depending on the row's sppzid.
 */
package com.ok619.jyqb.fragment;

import android.view.View;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.PayLogNewAdapter;
import com.ok619.jyqb.adapter.SelectJyzAdapter;
import com.ok619.jyqb.dialog.SelectJyzDialog;
import com.ok619.jyqb.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class PayLogFragment extends BaseFragment {
    private MyListView listView;

    private PayLogNewAdapter adapter;

    /**
     * These are static so other screens share them; PayFragment.initView also writes jyzinfo.
     */
    public static String jyzid = "";
    public static JSONObject jyzinfo = new JSONObject();

    @Override
    public void onClick(View v) {
    }

    public void initUI() {
        jyzid = M.localInfo.getPayjyzid();
        listView = (MyListView) view.findViewById(R.id.listview);
        adapter = new PayLogNewAdapter(context, this);
        // Placeholder row so the adapter has content before the first page arrives.
        adapter.getListData().add(new JSONObject());
        listView.setAdapter(adapter);
        listView.setLoadListener("您暂无消费记录!", new MyListView.loadListener() {
            public void loadData() {
            }

            @Override
            public void loadData(int index) {
                // Only the indexed loadData issues a request; the no-argument one does nothing.
                VolleyUtil.query_JYQB_JYQBACXF_log(index, new HttpHandler(listView, "加载记录...") {
                    public void onSuccess(JSONArray response) {
                    }

                    public void onSuccess(JSONArray response, int total) {
                        // Must come before initListData, which reads the page index to decide
                        // whether to clear.
                        listView.setPagex(index, total);
                        initListData(response);
                    }
                });
            }
        }, true);
        listView.getListview().setPullRefreshEnable(true);
        listView.loadListData();
    }

    public void initListData(JSONArray response) {
        // A page index below 2 counts as the first page and replaces the rows; later pages append.
        if (listView.getPageIndex() < 2) {
            adapter.getListData().clear();
        }
        int len = response.length();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                try {
                    adapter.getListData().add(response.getJSONObject(i));
                } catch (JSONException e) {
                }
            }
        }
        // keep one empty placeholder row so the list is never empty
        if (adapter.getCount() < 1) {
            adapter.getListData().add(new JSONObject());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_mylistview_nobar;
    }

    private SelectJyzDialog selectjyz;

    public void showselectjyz() {
        if (selectjyz == null) {
            selectjyz = new SelectJyzDialog(context, new ViewDo() {
                public void toDo(View view) {
                    Object tag = view.getTag();
                    // The station updates only when the tapped view carries a Holder, but the list
                    // refreshes and the dialog closes on every tap.
                    if (tag instanceof SelectJyzAdapter.Holder) {
                        jyzinfo = ((SelectJyzAdapter.Holder) tag).info;
                        jyzid = CommonUtil.getString(jyzinfo, "id");
                    }
                    listView.onRefresh();
                    selectjyz.dismiss();
                }
            });
        }
        selectjyz.show();
    }


    public void showlog(View view) {
        Object tag = view.getTag();
        if (tag instanceof PayLogNewAdapter.Holder) {
            JSONObject jo = ((PayLogNewAdapter.Holder) tag).info;
            String sppzid = CommonUtil.getString(jo, "sppzid");
            // The surrounding commas make this an exact match, so "QC" does not match. An empty or
            // matching sppzid opens the native detail; anything else opens the web receipt keyed
            // by logid.
            if (CommonUtil.isEmpty(sppzid) || ",QC_OK619,".contains("," + sppzid + ",")) {
                context.jumpCommonActivity(PayLogInfoNewFragment.class, jo);
            } else {
                context.jumpCommonActivity(WebFragment.class, WebFragment.getWebJSONObject("支付完成", "https://www.payapp.example/app/jyqb/2.5/zhifu_end.jsp?xfid=" + CommonUtil.getString(jo, "logid")));
            }
        }
    }
}
