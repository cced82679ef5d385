/*
 * Handles one page of message history. It stops the pull-to-refresh indicator, logs the body, and
 * parses it into MsgHisResult.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;

import com.android.volley.Response;
import com.teltebex.lili.adapter.MsgHistoryAdapter;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.model.MsgHisResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 消息历史列表访问回调
 */
public class MsgHistoryListener implements Response.Listener<String> {

    private Context context;
    private PullToRefreshListView listView;
    private MsgHistoryAdapter adapter;
    private PageManager pager;

    public MsgHistoryListener(Context context,PullToRefreshListView listView,MsgHistoryAdapter adapter,PageManager pager) {
        this.context = context;
        this.listView = listView;
        this.adapter = adapter;
        this.pager = pager;
    }

    @Override
    public void onResponse(String response) {
        // Runs before parsing so the list's refresh state ends even when the body cannot be
        // parsed.
        listView.onRefreshComplete();
        LogUtil.d("order","消息历史纪录:" + response);

        GsonUtil.parse(context, response, MsgHisResult.class, new GsonUtil.ParseListener<MsgHisResult>() {
            @Override
            public void operateSuccess(MsgHisResult t) {
                if (t.data != null) {
                    // The page number moves forward only for a page with items. When
                    // pager.isMore() is true, the items are appended. Otherwise they replace the
                    // list, which is the case for a first load or a refresh. A null data field
                    // leaves the adapter unchanged.
                    if (t.data.size() > 0) pager.addPageNo();
                    if (pager.isMore()) {
                        adapter.addData(t.data);
                    } else {
                        adapter.setData(t.data);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
