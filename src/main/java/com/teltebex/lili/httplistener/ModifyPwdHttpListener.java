/*
 * Handles the change-password response. It closes the progress dialog, parses the body as
 * BaseResult, and finishes the calling activity when the parse succeeds, so the context must be an
 * Activity.
 */
package com.teltebex.lili.httplistener;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.android.volley.Response;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.tool.GsonUtil;

/**
 * 修改密码的HTTP请求监听类
 */
public class ModifyPwdHttpListener implements Response.Listener<String> {

	private Context context;
    private DialogFragment pDialog;

    public ModifyPwdHttpListener(Context context,DialogFragment pDialog){
        this.context = context;
        this.pDialog = pDialog;
    }

    @Override
	public void onResponse(String response) {
        // The dialog is dismissed before parsing, so it closes whether or not the parse succeeds.
        pDialog.dismiss();

        GsonUtil.parse(context, response, BaseResult.class, new GsonUtil.ParseListener<BaseResult>() {
            @Override
            public void operateSuccess(BaseResult t) {
                ((Activity) context).finish();
            }
        });
    }
}
