/*
 * Flat record of one entry in which type, validityperiod and getTime are the only numeric fields.
 */
package com.teltebex.lili.model;

public class JuanInfo{

	public String coachId;
	public String desc;
	public int type;//-1表示可以使用，-2表示教练不适合，-3表示累加
	public String studentCouponId;
	public String value;
	public int validityperiod;
	public long getTime;
	public String useConditionDesc1;
	public String useConditionDesc2;
	public String isexist;
	public String overlying;
	public String icon;
	public String coupontmpid;
}
