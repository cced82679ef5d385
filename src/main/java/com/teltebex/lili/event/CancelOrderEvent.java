/*
 * Carries a cancel-order response; startParseJson fills mBaseResult only while it is null, so a
 * parsed result is kept and a failed parse is retried.
 */
package com.teltebex.lili.event;

import android.content.Context;

import com.teltebex.lili.model.BaseResult;

public class CancelOrderEvent extends BaseEvent {
	private String mJson;
	public BaseResult mBaseResult;

	public CancelOrderEvent(Class clas, String json) {
		super(clas);
		mJson = json;
	}

	public CancelOrderEvent(Class clas) {
		super(clas);
	}

	@Override
	public void startParseJson(Context context) {
		if(mBaseResult == null){
			mBaseResult =  parseJson(context,mJson,BaseResult.class);
		}
	}

}
