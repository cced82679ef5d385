/*
 * Shows the student's coaches in a pull-to-refresh list and opens a coach's schedule screen when a
 * row is tapped. onCreate builds the views, then setRefreshing triggers onRefresh, which calls
 * query to fetch the list for the stored user id. MyTeacherListener receives the shared list view
 * and adapter for a reply, and HttpErrorListener receives the list view for a failure. When the
 * schedule screen comes back with RESULT_OK for request 100, this screen finishes as well.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.adapter.MyTeacherAdapter;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.MyTeacherListener;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的教练
 * 
 */
public class MyTeacherUI extends BaseUI implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	private MyTeacherAdapter adapter;

	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_teacher);
		initView();
		// Starting the refresh in code makes the library call onRefresh, so the first load goes
		// through the same query path as a user pull.
		listView.setRefreshing();
	}

	private void initView() {
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("我的教练");
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Both flags are true, so image loading pauses while the list scrolls and while it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		adapter = new MyTeacherAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		query();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The coach record is read from the tag on the row's tv_name view, not from the adapter by
		// position, so the adapter must set that tag; a missing tag gives null and the tap is
		// ignored.
		MyTeacherInfo tinfo = (MyTeacherInfo)view.findViewById(R.id.tv_name).getTag();

		// A coach with openType 0 is not opened; any other value passes the record to
		// CoachesPlanUI under request code 100.
		if (tinfo != null && tinfo.openType != 0) {
			Bundle extra = new Bundle();
			extra.putSerializable("tinfo", tinfo);
			startActivityForResult(new Intent(MyTeacherUI.this, CoachesPlanUI.class).putExtras(extra), 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the launch in onItemClick; a RESULT_OK from that flow closes
		// this list too.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			finish();
		}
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

	private void query() {
		String studentID = UserData.getUserId(this);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentID);
		// The student id goes both into the path and into the userId parameter; userType is fixed
		// at "2".
		param.put("userType", "2");

		HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentID + "/coaches", param,
				new MyTeacherListener(this, listView, adapter), new HttpErrorListener(this, listView));
	}

	@Override
	public void onDestroy() {
		// HttpClientUtil.cancle gets the same activity that query passes as the request context,
		// which ties request teardown to this screen's lifetime.
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}

}
