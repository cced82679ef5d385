/*
 * Orders screen that lists the student's bookings in a pull-to-refresh list and opens the matching
 * detail screen on tap. Paging works as in the message list: pull-down resets the pager, pull-up
 * marks "more", and query sends the pager's page number and size. The response listener receives
 * the list, adapter and pager. EventBus events for a finished payment or a posted review call
 * setRefreshing, which runs the refresh again. Registration happens before the first refresh and
 * ends in onDestroy.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.adapter.MyOrderAdapter;
import com.teltebex.lili.adapter.PageManager;
import com.teltebex.lili.event.Event_CommonOK;
import com.teltebex.lili.event.PayOkEvent;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.MyOrdersListener;
import com.teltebex.lili.model.MyOrderInfo;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/***
 * 我的订单，进入预约订单详情
 *
 */
public class MyOrdersUI extends BaseUI implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private MyOrderAdapter adapter;
	/**
	 * Shared by both refresh directions and the response listener for the life of the screen.
	 */
	private PageManager pager = new PageManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_orders);
		initView();
		EventBus.getDefault().register(this);
		// 自动请求数据
		listView.setRefreshing();
	}

	private void initView() {
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("我的订单");
		// 设置listview的刷新模式
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MyOrderAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Row taps are routed through the PullToRefreshListView wrapper to onItemClick.
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取预约订单列表请求
	 */
	private void query() {
		String studentID = UserData.getUserId(this);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentID);
		param.put("userType", "2");
		param.put("oStatus", "");
		// pageNo and pageSize come from the shared pager at send time, so callers set it up before
		// calling query.
		param.put("pageNo", "" + pager.getPageNo());
		param.put("pageSize", "" + pager.getPageSize());
		HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentID
				+ "/orders", param, new MyOrdersListener(this, listView,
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The order is taken from the tag on the row's tv_sub view; rows whose tag is not a
		// MyOrderInfo are ignored.
		Object obj = view.findViewById(R.id.tv_sub).getTag();
		if (obj != null && obj instanceof MyOrderInfo) {
			MyOrderInfo info = (MyOrderInfo) view.findViewById(R.id.tv_sub)
					.getTag();
			
			// 当前预约，已取消（学员、教练取消或无人应答）的只能查看
			if (info.otype == 1) {
				startActivity(new Intent(this, info.orderState < 0 ? OrderDetailForNowLookUI.class
						: OrderDetailForNowUI.class).putExtra("orderId", info.orderId));
			} else {
				// 预约预定
				startActivity(new Intent(this, OrderDetailForBookLookUI.class)
						.putExtra("orderId", info.orderId));
			}
		}
	}

	/**
	 * 支付成功，刷新数据
	 * @param event
	 */
	public void onEventMainThread(PayOkEvent event) {
		LogUtil.d("order", "支付成功，刷新我的订单");
		// Triggers the same refresh as on creation, so the list is requested again after a
		// payment.
		listView.setRefreshing();
	}

	// 当前预约点击评论后，刷新
	public void onEventMainThread(Event_CommonOK commentEvent) {
		LogUtil.d("order", "评价成功，刷新我的订单");
		// Same refresh as after payment, here after a review is posted.
		listView.setRefreshing();
	}
	
	@Override
	public void onDestroy() {
		// 取消请求
		HttpClientUtil.cancle(this);
		// Pairs with register in onCreate, so the destroyed screen stops receiving payment and
		// review events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
