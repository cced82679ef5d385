/*
 * Holds a single upToken string.
 */
package com.teltebex.lili.model;

public class UploadToakenInfo {

	public String upToken;
}
