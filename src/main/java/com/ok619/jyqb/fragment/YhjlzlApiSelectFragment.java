/*
 * Brand picker with a letter side bar, plus a style list that starts hidden. YhjlzlBrandLoader
 * feeds fillBrandList, which groups brands by the first pinyin letter of their name, sorts them,
 * and publishes the used letters to the side bar. YhjlzlStyleLoader feeds fillStyleList. Taps,
 * loading and side bar letter changes are handled by the Yhjlzl listener and loader objects given
 * this fragment.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.DataUtil;
import com.zalladex.view.sortlistview.LetterComparator;
import com.zalladex.view.sortlistview.PinyinConverter;
import com.zalladex.view.sortlistview.SideBar;
import com.zalladex.view.sortlistview.SortItem;
import com.ok619.jyqb.R;
import com.ok619.jyqb.view.MyListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌选择, 车系选择界面 
 */
public class YhjlzlApiSelectFragment extends BaseFragment {
	
	SideBar          sideBar;
	private TextView letterHintText;
	MyListView       brandListView;
	MyListView       styleListView;
	
	com.ok619.jyqb.adapter.BrandAdapter     brandAdapter;
	com.ok619.jyqb.adapter.StyleAdapter     styleAdapter;
	
	/**
	 * Distinct section letters found so far; never cleared here, so it grows across fills and is
	 * re-sorted each time.
	 */
	List                          sectionLetters = new ArrayList();
	PinyinConverter       pinyinConverter;
	LetterComparator      brandComparator;
	
	// 填充品牌列表, 按拼音首字母分组排序
	static void fillBrandList(YhjlzlApiSelectFragment fragment, JSONArray data) {
		int    length      = data.length();
		
		for(int i = 0; i < length; i++ ){
			try {
				JSONObject  item      = data.getJSONObject(i);
				// Items are appended to what the adapter already holds; the list is not cleared
				// first.
				List        list      = fragment.brandAdapter.getList();
				String      name      = DataUtil.getString(item, "breadname");
				String      imgPath   = DataUtil.getString(item, "breadimg");
				SortItem    sortItem  = new SortItem();
				sortItem.setName(name);
				sortItem.setImageUrl(imgPath);
				
				String letter = fragment.pinyinConverter.toPinyin(name).substring(0, 1).toUpperCase();
				
				// The letter is already uppercase here, so the later toUpperCase calls leave it
				// unchanged.
				if( letter.matches("[A-Z]") ){
					sortItem.setSortLetter(letter.toUpperCase());
					
					if( !fragment.sectionLetters.contains(letter.toUpperCase()) )
						fragment.sectionLetters.add(letter.toUpperCase());
				}else{
					sortItem.setSortLetter("#");
					
					if( !fragment.sectionLetters.contains("#") )
						fragment.sectionLetters.add("#");
				}
				
				list.add(sortItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Brands are sorted with LetterComparator after all are added, so list order follows the
		// comparator, not the server order.
		Collections.sort(fragment.brandAdapter.getList(), fragment.brandComparator);
		
		String[] letters = new String[fragment.sectionLetters.size()];
		// Letters are sorted with a Chinese-locale Collator, then copied into a plain array for
		// the side bar.
		Collections.sort(fragment.sectionLetters, Collator.getInstance(Locale.CHINA));
		
		for(int i = 0; i < fragment.sectionLetters.size(); i++ )
			letters[i] = (String) fragment.sectionLetters.get(i);
		
		// SideBar.letters is static, so the new letters apply to every SideBar; invalidate redraws
		// this one.
		SideBar.letters = letters;
		fragment.sideBar.invalidate();
		fragment.brandAdapter.notifyDataSetChanged();
	}
	
	// 填充车系列表
	static void fillStyleList(YhjlzlApiSelectFragment fragment, JSONArray data) {
		int    length      = data.length();
		
		for(int i = 0; i < length; i++ ){
			try {
				JSONObject  item    = data.getJSONObject(i);
				fragment.styleAdapter.getList()
						.add(new SortItem(DataUtil.getString(item, "stylename"),
						DataUtil.getString(item, "styleimg")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		fragment.styleAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.api_select_fragment;
	}
	
	@Override
	public final void initView() {
		// Converter and comparator are set before loading, since fillBrandList uses both.
		pinyinConverter = PinyinConverter.getInstance();
		brandComparator = new LetterComparator();
		sideBar         = (SideBar)rootView.findViewById(R.id.sideBar);
		letterHintText  = (TextView)rootView.findViewById(R.id.letterHintText);
		sideBar.setHintView(letterHintText);
		
		sideBar.setOnLetterChangedListener(new YhjlzlLetterListener(this));
		
		brandListView    = (MyListView)rootView.findViewById(R.id.brandListView);
		styleListView    = (MyListView)rootView.findViewById(R.id.modelListView);
		// Only the brand list is visible and loaded at start; the style list waits hidden with its
		// loader ready.
		styleListView.setVisibility(View.GONE);
		brandListView.setOnItemClick(new YhjlzlBrandItemClickListener(this));
		brandListView.setLoader("暂无品牌信息!", new YhjlzlBrandLoader(this));
		styleListView.setLoader("暂无车系信息!", new YhjlzlStyleLoader(this));
		styleListView.setOnItemClick(new YhjlzlStyleItemClickListener(this));
		
		brandAdapter     = new com.ok619.jyqb.adapter.BrandAdapter(activity);
		styleAdapter   = new com.ok619.jyqb.adapter.StyleAdapter(activity);
		
		// Both adapters are attached before startLoad, so the fill methods find them in place.
		styleListView.setListAdapter(styleAdapter);
		brandListView.setListAdapter(brandAdapter);
		brandListView.startLoad();
	}
	
	@Override
	public void onClick(View view) {}
	
	String        keyword    = "";
	
}
