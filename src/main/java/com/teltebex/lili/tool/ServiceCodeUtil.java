/*
 * Turns a server return code into its message by searching error_codes and reading error_des at
 * the same index, both loaded again on every call.
 */
package com.teltebex.lili.tool;

import android.content.res.Resources;

import com.teltebex.lili.AppBase;
import com.teltebex.lili.R;

/**
 * 服务端返回码对应的提示文字（res/values/arrays.xml 的 error_codes 与 error_des 一一对应）
 */
public class ServiceCodeUtil {

	private ServiceCodeUtil() {
	}

	public static String findCodeMsg(int code) {
		Resources res = AppBase.getInstance().getResources();
		String[] codes = res.getStringArray(R.array.error_codes);
		String[] des = res.getStringArray(R.array.error_des);
		String key = String.valueOf(code);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(key)) {
				return des[i];
			}
		}
		// Unlisted codes such as 9999 yield 未知错误（9999）.
		return "未知错误（" + code + "）";
	}
}
