// Stand-in for the app's backend (not the real service): the control path under /control, where a test or a
// person does what a coach's app or the payment gateway would do. A step that concerns the student answers
// {"code":0,"push":{orderId,operate,payState},"title":..,"message":..}; push is the JSON the push service
// would deliver to the student as EXTRA_EXTRA. No sign and no token here: the server listens on loopback.
package com.teltebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.teltebex.stubserver.Store.*;

class Control {
	/** A "now" lesson is planned to start this long after the coach accepts (the coach drives over). */
	static final long ARRIVE = 15 * MIN;

	private final Store st;

	Control(Store store) {
		this.st = store;
	}

	/** path follows /control/. */
	JsonObject call(String path, Map<String, String> p) {
		String[] s = path.split("/");
		synchronized (st) {
			try {
				st.tick();
				if (s[0].equals("orders") && s.length == 3) return order(order(s[1]), s[2], p);
				if (s[0].equals("orders") && s.length == 2) return Api.ok(st.order(order(s[1])));
				if (path.equals("pay/notify")) {
					Payment pay = st.payments.get(p.containsKey("prepay_id") ? p.get("prepay_id") : Api.need(p, "out_trade_no"));
					if (pay == null) throw new Api.Fail(4001);
					return paid(st.orders.get(pay.orderId), pay);
				}
				if (s[0].equals("students") && s.length == 3 && s[2].equals("bind")) {
					student(s[1]).bound.put(coach(Api.need(p, "coachId")).coachId, 1);
					return Api.ok(null);
				}
				if (s[0].equals("students") && s.length == 3 && s[2].equals("device")) return Api.ok(new com.google.gson.Gson().toJsonTree(student(s[1]).device));
				if (s[0].equals("pushes") && s.length == 2) {
					student(s[1]);
					List<JsonObject> q = st.pushQueue.remove(s[1]);
					JsonArray a = new JsonArray();
					if (q != null) for (JsonObject e : q) a.add(e);
					return obj("code", 0, "pushes", a);
				}
				throw new Api.Fail(1001);
			} catch (Api.Fail f) {
				return obj("code", f.code);
			}
		}
	}

	private Student student(String id) {
		if (!st.students.containsKey(id)) throw new Api.Fail(2003);
		return st.students.get(id);
	}

	private Coach coach(String id) {
		if (!st.coaches.containsKey(id)) throw new Api.Fail(3001);
		return st.coaches.get(id);
	}

	private Order order(String id) {
		if (!st.orders.containsKey(id)) throw new Api.Fail(4001);
		return st.orders.get(id);
	}

	/** 6001 when the order is not in the state the step needs. */
	private static void expect(boolean ok) {
		if (!ok) throw new Api.Fail(6001);
	}

	private JsonObject order(Order o, String action, Map<String, String> p) {
		long now = now();
		String course = st.courseName(o.courseId);
		JsonObject push;
		switch (action) {
		case "accept":
			expect(o.orderState == WAIT_ANSWER);
			o.orderState = WAIT_CLASS;
			o.pstart = now + ARRIVE;
			o.pend = o.pstart + o.clzNum * HOUR;
			push = st.push(o, 1, "教练已接单", st.coaches.get(o.coachId).name + "已接单，正在赶来。");
			break;
		case "busy":
			expect(o.orderState == WAIT_ANSWER);
			o.orderState = REFUSED;
			push = st.push(o, 6, "教练忙碌中", "该教练忙，请重新选择教练。");
			break;
		case "timeout":
			expect(o.orderState == WAIT_ANSWER);
			o.orderState = NO_ANSWER;
			push = st.push(o, 8, "无人应答", "附近教练暂时无人应答，请重新选择教练。");
			break;
		case "cancel":
			expect(o.orderState == WAIT_ANSWER || o.orderState == WAIT_CLASS);
			o.orderState = REFUSED;
			push = st.push(o, 2, "订单已取消", "教练取消了您的" + course + "订单。");
			break;
		case "pre":
			expect(o.orderState == WAIT_CLASS);
			o.pre = true;
			push = st.push(o, 3, "上课提醒", "您的" + course + "即将开始。");
			break;
		case "start":
			expect(o.orderState == WAIT_CLASS);
			st.startLesson(o, now);
			push = st.push(o, 4, "开始上课", "您的" + course + "已开始。");
			break;
		case "end":
			expect(o.orderState == LESSON);
			st.endLesson(o, OVER, now);
			push = st.push(o, 5, "下课提醒", "教练已结束本次" + course + "，请支付并评价。");
			break;
		case "absent":
			expect(o.orderState == WAIT_CLASS);
			st.endLesson(o, ABSENT, now);
			push = st.push(o, 9, "缺课提醒", "您缺席了" + course + "。");
			break;
		case "paid":
			Payment pay = st.payments.get(o.payId);
			if (pay == null || pay.paid) {
				pay = new Payment();
				pay.payId = "P" + (st.nextId++);
				pay.orderId = o.orderId;
				pay.method = "zhifubao";
				pay.money = o.price;
				st.payments.put(pay.payId, pay);
			}
			return paid(o, pay);
		case "grade":
			return grade(o, p);
		default:
			throw new Api.Fail(1001);
		}
		return answer(push);
	}

	private static JsonObject answer(JsonObject push) {
		JsonObject a = push.deepCopy();
		a.addProperty("code", 0);
		return a;
	}

	/** The payment gateway's notice: the order is paid (push operate 10, payState 1). */
	private JsonObject paid(Order o, Payment pay) {
		expect(o.orderState >= OVER_BY_STUDENT && o.payState != PAID && !pay.paid);
		markPaid(st, pay);
		return answer(st.push(o, 10, "支付成功", "您已支付" + String.format("%.2f", pay.money / 100.0) + "元。"));
	}

	static void markPaid(Store st, Payment pay) {
		Order o = st.orders.get(pay.orderId);
		Student s = st.students.get(o.studentId);
		pay.paid = true;
		o.payId = pay.payId;
		o.payState = PAID;
		o.payTime = now();
		o.payTotal = pay.money;
		Bill b = new Bill();
		b.changevalue = -pay.money;
		b.operatetime = o.payTime;
		b.remark = "支付订单-" + st.courseName(o.courseId) + (pay.method.equals("weixin") ? "（微信）" : "（支付宝）");
		s.bills.add(b);
	}

	/** The coach grades the student's skills: scores "80,70,.." in the order of the subject's skill tags. */
	private JsonObject grade(Order o, Map<String, String> p) {
		expect(o.orderState >= LESSON && o.orderState <= RATED);
		Grade g = new Grade();
		g.subjectId = subjectOf(o.courseId);
		g.scores = new ArrayList<>();
		for (String x : Api.need(p, "scores").split(",")) {
			long v = Api.num(java.util.Collections.singletonMap("v", x), "v");
			if (v < 0 || v > 100) throw new Api.Fail(1001);
			g.scores.add((int) v);
		}
		if (g.scores.size() != st.seed.skillTags.get(g.subjectId).size()) throw new Api.Fail(1001);
		g.scid = String.valueOf(st.nextId++);
		g.orderId = o.orderId;
		g.studentId = o.studentId;
		g.coachId = o.coachId;
		g.courseId = o.courseId;
		g.oneWord = Api.opt(p, "oneWord");
		g.cotime = now();
		st.grades.add(g);
		return obj("code", 0, "scid", g.scid);
	}
}
