/*
 * Runs the fuel payment screen. It shows one station, lets the user choose a fuel grade, and turns
 * the typed amount into a payable amount after a per-station discount. onResume either reuses the
 * static _response and the HomeData entry, or fetches fresh data with VolleyUtil.getHomeData. Both
 * paths go through initView, which picks the station into info, sets yhje, fills the banners and
 * grade radios, and then rewrites the money text so onTextChanged recomputes paymoney. When the
 * layout has a viewSwitcher, a second page lists nearby stations sorted by distance, and picking
 * one saves its id with M.localInfo.setPayjyzid and redraws. The pay button checks the input and
 * opens WebFragment with an order URL built from info.
 */
package com.ok619.jyqb.fragment;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.L;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.SelectJyzAdapter;
import com.ok619.jyqb.bean.EntitySorter;
import com.ok619.jyqb.dialog.SelectJyzDialog;
import com.ok619.jyqb.util.LatLonUtil;
import com.ok619.jyqb.view.MyListView;
import com.ok619.jyqb.view.SlideShowView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayFragment extends BaseFragment implements TextWatcher {

    private TextView yzmc;
    private TextView addr;
    private EditText money;
    private TextView paymoney;
    private TextView firstPayTip;
    private ImageView yzpp;
    private RadioGroup yqbm_tab;
    /**
     * These defaults are replaced in initView by the station's gastype split on commas, so
     * "92#,95#" yields two labels.
     */
    private String[] yqbm = new String[]{"92#", "95#", "-10#"};
    /**
     * There are four radios but only three separators: the separator in front of radio i is
     * lineids[i - 1], so the first radio has none.
     */
    private int[] rdids = new int[]{R.id.yqbm_tab_1, R.id.yqbm_tab_2, R.id.yqbm_tab_3, R.id.yqbm_tab_4};
    private int[] lineids = new int[]{R.id.yqbm_tab_2_line, R.id.yqbm_tab_3_line, R.id.yqbm_tab_4_line};
    private SlideShowView slideShowView;
    private SlideShowView slideShowView2;
    private ViewSwitcher viewswitcher;

    private SelectJyzDialog selectjyzdialog;

    private SelectJyzAdapter adapter;
    private MyListView listView;
    private TextView jyzcount;
    /**
     * This is static, so other screens can set it; when it is true, onResume empties the amount
     * field once and resets the flag.
     */
    public static boolean ispayed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg:
                // The dialog is built only once; its callback saves the tapped station's id,
                // redraws through initView and closes the dialog. This case itself flips
                // viewswitcher to the station list page and retitles the bar.
                if (selectjyzdialog == null) {
                    selectjyzdialog = new SelectJyzDialog(context, new ViewDo() {
                        public void toDo(View view) {
                            Object tag = view.getTag();
                            if (tag instanceof SelectJyzAdapter.Holder) {
                                M.localInfo.setPayjyzid(CommonUtil.getString(((SelectJyzAdapter.Holder) tag).info, "id"));
                                M.saveLocalInfo();
                                initView(_response);
                                selectjyzdialog.dismiss();
                            }
                        }
                    });
                }
                viewswitcher.showNext();
                actionBar.setTitle("附近加油站");
                break;
            case R.id.paybtn:
                // An empty amount stops here, before anything is parsed.
                if (CommonUtil.isEmpty("" + money.getText())) {
                    Msg.info(context, "请输入支付金额!");
                    return;
                }
                try {
                    // When no radio is checked, getCheckedRadioButtonId gives -1, findViewById
                    // then returns null, and the user is asked to choose a grade.
                    RadioButton rb = (RadioButton) view.findViewById(yqbm_tab.getCheckedRadioButtonId());
                    if (rb == null) {
                        Msg.info(context, "请选择支付油号!");
                        return;
                    }
                    info.put("payyqbm", "" + rb.getText());
                    // onTextChanged prefixes paymoney with the currency sign, so it is stripped
                    // before storing and parsing; for example "￥85.5" becomes 85.5.
                    info.put("paymoney", ("" + paymoney.getText()).replace("￥", ""));
                    info.put("totalmoney", "" + money.getText());
                    double payje = Double.valueOf(("" + paymoney.getText()).replace("￥", ""));
                    // A discount that covers the whole amount gives 0, which is refused here.
                    if (payje <= 0) {
                        Msg.info(context, "付款金额请大于0元!");
                        return;
                    }
                } catch (Exception e) {
                    // Any failure, such as a non-numeric payable amount or a JSON put error, ends
                    // up here and stops the payment.
                    Msg.info(context, "支付参数有误!");
                    return;
                }
                // info is the station that initView chose; fee is the discounted amount and
                // totalfee is the amount as typed.
                JSONObject json = WebFragment.getWebJSONObject("订单信息","https://www.payapp.example/app/jyqb/2.5/ddinfo.jsp?jyzid="+CommonUtil.getString(info, "id")
                        +"&fee="+CommonUtil.getDouble(info, "paymoney")+"&totalfee="+CommonUtil.getDouble(info, "totalmoney")+"&yqbm="+CommonUtil.getString(info, "payyqbm"));
                context.jumpCommonActivity(WebFragment.class, json);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and registers this fragment as the watcher of money, so every edit
     * recomputes paymoney. The station-list setup runs only when the layout contains viewSwitcher.
     */
    public void initUI() {
        firstPayTip = (TextView) view.findViewById(R.id.firstPayTip);
        slideShowView = (SlideShowView) view.findViewById(R.id.slideShowView);
        yzmc = (TextView) view.findViewById(R.id.yzmc);
        addr = (TextView) view.findViewById(R.id.addr);
        money = (EditText) view.findViewById(R.id.money);
        money.addTextChangedListener(this);
        paymoney = (TextView) view.findViewById(R.id.paymoney);
        yzpp = (ImageView) view.findViewById(R.id.yzpp);
        yqbm_tab = (RadioGroup) view.findViewById(R.id.yqbm_tab);
        super.initOnClickListener(new int[]{R.id.paybtn, R.id.bg});
        viewswitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        if (viewswitcher != null) {
            slideShowView2 = (SlideShowView) view.findViewById(R.id.slideShowView2);
            listView = (MyListView) view.findViewById(R.id.listview);
            jyzcount = (TextView) view.findViewById(R.id.jyzcount);
            // Same choice handling as the dialog, but it flips back to the payment page and
            // restores its title.
            adapter = new SelectJyzAdapter(context, new ViewDo() {
                public void toDo(View view) {
                    Object tag = view.getTag();
                    if (tag instanceof SelectJyzAdapter.Holder) {
                        M.localInfo.setPayjyzid(CommonUtil.getString(((SelectJyzAdapter.Holder) tag).info, "id"));
                        M.saveLocalInfo();
                        initView(_response);
                        viewswitcher.showPrevious();
                        actionBar.setTitle("加油支付");
                    }
                }
            }, null);
            listView.setAdapter(adapter);
            // Rebuilds the list from _response's jyzList. Each row gets a "distance" from its
            // baiduy/baidux to the saved local coordinates, rows that fail to read are skipped,
            // and an empty jyzList leaves the previous rows and count in place.
            listView.setLoadListener("暂无加油站!", new MyListView.loadListener() {
                public void loadData() {
                    if (_response != null) {
                        try {
                            JSONArray jyzList = _response.getJSONObject(0).getJSONArray("jyzList");
                            int len = jyzList.length();
                            if (len > 0) {
                                adapter.getListData().clear();
                                for (int i = 0; i < len; i++) {
                                    try {
                                        JSONObject jo = jyzList.getJSONObject(i);
                                        jo.put("distance", LatLonUtil.getDistance(CommonUtil.getDouble(jo, "baiduy"),
                                                CommonUtil.getDouble(jo, "baidux"), M.localInfo.getLocaly(), M.localInfo.getLocalx()));
                                        adapter.getListData().add(jo);
                                    } catch (JSONException e) {
                                    }
                                }
                                // Sorting waits until every row carries its distance field.
                                Collections.sort(adapter.getListData(), new EntitySorter());
                                adapter.notifyDataSetChanged();
                                jyzcount.setText(Html.fromHtml("附近共有<font color='red'>" + adapter.getCount() + "</font>个加油站"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }, false);
            // With no saved station id, the list page opens first, so the user must pick a
            // station.
            if (CommonUtil.isEmpty(M.localInfo.getPayjyzid())) {
                viewswitcher.showNext();
            }
        }

    }

    /**
     * Static, so it is shared by every instance and by initHomeData; it stays null until a fetch
     * succeeds or initHomeData is given an array.
     */
    public static JSONArray _response;

    @Override
    public void onResume() {
        super.onResume();
        // The cached path needs a non-empty HomeData entry plus either a loaded _response or no
        // network. Offline with a null _response, initView parses the HomeData string instead.
        if (!CommonUtil.isEmpty(M.getSp("HomeData")) && (_response != null || !CommonUtil.isNetworkConnected(context))) {
            initView(_response);
            String text = "" + money.getText();
            if (viewswitcher != null) {
                listView.loadListData();
            }
            // Clearing and then restoring the same text fires onTextChanged, so paymoney is
            // recomputed against the yhje that initView just set.
            money.setText("");
            money.setText(text);
        } else {
            // The rest of onResume runs before this callback arrives, so onSuccess reads whatever
            // amount text the steps below left.
            VolleyUtil.getHomeData(new HttpHandler(context, "加载数据...") {
                public void onSuccess(JSONArray response) {
                    _response = response;
                    initView(response);
                    if (viewswitcher != null) {
                        listView.loadListData();
                    }
                    String text = "" + money.getText();
                    money.setText("");
                    money.setText(text);
                }
            });
        }
        // The flag is reset right after use, so the field is cleared only once per payment.
        if (ispayed) {
            money.setText("");
            ispayed = false;
        }
        // A positive xfje left by PayLogInfoFragment prefills the amount once and is then reset to
        // 0.
        if (PayLogInfoFragment.xfje > 0.0) {
            money.setText(CommonUtil.fd(PayLogInfoFragment.xfje, ""));
            PayLogInfoFragment.xfje = 0.0;
        }
    }

    /**
     * Stores the array in _response and reads its first element, or parses the saved HomeData
     * string when the array is null. It copies the fields and saves; any exception is printed and
     * the remaining steps are skipped.
     */
    public static void initHomeData(JSONArray response) {
        try {
            _response = response;
            JSONObject jo = null;
            if (response != null) {
                jo = response.getJSONObject(0);
                M.saveSp("HomeData", jo.toString());
            } else {
                jo = new JSONObject(M.getSp("HomeData"));
            }
            initHomeData(jo);
            M.saveLocalInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a fixed set of keys from the home object into M.localInfo setters; the caller saves
     * afterwards.
     */
    private static void initHomeData(JSONObject jo) {
        M.localInfo.setPayTip(CommonUtil.getString(jo, "payTip"));
        M.localInfo.setZhye(CommonUtil.getDouble(jo, "zhye"));
        M.localInfo.setCzsx(CommonUtil.getDouble(jo, "czsx"));
        M.localInfo.setCzsxzsje(CommonUtil.getDouble(jo, "czsxzsje"));
        M.localInfo.setKfdh(CommonUtil.getString(jo, "kfdh"));
        M.localInfo.setCzjeTip(CommonUtil.getString(jo, "czjeTip"));
        M.localInfo.setCzjeBL(CommonUtil.getString(jo, "czjeBL"));
        M.localInfo.setDefzfmm(CommonUtil.getString(jo, "defzfmm"));
        M.localInfo.setCzzje(CommonUtil.getDouble(jo, "czzje"));
        M.localInfo.setZszje(CommonUtil.getDouble(jo, "zszje"));
        M.localInfo.setSzmmbh(CommonUtil.getString(jo, "szmmbh"));
        M.localInfo.setDjqCount(CommonUtil.getInt(jo, "djqCount"));
        M.localInfo.setJyqbtjm(CommonUtil.getString(jo, "jyqbtjm"));
        M.localInfo.setCzMsg(CommonUtil.getString(jo, "czMsg"));
    }

    /**
     * Resolves the home object, chooses the station, works out the discount, builds both banner
     * lists, then fills the station labels and grade radios. The station must be chosen first
     * because the discount key includes its id.
     */
    private void initView(JSONArray response) {
        try {
            JSONObject jo = null;
            if (response != null) {
                jo = response.getJSONObject(0);
                M.saveSp("HomeData", jo.toString());
            } else {
                jo = new JSONObject(M.getSp("HomeData"));
            }
            JSONArray jyzList = jo.getJSONArray("jyzList");
            if (jyzList.length() > 0) {
                // The first station is the default. A match on the saved payjyzid replaces it, and
                // a match on PayLogInfoFragment.jyzid wins and ends the scan; jyzid is then
                // cleared so it applies once. The scan runs only when a payjyzid is saved.
                info = jyzList.getJSONObject(0);
                if (CommonUtil.isNotEmpty(M.localInfo.getPayjyzid())) {
                    for (int i = 0; i < jyzList.length(); i++) {
                        JSONObject jyzjo = jyzList.getJSONObject(i);
                        if (M.localInfo.getPayjyzid().equals(CommonUtil.getString(jyzjo, "id"))) {
                            info = jyzjo;
                            PayLogFragment.jyzinfo = jyzjo;
                        }
                        if (CommonUtil.isNotEmpty(PayLogInfoFragment.jyzid) && PayLogInfoFragment.jyzid.equals(CommonUtil.getString(jyzjo, "id"))) {
                            info = jyzjo;
                            PayLogFragment.jyzinfo = jyzjo;
                            PayLogInfoFragment.jyzid = "";
                            break;
                        }
                    }
                }
            }
            String _ggtp = "";
            String _ggurl = "";
            JSONObject yhMap = jo.getJSONObject("yhMap");
            L.e("yhMapyhMap", yhMap.toString());
            initHomeData(jo);
            // The discount key is the next payment number plus the station id: payCount 2 and id
            // 17 give "3_17". A positive value sets yhje and builds the tip from n and the amount;
            // otherwise yhje goes back to 0 and the tip is empty.
            int n = CommonUtil.getInt(jo, "payCount") + 1;
            double yhje = CommonUtil.getDouble(yhMap, n + "_" + CommonUtil.getString(info, "id"));
            if (yhje > 0) {
                M.localInfo.setYhje(yhje);
                M.localInfo.setFirstPayTip("第" + n + "次" + CommonUtil.getString(jo, "firstPayTip") + CommonUtil.fd(yhje, ""));
            } else {
				M.localInfo.setYhje(0.0);
            	M.localInfo.setFirstPayTip("");
			}
			M.saveLocalInfo();
			// INVISIBLE rather than GONE keeps the tip's space in the layout when there is no
			// discount.
			if (CommonUtil.isNotEmpty(M.localInfo.getFirstPayTip())){
				/* 首次支付优惠 */
				firstPayTip.setText(M.localInfo.getFirstPayTip());
				firstPayTip.setVisibility(View.VISIBLE);
			}else{
				firstPayTip.setVisibility(View.INVISIBLE);
			}
            JSONArray lbtpList = jo.getJSONArray("lbtpList");
            int len = lbtpList.length();
            // Joins the image and link values with ";" into two parallel strings; a separator is
            // added only once _ggtp is non-empty, so entries a and b give "a;b".
            for (int i = 0; i < len; i++) {
                JSONObject lbtp = lbtpList.getJSONObject(i);
                if (CommonUtil.isNotEmpty(_ggtp)) {
                    _ggtp += ";";
                    _ggurl += ";";
                }
                _ggtp += CommonUtil.getString(lbtp, "ggtp");
                _ggurl += CommonUtil.getString(lbtp, "ggurl");
            }
            // An empty list leaves "", and splitting it gives a one-element array holding an empty
            // string.
            slideShowView.imageUrls = _ggtp.split(";");
            slideShowView.imageGoUrls = _ggurl.split(";");
            slideShowView.initUI();
            // Reset so the station banners start from empty strings.
            _ggtp = "";
            _ggurl = "";
            {
                lbtpList = jo.getJSONArray("lbtpListJyz");
                len = lbtpList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject lbtp = lbtpList.getJSONObject(i);
                    if (CommonUtil.isNotEmpty(_ggtp)) {
                        _ggtp += ";";
                        _ggurl += ";";
                    }
                    _ggtp += CommonUtil.getString(lbtp, "ggtp");
                    _ggurl += CommonUtil.getString(lbtp, "ggurl");
                }
                // An empty station banner list falls back to the main banners.
                if (CommonUtil.isNotEmpty(_ggtp)) {
                    slideShowView2.imageUrls = _ggtp.split(";");
                    slideShowView2.imageGoUrls = _ggurl.split(";");
                } else {
                    slideShowView2.imageUrls = slideShowView.imageUrls;
                    slideShowView2.imageGoUrls = slideShowView.imageGoUrls;
                }
                slideShowView2.initUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        yzpp.setImageResource(CommonUtil.getYzppID(CommonUtil.getString(info, "brand")));
        addr.setText(CommonUtil.getString(info, "addr"));
        yzmc.setText(CommonUtil.getString(info, "name"));
        // The number of grades decides how many radios are shown.
        yqbm = CommonUtil.getString(info, "gastype").split(",");
        RadioButton radio;
        View line;
        // For "92#,95#", radios 1 and 2 are visible along with the separator in front of radio 2,
        // while radios 3 and 4 and their separators are hidden. A grade passed in
        // PayLogInfoFragment.yqbm is checked once and then cleared.
        for (int i = 0; i < rdids.length; i++) {
            radio = (RadioButton) view.findViewById(rdids[i]);
            line = null;
            if (i > 0) {
                line = view.findViewById(lineids[i - 1]);
            }
            if (i < yqbm.length) {
                if (CommonUtil.isNotEmpty(PayLogInfoFragment.yqbm) && PayLogInfoFragment.yqbm.equals(yqbm[i])) {
                    radio.setChecked(true);
                    PayLogInfoFragment.yqbm = "";
                }
                radio.setText(yqbm[i]);
                radio.setVisibility(View.VISIBLE);
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
            } else {
                radio.setVisibility(View.GONE);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_pay;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reads money directly instead of s. Payable is the amount minus yhje, floored at 0: 100 with
     * yhje 15 shows ￥85, and 10 shows ￥0. Empty or unparseable text also shows ￥0.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String s_dj = "" + money.getText();
        if (CommonUtil.isNotEmpty(s_dj)) {
            try {
                double d_dj = Double.parseDouble(s_dj);
                double d_yl = d_dj - M.localInfo.getYhje();
                if (d_yl < 0) {
                    d_yl = 0;
                }
                paymoney.setText("￥" + CommonUtil.fd(d_yl, "0"));
            } catch (Exception e) {
                paymoney.setText("￥0");
            }
        } else {
            paymoney.setText("￥0");
        }
    }

}
