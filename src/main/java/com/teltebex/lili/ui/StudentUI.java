/*
 * Main student screen: a content-fragment container plus a slide-out side menu. On creation it
 * registers with EventBus, starts background services, loads the student's profile into the menu
 * and asks the server for the student's current status. That status decides which fragment fills
 * the container: a pay-order screen, a lesson-state screen, an answer screen or the default
 * StudentFragment. EventBus events posted elsewhere (order confirmed, lesson ready, payment done,
 * retry, avatar change) later swap or refresh that fragment, and every swap is guarded by
 * activeCheck(). The EventBus registration made in onCreate is released in onDestroy.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltebex.lili.App;
import com.teltebex.lili.R;
import com.teltebex.lili.event.Event_Avatar;
import com.teltebex.lili.event.Event_LessPre;
import com.teltebex.lili.event.Event_Lessing;
import com.teltebex.lili.event.Event_RetryStatus;
import com.teltebex.lili.event.OrderConfimEvent;
import com.teltebex.lili.event.PayOkEvent;
import com.teltebex.lili.fragment.AnswerFM;
import com.teltebex.lili.fragment.LessStateFM;
import com.teltebex.lili.fragment.MySkillDFM;
import com.teltebex.lili.fragment.PayOrderFM;
import com.teltebex.lili.fragment.StudentFragment;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.MyInfo;
import com.teltebex.lili.model.MyInfoResult;
import com.teltebex.lili.model.StatusResult;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.service.GetCommentTagService;
import com.teltebex.lili.service.PostDevInfoService;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.view.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the click listener for every side-menu row, and holds a teacher list that other
 * code can store and read back through setTeachers/getTeachers.
 */
public class StudentUI extends BaseActivity implements View.OnClickListener {

    /**
     * Side-menu avatar view, reloaded when an Event_Avatar arrives.
     */
    private CircleImageView mSlide_img_avatar = null;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mLlSildeMenu;
    private View mView;

    /**
     * Time of the last back press that showed the exit toast; the initial 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    /**
     * Only written by setTeachers, so it stays null until that is called.
     */
    private ArrayList<TeacherInfo> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateCheck();
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        setContentView(R.layout.ac_main);
        // The decor view must be captured before initView, which looks up every menu view through
        // it.
        mView = getWindow().getDecorView();
        initView();

        // The comment-tag service starts only while no hadCommonTag value is stored, but the
        // device-info service starts on every creation.
        if (TextUtils.isEmpty(UserData.read(this, "hadCommonTag"))) {
            startService(new Intent(this, GetCommentTagService.class));
        }
        startService(new Intent(this, PostDevInfoService.class));

        getMyInfo();

