/*
 * Pairs the inherited code with a list of MyOrderInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class MyOrderResult extends BaseResult {

	public ArrayList<MyOrderInfo> data;
}
