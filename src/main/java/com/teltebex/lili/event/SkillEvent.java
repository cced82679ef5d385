/*
 * Carries skill JSON; startParseJson fills mSkillInfo only while it is null, so the first
 * successful parse is kept for later calls.
 */
package com.teltebex.lili.event;

import android.content.Context;

import com.teltebex.lili.model.SkillInfo;

public class SkillEvent extends BaseEvent {
	private String mJson;
	public SkillInfo mSkillInfo = null;

	public SkillEvent(Class clas, String json) {
		super(clas);
		mJson = json;
	}

	public SkillEvent(Class clas) {
		super(clas);
	}

	@Override
	public void startParseJson(Context context) {
		if(mSkillInfo == null){
			mSkillInfo =  parseJson(context,mJson,SkillInfo.class);
		}
	}

}
