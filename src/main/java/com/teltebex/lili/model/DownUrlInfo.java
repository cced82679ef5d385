/*
 * Wraps one downUrl string in a Data object beside the code.
 */
package com.teltebex.lili.model;

public class DownUrlInfo extends BaseResult {

	public Data data;
	/**
	 * A non-static inner class, so a Data needs an enclosing DownUrlInfo.
	 */
	public class Data{

		public String downUrl;
	}
}
