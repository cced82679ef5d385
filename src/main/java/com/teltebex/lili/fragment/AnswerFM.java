/*
 * Runs the screen shown after an order is placed, driven by a status number that decides what
 * mapDataBind receives and what the cancel button does. init reads lat, lng, orderID, tinfo and an
 * optional restoreStatus from the arguments, then either resumes a stored status or starts the
 * answer countdown. EventBus handlers, live between onCreate and onDestroy, react to push messages
 * and cancel events by changing the status, showing the teacher panel or returning to
 * StudentFragment. The host activity must be StudentUI, because every map rebind and the menu
 * button cast to it.
 */
package com.teltebex.lili.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.mapapi.model.LatLng;
import com.teltebex.lili.R;
import com.teltebex.lili.event.CancelOrderEvent;
import com.teltebex.lili.event.Event_RetryStatus;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.model.PushMessage;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.StudentUI;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AnswerFM extends AnswerMapFM implements View.OnClickListener{
    private View lay_call;
    private ImageView ci_coach_head;
    private TextView tv_coach;
    private ImageView img_call;
    private TextView tv_car_name;
    private TextView tv_car_num;
    private ImageView img_cartype;
    private RatingBar rb_coache;

    private TextView title;

    /**
     * Must stay declared above timer: field initializers run in order, so a later declaration
     * would still be 0 when the timer is built.
     */
    private long timeOutWait = 49;
    /**
     * 2 at start (logged as notifying coaches), 3 when nobody answered, 4 after push operate 6,
     * and 5 once a teacher answered (waiting for class).
     */
    private int status = 2;

    public String lat;
    public String lng;
    public String orderID;
    public TeacherInfo tinfo;

    @Override
    protected void init(View view) {
        // tinfo may be null; waiteLess checks it before filling the teacher panel.
        lat = this.getArguments().getString("lat");
        lng = this.getArguments().getString("lng");
        orderID = this.getArguments().getString("orderID");
        tinfo =(TeacherInfo)getArguments().getSerializable("tinfo");

        lay_call = view.findViewById(R.id.lay_call);
        ci_coach_head = (ImageView)view.findViewById(R.id.ci_coach_head);
        tv_coach = (TextView)view.findViewById(R.id.tv_coach);
        img_call = (ImageView)view.findViewById(R.id.img_call);
        tv_car_name = (TextView)view.findViewById(R.id.tv_car_name);
        tv_car_num = (TextView)view.findViewById(R.id.tv_car_num);
        img_cartype = (ImageView)view.findViewById(R.id.img_cartype);
        rb_coache = (RatingBar)view.findViewById(R.id.rb_coache);

        TextView cancelBut = (TextView) view.findViewById(R.id.right_but);
        cancelBut.setVisibility(View.VISIBLE);
        cancelBut.setText("取消");
        cancelBut.setOnClickListener(this);

        title = ((TextView) view.findViewById(R.id.title));
        title.setVisibility(View.VISIBLE);
        title.setText("等待应答");

        view.findViewById(R.id.img_moremenu).setOnClickListener(this);

        moveTo(lat,lng);

        // restoreStatus must be a decimal integer string, or parseInt throws. Only 2, 3 and 5 are
        // handled; any other value leaves the map centred but unbound, and no restored path starts
        // the countdown.
        String restoreStatus = this.getArguments().getString("restoreStatus");
        if(restoreStatus!=null&&!TextUtils.isEmpty(restoreStatus)){
            status = Integer.parseInt(restoreStatus);
            switch (status){
                case 2:
                    LogUtil.d("mystatus","正在通知教练...");
                    mapDataBind(lat, lng, status,((StudentUI)getActivity()).getTeachers());
                    break;
                case 3:
                    LogUtil.d("mystatus","无人应答");
                    mapDataBind(lat, lng, status,((StudentUI)getActivity()).getTeachers());
                    break;
                case 5:
                    LogUtil.d("mystatus","等待上课");
                    waiteLess();
                    break;
            }
        }else{
            LogUtil.d("mystatus","进入等待应答界面");
            timer.start();
            mapDataBind(lat, lng, status,((StudentUI)getActivity()).getTeachers());
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_but:
                cancel();
                break;
            case R.id.img_moremenu: //伸出左边的侧滑布局
                ((StudentUI) AnswerFM.this.getActivity())
                        .openDrawerLayout();
                break;
        }
    }

    /**
     * Runs 49 × 1000 = 49 000 ms with 1 000 ms ticks that do nothing; only onFinish matters, and
     * it switches to status 3 and rebinds the map.
     */
    private CountDownTimer timer = new CountDownTimer(timeOutWait*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            status = 3;
            mapDataBind(lat, lng, status,((StudentUI)getActivity()).getTeachers());
        }
    };

    private void waiteLess(){
        // Cancelling and nulling the timer stops a pending onFinish from dropping the status back
        // to 3 after an answer; onDestroy relies on the same null check.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        title.setText("等待上课");
        lay_call.setVisibility(View.VISIBLE);
        if(tinfo != null){
            if(!TextUtils.isEmpty(tinfo.headIcon)){
                ImageUtil.getInstance().getImage(getContext(), tinfo.headIcon,
                        ci_coach_head,R.drawable.bg_jiaoliantouxiang, 100, 100,
                        ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
            }
            tv_coach.setText(tinfo.name);
            // starLevel is divided by 20, so 100 shows 5 stars and 70 shows 3.5.
            rb_coache.setRating(tinfo.starLevel/20.0f);
            img_call.setOnClickListener(new CallClickedListener(tinfo.phoneNum));
            img_cartype.setImageResource(CarUtil.getCarIcon(tinfo.carLevel));
            tv_car_name.setText(tinfo.carType);
            tv_car_num.setText(tinfo.carNo);
            // driveType 1 shows the c1 icon; any other value shows c2.
            tv_car_num.setCompoundDrawablesWithIntrinsicBounds((tinfo.driveType==1?R.drawable.popup_idtype_c1:R.drawable.popup_idtype_c2),0,0,0);
            // A route is planned only when both pickup strings are non-empty, and then they must
            // parse as doubles.
            if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
                RoutePlan(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)),new LatLng(tinfo.lae,tinfo.lge));
            }
        }
    }

    /**
     * Captures the phone number when the panel is filled and dials it on each click.
     */
    class CallClickedListener implements View.OnClickListener{
        private String tel;
        public CallClickedListener(String tel) {
            this.tel = tel;
        }
        @Override
        public void onClick(View v) {
            CallUtil.Call(getActivity(),tel);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus delivers events to the onEventMainThread methods below on the main thread, and
        // only from this registration until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Stopping the countdown here keeps onFinish from running after the fragment is gone.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(CancelOrderEvent cancelOrderEvent){
        // Only events built for AnswerFM act here; the event's JSON is never parsed, and the event
        // just triggers the return to StudentFragment.
        if (cancelOrderEvent.isClassName(AnswerFM.class)) {
            LogUtil.d("mystatus","接收到取消订单事件");
            replaceFragment(getFragmentManager(), R.id.contentfragment, new StudentFragment());
        }
    }

    public void onEventMainThread(PushMessage event){
        // operate 1 shows the answering teacher, 2 returns to StudentFragment, 6 sets status 4,
        // and 8 stops the countdown and sets status 3; other values are ignored.
        switch (event.operate){
            case 1:
                status = 5;
                waiteLess();
                break;
            case 2:
                replaceFragment(getFragmentManager(), R.id.contentfragment, new StudentFragment());
                break;
            case 6:
                status = 4;
                mapDataBind(lat, lng, status,((StudentUI)getActivity()).getTeachers());
                break;
            case 8:
                if(timer != null){
                    timer.cancel();
                }
                status = 3;
                mapDataBind(lat, lng, status,((StudentUI)getActivity()).getTeachers());
                break;
        }
    }
    private void cancel(){
        // Status 4 leaves without a request; 5 opens CancelOrderDFM with this fragment's own
        // arguments, so it gets the same orderID, lat, lng and tinfo; every other value sends the
        // cancel request.
        switch (status){
            case 4:
                replaceFragment(getFragmentManager(), R.id.contentfragment, new StudentFragment());
                break;
            case 5://等待上课时，弹出取消订单对话框
                CancelOrderDFM cancelOrderDlgFm = new CancelOrderDFM();
                cancelOrderDlgFm.setArguments(getArguments());
                cancelOrderDlgFm.show(getFragmentManager(), "CancelOrderDFM");
                break;
            default:
                cancelBehind();
                break;
        }
    }

    private void cancelBehind(){
        // The order id goes both into the request path and into the form fields, alongside the
        // user id, userType 2, an empty reason and retype -1.
        String studentId = UserData.getUserId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", studentId);
        param.put("userType", "2");
        param.put("orderId", orderID);
        param.put("reason", "");
        param.put("retype", "-1");
        LogUtil.d("order", "取消订单：" + param.toString());
        HttpClientUtil.post(
                getActivity(),
                "http://203.0.113.10:6666/httpaccess/v1/orders/" + orderID + "/cancel", param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        GsonUtil.parse(getActivity(), response,
                                BaseResult.class, new GsonUtil.ParseListener2<BaseResult>() {
                                    @Override
                                    public void parseComplete(BaseResult t) {
                                        // Code 0 replaces this screen with StudentFragment; 6001
                                        // posts Event_RetryStatus so that the state can be
                                        // restored, and leaves this screen in place; any other
                                        // code shows an alert with ServiceCodeUtil's message.
                                        if (t.code == 0) {
                                            replaceFragment(getFragmentManager(), R.id.contentfragment, new StudentFragment());
                                        }else if (t.code == 6001)
                                        {
                                            LogUtil.d("mystatus", "返回6001错误码，需要重新恢复状态");
                                            EventBus.getDefault().post(new Event_RetryStatus());
                                        }
                                        else {
                                            // Activity.isDestroyed exists only from API 17, so
                                            // older devices check isFinishing instead before
                                            // showing the alert.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                if (!getActivity().isDestroyed())
                                                    DialogUtil.alter(getActivity(),
                                                            ServiceCodeUtil.findCodeMsg(t.code));
                                            } else {
                                                if (!getActivity().isFinishing())
                                                    DialogUtil.alter(getActivity(),
                                                            ServiceCodeUtil.findCodeMsg(t.code));
                                            }
                                        }
                                    }
                                });

                    }

                }, new HttpFreeErrorListener());
    }
}
