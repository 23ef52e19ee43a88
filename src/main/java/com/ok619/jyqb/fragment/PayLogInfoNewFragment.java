/*
 * Shows one payment record like PayLogInfoFragment and adds actions that confirm it with the
 * server. ref posts logid/ddh to check_DDMX_JYQB, and initview fills the screen. initview also
 * copies jyzid (as id) and, for sppzid records, sppzid into the fragment's info so later clicks
 * can read them. Tapping bg_jyz picks a station into jyzinfo, which then overrides info as the
 * station source. Tapping textcph posts appQerenXfjl_JYQB, either directly for sppzid records or
 * after a nozzle is picked, and each successful post reloads the record.
 */
package com.ok619.jyqb.fragment;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ok619.jyqb.adapter.SelectJyzAdapter;
import com.ok619.jyqb.adapter.SelectYqAdapter;
import com.ok619.jyqb.dialog.SelectJyzDialog;
import com.ok619.jyqb.dialog.SelectYqDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLogInfoNewFragment extends BaseFragment {

	/**
	 * Station picked in the station dialog; while it is null, info, which initview gives an id
	 * key, stands in as the station.
	 */
	public JSONObject jyzinfo;
	/**
	 * Created on first use and then reused.
	 */
	private SelectJyzDialog selectjyz;

	public void showselectjyz() {
		if (selectjyz == null) {
			selectjyz = new SelectJyzDialog(context, new ViewDo() {

				@Override
				public void toDo(View v) {
					Object o = v.getTag();
					if (o instanceof SelectJyzAdapter.Holder) {
						jyzinfo = ((SelectJyzAdapter.Holder) o).info;
						TextView yzmc = (TextView) view
								.findViewById(R.id.yzmc);
						// The title is rebuilt from ddmc by replacing the record's jyzmc with the
						// chosen name, e.g. ddmc "X station order", jyzmc "X station" and name "Y
						// station" give "Y station order"; if jyzmc is absent from ddmc, ddmc is
						// shown unchanged.
						yzmc.setText(CommonUtil.getString(info, "ddmc").replace(
								CommonUtil.getString(info, "jyzmc"),
								CommonUtil.getString(jyzinfo, "name")));
						TextView jyzmc = (TextView) view
								.findViewById(R.id.jyzmc);
						jyzmc.setText(CommonUtil
								.getString(jyzinfo, "name"));
						// Dropping the nozzle dialog makes the next textcph tap rebuild it from
						// the new station's yqlb.
						dialog = null;
					}
					// Dismisses even when the tapped view carries no station holder.
					selectjyz.dismiss();
				}
			});
		}
		selectjyz.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			for (Activity a : BaseFragmentActivity.activityList) {
				if (!(a instanceof MainActivity))
					a.finish();
			}
			// These static fields are shared with PayLogInfoFragment, whose btn1 writes the same
			// ones.
			PayLogInfoFragment.yqbm = CommonUtil.getString(info, "yqbm");
			PayLogInfoFragment.jyzid = CommonUtil.getString(info, "jyzid");
			PayLogInfoFragment.xfje = CommonUtil.getDouble(info, "xfje");
			if (CommonUtil.isNotEmpty(BaseFragmentActivity.activityList)
					&& (BaseFragmentActivity.activityList.get(0) instanceof MainActivity))
				((MainActivity) BaseFragmentActivity.activityList.get(0))
						.changeTab(0);
			break;
		case R.id.btn2:
			context.jumpCommonActivity(PayfpFragment.class, info);
			break;
		case R.id.textcph:

			// Records with sppzid skip nozzle selection: station id, logid and ddh are posted
			// directly and the view reloads on success. sppzid is present in info only after
			// initview has copied it there.
			if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "sppzid"))) {

				Map<String, String> map = new HashMap<String, String>();
				// Station id comes from the picked station, otherwise from the id key that
				// initview placed into info.
				map.put("jyzid",
						CommonUtil.getString(
								jyzinfo == null ? info : jyzinfo, "id"));
				map.put("logid", CommonUtil.getString(info, "logid"));
				map.put("ddh", CommonUtil.getString(info, "ddh"));

				VolleyUtil.post("appQerenXfjl_JYQB", map, new HttpHandler(
						context, "正在提交...") {
					@Override
					public void onSuccess(JSONArray response) {
						ref();
					}
				});
				break;
			}

			// Built lazily and reused until a new station is picked, which resets it to null.
			if (dialog == null) {
				// The nozzle list comes from the station's yqlb value; when that is empty, a
				// single fixed default nozzle label is offered instead.
				dialog = new SelectYqDialog(
						context,
						CommonUtil.isNotEmpty(CommonUtil.getString(
								jyzinfo == null ? info : jyzinfo, "yqlb")) ? CommonUtil
								.getString(jyzinfo == null ? info : jyzinfo,
										"yqlb") : "1号油枪", new ViewDo() {

							@Override
							public void toDo(View v) {
								Object o = v.getTag();
								if (o instanceof SelectYqAdapter.Holder) {
									String yqmc = ((SelectYqAdapter.Holder) o).info;

									// PayLogInfoNewFragment.this.info is used to reach the
									// fragment's info from inside the nested anonymous classes.
									Map<String, String> map = new HashMap<String, String>();
									map.put("jyzid",
											CommonUtil
													.getString(
															jyzinfo == null ? PayLogInfoNewFragment.this.info
																	: jyzinfo,
															"id"));
									map.put("yqmc",yqmc);
									map.put("logid",
											CommonUtil.getString(
													PayLogInfoNewFragment.this.info, "logid"));
									map.put("ddh",
											CommonUtil.getString(
													PayLogInfoNewFragment.this.info, "ddh"));

									// Same confirmation call as the sppzid branch, plus the chosen
									// yqmc; on success ref reloads the record.
									VolleyUtil.post("appQerenXfjl_JYQB", map,
											new HttpHandler(context,
													"正在提交...") {
												@Override
												public void onSuccess(
														JSONArray response) {
													ref();
												}
											});
								}
								// Closes the dialog whether or not a nozzle holder was tapped.
								dialog.dismiss();
							}
						});
			}
			dialog.show();

			break;
		case R.id.bg_jyz:
			showselectjyz();

			break;
		}
	}

	/**
	 * Nozzle dialog; null until first use and again after each station change.
	 */
	private SelectYqDialog dialog;

	/**
	 * Runs on every refresh; the parameter shadows the fragment's info field, so this.info is used
	 * wherever values must persist for the click handlers.
	 */
	private void initview(JSONObject info) {
		TextView yzmc = (TextView) view.findViewById(R.id.yzmc);
		yzmc.setText(CommonUtil.getString(info, "jyzmc"));

		TextView yqbm = (TextView) view.findViewById(R.id.yqbm);
		yqbm.setText(CommonUtil.getString(info, "yqbm"));

		TextView jyzmc = (TextView) view.findViewById(R.id.jyzmc);
		jyzmc.setText(CommonUtil.getString(info, "jyzmc"));
		
		TextView cph = (TextView) view.findViewById(R.id.cph);
		cph.setText(CommonUtil.getString(info, "cph"));

		TextView yqmc = (TextView) view.findViewById(R.id.yqmc);
		yqmc.setText(CommonUtil.isNotEmpty(CommonUtil.getString(info, "yqmc")) ? CommonUtil
				.getString(info, "yqmc") : "未选择");

		TextView xfje = (TextView) view.findViewById(R.id.xfje);
		xfje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "zje"), "0")
				+ "元");

		TextView zfje = (TextView) view.findViewById(R.id.zfje);
		zfje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "zfje"), "0")
				+ "元");
		TextView yezfje = (TextView) view.findViewById(R.id.yezfje);
		yezfje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "yezfje"), "0")
				+ "元");
		TextView hbje = (TextView) view.findViewById(R.id.hbje);
		hbje.setText(CommonUtil.fd(CommonUtil.getDouble(info, "hbje"), "0")
				+ "元");
		TextView yhje = (TextView) view.findViewById(R.id.yhje);
		yhje.setText("-"
				+ CommonUtil.fd(CommonUtil.getDouble(info, "yhje"), "0") + "元");
		ico1 = view.findViewById(R.id.ico1);
		ico2 = view.findViewById(R.id.ico2);
		ico3 = view.findViewById(R.id.ico3);

		text2 = view.findViewById(R.id.text2);
		text1 = view.findViewById(R.id.text1);
		text3 = view.findViewById(R.id.text3);
		String zfzt = CommonUtil.getString(info, "zfzt");
		if ("1".indexOf(zfzt) > -1) {
			ico1.setEnabled(false);
			text1.setEnabled(false);
		} else {
			ico1.setEnabled(true);
			text1.setEnabled(true);
		}

		try {
			// Copying jyzid under id lets info act as the default station object for the jyzid
			// lookups in onClick; a JSONException here is only printed.
			this.info.put("id", CommonUtil.getString(info, "jyzid"));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// Uses the same substring status rules as PayLogInfoFragment: zfzt "1", "2" or "12" shows
		// head1 and disables step 2.
		if ("12".indexOf(zfzt) > -1) {
			view.findViewById(R.id.head1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.head2).setVisibility(View.GONE);
			ico2.setEnabled(false);
			text2.setEnabled(false);

			TextView texttime = (TextView) view.findViewById(R.id.texttime);

			String tbtstr = CommonUtil.getString(info, "tbts");
			// A non-empty tbts is rendered as HTML in place of jyqxsj.
			if (CommonUtil.isNotEmpty(tbtstr)) {
				texttime
						.setText(Html.fromHtml(tbtstr));
			} else {

				texttime.setText(CommonUtil.getString(info, "jyqxsj"));
			}
		} else {

			// For statuses outside "12", sppzid records still show head1, but with textcph swapped
			// for textcph2.
			if (CommonUtil.isNotEmpty(CommonUtil.getString(info, "sppzid"))) {
				view.findViewById(R.id.head1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.head2).setVisibility(View.GONE);
				view.findViewById(R.id.textcph).setVisibility(View.GONE);
				view.findViewById(R.id.textcph2).setVisibility(View.VISIBLE);

				TextView texttime = (TextView) view.findViewById(R.id.texttime);
				String tbtstr = CommonUtil.getString(info, "tbts");
				if (CommonUtil.isNotEmpty(tbtstr)) {
					texttime
							.setText(Html
									.fromHtml(tbtstr));
				}else {
					texttime.setText(CommonUtil.getString(info, "jyqxsj"));
				}
				
			} else {

				view.findViewById(R.id.head2).setVisibility(View.VISIBLE);
				view.findViewById(R.id.head1).setVisibility(View.GONE);
				
			}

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
		// btn2 is disabled when qrfpbz is "1".
		if ("1".equals(CommonUtil.getString(info, "qrfpbz"))) {
			view.findViewById(R.id.btn2).setEnabled(false);
		} else {
			view.findViewById(R.id.btn2).setEnabled(true);
		}

		// With empty tips the tips view keeps its previous text, since nothing clears it.
		String tipstr = CommonUtil.getString(info, "tips");
		if (CommonUtil.isNotEmpty(tipstr)) {
			TextView tiptv = (TextView) view.findViewById(R.id.tips);
			tiptv.setText(Html.fromHtml(tipstr));
		}
		
		// For sppzid records the station row is disabled with all but its first child hidden. Step
		// 2 gets a fixed label and icon, viewhide3 is hidden, and the captions and values switch
		// to fixed text and the tbtslab, tbts and btnMsg values.
		if(CommonUtil.isNotEmpty(CommonUtil.getString(info, "sppzid"))){
			LinearLayout bg_jyz = (LinearLayout)view.findViewById(R.id.bg_jyz);
			bg_jyz.setEnabled(false);
			for (int i = 1; i < bg_jyz.getChildCount(); i++) {
				bg_jyz.getChildAt(i).setVisibility(View.GONE);
			}
			((TextView)text2).setText("商户确认");
			((ImageView)ico2).setImageResource(R.drawable.btn_ico6);
			// Each listed id is hidden only when the layout contains it; missing ids are skipped.
			int[]arr = {R.id.viewhide3};

			for (int i : arr) {
				View v = view.findViewById(i);
				if(v!=null){
					v.setVisibility(View.GONE);
					
				}
			}
			
			LinearLayout viewhide1 = (LinearLayout)view.findViewById(R.id.viewhide1);
			TextView tbtslab = (TextView)viewhide1.getChildAt(0);
			tbtslab.setText(CommonUtil.getString(info, "tbtslab"));
			TextView yzmclable = (TextView) view.findViewById(R.id.yzmclable);
			yzmclable.setText("商家名称");
			yqmc.setText(CommonUtil.getString(info, "tbts"));
			TextView yqbmlabel = (TextView) view.findViewById(R.id.yqbmlabel);
			yqbmlabel.setText("商品名称");
			TextView textcph = (TextView) view.findViewById(R.id.textcph);
			// btnMsg becomes the button text, with a fixed label as the fallback when it is empty.
			textcph.setText(CommonUtil.isEmpty(CommonUtil.getString(info, "btnMsg")) ?"商户确认":CommonUtil.getString(info, "btnMsg"));
			try {
				// Stored in info so the next textcph tap takes the direct-confirmation branch.
				this.info.put("sppzid", CommonUtil.getString(info, "sppzid"));
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
	}

	private View ico3;

	private View text3;

	private View text2;

	private View text1;

	private View ico1;

	private View ico2;

	/**
	 * Needs logid or ddh in info; otherwise it reports an error and removes the fragment. logid is
	 * sent under the key xfid.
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
					// Only the first array element is used; a missing or non-object entry goes to
					// onFailure.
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
		// textcph and bg_jyz are clickable here in addition to the two buttons.
		super.initOnClickListener(new int[] { R.id.btn1, R.id.btn2,
				R.id.textcph, R.id.bg_jyz });
		actionBar.initRight("刷新", new ViewDo() {

			@Override
			public void toDo(View v) {
				ref();

			}
		});
		// Both headers start hidden until initview picks the one that applies.
		view.findViewById(R.id.head1).setVisibility(View.GONE);
		view.findViewById(R.id.head2).setVisibility(View.GONE);
		ref();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_payloginfonew;
	}
}
