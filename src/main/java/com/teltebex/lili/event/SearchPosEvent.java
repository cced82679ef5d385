/*
 * Bundles a search key, city, district and map coordinate, assigned once in the constructor and
 * read as public fields.
 */
package com.teltebex.lili.event;

import com.baidu.mapapi.model.LatLng;

/*用来传递地图上的信息*/
public class SearchPosEvent {
	public String key;
	public String city;
	public String district;
	public LatLng latlng;
	public SearchPosEvent(String key,String city,String district,LatLng latlng){
		this.key = key;
		this.city = city;
		this.district = district;
		this.latlng = latlng;
	}
}
