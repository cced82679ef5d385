/*
 * Here data is a plain String, not an OrderConfrmInfo object.
 */
package com.teltebex.lili.model;

public class OrderConfirmResult extends BaseResult {

	public String data;
}
