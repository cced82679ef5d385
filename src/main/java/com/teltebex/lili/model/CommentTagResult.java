/*
 * Pairs the inherited code with a list of CommentTagInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class CommentTagResult extends BaseResult {
	public ArrayList<CommentTagInfo> data;
}
