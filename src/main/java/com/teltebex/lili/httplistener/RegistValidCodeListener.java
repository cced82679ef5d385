/*
 * Reacts to the reply for a registration SMS code. It closes the waiting dialog, and in the parse
 * callback it shows a toast and starts the AuthCodeTextView.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.android.volley.Response;
import com.teltebex.lili.model.RegistValidCodeResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.view.AuthCodeTextView;

public class RegistValidCodeListener implements Response.Listener<String> {

	private Context context;
	private DialogFragment dialog;
	private AuthCodeTextView get_auth_code;

	public RegistValidCodeListener(Context context, DialogFragment dialog, AuthCodeTextView get_auth_code) {
		this.context = context;
		this.dialog = dialog;
		this.get_auth_code = get_auth_code;
	}

	@Override
	public void onResponse(String response) {
		// The dialog is closed before parsing, so it goes away whatever the parse outcome.
		dialog.dismiss();
		GsonUtil.parse(context, response, RegistValidCodeResult.class, new GsonUtil.ParseListener<RegistValidCodeResult>() {

			@Override
			public void operateSuccess(RegistValidCodeResult t) {
					ToastUtils.showToast(context, "获取验证码成功，请留意短信");
					get_auth_code.start();

			}
		});

	}
}
