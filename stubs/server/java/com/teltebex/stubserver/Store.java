// Stand-in for the app's backend (not the real service): the in-memory state, seeded from seed.json.
// Callers hold the Store's monitor (synchronized (store)) while they read or change anything here.
package com.teltebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final long MIN = 60000L, HOUR = 60 * MIN;
	/** An unanswered "now" order closes after this (push 8); a booked lesson turns "pre" this early (push 3). */
	static final long ANSWER_WAIT = 10 * MIN, PRE_WINDOW = 30 * MIN;
	// orderState: 1 waiting for an answer, 2 waiting for class, 3 lesson, 4 ended by the student, 5 ended
	// (coach or clock), 6 rated, 7 absent; -1 cancelled by the student, -2 refused or cancelled by the
	// coach, -3 nobody answered. otype: 1 now, 3 booked. payState: 0 unpaid, 1 paid, 2 payment started.
	static final int WAIT_ANSWER = 1, WAIT_CLASS = 2, LESSON = 3, OVER_BY_STUDENT = 4, OVER = 5, RATED = 6,
			ABSENT = 7, CANCELLED = -1, REFUSED = -2, NO_ANSWER = -3, NOW = 1, BOOK = 3, PAID = 1, PAYING = 2;

	static class Car { String carId, name, carNo; int driveType, carLevel; }

	static class Coach {
		String coachId, name, sex, age, ageOfTeach, phoneNum, headIcon, school, schoolId, performance;
		int starLevel, ratings, coachLevel, wstate, cityId;
		double lat, lng, dir, acceptOrderDis;
		Map<String, Integer> prices;
		Car car;
		boolean booking;
		transient int seq;
	}

	static class Place { String placeId, placeName; double lat, lng; }

	static class SlotRule { String start, end, courseId, placeId; int maxNum; List<Integer> closedDays; }

	static class Bill { int changevalue, minutesAgo; long operatetime; String remark; }

	static class Coupon {
		String coupontmpid, studentCouponId, coachId = "", desc, value, useConditionDesc1, useConditionDesc2,
				overlying = "0", icon = "", couponType = "1", isexist;
		int type = -1, validityperiod;
		long getTime;
	}

	static class Student {
		String studentId, mobile, password, name = "", sex = "1", age = "", headIcon = "", idNumber = "",
				mailBox = "", hometown = "";
		transient String token;
		int wallet;
		List<Bill> bills = new ArrayList<>();
		List<Coupon> coupons = new ArrayList<>();
		Map<String, Integer> bound = new LinkedHashMap<>();
		Map<String, String> device = new HashMap<>();
	}

	static class Order {
		String orderId, studentId, coachId, courseId, carId, addr = "", payId = "";
		int otype, orderState, payState, clzNum, price, payTotal, driveType, ccid;
		long atime, pstart, pend, rstart, rend, payTime;
		double lat, lng;
		boolean pre;
	}

	static class Payment { String payId, orderId, method; int money; boolean paid; }

	static class Grade {
		String scid, orderId, studentId, coachId, courseId, subjectId, oneWord;
		List<Integer> scores;
		long cotime;
	}

	static class Comment { String orderId, coachId, studentId, tagId, oneWord; int score; }

	static class Code { String code; int reqType; long time; boolean used; }

	static class Seed {
		Map<String, String> courses;
		List<Coach> coaches;
		List<Place> places;
		List<SlotRule> slots;
		JsonArray commentTags, serviceReasons, messages;
		Map<String, JsonArray> skillTags;
		List<Coupon> coupons;
		int newWallet;
		List<Bill> newBills;
		List<String> newCoupons, newCoaches;
		List<Student> students;
	}

	final Gson gson = new Gson();
	final Seed seed;
	final File filesDir;
	final Map<String, Coach> coaches = new LinkedHashMap<>();
	final Map<String, Student> students = new HashMap<>(), byMobile = new HashMap<>(),
			byToken = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Payment> payments = new HashMap<>();
	final List<Grade> grades = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<JsonObject> services = new ArrayList<>(), messages = new ArrayList<>();
	final Map<String, List<JsonObject>> pushQueue = new HashMap<>();
	final Map<String, Code> codes = new HashMap<>();
	final Map<String, String> upTokens = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	int nextStudent = 10001, nextOrder = 100001, nextId = 1000;

	Store(File seedFile) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
			seed = gson.fromJson(r, Seed.class);
		}
		filesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
		for (Coach c : seed.coaches) {
			c.seq = coaches.size() + 1;
			coaches.put(c.coachId, c);
		}
		for (JsonElement e : seed.messages) {
			JsonObject m = e.getAsJsonObject();
			m.addProperty("time", now() - m.remove("minutesAgo").getAsLong() * MIN);
			messages.add(m);
		}
		for (Student s : seed.students) addStudent(s);
	}

	/** Registers a student and gives it the new-student template: wallet, bills, coupons, bound coaches. */
	Student addStudent(Student s) {
		s.studentId = s.studentId != null ? s.studentId : String.valueOf(nextStudent);
		nextStudent = Math.max(nextStudent, Integer.parseInt(s.studentId) + 1);
		long now = now();
		s.wallet = seed.newWallet;
		for (Bill b : seed.newBills) {
			Bill n = gson.fromJson(gson.toJson(b), Bill.class);
			n.operatetime = now - b.minutesAgo * MIN;
			s.bills.add(n);
		}
		for (Coupon t : seed.coupons) {
			if (!seed.newCoupons.contains(t.coupontmpid)) continue;
			Coupon c = gson.fromJson(gson.toJson(t), Coupon.class);
			c.studentCouponId = String.valueOf(nextId++);
			c.getTime = now;
			s.coupons.add(c);
		}
		for (String id : seed.newCoaches) s.bound.put(id, 1);
		students.put(s.studentId, s);
		byMobile.put(s.mobile, s);
		return s;
	}

	String newToken(Student s) {
		byToken.remove(s.token);
		s.token = md5(s.studentId + ":" + System.nanoTime() + ":" + Math.random());
		byToken.put(s.token, s);
		return s.token;
	}

	String courseName(String courseId) {
		String n = seed.courses.get(courseId);
		return n == null ? "" : n;
	}

	/** Skills are kept per subject: courses 1 and 2 count as "2", courses 3 and 4 as "3". */
	static String subjectOf(String courseId) {
		return "1".equals(courseId) || "2".equals(courseId) ? "2" : "3";
	}

	/** What the clock has done since the last call: unanswered orders close, lessons turn pre, start, end. */
	void tick() {
		long now = now();
		for (Order o : orders.values()) {
			String course = courseName(o.courseId);
			if (o.orderState == WAIT_ANSWER && now - o.atime > ANSWER_WAIT) {
				o.orderState = NO_ANSWER;
				push(o, 8, "无人应答", "附近教练暂时无人应答，请重新选择教练。");
			}
			if (o.orderState == WAIT_CLASS && o.otype == BOOK && !o.pre && now >= o.pstart - PRE_WINDOW) {
				o.pre = true;
				push(o, 3, "上课提醒", "您预约的" + course + "即将开始。");
			}
			if (o.orderState == WAIT_CLASS && now >= o.pstart) {
				startLesson(o, now);
				push(o, 4, "开始上课", "您的" + course + "已开始。");
			}
			if (o.orderState == LESSON && now >= o.pend) {
				endLesson(o, OVER, now);
				push(o, 7, "下课提醒", "您的订单下课时间到啦！");
			}
		}
	}

	void startLesson(Order o, long now) {
		long len = o.pend - o.pstart;
		o.orderState = LESSON;
		o.pre = true;
		o.rstart = now;
		o.pstart = now;
		o.pend = now + len;
	}

	void endLesson(Order o, int state, long now) {
		o.orderState = state;
		o.rend = Math.min(now, o.pend);
	}

	/** Queues what the push service would deliver to the student, and adds the message-centre entry. */
	JsonObject push(Order o, int operate, String title, String text) {
		JsonObject e = obj("push", obj("orderId", o.orderId, "operate", operate, "payState", o.payState),
				"title", title, "message", text);
		if (!pushQueue.containsKey(o.studentId)) pushQueue.put(o.studentId, new ArrayList<>());
		pushQueue.get(o.studentId).add(e);
		messages.add(obj("noticeId", String.valueOf(nextId++), "title", title, "content", text, "time",
				now(), "type", "2", "userType", "2", "adminId", "", "userId", o.studentId));
		return e;
	}

	boolean busy(Coach c) {
		for (Order o : orders.values()) {
			if (o.coachId.equals(c.coachId) && (o.orderState == WAIT_ANSWER || o.orderState == LESSON
					|| (o.orderState == WAIT_CLASS && o.otype == NOW))) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- slots: every coach with booking=true
	// offers the seed's slot rules for the courses it teaches; a slot id (ccid) is
	// day number * 1000 + coach sequence * 10 + rule index.

	/** The wall clock (java.time, which Robolectric leaves alone even when it instruments this class). */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	static long today() {
		return LocalDate.now(ZONE).toEpochDay();
	}

	static long dayOf(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate().toEpochDay();
	}

	static long clock(long day, String hhmm) {
		String[] p = hhmm.split(":");
		return LocalDate.ofEpochDay(day).atStartOfDay(ZONE).toInstant().toEpochMilli()
				+ Integer.parseInt(p[0]) * HOUR + Integer.parseInt(p[1]) * MIN;
	}

	static int ccid(long day, Coach c, int rule) {
		return (int) (day * 1000 + c.seq * 10 + rule);
	}

	boolean offers(Coach c, int rule) {
		return c.booking && rule < seed.slots.size() && c.prices.containsKey(seed.slots.get(rule).courseId);
	}

	boolean closed(long day, SlotRule r) {
		return r.closedDays.contains(LocalDate.ofEpochDay(day).getDayOfWeek().getValue());
	}

	int slotPrice(Coach c, SlotRule r, long day) {
		return (int) (c.prices.get(r.courseId) * (clock(day, r.end) - clock(day, r.start)) / HOUR);
	}

	List<Order> bookings(int ccid) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.otype == BOOK && o.ccid == ccid && o.orderState > 0) list.add(o);
		}
		return list;
	}

	Place place(String placeId) {
		for (Place p : seed.places) {
			if (p.placeId.equals(placeId)) return p;
		}
		return seed.places.get(0);
	}

	/** Whether the coach has an open, future, not full slot in the next five days. */
	boolean hasOpenSlot(Coach c) {
		for (long d = today(); d < today() + 5; d++) {
			for (int i = 0; i < seed.slots.size(); i++) {
				SlotRule r = seed.slots.get(i);
				if (offers(c, i) && !closed(d, r) && clock(d, r.start) > now()
						&& bookings(ccid(d, c, i)).size() < r.maxNum) return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- JSON in the field names of the app's model/

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v != null) o.addProperty(k, v.toString());
		}
		return o;
	}

	/** TeacherInfo (and the base of MyTeacherInfo); price is per hour for courseId. */
	JsonObject teacher(Coach c, String courseId) {
		StringBuilder ids = new StringBuilder(), names = new StringBuilder();
		for (String id : c.prices.keySet()) {
			ids.append(ids.length() > 0 ? "," : "").append(id);
			names.append(names.length() > 0 ? "、" : "").append(courseName(id));
		}
		Integer price = c.prices.get(courseId);
		return obj("coachId", c.coachId, "schoolId", c.schoolId, "name", c.name, "sex", c.sex, "age", c.age,
				"ageOfTeach", c.ageOfTeach, "phoneNum", c.phoneNum, "headIcon", c.headIcon, "performance",
				c.performance, "school", c.school, "courses", ids, "coursesDesc", names, "price",
				price != null ? price : c.prices.values().iterator().next(), "lge", c.lng, "lae", c.lat, "dir", c.dir,
				"carNo", c.car.carNo, "carType", c.car.name, "coachCarId", c.car.carId, "driveType", c.car.driveType,
				"carLevel", c.car.carLevel, "coachLevel", c.coachLevel, "starLevel", c.starLevel, "wstate", c.wstate,
				"cityId", c.cityId, "acceptOrderDis", String.valueOf(c.acceptOrderDis));
	}

	/** One shape for OrderDetailInfo, MyOrderInfo and StatusInfo.orderVo (Gson reads numbers into Strings). */
	JsonObject order(Order o) {
		Coach c = coaches.get(o.coachId);
		Student s = students.get(o.studentId);
		boolean live = o.orderState >= WAIT_ANSWER && o.orderState <= LESSON;
		return obj("orderId", o.orderId, "coachId", o.coachId, "studentId", o.studentId, "insId", "", "carId",
				o.carId, "carImg", c.car.carLevel, "carName", c.car.name, "carNo", c.car.carNo, "dltype",
				String.valueOf(o.driveType), "courseId", o.courseId, "courseName", courseName(o.courseId), "ccid",
				o.ccid == 0 ? "" : String.valueOf(o.ccid), "payId", o.payId, "otype", o.otype, "orderState",
				o.orderState, "payState", o.payState, "atime", o.atime, "gtime", o.atime, "pstart", o.pstart, "pend",
				o.pend, "cstart", o.pstart, "cend", o.pend, "rstart", o.rstart, "rend", o.rend, "timeLeft",
				live ? Math.max(0, o.pend - now()) : 0, "clzNum", o.clzNum, "unitPrice",
				String.valueOf(o.price / Math.max(1, o.clzNum)), "price", o.price, "priceTotal", o.price,
				"allowance", 0, "payTotal", o.payState == PAID ? o.payTotal : o.price, "payTime",
				o.payTime, "learnAddr", o.addr, "stuAddr", o.addr, "lae", o.lat, "lge", o.lng, "coachName", c.name,
				"coachImg", c.headIcon, "coachMobile", c.phoneNum, "coachStar", String.valueOf(c.starLevel),
				"stuName", s.name, "stuImg", s.headIcon, "stuMobile", s.mobile, "insName", c.school, "needTrans",
				"0", "transState", "0");
	}

	/** A picture by key: an upload, or a seeded file under files/. */
	byte[] file(String key) {
		try {
			return uploads.containsKey(key) ? uploads.get(key)
					: hasFile(key) ? Files.readAllBytes(new File(filesDir, key).toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	boolean hasFile(String key) {
		return uploads.containsKey(key) || (!key.contains("..") && new File(filesDir, key).isFile());
	}

	static String md5(String s) {
		return String.format("%032x", new BigInteger(1, digest("MD5", s.getBytes(StandardCharsets.UTF_8))));
	}

	static byte[] digest(String alg, byte[] data) {
		try {
			return MessageDigest.getInstance(alg).digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
