/*
 * Shows one on-demand (现约) lesson order for the signed-in student. onCreate builds the views,
 * registers with EventBus and calls query, which fetches the order over HTTP. OrderDetail parses
 * the reply and hands it to bind, which fills the coach, car, lesson and payment sections and
 * picks which of them are visible from orderState and payState. Until bind runs, mOrderDetailInfo
 * is null, and the click handlers read it. The buttons open the pay dialog, a review page, the
 * more-popup or the service page, and a PayOkEvent or Event_CommonOK closes the page.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.event.Event_CommonOK;
import com.teltebex.lili.event.PayOkEvent;
import com.teltebex.lili.fragment.CancelOrderDFM;
import com.teltebex.lili.fragment.PayOrderDFM;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.model.OrderDetailInfo;
import com.teltebex.lili.model.OrderDetailResult;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.view.PW_More_ForOrder;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 现约订单详情页面
 */
public class OrderDetailForNowUI extends BaseUI implements
        OnClickListener {
    private ImageView ci_coach_head;// 头像
    private TextView tv_coach, tv_car_name, tv_car_num, tv_go_commit;// 教练名称、车牌号
    private RatingBar rb_coache, rb_coache_go;// 教练星级
    private ImageView img_call;// 拨号
    private View lay_go_commit;// 是否评价
    private TextView tv_subject, tv_lesstime, tv_hours, tv_money, tv_address; // 课程名称、上课时间、时长、金额
    private View lay_total, lay_sub, lay_paytime, lay_pay, line_pay;//总金额、科目信息、支付信息、支付费用
    private TextView tv_total, tv_paytime, tv_paytotal, tv_pay;//实付金额、支付时间、支付金额、支付按钮
    private TextView right_but;//右侧按钮
    private ImageView img_cartype;
    private PW_More_ForOrder pwMore;
    /**
     * Order last passed to bind. It stays null until a reply with data arrives, and every click
     * branch except back reads it.
     */
    private OrderDetailInfo mOrderDetailInfo = null;
    /**
     * Progress dialog created in query. OrderDetail dismisses it on a reply, and it is also handed
     * to HttpErrorListener for the failure path.
     */
    private DialogFragment dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ac_order_details_now);
        initView();
        // Registered here and unregistered in onDestroy. While registered, the two
        // onEventMainThread methods close the page.
        EventBus.getDefault().register(this);
        query();
    }

    private void initView() {
        ci_coach_head = (ImageView) findViewById(R.id.ci_coach_head);
        tv_coach = (TextView) findViewById(R.id.tv_coach);
        rb_coache = (RatingBar) findViewById(R.id.rb_coache);
        img_call = (ImageView) findViewById(R.id.img_call);
        tv_car_name = (TextView) findViewById(R.id.tv_car_name);
        img_cartype = (ImageView) findViewById(R.id.img_cartype);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);

        lay_go_commit = findViewById(R.id.lay_go_commit);
        lay_go_commit.setOnClickListener(this);
        rb_coache_go = (RatingBar) findViewById(R.id.rb_coache_go);
        tv_go_commit = (TextView) findViewById(R.id.tv_go_commit);

        lay_sub = findViewById(R.id.lay_sub);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_lesstime = (TextView) findViewById(R.id.tv_lesstime);
        tv_hours = (TextView) findViewById(R.id.tv_hours);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_address = (TextView)findViewById(R.id.tv_address);

        lay_total = findViewById(R.id.lay_total);
        tv_total = (TextView) findViewById(R.id.tv_total);

        lay_paytime = findViewById(R.id.lay_paytime);
        tv_paytime = (TextView) findViewById(R.id.tv_paytime);
        tv_paytotal = (TextView) findViewById(R.id.tv_paytotal);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);
        lay_pay = findViewById(R.id.lay_pay);
        line_pay = findViewById(R.id.line_pay);

        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("订单详情");

        TextView back = (TextView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.back);
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        right_but = (TextView) findViewById(R.id.right_but);
        right_but.setVisibility(View.VISIBLE);
        findViewById(R.id.actionbar_right).setOnClickListener(this);
        // The popup is built once and reused for every tap. The user's choice comes back through
        // MyMoreListener.take.
        pwMore = new PW_More_ForOrder(this, new MyMoreListener());
    }

    //支付成功，关闭页面
    public void onEventMainThread(PayOkEvent event){
        finish();
    }
    //浮窗确定取消订单，返回列表
    public void onEventMainThread(Event_CommonOK event){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_go_commit:
            {
                // Order states 6 and 7 open CommonLookUI, and any other state opens CommonUI. Both
                // pages receive the same eleven string extras taken from the loaded order.
                if (mOrderDetailInfo.orderState==7|| mOrderDetailInfo.orderState==6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", mOrderDetailInfo.orderId);//订单Id
                    bundle.putString("coachId", mOrderDetailInfo.coachId);//教练id
                    bundle.putString("studentId", mOrderDetailInfo.studentId);//学员id
                    bundle.putString("carName", mOrderDetailInfo.carName);//车型
                    bundle.putString("coachName", mOrderDetailInfo.coachName);//教练名字
                    bundle.putString("coachStar", mOrderDetailInfo.coachStar);
                    bundle.putString("coachImg", mOrderDetailInfo.coachImg);//教练头像
                    bundle.putString("courseName", mOrderDetailInfo.courseName);//课程名称
                    bundle.putString("carNo", mOrderDetailInfo.carNo);//车牌号
                    bundle.putString("coachMobile", mOrderDetailInfo.coachMobile);//教练电话
                    bundle.putString("dltype", mOrderDetailInfo.dltype);
                    startActivity(new Intent(this, CommonLookUI.class).putExtras(bundle));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", mOrderDetailInfo.orderId);//订单Id
                    bundle.putString("coachId", mOrderDetailInfo.coachId);//教练id
                    bundle.putString("studentId", mOrderDetailInfo.studentId);//学员id
                    bundle.putString("carName", mOrderDetailInfo.carName);//车型
                    bundle.putString("coachName", mOrderDetailInfo.coachName);//教练名字
                    bundle.putString("coachStar", mOrderDetailInfo.coachStar);
                    bundle.putString("coachImg", mOrderDetailInfo.coachImg);
                    bundle.putString("courseName", mOrderDetailInfo.courseName);//课程名称
                    bundle.putString("carNo", mOrderDetailInfo.carNo);//车牌号
                    bundle.putString("coachMobile", mOrderDetailInfo.coachMobile);//教练电话
                    bundle.putString("dltype", mOrderDetailInfo.dltype);
                    startActivity(new Intent(this, CommonUI.class).putExtras(bundle));
                }
            }
                break;
            case R.id.tv_pay: {
                // The whole order is passed as a Serializable under orderInfo.
                // onEventMainThread(PayOkEvent) is what finishes this page afterwards.
                Bundle arguments = new Bundle();
                arguments.putSerializable("orderInfo", mOrderDetailInfo);
                PayOrderDFM payOrderDlg = new PayOrderDFM();
                payOrderDlg.setArguments(arguments);
                payOrderDlg.show(getSupportFragmentManager(), "PayOrderDFM");
            }
                break;
            case R.id.actionbar_right: {
                if (mOrderDetailInfo == null) {
                    break; // the order has not been read yet
                }
                // State 2 gets the more-popup, and each tap toggles it open or closed. Every other
                // state goes straight to ServiceUI with the order id, which matches the label bind
                // puts on right_but.
                if (mOrderDetailInfo.orderState == 2) {
                    if (pwMore.isShowing()) {
                        pwMore.dismiss();
                    } else {
                        pwMore.showAsDropDown(v, 0, 0);
                    }
                } else {
                    startActivity(new Intent(this, ServiceUI.class).putExtra("orderId", mOrderDetailInfo.orderId));
                }
            }
            break;
            case R.id.actionbar_back:
                finish();
                break;
        }

    }

    /**
     * Does nothing when the launching intent has no orderId, which leaves the page unfilled.
     * Otherwise it sends userId, userType 2 and orderId as parameters to the student's
     * single-order endpoint, with the student id also in the path. It shows a progress dialog that
     * the response or error listener takes down.
     */
    private void query() {
        String orderId=getIntent().getStringExtra("orderId");
        if (!TextUtils.isEmpty(orderId)) {
            String studentId= UserData.getUserId(this);
            Map<String, String> param = new HashMap<String, String>();
            param.put("userId", studentId);
            param.put("userType", "2");
            param.put("orderId", orderId);
            dialog = DialogUtil.getProgressDialog(this,"正在获取订单...");
            dialog.show(getSupportFragmentManager(), "");
            HttpClientUtil.get(this,
                    "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/orders/one",
                    param, new OrderDetail(), new HttpErrorListener(this,dialog));
        }
    }

    /**
     * Stores the argument before the null check, so a null argument clears mOrderDetailInfo and
     * changes no view.
     */
    private void bind(OrderDetailInfo info) {
        mOrderDetailInfo = info;
        if (null != mOrderDetailInfo) {
            String coachImg=mOrderDetailInfo.coachImg;
            if(!TextUtils.isEmpty(coachImg)){
                ImageUtil.getInstance().getImage(this, info.coachImg, ci_coach_head, R.drawable.bg_jiaoliantouxiang, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
            }
            tv_coach.setText(mOrderDetailInfo.coachName);
            // coachStar is a numeric string divided by 20, so "80" gives 4 stars. An empty value
            // gives 0.
            rb_coache.setRating(TextUtils.isEmpty(mOrderDetailInfo.coachStar) ? 0 : Float.parseFloat(mOrderDetailInfo.coachStar) / 20);
            tv_car_name.setText(mOrderDetailInfo.carName);
            img_cartype.setImageResource(CarUtil.getCarIcon(mOrderDetailInfo.carImg));
            tv_car_num.setText(mOrderDetailInfo.carNo);
            // A dltype of "1" shows the C1 icon, and any other value shows C2.
            tv_car_num.setCompoundDrawablesWithIntrinsicBounds(
                    mOrderDetailInfo.dltype.equalsIgnoreCase("1") ? R.drawable.popup_idtype_c1 : R.drawable.popup_idtype_c2, 0, 0, 0);
            img_call.setOnClickListener(new CallClickedListener(mOrderDetailInfo.coachMobile));

            tv_subject.setText(mOrderDetailInfo.courseName);
            // An otype 1 order still in state 1 shows a waiting message instead of a time.
            // Otherwise the text is the month, day, hour and minute of pstart, a ~, then the hour
            // and minute of pend.
            if (mOrderDetailInfo.otype == 1 && mOrderDetailInfo.orderState == 1) {
                tv_lesstime.setText("等待教练确认上课");
            } else {
                tv_lesstime.setText(DateUtil.getMonthDayHourMinute(new Date(mOrderDetailInfo.pstart)) + "~" + DateUtil.getHourMinute(new Date(mOrderDetailInfo.pend)));
            }

            tv_hours.setText(info.clzNum + "小时");
            // Amounts are divided by 100 before 元 is appended, so a stored 15000 becomes 150.
            tv_money.setText(info.price / 100 + "元");
            tv_address.setText(info.stuAddr);
            // The branches are tested in order. An order with payState 0 or 2 in states 4 to 7
            // shows the pay section and hides the review row. Failing that, states 4 and 5 show
            // the review row and hide both payment and the lesson block. All remaining states show
            // the review row and the lesson block, with payment hidden.
            if ((mOrderDetailInfo.payState == 0 || mOrderDetailInfo.payState == 2) && (mOrderDetailInfo.orderState == 4 || mOrderDetailInfo.orderState == 5||mOrderDetailInfo.orderState == 6|| mOrderDetailInfo.orderState == 7)) {
                lay_go_commit.setVisibility(View.GONE);
                lay_pay.setVisibility(View.VISIBLE);
                line_pay.setVisibility(View.VISIBLE);
                lay_sub.setVisibility(View.VISIBLE);
                tv_paytotal.setText(info.priceTotal / 100 + "元");

            }else if(mOrderDetailInfo.orderState == 4|| mOrderDetailInfo.orderState == 5){
                lay_go_commit.setVisibility(View.VISIBLE);
                lay_pay.setVisibility(View.GONE);
                line_pay.setVisibility(View.GONE);
                lay_sub.setVisibility(View.GONE);
                rb_coache_go.setRating(TextUtils.isEmpty(mOrderDetailInfo.coachStar) ? 0 : Float.parseFloat(mOrderDetailInfo.coachStar) / 20);
                if (mOrderDetailInfo.orderState==7||  mOrderDetailInfo.orderState==6) {
                    tv_go_commit.setText("");
                }
            } else {
                lay_go_commit.setVisibility(View.VISIBLE);
                lay_pay.setVisibility(View.GONE);
                line_pay.setVisibility(View.GONE);
                lay_sub.setVisibility(View.VISIBLE);
                rb_coache_go.setRating(TextUtils.isEmpty(mOrderDetailInfo.coachStar) ? 0 : Float.parseFloat(mOrderDetailInfo.coachStar) / 20);
                if (mOrderDetailInfo.orderState==7||  mOrderDetailInfo.orderState==6) {
                    tv_go_commit.setText("");
                }
            }
            // This check is independent of the branches above. A payState of 1 also reveals the
            // pay time, from year down to minute, and the paid total, again divided by 100.
            if (mOrderDetailInfo.payState == 1) {
                lay_paytime.setVisibility(View.VISIBLE);
                tv_paytime.setText(DateUtil.getYearMonthDayHourMinute(new Date(info.payTime)));
                lay_total.setVisibility(View.VISIBLE);
                tv_total.setText(info.payTotal / 100 + "元");
            }
            // The label follows the same state test that the actionbar_right click handler uses.
            if (mOrderDetailInfo.orderState == 2) {
                right_but.setText("更多");
            } else {
                right_but.setText("客服");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate and query set up. It passes this activity to HttpClientUtil.cancle,
        // then removes the EventBus registration, and only then runs the base class teardown.
        HttpClientUtil.cancle(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class CallClickedListener implements OnClickListener {
        /**
         * The number is captured when bind runs. A later bind installs a new listener carrying the
         * newer number.
         */
        private String tel;

        public CallClickedListener(String tel) {
            this.tel = tel;
        }

        @Override
        public void onClick(View v) {
            CallUtil.Call(OrderDetailForNowUI.this, tel);
        }
    }

    class OrderDetail implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // Dismisses the progress dialog before parsing. bind runs only from operateSuccess and
            // only when t.data is non-null, so a reply without data leaves the page as it was.
            dialog.dismiss();
            LogUtil.d("order", "现约订单详情：" + response);
            GsonUtil.parse(
                    OrderDetailForNowUI.this,
                    response, OrderDetailResult.class, new GsonUtil.ParseListener<OrderDetailResult>() {
                        @Override
                        public void operateSuccess(OrderDetailResult t) {
                            if (t.data != null) {
                                bind(t.data);
                            }
                        }
                    }
            );
        }

    }

    class MyMoreListener implements PW_More_ForOrder.MoreListener {

        @Override
        public void take(int type) {
            pwMore.dismiss();
            // Every choice first closes the popup. The cancel dialog receives the order id under
            // the key orderID, not the orderId key used elsewhere on this page.
            if (type == Take_LessOver) {
                //更多里面选了“取消订单”，现在显示取消订单的窗口
                CancelOrderDFM cancelOrderDlgFm = new CancelOrderDFM();
                Bundle extra = new Bundle();
                extra.putString("orderID", mOrderDetailInfo.orderId);
                cancelOrderDlgFm.setArguments(extra);
                cancelOrderDlgFm.show(getSupportFragmentManager(), "CancelOrderDFM");
            } else if (type == Take_Service) {
                //更多里面选了“客服”，跳转到客服页面
                startActivity(new Intent(OrderDetailForNowUI.this, ServiceUI.class).putExtra("orderId", mOrderDetailInfo.orderId));
            }
        }
    }
}
