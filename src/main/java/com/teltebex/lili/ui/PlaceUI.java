/*
 * Shows the time, place and coach for one planned lesson, read from the MyTeacherInfo under tinfo
 * and the CoachesPlanInfo under plan in the launching intent. onCreate runs initView, initMap and
 * bindInputInfo in that order, because binding needs both the views and the map handle to place
 * the marker. onPause, onResume and onDestroy pass the lifecycle on to the map view. The only
 * click handled is back.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.teltebex.lili.R;
import com.teltebex.lili.model.CoachesPlanInfo;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.ImageUtil;

import java.util.Date;

/**
 * 上课地点地图
 */
public class PlaceUI extends BaseUI implements OnClickListener {
    private MapView mMapView;
    /**
     * Set in initMap. moveToCurrentPoint checks it for null before drawing.
     */
    private BaiduMap mBaiduMap;
    private ImageView ci_coach_head;//头像
    private TextView tv_coach, tv_car_name, tv_car_num, tv_course_name, tv_course_time; //教练名称、车牌号、课程名称、时间
    private RatingBar rb_coache;//教练星级
    private ImageView img_call;//拨号
    private TextView back, title;
    private ImageView img_cartype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ac_place);
        initView();
        initMap();
        bindInputInfo();
    }

    private void initView() {
        back = (TextView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.back);
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("课程信息");

        ci_coach_head = (ImageView) findViewById(R.id.ci_coach_head);
        tv_coach = (TextView) findViewById(R.id.tv_coach);
        rb_coache = (RatingBar) findViewById(R.id.rb_coache);
        img_call = (ImageView) findViewById(R.id.img_call);
        tv_car_name = (TextView) findViewById(R.id.tv_car_name);
        img_cartype = (ImageView) findViewById(R.id.img_cartype);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_course_time = (TextView) findViewById(R.id.tv_course_time);
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 隐藏地图自带的缩放控件
        View child;
        View zoom = null;
        // Scans the map view's direct children for its ZoomControls and stops at the first one
        // found.
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        // Besides hiding the zoom controls and the compass, this removes whatever child sits at
        // index 1 of the map view.
        mMapView.removeViewAt(1);
    }

    private void bindInputInfo() {
        Intent i = getIntent();
        MyTeacherInfo tinfo = (MyTeacherInfo) i.getExtras().getSerializable("tinfo");
        CoachesPlanInfo plan = (CoachesPlanInfo) i.getExtras().getSerializable("plan");
        // Both extras must be present, or nothing is bound. Any exception while binding is caught
        // and printed, which leaves the later views in this block unfilled. A carImg that is not a
        // number is one such case.
        if(tinfo!=null&&plan!=null){
            try {
                String coachImg=tinfo.headIcon;
                if(!TextUtils.isEmpty(coachImg)){
                    ImageUtil.getInstance().getImage(this, coachImg, ci_coach_head,
                            R.drawable.bg_jiaoliantouxiang, 100, 100, ImageView.ScaleType.CENTER_CROP,
                            Bitmap.Config.RGB_565, null);
                }
                tv_coach.setText(tinfo.name);

                // starLevel is divided by 20 for the rating bar, so 80 gives 4 stars.
                rb_coache.setRating(tinfo.starLevel / 20);
                img_call.setOnClickListener(new CallClickedListener(tinfo.phoneNum));

                tv_car_name.setText(plan.carName);
                tv_car_num.setText(plan.carNo);
                // Here dltype is compared as the number 1 to pick the C1 icon, and anything else
                // shows C2.
                tv_car_num.setCompoundDrawablesWithIntrinsicBounds(plan.dltype == 1 ? R.drawable.popup_idtype_c1 : R.drawable.popup_idtype_c2, 0, 0, 0);

                tv_course_name.setText(plan.courseName);
                // The text is the start month and day, two spaces, then the start and end hour and
                // minute joined by a dash.
                tv_course_time.setText(DateUtil.getMonthDay(new Date(plan.cstart)) + "  " + DateUtil.getHourMinute(new Date(plan.cstart)) + "-" + DateUtil.getHourMinute(new Date(plan.cend)));
                // lae and lge are passed as latitude and longitude, and the place name becomes the
                // marker label.
                moveToCurrentPoint(plan.lae,plan.lge,plan.placeName);
                if (plan.carImg != null) {
                    img_cartype.setImageResource(CarUtil.getCarIcon(Integer.parseInt(plan.carImg)));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // The map view is hidden before pausing and made visible again in onResume, each paired
        // with the map's own pause and resume.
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
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 将地图移动到定位点
     */
    protected void moveToCurrentPoint(Double lat, Double lng, String address) {
        // Centers on the point at zoom 15 with an animation, then adds a marker drawn from the
        // inflated tip_msg layout showing the address. The marker sits at zIndex 9 and cannot be
        // dragged. If the map is not yet set up, nothing happens.
        if (mBaiduMap != null) {
            LatLng centerLatLng = new LatLng(lat, lng);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, 15);
            if (u != null) {
                mBaiduMap.animateMapStatus(u);
                View tip = getLayoutInflater().inflate(R.layout.tip_msg, null);
                TextView tv_tip_msg = (TextView) tip.findViewById(R.id.tv_tip_msg);
                tv_tip_msg.setText(address);
                OverlayOptions myCurrLocationOverlay = new MarkerOptions().position(centerLatLng).icon(BitmapDescriptorFactory.fromView(tip)).zIndex(9).draggable(false);
                mBaiduMap.addOverlay(myCurrLocationOverlay);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    /**
     * Dials the coach's number captured in bindInputInfo.
     */
    class CallClickedListener implements OnClickListener {
        private String tel;

        public CallClickedListener(String tel) {
            this.tel = tel;
        }

        @Override
        public void onClick(View v) {
            CallUtil.Call(PlaceUI.this, tel);
        }
    }

}
