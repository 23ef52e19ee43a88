/*
 * Renders the home screen from one JSON object: a date line, two numbers, up to three banner
 * images, a grid of up to eight shortcuts and an image slideshow. onResume either reuses data or
 * fetches it with VolleyUtil.getHomeData, then passes it to initView. initView caches the object
 * in shared preferences under "HomeData" and fills each widget. The latest server response is kept
 * in the static PayFragment._response, which PayFragment also owns. Grid taps are routed by the
 * text, url and open fields that initView copies into each adapter item.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.adapter.IndexAdapter;
import com.ok619.jyqb.view.SlideShowView;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment {

	private GridView gridview;
	private IndexAdapter indexAdapter;
	private LinearLayout lineNewhomeTopLb, lineNewhomeLb;
	private SlideShowView slideShowView;
	private TextView newdateInfo, xhnum1, xhnum2;
	@Override
	public void initUI() {
		gridview = (GridView)view.findViewById (R.id.gridview);
		slideShowView = (SlideShowView)view.findViewById(R.id.slideShowView);
		
		indexAdapter = new IndexAdapter(context);
		
		lineNewhomeTopLb = (LinearLayout)view.findViewById(R.id.newhomeTopLb);
		lineNewhomeLb = (LinearLayout)view.findViewById(R.id.newhomeLb);
		
		newdateInfo = (TextView)view.findViewById(R.id.head_date);
		xhnum1 = (TextView)view.findViewById(R.id.xhnum1);
		xhnum2 = (TextView)view.findViewById(R.id.xhnum2);
		
		gridview.setAdapter(indexAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows tagged with an IndexAdapter.Holder are handled; its info is the JSON
				// that initView built from newhomeDataLb.
				Object tag = view.getTag();
				if ( tag instanceof IndexAdapter.Holder) {
					IndexAdapter.Holder holder = (IndexAdapter.Holder)tag;
					JSONObject obj = holder.info;
					String text = CommonUtil.getString(obj, "text");
					// The "加油支付" entry always opens PayFragment and ignores its url.
					if ("加油支付".equals(text)) {
						context.jumpCommonActivity(PayFragment.class);
						return ;
					}
					String url = CommonUtil.getString(obj, "url");
					// A grid url is always joined to the site base, unlike banner links, which
					// keep an absolute http url as is.
					if ( CommonUtil.isNotEmpty(url) ) {
						JSONObject json = WebFragment.getWebJSONObject(CommonUtil.getString(obj, "text"), 
								"https://www.fuel-wallet.example/"+ url);
						context.jumpCommonActivity(WebFragment.class,json);
					} else {
						// Without a url, open equal to "1" shows a coming-soon notice; any other
						// value reports that no link is configured.
						if ("1".equals(CommonUtil.getString(obj, "open")))
							Msg.info(context, "敬请期待!");
						else
							Msg.info(context, "未配置跳转链接!");
					}
				}
				
				
			}
		});
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_index;
	}
	
	@Override
	public void onClick(View v) {

	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Cached data is used only if HomeData is stored and either a response already exists or
		// there is no network. Offline with a null PayFragment._response, initView gets null and
		// reads the cache instead.
		if ( !CommonUtil.isEmpty(M.getSp("HomeData")) && (PayFragment._response != null  || !CommonUtil.isNetworkConnected(context))) {
			initView(PayFragment._response);
		} else {
			VolleyUtil.getHomeData(new HttpHandler(context, "加载数据...") {
				@Override
				public void onSuccess(JSONArray response) {
					PayFragment._response = response;
					initView(response);
				}
			});
		}
		
	}
	
	/**
	 * Uses response, or the HomeData cache when response is null. Any JSON error stops the rest
	 * and shows one message, so widgets already updated keep their new values.
	 */
	private void initView(JSONArray response) {
		try {
			JSONObject jo=null;
			if (response != null) {
				jo = response.getJSONObject(0);
				M.saveSp("HomeData", jo.toString());
			} else {
				jo = new JSONObject(M.getSp("HomeData"));
			}
			PayFragment.initHomeData(response);
			
			String newhomexh = CommonUtil.getString(jo, "newhomexh");
			// Fewer than two parts leaves both numbers unchanged; "12,34" shows 12 and 34, and a
			// third part is ignored.
			String[] xh = newhomexh.split(",");
			if (xh.length > 1) {
				xhnum1.setText(xh[0]);
				xhnum2.setText(xh[1]);
			}
			newdateInfo.setText( CommonUtil.getString(jo, "newdateInfo"));
			JSONArray newhomeTopLb = jo.getJSONArray("newhomeTopLb");
			if (newhomeTopLb.length() > 0) {
				lineNewhomeTopLb.removeAllViews();
				// At most three banners, each with weight 1 so they split the row.
				for (int i = 0, len = newhomeTopLb.length(); i < len && i < 3; i++) {
					final JSONObject info = newhomeTopLb.getJSONObject(i);
					ImageView iv = new ImageView(context);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					// Only the middle banner gets 20 dp side margins.
					if (i == 1)
						ll.setMargins( CommonUtil.dip2px(context, 20),0, CommonUtil.dip2px(context, 20), 0);
					else
						ll.setMargins(0, 0, 0, 0);
					lineNewhomeTopLb.addView(iv, ll);
					VolleyUtil.downImg( VolleyUtil.getImgUrl( CommonUtil.getString(info, "ggtp")), iv);
					final String url = CommonUtil.getString(info, "ggurl");
					// A click target is added only when ggurl is longer than four characters, with
					// ggmc as the page title.
					if (CommonUtil.isNotEmpty(url) && url.length() > 4) {
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject json = WebFragment.getWebJSONObject(CommonUtil.getString(info, "ggmc"), 
										url.startsWith("http")?url:"https://www.fuel-wallet.example/"+ url);
								context.jumpCommonActivity(WebFragment.class,json);
							}
						});
					}
				}
			}
			
			JSONArray newhomeDataLb = jo.getJSONArray("newhomeDataLb");
			if (newhomeDataLb.length() > 0) {
				// The grid is reset only when new entries arrive; an empty list keeps the old
				// shortcuts.
				indexAdapter.getListData().clear();
				// At most eight entries, renamed to the text, url and open keys the click handler
				// reads.
				for (int i = 0, len = newhomeDataLb.length(); i < len && i < 8; i++) {
					final JSONObject info = newhomeDataLb.getJSONObject(i);
					JSONObject json = new JSONObject();
					json.put("ico", CommonUtil.getString(info, "ggtp"));
					json.put("text", CommonUtil.getString(info, "ggmc"));
					json.put("url", CommonUtil.getString(info, "ggurl"));
					json.put("open", CommonUtil.getString(info, "open"));
					indexAdapter.getListData().add(json);
				}
				indexAdapter.notifyDataSetChanged();
			}
			
			JSONArray newhomeLb = jo.getJSONArray("newhomeLb");
			// The slideshow container is hidden on every render.
			lineNewhomeLb.setVisibility(View.GONE);
			if (newhomeLb.length() > 0) {
				String str = "", urlstr = "";
				lineNewhomeLb.removeAllViews();
				// Image names and target urls are gathered into two ';'-separated strings and
				// split back into arrays for the slideshow.
				for (int i = 0, len = newhomeLb.length(); i < len; i++) {
					final JSONObject info = newhomeLb.getJSONObject(i);
					String url = CommonUtil.getString(info, "ggurl");
					
					if (CommonUtil.isNotEmpty(str)){
						str += ";";
						urlstr += ";";
					}
					str += CommonUtil.getString(info, "ggtp");
					urlstr += (url.startsWith("http")?url:"https://www.fuel-wallet.example/"+ url);
					
				}
				slideShowView.imageUrls = str.split(";");
				slideShowView.imageGoUrls = urlstr.split(";");
				slideShowView.initUI();
			}
		} catch (Exception e) {
			Msg.info(context, "对不起,系统服务异常!");
		}
	}
	
	

}
