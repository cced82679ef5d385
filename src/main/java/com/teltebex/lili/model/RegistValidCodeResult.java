/*
 * Pairs the inherited code with a single RegistValidCodeInfo.
 */
package com.teltebex.lili.model;

public class RegistValidCodeResult extends BaseResult {

	public RegistValidCodeInfo data;
}
