/*
 * A FrameLayout that stacks a ViewPager under a bottom-centred row of dots. Callers fill the two
 * public URL arrays and then call initUI, which rebuilds the pages, the dots and the adapter and
 * restarts the timer. The Runnable next advances the pager and reposts itself through the view's
 * Handler. Any page change, from the timer or a swipe, repaints the dots through the page
 * listener. The timer is cancelled whenever initUI runs again and when the view leaves its window.
 */
package com.ok619.jyqb.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalladex.base.BaseFragmentActivity;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: pages through imageUrls, moving on every 4 s, with a dot for each image; tapping an image
 * whose imageGoUrls entry (same index) is not empty opens that link in WebFragment.
 */
public class SlideShowView extends FrameLayout {
	private static final int INTERVAL = 4000;
	public String[] imageUrls;
	public String[] imageGoUrls;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<ImageView> images = new ArrayList<ImageView>();
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// With one image or none, the runnable stops reposting itself, so the automatic paging
			// loop ends there.
			if (images.size() > 1) {
				// Wraps to the first page after the last one: with 3 images, page 2 goes to
				// (2+1)%3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Rebuilds the pages and dots from imageUrls/imageGoUrls; empty image entries are skipped.
	 */
	public void initUI() {
		// Cancelling first stops a repeated initUI from leaving two reposting loops, which would
		// advance the pages twice per interval.
		handler.removeCallbacks(next);
		images.clear();
		dotLayout.removeAllViews();
		int size = CommonUtil.dip2px(getContext(), 6);
		for (int i = 0; imageUrls != null && i < imageUrls.length; i++) {
			// Skipping an empty image keeps using the original index i for imageGoUrls, so each
			// link stays matched to its own image even though page positions shift.
			if (CommonUtil.isEmpty(imageUrls[i])) continue;
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			VolleyUtil.downImg(imageUrls[i], iv);
			// A missing or too-short link array gives an empty link, and that image then gets no
			// click handler.
			final String url = imageGoUrls != null && i < imageGoUrls.length ? imageGoUrls[i] : "";
			// Opening the link needs the hosting activity to be a BaseFragmentActivity; under any
			// other context the image is not clickable.
			if (CommonUtil.isNotEmpty(url) && getContext() instanceof BaseFragmentActivity) {
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseFragmentActivity) getContext()).jumpCommonActivity(WebFragment.class,
								WebFragment.getWebJSONObject("", url));
					}
				});
			}
			images.add(iv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Each dot is a square of 6 dp in pixels, with half that as side margins and the full
			// size above and below.
			lp.setMargins(size / 2, size, size / 2, size);
			dotLayout.addView(new View(getContext()), lp);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is the same ImageView object kept in images. isViewFromObject
				// therefore compares identity, and destroyItem only detaches the view so it can be
				// added again.
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Paints the first dot directly, because a fresh adapter starts on page 0 without a page
		// change being reported.
		showDot(0);
		handler.postDelayed(next, INTERVAL);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white; the others are white at alpha 0x80, about half
			// transparent.
			dot.setColor(i == position ? 0xffffffff : 0x80ffffff);
			dotLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repost loop so the Handler no longer keeps paging a view that has left the
		// window.
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
