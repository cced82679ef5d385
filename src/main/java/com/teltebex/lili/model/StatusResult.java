/*
 * Besides code and data, it carries a separate StatusWaitPay in wait.
 */
package com.teltebex.lili.model;

public class StatusResult extends BaseResult {

	public StatusInfo data;
	public StatusWaitPay wait;
}
