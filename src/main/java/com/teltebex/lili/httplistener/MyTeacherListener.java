/*
 * Volley success callback for the teacher list. It stops the pull-to-refresh indicator and logs
 * the body. On a parsed result it replaces the adapter's contents and redraws the list.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;

import com.android.volley.Response;
import com.teltebex.lili.adapter.MyTeacherAdapter;
import com.teltebex.lili.model.MyTeacherResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyTeacherListener implements Response.Listener<String> {

	private Context context;
	private PullToRefreshListView listView;
	private MyTeacherAdapter adapter;

	public MyTeacherListener(Context context, PullToRefreshListView listView, MyTeacherAdapter adapter) {
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	public void onResponse(String response) {
		listView.onRefreshComplete();
		LogUtil.d("order", "我的教练：" + response);
		GsonUtil.parse(context, response, MyTeacherResult.class, new GsonUtil.ParseListener<MyTeacherResult>() {

			@Override
			public void operateSuccess(MyTeacherResult t) {
				// Every response replaces the whole list. There is no page counter or appending
				// here, unlike the order and bill listeners.
				adapter.setData(t.data);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
