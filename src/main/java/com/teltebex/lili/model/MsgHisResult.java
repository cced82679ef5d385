/*
 * Pairs the inherited code with a list of MsgHisInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class MsgHisResult extends BaseResult {
	public ArrayList<MsgHisInfo> data;
}
