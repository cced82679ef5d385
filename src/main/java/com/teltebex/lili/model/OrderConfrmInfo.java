/*
 * Holds only an orderId string.
 */
package com.teltebex.lili.model;

public class OrderConfrmInfo {

	public String orderId;
}