        // Both branches end in restoreQuery, because doNotification does nothing else; the extra
        // only chooses the path.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("isnotification"))) {
            doNotification(getIntent());
        } else {
            restoreQuery();
        }


    }


    /**
     * 调用接口，恢复状态
     */
    public void restoreQuery() {

        // 调用恢复状态接口
        String studentId = UserData.getUserId(StudentUI.this);
        // The stored user id is sent both in the URL path and as the userId parameter, with
        // userType fixed at 2. A body that parses with code 0 goes to restoreDispath; malformed
        // JSON, a null result, a non-zero code or a network error all fall back to
        // StudentFragment.
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", studentId);
        param.put("userType", "2");

        HttpClientUtil.get(StudentUI.this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/status", param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("mystatus", "状态恢复：" + response);

                        Gson gson = new Gson();
                        StatusResult t;

                        try {
                            // Gson returns null for an empty body, which the null check below
                            // handles.
                            t = gson.fromJson(response, StatusResult.class);
                        } catch (JsonSyntaxException e) {
                            // Catching the syntax error here sends a malformed body to the default
                            // screen instead of letting the exception escape the callback.
                            if (activeCheck()) {
                                replaceFragment(R.id.contentfragment, new StudentFragment());
                            }
                            return;
                        }

                        if (t == null) {
                            // 状态恢复请求失败，进入默认状态；
                            if (activeCheck()) {
                                replaceFragment(R.id.contentfragment, new StudentFragment());
                            }
                        } else if (t.code == 0) {
                            // 状态恢复成功，恢复状态
                            restoreDispath(t);
                        } else {
                            // 状态恢复请求失败，进入默认状态；
                            if (activeCheck()) {
                                replaceFragment(R.id.contentfragment, new StudentFragment());
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 状态恢复请求失败，进入默认状态；
                        if (activeCheck()) {
                            replaceFragment(R.id.contentfragment, new StudentFragment());
                        }

                    }
                });

    }


    /**
     * 恢复子状态
     *
     * @param t status result
     */
    private void restoreDispath(StatusResult t) {
        // A pending payment takes priority over data.state: for example, state 2 with waitPay
        // present still opens PayOrderFM.
        if (t.wait.waitPay != null) {
            // 存在待支付订单，跳转支付界面；
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderInfo", t.wait.waitPay);
            PayOrderFM payOrderFM = new PayOrderFM();
            payOrderFM.setArguments(bundle);

            if (activeCheck()) {
                replaceFragment(R.id.contentfragment, payOrderFM);
            }
        } else {
            // 无待支付订单，根据state判断跳转哪个页面;

            switch (t.data.state) {
                // States 1, 4 and 5 all open LessStateFM under the key orderId. Without an
                // orderVo, an alert is shown and the current fragment is left in place.
                case 1:
                case 4:
                case 5:
                    if (t.data.orderVo != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", t.data.orderVo.orderId);
                        LessStateFM lessFM = new LessStateFM();
                        lessFM.setArguments(bundle);

                        if (activeCheck()) {
                            replaceFragment(R.id.contentfragment, lessFM);
                        }
                    } else {
                        DialogUtil.alter(StudentUI.this, "抱歉", "抱歉，状态恢复发生接口异常。", "确定");
                    }

                    break;

                // The server state is mapped to a different restore status for AnswerFM: state 2
                // passes 2, state 3 passes 5.
                case 2://跳转AnswerFM
                    restoreAFM(t, 2);
                    break;

                case 3://跳转AnswerFM
                    restoreAFM(t, 5);
                    break;

                // Any other state, for example 0, shows the default screen.
                default://进入默认状态；
                    if (activeCheck()) {
                        replaceFragment(R.id.contentfragment, new StudentFragment());
                    }
                    break;
            }


        }

    }

    /**
     * 跳转到应答界面
     *
     * @param t status result
     * @param amStatus 应答状态
     */
    private void restoreAFM(StatusResult t, int amStatus) {
        // Rebuilds the coach and car details from the order into a TeacherInfo, so AnswerFM gets
        // the same arguments it receives after a fresh order confirmation, plus restoreStatus.
        if (t.data.orderVo != null) {
            TeacherInfo tinfo = new TeacherInfo();
            tinfo.headIcon = t.data.orderVo.coachImg;
            tinfo.name = t.data.orderVo.coachName;
            // A null or empty coachStar becomes 0 without parsing; "4.5" becomes 4.5f.
            tinfo.starLevel = TextUtils.isEmpty(t.data.orderVo.coachStar) ? 0 : Float.parseFloat(t.data.orderVo.coachStar);
            tinfo.phoneNum = t.data.orderVo.coachMobile;
            tinfo.carLevel = t.data.orderVo.carImg;
            tinfo.carType = t.data.orderVo.carName;
            tinfo.carNo = t.data.orderVo.carNo;
            tinfo.lae = t.data.orderVo.lae;
            tinfo.lge = t.data.orderVo.lge;

            Bundle bundle = new Bundle();
            // AnswerFM reads orderID with a capital D, while LessStateFM uses orderId.
            bundle.putString("orderID", t.data.orderVo.orderId);
            bundle.putSerializable("tinfo", tinfo);
            // The numeric coordinates are turned into strings because the order-confirm path also
            // passes lat and lng as strings.
            bundle.putString("lat", String.valueOf(t.data.orderVo.lae));
            bundle.putString("lng", String.valueOf(t.data.orderVo.lge));
            bundle.putString("restoreStatus", String.valueOf(amStatus));

            AnswerFM fm = new AnswerFM();
            fm.setArguments(bundle);

            if (activeCheck()) {
                replaceFragment(R.id.contentfragment, fm);
            }
        } else {
            DialogUtil.alter(StudentUI.this, "抱歉", "抱歉，状态恢复发生接口异常。", "确定");
        }
    }


    /**
     * 友盟升级检测接口
     */
    private void UmengUpdateCheck() {
        //不限于仅在WIFI状态下进行更新检测
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        //关闭增量更新
        UmengUpdateAgent.setDeltaUpdate(false);

        // Starts the update check using the settings made above: the check is not limited to Wi-Fi
        // and delta updates are off.
        UmengUpdateAgent.update(this);
    }

    /**
     * Looks up the drawer, the menu panel and the avatar, and routes the seven menu rows to
     * onClick.
     */
    private void initView() {
        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        mLlSildeMenu = (LinearLayout) mView.findViewById(R.id.ll_slidemenu);
        mSlide_img_avatar = (CircleImageView) mView.findViewById(R.id.img_avatar);
        mView.findViewById(R.id.ll_my_skill).setOnClickListener(this);
        mView.findViewById(R.id.ll_my_coach).setOnClickListener(this);
        mView.findViewById(R.id.lay_myinfo).setOnClickListener(this);
        mView.findViewById(R.id.lay_myorder).setOnClickListener(this);
        mView.findViewById(R.id.lay_my_account).setOnClickListener(this);
        mView.findViewById(R.id.ll_setting).setOnClickListener(this);
        mView.findViewById(R.id.ll_my_msgcenter).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent delivered to the running activity triggers a fresh status query; the
        // intent's contents are not read.
        doNotification(intent);
    }

    private void doNotification(Intent intent) {

        restoreQuery();

    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each row opens its own activity, except the skill row, which shows MySkillDFM as a
        // dialog for the stored user id. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.lay_myinfo://个人信息
                intent = new Intent(this, MyInfoUI.class);
                startActivity(intent);
                break;
            case R.id.lay_myorder://我的订单
                intent = new Intent(this, MyOrdersUI.class);
                startActivity(intent);
                break;
            case R.id.lay_my_account://我的账户
                intent = new Intent(this, MyAccountUI.class);
                startActivity(intent);
                break;

            case R.id.ll_my_skill:
                String userId = UserData.getUserId(this);
                MySkillDFM skillDialog = new MySkillDFM(userId);
                skillDialog.show(getSupportFragmentManager(), "MySkillDialogFragment");
                break;
            case R.id.ll_my_coach:
                intent = new Intent(this, MyTeacherUI.class);
                startActivity(intent);
                break;
            case R.id.ll_my_msgcenter://消息中心
                intent = new Intent(this, MsgHistoryUI.class);
                startActivity(intent);
                break;
            case R.id.ll_setting:
                intent = new Intent(this, SettingUI.class);
                startActivity(intent);
                break;

        }
    }


    /**
     * Toggles rather than only opens: if the menu is already open, it closes.
     */
    public void openDrawerLayout() {
        if (mDrawerLayout.isDrawerOpen(mLlSildeMenu)) {
            mDrawerLayout.closeDrawer(mLlSildeMenu);
        } else {
            mDrawerLayout.openDrawer(mLlSildeMenu);
        }
    }

    /**
     * Does nothing when the menu is already closed.
     */
    public void closeDrawerLayout() {
        if (mDrawerLayout.isDrawerOpen(mLlSildeMenu)) {
            mDrawerLayout.closeDrawer(mLlSildeMenu);
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first. Otherwise a second press within 2000 ms exits. Example: a
        // press at 10000 ms (exitTime 0) shows the toast and sets exitTime to 10000; a press at
        // 11500 gives a difference of 1500, so it exits; a press at 12500 instead would give 2500
        // and show the toast again.
        if (mDrawerLayout.isDrawerOpen(mLlSildeMenu)) {
            mDrawerLayout.closeDrawer(mLlSildeMenu);
        } else if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showToast(StudentUI.this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            // Broadcasts the exit action locally before finishing, so any other component
            // listening for it can close too.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.teltebex.lili.exit"));
            super.onBackPressed();
        }
    }


    public void setTeachers(ArrayList<TeacherInfo> data) {
        this.data = data;
    }

    public ArrayList<TeacherInfo> getTeachers() {
        return data;
    }

    /**
     * Fetches the profile for the stored user id; failures go to HttpFreeErrorListener and a
     * success is parsed by MyInfoListener.
     */
    private void getMyInfo() {
        String studentId = UserData.getUserId(StudentUI.this);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", studentId);//用户id
        param.put("userType", "2");

        HttpClientUtil.get(StudentUI.this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId, param,
                new MyInfoListener(), new HttpFreeErrorListener());
    }

    private class MyInfoListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            LogUtil.d("upload", "个人信息：" + response);
            // Binds the menu only when the parsed result carries data; otherwise the menu keeps
            // its layout defaults.
            GsonUtil.parse(StudentUI.this, response, MyInfoResult.class, new GsonUtil.ParseListener<MyInfoResult>() {

                @Override
                public void operateSuccess(MyInfoResult t) {
                    if (t.data != null) {
                        bindMyInfo(t.data);
                    }
                }
            }, false);
        }
    }

    /**
     * Fills the side menu from the profile and caches its fields in UserData and the app data, so
     * other screens can read them without another request.
     */
    private void bindMyInfo(MyInfo myInfo) {
        if (myInfo != null) {
            TextView tv_name = (TextView) findViewById(R.id.tv_menu_name);
            // A missing name shows a fixed default label instead of an empty field.
            if (TextUtils.isEmpty(myInfo.name)) {
                tv_name.setText("喱喱同学");
            } else {
                tv_name.setText(myInfo.name);
            }
            TextView tv_phone = (TextView) findViewById(R.id.tv_menu_phone);
            tv_phone.setText(myInfo.phoneNum);

            TextView tv_isreal = (TextView) findViewById(R.id.tv_isreal);
            // A checkIdState outside 0 to 3 leaves the label's text unchanged.
            switch (myInfo.checkIdState) {
                case 0://0--未认证
                    tv_isreal.setText("未认证");
                    break;
                case 1://1--认证中
                    tv_isreal.setText("认证中");
                    break;
                case 2://2--已认证
                    tv_isreal.setText("已认证");
                    break;
                case 3://3--认证失败
                    tv_isreal.setText("认证失败");
                    break;
            }

            TextView tv_importsrc = (TextView) findViewById(R.id.tv_importsrc);
            // The import source is shown only when isImport is exactly "1"; in any other case the
            // view's visibility is not changed.
            if (!TextUtils.isEmpty(myInfo.isImport) && myInfo.isImport.equals("1")) {//导入的数据（1--是），显示导入的来源
                tv_importsrc.setVisibility(View.VISIBLE);
                tv_importsrc.setText(myInfo.importSrc);
            }

            //把个人信息保存到application中
            App.getAppData().setUserId(myInfo.studentId);
            // The user id is set first so that the saved app data holds it.
            App.getAppData().saveData(this);

            UserData.write(this, "avatar", myInfo.headIcon);
            UserData.write(this, "name", myInfo.name);
            UserData.write(this, "phone", myInfo.phoneNum);
            UserData.write(this, "sex", myInfo.sex);
            UserData.write(this, "address", myInfo.hometown);
            // checkIdState is stored as text, for example 2 becomes "2".
            UserData.write(this, "checkIdState", String.valueOf(myInfo.checkIdState));
            UserData.write(this, "sid", myInfo.idNumber);

            ImageView img_avatar = (ImageView) findViewById(R.id.img_avatar);

            // An empty headIcon keeps the current image. Otherwise the image is loaded at 200 by
            // 200 in RGB_565, with the drawable as placeholder.
            if (!TextUtils.isEmpty(myInfo.headIcon)) {
                ImageUtil.getInstance().getImage(this, myInfo.headIcon, img_avatar, R.drawable.leftbar_touxiang, 200, 200, ImageView.ScaleType.CENTER_CROP,
                        Bitmap.Config.RGB_565, null);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Opens AnswerFM for a newly confirmed order. Unlike restoreAFM, no restoreStatus is passed.
     */
    public void onEventMainThread(OrderConfimEvent event) {
        Log.d("mystatus", "接收订单成功事件");

        // All four fields are required; if any is missing, an alert is shown and the current
        // fragment stays.
        if (TextUtils.isEmpty(event.orderID)
                || TextUtils.isEmpty(event.lat)
                || TextUtils.isEmpty(event.lng)
                || event.tinfo == null) {
            DialogUtil.alter(StudentUI.this,
                    "抱歉", "抱歉，订单提交发生接口异常，请关闭应用，重新打开，恢复状态。", "确定");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("orderID", event.orderID);
        bundle.putSerializable("tinfo", event.tinfo);
        bundle.putString("lat", event.lat);
        bundle.putString("lng", event.lng);

        AnswerFM fm = new AnswerFM();
        fm.setArguments(bundle);

        if (activeCheck()) {
            replaceFragment(R.id.contentfragment, fm);
        }
    }


    public void onEventMainThread(Event_LessPre event) {
        // The lesson fragment is found by a tag equal to LessStateFM's class name. If one is
        // present, it re-queries in place; if none is found, or the tag holds another type, a new
        // LessStateFM replaces the content.
        Fragment fm = getSupportFragmentManager().findFragmentByTag(LessStateFM.class.getName());
        if (fm == null) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", event.orderId);
            LessStateFM lessFM = new LessStateFM();
            lessFM.setArguments(bundle);
            if (activeCheck()) {
                replaceFragment(R.id.contentfragment, lessFM);
            }
        } else if (fm instanceof LessStateFM) {
            LessStateFM lessStateFM = (LessStateFM) fm;
            lessStateFM.restoreQuery();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", event.orderId);
            LessStateFM lessFM = new LessStateFM();
            lessFM.setArguments(bundle);
            if (activeCheck()) {
                replaceFragment(R.id.contentfragment, lessFM);
            }
        }
    }

    /**
     * 跳转至学习界面
     */
    public void onEventMainThread(Event_Lessing event) {
        // Same lookup as for Event_LessPre, but an existing LessStateFM re-queries only when its
        // lesson status is 3; any other status leaves it untouched.
        Fragment fm = getSupportFragmentManager().findFragmentByTag(LessStateFM.class.getName());
        if (fm == null) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", event.orderId);
            LessStateFM lessFM = new LessStateFM();
            lessFM.setArguments(bundle);
            if (activeCheck()) {
                replaceFragment(R.id.contentfragment, lessFM);
            }
        } else if (fm instanceof LessStateFM) {
            LessStateFM lessStateFM = (LessStateFM) fm;
            if (lessStateFM.getLessStatus() == 3) {
                lessStateFM.restoreQuery();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", event.orderId);
            LessStateFM lessFM = new LessStateFM();
            lessFM.setArguments(bundle);
            if (activeCheck()) {
                replaceFragment(R.id.contentfragment, lessFM);
            }
        }
    }


    /**
     * 修改头像
     */
    public void onEventMainThread(Event_Avatar event) {
        // The event key is used directly as the image source; an empty key is ignored.
        if (!TextUtils.isEmpty(event.key)) {
            ImageUtil.getInstance().getImage(this, event.key, mSlide_img_avatar,
                    R.drawable.leftbar_touxiang, 200, 200, ImageView.ScaleType.CENTER_CROP,
                    Bitmap.Config.RGB_565, null);
        }
    }


    /**
     * 状态恢复重试
     */
    public void onEventMainThread(Event_RetryStatus event) {
        // Re-runs the whole status query, with the same fallbacks as at startup.
        restoreQuery();
    }


    public void onEventMainThread(PayOkEvent event) {
        // With no lesson fragment present, the full status query decides the screen. A lesson
        // fragment whose status is 2 and that is already appraised gives way to StudentFragment;
        // any other lesson fragment is marked paid and redrawn in place.
        Fragment fm = getSupportFragmentManager().findFragmentByTag(LessStateFM.class.getName());
        if (fm == null) {
            restoreQuery();
        } else if (fm instanceof LessStateFM) {
            LessStateFM lessStateFM = (LessStateFM) fm;
            if (lessStateFM.getLessStatus() == 2 && lessStateFM.getFlagApprased()) {
                if (activeCheck()) {
                    replaceFragment(R.id.contentfragment, new StudentFragment());
                }
            } else {
                lessStateFM.setFlagPaid(true);
                lessStateFM.refreshView();
            }
        } else {
            restoreQuery();
        }
    }

}
