/*
 * Builds the request signature: sorted key=value pairs joined by &, the token appended, then MD5
 * through MD5Util.
 */
package com.teltebex.lili.tool;

import com.teltebex.lili.wxapi.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求签名
 */
public class SignaUtil {

	private SignaUtil() {
	}

	/**
	 * 参数按key排序（不含sign），拼成 key=value&key=value，直接接上token，再取MD5（小写十六进制，UTF-8）。
	 * 例：{b=2,a=1}、"tk" 签的是 "a=1&b=2tk"。
	 */
	public static String getSignature(Map<String, String> params, String token) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Ordering is by UTF-16 code, so uppercase keys sort before lowercase ones and "a10"
		// before "a2".
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if ("sign".equals(key)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			// A null value is appended as the text null.
			sb.append(key).append("=").append(params.get(key));
		}
		sb.append(token);
		return MD5Util.MD5Encode(sb.toString(), "UTF-8");
	}
}
