/*
 * Holds only an orderId string.
 */
package com.teltebex.lili.model;

public class WxPayOrderInfo {

	public String orderId;
}
