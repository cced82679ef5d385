/*
 * Pairs the inherited code with a list of CommentLookInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class CommentLookResult extends BaseResult {
	public ArrayList<CommentLookInfo> data;
}
