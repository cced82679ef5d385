/*
 * Pairs the inherited code with a list of JuanInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class JuanResult extends BaseResult {

	public ArrayList<JuanInfo> data;
}
