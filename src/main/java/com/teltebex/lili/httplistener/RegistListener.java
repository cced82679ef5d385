/*
 * Finishes registration. After the dialog closes and the body parses into a RegistResult, it
 * stores the returned token and student id in HttpClientUtil, UserData and the App data. It then
 * starts JpushService with an alias, opens StudentUI and finishes the current screen, so the
 * context must be an Activity.
 */
package com.teltebex.lili.httplistener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.android.volley.Response;
import com.teltebex.lili.App;
import com.teltebex.lili.model.RegistResult;
import com.teltebex.lili.service.JpushService;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.StudentUI;

public class RegistListener implements Response.Listener<String> {

	private Context context;
	private DialogFragment dialog;

	public RegistListener(Context context, DialogFragment dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onResponse(String response) {
		dialog.dismiss();
		GsonUtil.parse(context, response, RegistResult.class, new GsonUtil.ParseListener<RegistResult>() {

			@Override
			public void operateSuccess(RegistResult t) {
					// The token goes into HttpClientUtil's static field for later requests and is
					// also written to UserData under the key "token".
					HttpClientUtil.token = t.data.token;
					UserData.write(context, "token", t.data.token);
					UserData.saveUserId(context,t.data.studentId);
					App.getAppData().setUserId(t.data.studentId);
					App.getAppData().saveData(context);
					
					// The push alias is the student id followed by "_2_test"; for a student id of
					// 15 it is "15_2_test".
					context.startService(new Intent(context,JpushService.class).putExtra("alias", t.data.studentId + "_2_test"));
					context.startActivity(new Intent(context,StudentUI.class));
					((Activity)context).finish();
			}
		});

	}
}
