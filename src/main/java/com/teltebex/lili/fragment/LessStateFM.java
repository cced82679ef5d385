/*
 * Shows the logged-in student's current lesson as one of three states: in class, finished, or
 * waiting to start. When the view is first built, restoreQuery asks the server for the student's
 * status, and restoreDispath stores the returned order. It then derives lessStatus, flag_paid and
 * flag_apprased from that response, redraws through refreshView, and calls getSkillInfo to load
 * the skill radar chart. After that, the state changes when the countdown ends (a fresh query), on
 * EventBus events (lesson over, comment done, push operate 9), or when the student ends the lesson
 * from the "更多" popup. initView must run before refreshView, because it assigns every view that
 * refreshView and the listeners write to.
 */
package com.teltebex.lili.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.event.Event_CommonOK;
import com.teltebex.lili.event.Event_LessOver;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.model.OrderDetailInfo;
import com.teltebex.lili.model.PushMessage;
import com.teltebex.lili.model.SkillInfo;
import com.teltebex.lili.model.StatusResult;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.CommonUI;
import com.teltebex.lili.ui.ServiceUI;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.view.DialogAlert;
import com.teltebex.lili.view.LessCountDownTextView;
import com.teltebex.lili.view.PW_More_ForLess;
import com.teltebex.lili.view.SkillChartView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 当前状态为上课中\等待上课\下课三者之一
 */
public class LessStateFM extends BaseFragment implements View.OnClickListener, LessCountDownTextView.onFinishListener {

    /**
     * The inflated root is kept across onCreateView calls, so the layout is inflated, and initView
     * run, only once per fragment instance.
     */
    private View view;
    private TextView title;
    private TextView right_but;
    private SkillChartView mSCVScore;
    private LessCountDownTextView lcdtv_counter_time;
    private TextView tv_less_info, tv_less_type;//课时时间与地点、技能标题
    private TextView tv_sub, tv_appraise;//科目、评价
    private TextView tv_pay;//去支付
    private LinearLayout lay_go_his;
    private TextView tv_msg_none;//无技能评分时的提示
    private PW_More_ForLess pwMore = null;

    /**
     * Only restoreDispath, the Event_LessOver handler and a successful lessOver change this. Until
     * the first status response arrives, refreshView treats the lesson as in class.
     */
    private int lessStatus = 1;//1：上课中；2：已下课；3：等待上课；
    /**
     * Starts true, so the appraise button stays hidden until a status response or event says an
     * appraisal is due.
     */
    private boolean flag_apprased = true;//是否已评价（或无需评价）
    /**
     * Starts true, so the pay button stays hidden until the server reports an unpaid order.
     */
    private boolean flag_paid = true;//是否已付款
    /**
     * Stays null until a status response carries an order. Every handler that reads it checks for
     * null first and shows an "order lost" dialog instead.
     */
    private OrderDetailInfo mOrderCoreData = null;//订单信息

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {// 加载fm_less_state界面
        // A View can have only one parent. On a second creation the cached root is detached from
        // its old container before being returned, otherwise adding it again would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_less_state, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    private void initView() {
        // 弹出更多
        view.findViewById(R.id.img_moremenu).setOnClickListener(this);
        // title
        title = (TextView) view.findViewById(R.id.title);
        right_but = (TextView) view.findViewById(R.id.right_but);
        view.findViewById(R.id.actionbar_right).setOnClickListener(this);
        // 技能统计
        mSCVScore = (SkillChartView) view.findViewById(R.id.scv_score);
        // 当前课时到结束的倒计时
        lcdtv_counter_time = (LessCountDownTextView) view.findViewById(R.id.lcdtv_counter_time);
        // When the countdown finishes, onCountDowninish is called, which may re-query the status.
        lcdtv_counter_time.registerFinishListerner(this);
        // 课时时间与地点
        tv_less_info = (TextView) view.findViewById(R.id.tv_less_info);
        // 技能标题
        tv_less_type = (TextView) view.findViewById(R.id.tv_less_type);
        // 科目
        tv_sub = (TextView) view.findViewById(R.id.tv_sub);
        // 会员-->去支付
        tv_pay = (TextView) view.findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);
        // 会员-->去评价
        tv_appraise = (TextView) view.findViewById(R.id.tv_appraise);
        tv_appraise.setOnClickListener(this);
        // 跳转到技能统计的历史数据
        lay_go_his = (LinearLayout) view.findViewById(R.id.lay_go_his);
        // 无技能评分时的提示
        tv_msg_none = (TextView) view.findViewById(R.id.tv_msg_none);
        // Registered once here, because initView runs only for a new view. onDestroy unregisters
        // it, so the onEventMainThread handlers live as long as the fragment.
        EventBus.getDefault().register(this);//事件监听注册

