/*
 * Pairs the inherited code with a list of CoachesPlanFeatureInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class CoachesPlanFeatureResult extends BaseResult {

	public ArrayList<CoachesPlanFeatureInfo> data;
}
