/*
 * Adds a licence plate: a province prefix picked in a CphDialog plus the typed rest. The
 * action-bar button checks both parts, joins them and sends them to VolleyUtil.changeCph with
 * "add". On success, the returned cph and cphlist replace those in M.localInfo, which is saved. A
 * cph value passed in through info prefills both fields.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.CphDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCphFragment extends BaseFragment {
	private EditText cph;
	private TextView cpsz;
	private CphDialog cphDialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cph_bg:
				// The dialog is built on the first tap and reused after that. Its callback writes
				// the tapped view's tag into cpsz as the prefix and closes the dialog.
				if(cphDialog==null){
					cphDialog=new CphDialog(context,new ViewDo(){
						@Override
						public void toDo(View v) {
							cpsz.setText(""+v.getTag());
							cphDialog.dismiss();
						}});
				}
				cphDialog.show();
				break;
		default:break;
		}
	}
	@Override
	public void initUI() {
		cph=(EditText)view.findViewById(R.id.cph);
		cpsz=(TextView)view.findViewById(R.id.cpsz);
		
		int[] ids={R.id.cph_bg};
		
		actionBar.initRight("提交",new ViewDo(){
			@Override
			public void toDo(View v) {
				// The typed number is checked before the prefix, so an empty number is reported
				// first even when both parts are missing.
				if (CommonUtil.isEmpty(cph.getText()+"")) {
					Msg.info(context, "请输入车牌号");
					return;
				}
				if (CommonUtil.isEmpty(cpsz.getText()+"")) {
					Msg.info(context, "请选择车牌省份");
					return;
				}
				// The prefix comes first, then the typed text as entered, so prefix "A" and
				// "12345" give "A12345".
				String cphstr=cpsz.getText()+""+cph.getText();
				VolleyUtil.changeCph(cphstr, "add", new HttpHandler(context, "正在提交...") {
					public void onSuccess(JSONArray response) { 
						// The fragment is removed before the response is read. A response that
						// fails to parse still closes the screen but leaves local info unchanged.
						remove();
						try {
							JSONObject u = response.getJSONObject(0);
							M.localInfo.setCph(CommonUtil.getString(u, "cph"));
							M.localInfo.setCphlist(CommonUtil.getString(u, "cphlist"));
							M.saveLocalInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} });
			}});
		
		actionBar.setTitle("新增车牌");
		
		String cphstr=CommonUtil.getString(info, "cph");
		if(CommonUtil.isEmpty(cphstr)){
			
		}else{
			// The first character is taken as the province prefix and the rest as the plate number.
			cpsz.setText(cphstr.substring(0, 1));
			cph.setText(cphstr.substring(1).toUpperCase());
		}
		
		super.initOnClickListener(ids);
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_changecph;
	}
}
