/*
 * Carries evaluations JSON; startParseJson fills mEvaluationsInfo only while it is null, so
 * several subscribers share one result and a null result is retried.
 */
package com.teltebex.lili.event;

import android.content.Context;

import com.teltebex.lili.model.EvaluationsInfo;

public class EvaluationsEvent extends BaseEvent {
	private String mJson;
	public EvaluationsInfo mEvaluationsInfo = null;

	public EvaluationsEvent(Class clas, String json) {
		super(clas);
		mJson = json;
	}

	public EvaluationsEvent(Class clas) {
		super(clas);
	}

	@Override
	public void startParseJson(Context context) {
		if(mEvaluationsInfo == null){
			mEvaluationsInfo =  parseJson(context,mJson,EvaluationsInfo.class);
		}
	}

}
