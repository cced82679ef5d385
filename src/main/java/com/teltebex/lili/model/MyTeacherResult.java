/*
 * Pairs the inherited code with a list of MyTeacherInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class MyTeacherResult extends BaseResult {

	public ArrayList<MyTeacherInfo> data;
}
