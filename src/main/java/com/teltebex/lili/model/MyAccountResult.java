/*
 * Here data is a single int rather than an object or a list.
 */
package com.teltebex.lili.model;

public class MyAccountResult extends BaseResult {
	public int data;
}