        // 初始化
        restoreQuery();
        // The popup is used only by the right action-bar button while lessStatus is 1.
        pwMore = new PW_More_ForLess(getActivity(), new MyMoreListener());
    }

    @Override
    public void onClick(View v) {
        // Each branch that needs the order checks mOrderCoreData for null and explains the problem
        // in a dialog instead of crashing.
        switch (v.getId()) {
            case R.id.tv_pay:
                if (mOrderCoreData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderInfo", mOrderCoreData);//订单信息
                    PayOrderFM payOrderFM = new PayOrderFM();
                    payOrderFM.setArguments(bundle);//去支付
                    // Payment here replaces the whole content fragment. The lesson-over prompt
                    // instead shows a PayOrderDFM dialog over this screen.
                    replaceFragment(getFragmentManager(), R.id.contentfragment, payOrderFM);
                } else {
                    DialogUtil.alter(getActivity(), "抱歉", "订单信息丢失，无法支付，请从“我的订单”支付，或者重启应用。",
                            "确定");
                    LogUtil.d("mystatus", "订单信息为null，无法支付！");
                }
                break;
            case R.id.img_moremenu:// 展开 左边菜单
                ((StudentUI) getActivity()).openDrawerLayout();
                break;
            case R.id.actionbar_right:// 点击更多、客服。右按钮
                // The right button's role follows the state: in class (1) it toggles the "更多"
                // popup, and in states 2 and 3 it opens customer service for the current order.
                if (lessStatus == 1) {
                    if (pwMore.isShowing()) {
                        pwMore.dismiss();
                    } else {
                        pwMore.showAsDropDown(v, 0, 0);
                    }
                } else {
                    if (mOrderCoreData != null) {
                        startActivity(new Intent(getActivity(), ServiceUI.class).putExtra("orderId",
                                mOrderCoreData.orderId));
                    } else {
                        DialogUtil.alter(getActivity(), "抱歉", "订单信息丢失，无法提交客服。", "确定");
                        LogUtil.d("mystatus", "订单信息为null，无法提交客服！");
                    }
                }
                break;
            case R.id.tv_appraise:
                // These eleven keys match the bundle built in the Event_LessOver "去评价" callback.
                // Both must stay in step with what CommonUI reads.
                if (mOrderCoreData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", mOrderCoreData.orderId);
                    bundle.putString("coachId", mOrderCoreData.coachId);
                    bundle.putString("studentId", mOrderCoreData.studentId);
                    bundle.putString("carName", mOrderCoreData.carName);
                    bundle.putString("coachName", mOrderCoreData.coachName);
                    bundle.putString("coachStar", mOrderCoreData.coachStar);
                    bundle.putString("coachImg", mOrderCoreData.coachImg);
                    bundle.putString("courseName", mOrderCoreData.courseName);
                    bundle.putString("carNo", mOrderCoreData.carNo);
                    bundle.putString("coachMobile", mOrderCoreData.coachMobile);
                    bundle.putString("dltype", mOrderCoreData.dltype);
                    getActivity().startActivity(
                            new Intent(getActivity(), CommonUI.class).putExtras(bundle));// 上课后的评论页面
                } else {
                    DialogUtil.alter(getActivity(), "抱歉", "订单信息丢失，无法评价，请从“我的订单”评价。", "确定");
                    LogUtil.d("mystatus", "订单信息为null，无法评价！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 倒计时结束的事件监听
     */
    @Override
    public void onCountDowninish() {
        LogUtil.d("mystatus", "倒计时结束，当前状态：" + lessStatus);
        // Only the in-class and waiting states re-query when the timer runs out. In the finished
        // state (2) the timer was stopped with over(), so nothing follows.
        if (lessStatus == 1) {//如果当前是上课中，则要请求状态查询，重新定义状态
            restoreQuery();
        }
        if (lessStatus == 3) {//如果当前是等待上课，则要请求状态查询，重新定义状态
            restoreQuery();
        }
    }

    /**
     * 恢复状态机
     */
    public void restoreQuery() {
        // If activeCheck() is false, no request is sent and all state stays as it was.
        if (!activeCheck()) {
            return;
        }
        final String studentId = UserData.getUserId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", studentId);
        param.put("userType", "2");// userType（十进制字符串）:2 学员
        HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/status", param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("mystatus", "状态返回：" + response);
                        // Only a successful parse reaches restoreDispath, so a failed or malformed
                        // reply leaves the current state on screen.
                        GsonUtil.parse(getActivity(), response, StatusResult.class,
                                new GsonUtil.ParseListener<StatusResult>() {
                                    @Override
                                    public void operateSuccess(StatusResult t) {
                                        restoreDispath(t);
                                    }
                                }, false);
                    }
                }, new HttpFreeErrorListener());
    }

    /**
     * 状态恢复之后的数据处理
     *
     * @param t
     */
    private void restoreDispath(StatusResult t) {
        // A waiting-payment order takes precedence over data.orderVo and always marks the lesson
        // unpaid. Otherwise payState decides: 1 or 9 means paid, so for example payState 0 gives
        // flag_paid false. If neither order is present, the previous order and flag are kept.
        if (t.wait.waitPay != null) {
            flag_paid = false;
            mOrderCoreData = t.wait.waitPay;
        } else if (t.data != null && t.data.orderVo != null) {
            mOrderCoreData = t.data.orderVo;
            if (t.data.orderVo.payState == 1 || t.data.orderVo.payState == 9) {
                flag_paid = true;
            } else {
                flag_paid = false;
            }
        }
        // Server state maps as follows: 0 becomes 2 (finished), 1 and 4 become 1 (in class), and 5
        // becomes 3 (waiting). Any other value, or a missing data block, leaves lessStatus
        // unchanged.
        if (t.data != null) {
            switch (t.data.state) {
                case 0:// 学员已下课
                    lessStatus = 2;
                    break;
                case 1:// 学员正在上课
                    lessStatus = 1;
                    break;
                default:
                    break;
                case 4:// 学员正在上课
                    lessStatus = 1;
                    break;
                case 5:// 学员等待上课
                    lessStatus = 3;
                    break;
            }
        }
        if (mOrderCoreData != null) {
            // Order states 6 and 7 count as already appraised, which hides the button. Any other
            // order state makes an appraisal due. With no order, the flag keeps its last value.
            if (mOrderCoreData.orderState == 6 || mOrderCoreData.orderState == 7) {
                flag_apprased = true;
            } else {
                flag_apprased = false;
            }
        }
        // The state views are redrawn before the order texts are filled, so the countdown restarts
        // even if the text formatting below differs.
        refreshView();
        if (mOrderCoreData != null) {
            tv_sub.setText(mOrderCoreData.courseName);// 科目信息
            tv_less_type.setText("我的" + mOrderCoreData.courseName + "技能");
            // pstart and pend are treated as millisecond timestamps. The result reads as the
            // month-day and start time, then " - " and the end time, with the address added on a
            // second line only when it is non-empty.
            tv_less_info.setText(DateUtil.getMonthDay(new Date(mOrderCoreData.pstart))
                    + " " + DateUtil.getHourMinute(new Date(mOrderCoreData.pstart))
                    + " - " + DateUtil.getHourMinute(new Date(mOrderCoreData.pend)));// 时间
            if (!TextUtils.isEmpty(mOrderCoreData.learnAddr)) {
                tv_less_info.setText(tv_less_info.getText() + "\n" + mOrderCoreData.learnAddr);// 地点
            }
            // The skill request is sent only when an order is known, because it needs the order's
            // studentId and courseId.
            getSkillInfo(mOrderCoreData.studentId, mOrderCoreData.courseId);// 普通技能
        } else {
            if (lessStatus == 2) {
                LogUtil.d("mystatus", "下课的订单信息为null");
                refreshView();
            }
        }
    }

    /**
     * 评论成功的事件监听，已下课且已付款时跳转页面
     *
     * @param commentEvent
     */
    public void onEventMainThread(Event_CommonOK commentEvent) {
        // After a successful comment, a finished and paid lesson leaves this screen for
        // StudentFragment. In every other case the appraise button is just hidden.
        if (lessStatus == 2) {
            if (flag_paid) {
                replaceFragment(getFragmentManager(), R.id.contentfragment, new StudentFragment());
            } else {
                flag_apprased = true;
                refreshView();
            }
        } else {
            // 其他状态都不跳转
            flag_apprased = true;
            refreshView();
        }
    }

    /**
     * 下课事件监听。未支付则提示去支付，否则未评价则提示去评价
     *
     * @param event
     */
    public void onEventMainThread(Event_LessOver event) {
        // The lesson is forced to finished locally, without asking the server. Payment is prompted
        // before appraisal, so at most one of the two dialogs appears.
        lessStatus = 2;
        refreshView();
        if (!flag_paid) {
            if (mOrderCoreData != null) {
                DialogUtil.alter(getActivity(), "下课提醒", "您的订单下课时间到啦！", "去支付", true, true,
                        new DialogAlert.ClickCBListener() {
                            @Override
                            public void callback() {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("orderInfo", mOrderCoreData);
                                PayOrderDFM payOrderDlg = new PayOrderDFM();
                                payOrderDlg.setArguments(bundle);
                                // The dialog keeps this fragment underneath, unlike tv_pay, which
                                // replaces it with PayOrderFM.
                                payOrderDlg.show(getFragmentManager(), "PayOrderDFM");
                            }
                        });
            } else {
                DialogUtil.alter(getActivity(), "抱歉", "订单信息丢失，无法去支付，请重新登录或者去“我的订单”支付。", "确定");
                LogUtil.d("mystatus", "订单信息为null，无法去支付");
            }
        } else if (!flag_apprased) {
            if (mOrderCoreData != null) {
                DialogUtil.alter(getActivity(), "下课提醒", "您的订单下课时间到啦！", "去评价", true, true,
                        new DialogAlert.ClickCBListener() {
                            @Override
                            public void callback() {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", mOrderCoreData.orderId);
                                bundle.putString("coachId", mOrderCoreData.coachId);
                                bundle.putString("studentId", mOrderCoreData.studentId);
                                bundle.putString("carName", mOrderCoreData.carName);
                                bundle.putString("coachName", mOrderCoreData.coachName);
                                bundle.putString("coachStar", mOrderCoreData.coachStar);
                                bundle.putString("coachImg", mOrderCoreData.coachImg);
                                bundle.putString("courseName", mOrderCoreData.courseName);
                                bundle.putString("carNo", mOrderCoreData.carNo);
                                bundle.putString("coachMobile", mOrderCoreData.coachMobile);
                                bundle.putString("dltype", mOrderCoreData.dltype);
                                getActivity().startActivity(
                                        new Intent(getActivity(), CommonUI.class).putExtras(bundle));// 上课后的评论页面
                            }
                        });
            } else {
                DialogUtil.alter(getActivity(), "抱歉", "订单信息丢失，无法去评价，请从“我的订单”评价。", "确定");
                LogUtil.d("mystatus", "订单信息为null，无法去评价");
            }
        }
    }

    /**
     * 消息推送的事件监听，这里只处理第9条
     *
     * @param event
     */
    public void onEventMainThread(PushMessage event) {
        // Only operate 9 is handled. It marks the order as needing no appraisal, so the button
        // disappears even after the lesson ends.
        switch (event.operate) {
            case 9:
                flag_apprased = true;
                refreshView();
                LogUtil.d("mystatus", "收到缺课推送，不让评价");
                break;
            default:
                break;
        }
    }

    /**
     * 更新ui
     */
    public void refreshView() {
        // In each timed branch the countdown is cancelled before it is started, so repeated
        // refreshes never run two timers. The interval is 1000L per tick.
        if (lessStatus == 1) {// 上课中
            title.setText("上课中");
            if (mOrderCoreData != null) {
                lcdtv_counter_time.cancel();
                lcdtv_counter_time.start(mOrderCoreData.timeLeft, 1000L);
            }
            tv_appraise.setVisibility(View.GONE);
            right_but.setText("更多");
        } else if (lessStatus == 2) {// 下课了
            title.setText("已下课");
            // In the finished state the countdown is stopped through over() instead of restarted,
            // which is why onCountDowninish never re-queries from state 2.
            lcdtv_counter_time.over();
            if (flag_apprased) {
                tv_appraise.setVisibility(View.GONE);
            } else {
                tv_appraise.setVisibility(View.VISIBLE);
            }
            right_but.setText("客服");
        } else {// 3
            title.setText("等待上课");
            if (mOrderCoreData != null) {
                if (lessStatus == 3) {
                    lcdtv_counter_time.cancel();
                    // For a waiting lesson the timer starts at timeLeft minus the lesson span
                    // (pend - pstart). For example, timeLeft 5400000 with a 3600000-long lesson
                    // starts the countdown at 1800000.
                    lcdtv_counter_time.start(mOrderCoreData.timeLeft
                                    - (mOrderCoreData.pend - mOrderCoreData.pstart),
                            1000L);
                } else {
                    lcdtv_counter_time.cancel();
                    lcdtv_counter_time.start(mOrderCoreData.timeLeft, 1000L);
                }
            }
            tv_appraise.setVisibility(View.GONE);
            right_but.setText("客服");
        }
        // The pay button hides whenever the lesson is paid. When it is unpaid, the button is shown
        // only outside the waiting state. In state 3 its visibility is left as it was.
        if (flag_paid) {
            tv_pay.setVisibility(View.GONE);
        } else {
            if (lessStatus != 3) {
                tv_pay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 上课中“更多”弹窗的点击监听事件。<br>
     */
    class MyMoreListener implements PW_More_ForLess.MoreListener {
        @Override
        public void take(int type) {
            pwMore.dismiss();
            if (type == Take_LessOver) {
                lessOver();
            } else if (type == Take_Service) {
                if (mOrderCoreData != null) {
                    startActivity(new Intent(getActivity(), ServiceUI.class).putExtra("orderId",
                            mOrderCoreData.orderId));
                } else {
                    DialogUtil.alter(getActivity(), "提示", "该教练号码有误。", "确定");
                    LogUtil.d("mystatus", "订单信息为null，无电话号码！");
                }
            }
        }
    }

    // 获取技能信息
    private void getSkillInfo(String studentId, String courseId) {
        // 科目一与科目二、科目三与科目四的技能是一样的，所以要转化一下
        if (courseId.trim().equals("1") || courseId.trim().equals("2")) {
            courseId = "2";
        }
        if (courseId.trim().equals("3") || courseId.trim().equals("4")) {
            courseId = "3";
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", studentId);
        param.put("userType", "2");// userType（int）:1 教练,2 学员
        param.put("subjectId", courseId);// 科目id（十进制字符串）:1 科目一,2 科目二,3科目三,4科目四

        // The mapped courseId is handed to the listener, so the history dialog opens for the same
        // subject whose scores were drawn.
        HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/skills", param,
                new MySkillListener(courseId), new HttpFreeErrorListener());
    }

    /**
     * 技能信息的解析监听类
     */
    class MySkillListener implements Response.Listener<String> {
        /**
         * Captured at request time, so a later order change does not alter which subject this
         * response's history link opens.
         */
        private String courseId;

        public MySkillListener(String courseId) {
            this.courseId = courseId;
        }

        @Override
        public void onResponse(String response) {
            GsonUtil.parse(getActivity(), response, SkillInfo.class, new GsonUtil.ParseListener<SkillInfo>() {
                @Override
                public void operateSuccess(SkillInfo t) {
                    // An empty or missing result returns early, leaving the chart, history link
                    // and hint as they were.
                    if (t.data == null || t.data.size() <= 0) {
                        return;
                    }
                    // Only the first returned entry is drawn. Its tags and scores are expected to
                    // line up position by position.
                    SkillInfo.Data _data = t.data.get(0);
                    mSCVScore.updateView(_data.tags, _data.scores, 90);//更新雷达图
                    boolean flag_has = false;
                    // A single positive score is enough to show the history link. For example,
                    // scores {0, 0, 3} show it, while all zeros, or no scores at all, show the
                    // no-score hint instead.
                    for (int iScore : _data.scores) {
                        if (iScore > 0) {
                            flag_has = true;
                            break;
                        }
                    }
                    if (flag_has) {
                        lay_go_his.setVisibility(View.VISIBLE);
                        lay_go_his.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EvaluationsDFM gdfm = new EvaluationsDFM(
                                        UserData.getUserId(getActivity()), courseId);
                                gdfm.show(getChildFragmentManager(),
                                        EvaluationsDFM.class.getSimpleName());
                            }
                        });
                        tv_msg_none.setVisibility(View.GONE);
                    } else {
                        lay_go_his.setVisibility(View.GONE);
                        tv_msg_none.setVisibility(View.VISIBLE);
                    }
                }
            }, false);
        }
    }

    /**
     * 上课时----主动下课
     */
    private void lessOver() {
        // The request needs orderId and coachId from the order, so without one the student is told
        // the lesson cannot be ended.
        if (mOrderCoreData == null) {
            LogUtil.d("mystatus", "订单信息null，无法主动下课");
            DialogUtil.alter(getActivity(), "抱歉", "订单信息丢失，无法下课。", "确定");
            return;
        }

        final String studentID = UserData.getUserId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", studentID);
        param.put("userType", String.valueOf(2));// int:1教练，2学员
        param.put("orderId", mOrderCoreData.orderId);
        param.put("coachId", mOrderCoreData.coachId);
        param.put("status", String.valueOf(0));// int:学员下课（0）、上课（1）
        LogUtil.d("mystatus", "下课提交：" + param.toString());
        HttpClientUtil.post(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentID + "/course/status",
                param, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d("mystatus", "主动下课返回：" + response);
                        GsonUtil.parse(getActivity(), response, BaseResult.class,
                                new GsonUtil.ParseListener2<BaseResult>() {
                                    @Override
                                    public void parseComplete(BaseResult t) {
                                        // Code 0 marks the order as state 4 and the lesson as
                                        // finished, then redraws. Code 6001 means the local state
                                        // is out of date, so the full status is re-queried. Any
                                        // other code shows its mapped message.
                                        if (t.code == 0) {
                                            mOrderCoreData.orderState = 4;
                                            lessStatus = 2;
                                            refreshView();
                                        } else if (t.code == 6001) {
                                            LogUtil.d("mystatus", "返回6001错误码，需要重新恢复状态");
                                            restoreQuery();
                                        } else {
                                            // Activity.isDestroyed exists only from API 17
                                            // (JELLY_BEAN_MR1), so older devices fall back to
                                            // isFinishing before showing the dialog.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                if (getActivity().isDestroyed() == false) {
                                                    DialogUtil.alter(getActivity(),
                                                            ServiceCodeUtil.findCodeMsg(t.code));
                                                }
                                            } else {
                                                if (getActivity().isFinishing() == false) {
                                                    DialogUtil.alter(getActivity(),
                                                            ServiceCodeUtil.findCodeMsg(t.code));
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }, new HttpFreeErrorListener());
    }

    @Override
    public void onDestroy() {
        // Pending requests tagged with this fragment are cancelled first, so late responses cannot
        // touch views after destroy. The event handlers and the timer are stopped next.
        HttpClientUtil.cancle(this);
        EventBus.getDefault().unregister(this);//事件注销
        lcdtv_counter_time.cancel();
        super.onDestroy();
    }

    /**
     * 当前状态，供其他类读取
     *
     * @return 1：上课中；2：已下课；3：等待上课
     */
    public int getLessStatus() {
        // Returns the last derived state without querying the server.
        return lessStatus;
    }

    /**
     * 下课后评论是否已完成（或无需评论）
     *
     * @return
     */
    public boolean getFlagApprased() {
        // True also when no appraisal is needed, for example after a push with operate 9 or an
        // order state of 6 or 7.
        return flag_apprased;
    }

    /**
     * 设置是否已付款
     *
     * @param hadPay
     */
    public void setFlagPaid(boolean hadPay) {
        // Only stores the flag and does not redraw. The pay button changes on the next
        // refreshView, and the next status response overwrites the flag when it carries an order.
        this.flag_paid = hadPay;
    }
}
