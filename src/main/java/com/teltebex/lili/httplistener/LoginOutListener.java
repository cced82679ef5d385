/*
 * Handles the logout response by parsing it with Gson directly. Codes 0 and 1 count as success:
 * all local user data is cleared, an exit broadcast is sent, push registration is reset with an
 * empty alias, and the login screen replaces this one. Any other code shows the message that
 * ServiceCodeUtil maps to it.
 */
package com.teltebex.lili.httplistener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.teltebex.lili.App;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.service.JpushService;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.LoginUI;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 用户登出回调监听
 */
public class LoginOutListener implements Response.Listener<String> {

	private Context context;
    private DialogFragment pDialog;

    public LoginOutListener(Context context,DialogFragment pDialog){
        this.context = context;
        this.pDialog = pDialog;
    }

    @Override
	public void onResponse(String response) {
        pDialog.dismiss();
        
		Gson gson = new Gson();
		BaseResult t = null;
		try {
			// Malformed JSON alerts and returns, so no local data is cleared when the reply cannot
			// be read.
			t = gson.fromJson(response, BaseResult.class);
		} catch (JsonSyntaxException e) {
			DialogUtil.alter(context, "返回解析异常");
			return;
		}

		if (t == null) {
			DialogUtil.alter(context, "返回无法识别");
		} else if (t.code == 0 || t.code==1) {
			//登出成功，将所有本地数据清空
            clearLocalData();

            // Sent through LocalBroadcastManager, so only receivers registered in this app for
            // this action get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.teltebex.lili.exit"));// 向其他界面发送销毁界面的广播

            // 停止极光推送注册
            context.startService(new Intent(context, JpushService.class)
                    .putExtra("alias", ""));

            ((Activity) context).finish();
            context.startActivity(new Intent(context, LoginUI.class));
		} else {
			DialogUtil.alter(context, ServiceCodeUtil.findCodeMsg(t.code));
		}
	}

    /**本地数据清空*/
    private void clearLocalData(){
        // Each key is set to an empty string rather than removed. Clearing "jpushAlias" lets the
        // next login start the push service again.
        UserData.write(context, "token", "");
        HttpClientUtil.token = "";
        UserData.saveUserId(context, "");
        UserData.write(context, "meetCarType", "");
        UserData.write(context,"jpushAlias","");
        UserData.write(context,"avatar","");
        UserData.write(context,"name","");
        UserData.write(context,"sex","");
        UserData.write(context,"phone","");
        UserData.write(context,"address","");
        UserData.write(context,"checkIdState","");
        UserData.write(context,"sid","");

        // The in-memory user id is also cleared and saved, so App data and stored data agree after
        // logout.
        App.getAppData().setUserId("");
        App.getAppData().saveData(context);
    }
}
