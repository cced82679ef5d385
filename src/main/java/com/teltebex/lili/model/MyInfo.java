/*
 * Profile record of string fields, with checkIdState and eventState the only int fields.
 */
package com.teltebex.lili.model;

public class MyInfo {

	public String studentId;
	public String headIcon;
	public String name;
	public String sex;
	/**
	 * age is a String here, as in the teacher records.
	 */
	public String age;
	public String phoneNum;
	public String idNumber;
	public String mailBox;
	public String hometown;
	public int checkIdState;
	public int eventState;
	public String eventDesc;
	public String importSrc;
	public String isImport;
}
