/*
 * Holds waiting comment and payment fields, a list of waitPayId integers and one OrderDetailInfo.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class StatusWaitPay {
	public int waitCommentId;
	public String waitComment;
	public ArrayList<Integer> waitPayId;
	public OrderDetailInfo waitPay;
}
