/*
 * Lets the user pay for an order from a fragment placed in the activity's content area. initView
 * binds the serialized order from the arguments. Confirm sends the pay request, and its reply is
 * relayed through the EventBus so the main thread can start Alipay, or build and sign a WeChat
 * PayReq, for the checked method. An Alipay success only shows a toast and posts PayOkEvent, so
 * the screen stays in place; the back control replaces it with LessStateFM for the same order. Bus
 * registration lasts from onCreate to onDestroy.
 */
package com.teltebex.lili.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltebex.lili.App;
import com.teltebex.lili.R;
import com.teltebex.lili.event.PayOkEvent;
import com.teltebex.lili.model.OrderDetailInfo;
import com.teltebex.lili.pay.alibaba.AliPayResultEvent;
import com.teltebex.lili.pay.alibaba.AlipayTool;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.ResourceUtil;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.wxapi.MD5;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 支付订单
 *
 */
public class PayOrderFM extends BaseFragment implements View.OnClickListener{

    // 教练头像
    private ImageView ci_coach_head;
    // 教练名称
    private TextView tv_coach;
    private RatingBar rb_coache;

    /**
     * 拨打电话
     */
    private ImageView img_call;

    /**
     * 车型名称
     */
    private TextView tv_car_name;

    /**
     * 车类型
     */
    private ImageView img_cartype;

    /**
     * 车牌号
     */
    private TextView tv_car_num;

    /**
     * 课程名称
     */
    private TextView tv_courseName;

    /**
     *  订单金额
     */
    private TextView tv_ordertotal;

    /**
     * 支付金额
     */
    private TextView tv_total;

    /**
     * 确定支付
     */
    private TextView tv_confirm;

    /**
     * 支付方式
     */
    private RadioGroup rg_pay;

    /**
     * Inflated once and reused when the fragment's view is recreated, so the order is bound only
     * on the first creation.
     */
    private View view;

    private TextView title;

    private TextView back;

    /**
     * Progress dialog for the pending pay request; it is dismissed and cleared by whichever of the
     * reply handler or the error listener runs.
     */
    private DialogFragment dialog = null;

