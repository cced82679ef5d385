/*
 * Handles a successful login response. It closes the progress dialog, parses the body into
 * LoginResult, and on valid data stores the token and the student id in memory and in storage. It
 * may start the push service, then opens the student screen and finishes the login activity.
 */
package com.teltebex.lili.httplistener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.android.volley.Response;
import com.teltebex.lili.App;
import com.teltebex.lili.model.LoginResult;
import com.teltebex.lili.service.JpushService;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.StudentUI;

/**
 * 登录结果HTTP回调监听类
 */
public class LoginListener implements Response.Listener<String> {

	private Context context;
    private DialogFragment dialog;

    public LoginListener(Context context, DialogFragment dialog){
        this.context = context;
        this.dialog = dialog;
    }

    @Override
	public void onResponse(String response) {
        // The dialog is dismissed before parsing, so it closes whatever the outcome.
        dialog.dismiss();

        GsonUtil.parse(context, response, LoginResult.class, new GsonUtil.ParseListener<LoginResult>() {
            @Override
            public void operateSuccess(LoginResult t) {

                if (t.data == null) {
                    DialogUtil.alter(context, "接口返回数据有误");
                } else {
                    // The token goes both into the static field used for later requests and into
                    // stored user data, so it remains after a restart.
                    HttpClientUtil.token = t.data.token;
                    UserData.write(context, "token", t.data.token);
                    UserData.saveUserId(context, t.data.studentId);
                    App.getAppData().setUserId(t.data.studentId);
                    App.getAppData().saveData(context);

                    // The push service is started only while no alias is stored, and the alias is
                    // the student id plus a fixed suffix. Logout clears this key, so the next
                    // login passes the check again.
                    if (TextUtils.isEmpty(UserData.read(context, "jpushAlias"))) {
                        // 登录成功后开启极光推送服务
                        context.startService(new Intent(context, JpushService.class)
                                .putExtra("alias", t.data.studentId+"_2_test"));
                    }

                    // The context must be an Activity, because it is cast for finish().
                    context.startActivity(new Intent(context, StudentUI.class));
                    ((Activity) context).finish();
                }
            }
        });
    }
}
