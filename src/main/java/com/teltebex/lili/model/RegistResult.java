/*
 * Pairs the inherited code with a single RegistInfo.
 */
package com.teltebex.lili.model;

public class RegistResult extends BaseResult {

	public RegistInfo data;
}
