/*
 * Holds a list of entries, each with score, ctid and tag lists plus string ids and flags.
 */
package com.teltebex.lili.model;

import java.util.List;

public class SkillInfo extends BaseResult {
	public List<Data> data;
	/**
	 * A non-static inner class, so each Data needs an enclosing SkillInfo instance.
	 */
	public class Data{
		public String cuid;
		public String muid;
		public String subjectId;
		public String courseId;
		public List<Integer> scores;
		public List<Integer> ctids;
		public List<String> tags;
		public String goodBad;
		public String isdel;
		public String ctime;
		public String type;
	}
}
