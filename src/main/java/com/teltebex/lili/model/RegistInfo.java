/*
 * Same two fields as LoginInfo, studentId and token, kept as a separate type.
 */
package com.teltebex.lili.model;

public class RegistInfo {

	public String studentId;
	public String token;
}
