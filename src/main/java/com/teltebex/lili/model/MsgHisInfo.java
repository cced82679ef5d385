/*
 * One message entry: ids, title, content, a long time and type strings.
 */
package com.teltebex.lili.model;

public class MsgHisInfo {
	public String noticeId;
	public String title;
	public String content;
	public long time;
	public String type;
	public String userType;
	public String adminId;
	public String userId;
}
