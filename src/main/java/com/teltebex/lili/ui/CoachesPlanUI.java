/*
 * Builds a booking screen for one coach. The coach comes from the launching intent's "tinfo"
 * extra. onCreate sets up the list and asks for a per-day schedule summary. If the summary has
 * days, initDay adds one day view per entry, marks the first as selected and queries its
 * arrangements. Tapping a day queries that date and restyles every day view. CoachesPlanListener
 * receives the adapter for each arrangements reply. When a child screen returns OK for request
 * code 100, this screen passes OK on to its caller and closes.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.adapter.CoachesPlanAdapter;
import com.teltebex.lili.httplistener.CoachesPlanListener;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.CoachesPlanFeatureInfo;
import com.teltebex.lili.model.CoachesPlanFeatureResult;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ResourceUtil;
import com.teltebex.lili.tool.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CoachesPlanUI extends BaseUI{

	private ListView listView;
	private CoachesPlanAdapter adapter;
	private LinearLayout rg_date;
	
	/**
	 * Its coachId goes into both requests, and the object itself is handed to CoachesPlanAdapter.
	 */
	private MyTeacherInfo tinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_teacher_plan);
		init();
		queryFeature();
	}

	private void init() {
		TextView tv_title=(TextView) findViewById(R.id.title);
		tv_title.setText("定向预约");
		// Precondition: the launching intent carries extras with a Serializable "tinfo". Without
		// extras, getExtras() returns null and this line throws.
		tinfo=(MyTeacherInfo) getIntent().getExtras().getSerializable("tinfo");
		View back=findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=(ListView) findViewById(R.id.listView);
		adapter=new CoachesPlanAdapter(this,tinfo);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 定向预约，日期排班查询
	 */
	private void queryFeature(){
		// The summary request has no date. It sends userId, the fixed userType "2" and the coach
		// id. FeaturePlanListener handles success, HttpFreeErrorListener handles errors.
		String studentID=UserData.getUserId(this);
		String coachId=tinfo.coachId;
		Map<String, String> param=new HashMap<String, String>();
		param.put("userId", studentID);
		param.put("userType", "2");
		param.put("coachId", coachId);
		LogUtil.d("order", "未来5天排班请求："+param.toString());
		HttpClientUtil.get(this,"http://203.0.113.1:6666/httpaccess/v1/students/" + studentID + "/arrangeInfo", param,new FeaturePlanListener(), new HttpFreeErrorListener());
	}
	/**
	 * An inner class, so the parse callback can call initDay on this activity.
	 */
	class FeaturePlanListener implements Response.Listener<String>{

		@Override
		public void onResponse(String response) {
			LogUtil.d("order", "未来5天排班返回："+response);
			GsonUtil.parse(CoachesPlanUI.this, response, CoachesPlanFeatureResult.class, new GsonUtil.ParseListener<CoachesPlanFeatureResult>() {
				
				@Override
				public void operateSuccess(CoachesPlanFeatureResult t) {
					// For null or empty data no day views are built. The arrangements query never
					// runs, so the list stays as the adapter was created.
					if (t.data!=null && !t.data.isEmpty()) {
						initDay(t.data);
					}
				}
			});
		}
	};
	/**
	 * 根据排班查询结果生成日期按钮
	 */
	private void initDay(ArrayList<CoachesPlanFeatureInfo> data) {
		// rg_date is assigned only here. DayClickListener reads it, which holds because those
		// listeners exist only after this method runs.
		rg_date=(LinearLayout) findViewById(R.id.rg_date);
		LayoutInflater inflater=LayoutInflater.from(this);
		for (int i = 0; i < data.size(); i++) {
			CoachesPlanFeatureInfo info=data.get(i);
			// The same date value builds the Date for display. As text, it also becomes the date
			// parameter of query.
			Date tmpDate=new Date(info.date);
			View v=inflater.inflate(R.layout.v_day, null);
			// Every day view gets the same weight of 1, so the container shares its space evenly
			// among them.
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ImageView img_flag=(ImageView) v.findViewById(R.id.img_flag);
			TextView tv_day=(TextView) v.findViewById(R.id.tv_day);
			TextView tv_week=(TextView) v.findViewById(R.id.tv_week);
			// The first entry starts selected. It is queried immediately and drawn in tx_color_org
			// with the selected flag. Its week label is "今天" when arrange is above 0, otherwise
			// "未开放".
			if (i==0) {
				query(String.valueOf(info.date));
				img_flag.setImageResource(R.drawable.label_ordered_pre);
				// The flag appears only when student is above 0. INVISIBLE keeps its space so the
				// day views stay aligned.
				img_flag.setVisibility(info.student>0?View.VISIBLE:View.INVISIBLE);
				tv_day.setText(DateUtil.getDay(tmpDate));
				tv_day.setTextColor(ResourceUtil.getColor(this, R.color.tx_color_org));
				tv_week.setText(info.arrange>0?"今天":"未开放");
				tv_week.setTextColor(ResourceUtil.getColor(this, R.color.tx_color_org));
			}else{
				img_flag.setImageResource(R.drawable.label_ordered);
				img_flag.setVisibility(info.student>0?View.VISIBLE:View.INVISIBLE);
				tv_day.setText(DateUtil.getDay(tmpDate));
				// Later days with arrange of 0 are greyed with view_line, and their week label is
				// replaced by "未开放".
				tv_day.setTextColor(info.arrange>0?ResourceUtil.getColor(this, R.color.tx_color):ResourceUtil.getColor(this, R.color.view_line));
				tv_week.setText(info.arrange>0?DateUtil.getWeek(tmpDate):"未开放");
				tv_week.setTextColor(info.arrange>0?ResourceUtil.getColor(this, R.color.tx_color):ResourceUtil.getColor(this, R.color.view_line));
			}
			rg_date.addView(v);
			// Each listener keeps the whole list and its own entry, so a tap can restyle every day
			// view.
			v.setOnClickListener(new DayClickListener(data,info));
		}
	}
	/**
	 * 按钮点击监听
	 *
	 */
	class DayClickListener implements View.OnClickListener{

		private ArrayList<CoachesPlanFeatureInfo> data;
		private CoachesPlanFeatureInfo info;
		
		public DayClickListener(ArrayList<CoachesPlanFeatureInfo> data, CoachesPlanFeatureInfo info) {
			this.data=data;
			this.info=info;
		}

		@Override
		public void onClick(View v) {
			// The query is sent even for a day whose arrange is 0.
			query(String.valueOf(info.date));
			// The loop relies on child i of rg_date being the view built from data.get(i), as
			// initDay adds them in list order.
			int c=rg_date.getChildCount();
			for (int i = 0; i < c; i++) {
				CoachesPlanFeatureInfo tmpInfo=data.get(i);
				View tv=rg_date.getChildAt(i);
				ImageView img_flag=(ImageView) tv.findViewById(R.id.img_flag);
				TextView tv_day=(TextView) tv.findViewById(R.id.tv_day);
				TextView tv_week=(TextView) tv.findViewById(R.id.tv_week);
				// Example: tapping the third of five days turns that view orange with the selected
				// flag. The other four return to tx_color or view_line, depending on their own
				// arrange. Flag visibility and label text are not changed.
				if (tmpInfo.date==info.date) {
					img_flag.setImageResource(R.drawable.label_ordered_pre);
					tv_day.setTextColor(ResourceUtil.getColor(CoachesPlanUI.this, R.color.tx_color_org));
					tv_week.setTextColor(ResourceUtil.getColor(CoachesPlanUI.this, R.color.tx_color_org));
				}else{
					img_flag.setImageResource(R.drawable.label_ordered);
					tv_day.setTextColor(tmpInfo.arrange>0?ResourceUtil.getColor(CoachesPlanUI.this, R.color.tx_color):ResourceUtil.getColor(CoachesPlanUI.this, R.color.view_line));
					tv_week.setTextColor(tmpInfo.arrange>0?ResourceUtil.getColor(CoachesPlanUI.this, R.color.tx_color):ResourceUtil.getColor(CoachesPlanUI.this, R.color.view_line));
				}
			}
		}
		
	}
	
	private void query(String date){
		String studentID=UserData.getUserId(this);
		String coachId=tinfo.coachId;
		Map<String, String> param=new HashMap<String, String>();
		param.put("userId", studentID);
		param.put("userType", "2");
		param.put("coachId", coachId);
		// The date parameter is the entry's date value as text, taken from the first entry or the
		// tapped one.
		param.put("date", date);
		LogUtil.d("order", "排班请求："+param.toString());
		HttpClientUtil.get(this,"http://203.0.113.1:6666/httpaccess/v1/students/" + studentID + "/arrangements", param,
				new CoachesPlanListener(this, adapter), new HttpFreeErrorListener());
	}
	
	@Override
	public void onDestroy() {
		// Runs before super.onDestroy, with the same activity passed to each HttpClientUtil.get
		// call here.
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK matters. The OK is passed up to this screen's own
		// caller, then this screen finishes.
		if (requestCode==100 && resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
