/*
 * Flat order record mixing coach, student, car, course and payment fields, most of them strings.
 */
package com.teltebex.lili.model;

public class MyOrderInfo {

	public String insName;
	public String coachName;
	public String carName;
	public String coachStar;
	public String coachMobile;
	public String stuMobile;
	public String clzNum;
	public String coorder;
	public int orderState;
	public String lae;
	/**
	 * price is an int here, while OrderCoreData and OrderDetailInfo hold it as a float.
	 */
	public int price;
	public String cend;
	public String needTrans;
	public String stuAddr;
	public String courseName;
	public String coachImg;
	public String dltype;
	/**
	 * cstart and cend are Strings here, though OrderDetailInfo and CoachesPlanInfo use long.
	 */
	public String cstart;
	public String orderId;
	public String carNo;
	/**
	 * plantClassList is a single String here, not the student list that CoachesPlanInfo holds.
	 */
	public String plantClassList;
	public String gtime;
	public String learnAddr;
	public String lge;
	public String coachId;
	/**
	 * rend and rstart are long here, but Strings in OrderDetailInfo and CoachesPlanInfo.
	 */
	public long rend;
	public String insPrice;
	public String transState;
	public String transName;
	public String stuName;
	public String studentId;
	public String carImg;
	public String placeId;
	public String timeLeft;
	public int otype;
	public String carId;
	public String insId;
	public long rstart;
	public String courseId;
	public String ccid;
	public int payState;
	public String transPrice;
	public String payId;
	public String atime;
	public String unitPrice;
	public String stuImg;
	public long pstart;
	public long pend;
}
