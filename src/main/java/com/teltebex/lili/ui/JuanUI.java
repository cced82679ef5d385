/*
 * Shows the student's coupon list with pull-to-refresh paging. onCreate starts a refresh, which
 * the pull-to-refresh library reports to this activity as a pull down. Both pull directions adjust
 * the shared PageManager before query sends the request. JuanListener receives the list view,
 * adapter and pager to handle the response.
 */
package com.teltebex.lili.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.adapter.JuanAdapter;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.JuanListener;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class JuanUI extends BaseUI implements View.OnClickListener,
	PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private JuanAdapter adapter;
    /**
     * One pager serves the whole activity: pulling down resets it, pulling up marks that more is
     * wanted, and query reads its page number and size.
     */
    private PageManager pager = new PageManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ac_juan);
	initView();
	// Starts the refresh indicator so the first page loads without the user having to pull.
	listView.setRefreshing();
    }

    private void initView() {
	View back = findViewById(R.id.back);
	back.setVisibility(View.VISIBLE);
	back.setBackgroundResource(R.drawable.back);
	// The click listener sits on the back view itself, matching the R.id.back case in onClick.
	back.setOnClickListener(this);
	TextView title = (TextView) findViewById(R.id.title);
	title.setVisibility(View.VISIBLE);
	title.setText("优惠券");
	listView = (PullToRefreshListView) findViewById(R.id.listView);
	adapter = new JuanAdapter(this);
	listView.getRefreshableView().setAdapter(adapter);
	listView.setOnRefreshListener(this);
	listView.setOnItemClickListener(this);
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

    private void query() {

	String studentID = UserData.getUserId(this);
	Map<String, String> param = new HashMap<String, String>();
	param.put("studentId", studentID);
	// Only coupons of type "1" are requested.
	param.put("couponType", "1");
	param.put("pageNo", "" + pager.getPageNo());
	param.put("pageSize", "" + pager.getPageSize());
	HttpClientUtil.get(
		this,
		"http://203.0.113.10:6666/httpaccess/v1/coupons/students/"
			+ studentID, param, new JuanListener(this, listView,
			adapter, pager), new HttpErrorListener(this, listView));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	pager.reset();
	query();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	pager.setMore(true);
	query();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
    }

    @Override
    public void onDestroy() {
	// Asks HttpClientUtil to cancel this activity's pending requests before the activity is
	// destroyed.
	HttpClientUtil.cancle(this);
	super.onDestroy();
    }
}
