/*
 * Volley success callback for the order list. It stops the pull-to-refresh indicator, logs the raw
 * body and hands it to GsonUtil. On a parsed result with data it advances the shared PageManager,
 * then either appends to or replaces the adapter's rows before redrawing.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;

import com.android.volley.Response;
import com.teltebex.lili.adapter.MyOrderAdapter;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.model.MyOrderResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyOrdersListener implements Response.Listener<String> {

	private Context context;
	private PullToRefreshListView listView;
	private MyOrderAdapter adapter;
	private PageManager pager;

	public MyOrdersListener(Context context, PullToRefreshListView listView, MyOrderAdapter adapter, PageManager pager) {
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;
		this.pager = pager;
	}

	@Override
	public void onResponse(String response) {
		listView.onRefreshComplete();
		LogUtil.d("order", "我的订单:" + response);
		GsonUtil.parse(context, response, MyOrderResult.class, new GsonUtil.ParseListener<MyOrderResult>() {

			@Override
			public void operateSuccess(MyOrderResult t) {
				if (t.data != null) {
					// The page number moves on only when rows arrived, so an empty page leaves the
					// pager where it was.
					if(t.data.size()>0){
						pager.addPageNo();
					}
					// isMore() is read after addPageNo(), so it sees the advanced page; it chooses
					// between appending (addData) and replacing (setData).
					if (pager.isMore()) {
						adapter.addData(t.data);
					}else{
						adapter.setData(t.data);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
