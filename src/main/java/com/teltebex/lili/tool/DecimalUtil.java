package com.teltebex.lili.tool;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats money with the China-locale currency format and distances with the China-locale number
 * format, building a new formatter on each call.
 */
public class DecimalUtil {
	public static String formatMoney(double d) {

		return NumberFormat.getCurrencyInstance(Locale.CHINA).format(d);
	}

	public static String formatMoney(float f) {
		return NumberFormat.getCurrencyInstance(Locale.CHINA).format(f);
	}

	/**
	 * The number format keeps at most three fraction digits, so 1234.5678 becomes 1,234.568.
	 */
	public static String formatDistance(double d) {
		return NumberFormat.getNumberInstance(Locale.CHINA).format(d);
	}

	public static String formatDistance(float f) {
		return NumberFormat.getNumberInstance(Locale.CHINA).format(f);
	}

}
