/*
 * Holds the user id: init reads it from the private preferences file "appdata" and saveData writes
 * it back. setUserId turns null into an empty string, so saveData does not write null.
 */
package com.teltebex.lili.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级数据，启动时从本地读取
 */
public class AppData {
	private static final String PREFS = "appdata";
	private String userId = "";

	public static AppData init(Context context) {
		AppData data = new AppData();
		data.userId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("userId", "");
		return data;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? "" : userId;
	}

	public void saveData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putString("userId", userId).commit();
	}
}
