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
			// For other lengths, a trailing upper-case X gives 女 without parsing. A lower-case x
			// or an empty string throws.
			if (sID.endsWith("X")) {
				gender = "女";
			} else {
				String genderCodestr = sID.substring(sID.length() - 1);
				int genderCode = Integer.parseInt(genderCodestr);
				if (genderCode % 2 == 0) {
					gender = "女";
				} else {
					gender = "男";
				}
			}
		}
		return gender;
	}
}
