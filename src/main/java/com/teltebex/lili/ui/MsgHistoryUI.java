/*
 * Message center screen that lists the student's messages page by page in a pull-to-refresh list.
 * Pulling down resets the shared PageManager and pulling up marks a "more" load; both then call
 * query. query reads the pager's page number and size and GETs the student's messages. The
 * response listener is given the list view, adapter and the same pager, so paging state is shared
 * between this screen and that listener.
 */
package com.teltebex.lili.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.adapter.MsgHistoryAdapter;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.MsgHistoryListener;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/***
 * 消息中心
 *
 */
public class MsgHistoryUI extends BaseUI implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private MsgHistoryAdapter adapter;
	/**
	 * One pager lives for the whole screen and is shared by both refresh directions and the
	 * response listener.
	 */
	private PageManager pager = new PageManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_order_history);
		// initView must run first, since setRefreshing relies on the refresh listener it registers
		// to issue the first query.
		initView();
		// 自动请求数据
		listView.setRefreshing();
	}

	private void initView() {
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		// Here the click listener sits on the back view itself, matching the R.id.back case in
		// onClick.
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("消息中心");
		// 设置listview的刷新模式
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MsgHistoryAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	/**
	 * 获取消息列表请求
	 */
	private void query() {
		String studentID = UserData.getUserId(this);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentID);
		param.put("userType", "2");
		// Page values are read at send time, so the pager must be reset or marked before query is
		// called.
		param.put("pageNo", "" + pager.getPageNo());
		param.put("pageSize", "" + pager.getPageSize());
		HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentID
				+ "/messages", param, new MsgHistoryListener(this, listView,
				adapter, pager), new HttpErrorListener(this, listView));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 已经刷新，页码为初始页，更多为false
		pager.reset();
		query();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉不需要重置页码
		// 上拉，是更多，更多为true
		pager.setMore(true);
		query();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// 取消请求
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}
}
