/*
 * Serializable record grouping coach, car, course and place fields with a list of
 * CoachesPlanInfoStudent entries in plantClassList.
 */
package com.teltebex.lili.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CoachesPlanInfo implements Serializable {

	/**
	 * Keeping this at 1L lets earlier serialized instances still load; changing it makes reading
	 * them fail.
	 */
	private static final long serialVersionUID = 1L;

	public String coachId;
	public String carImg;
	public String orderId;
	/**
	 * cstart and cend are long here, while rstart and rend below are Strings.
	 */
	public long cstart;
	public long cend;
	public ArrayList<CoachesPlanInfoStudent> plantClassList;
	public String ccid;
	public String carId;
	public String carName;
	public String carNo;
	public String ctype;
	public String rid;//休息id，为空则为学员约课，否则为教练休息
	public String rstart;
	public String rend;
	public String reason;//请假班次
	public int operate;
	public int dltype;
	public int maxNum;
	public int bookNum;
	public String tid;
	public String courseId;
	public String courseName;
	public String placeId;
	public String placeName;
	public double lge;
	public double lae;
	public String price;
	public String isdel;
}
