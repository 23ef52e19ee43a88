/*
 * Wraps an XListView with an empty-state panel that serves as the loading display, the empty
 * message and the failure-with-retry display. A caller registers a loadListener and an adapter,
 * starts a load with loadListData, and reports back through setPagex, onLoading, onLoadingFailure
 * and onLoadingFinish. onLoadingFinish stops the refresh and load-more indicators. It then uses
 * the adapter count and the total given to setPagex to decide whether to show the empty text and
 * whether pull-to-load stays enabled.
 */
package com.ok619.jyqb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.base.MyBaseAdapter;
import com.zalladex.util.CommonUtil;
import com.zalladex.view.xlistview.XListView;
import com.ok619.jyqb.R;

public class MyListView extends RelativeLayout implements XListView.IXListViewListener {
    private RelativeLayout bgView;
    private LayoutInflater mInflater;
    private XListView listview;
    private String emptyText = "暂无相关数据!";
    /**
     * pageIndex is the last page reported through setPagex. A total of -1 means no total is known,
     * which leaves pull-to-load governed only by _pullload.
     */
    private int pageIndex = 0, total = -1;
    private View empty, loadico;
    private TextView loadtext, loadtip, loadbtn;
    private MyBaseAdapter<?> myAdapter;
    private loadListener loadListener;
    private boolean _pullload;
    /**
     * While set, the next onLoadingFinish keeps the failure panel and retry button visible and
     * only resets this flag.
     */
    public boolean isFailure = false;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bgView = (RelativeLayout) mInflater.inflate(R.layout.view_mylistview, this, true);
        listview = (XListView) bgView.findViewById(R.id.mylistview_listview);
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);

        empty = bgView.findViewById(R.id.mylistview_empty);
        // The list shows this view whenever the adapter has no items, so the loading, empty and
        // failure states all live inside it.
        listview.setEmptyView(empty);

        loadico = empty.findViewById(R.id.mylistview_loadico);
        loadtext = (TextView) empty.findViewById(R.id.mylistview_loadtext);
        loadtip = (TextView) empty.findViewById(R.id.mylistview_loadtip);
        loadbtn = (TextView) empty.findViewById(R.id.mylistview_loadbtn);
        loadbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadListData();
            }
        });
    }

    public XListView getListview() {
        return listview;
    }

    public void setLoadListener(String _emptyText, loadListener _load) {
        setLoadListener(_emptyText, _load, false);
    }

    public void setLoadListener(String _emptyText, loadListener _load, boolean pullload) {
        loadListener = _load;
        emptyText = _emptyText;
        _pullload = pullload;
        listview.setPullLoadEnable(pullload);
    }

    public void setAdapter(MyBaseAdapter<?> _myAdapter) {
        myAdapter = _myAdapter;
        listview.setAdapter(myAdapter);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Example: setPagex(1, 25) records page 1 with a total of 25 and clears the adapter's list, so
     * the first page replaces old items; any other page keeps the existing items.
     */
    public void setPagex(int index, int total) {
        pageIndex = index;
        this.total = total;
        if (pageIndex == 1 && myAdapter != null)
            myAdapter.getListData().clear();
    }

    public void loadListData() {
        // onLoadingFinish runs first to stop the list indicators and reset isFailure. Then both
        // listener overloads are invoked, the paged one with the page after pageIndex.
        onLoadingFinish();
        loadListener.loadData();

        loadListener.loadData(pageIndex + 1);
    }

    public void onLoading(String text) {
        loadico.setVisibility(VISIBLE);
        loadtext.setVisibility(VISIBLE);
        loadtip.setVisibility(GONE);
        loadbtn.setVisibility(GONE);
        loadtext.setText(text);
    }

    public void onLoadingFailure(String text) {
        if (CommonUtil.isNotEmpty(text)) {
            isFailure = true;
            loadico.setVisibility(VISIBLE);
            loadtext.setVisibility(VISIBLE);
            loadtip.setVisibility(VISIBLE);
            loadbtn.setVisibility(VISIBLE);

            loadtext.setText("咦?数据加载失败了");

            // The raw error text is matched against two known substrings and replaced by a
            // friendlier tip; any other text is shown as the tip unchanged.
            if (text.contains("网络连接失败")) {
                loadtip.setText("请检查一下您的网络,重新加载吧!");
            } else if (text.contains("系统服务异常")) {
                loadtip.setText("请检查一下您的网络,请稍候重新加载!");
            } else
                loadtip.setText(text);
        }
    }

    public void onLoadingFinish() {
        listview.stopRefresh();
        listview.stopLoadMore();
        if (isFailure) {
            isFailure = false;
        } else {
            loadico.setVisibility(GONE);
            loadtip.setVisibility(GONE);
            loadbtn.setVisibility(GONE);
            // myAdapter must have been set through setAdapter before this runs, because its count
            // drives the empty text and the pull-to-load decision.
            if (myAdapter.getCount() > 0)
                loadtext.setVisibility(GONE);
            else {
                loadtext.setVisibility(VISIBLE);
                loadtext.setText(emptyText);
            }
            // Example: with a total of 25 and 25 items loaded, pull-to-load turns off; with 20
            // items it falls back to the flag given to setLoadListener.
            if (total > -1 && total <= myAdapter.getCount())
                listview.setPullLoadEnable(false);
            else
                listview.setPullLoadEnable(_pullload);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listview.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes loadListData request page 1, so a caller that then reports page 1
        // through setPagex clears the old items.
        pageIndex = 0;
        loadListData();
    }

    @Override
    public void onLoadMore() {
        // Load-more only calls the paged overload with the next page; the no-argument loadData is
        // not invoked here.
        loadListener.loadData(pageIndex + 1);
    }

    /**
     * Subclasses must implement loadData(); loadData(int) does nothing unless it is overridden.
     */
    public static abstract class loadListener {
        public abstract void loadData();

        public void loadData(int pageIndex) {

        }
    }
}
