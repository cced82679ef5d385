/*
 * Reads colors and strings from a Context's resources; getColor uses the deprecated one-argument
 * call, which applies no theme.
 */
package com.teltebex.lili.tool;

import android.content.Context;

/**
 * 资源读取
 */
public class ResourceUtil {

	private ResourceUtil() {
	}

	@SuppressWarnings("deprecation")
	public static int getColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
