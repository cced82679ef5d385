/*
 * Pairs the inherited code with a single MyInfo.
 */
package com.teltebex.lili.model;

public class MyInfoResult extends BaseResult {

	public MyInfo data;
}
