/*
 * Flat order record with nearly the same field names as MyOrderInfo, though several have different
 * types.
 */
package com.teltebex.lili.model;

public class OrderCoreData {

	public String orderId;
	public String coachId;
	public String insId;
	public String studentId;
	public String carId;
	public String courseId;
	public String ccid;
	public String coorder;
	public String payId;
	public String placeId;
	public String plantClassList;
	public int otype;
	/**
	 * atime and gtime are long here but Strings in MyOrderInfo.
	 */
	public long atime;
	public String transName;
	public String learnAddr;
	/**
	 * price is a float here, while MyOrderInfo holds an int price, so copying a value between them
	 * needs a conversion.
	 */
	public float price;
	public String unitPrice;
	public String coachStar;
	public String carName;
	public String carNo;
	public long pstart;
	public long pend;
	public long rstart;
	public long rend;
	public long gtime;
	public String transPrice;
	public String cstart;
	public String cend;
	public String courseName;
	public String dltype;
	public String lge;
	public String lae;
	public String coachName;
	public String coachImg;
	public String coachMobile;
	public String stuName;
	public String stuImg;
	public String stuMobile;
	/**
	 * clzNum, needTrans, transState and timeLeft are numeric here but Strings in MyOrderInfo.
	 */
	public int clzNum;
	public String insName;
	public int needTrans;
	public String insPrice;
	public int transState;
	public int payState;
	public long timeLeft;
	public int orderState;
	public String stuAddr;
	public String carImg;
}
