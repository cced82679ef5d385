/*
 * Holds an order id, a TeacherInfo, and a latitude and longitude kept as strings, all set by the
 * constructor and read as public fields.
 */
package com.teltebex.lili.event;

import com.teltebex.lili.model.TeacherInfo;

/*用来传递地图上的信息*/
public class OrderConfimEvent {
	public TeacherInfo tinfo;
	public String lat;
	public String lng;
	public String orderID;


	public OrderConfimEvent(String orderID,TeacherInfo tinfo,String lat,String lng){
		this.orderID = orderID;
		this.tinfo = tinfo;
		this.lat = lat;
		this.lng = lng;
	}
}
