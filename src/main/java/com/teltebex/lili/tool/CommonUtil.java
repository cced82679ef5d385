package com.teltebex.lili.tool;

public class CommonUtil {

	/**
	 * 根据身份证获取性别
	 */
	public static String getGender(String sID) {
		String gender = "";
		// For 15-character ids, an odd last digit gives 男 and an even one gives 女, e.g. "…3" gives
		// 男.
		if (sID.length() == 15) {
			String genderCodestr = sID.substring(sID.length() - 1);
			int genderCode = Integer.parseInt(genderCodestr);
			if (genderCode % 2 == 0) {
				gender = "女";
			} else {
				gender = "男";
			}
		} else {
			// For 18-character ids the 17th digit gives it the same way; the last character is a
			// check character (a digit or X) and says nothing of the gender.
			String genderCodestr = sID.substring(16, 17);
			int genderCode = Integer.parseInt(genderCodestr);
			if (genderCode % 2 == 0) {
				gender = "女";
			} else {
				gender = "男";
			}
		}
		return gender;
	}
}
