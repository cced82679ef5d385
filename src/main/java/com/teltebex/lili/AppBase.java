/*
 * Tracks the activity that is currently resumed so other code can tell whether the app is in the
 * foreground. onCreate stores the single instance in a static field and registers itself for
 * lifecycle callbacks. onActivityResumed records the activity, and onActivityPaused clears that
 * record. getInstance returns null until onCreate has run.
 */
package com.teltebex.lili;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用基类：记录前台Activity，供推送判断应用在前台还是后台
 */
public class AppBase extends Application implements Application.ActivityLifecycleCallbacks {
	private static AppBase instance;
	private Activity foregroundActivity;

	public static AppBase getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	public Activity getForegroundActivity() {
		return foregroundActivity;
	}

	/** 有Activity处于resumed状态即为前台 */
	public boolean isFore() {
		return foregroundActivity != null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		foregroundActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Compared by identity, so a pause from an activity other than the recorded one leaves the
		// record alone.
		if (foregroundActivity == activity) {
			foregroundActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
