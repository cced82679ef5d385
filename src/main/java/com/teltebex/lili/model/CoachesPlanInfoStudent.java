/*
 * Serializable student entry of the kind held in CoachesPlanInfo's plantClassList.
 */
package com.teltebex.lili.model;

import java.io.Serializable;

public class CoachesPlanInfoStudent implements Serializable {

	private static final long serialVersionUID = 1L;

	public String studentId;
	public String stuName;
	public String stuMobile;
	public String stuImg;
	public String coachId;
	public String orderId;
	/**
	 * isdel and ccid are int here, but Strings in CoachesPlanInfo.
	 */
	public int isdel;
	public int ccid;
	public long gtime;
}
