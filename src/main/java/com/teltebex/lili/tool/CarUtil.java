/*
 * Picks a car icon by level. Level 1 gets bg_car1 and level 2 gets bg_car2; any other value, such
 * as 0 or 7, falls to bg_car3.
 */
package com.teltebex.lili.tool;

import com.teltebex.lili.R;

/**
 * 车类型的ico 判断
 * 
 */
public class CarUtil {
	/**
	 * 1=a车，2=b车，其他都为c图标
	 */
	public static int getCarIcon(int carLevel) {
		int carRes = R.drawable.bg_car3;
		switch (carLevel) {
		case 1:
			carRes = R.drawable.bg_car1;
			break;
		case 2:
			carRes = R.drawable.bg_car2;
			break;
		default:
			carRes = R.drawable.bg_car3;
			break;
		}
		return carRes;
	}
}
