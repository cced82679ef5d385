/*
 * Places a phone call by starting an ACTION_CALL activity with a URI built by prefixing tel: to
 * the given string.
 */
package com.teltebex.lili.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtil {

	public static void Call(Context context, String tel) {
		Intent call = new Intent();
		call.setAction(Intent.ACTION_CALL);
		Uri uri = Uri.parse("tel:" + tel);
		call.setData(uri);
		context.startActivity(call);
	}
}
