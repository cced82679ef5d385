/*
 * Base for events that carry a receiver class name; subscribers compare it with their own class
 * through isClassName, and subclasses turn raw JSON into a BaseResult-derived object through
 * parseJson.
 */
package com.teltebex.lili.event;

import android.content.Context;

import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public abstract class BaseEvent {

	private String ClassName = "";
	
	public boolean isClassName(Class clas) {
		return ClassName.equals(clas.getName());
	}
	
	public void updateClassName(Class clas) {
		ClassName = clas.getName();
	}
	
	public BaseEvent(Class clas) {
		this.ClassName = clas.getName();
	}
	
	public abstract void startParseJson(Context context);

	/**
	 *
	 * @param context  上下文
	 * @param json  json字符串
	 * @param tClass 类模版
     */
	protected <T> T parseJson(Context context, String json,Class<T> tClass) {
		// On malformed JSON, or when Gson yields null, this shows a toast and returns null. tClass
		// must extend BaseResult because the code is read through a cast. A non-zero code shows
		// its message but still returns the object.
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, tClass);
		} catch (JsonSyntaxException e) {
			ToastUtils.showToast(context, "返回解析异常");
			return t;
		}

		if (t == null) {
			ToastUtils.showToast(context, "返回无法识别");
			return t;
		}

		int code = ((BaseResult) t).code;
		if (code != 0) {
			ToastUtils.showToast(context,
					ServiceCodeUtil.findCodeMsg(code));
		}
		return t;
	}


}
