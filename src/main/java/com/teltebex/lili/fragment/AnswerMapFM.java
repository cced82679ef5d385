/*
 * Shows a Baidu map with a marker for each coach and one status marker for the student, and draws
 * a driving route between two points on request. onCreateView inflates the layout once and keeps
 * it, then initView sets up the map, the overlay manager and the route search before the
 * subclass's init runs. mapDataBind refills the shared overlayOptions list, which the manager
 * draws, while RoutePlan starts an asynchronous search whose first result onGetDrivingRouteResult
 * draws. Either kind of redraw clears the map, so markers and a route replace each other rather
 * than stacking. The lifecycle callbacks pass pause, resume and destroy on to the MapView and the
 * search.
 */
package com.teltebex.lili.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.teltebex.lili.R;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AnswerMapFM extends BaseFragment implements
		OnGetRoutePlanResultListener{
	/**
	 * Kept across onCreateView calls so the map and its overlays survive when the fragment's view
	 * is re-created.
	 */
	private View view;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private RoutePlanSearch mSearch;
	private OverlayManager manager;//路线覆盖物
	/**
	 * The manager's getOverlayOptions returns this same list, so whatever mapDataBind puts here is
	 * exactly what addToMap draws.
	 */
	private List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fm_answer, container, false);
			initView();
			// initView runs first so that mBaiduMap, manager and mSearch exist before the
			// subclass's init, which may call mapDataBind, moveTo or RoutePlan.
			init(view);
		} else {
			// A View can have only one parent, so the cached view must be detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	protected abstract void init(View view);

	public void initView() {
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
        // 地图初始化：隐藏缩放控件  
        int childCount = mMapView.getChildCount();  
        View zoom = null;  
        // Scans the MapView's children for its ZoomControls so the built-in zoom buttons can be
        // hidden.
        for (int i = 0; i < childCount; i++) {  
            View child = mMapView.getChildAt(i);  
            if (child instanceof ZoomControls) {  
                zoom = child;  
                break;  
            }  
        }  
        zoom.setVisibility(View.GONE);  
  
  
        //指南针  
        mBaiduMap.getUiSettings().setCompassEnabled(false);  
           
        // removeViewAt shifts later children down by one, so this second call removes the child
        // that was at index 3 before the first removal.
        mMapView.removeViewAt(1);  
        mMapView.removeViewAt(2);  
        //地图加载完成后绘制的覆盖物  
        manager = new OverlayManager (mBaiduMap) {  
            @Override  
            public boolean onMarkerClick(Marker arg0) {  
                return false;  
            }  
  
            @Override  
            public boolean onPolylineClick(Polyline arg0) {  
                return false;  
            }  
  
            @Override  
            public List<OverlayOptions> getOverlayOptions() {  
            return overlayOptions;  
            }  
  
        };  
        // Markers bound before the map has loaded are drawn here once it is ready, and zoomToSpan
        // then fits the camera around them.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() { 
			
			@Override
			public void onMapLoaded() {
				if (mBaiduMap != null) {  
                    mBaiduMap.clear();  
                }  
                //加载覆盖物，路线  
                if (manager != null) {  
                    manager.addToMap();  
                    manager.zoomToSpan();    
                }  
			}
		});
        // Search results come back to this fragment through the OnGetRoutePlanResultListener
        // methods below.
        mSearch = RoutePlanSearch.newInstance();  
        mSearch.setOnGetRoutePlanResultListener(this);  
	}
	/**
	 * 设置地图上的图标显示  
	 * @param mystatus 应答状态
	 */
	protected void mapDataBind(String lat,String lng,int mystatus,List<TeacherInfo> teachers){
	    // Rebuilds the whole marker list on every call: coaches first, then the student's status
	    // marker. With null or empty teachers only the student is shown, and with an empty lat or
	    // lng only the coaches are shown.
	    if(overlayOptions != null){  
            overlayOptions.clear();  
        //教练标点  
        if(teachers!=null){
        	for(int i=0;i<teachers.size();i++){
        		TeacherInfo tinfo = teachers.get(i);
        		if(tinfo != null){
        			// Each coach gets its own inflated tip layout, and
        			// BitmapDescriptorFactory.fromView turns it into that marker's icon.
        			View tip = getActivity().getLayoutInflater().inflate(R.layout.tip_teacher, null);
             		if(!TextUtils.isEmpty(tinfo.headIcon)){
             			ImageUtil.getInstance().getImage(getActivity(),tinfo.headIcon, 
             					(ImageView)tip.findViewById(R.id.img_avatar), R.drawable.bg_jiaoliantouxiang, 
             					100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);//设置教练头像
             		}
            		((TextView)tip.findViewById(R.id.tv_name)).setText(tinfo.name);//设置姓名
            		((RatingBar)tip.findViewById(R.id.ratingBar)).setRating(tinfo.starLevel/20);//设置星级
	                OverlayOptions overlay = new MarkerOptions()  
	                        .position(new LatLng(tinfo.lae, tinfo.lge))  
	                        .icon(BitmapDescriptorFactory.fromView(tip)).zIndex(9);  
	                                  
	                overlayOptions.add(overlay);  
        		}
        	}
        }
        // Both strings must be present; text that is not a number makes Double.parseDouble throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
        	View tip;
        	// Status 3 and status 4 each have their own layout and message; any other value, e.g.
        	// 0 or 1, falls through to the "notifying coach" tip.
        	switch (mystatus) {
				case 3://无人应答
					tip = getActivity().getLayoutInflater().inflate(R.layout.tip_msg_black, null);
					TextView tv_tip_msg = ((TextView)tip.findViewById(R.id.tv_tip_msg));
					tv_tip_msg.setText("无人应答");
					break;
				case 4://该教练忙故重新选择教练
					tip = getActivity().getLayoutInflater().inflate(R.layout.tip_msg_go, null);
					tv_tip_msg = ((TextView)tip.findViewById(R.id.tv_tip_msg));
					tv_tip_msg.setText("该教练忙，请重新选择教练");
					break;
	
				default://正在通知教练
					tip = getActivity().getLayoutInflater().inflate(R.layout.tip_msg, null);
					tv_tip_msg = ((TextView)tip.findViewById(R.id.tv_tip_msg));
					tv_tip_msg.setText("正在通知教练...");
					break;
			}
        	//学生标点  
        	OverlayOptions myCurrLocationOverlay = new MarkerOptions()  
                    .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))  
                    .icon(BitmapDescriptorFactory.fromView(tip)).zIndex(9);  
                    
        	overlayOptions.add(myCurrLocationOverlay);  
        }
        // Clearing also removes any driving route drawn by onGetDrivingRouteResult, and unlike the
        // load callback this path does not call zoomToSpan, so the camera stays where it was.
        if (mBaiduMap != null) {  
            mBaiduMap.clear();  
        }  
        if(manager != null){  
            manager.addToMap();  
        }  
	    }
	}
	/**
	 * 指定地点
	 */
	protected void moveTo(String lat,String lng){
		// Returns silently on a missing map or empty coordinates; otherwise it animates the map
		// centre to the point.
		if(mBaiduMap == null||TextUtils.isEmpty(lat)||TextUtils.isEmpty(lng))
			return;
        LatLng ll = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));  
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
	}
	@Override  
    public void onPause() {  
		// The map is hidden before it is paused and shown again before it is resumed.
		mMapView.setVisibility(View.INVISIBLE);
        mMapView.onPause();  
        super.onPause();  
    }  
  
    @Override  
    public void onResume() {  
    	mMapView.setVisibility(View.VISIBLE);
        mMapView.onResume();  
        super.onResume();  
    }  
    @Override  
    public void onDestroy() {  
        mMapView.onDestroy();  
        // The MapView reference is dropped after destruction and the route search is released with
        // it.
        mMapView = null;  
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();  
    }  
    /**
     * 路线 s到d
     * @param startPoint 出发点
     * @param terminalPoint 结束点
     */
    protected void RoutePlan(LatLng startPoint,LatLng terminalPoint){
    	// Does nothing before initView has created mSearch; the route arrives later in
    	// onGetDrivingRouteResult.
    	if(mSearch != null){
    		PlanNode stNode = PlanNode.withLocation(startPoint);
    		PlanNode enNode = PlanNode.withLocation(terminalPoint);
            mSearch.drivingSearch((new DrivingRoutePlanOption())
            		.from(stNode)
                    .to(enNode));
    	}
    }
	/**
	 * Only drivingSearch is ever issued here, so the walking and transit callbacks have nothing to
	 * handle.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null or empty result leaves the map unchanged.
		if (result == null || result.getRouteLines() == null ||   
            result.getRouteLines().isEmpty()) {  
          return;  
        }
        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);  
        // Only the first returned route line is drawn.
        overlay.setData(result.getRouteLines().get(0));  
        // This removes the markers drawn by mapDataBind; they return only when mapDataBind runs
        // again or the map reloads.
        mBaiduMap.clear();  
        overlay.addToMap();  
        overlay.zoomToSpan(); 
	}
	/**
	 * Swaps in the app's own drawables as the icons for the route's start and end points.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {   
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {   
            super(baiduMap);   
        }  
       
        //使用自定义Marker  
        @Override   
        public BitmapDescriptor getStartMarker(){   
        	return BitmapDescriptorFactory.fromResource(R.drawable.home_bg_weizi);
        }  
  
        @Override   
        public BitmapDescriptor getTerminalMarker(){   
        	return BitmapDescriptorFactory.fromResource(R.drawable.home_bg_weizi2);
        }   
    }  
	
}
