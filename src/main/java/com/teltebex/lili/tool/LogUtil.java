/*
 * Forwards debug messages unchanged to android.util.Log.d, with no level filtering.
 */
package com.teltebex.lili.tool;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
