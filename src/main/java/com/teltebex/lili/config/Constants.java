/*
 * Static lookups that turn course ids and order state codes into display text, plus the fixed
 * two-level course and car-type options for the home page.
 */
package com.teltebex.lili.config;

import com.teltebex.lili.view.SubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量：科目、订单状态、首页科目/车型选择数据
 */
public class Constants {

	private Constants() {
	}

	/**
	 * 科目名称，courseId 为 "1".."4"
	 */
	public static String getLabelName(String courseId) {
		return CourseType.getCourseNameById(courseId);
	}

	/**
	 * 订单状态文字
	 * -1 已取消（学员），-2 教练已取消（拒单或取消），-3 无人应答，1 待确认（等教练确认上课），2 待上课（可取消），3 上课中，4、5 已下课（可付款、评价），6 已评价，7 缺课
	 */
	public static String getOrderState(int orderState) {
		// Codes 4 and 5 share one label, and any unlisted code, 0 included, falls through to the
		// default text.
		switch (orderState) {
		case -1:
			return "已取消";
		case -2:
			return "教练已取消";
		case -3:
			return "无人应答";
		case 1:
			return "待确认";
		case 2:
			return "待上课";
		case 3:
			return "上课中";
		case 4:
		case 5:
			return "已下课";
		case 6:
			return "已评价";
		case 7:
			return "缺课";
		default:
			return "未知状态";
		}
	}

	/**
	 * 首页科目、车型两级选项。一级（父Id "0"）是科目，默认选中Id "1"；
	 * 二级的Id两位：第一位科目id（courseId），第二位车型等级（carLevel，1=A 2=B 3=C，见CarUtil），查附近教练时拆开用
	 */
	public static List<SubItem> getSubViewDataSource() {
		List<SubItem> list = new ArrayList<SubItem>();
		// Items with parent "0" are the top level. A second-level id's first digit is the course
		// and its second digit the car level: for example "32" sits under parent "2" (科目三) and
		// splits into course "3" and car level "2".
		list.add(new SubItem("1", "科目二", "0"));
		list.add(new SubItem("2", "科目三", "0"));
		list.add(new SubItem("21", "A类车", "1"));
		list.add(new SubItem("22", "B类车", "1"));
		list.add(new SubItem("23", "C类车", "1"));
		list.add(new SubItem("31", "A类车", "2"));
		list.add(new SubItem("32", "B类车", "2"));
		list.add(new SubItem("33", "C类车", "2"));
		return list;
	}

	/**
	 * 科目
	 */
	public static class CourseType {
		private CourseType() {
		}

		/**
		 * 1 科目一，2 科目二，3 科目三，4 科目四，其他返回""
		 */
		public static String getCourseNameById(String courseId) {
			// equals is called on the literals, so a null courseId matches nothing and yields "".
			if ("1".equals(courseId)) {
				return "科目一";
			} else if ("2".equals(courseId)) {
				return "科目二";
			} else if ("3".equals(courseId)) {
				return "科目三";
			} else if ("4".equals(courseId)) {
				return "科目四";
			}
			return "";
		}
	}
}
