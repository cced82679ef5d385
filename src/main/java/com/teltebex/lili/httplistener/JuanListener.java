/*
 * Handles one page of a paged list response. It stops the pull-to-refresh indicator and then
 * parses the body into JuanResult.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;

import com.android.volley.Response;
import com.teltebex.lili.adapter.JuanAdapter;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.model.JuanResult;
import com.teltebex.lili.tool.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 分页列表访问回调
 */
public class JuanListener implements Response.Listener<String> {

	private Context context;
	private PullToRefreshListView listView;
	private JuanAdapter adapter;
	private PageManager pager;
	
	public JuanListener(Context context,PullToRefreshListView listView,JuanAdapter adapter,PageManager pager) {
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;
		this.pager = pager;
	}

	@Override
	public void onResponse(String response) {
		// Runs before parsing so the refresh indicator stops even if the body cannot be parsed.
		listView.onRefreshComplete();

		GsonUtil.parse(context, response, JuanResult.class, new GsonUtil.ParseListener<JuanResult>() {
			@Override
			public void operateSuccess(JuanResult t) {
				if (t.data != null) {
					// The page number moves forward only when the page has items, so an empty page
					// leaves the next request on the same page. When pager.isMore() is true, the
					// items are appended. Otherwise they replace the adapter's contents. A null
					// data field changes nothing.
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
