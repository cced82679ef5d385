/*
 * Holds an orderId with int operate and payState values.
 */
package com.teltebex.lili.model;

public class PushMessage {

	public String orderId;
	public int operate;
	public int payState;
}
