/*
 * Gets the App instance from an Activity, a support or platform Fragment, or a Service by casting
 * its application context. Any other object, including null, gives null.
 */
package com.teltebex.lili.tool;

import android.app.Activity;
import android.app.Service;
import android.support.v4.app.Fragment;

import com.teltebex.lili.App;

public class ContextUtil {

	public static App getApp(Object o) {

		App app = null;
		if (o instanceof Activity) {
			app = (App) ((Activity) o).getApplicationContext();
		} else if (o instanceof Fragment) {
			// Fragments go through getActivity, so they must be attached to an activity when this
			// runs.
			LogUtil.d("httputil", "可能使用方式不对哦：" + o.getClass().getName());
			app = (App) ((Fragment) o).getActivity()
					.getApplicationContext();
		} else if (o instanceof android.app.Fragment) {
			LogUtil.d("httputil", "可能使用方式不对哦：" + o.getClass().getName());
			app = (App) ((android.app.Fragment) o).getActivity()
					.getApplicationContext();
		} else if (o instanceof Service) {
			app = (App) ((Service) o).getApplicationContext();
		}

		return app;
	}

}
