/*
 * Hashes a byte array with MD5 and hex-encodes it through MD5Util.toHex; yields null if no MD5
 * provider exists.
 */
package com.teltebex.lili.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 微信支付签名用的MD5
 */
public class MD5 {

	private MD5() {
	}

	/**
	 * 返回小写十六进制（支付签名的调用处自己转大写）
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return MD5Util.toHex(md.digest(buffer));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
