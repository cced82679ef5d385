/*
 * Every activity built on this class registers a local receiver on creation and drops it on
 * destruction, so one local broadcast of com.teltebex.lili.exit finishes every such screen still
 * alive.
 */
package com.teltebex.lili.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 界面基类：收到退出广播"com.teltebex.lili.exit"时关闭自己
 */
public class BaseFragmentUI extends FragmentActivity {
	private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
				new IntentFilter("com.teltebex.lili.exit"));
	}

	@Override
	protected void onDestroy() {
		// Without unregistering, LocalBroadcastManager would keep the destroyed activity reachable
		// through its receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
