// Stand-in for the PullToRefresh library's base view: a vertical LinearLayout holding a header, the
// refreshable view and a footer. Refresh (pull from start) and load-more (pull from end) start from a
// real vertical drag at the top / bottom of the content, from setRefreshing(), or from pullDown() /
// pullUp() (a simulated gesture); they call OnRefreshListener.onRefresh or OnRefreshListener2
// .onPullDownToRefresh / onPullUpToRefresh, as the Mode allows; onRefreshComplete() ends them.
// The Mode comes from the layout attribute ptrMode (default PULL_FROM_START).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

        private final int value;

        Mode(int value) { this.value = value; }

        public static Mode getDefault() { return PULL_FROM_START; }

        public static Mode mapIntToValue(int value) {
            for (Mode m : values()) if (m.value == value) return m;
            return getDefault();
        }

        public boolean permitsPullToRefresh() { return this != DISABLED && this != MANUAL_REFRESH_ONLY; }

        public boolean showHeaderLoadingLayout() { return this == PULL_FROM_START || this == BOTH; }

        public boolean showFooterLoadingLayout() { return this == PULL_FROM_END || this == BOTH; }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final LoadingView header, footer;
    private Mode mode = Mode.getDefault();
    private boolean refreshing;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private float downY;
    private int dragDir; // 1 pulling down at the start, -1 pulling up at the end, 0 none
    private final int touchSlop, pullThreshold;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        if (attrs != null) {
            int id = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
            if (id != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
                if (a.hasValue(0)) mode = Mode.mapIntToValue(a.getInt(0, 1));
                a.recycle();
            }
        }
        header = new LoadingView(context);
        footer = new LoadingView(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() { return refreshableView; }

    public final boolean isRefreshing() { return refreshing; }

    public final void setOnRefreshListener(OnRefreshListener<T> l) { listener = l; listener2 = null; }

    public final void setOnRefreshListener(OnRefreshListener2<T> l) { listener2 = l; listener = null; }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override public void setLastUpdatedLabel(CharSequence s) { header.setSub(s); footer.setSub(s); }
        };
    }

    /** Starts a refresh as if pulled from the start (at once, calling the listener), unless one runs. */
    public final void setRefreshing() {
        if (!refreshing) startRefresh(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
    }

    /** Simulated pull-down gesture: refreshes if the Mode allows pulling from the start. */
    public final boolean pullDown() {
        if (refreshing || !mode.showHeaderLoadingLayout()) return false;
        startRefresh(Mode.PULL_FROM_START);
        return true;
    }

    /** Simulated pull-up gesture: loads more if the Mode allows pulling from the end. */
    public final boolean pullUp() {
        if (refreshing || !mode.showFooterLoadingLayout()) return false;
        startRefresh(Mode.PULL_FROM_END);
        return true;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.hide();
        footer.hide();
    }

    private void startRefresh(Mode from) {
        refreshing = true;
        (from == Mode.PULL_FROM_END ? footer : header).show(LoadingView.LOADING);
        if (listener != null) listener.onRefresh(this);
        else if (listener2 != null) {
            if (from == Mode.PULL_FROM_END) listener2.onPullUpToRefresh(this);
            else listener2.onPullDownToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean dragging = track(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN ? mode.permitsPullToRefresh() && !refreshing : dragging;
    }

    /** Follows a vertical drag; returns true while it is a pull this view handles. */
    private boolean track(MotionEvent ev) {
        if (refreshing || !mode.permitsPullToRefresh()) { dragDir = 0; return false; }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDir = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0) {
                    if (dy > touchSlop && mode.showHeaderLoadingLayout() && isReadyForPullStart()) dragDir = 1;
                    else if (dy < -touchSlop && mode.showFooterLoadingLayout() && isReadyForPullEnd()) dragDir = -1;
                }
                if (dragDir != 0) (dragDir > 0 ? header : footer)
                        .show(dy * dragDir >= pullThreshold ? LoadingView.RELEASE : LoadingView.PULL);
                return dragDir != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dir = dragDir;
                dragDir = 0;
                if (dir == 0) return false;
                header.hide();
                footer.hide();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy * dir >= pullThreshold)
                    startRefresh(dir > 0 ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
                return true;
            default:
                return dragDir != 0;
        }
    }

    /** Header / footer: a label and an optional sub-label, shown only while pulling or refreshing. */
    static final class LoadingView extends LinearLayout {
        static final int PULL = 0, RELEASE = 1, LOADING = 2;
        final CharSequence pull = "下拉刷新", release = "松开刷新", loading = "正在加载...";
        private final TextView label, sub;

        LoadingView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            label = new TextView(context);
            sub = new TextView(context);
            sub.setVisibility(GONE);
            addView(label);
            addView(sub);
            setVisibility(GONE);
        }

        void setSub(CharSequence s) {
            sub.setText(s);
            sub.setVisibility(s == null || s.length() == 0 ? GONE : VISIBLE);
        }

        void show(int what) {
            label.setText(what == LOADING ? loading : what == RELEASE ? release : pull);
            setVisibility(VISIBLE);
        }

        void hide() { setVisibility(GONE); }
    }
}
