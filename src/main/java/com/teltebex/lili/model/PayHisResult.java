/*
 * Pairs the inherited code with a list of PayHisInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class PayHisResult extends BaseResult {

	public ArrayList<PayHisInfo> data;
}
