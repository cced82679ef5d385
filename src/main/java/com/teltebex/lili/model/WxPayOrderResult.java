package com.teltebex.lili.model;

/**
 * Carries a String data and a separate prepay_id beside the inherited code.
 */
public class WxPayOrderResult extends BaseResult {

	public String data;
	public String prepay_id;
}
