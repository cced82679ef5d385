/*
 * Serializable coach record with profile strings, double lge and lae, and a float dir and
 * starLevel.
 */
package com.teltebex.lili.model;

import java.io.Serializable;

public class TeacherInfo implements Serializable {

	/**
	 * Keeping this at 1L lets earlier serialized instances still load; changing it makes reading
	 * them fail.
	 */
	private static final long serialVersionUID = 1L;

	public String coachId;
	public String schoolId;
	public String name;
	public String sex;
	public String age;
	public String ageOfTeach;
	public String phoneNum;
	public String headIcon;
	public String performance;
	public String courses;
	public String school;
	public String coursesDesc;
	public int price;
	public double lge;
	public double lae;
	public String carNo;
	public float dir;
	public String carType;
	public String coachCarId;
	/**
	 * coachLevel is an int here, while MyTeacherInfo declares the same field as a float.
	 */
	public int coachLevel;
	public float starLevel;
	public int driveType;
	public int wstate;//教练休息状态，0工作，1休息
	public int carLevel;
	public int cityId;
}
