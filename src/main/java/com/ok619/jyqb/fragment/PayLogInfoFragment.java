/*
 * Shows one payment record fetched from the check_DDMX_JYQB service and offers two actions on it.
 * initUI wires the buttons and a refresh action, hides both header blocks and calls ref. ref posts
 * the record's logid (as xfid) and/or ddh and hands the first returned object to initview for
 * display. btn1 copies yqbm, jyzid and xfje from info into static fields, closes every non-main
 * activity and switches the main screen to tab 0; btn2 opens PayfpFragment with info.
 */
package com.ok619.jyqb.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.base.Msg;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLogInfoFragment extends BaseFragment {
	/**
	 * Static, so these values outlive the fragment instance; both this fragment and
	 * PayLogInfoNewFragment write them when btn1 is tapped.
	 */
	public static String jyzid = "", yqbm = "";
	public static double xfje = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			// Only MainActivity instances are left running after this loop.
			for (Activity a : BaseFragmentActivity.activityList) {
				if (!(a instanceof MainActivity))
					a.finish();
			}
			// Read from the fragment's own info, not from the last response, because initview
			// never writes into info; xfje comes from the xfje key, while the amount on screen
			// comes from zje.
			yqbm = CommonUtil.getString(info, "yqbm");
			jyzid = CommonUtil.getString(info, "jyzid");
			xfje = CommonUtil.getDouble(info, "xfje");
			// Tabs switch only when the first listed activity is a MainActivity; with an empty
			// list or another activity first, nothing more happens.
			if (CommonUtil.isNotEmpty(BaseFragmentActivity.activityList)
					&& (BaseFragmentActivity.activityList.get(0) instanceof MainActivity))
				((MainActivity) BaseFragmentActivity.activityList.get(0)).changeTab(0);
			break;
		case R.id.btn2:
			context.jumpCommonActivity(PayfpFragment.class, info);
			break;
		}
	}

	/**
	 * Runs again on every refresh, so each branch sets both the enabled and the disabled state
	 * instead of relying on layout defaults.
	 */
	private void initview(JSONObject info) {
		TextView yzmc = (TextView) view.findViewById(R.id.yzmc);
		yzmc.setText(CommonUtil.getString(info, "ddmc"));

		TextView yqbm = (TextView) view.findViewById(R.id.yqbm);
		yqbm.setText(CommonUtil.getString(info, "yqbm"));

		TextView cph = (TextView) view.findViewById(R.id.cph);
		cph.setText(CommonUtil.getString(info, "cph"));

		TextView xfje = (TextView) view.findViewById(R.id.xfje);
		xfje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "zje"), "0") + "元");

		TextView zfje = (TextView) view.findViewById(R.id.zfje);
		zfje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "zfje"), "0") + "元");
		TextView yezfje = (TextView) view.findViewById(R.id.yezfje);
		yezfje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "yezfje"), "0") + "元");
		TextView hbje = (TextView) view.findViewById(R.id.hbje);
		hbje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "hbje"), "0") + "元");
		TextView yhje = (TextView) view.findViewById(R.id.yhje);
		yhje.setText("-" + CommonUtil.fd(CommonUtil.getDouble(info, "yhje"), "0") + "元");
		ico1 = view.findViewById(R.id.ico1);
		ico2 = view.findViewById(R.id.ico2);
		ico3 = view.findViewById(R.id.ico3);

		text2 = view.findViewById(R.id.text2);
		text1 = view.findViewById(R.id.text1);
		text3 = view.findViewById(R.id.text3);
		String zfzt = CommonUtil.getString(info, "zfzt");
		// Status tests are substring matches: "1" matches only "1", "12" also matches "2", "123"
		// also matches "3" and "23". Example: zfzt "2" keeps step 1 enabled, disables steps 2 and
		// 3 and shows head1; zfzt "3" disables only step 3 and shows head2.
		if ("1".indexOf(zfzt) > -1) {
			ico1.setEnabled(false);
			text1.setEnabled(false);
		} else {
			ico1.setEnabled(true);
			text1.setEnabled(true);
		}
		if ("12".indexOf(zfzt) > -1) {
			view.findViewById(R.id.head1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.head2).setVisibility(View.GONE);
			ico2.setEnabled(false);
			text2.setEnabled(false);

			TextView textcph = (TextView) view.findViewById(R.id.textcph);
			String cl = CommonUtil.getString(info, "cph");
			// Plates of two or more characters get a separator after the first two, e.g. "AB1234"
			// becomes "AB · 1234"; shorter values are shown unchanged.
			textcph.setText(cl.length() < 2 ? cl : cl.subSequence(0, 2) + " · " + cl.substring(2));
			TextView texttime = (TextView) view.findViewById(R.id.texttime);
			texttime.setText(CommonUtil.getString(info, "jyqxsj"));
		} else {
			view.findViewById(R.id.head2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.head1).setVisibility(View.GONE);
			ico2.setEnabled(true);
			text2.setEnabled(true);
		}
		if ("123".indexOf(zfzt) > -1) {
			ico3.setEnabled(false);
			text3.setEnabled(false);
		} else {
			ico3.setEnabled(true);
			text3.setEnabled(true);
		}
		// btn2 is disabled when qrfpbz is "1", so PayfpFragment cannot be opened from this record.
		if ("1".equals(CommonUtil.getString(info, "qrfpbz"))) {
			view.findViewById(R.id.btn2).setEnabled(false);
		} else {
			view.findViewById(R.id.btn2).setEnabled(true);
		}
	}

	/**
	 * Step indicator views are looked up by initview on each refresh and stay null until the first
	 * successful response.
	 */
	private View ico3;

	private View text3;

	private View text2;

	private View text1;

	private View ico1;

	private View ico2;

	/**
	 * Needs logid or ddh in info; with neither, it shows an error message and removes the fragment
	 * without contacting the server. When both exist, both are sent.
	 */
	private void ref() {
		if (!(CommonUtil.isNotEmpty(CommonUtil.getString(info, "logid")) || CommonUtil
				.isNotEmpty(CommonUtil.getString(info, "ddh")))) {
			Msg.info(context, "参数错误!");
			remove();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "logid"))) {
			map.put("xfid", CommonUtil.getString(info, "logid"));
		}
		if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "ddh"))) {
			map.put("ddh", CommonUtil.getString(info, "ddh"));
		}

		VolleyUtil.post("check_DDMX_JYQB", map, new HttpHandler(context,
				"正在加载..") {
			@Override
			public void onSuccess(JSONArray response) {
				try {
					// Only the first element of the response array is used; a missing or
					// non-object element throws JSONException and is reported through onFailure.
					initview(response.getJSONObject(0));

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure("对不起,系统服务异常!");
				}
			}
		});
	}

	@Override
	public void initUI() {
		super.initOnClickListener(new int[] { R.id.btn1, R.id.btn2 });
		actionBar.initRight("刷新", new ViewDo() {

			@Override
			public void toDo(View v) {
				ref();

			}
		});
		// Both headers start hidden so neither shows before initview decides which one applies.
		view.findViewById(R.id.head1).setVisibility(View.GONE);
		view.findViewById(R.id.head2).setVisibility(View.GONE);
		ref();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_payloginfo;
	}
}
