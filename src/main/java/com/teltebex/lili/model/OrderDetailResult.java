/*
 * Pairs the inherited code with a single OrderDetailInfo.
 */
package com.teltebex.lili.model;

public class OrderDetailResult extends BaseResult {

	public OrderDetailInfo data;
}
