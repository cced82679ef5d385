/*
 * Serializable coach record: profile strings, float coachLevel and starLevel, and int bindType and
 * openType.
 */
package com.teltebex.lili.model;

import java.io.Serializable;

public class MyTeacherInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String coachId;
	public String schoolId;
	public String name;
	public String sex;
	public String age;
	public String phoneNum;
	public String headIcon;
	public String performance;
	public int bindType;//0来自约课下单，3来自手动绑定
	/**
	 * coachLevel is a float here but an int in TeacherInfo, and wstate is a String here but an int
	 * there.
	 */
	public float coachLevel;
	public float starLevel;
	public String wstate;//教练休息状态，0工作，1休息
	public int openType;//是否开通上门教学
	public String acceptOrderDis;//接单范围
}
