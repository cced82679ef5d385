/*
 * Carries only its target class name; startParseJson has nothing to parse.
 */
package com.teltebex.lili.event;

import android.content.Context;

public class PayOkEvent extends BaseEvent {

	public PayOkEvent(Class clas) {
		super(clas);
	}

	@Override
	public void startParseJson(Context context) {
		
	}
}
