// Stand-in for Universal Image Loader's list scroll listener: pauses loading while the list scrolls
// or flings (as asked) and resumes it when the list is idle.
package com.nostra13.universalimageloader.core.listener;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll, pauseOnFling;

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) imageLoader.resume();
        else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) { if (pauseOnScroll) imageLoader.pause(); }
        else if (scrollState == SCROLL_STATE_FLING) { if (pauseOnFling) imageLoader.pause(); }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
