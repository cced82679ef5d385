/*
 * Student home map screen that finds coaches near a chosen point. Three inputs feed it: a
 * transmission type, a subject label, and a search position that comes from the device fix, a map
 * move or an address search. These are kept in shared fields that query reads to post a
 * nearby-coach request. FindNearTeacherListener passes the parsed list to the activity, the map
 * markers, a horizontal card list and a dot indicator. The fragment registers on EventBus in
 * initChildView and unregisters in onDestroy, and a query only runs once both a subject and a car
 * type are set.
 */
package com.teltebex.lili.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.teltebex.lili.R;
import com.teltebex.lili.adapter.GalleryAdapter;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.event.SearchPosEvent;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.model.TeacherResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.MyTeacherUI;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.view.DialogCarType;
import com.teltebex.lili.view.MyLocationView;
import com.teltebex.lili.view.SubItem;
import com.teltebex.lili.view.SubView;
import com.teltebex.lili.view.SyLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 学员端首页
 */
public class StudentFragment extends StudentMapFragment implements View.OnClickListener,
		DialogCarType.CarTypeListener, RadioGroup.OnCheckedChangeListener, SubView.LableClickListener, MyLocationView.IClickedTipListener {
	private TextView tv_meet_car_type;
	private GalleryAdapter mAdapter;
	private RecyclerView  my_recycler_view;
	private ViewGroup circleviewGroup;
	private RadioGroup radioGroup1;
	private MyLocationView mylocationview;
	private ImageView img_arrow;
	/**
	 * Subject label id. Its first character is sent as courseId and its second as carLevel, so it
	 * needs at least two characters whenever a query or response reads it.
	 */
	private String curSubId;
	/**
	 * Chosen transmission, held as the decimal string of the checked radio button's view id
	 * (rad_shoudong or rad_zidong) and persisted under the "meetCarType" key.
	 */
	private String curCarType;
	/**
	 * Pickup address shown in the location tip and handed to the card adapter; set from a location
	 * fix or an address search.
	 */
	private String fromAddress;
	/**
	 * Centre of the nearby search; while the longitude is still 0.0, query sends nothing.
	 */
	private double searchLat;
	private double searchLng;
	
	@Override
	protected void initChildView(View view) {
		// Registration lets onEventMainThread receive SearchPosEvent; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		mylocationview = (MyLocationView) view.findViewById(R.id.mylocationview);
		mylocationview.setOnClickedTipListener(this);
		
		img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
		tv_meet_car_type = (TextView) view.findViewById(R.id.tv_meet_car_type);
		curCarType = UserData.read(getActivity(), "meetCarType");
		// With no saved type, a dialog asks for one, and its choice arrives through carType, which
		// saves it and may start a query.
		if(TextUtils.isEmpty(curCarType)){
			DialogCarType dialog=new DialogCarType(getActivity(), -1, R.style.Dialog);
			dialog.setCarTypeListener(this);
			dialog.show();
		}else{
			// The saved value is compared with the automatic button's id to pick label and icon;
			// any other value shows manual.
			tv_meet_car_type.setText(curCarType.equals(String.valueOf(R.id.rad_zidong))?"自动挡":"手动挡");
			tv_meet_car_type.setCompoundDrawablesWithIntrinsicBounds(curCarType.equals(String.valueOf(R.id.rad_zidong))?R.drawable.bg_c2:R.drawable.bg_c1, 0, 0, 0);
		}
		tv_meet_car_type.setOnClickListener(this);
		// The saved type is checked before the group listener is attached below, so restoring it
		// does not fire onCheckedChanged or a query.
		if(curCarType.equals(String.valueOf(R.id.rad_shoudong))){
			((RadioButton)view.findViewById(R.id.rad_shoudong)).setChecked(true);
		}else if(curCarType.equals(String.valueOf(R.id.rad_zidong))){
			((RadioButton)view.findViewById(R.id.rad_zidong)).setChecked(true);
		}
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(this);
		view.findViewById(R.id.img_moremenu).setOnClickListener(this);
		view.findViewById(R.id.menu_dxyy).setOnClickListener(this);
		SubView lay_label = (SubView) view.findViewById(R.id.lay_label);
		lay_label.setLableClickListener(this);
		lay_label.Render(Constants.getSubViewDataSource(), "0", "1", 0);
		
		///教练列表
		circleviewGroup = (ViewGroup)view.findViewById(R.id.viewGroup);
		
		my_recycler_view = (RecyclerView  )view.findViewById(R.id.my_recycler_view);
		// Kept final so the scroll listener can ask it which card is fully visible.
		final SyLinearLayoutManager linearLayoutManager=new SyLinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		my_recycler_view.setLayoutManager(linearLayoutManager);
		mAdapter=new GalleryAdapter(getActivity());
		my_recycler_view.setAdapter(mAdapter);
		my_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,int scrollState) {
				// When scrolling stops, the last fully visible card picks the highlighted dot. For
				// example, with three dots and position 1, dot 1 gets circle_curr and dots 0 and 2
				// get circle_normal. A position of -1 leaves every dot normal.
				if(scrollState==RecyclerView.SCROLL_STATE_IDLE){
					int position=linearLayoutManager.findLastCompletelyVisibleItemPosition();
					Log.d("aa", ""+position);
					for(int i=0;i< circleviewGroup.getChildCount();i++){
						ImageView tmp=(ImageView)  circleviewGroup.getChildAt(i);
						if(i==position){
							tmp.setBackgroundResource(R.drawable.circle_curr);
						}else{
							tmp.setBackgroundResource(R.drawable.circle_normal);
						}
					}
				}
			}
		});
		
		view.findViewById(R.id.img_goback).setOnClickListener(this);
		view.findViewById(R.id.img_zoom_add).setOnClickListener(this);
		view.findViewById(R.id.img_zoom_sub).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Clicks are ignored while activeCheck fails.
		if(activeCheck()){
			switch(v.getId()){
				case R.id.img_moremenu:
					//菜单
					((StudentUI)getActivity()).openDrawerLayout();
					break;
				case R.id.tv_meet_car_type:
					//切换radioGroup
					switchRadioGroup();
					break;
				case R.id.menu_dxyy:
					//我的预约
					startActivity(new Intent(getActivity(), MyTeacherUI.class));
					break;
				case R.id.img_goback://返回定位点  
					// Recentres only when a location fix exists; otherwise nothing happens.
					BDLocation location=getMyLocation();
					if(location!=null){
						moveToCurrentPoint(location.getLatitude(),location.getLongitude());
					}
					break;
				case R.id.img_zoom_sub://缩小地图
					zoomSub();
					break;
				case R.id.img_zoom_add://放大地图
					zoomAdd();
					break;
			}
		}
	}
	
	/**
	 * Toggles the transmission picker. The arrow plays the down animation when the picker hides
	 * and the up animation when it shows.
	 */
	private void switchRadioGroup(){
		if(activeCheck()){
			Animation upAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.an_up);
			Animation downAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.an_down);
			if(radioGroup1.getVisibility()==View.VISIBLE){
				radioGroup1.setVisibility(View.GONE);
				if (downAnim != null && img_arrow != null) { 
		            if (downAnim.hasStarted()) {
		            	img_arrow.clearAnimation();
		            }
		        }
				img_arrow.startAnimation(downAnim);
			}else{
				radioGroup1.setVisibility(View.VISIBLE);
				if (upAnim != null && img_arrow != null) { 
		            if (upAnim.hasStarted()) {
		            	img_arrow.clearAnimation();
		            }
		        }
				img_arrow.startAnimation(upAnim);
			}
		}
	}
	
	private void query(String subtype) {
		if(!activeCheck()){return;}
	    // Requests tagged with this fragment are cancelled first, so an older response cannot
	    // replace the newer result.
	    HttpClientUtil.cancle(this);
	    // No request is sent and no loading tip is shown while the longitude is still 0.0.
	    if(searchLng == 0.0 || searchLng == 0.0 ){
	    	return;
	    }
	    mylocationview.showLoading();//显示定位
	    String studentId=UserData.getUserId(getActivity());
	    Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentId);   
		param.put("userType", "2");   
		param.put("lge", String.valueOf(searchLng));
		param.put("lae", String.valueOf(searchLat));//纬度   
		param.put("coachStatus", "1");   
		// Manual maps to driveType 1; anything else, including automatic, maps to 2.
		param.put("driveType",curCarType.equals(String.valueOf(R.id.rad_shoudong))?"1":"2");//1-手动 2-自动杆   
		// Example: a subject id of "21" sends courseId "2" and carLevel "1".
		param.put("courseId", curSubId.substring(0,1));
		param.put("carLevel", curSubId.substring(1,2));
		param.put("pageNo", "1");
		param.put("pageSize", "20");
		Log.d("nearby", param.toString());
		// The body goes to FindNearTeacherListener and errors go to HttpFreeErrorListener; the
		// fragment is the tag that cancle uses.
		HttpClientUtil.post(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/nearby" ,param ,new FindNearTeacherListener() ,new HttpFreeErrorListener());
	}

	@Override
	public void onDestroy() {
		// Pending requests tagged with this fragment are cancelled, and the EventBus registration
		// is released before the parent teardown.
		HttpClientUtil.cancle(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	 
	/**
	 * 绑定圆点指示器
	 */
	private void bindCircle(ArrayList<TeacherInfo> data) {
		if(!activeCheck()){return;}
		
		// Old dots are removed first so the count matches the new list; a null list leaves the
		// indicator empty. The first dot starts highlighted, matching the list's start position.
		circleviewGroup.removeAllViews();
		// 圆点指示器
		if(data!=null){
			for(int i=0;i<data.size();i++){
				ImageView circleImageview= new ImageView(getActivity());
				// 设置指示器的左、上、右、下的间距
				LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
			             LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixel values, not density-scaled.
				pp.setMargins(13, 0, 13, 0);
				circleImageview.setLayoutParams(pp);
				if(i==0){
					circleImageview.setBackgroundResource(R.drawable.circle_curr);
				}else{
					circleImageview.setBackgroundResource(R.drawable.circle_normal);
				}
				circleviewGroup.addView(circleImageview);
			}
		}
	}
	
	@Override
	protected void onLocation() {
		// Runs when a location fix arrives. The fix becomes the search point and pickup address,
		// the map recentres, and a query runs once subject and car type are both set.
		BDLocation location = getMyLocation();
		if(location!=null){
			searchLat = location.getLatitude();
			searchLng = location.getLongitude();
			fromAddress=location.getDistrict()+location.getStreet()+location.getStreetNumber();
			moveToCurrentPoint(searchLat,searchLng);
			//查询
			if(!TextUtils.isEmpty(curSubId) && !TextUtils.isEmpty(curCarType)){
				query(curSubId);
			}
			// Saves the fix's city; the address search dialog opens in this city.
			if(activeCheck())UserData.saveMyCity(getActivity(), getMyLocation().getCity());
		}
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping empty map hides the coach cards.
		my_recycler_view.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(!activeCheck()){return false;}
		// Markers carry an "isme" flag in their extra bundle. The user's own marker opens the
		// address search, and any other marker shows the cards. Returning true consumes the tap.
		boolean isme = marker.getExtraInfo().getBoolean("isme");
		if(isme){
			SearchDFM dialog=new SearchDFM(UserData.getMyCity(getActivity()),"");
			dialog.show(getFragmentManager(), SearchDFM.class.getSimpleName());
		}else{
			my_recycler_view.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/** 选择车型 **/
	@Override
	public void carType(int type) { 
		// Stores the id and queries if a subject is already chosen, then persists it and updates
		// the label. Ids other than the two buttons leave the label unchanged.
		curCarType=String.valueOf(type);
		if(!TextUtils.isEmpty(curSubId) && !TextUtils.isEmpty(curCarType)){
			query(curSubId);
		}
		UserData.write(getActivity(), "meetCarType", curCarType);
		switch (type) {
		case R.id.rad_shoudong:// 手动档
			tv_meet_car_type.setText("手动挡");
			tv_meet_car_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_c1, 0, 0, 0);
			break;
		case R.id.rad_zidong:// 自动档
			tv_meet_car_type.setText("自动挡");
			tv_meet_car_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_c2, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	/** radioGroup点击回调 **/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Uses the group's current checked id, then closes the picker.
		carType(group.getCheckedRadioButtonId());
		switchRadioGroup();
	}

	/** 科目点击回调 **/
	@Override
	public void LabelClick(SubItem item) {
		curSubId=item.Id;
		// A query waits until a car type has also been chosen.
		if(!TextUtils.isEmpty(curCarType)){//保证都必须选过一次
			query(curSubId);
		}
	}
	
	@Override
	protected void onMoveToNewLocation(LatLng newPoint) {
		// Shows loading and moves the search point to the new map point; a null point keeps the
		// previous one. No query runs here; onSearchAddressCallBack runs one.
		mylocationview.showLoading();//显示定位
		if(newPoint!=null){//判断有没有点击点
			searchLat = newPoint.latitude;
			searchLng = newPoint.longitude;
		}
	}

	@Override
	protected void onSearchAddressCallBack(String address) {
		// The looked-up address becomes the pickup address, then a query runs with the current
		// subject, type and point.
		fromAddress = address;
		query(curSubId);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SearchPosEvent event){
		// A searched place recentres the map and shows its key in the location tip.
		moveToCurrentPoint(event.latlng.latitude, event.latlng.longitude);
		mylocationview.showAddress(event.key);
	}
	
	/**
	 * 搜索地址拦截
	 */
	@Override
	public void onClicked() {
		// Tapping the location tip opens the address search in the saved city.
		SearchDFM dialog=new SearchDFM(UserData.getMyCity(getActivity()),"");
		dialog.show(getFragmentManager(), SearchDFM.class.getSimpleName());
	}
	
	/***查询附近教练回调**/
	class FindNearTeacherListener implements Response.Listener<String>{
		@Override
		public void onResponse(String response) {
			LogUtil.d("nearby", "结果："+response);
			GsonUtil.parse(getActivity(), response, TeacherResult.class, new GsonUtil.ParseListener<TeacherResult>() {
				@Override
				public void operateSuccess(TeacherResult t) {
					// Dropped if the fragment is no longer active when parsing finishes.
					if(!activeCheck()){return;}
					//Map临时数据
					((StudentUI)getActivity()).setTeachers(t.data);
					//绑定当前圆点
					bindCircle(t.data);
					//底部数据
					mAdapter.setCourseId(curSubId.substring(0,1));
					mAdapter.setExamType(curCarType.equals(String.valueOf(R.id.rad_shoudong))?"1":"2");
					mAdapter.setMyLocation(new LatLng(searchLat, searchLng));
					mAdapter.setAddress(fromAddress);
					mAdapter.setData(t.data);
					mAdapter.notifyDataSetChanged();
					//地图上数据
					mapDataBind(t.data);
					// A null or empty list shows the no-coach tip; otherwise the pickup address is
					// shown.
					if(t.data==null){
						mylocationview.showNoTeacher();
					}else if(t.data.isEmpty()){
						mylocationview.showNoTeacher();
					}else{
						mylocationview.showAddress(fromAddress);
					}
				}
			});
		}
	}
}
