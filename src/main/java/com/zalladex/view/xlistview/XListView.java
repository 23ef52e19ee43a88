/*
 * A ListView whose header and footer are plain TextViews inside LinearLayouts, added as rows that
 * cannot be selected. onTouchEvent tracks the raw Y between events and, while the list is at its
 * top, grows the header by half the finger's travel. On release the header either starts a refresh
 * or collapses. The refreshing and loading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore. The list also listens to its own scrolling to start loading at the
 * end.
 */
package com.zalladex.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a "load more" footer, both built in code. The
 * header's height follows the pull; released past the threshold it calls onRefresh. The footer
 * calls onLoadMore when tapped or when a scroll stops on it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView headerText, footerText;
	private boolean pullRefresh, pullLoad, refreshing, loading;
	private float lastY = -1;
	private final int threshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// pad is 10 dp in pixels, so the refresh threshold is 60 dp: for example, 120 px at
		// density 2.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		threshold = 6 * pad;

		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		LinearLayout header = new LinearLayout(context);
		// The header text starts at height 0, so it stays invisible until it is pulled.
		header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setText("查看更多");
		// The footer stays hidden, and its tap does nothing, until setPullLoadEnable(true).
		footerText.setVisibility(GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamping at 0 lets an upward drag close the header exactly instead of giving a negative
		// height.
		headerText.getLayoutParams().height = Math.max(0, height);
		headerText.requestLayout();
	}

	/** Shows the header as refreshing and calls onRefresh. */
	public void startRefresh() {
		refreshing = true;
		// Holds the header open at threshold height for as long as the refresh runs.
		setHeaderHeight(threshold);
		headerText.setText("正在刷新...");
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void startLoadMore() {
		// Both the footer tap and a scroll stop call this, so the loading flag keeps a second
		// request from starting before stopLoadMore.
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footerText.setText("加载中...");
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is being tracked. The first event seen, which may be a MOVE when the
		// DOWN went to a child, sets lastY so its dy is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// Halving the travel gives a damped pull: a 100 px drag adds 50 px.
				setHeaderHeight((int) (getHeaderHeight() + dy / 2));
				headerText.setText(getHeaderHeight() > threshold ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				// Consuming the move keeps the list from scrolling while the header is being
				// resized.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// A cancel always collapses the header, even when it was pulled past the
				// threshold.
				if (ev.getAction() == MotionEvent.ACTION_UP && getHeaderHeight() > threshold) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so a last visible position of getCount()-1
		// means the footer is on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
