/*
 * Pairs a crid identifier with its reason text.
 */
package com.teltebex.lili.model;

public class ServiceInfo {
	public String crid;
	public String reason;
}
