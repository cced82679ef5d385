/*
 * Shows a customer-service screen that fetches a list of reasons from the server, renders each one
 * as a checkbox, and posts the chosen ones for the order passed in the launching intent. onCreate
 * builds the view and starts the fetch at once. bind fills lay_detail once the response parses,
 * and commit later reads the same checkboxes back by walking lay_detail's children. The reason id
 * travels as each checkbox's tag, so bind and commit must agree on that. Both requests show a
 * progress dialog first and pass this activity to HttpClientUtil, which onDestroy hands to
 * HttpClientUtil.cancle.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.model.ServiceInfo;
import com.teltebex.lili.model.ServiceResult;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.DensityUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 客服
 *
 */
public class ServiceUI extends BaseUI implements View.OnClickListener {

    /**
     * Container that receives one inflated checkbox per server reason; commit treats every
     * CheckBox child here as a selectable reason.
     */
    private LinearLayout lay_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_service);
        // initView must run before Query because bind, reached from the response, writes into
        // lay_detail, which is assigned there.
        initView();
        Query();
    }

    private void initView() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.back);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView tv = ((TextView) findViewById(R.id.title));
        tv.setVisibility(View.VISIBLE);
        tv.setText("客服");
        lay_detail = ((LinearLayout) findViewById(R.id.lay_detail));
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.tv_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call:
                CallUtil.Call(ServiceUI.this, "400-000-0000");
                break;
            case R.id.btn_commit:
                commit();
                break;
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }

    }

    private void Query() {
        // The dialog is shown before the request is sent; the success path dismisses it before
        // parsing, and the error path receives the same dialog through HttpErrorListener.
        final DialogFragment dialog = DialogUtil.getProgressDialog(this, "获取客服项...");
        dialog.show(getSupportFragmentManager(), "");

        String studentId = UserData.getUserId(this);
        Map<String, String> param = new HashMap<>();
        // The user id is sent both as a query parameter and inside the URL path.
        param.put("userId", studentId);
        param.put("userType", "2");
        HttpClientUtil.get(this,
                "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/service/reason", param, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        GsonUtil.parse(ServiceUI.this, response, ServiceResult.class,
                                new GsonUtil.ParseListener<ServiceResult>() {
                                    @Override
                                    public void operateSuccess(ServiceResult t) {
                                        // Only reached when GsonUtil.parse reports success; the
                                        // list in data goes straight to bind.
                                        bind(t.data);
                                    }
                                }
                        );
                    }
                }
                , new HttpErrorListener(this, dialog)
        );
    }

    private void bind(ArrayList<ServiceInfo> list) {
        // An absent or empty list leaves lay_detail without checkboxes, so commit later finds
        // nothing selected and shows its prompt.
        if (list == null || list.isEmpty())
            return;
        // Top gap between consecutive checkboxes, given as 10 dp and converted to pixels for this
        // screen by DensityUtil.
        int margin_top = DensityUtil.dip2px(this, 10);
        // One LayoutParams instance is applied to every checkbox in the loop below.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, margin_top, 0, 0);
        for (int i = 0; i < list.size(); i++) {
            ServiceInfo item = list.get(i);
            // Inflated with a null parent, so the width and margin come from the params set below
            // rather than from a parent.
            CheckBox rb = (CheckBox) getLayoutInflater().inflate(R.layout.cbx_for_service, null);
            lay_detail.addView(rb);
            //填充数据
            rb.setText(item.reason);
            // The tag carries the reason id; commit reads it back with getTag().toString() to
            // build the rId list.
            rb.setTag(item.crid);
            rb.setLayoutParams(param);
        }
    }

    /**
     * Validates the order id, collects the checked reasons and posts them; the screen closes only
     * when the reply parses as success.
     */
    private void commit() {
        Intent data = getIntent();
        // A missing intent and a missing or empty orderId extra both show the same toast and send
        // nothing.
        if (data == null) {
            ToastUtils.showToast(this, "缺少订单编号");
            return;
        }

        String orderId = data.getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.showToast(this, "缺少订单编号");
            return;
        }

        // Builds a comma-separated id list: with boxes tagged 3, 5 and 8 and only the first and
        // last checked, the result is "3,8".
        StringBuffer sbTags = new StringBuffer();
        for (int i = 0; i < lay_detail.getChildCount(); i++) {
            View child = lay_detail.getChildAt(i);
            if (child instanceof CheckBox) {
                CheckBox cbx = (CheckBox) child;
                if (cbx.isChecked()) {
                    // The separator is added only once an id is already present, so no leading or
                    // trailing comma appears.
                    if (sbTags.length() > 0)
                        sbTags.append(",");
                    sbTags.append(child.getTag().toString());
                }
            }
        }

        // Nothing checked, including the case where bind added no boxes, stops here with a prompt
        // instead of posting.
        if (sbTags.length() == 0) {
            ToastUtils.showToast(this, "请选择评分项");
            return;
        }

        String studentId = UserData.getUserId(this);
        Map<String, String> param = new HashMap<>();
        param.put("userId", studentId);
        param.put("userType", "2");
        param.put("orderId", orderId);
        param.put("rId", sbTags.toString());
        // reason is always sent empty; only the selected ids in rId carry the choice.
        param.put("reason", "");
        LogUtil.d("order", "提交客服：" + param.toString());
        final DialogFragment dialog = DialogUtil.getProgressDialog(this, "正在提交...");
        dialog.show(getSupportFragmentManager(), "");
        HttpClientUtil.post(this,
                "http://203.0.113.10:6666/httpaccess/v1/students/" + studentId + "/service", param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        GsonUtil.parse(ServiceUI.this, response, BaseResult.class, new GsonUtil.ParseListener<BaseResult>() {
                            @Override
                            public void operateSuccess(BaseResult t) {
                                // Finishing happens only inside operateSuccess, so any outcome
                                // GsonUtil.parse does not report as success leaves the screen and
                                // its selections in place.
                                finish();
                            }
                        });
                    }
                }, new HttpErrorListener(this, dialog)
        );

    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy with the same activity object that was passed as the first
        // argument to both HttpClientUtil requests above.
        HttpClientUtil.cancle(this);
        super.onDestroy();
    }
}
