/*
 * Serializable order detail record that shares field names with MyOrderInfo and OrderCoreData and
 * adds payTotal, priceTotal, payTime and allowance.
 */
package com.teltebex.lili.model;

import java.io.Serializable;

public class OrderDetailInfo implements Serializable {

	/**
	 * Keeping this at 1L lets earlier serialized instances still load; changing it makes reading
	 * them fail.
	 */
	private static final long serialVersionUID = 1L;

	public String orderId;
	public String coachId;
	public String insId;
	public String studentId;
	public String carId;
	/**
	 * carImg is an int here, while every other class here that declares carImg uses a String.
	 */
	public int carImg;
	public String courseId;
	public String ccid;
	public String coorder;
	public String payId;
	public String placeId;
	public String plantClassList;
	public int otype;//订单类型, 0正常 1异常（休息） 2预留
	public long atime;
	public String transName;
	public String learnAddr;
	public String unitPrice;
	public String coachStar;
	public String carName;
	public String carNo;
	public long pstart;
	public long pend;
	/**
	 * rstart and rend are Strings here, unlike the long pair in MyOrderInfo and OrderCoreData.
	 */
	public String rstart;
	public String rend;
	public long gtime;
	public String transPrice;
	/**
	 * cstart and cend are long here, which matches CoachesPlanInfo but not MyOrderInfo.
	 */
	public long cstart;
	public long cend;
	public String courseName;
	public String dltype;
	/**
	 * lge and lae are doubles here, but Strings in MyOrderInfo and OrderCoreData.
	 */
	public double lge;
	public double lae;
	public String coachName;
	public String coachImg;
	public String coachMobile;
	public String stuName;
	public String stuImg;
	public String stuMobile;
	public int clzNum;
	public String insName;
	public String needTrans;//是否需要接送,0不接送，1接送
	public String insPrice;
	public String transState;//大接送状态,-1已取消 0未分配 1已接，2已完成，3未接（司机跑单）
	public int payState;//支付状态,-1已取消 0未支付 1已支付
	public long timeLeft;
	public int orderState;//有结束时间自己判断,0表示时间段, 1表示表示时间结束,23表示已评价
	public String stuAddr;
	public int payTotal;
	public int priceTotal;
	public long payTime;
	public int allowance;
	public float price;
}
