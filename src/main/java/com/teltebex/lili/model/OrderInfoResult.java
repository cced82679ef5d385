/*
 * Pairs the inherited code with a single MyOrderInfo rather than a list.
 */
package com.teltebex.lili.model;

public class OrderInfoResult extends BaseResult {

	public MyOrderInfo data;
}
