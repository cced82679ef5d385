/*
 * Root of the result types here, carrying one shared int code field.
 */
package com.teltebex.lili.model;

public class BaseResult {

	public int code;
}
