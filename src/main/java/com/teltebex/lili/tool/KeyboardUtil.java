/*
 * Hides the soft keyboard when a press starts outside the focused EditText; hide reacts only to
 * ACTION_DOWN, so each gesture is checked once, and isInside compares raw touch coordinates with
 * the view's screen rectangle.
 */
package com.teltebex.lili.tool;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

	private KeyboardUtil() {
	}

	/**
	 * 按下的位置不在当前获得焦点的输入框内时，隐藏软键盘
	 */
	public static void hide(Activity activity, MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		View v = activity.getCurrentFocus();
		if (v instanceof EditText && !isInside(v, ev)) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// Screen coordinates, so the test does not depend on the view's parents.
	private static boolean isInside(View v, MotionEvent ev) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		// Edges count as inside: a view at screen (100, 200) sized 300 by 50 contains a touch at
		// (400, 250).
		return x >= location[0] && x <= location[0] + v.getWidth()
				&& y >= location[1] && y <= location[1] + v.getHeight();
	}
}
