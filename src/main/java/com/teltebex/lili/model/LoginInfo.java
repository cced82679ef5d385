/*
 * Holds a studentId and token pair.
 */
package com.teltebex.lili.model;

public class LoginInfo {

	public String studentId;
	public String token;
}
