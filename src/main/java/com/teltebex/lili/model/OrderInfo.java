/*
 * Carries its payload in a field named CoreData rather than data.
 */
package com.teltebex.lili.model;

public class OrderInfo extends BaseResult {

	public OrderCoreData CoreData;
}
