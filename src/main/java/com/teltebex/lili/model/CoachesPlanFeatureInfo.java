/*
 * Holds one long date with two int counts, student and arrange.
 */
package com.teltebex.lili.model;

public class CoachesPlanFeatureInfo {

	public long date;
	public int student;
	public int arrange;
}
