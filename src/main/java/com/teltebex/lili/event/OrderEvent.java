/*
 * The two-argument constructor parses an order response at once into mOrderInfo, copying the
 * integer code and decoding the data object as OrderCoreData; startParseJson does nothing.
 */
package com.teltebex.lili.event;

import android.content.Context;

import com.teltebex.lili.model.OrderCoreData;
import com.teltebex.lili.model.OrderInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class OrderEvent extends BaseEvent {

	public OrderInfo mOrderInfo = new OrderInfo(); 
	
	public OrderEvent(Class clas, String json) {
		super(clas);
		
		Gson gson = new Gson();
		// The JSON needs an integer code and an object data; a missing key or a non-object data
		// throws from the constructor without any toast.
		JsonObject jObj = gson.fromJson(json, JsonObject.class);
		mOrderInfo = new OrderInfo();
		mOrderInfo.code = jObj.get("code").getAsInt();
		mOrderInfo.CoreData = gson.fromJson(jObj.get("data").getAsJsonObject().toString(), OrderCoreData.class);
	}
	
	public OrderEvent(Class clas) {
		super(clas);
	}

	@Override
	public void startParseJson(Context context) {
		
	}
}
