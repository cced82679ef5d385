/*
 * One history entry: an int changevalue, a long operatetime and a remark.
 */
package com.teltebex.lili.model;

public class PayHisInfo {
	public int changevalue;
	public long operatetime;	
	public String remark;
}
