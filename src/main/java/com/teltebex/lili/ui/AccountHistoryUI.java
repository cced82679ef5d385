/*
 * Lists the user's wallet bills in a pull-to-refresh list, one page per request. Both pull
 * gestures first adjust the shared PageManager and then call query(). query() sends the user id
 * with the pager's page number and size. It hands the list view, adapter and pager to
 * PayHistoryListener to handle the reply, and the list view alone to HttpErrorListener. Opening
 * the screen starts a refresh at once, so the first query needs no gesture.
 */
package com.teltebex.lili.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.adapter.PayHistoryAdapter;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.PayHistoryListener;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class AccountHistoryUI extends BaseUI implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView listView;
	private PayHistoryAdapter adapter;
	/**
	 * The same instance is read by query() and handed to each PayHistoryListener, so paging state
	 * lives here across requests.
	 */
	private PageManager pager=new PageManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_order_history);
		initView();
		// This runs after initView has registered this activity as refresh listener. The refresh
		// it starts reaches onPullDownToRefresh, which resets the pager and queries.
		listView.setRefreshing();
	}
	private void initView() {
		View back=findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("账单明细");
		listView=(PullToRefreshListView) findViewById(R.id.listView);
		adapter=new PayHistoryAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(this);
	} 
	private void query(){
		String studentID=UserData.getUserId(this);
		Map<String, String> param=new HashMap<String, String>();
		param.put("userId", studentID);
		// userType is always the fixed "2". The user id goes both in the parameters and in the URL
		// path.
		param.put("userType", "2");
		param.put("pageNo", pager.getPageNo()+"");
		param.put("pageSize", pager.getPageSize()+"");
		LogUtil.d("order", "账单请求："+param.toString());
		HttpClientUtil.get(this,"http://203.0.113.1:6666/httpaccess/v1/students/" + studentID + "/wallet/bills", param,
				new PayHistoryListener(this, listView,adapter,pager), new HttpErrorListener(this, listView));
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
		// The reset happens before query() so the request carries the restarted page state, not
		// the page reached by earlier pull-ups.
		pager.reset();
		query();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
		// setMore(true) is set before querying. The page number sent is whatever the pager reports
		// after that call.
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
		// Runs before super.onDestroy. It uses this activity, the same context passed to every
		// HttpClientUtil.get call here.
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}
}
