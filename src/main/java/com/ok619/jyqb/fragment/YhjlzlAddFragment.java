/*
 * Form that collects a car model and a purchase date and submits them as "date,styleId" through
 * the security update or verify calls in HttpHelper. The model is picked on
 * YhjlzlApiSelectFragment; back here, onResume runs the static pendingCallback on styleView and
 * reads the SortItem it leaves in the view's tag. When the security status is "0" the data is
 * saved with an empty old value. Otherwise a set targetClass means verify or forward, and no
 * target means an update using the "oldmb" argument.
 */
package com.ok619.jyqb.fragment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ToastUtil;
import com.zalladex.base.ViewCallback;
import com.zalladex.util.AppData;
import com.zalladex.util.DataUtil;
import com.zalladex.util.DateUtil;
import com.zalladex.util.HttpHelper;
import com.zalladex.view.sortlistview.SortItem;
import com.ok619.jyqb.R;
import com.ok619.jyqb.view.YhjlAddView;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 优惠精灵 > 添加
 */
public class YhjlzlAddFragment extends BaseFragment {
	
	private YhjlAddView   styleView;
	TextView              purchaseTimeText;
	
	/**
	 * Static, so it outlives this instance; the add button clears it once it has been acted on.
	 */
	public static Class           targetClass;
	/**
	 * Static; run at most once, because onResume sets it back to null after use.
	 */
	public static ViewCallback    pendingCallback;
	
	@Override
	public final int getLayoutId() {
		return R.layout.yhjl_add_fragment;
	}

	@Override
	public final void initView() {
		styleView                     = (YhjlAddView)rootView.findViewById(R.id.styleView);
		purchaseTimeText              = (TextView)rootView.findViewById(R.id.purchaseTimeText);
		
		super.setClickListeners(new int[]{R.id.styleView, R.id.purchaseTimeButton, R.id.addButton});
		
		// The title only changes when the status is not "0" and a target screen is waiting for the
		// answer.
		if( !"0".equals(AppData.current.getSecurityStatus()) && targetClass != null )
			titleBar.setTitle("请先验证密保");
	}
	
	public void onResume() {
		super.onResume();
		
		if( pendingCallback != null ){
			// The callback is expected to leave a SortItem in styleView's tag; any other tag
			// leaves the selection as it was.
			pendingCallback.call(styleView);
			
			Object selected = styleView.getTag();
			
			if( selected != null && selected instanceof SortItem ) {
				SortItem item  = (SortItem)selected;
				// The id is replaced even when empty, which clears the selection but leaves the
				// old image and name on screen.
				selectedStyleId  = DataUtil.getString(item.getData(), "id");
				
				if( DataUtil.isNotEmpty(selectedStyleId) ){
					HttpHelper.loadImage(item.getImageUrl(), styleView.getImageView());
					// The shown name is "breadname" directly followed by "stylename", with no
					// separator.
					styleView.getNameText().setText(DataUtil.getString(item.getData(), "breadname") + 
							DataUtil.getString(item.getData(), "stylename"));
				}
			}
			
			pendingCallback = null;
		}
	}
	
	private String     selectedStyleId = "";
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.styleView:
			// 进入选择品牌和车系界面
			activity.startFragment(YhjlzlApiSelectFragment.class); break;
		case R.id.purchaseTimeButton:
			Calendar  calendar = Calendar.getInstance();
			
			// The picker opens at the date already chosen, if any, otherwise at today.
			if( DataUtil.isNotEmpty("" + purchaseTimeText.getText()) )
				calendar.setTime(DateUtil.parse("" + purchaseTimeText.getText(), "yyyy-MM-dd"));
			
			// Built once with the calendar of the first click and reused by later pickers.
			if( dateListener == null )
				dateListener  = new YhjlzlDateListener(this, calendar);
			
			new DatePickerDialog(activity, dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.addButton:
			// 添加按钮
			if( DataUtil.isNotEmpty(buildSubmitData()) ){
				if( "0".equals( AppData.current.getSecurityStatus() ) ){
					// Status "0" sends the new answer with an empty string as the old one.
					HttpHelper.updateSecurity("", buildSubmitData(), new YhjlzlSubmitTask(this, activity, "正在提交..."));
				} else {
					// 如果原来的目标Class是制定的, 先填密保, 然后跳转过去
					if( targetClass != null ){
						JSONObject  param  = new JSONObject();
						
						try {
							param.put("oldmb", buildSubmitData());
							
							// For PasswordSettingFragment the answer is verified here; any other
							// target is opened with the answer under "oldmb".
							if( targetClass == PasswordSettingFragment.class )
								HttpHelper.verifySecurity(buildSubmitData(), new YhjlzlVerifyTask(this, activity, "正在提交..."));
							else
								activity.startFragment(targetClass, param);
							
							// In both cases the target is cleared and this screen closed right
							// after the request or navigation starts.
							targetClass = null;
							goBack();
							
						} catch (Exception e) {e.printStackTrace();}
						
						break;
					}
					
					// With no target, the existing answer passed in as "oldmb" is replaced by the
					// new one.
					HttpHelper.updateSecurity(DataUtil.getString(arguments, "oldmb"), buildSubmitData(),
							new YhjlzlUpdateTask(this, activity, "正在提交..."));
				}
			}
			break;
		}
	}
	
	/**
	 * Returns "" and toasts about the first missing field, model before date; with both set, a
	 * style id of 12 gives the date text, a comma, then 12.
	 */
	private String buildSubmitData(){
		String result  = "";
		
		if( DataUtil.isEmpty( selectedStyleId ) )
			ToastUtil.show(activity, "请选择车型!");
		else if( DataUtil.isEmpty( purchaseTimeText.getText() + "" ) )
			ToastUtil.show(activity, "请选择购车时间!");
		else
			result = purchaseTimeText.getText() + "," + selectedStyleId;
		
		return result;
	}
	
	private DatePickerDialog.OnDateSetListener dateListener;
	
	
}
