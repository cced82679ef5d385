// Stand-in for the PullToRefresh library's list: a PullToRefreshBase around a plain ListView, usable
// from layouts. List members (item click, scroll listener, last-item-visible) go to the list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private AbsListView.OnScrollListener scrollListener;
    private OnLastItemVisibleListener lastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes (divider, selector...) apply to the list; id, padding,
        // background and visibility stay with this outer view.
        ListView lv = attrs == null ? new ListView(context) : new ListView(context, attrs);
        lv.setId(android.R.id.list);
        lv.setPadding(0, 0, 0, 0);
        lv.setBackground(null);
        lv.setVisibility(VISIBLE);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null)
                    lastItemVisibleListener.onLastItemVisible();
                if (scrollListener != null) scrollListener.onScrollStateChanged(view, state);
            }

            @Override public void onScroll(AbsListView view, int first, int visible, int total) {
                lastItemVisible = total > 0 && first + visible >= total - 1;
                if (scrollListener != null) scrollListener.onScroll(view, first, visible, total);
            }
        });
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        ListAdapter a = lv.getAdapter();
        if (a == null || a.isEmpty() || lv.getChildCount() == 0) return true;
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        ListAdapter a = lv.getAdapter();
        if (a == null || a.isEmpty() || lv.getChildCount() == 0) return true;
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return lv.getLastVisiblePosition() >= lv.getCount() - 1
                && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) { getRefreshableView().setOnItemClickListener(l); }

    public void setOnScrollListener(AbsListView.OnScrollListener l) { scrollListener = l; }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener l) { lastItemVisibleListener = l; }
}
