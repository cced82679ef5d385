/*
 * Hashes a string's bytes in the named charset with MD5 and returns the digest as hex; toHex is
 * shared with MD5.
 */
package com.teltebex.lili.wxapi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具，密码和请求签名都用它
 */
public class MD5Util {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private MD5Util() {
	}

	/**
	 * 按charset取字节，返回32位小写十六进制，例："123456" 得 e10adc3949ba59abbe56e057f20f883e
	 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(origin.getBytes(charsetname)));
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	static String toHex(byte[] b) {
		char[] out = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// Masking after the shift drops the sign extension: byte 0xE1 shifts to -2, masks to
			// 14, giving 'e'; its low half gives '1'.
			out[i * 2] = HEX[(b[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[b[i] & 0x0f];
		}
		return new String(out);
	}
}
