/*
 * Pairs an int state with an OrderDetailInfo held in orderVo.
 */
package com.teltebex.lili.model;

public class StatusInfo {

	public int state;
	public OrderDetailInfo orderVo;
}
