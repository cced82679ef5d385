/*
 * Holds one authcode string.
 */
package com.teltebex.lili.model;

public class RegistValidCodeInfo {

	public String authcode;
}
