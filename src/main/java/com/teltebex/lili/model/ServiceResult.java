/*
 * Pairs the inherited code with a list of ServiceInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class ServiceResult extends BaseResult {
	public ArrayList<ServiceInfo> data;
}
