/*
 * Shows a swipeable guide of the pictures in itemid and ends it when the user swipes one page past
 * the last picture. The adapter reports one page more than there are pictures. Reaching that page
 * stores the current version name in M.localInfo, opens the main screen, saves local info, and
 * removes this fragment three seconds later. Page views are built once in initUI, and the adapter
 * adds them to and removes them from the ViewPager itself.
 */
package com.ok619.jyqb.fragment;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalladex.base.BaseFragment;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.ok619.jyqb.JyqbApp;
import com.ok619.jyqb.R;
import com.ok619.jyqb.SplashActivity;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment {
	/**
	 * Each drawable listed here becomes one guide page, and the finishing page follows the last
	 * one.
	 */
	private int[] itemid={R.drawable.guide_ico1,R.drawable.guide_ico2};
	private ViewPager viewPager;
	private ArrayList<View> pageViews;

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void initUI() {
		pageViews=new ArrayList<View>();
		for(int id:itemid){
			View item=inflater.inflate(R.layout.fragment_guide_item, null);
			ImageView img=(ImageView)item.findViewById(R.id.img);
			img.setImageBitmap(CommonUtil.readBitMap(context, id));
			pageViews.add(item);
		}
		viewPager=(ViewPager)view.findViewById(R.id.guidePages);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// the extra last page finishes the guide and opens the main screen
				if (position >= pageViews.size()) {
					M.localInfo.setVersionName(JyqbApp.instance.vname);
					SplashActivity.jumpMain(context);
					M.saveLocalInfo();
					handler.postDelayed(new Runnable() {
						public void run() {
							remove();
						}
					}, 3000);
				}
			}
		});
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_guide;
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count is the number of pictures plus one. With two pictures, positions 0 and 1
			// show them and position 2 is the finishing page.
			return pageViews.size() + 1;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View arg0, int position, Object arg2) {
			// Uses the same modulo mapping as instantiateItem, so the extra position maps back
			// onto an existing view index.
			viewPager.removeView(pageViews.get(position
					% pageViews.size()));
		}
		@Override
		public Object instantiateItem(View arg0, int position) {
			// The extra last page has no view; it is made while the last picture shows, so the
			// guide ends only when it is selected (onPageSelected).
			if (position < pageViews.size()) {
				viewPager.addView(pageViews.get(position
						% pageViews.size()));
			}
			// For the extra position, the first picture's view is returned as the page key without
			// being added. For example, position 2 of 2 returns pageViews.get(0).
			return pageViews.get(position % pageViews.size());
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to restore.
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}
		@Override
		public void finishUpdate(View arg0) {
		}
	}
}
