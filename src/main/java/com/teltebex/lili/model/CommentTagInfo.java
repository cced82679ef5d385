/*
 * Holds a tag string with its ctid and courseId.
 */
package com.teltebex.lili.model;

public class CommentTagInfo {
	public String courseId;
	public String ctid;
	public String tag;
}
