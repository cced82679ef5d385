/*
 * Holds a list of entries, each carrying lists of ctids, tags and scores plus ids and text.
 */
package com.teltebex.lili.model;

import java.util.List;

public class EvaluationsInfo extends BaseResult {

	public List<Data> data;
	/**
	 * A non-static inner class, so each Data needs an enclosing EvaluationsInfo instance.
	 */
	public class Data{
		public long cotime;
		public String coachId;
		public String courseId;
		public String studentId;
		public List<Integer> ctids;
		public List<String> tags;
		public String oneWord;
		public List<Integer> scores;
		public String orderId;
		public String scid;
	}
}
