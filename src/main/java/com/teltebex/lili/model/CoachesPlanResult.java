/*
 * Pairs the inherited code with a list of CoachesPlanInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class CoachesPlanResult extends BaseResult {

	public ArrayList<CoachesPlanInfo> data;
}
