/*
 * Parses a JSON response string into an object of a given class with Gson, then hands the result
 * either to a listener or to an alert dialog shown through DialogUtil. All three parse overloads
 * follow the same sequence: return on a null context, deserialize, report malformed JSON, report a
 * null result, and then (except in the ParseListener2 overload) treat the BaseResult code field as
 * success only when it is 0. Alerts are shown only while the Activity behind the context is still
 * alive.
 */
package com.teltebex.lili.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.teltebex.lili.model.BaseResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonUtil {

	/**
	 * Called with the parsed object only when its BaseResult code is 0.
	 */
	public interface ParseListener<T> {
		public void operateSuccess(T t);
	}

	/**
	 * Called with any non-null parsed object; its code is not checked first.
	 */
	public interface ParseListener2<T> {
		public void parseComplete(T obj);
	}

	/**
	 * Precondition: context must be an Activity and cls a BaseResult subtype, because both are
	 * cast without a check. A null context returns before parsing, so nothing is called or shown.
	 */
	public static <T> void parse(Context context, String json, Class<T> cls,
			ParseListener<T> listener) {
		if (context == null) {
			return;
		}
		Gson gson = new Gson();
		T result;
		try {
			result = gson.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			// isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices use
			// isFinishing to avoid showing a dialog on an Activity that is going away.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!((Activity) context).isDestroyed()) {
					DialogUtil.alter(context, "返回解析异常");
				}
			} else {
				if (!((Activity) context).isFinishing()) {
					DialogUtil.alter(context, "返回解析异常");
				}
			}
			return;
		}
		// Gson returns null instead of throwing when the JSON text is empty, so that case gets its
		// own message here.
		if (result == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!((Activity) context).isDestroyed()) {
					DialogUtil.alter(context, "返回无法识别");
				}
			} else {
				if (!((Activity) context).isFinishing()) {
					DialogUtil.alter(context, "返回无法识别");
				}
			}
			return;
		}
		// A code of 0 means success. Any other value, for example 5, is turned into a user-facing
		// message by ServiceCodeUtil.findCodeMsg, and the listener is not called.
		int code = ((BaseResult) result).code;
		if (code == 0) {
			listener.operateSuccess(result);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!((Activity) context).isDestroyed()) {
					DialogUtil
							.alter(context, ServiceCodeUtil.findCodeMsg(code));
				}
			} else {
				if (!((Activity) context).isFinishing()) {
					DialogUtil.alter(context, ServiceCodeUtil.findCodeMsg(code));
				}
			}
		}
	}

	/**
	 * Same flow as the ParseListener overload but without the code check, so cls need not be a
	 * BaseResult. A non-null result always reaches parseComplete.
	 */
	public static <T> void parse(Context context, String json, Class<T> cls,
			ParseListener2<T> listener) {
		if (context == null) {
			return;
		}
		Gson gson = new Gson();
		T result;
		try {
			result = gson.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!((Activity) context).isDestroyed()) {
					DialogUtil.alter(context, "返回解析异常");
				}
			} else {
				if (!((Activity) context).isFinishing()) {
					DialogUtil.alter(context, "返回解析异常");
				}
			}
			return;
		}
		if (result == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!((Activity) context).isDestroyed()) {
					DialogUtil.alter(context, "返回无法识别");
				}
			} else {
				if (!((Activity) context).isFinishing()) {
					DialogUtil.alter(context, "返回无法识别");
				}
			}
		} else {
			listener.parseComplete(result);
		}
	}

	/**
	 * When isAlter is false, every failure path returns silently, so the caller hears only about
	 * success through operateSuccess.
	 */
	public static <T> void parse(Context context, String json, Class<T> cls,
			ParseListener<T> listener, boolean isAlter) {
		if (context == null) {
			return;
		}
		Gson gson = new Gson();
		T result;
		try {
			result = gson.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			if (isAlter) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!((Activity) context).isDestroyed()) {
						DialogUtil.alter(context, "返回解析异常");
					}
				} else {
					if (!((Activity) context).isFinishing()) {
						DialogUtil.alter(context, "返回解析异常");
					}
				}
			}
			return;
		}
		if (result == null) {
			if (isAlter) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!((Activity) context).isDestroyed()) {
						DialogUtil.alter(context, "返回无法识别");
					}
				} else {
					if (!((Activity) context).isFinishing()) {
						DialogUtil.alter(context, "返回无法识别");
					}
				}
			}
		} else {
			int code = ((BaseResult) result).code;
			if (code == 0) {
				listener.operateSuccess(result);
			} else {
				if (isAlter) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (!((Activity) context).isDestroyed()) {
							DialogUtil.alter(context,
									ServiceCodeUtil.findCodeMsg(code));
						}
					} else {
						if (!((Activity) context).isFinishing()) {
							DialogUtil.alter(context,
									ServiceCodeUtil.findCodeMsg(code));
						}
					}
				}
			}
		}
	}

}
