/*
 * Shows a short toast inflated from toast_no_title on the main thread, posting through a handler
 * bound to the main looper when called from another thread.
 */
package com.teltebex.lili.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltebex.lili.R;

/**
 * 自定义样式的Toast
 */
public class ToastUtils {

	private static Handler handler = new Handler(Looper.getMainLooper());

	private ToastUtils() {
	}

	/**
	 * 可在任意线程调用（JpushService在工作线程里调），不在主线程时转到主线程显示
	 */
	public static void showToast(Context context, final String msg) {
		// The application context outlives the caller, so a posted toast holds no activity.
		final Context app = context.getApplicationContext();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(app, msg);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					show(app, msg);
				}
			});
		}
	}

	private static void show(Context context, String msg) {
		// With a null parent the layout's root layout parameters are dropped.
		View v = LayoutInflater.from(context).inflate(R.layout.toast_no_title, null);
		((TextView) v.findViewById(R.id.tv_toast)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
