/*
 * Posts one notification per call that opens the given intent when tapped and cancels itself; from
 * Android O it goes through the lili_push channel.
 */
package com.teltebex.lili.tool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltebex.lili.R;

/**
 * 通知栏消息
 */
public class NotifactionUtil {

	private static final String CHANNEL_ID = "lili_push";

	private NotifactionUtil() {
	}

	/**
	 * 显示一条通知，点击后打开 intent
	 */
	@SuppressWarnings("deprecation")
	public static void nofity(Context context, Intent intent, String title, String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The current time cast to int serves as both notification id and request code, so a new
		// call normally adds a notification rather than replacing the last one.
		int id = (int) System.currentTimeMillis();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE only exists from API 23, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// 每条通知用不同的requestCode，各自带自己的extras
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Re-creating a channel with the same id and values changes nothing, so this can run
			// on every call.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		nm.notify(id, builder.build());
	}
}
