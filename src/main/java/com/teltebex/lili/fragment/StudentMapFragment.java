/*
 * Shows a map on the student screen with the student's own position and one marker per teacher,
 * and reports where the map was moved to. onCreateView inflates the layout only once, and initView
 * then sets up the map, the overlay manager, the listeners and the reverse geocoder. Subclasses
 * call mapDataBind to rebuild the marker list, and each teacher's avatar loads on its own and then
 * replaces that teacher's marker. When a pan or zoom settles on a new centre, onMoveToNewLocation
 * runs and a reverse geocode is started, and its address reaches onSearchAddressCallBack. The list
 * in overlayOptions is the state shared by the manager, mapDataBind and the image callbacks.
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
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.teltebex.lili.R;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处于学员主页中的地图fragment
 */
public abstract class StudentMapFragment extends LocationBaseFragment implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
        OnGetGeoCoderResultListener {

    private BaiduMap mBaiduMap;
    private MapView mMapView;

    /**
     * The anonymous subclass below reads the overlayOptions field each time it is asked, so
     * replacing that list in mapDataBind changes what addToMap draws without making a new manager.
     * Its click overrides return false.
     */
    private OverlayManager manager;
    private List<OverlayOptions> overlayOptions;

    /**
     * Stays null until the first onMapStatusChangeFinish, so the first settled position is always
     * reported.
     */
    private LatLng movedToLocation; // 存放新移动的位置

	private GeoCoder mSearch = null;  // 搜索模块，根据经纬度解析成地址


    private LayoutInflater layoutInflater;
    /**
     * Kept across onCreateView calls so the map and its markers survive when the fragment's view
     * is recreated.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fm_stu, container, false);
            initView();
            initChildView(view);
        } else {
            // A view can have only one parent, and adding the cached view again while it is still
            // attached to the old container throws IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Needs the view field to be inflated already and runs once, from onCreateView, before
     * initChildView.
     */
    public void initView() {
        layoutInflater = getActivity().getLayoutInflater();

        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // 隐藏缩放控件
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        // 隐藏指南针
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        // 移除地图上索引为1的子控件
        mMapView.removeViewAt(1);

        overlayOptions = new ArrayList<OverlayOptions>();
        manager = new OverlayManager(mBaiduMap) {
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

        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        // Created here and released in onDestroy. Its results arrive in onGetReverseGeoCodeResult,
        // because this fragment is the registered listener.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Called once, right after initView, with the inflated root, so subclasses can find their own
     * widgets.
     */
    protected abstract void initChildView(View view);

    /**
     * Builds a new list with the student marker first (if a location is known) and then one marker
     * per non-null teacher, and redraws the map from it. A null list draws only the student
     * marker.
     */
    protected void mapDataBind(List<TeacherInfo> teachers) {
        if (!activeCheck()) {
            return;
        }

        overlayOptions = new ArrayList<OverlayOptions>(); // avatars still loading for the old set are dropped


        if (getMyLocation() != null) {
            // 学员自己位置的覆盖物实例化
            Bundle exraInfo = new Bundle();
            exraInfo.putBoolean("isme", true);
            // Anchor 0.5/0.5 centres the icon on the position. The "isme" extra set to true marks
            // this as the student's marker, and teacher markers get false.
            OverlayOptions myCurrLocationOverlay = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(new LatLng(getMyLocation().getLatitude(), getMyLocation().getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_currentposition)).zIndex(9)
                    .draggable(true).extraInfo(exraInfo);
            overlayOptions.add(myCurrLocationOverlay);
        }

        if (teachers != null) {
            // 教练列表的覆盖物实例化
            for (int i = 0; i < teachers.size(); i++) {
                Bundle exraInfo = new Bundle();
                exraInfo.putBoolean("isme", false);
                TeacherInfo tinfo = teachers.get(i);
                if (tinfo != null) {
                    View tip = layoutInflater.inflate(R.layout.tip_teacher, null);
                    if (!TextUtils.isEmpty(tinfo.headIcon)) {
                        // overlayOptions.size() is read before the add at the end of this
                        // iteration, so it is the position this teacher's marker will take.
                        // Example: with a known location and teachers [A, null, B], A gets index 1
                        // and B gets index 2, because null entries take no slot.
                        ImageUtil.getInstance().getImage(getActivity(), tinfo.headIcon, (ImageView) tip.findViewById(R.id.img_avatar)
                                , R.drawable.bg_jiaoliantouxiang, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565
                                , new ImgLoadListener(overlayOptions.size(),tinfo));
                    }
                    // The label is the name's first character plus a fixed suffix. The rating is
                    // starLevel divided by 20, so a starLevel of 90 shows 4.5 stars.
                    if (!TextUtils.isEmpty(tinfo.name) && tinfo.name.length() > 0) {
                        ((TextView) tip.findViewById(R.id.tv_name)).setText(tinfo.name.substring(0, 1) + "教练");
                    }
                    ((RatingBar) tip.findViewById(R.id.ratingBar)).setRating(tinfo.starLevel / 20.0f);

                    OverlayOptions overlay = new MarkerOptions().position(new LatLng(tinfo.lae, tinfo.lge)).
                            icon(BitmapDescriptorFactory.fromView(tip)).zIndex(9).
                            draggable(true).extraInfo(exraInfo);
                    overlayOptions.add(overlay);
                }

            }
        }

        // Clearing first removes the markers drawn from the previous list, so a rebind does not
        // leave duplicates on the map.
        mBaiduMap.clear();
        manager.addToMap();
    }

    @Override
    public void onPause() {
        mMapView.setVisibility(View.INVISIBLE);
        // The map view's own lifecycle calls are forwarded from the fragment's onPause, onResume
        // and onDestroy.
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
        // After this, moveToCurrentPoint does nothing because it checks mMapView for null.
        mMapView = null;
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Centres the map on the point with an animation at zoom level 15. Null coordinates (or a
     * destroyed map) return without moving.
     */
    protected void moveToCurrentPoint(Double lat,Double lng) {
        if (mBaiduMap != null && lat != null && lng != null && mMapView != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15);
            if (u != null) {
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /*********************************** 覆盖物相关***********************************/

    /**教练头像加载成功后，替换对应位置的覆盖物*/
    class ImgLoadListener implements ImageUtil.ILoadImgSuccess{
        /**
         * Position in the list that this teacher's marker took in mapDataBind, and the position
         * where the replacement goes.
         */
        private int index;
        private TeacherInfo tinfo;
        /** The marker set the index belongs to; a newer search replaces it. */
        private List<OverlayOptions> options = overlayOptions;

        public ImgLoadListener(int index,TeacherInfo tinfo){
            this.index = index;
            this.tinfo = tinfo;
        }

        @Override
        public void loadSuccess(Bitmap bmp) {
            // The image can arrive after the fragment is no longer active, or after a newer search
            // rebuilt the markers. In that case it is dropped.
            if (!activeCheck() || options != overlayOptions)return;

            // The placeholder marker is removed and the new one is inserted at the same index, so
            // the order stays the same and the indexes held by other pending listeners still point
            // at their own teachers.
            if(overlayOptions.size()>index){
                overlayOptions.remove(index);
            }
            Bundle exraInfo = new Bundle();
            exraInfo.putBoolean("isme", false);
            View tip = getActivity().getLayoutInflater().inflate(R.layout.tip_teacher, null);
            if(tip!=null&&tinfo!=null){
                if (!TextUtils.isEmpty(tinfo.name)) {
                    ((TextView) tip.findViewById(R.id.tv_name)).setText(tinfo.name.substring(0, 1) + "教练");
                }
                ((ImageView) tip.findViewById(R.id.img_avatar)).setImageBitmap(bmp);
                ((RatingBar) tip.findViewById(R.id.ratingBar)).setRating(tinfo.starLevel / 20.0f);

                OverlayOptions overlay = new MarkerOptions().position(new LatLng(tinfo.lae, tinfo.lge)).
                        icon(BitmapDescriptorFactory.fromView(tip)).zIndex(9).
                        draggable(true).extraInfo(exraInfo);
                overlayOptions.add(index,overlay);
            }else{
                LogUtil.d("mymap", "教练覆盖物实例化失败");
            }
            // The whole map is redrawn from the updated list, one redraw for each avatar that
            // finishes loading.
            mBaiduMap.clear();
            manager.addToMap();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        return false;
    }

    /*********************************** 地图API回调相关***********************************/
    /**
     * 地图加载成功-->添加覆盖物到地图上
     */
    public void onMapLoaded() {
        LogUtil.d("mymap", "地图载入完成-> onMapLoaded");
        // Draws whatever the list holds at this point. If mapDataBind has not run yet, that list
        // is the empty one made in initView.
        manager.addToMap();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {

    }

    /**
     * 只有在屏幕移动状态结束的情况下才去查询地址
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // A settled position is reported and geocoded only when it differs from the last one
        // (LatLng.equals), so a finish event that ends where the map already was starts no new
        // lookup.
        LogUtil.d("mymap","地图状态改变结束-> onMapStatusChangeFinish");
        // 只有移动到一个新位置才触发反解地址事件
        if (movedToLocation == null) {
            movedToLocation = status.target;
            onMoveToNewLocation(status.target);
            // 根据经纬度反解地址
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(status.target));
        } else if (!movedToLocation.equals(status.target)) {
            movedToLocation = status.target;
            onMoveToNewLocation(status.target);
            // 根据经纬度反解地址
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(status.target));
        }
    }

    /**
     * 移动到了新的位置抽象方法
     */
    protected abstract void onMoveToNewLocation(LatLng newLocation);

    @Override
    public void onMapStatusChange(MapStatus arg0) {


    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    /**根据经纬度反解地址的结果回调*/
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
        // A null result or any error code returns without calling the subclass, so failed lookups
        // leave the previous address in place.
        if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // The parts are joined with no separator: district "X", street "Y" and number "12" give
        // "XY12".
        onSearchAddressCallBack(res.getAddressDetail().district
                + res.getAddressDetail().street + res.getAddressDetail().streetNumber);
    }

    /**子类要执行的动作*/
    protected abstract void onSearchAddressCallBack(String address);

    /**地图缩放工具*/
    protected void zoomAdd() {
        if (mBaiduMap != null) {
            float maxLevel = mBaiduMap.getMaxZoomLevel();
            float curLevel = mBaiduMap.getMapStatus().zoom;
            // Zooms in by one whole level only if that stays within the maximum. Example: with a
            // maximum of 21, a level of 20 moves to 21, but 20.5 does nothing because 21.5 is over
            // the limit.
            if (curLevel + 1 <= maxLevel) {
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(curLevel + 1);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    protected void zoomSub() {
        if (mBaiduMap != null) {
            float minLevel = mBaiduMap.getMinZoomLevel();
            float curLevel = mBaiduMap.getMapStatus().zoom;
            // The same rule applies when zooming out: with a minimum of 3, a level of 3.5 does
            // nothing because 2.5 is below the limit.
            if (curLevel - 1 >= minLevel) {
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(curLevel - 1);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }


}