    /**
     * Set from the arguments in initView; both startPay and the back handler read it.
     */
    private OrderDetailInfo orderInfo = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_pay, container, false);
            initView();
        } else {
            // A reused view can still belong to its previous container, and a view may have only
            // one parent, so it is removed from that container first.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; between the two calls, the
        // onEventMainThread methods receive posted events.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        back = (TextView) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.back);
        // The back container's click is routed to onClick, which navigates to LessStateFM.
        view.findViewById(R.id.actionbar_back).setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(ResourceUtil.getString(getActivity(), R.string.pay_order));

        ci_coach_head = (ImageView) view.findViewById(R.id.ci_coach_head);
        tv_coach = (TextView) view.findViewById(R.id.tv_coach);
        rb_coache = (RatingBar) view.findViewById(R.id.rb_coache);
        img_call = (ImageView) view.findViewById(R.id.img_call);
        tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
        img_cartype = (ImageView) view.findViewById(R.id.img_cartype);
        tv_car_num = (TextView) view.findViewById(R.id.tv_car_num);
        tv_courseName = (TextView) view.findViewById(R.id.tv_courseName);
        tv_ordertotal = (TextView) view.findViewById(R.id.tv_ordertotal);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        rg_pay = (RadioGroup) view.findViewById(R.id.rg_pay);


        // With no "orderInfo" argument, the bound views keep their layout contents.
        orderInfo = (OrderDetailInfo) getArguments().getSerializable("orderInfo");
        if (orderInfo != null) {
            String coachImg = orderInfo.coachImg;
            if (!TextUtils.isEmpty(coachImg)) {
                ImageUtil.getInstance().getImage(getActivity(), coachImg, ci_coach_head, R.drawable.leftbar_touxiang, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
            }
            tv_coach.setText(orderInfo.coachName);
            // The score is scaled by 1/20, so for example 60 gives 3 stars; an empty score gives
            // 0.
            rb_coache.setRating((TextUtils.isEmpty(orderInfo.coachStar) ? 0 :  Float.parseFloat(orderInfo.coachStar)) / 20);
            tv_car_name.setText(orderInfo.carName);
            img_cartype.setImageResource(CarUtil.getCarIcon(orderInfo.carImg));
            tv_car_num.setText(orderInfo.carNo);
            // The C1 badge is shown only for a dltype equal to "1" ignoring case; anything else
            // gets the C2 badge.
            tv_car_num.setCompoundDrawablesWithIntrinsicBounds(orderInfo.dltype.equalsIgnoreCase("1") ? R.drawable.popup_idtype_c1 : R.drawable.popup_idtype_c2, 0, 0, 0);
            img_call.setOnClickListener(new CallClickedListener(orderInfo.coachMobile));
            tv_courseName.setText(orderInfo.courseName);
            try {
                // The label shows payTotal divided by 100 with 元; the request still sends the raw
                // payTotal, so 5000 appears as 50 yuan.
                tv_total.setText(orderInfo.payTotal / 100 + "元");
                tv_ordertotal.setText(orderInfo.payTotal / 100 + "元");
            } catch (Exception e) {
                tv_total.setText("");
                tv_ordertotal.setText("");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Requests start only for Alipay and WeChat; balance and UnionPay show a not-open
                // notice, and an empty selection (-1) prompts the user to pick a method.
                switch (rg_pay.getCheckedRadioButtonId()) {
                    case R.id.rb_balance_pay:
                        DialogUtil.alter(getActivity(), "该功能暂未开放!");
                        break;
                    case R.id.rb_ali_pay:
                        startPay("zhifubao");
                        break;
                    case R.id.rb_wx_pay:
                        startPay("weixin");
                        break;
                    case R.id.rb_union_pay:
                        DialogUtil.alter(getActivity(), "该功能暂未开放!");
                        break;
                    default:
                        DialogUtil.alter(getActivity(), "请选择支付方式!");
                        break;
                }
                break;
            case R.id.actionbar_back:
                // Builds a LessStateFM for this order's id and swaps it into R.id.contentfragment
                // through BaseFragment's replaceFragment; orderInfo has to be set at this point.
                Bundle extra = new Bundle();
                extra.putString("orderId", orderInfo.orderId);
                LessStateFM lessFM = new LessStateFM();
                lessFM.setArguments(extra);
                replaceFragment(getFragmentManager(), R.id.contentfragment, lessFM);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps the Alipay status to a toast: 9000 is success, 8000 is pending confirmation, and
     * anything else is failure.
     */
    public void onEventMainThread(AliPayResultEvent payResult) {
        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            ToastUtils.showToast(getActivity(), "支付成功");
            // No navigation happens here on success; the PayOkEvent tagged with PayOrderFM.class
            // is left for other subscribers to act on.
            EventBus.getDefault().post(new PayOkEvent(PayOrderFM.class));
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                ToastUtils.showToast(getActivity(), "支付结果确认中");
            } else {
                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                ToastUtils.showToast(getActivity(), "支付失败");

            }
        }
    }

    /**
     * Main-thread handler for the server reply. It hides the progress dialog before parsing, so an
     * error code still clears it.
     */
    public void onEventMainThread(PayOrderEvent payResult) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        Gson gson = new Gson();
        JsonObject resultJson = gson.fromJson(payResult.result, JsonObject.class);
        // The reply has to be a JSON object holding "code"; only "0" continues to a payment SDK.
        String code = resultJson.get("code").getAsString();
        if (code.equals("0")) {
            // The SDK is chosen from the radio button checked now, not the one checked when the
            // request was sent.
            switch (rg_pay.getCheckedRadioButtonId()) {
                case R.id.rb_balance_pay:
                    break;
                case R.id.rb_ali_pay:
                    // The Alipay "data" member is a string handed directly to AlipayTool.pay.
                    AlipayTool.pay(getActivity(), resultJson.get("data").getAsString());
                    break;
                case R.id.rb_wx_pay:
                    // The WeChat "data" member is an object; only its prepay_id is used.
                    JsonObject data = resultJson.get("data").getAsJsonObject();
                    String prepay_id =data.get("prepay_id").getAsString();
                    wxPay(prepay_id);
                    break;
                case R.id.rb_union_pay:
                    break;
                default:
                    DialogUtil.alter(getActivity(), "请选择支付方式!");
            }
        } else {
            // Non-zero codes are converted with Integer.valueOf and looked up in ServiceCodeUtil
            // to get the alert text.
            DialogUtil.alter(getActivity(), ServiceCodeUtil.findCodeMsg(Integer.valueOf(code)));
        }
    }

    /**
     * Sends the payment request with a progress dialog shown; useCoupon and couponId are fixed at
     * "0" and userType at "2", and the student and coach ids also appear in the path.
     */
    private void startPay(String payMethod) {
        dialog = DialogUtil.getProgressDialog(getActivity(), "正在提交支付订单...");
        dialog.show(getFragmentManager(), "");
        Map<String, String> param = new HashMap<>();
        param.put("userId", orderInfo.studentId);
        param.put("orderId", orderInfo.orderId);
        param.put("coachId", orderInfo.coachId);
        param.put("money", String.valueOf(orderInfo.payTotal));
        param.put("payMethod", payMethod);
        param.put("useCoupon", "0");
        param.put("couponId", "0");
        param.put("userType", "2");

        HttpClientUtil.post(getActivity(), "http://203.0.113.10:6666/httpaccess/v1/students/" + orderInfo.studentId + "/pay" + "/" + orderInfo.coachId,
                param, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Posting the response to the bus moves its handling to
                        // onEventMainThread(PayOrderEvent).
                        EventBus.getDefault().post(new PayOrderEvent(response));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Since no PayOrderEvent arrives after a failure, this is where the
                        // progress dialog is closed; the error itself goes on the bus.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        EventBus.getDefault().post(error);
                    }
                });

    }

    /**
     * Builds the PayReq for the given prepay id, adds a new nonce and timestamp, signs it, and
     * sends it with the application's wxApi.
     */
    private void wxPay(String prepay_id) {
        PayReq req = new PayReq();
        req.appId			= "YOUR_WX_APP_ID";
        req.partnerId		= "YOUR_WX_PARTNER_ID";
        req.prepayId		= prepay_id;
        req.packageValue	= "Sign=WXPay";
        req.nonceStr		= genNonceStr();
        req.timeStamp		= String.valueOf(genTimeStamp());

        // Fields are concatenated in alphabetical key order as key=value pairs, the key is
        // appended, and the MD5 result is upper-cased; any change to order or content gives a
        // different sign.
        req.sign = MD5.getMessageDigest(("appid=" + req.appId
                + "&noncestr=" + req.nonceStr
                +"&package=" + req.packageValue
                + "&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId
                + "&timestamp=" + req.timeStamp
                + "&key=YOUR_WX_API_KEY").getBytes()).toUpperCase();

        ((App) getActivity().getApplicationContext()).wxApi.sendReq(req);
    }

    private String genNonceStr() {
        Random random = new Random();
        // Hashes a random number in the range 0 to 9999 into the nonce string.
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Whole seconds; the milliseconds are dropped by integer division.
        return System.currentTimeMillis() / 1000;
    }


    /**
     * 拨号
     */
    class CallClickedListener implements View.OnClickListener {
        /**
         * Phone number fixed at construction and dialed through CallUtil.Call when the call icon
         * is tapped.
         */
        private String tel;

        public CallClickedListener(String tel) {
            this.tel = tel;
        }

        @Override
        public void onClick(View v) {
            CallUtil.Call(getActivity(), tel);
        }
    }

    /**
     * Wraps the response text so it can travel over the EventBus from the Volley callback to the
     * main-thread handler.
     */
    public class PayOrderEvent {
        public String result;

        public PayOrderEvent(String result) {
            this.result = result;
        }
    }
}
