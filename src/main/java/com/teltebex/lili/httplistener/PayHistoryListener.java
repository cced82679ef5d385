/*
 * Volley success callback for the payment history list. It stops the pull-to-refresh indicator,
 * logs the body and parses it with GsonUtil. When the parsed result has data, it advances the
 * shared PageManager, then appends or replaces the adapter's rows and redraws.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;

import com.android.volley.Response;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.adapter.PayHistoryAdapter;
import com.teltebex.lili.model.PayHisResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PayHistoryListener implements Response.Listener<String> {

	private Context context;
	private PullToRefreshListView listView;
	private PayHistoryAdapter adapter;
	private PageManager pager;

	public PayHistoryListener(Context context, PullToRefreshListView listView, PayHistoryAdapter adapter, PageManager pager) {
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;
		this.pager = pager;
	}

	@Override
	public void onResponse(String response) {
		listView.onRefreshComplete();
		LogUtil.d("order", "账单历史纪录:" + response);
		GsonUtil.parse(context, response, PayHisResult.class, new GsonUtil.ParseListener<PayHisResult>() {

			@Override
			public void operateSuccess(PayHisResult t) {
				if (t.data != null) {
					// Only a non-empty page moves the page number forward; an empty page changes
					// nothing in the pager.
					if(t.data.size()>0){
						pager.addPageNo();
					}
					// isMore() is checked after the page number may have changed; it decides
					// between addData (append) and setData (replace).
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
