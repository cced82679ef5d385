/*
 * Pairs the inherited code with a single LoginInfo.
 */
package com.teltebex.lili.model;

public class LoginResult extends BaseResult {

	public LoginInfo data;
}
