/*
 * Password check: String.matches needs the whole text to be 8 to 16 ASCII letters or digits.
 */
package com.teltebex.lili.tool;

/**
 * 输入校验
 */
public class InputUtil {

	private InputUtil() {
	}

	/**
	 * 密码：8~16位的字母、数字
	 */
	public static boolean pwdValid(String pwd) {
		return pwd.matches("[A-Za-z0-9]{8,16}");
	}
}
