/*
 * Pairs the inherited code with a single UploadToakenInfo.
 */
package com.teltebex.lili.model;

public class UploadToakenResult extends BaseResult {

	public UploadToakenInfo data;
}
