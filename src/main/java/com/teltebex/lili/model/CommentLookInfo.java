/*
 * One int score with its oneWord text.
 */
package com.teltebex.lili.model;

public class CommentLookInfo {
	public int score;
	public String oneWord;
}
