/*
 * Pairs the inherited code with a list of TeacherInfo entries.
 */
package com.teltebex.lili.model;

import java.util.ArrayList;

public class TeacherResult extends BaseResult {

	public ArrayList<TeacherInfo> data;
}
