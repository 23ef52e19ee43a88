/*
 * Binds payment records to list rows, and turns the first row into a filter bar for the whole
 * list. Row 0 shows totals and holds pickers for the oil grade, the start and end times and a
 * single day. Each picker stores its choice in a static query field or in M.localInfo, and calls
 * startRefresh on the wrapped list only when the value actually changed. Every row shows a masked
 * phone number, grade, amount and time, coloured by its qrbz flag. Unconfirmed rows offer a
 * confirm button to users whose role string holds JYQB_ADMIN_2; a successful confirm marks the
 * record locally and redraws.
 */
package com.ok619.jyqb.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.DateUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;
import com.ok619.jyqb.dialog.YesNoDialog;
import com.ok619.jyqb.view.MyListView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminAdapter extends MyBaseAdapter<JSONObject> {
	/**
	 * Wrapper whose getListview().startRefresh() reloads the data after a filter changes.
	 */
	private MyListView listview;
	/**
	 * The query fields are static, so all AdminAdapter instances share one value and it survives
	 * rebinding of row 0; each holds the exact text last shown in its picker.
	 */
	public static String querystarttime="";
	public static String queryendtime="";
	/**
	 * onDateSetListener is rebuilt on every start or end time click. onDaySetListener is built
	 * once and then reused.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener, onDaySetListener;
	private TimePickerDialog.OnTimeSetListener onTimeSetListener;
	/**
	 * True when the next onDateSet should open the time picker. onDateSet sets it false after
	 * showing the picker, and onTimeSet sets it back to true. If onDateSet fires a second time
	 * before a time is chosen, that call only resets the flag.
	 */
	private boolean isOnTime = true;
	public static String querydate="";
	public AdminAdapter(Context context,MyListView listview) {
		super(context);
		this.listview=listview;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never selectable as list items; only their inner views react to clicks.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_admin, null);
			holder = new Holder(convertView, list.get(position));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row keeps its Holder and view references; only the bound record is
			// swapped before initValue.
			holder.info=list.get(position);
		}
		holder.initValue(position);
		return convertView;
	}

	public class Holder {
		public JSONObject info;
		public TextView sjhm,deal,day,month,queryyqbm,hasmoney,hasnum,starttime,endtime,time,money,yqbm;
		public View head,head1,head2,content;
		public Holder(View v, JSONObject bean) {
			this.info = bean;
			head=v.findViewById(R.id.head);
			head1=v.findViewById(R.id.head1);
			head2=v.findViewById(R.id.head2);
			content=v.findViewById(R.id.content);
			sjhm=(TextView) v.findViewById(R.id.sjhm);
			deal=(TextView) v.findViewById(R.id.deal);
			day=(TextView) v.findViewById(R.id.day);
			month=(TextView) v.findViewById(R.id.month);
			queryyqbm=(TextView) v.findViewById(R.id.queryyqbm);
			hasmoney=(TextView) v.findViewById(R.id.hasmoney);
			hasnum=(TextView) v.findViewById(R.id.hasnum);
			starttime=(TextView) v.findViewById(R.id.starttime);
			endtime=(TextView) v.findViewById(R.id.endtime);
			time=(TextView) v.findViewById(R.id.time);
			money=(TextView) v.findViewById(R.id.money);
			yqbm=(TextView) v.findViewById(R.id.yqbm);
		}

		public void initValue(int position) {
			// The first record carries the header data (hasnum, totalXf, starttime, endtime, xfsj)
			// besides its own row data. Every other row hides all three header blocks.
			if(position==0){
				head.setVisibility(View.VISIBLE);
				head1.setVisibility(View.GONE);
				head2.setVisibility(View.VISIBLE);
				hasnum.setText(""+CommonUtil.getInt(info, "hasnum"));
				hasmoney.setText(CommonUtil.fd(CommonUtil.getDouble(info, "totalXf"), "0"));
				// An empty stored grade means no filter, shown as "全部".
				queryyqbm.setText((CommonUtil.isEmpty(M.localInfo.getAdminYqbm())?"全部":M.localInfo.getAdminYqbm())+"▼");
				queryyqbm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
									// Grades come from the saved AdminJyz JSON as a comma list,
									// with "全部" appended, e.g. "92,95" gives the items 92, 95 and
									// 全部. Any exception, such as unparsable stored JSON, is
									// caught, and then no dialog opens.
									final JSONObject jo=new JSONObject(M.getSp("AdminJyz"));
								final String[] array=(CommonUtil.getString(jo, "gastype")+",全部").split(",");
									Dialog alertDialog = new AlertDialog.Builder(context).
											setTitle("油号筛选").
											setIcon(R.drawable.ic_launcher).
											setItems(array, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													queryyqbm.setText(array[which]+"▼");
													// "全部" is stored as an empty string. The list
													// reloads only when the mapped choice differs from
													// the stored grade, so picking the current grade
													// again does nothing.
													if(!(array[which].equals("全部")?"":array[which]).equals(M.localInfo.getAdminYqbm())){
														M.localInfo.setAdminYqbm(array[which].equals("全部")?"":array[which]);
														M.saveLocalInfo();
														listview.getListview().startRefresh();
													}
												}
											}).
											setNegativeButton("取消", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).
											create();
									alertDialog.show();
							} catch (Exception e) {

							}
					}
				});
				// The record part of row 0 is hidden when it has no logid, leaving only the
				// header.
				if(CommonUtil.isEmpty(CommonUtil.getString(info, "logid"))){
					content.setVisibility(View.GONE);
				}else{
					content.setVisibility(View.VISIBLE);
				}
				// The time controls are wired only when starttime parses as yyyy-MM-dd HH:mm;
				// otherwise the view keeps whatever it showed before.
				Date _starttime=DateUtil.toDate(CommonUtil.getString(info, "starttime"),"yyyy-MM-dd HH:mm");
				if(_starttime!=null){
					starttime.setText(CommonUtil.getString(info, "starttime"));
					// Binding row 0 resets querystarttime to the loaded value, so the changed
					// check in onTimeSet compares against what is on screen.
					querystarttime=""+starttime.getText();
					final Calendar ca = Calendar.getInstance();
					ca.setTime(_starttime);
					starttime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDateSetListener = new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
									onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
										public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
											// Date and time are combined into the Calendar that
											// was captured for this binding, so the next open of
											// the picker starts from the last choice.
											ca.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
											starttime.setText(DateUtil.formateDate(ca.getTime(),"yyyy-MM-dd HH:mm"));
											isOnTime = true;
											if(!(""+starttime.getText()).equals(querystarttime)){
												querystarttime=""+starttime.getText();
												listview.getListview().startRefresh();
											}
										}
									};
									// The time picker opens only after a date is chosen.
									// Cancelling the date dialog leaves both the field and the
									// flag unchanged.
									if (isOnTime) {
										TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE), false);
										timePickerDialog.show();
										isOnTime = false;
									} else {
										isOnTime = true;
									}
								}
							};
							DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
							datePickerDialog.show();
						}
					});
				}
				// Same flow as the start time, but it writes to endtime and queryendtime.
				Date _endtime=DateUtil.toDate(CommonUtil.getString(info, "endtime"),"yyyy-MM-dd HH:mm");
				if(_endtime!=null){
					endtime.setText(CommonUtil.getString(info, "endtime"));
					queryendtime=""+endtime.getText();
					final Calendar ca = Calendar.getInstance();
					ca.setTime(_endtime);
					endtime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDateSetListener = new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
									onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
										public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
											ca.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
											endtime.setText(DateUtil.formateDate(ca.getTime(),"yyyy-MM-dd HH:mm"));
											isOnTime = true;
											if(!(""+endtime.getText()).equals(queryendtime)){
												queryendtime=""+endtime.getText();
												listview.getListview().startRefresh();
											}
										}
									};
									if (isOnTime) {
										TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE), false);
										timePickerDialog.show();
										isOnTime = false;
									} else {
										isOnTime = true;
									}
								}
							};
							DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
							datePickerDialog.show();
						}
					});
				}
				// 显示日期
				Date date = DateUtil.toDate(CommonUtil.getString(info, "xfsj"), "yyyy-MM-dd HH:mm:ss");
				if (date != null) {
					// For example, 2024-03-05 08:00:00 gives "2024年3月" and a day label of 5
					// followed by a small 日 and ▼.
					month.setText(DateUtil.formateDate(date, "yyyy年M月"));
					day.setText(Html.fromHtml(DateUtil.formateDate(date, "d")+"<small><small>日</small></small>"+"▼"));
					final Calendar ca = Calendar.getInstance();
					ca.setTime(date);
					day.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener is made once and reused for later day picks.
							if (onDaySetListener == null) {
								onDaySetListener = new DatePickerDialog.OnDateSetListener() {
									public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
										// A picked day resets the hour and minute to 00:00. Only
										// the yyyy-MM-dd part is compared with querydate and
										// stored there.
										ca.set(year, monthOfYear, dayOfMonth,0,0);
										month.setText(DateUtil.formateDate(ca.getTime(),"yyyy年M月"));
										day.setText(Html.fromHtml(DateUtil.formateDate(ca.getTime(), "d")+"<small><small>日</small></small>"+"▼"));
										if(!DateUtil.formateDate(ca.getTime(), "yyyy-MM-dd").equals(querydate)){
											querydate=DateUtil.formateDate(ca.getTime(), "yyyy-MM-dd");
											listview.getListview().startRefresh();
										}
									}
								};
							}
							DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDaySetListener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
							datePickerDialog.show();
						}
					});
				}
			}else{
				head.setVisibility(View.GONE);
				head1.setVisibility(View.GONE);
				head2.setVisibility(View.GONE);
			}
			// The fields below are filled for every row, row 0 included.
			yqbm.setText(CommonUtil.getString(info, "yqbm"));
		money.setText("￥"+CommonUtil.fd(CommonUtil.getDouble(info, "xfje"), ""));
			String sjhmno = CommonUtil.getString(info, "sjhm");
			// Numbers longer than 8 characters keep the first three and everything from index 7.
			// For example, 12345678901 becomes 123****8901.
			if (sjhmno.length() > 8) {
				sjhmno = sjhmno.substring(0, 3) + "****"
						+ sjhmno.substring(7);
			}
			sjhm.setText(sjhmno);
		// 显示日期
		Date date = DateUtil.toDate(CommonUtil.getString(info, "xfsj"), "yyyy-MM-dd HH:mm:ss");
		if (date != null) {
			time.setText(DateUtil.formateDate(date, "HH:mm:ss"));
		}
			// A qrbz that is non-empty and not "0" counts as confirmed. The row is greyed, the
			// button shows only an icon, and its listener is cleared so it cannot be confirmed
			// twice.
			if(!CommonUtil.isEmpty(CommonUtil.getString(info, "qrbz"))&&!"0".equals(CommonUtil.getString(info, "qrbz"))){
				time.setTextColor(CommonUtil.getColor(context, R.color.c14));
				sjhm.setTextColor(CommonUtil.getColor(context, R.color.c14));
				yqbm.setTextColor(CommonUtil.getColor(context, R.color.c14));
				money.setTextColor(CommonUtil.getColor(context, R.color.c14));
				deal.setBackgroundResource(R.drawable.ico13);
				deal.setText("");
				deal.setOnClickListener(null);
			}else{
				// Only a role string containing JYQB_ADMIN_2 gets a working confirm button. Other
				// users get a disabled button, so a listener left on a recycled row does not fire.
				if(M.localInfo.getJsbm().indexOf("JYQB_ADMIN_2")>-1){
					deal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new YesNoDialog(context, "确认提示","是否确认"+sjhm.getText()+"用户缴费?", new ViewDo(){
								@Override
								public void toDo(View v) {
									VolleyUtil.updateXfjl_Admin_JYQB(CommonUtil.getString(info, "logid"),
											new HttpHandler(context, "正在提交...") {
												@Override
												public void onSuccess(JSONArray response) {
													try {
														// On success the record is marked confirmed in
														// memory and the list redraws, so the row switches
														// to its confirmed look without a reload.
														info.put("qrbz","1");
														notifyDataSetChanged();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
								}
							}).show();
						}
					});
					deal.setEnabled(true);
				}else{
					deal.setEnabled(false);
				}
				// Colours and button look are set in this branch too, because a recycled view may
				// still show a confirmed row's style.
				time.setTextColor(CommonUtil.getColor(context, R.color.c7));
				sjhm.setTextColor(CommonUtil.getColor(context, R.color.c7));
				yqbm.setTextColor(CommonUtil.getColor(context, R.color.c7));
				money.setTextColor(CommonUtil.getColor(context, R.color.c7));
				deal.setBackgroundResource(R.drawable.bg_btn_cor1);
				deal.setText("确认缴费");
			}
		}
	}


}
