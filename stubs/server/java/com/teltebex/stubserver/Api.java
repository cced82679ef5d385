// Stand-in for the app's backend (not the real service): the endpoints under /httpaccess that the app calls.
// Every call must carry a good sign; all but authcodes, register, login and downUrlByKey need the
// student's current token (header "token"), and a path or userId naming that same student.
package com.teltebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static com.teltebex.stubserver.Store.*;

/**
 * Serves the /httpaccess calls against one shared Store. Every handler runs inside the
 * synchronized block in call, so it sees no concurrent change. Handlers report any error by
 * throwing Fail, which call turns into {"code":n}; a success comes from ok as
 * {"code":0,"data":...}.
 */
class Api {

	/** An answer code other than 0 (the app's error_codes), thrown from anywhere inside a call. */
	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		/**
		 * The value that call copies into the answer's "code" field.
		 */
		final int code;

		Fail(int code) {
			// Passes no message and no cause, and turns off suppression and the stack trace, so
			// throwing a Fail as ordinary control flow costs little.
			super(null, null, false, false);
			this.code = code;
		}
	}

	/**
	 * Read and written only while call holds this object's monitor.
	 */
	private final Store st;
	/**
	 * Used only by authcodes to draw six-digit codes.
	 */
	private final Random random = new Random();

	Api(Store store) {
		this.st = store;
	}

	/** path follows /httpaccess/; host is the request's Host header (for URLs back to this server). */
	JsonObject call(String method, String path, Map<String, String> p, String token, String host) {
		List<String> ids = new ArrayList<>();
		StringBuilder key = new StringBuilder(method).append(' ');
		for (String part : path.split("/", -1)) {
			boolean id = part.matches("\\d+");
			if (id) ids.add(part);
			// A slash goes in only once the key holds more than the method and its space, so the
			// first segment gets none.
			key.append(key.length() > method.length() + 1 ? "/" : "").append(id ? "*" : part);
		}
		synchronized (st) {
			try {
				// Store.tick runs on every call, before the sign check, so even a rejected request
				// reaches it.
				st.tick();
				// A missing sign and a wrong sign both give code 1002. The token from the header
				// enters the expected sign, so a request signed with another token fails here,
				// before any token lookup.
				if (p.get("sign") == null || !p.get("sign").equalsIgnoreCase(sign(p, token))) throw new Fail(1002);
				return route(key.toString(), ids, p, token, host);
			} catch (Fail f) {
				// A failure answer carries only the code and no data.
				return obj("code", f.code);
			}
		}
	}

	/** md5 of the params but sign, sorted by key, as k=v joined by &, followed by the token. */
	static String sign(Map<String, String> p, String token) {
		// TreeMap orders the keys by String order. For {b=2, a=1, sign=x} with token "t", the
		// hashed text is "a=1&b=2t"; a null token adds nothing.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
			if (!e.getKey().equals("sign")) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return md5(sb.append(token == null ? "" : token).toString());
	}

	/**
	 * The first switch holds the calls that need no token; any key it does not match must pass the
	 * token and owner checks below.
	 */
	private JsonObject route(String key, List<String> ids, Map<String, String> p, String token, String host) {
		switch (key) {
		case "GET v1/authcodes":
			return authcodes(p);
		case "POST v1/students":
			return register(p);
		case "POST v1/students/login":
			Student s = st.byMobile.get(need(p, "mobile"));
			if (s == null) throw new Fail(2003);
			// Compared without case against the stored password, which register and PUT store in
			// lower case. An unknown mobile gives 2003 and a wrong password 2004.
			if (!need(p, "password").equalsIgnoreCase(s.password)) throw new Fail(2004);
			return loggedIn(s);
		case "GET v1/files/downUrlByKey":
			if (!st.hasFile(need(p, "picName"))) throw new Fail(1001);
			return ok(obj("downUrl", "http://" + host + "/files/" + p.get("picName")));
		default:
			break;
		}
		Student me = token == null ? null : st.byToken.get(token);
		if (me == null || (key.contains("students/*") && !ids.get(0).equals(me.studentId))) throw new Fail(1003);
		// A userId or studentId parameter naming any other student fails with 1001; the value is
		// compared untrimmed.
		for (String k : new String[] { "userId", "studentId" }) {
			if (p.containsKey(k) && !me.studentId.equals(p.get(k))) throw new Fail(1001);
		}
		switch (key) {
		case "PUT v1/students/*":
			// Accepts hex in either case but stores lower case, so later logins compare alike; the
			// current token stays valid.
			if (!need(p, "password").matches("[0-9a-fA-F]{32}")) throw new Fail(1001);
			me.password = p.get("password").toLowerCase();
			return ok(null);
		case "GET v1/students/*":
			// checkIdState is 2 once an id number is on file and 0 otherwise; the event and import
			// fields are fixed values.
			return ok(obj("studentId", me.studentId, "headIcon", me.headIcon, "name", me.name, "sex", me.sex, "age",
					me.age, "phoneNum", me.mobile, "idNumber", me.idNumber, "mailBox", me.mailBox, "hometown",
					me.hometown, "checkIdState", me.idNumber.isEmpty() ? 0 : 2, "eventState", 0, "eventDesc", "",
					"importSrc", "", "isImport", "0"));
		case "POST v1/students/*/logout":
			// Drops the token from the index and from the student, so later calls carrying it fail
			// with 1003.
			st.byToken.remove(me.token);
			me.token = null;
			return ok(null);
		case "GET v1/students/*/status":
			return status(me);
		case "POST v1/students/*/nearby":
			return nearby(p);
		case "POST v1/orders":
			return orderNow(me, p);
		case "POST v1/orders/book":
			return orderBook(me, p);
		case "POST v1/orders/*/cancel":
			// Ownership is checked first (4001), then retype (-1 or 1..5, validated but not
			// stored), then the state. Only an order waiting for an answer or for class can be
			// cancelled.
			Order o = myOrder(me, ids.get(0));
			if (!need(p, "retype").matches("-1|[1-5]")) throw new Fail(1001);
			if (o.orderState != WAIT_ANSWER && o.orderState != WAIT_CLASS) throw new Fail(6001);
			o.orderState = CANCELLED;
			return ok(null);
		case "GET v1/students/*/orders":
			List<JsonObject> list = new ArrayList<>();
			// Wrapping in commas makes matching exact: oStatus "2,5" gives ",2,5,", which matches
			// state 5 but not 15. An absent oStatus gives ",,", which keeps every order.
			String filter = "," + opt(p, "oStatus") + ",";
			for (Order x : mine(me)) {
				// Inserting at the front reverses mine's oldest-first order, so the list comes
				// newest first.
				if (filter.equals(",,") || filter.contains("," + x.orderState + ",")) list.add(0, st.order(x));
			}
			return page(list, p);
		case "GET v1/students/*/orders/one":
			return ok(st.order(myOrder(me, need(p, "orderId"))));
		case "POST v1/students/*/pay/*":
			// The second number in the path is the coach id, which pay checks against the order.
			return pay(me, ids.get(1), p, host);
		case "GET v1/students/*/coaches":
			return coaches(me);
		case "GET v1/students/*/arrangeInfo":
			return arrangeInfo(me, coach(need(p, "coachId")));
		case "GET v1/students/*/arrangements":
			return arrangements(me, coach(need(p, "coachId")), dayOf(num(p, "date")));
		case "GET v1/students/*/messages":
			return messages(me, p);
		case "GET v1/students/*/wallet":
			return ok(new JsonPrimitive(me.wallet));
		case "GET v1/students/*/wallet/bills":
			list = new ArrayList<>();
			for (Bill b : me.bills) list.add(obj("changevalue", b.changevalue, "operatetime", b.operatetime, "remark", b.remark));
			// Sorted by operatetime, newest first, before paging.
			return page(newestFirst(list, "operatetime"), p);
		case "GET v1/coupons/students/*":
			list = new ArrayList<>();
			for (Coupon c : me.coupons) {
				// Recomputed and stored on each listing: "1" while now is before getTime plus
				// validityperiod days, so a 7-day coupon turns "0" at getTime + 7*24*HOUR.
				c.isexist = now() < c.getTime + c.validityperiod * 24 * HOUR ? "1" : "0";
				if (opt(p, "couponType").isEmpty() || opt(p, "couponType").equals(c.couponType)) list.add(0, st.gson.toJsonTree(c).getAsJsonObject());
			}
			return page(list, p);
		case "GET v1/students/*/evaluations/tags":
			return ok(st.seed.commentTags);
		case "POST v1/students/*/evaluations/*":
			return evaluate(me, ids.get(1), p);
		case "GET v1/students/*/evaluations/*":
			JsonArray a = new JsonArray();
			for (Comment c : st.comments) {
				// need(p, "orderId") is evaluated only when a comment exists, so a student with no
				// comments gets an empty array rather than 1001.
				if (c.orderId.equals(need(p, "orderId")) && c.coachId.equals(ids.get(1)) && c.studentId.equals(me.studentId))
					a.add(obj("score", c.score, "oneWord", c.oneWord));
			}
			return ok(a);
		case "GET v1/students/*/evaluations":
			list = new ArrayList<>();
			for (Grade g : st.grades) {
				if (g.studentId.equals(me.studentId) && g.subjectId.equals(subjectOf(need(p, "subjectId"))))
					list.add(0, withTags(st.gson.toJsonTree(g).getAsJsonObject(), g.subjectId));
			}
			return page(list, p);
		case "GET v1/students/*/skills":
			return skills(me, subjectOf(need(p, "subjectId")));
		case "POST v1/students/*/course/status":
			o = myOrder(me, need(p, "orderId"));
			// status "0" ends the lesson and "1" starts it. The matches check on the next line
			// rejects any other value before the state test uses end.
			boolean end = need(p, "status").equals("0");
			if (!o.coachId.equals(need(p, "coachId")) || !p.get("status").matches("[01]")) throw new Fail(1001);
			if (o.orderState != (end ? LESSON : WAIT_CLASS)) throw new Fail(6001);
			// Ending as OVER_BY_STUDENT makes the order count as unpaid, since unpaid takes every
			// state from OVER_BY_STUDENT on.
			if (end) st.endLesson(o, OVER_BY_STUDENT, now());
			else st.startLesson(o, now());
			return ok(null);
		case "GET v1/students/*/service/reason":
			return ok(st.seed.serviceReasons);
		case "POST v1/students/*/service":
			o = myOrder(me, need(p, "orderId"));
			// Each comma-separated id must be a known crid (trimmed by known); the whole rId
			// string is stored as given.
			for (String id : need(p, "rId").split(",")) known(st.seed.serviceReasons, "crid", id);
			st.services.add(obj("orderId", o.orderId, "studentId", me.studentId, "rId", p.get("rId"), "reason",
					opt(p, "reason"), "time", now()));
			return ok(null);
		case "GET v1/files/upToken":
			// Qiniu's form: access key, signature, url-safe base64 of the put policy (scope, deadline).
			String policy = b64(obj("scope", "lili-avatar", "deadline", now() / 1000 + 3600,
					"endUser", me.studentId).toString().getBytes(StandardCharsets.UTF_8));
			String up = "standinAK:" + b64(digest("SHA-1", (policy + me.token).getBytes(StandardCharsets.UTF_8))) + ":" + policy;
			// Records which student each upload token was issued to.
			st.upTokens.put(up, me.studentId);
			return ok(obj("upToken", up));
		case "POST v1/students/*/headIcon":
			// The head icon must name a file the store already holds.
			if (!st.hasFile(need(p, "picPath"))) throw new Fail(1001);
			me.headIcon = p.get("picPath");
			return ok(null);
		case "POST v1/files/devices":
			// Copies every parameter, sign included; Control returns this map at
			// students/{id}/device.
			me.device.putAll(p);
			return ok(null);
		default:
			// A key that passed the token checks but matches no case.
			throw new Fail(1001);
		}
	}

	// ---------------------------------------------------------------- helpers

	static JsonObject ok(JsonElement data) {
		return obj("code", 0, "data", data);
	}

	static String need(Map<String, String> p, String k) {
		String v = p.get(k);
		// A missing or blank value gives 1001; callers get the trimmed value.
		if (v == null || v.trim().isEmpty()) throw new Fail(1001);
		return v.trim();
	}

	static String opt(Map<String, String> p, String k) {
		// An absent key gives "" and a present value comes back trimmed, so the filters above
		// treat "" as "no filter".
		return p.containsKey(k) ? p.get(k).trim() : "";
	}

	static long num(Map<String, String> p, String k) {
		try {
			// need has already trimmed, so " 12 " parses. A missing value (from need) and a
			// non-number both give 1001.
			return Long.parseLong(need(p, k));
		} catch (NumberFormatException e) {
			throw new Fail(1001);
		}
	}

	static double dbl(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(need(p, k));
		} catch (NumberFormatException e) {
			throw new Fail(1001);
		}
	}

	static String b64(byte[] b) {
		// Uses the url-safe alphabet ('-' and '_' for '+' and '/') and keeps '=' padding.
		return Base64.getUrlEncoder().encodeToString(b);
	}

	static void known(JsonArray list, String field, String id) {
		for (JsonElement e : list) {
			// Passes on the first element whose field equals the trimmed id; an empty list always
			// fails with 1001.
			if (e.getAsJsonObject().get(field).getAsString().equals(id.trim())) return;
		}
		throw new Fail(1001);
	}

	/** One page of list: pageNo from 1, pageSize 10 unless given. */
	static JsonObject page(List<JsonObject> list, Map<String, String> p) {
		// With 25 items and pageSize 10, pageNo 2 yields indices 10..19 and pageNo 3 yields
		// 20..24. pageNo 4 starts past the end, so the loop adds nothing and the page is empty.
		long no = p.containsKey("pageNo") ? num(p, "pageNo") : 1, size = p.containsKey("pageSize") ? num(p, "pageSize") : 10;
		if (no < 1 || size < 1) throw new Fail(1001);
		JsonArray a = new JsonArray();
		for (long i = (no - 1) * size; i < Math.min(list.size(), no * size); i++) a.add(list.get((int) i));
		return ok(a);
	}

	static List<JsonObject> newestFirst(List<JsonObject> list, final String field) {
		// Sorts the given list in place, descending by the field read as a long, and returns that
		// same list.
		Collections.sort(list, (a, b) -> Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong()));
		return list;
	}

	Coach coach(String coachId) {
		Coach c = st.coaches.get(coachId);
		if (c == null) throw new Fail(3001);
		return c;
	}

	Order myOrder(Student me, String orderId) {
		Order o = st.orders.get(orderId);
		// A missing order and another student's order both give 4001, so a caller cannot tell
		// which it was.
		if (o == null || !o.studentId.equals(me.studentId)) throw new Fail(4001);
		return o;
	}

	/** The student's orders, oldest first. */
	List<Order> mine(Student me) {
		List<Order> list = new ArrayList<>();
		for (Order o : st.orders.values()) {
			if (o.studentId.equals(me.studentId)) list.add(o);
		}
		return list;
	}

	/** Distance in km, flat-earth approximation (fine within a city). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		// Takes 111.2 km per degree and scales the longitude difference by the cosine of the first
		// latitude. At latitude 30, 0.01 degrees of longitude comes to about 111.2 × 0.01 × 0.866
		// ≈ 0.96 km.
		return 111.2 * Math.hypot(lat2 - lat1, (lng2 - lng1) * Math.cos(Math.toRadians(lat1)));
	}

	// ---------------------------------------------------------------- accounts

	private JsonObject authcodes(Map<String, String> p) {
		String mobile = need(p, "mobile");
		long reqType = num(p, "reqType");
		// The mobile must be 11 digits beginning with 1, and reqType must be 1 or 2.
		if (!mobile.matches("1\\d{10}") || (reqType != 1 && reqType != 2)) throw new Fail(1001);
		// reqType 1 needs an unknown mobile (else 2001), and reqType 2 needs a registered one
		// (else 2003).
		if (st.byMobile.containsKey(mobile) != (reqType == 2)) throw new Fail(reqType == 1 ? 2001 : 2003);
		Code c = new Code();
		// Zero-padded to six digits, so a draw of 4207 gives "004207".
		c.code = String.format("%06d", random.nextInt(1000000));
		c.reqType = (int) reqType;
		c.time = now();
		// One pending code per mobile; a new request replaces the last one.
		st.codes.put(mobile, c);
		// The code goes to standard output rather than to any SMS service.
		System.out.println("SMS to " + mobile + ": " + c.code);
		return ok(new JsonObject());
	}

	/** A new mobile with a register code (reqType 1), or a known one with a find-password code (reqType 2). */
	private JsonObject register(Map<String, String> p) {
		String mobile = need(p, "mobile"), pwd = need(p, "password").toLowerCase();
		if (!pwd.matches("[0-9a-f]{32}")) throw new Fail(1001);
		Code c = st.codes.get(mobile);
		// A code lasts 10 minutes and is used once, and it must equal codeInput after trimming;
		// any failure gives 2002.
		if (c == null || c.used || now() - c.time > 10 * MIN || !c.code.equals(need(p, "codeInput")))
			throw new Fail(2002);
		Student s = st.byMobile.get(mobile);
		// The reqType saved with the code decides the case, so the account must still exist, or
		// still not exist, as it did when the code was requested.
		if ((s != null) != (c.reqType == 2)) throw new Fail(s != null ? 2001 : 2003);
		// Marked used only after every check passes, so a rejected attempt leaves a good code
		// usable.
		c.used = true;
		if (s == null) {
			s = new Student();
			s.mobile = mobile;
			st.addStudent(s);
		}
		// On the find-password path this replaces the existing student's password; both paths then
		// log in.
		s.password = pwd;
		return loggedIn(s);
	}

	private JsonObject loggedIn(Student s) {
		return ok(obj("studentId", s.studentId, "token", st.newToken(s)));
	}

	// ---------------------------------------------------------------- status

	/** The state StudentUI and LessStateFM read: 2 waiting for an answer, 3 accepted (now order), 5 waiting
	 * for class, 1 in a lesson (now order), 4 in a lesson (booked), 0 nothing under way. */
	static int stateOf(Order o) {
		// A booked order waiting for class shows 0 until Control's "pre" step sets pre, then 5. An
		// ended, cancelled or refused order shows 0.
		if (o.orderState == WAIT_ANSWER) return 2;
		if (o.orderState == WAIT_CLASS) return o.pre ? 5 : o.otype == NOW ? 3 : 0;
		return o.orderState == LESSON ? (o.otype == NOW ? 1 : 4) : 0;
	}

	static int rank(Order o) {
		int s = o == null ? 0 : stateOf(o);
		// A lesson ranks 3, an accepted or about-to-start order 2, and one waiting for an answer
		// 1; anything else, or null, ranks 0.
		return s == 1 || s == 4 ? 3 : s == 5 || s == 3 ? 2 : s == 2 ? 1 : 0;
	}

	/** The order under way: a lesson first, then the soonest waiting one. */
	Order active(Student me) {
		Order best = null;
		for (Order o : mine(me)) {
			// The highest rank wins, and ties go to the earlier pstart. Rank-0 orders are never
			// chosen, so the result is null when nothing is under way; best is non-null whenever
			// the tie test reaches it.
			if (rank(o) > rank(best) || (rank(o) > 0 && rank(o) == rank(best) && o.pstart < best.pstart)) best = o;
		}
		return best;
	}

	List<Order> unpaid(Student me) {
		List<Order> list = new ArrayList<>();
		for (Order o : mine(me)) {
			// Every state numbered from OVER_BY_STUDENT on counts as ended, so these are the ended
			// orders not yet marked PAID, including those still PAYING.
			if (o.orderState >= OVER_BY_STUDENT && o.payState != PAID) list.add(o);
		}
		return list;
	}

	private JsonObject status(Student me) {
		Order act = active(me), rate = null;
		for (Order o : mine(me)) {
			// Picks the most recently ended order (by rend) that is ended but not yet RATED;
			// evaluate moves an order to RATED, which takes it out of this set.
			if (o.orderState == OVER || o.orderState == OVER_BY_STUDENT) rate = rate == null || o.rend > rate.rend ? o : rate;
		}
		JsonArray ids = new JsonArray();
		for (Order o : unpaid(me)) ids.add(Integer.parseInt(o.orderId));
		// orderVo shows the active order, or else the one awaiting a rating.
		Order vo = act != null ? act : rate;
		JsonObject r = ok(obj("state", act == null ? 0 : stateOf(act), "orderVo", vo == null ? null : st.order(vo)));
		// "wait" goes beside "code" and "data", not inside data. waitPay is the first unpaid order
		// in mine's order.
		r.add("wait", obj("waitPayId", ids, "waitPay", ids.size() == 0 ? null : st.order(unpaid(me).get(0)),
				"waitCommentId", rate == null ? 0 : Integer.parseInt(rate.orderId), "waitComment",
				rate == null ? "" : st.coaches.get(rate.coachId).name));
		return r;
	}

	// ---------------------------------------------------------------- coaches and orders

	private JsonObject nearby(Map<String, String> p) {
		final double lat = dbl(p, "lae"), lng = dbl(p, "lge");
		String drive = opt(p, "driveType"), course = opt(p, "courseId"), level = opt(p, "carLevel");
		List<Coach> found = new ArrayList<>();
		for (Coach c : st.coaches.values()) {
			// A coach counts when the student is within that coach's own acceptOrderDis. carLevel
			// "" or "0" means any level, and coachStatus "1" keeps only idle coaches who are not
			// busy.
			if (km(lat, lng, c.lat, c.lng) <= c.acceptOrderDis
					&& (drive.isEmpty() || drive.equals(String.valueOf(c.car.driveType)))
					&& (course.isEmpty() || c.prices.containsKey(course))
					&& (level.isEmpty() || level.equals("0") || level.equals(String.valueOf(c.car.carLevel)))
					&& (!"1".equals(p.get("coachStatus")) || (c.wstate == 0 && !st.busy(c)))) found.add(c);
		}
		// Nearest first, before paging.
		Collections.sort(found, (a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
		List<JsonObject> list = new ArrayList<>();
		for (Coach c : found) list.add(st.teacher(c, course));
		return page(list, p);
	}

	private Order newOrder(Student me, Coach c, int otype, String courseId, int state) {
		Order o = new Order();
		// Order ids come from a counter, so they stay numeric, as status's Integer.parseInt needs.
		o.orderId = String.valueOf(st.nextOrder++);
		o.studentId = me.studentId;
		o.coachId = c.coachId;
		o.carId = c.car.carId;
		o.driveType = c.car.driveType;
		o.courseId = courseId;
		o.otype = otype;
		o.orderState = state;
		o.atime = now();
		st.orders.put(o.orderId, o);
		// Ordering a coach binds them with bindType 0, but never overwrites a binding; Control's
		// bind step sets 1.
		if (!me.bound.containsKey(c.coachId)) me.bound.put(c.coachId, 0);
		return o;
	}

	private JsonObject orderNow(Student me, Map<String, String> p) {
		Coach c = coach(need(p, "coachId"));
		String course = need(p, "courseId");
		long clz = num(p, "clzNum");
		double lat = dbl(p, "aboardLae"), lng = dbl(p, "aboardLge");
		// clzNum must be 1..8 hours, and price must equal hours times the course's price: with a
		// price of 12000, clzNum 2 needs price 24000.
		if (!c.prices.containsKey(course) || clz < 1 || clz > 8 || num(p, "price") != clz * c.prices.get(course))
			throw new Fail(1001);
		// Only one order may be under way, and none may be left unpaid; a busy or off-duty coach
		// gives 3002.
		if (active(me) != null || !unpaid(me).isEmpty()) throw new Fail(6001);
		if (c.wstate != 0 || st.busy(c)) throw new Fail(3002);
		Order o = newOrder(me, c, NOW, course, WAIT_ANSWER);
		o.clzNum = (int) clz;
		o.price = (int) (clz * c.prices.get(course));
		// Planned from now for clzNum hours; Control's accept step reschedules it to start ARRIVE
		// later.
		o.pstart = o.atime;
		o.pend = o.atime + clz * HOUR;
		o.lat = lat;
		o.lng = lng;
		o.addr = opt(p, "aboardName");
		return ok(new JsonPrimitive(o.orderId));
	}

	private JsonObject orderBook(Student me, Map<String, String> p) {
		Coach c = coach(need(p, "coachId"));
		// ccid packs day*1000 + seq*10 + rule. For example, 19876045 is day 19876, coach seq 4 and
		// slot rule 5, so rule is one digit and seq two digits.
		long ccid = num(p, "ccid"), day = ccid / 1000;
		int rule = (int) (ccid % 10);
		if ((ccid % 1000) / 10 != c.seq || !st.offers(c, rule)) throw new Fail(1001);
		SlotRule r = st.seed.slots.get(rule);
		List<Order> booked = st.bookings((int) ccid);
		boolean mineToo = false;
		for (Order b : booked) mineToo |= b.studentId.equals(me.studentId);
		// A closed slot, one already started, or one this student has already booked all give code
		// 1.
		if (st.closed(day, r) || clock(day, r.start) <= now() || mineToo) throw new Fail(1);
		// A full slot gives 5001.
		if (booked.size() >= r.maxNum) throw new Fail(5001);
		// A booked order skips the answer step and starts out waiting for class.
		Order o = newOrder(me, c, BOOK, r.courseId, WAIT_CLASS);
		Place pl = st.place(r.placeId);
		o.ccid = (int) ccid;
		o.pstart = clock(day, r.start);
		o.pend = clock(day, r.end);
		o.clzNum = 1; // one seat: the booked detail screens show clzNum as the number of people
		o.price = st.slotPrice(c, r, day);
		o.addr = pl.placeName;
		o.lat = pl.lat;
		o.lng = pl.lng;
		return ok(new JsonPrimitive(o.orderId));
	}

	/** Starts a payment; the order is paid when the gateway says so (Control: orders/{id}/paid, pay/notify). */
	private JsonObject pay(Student me, String coachId, Map<String, String> p, String host) {
		Order o = myOrder(me, need(p, "orderId"));
		String method = need(p, "payMethod");
		if (!o.coachId.equals(coachId) || !method.matches("zhifubao|weixin")) throw new Fail(1001);
		// Only ended orders not yet paid can be paid. A PAYING order can start again, which makes
		// a new Payment and repoints payId.
		if (o.orderState < OVER_BY_STUDENT || o.payState == PAID) throw new Fail(6001);
		Payment pay = new Payment();
		pay.money = o.price;
		// money must be the full price, and coupons are refused.
		if (num(p, "money") != pay.money || "1".equals(p.get("useCoupon"))) throw new Fail(1001);
		pay.payId = "P" + (st.nextId++);
		pay.orderId = o.orderId;
		pay.method = method;
		st.payments.put(pay.payId, pay);
		o.payId = pay.payId;
		o.payState = PAYING;
		if (method.equals("weixin")) {
			// The prepay id comes from the md5 of the payment id; storing the payment under both
			// keys lets pay/notify find it by either.
			String prepay = "wx" + md5(pay.payId).substring(0, 24);
			st.payments.put(prepay, pay); // WeChat's notice names the payment by its prepay id
			JsonObject r = ok(obj("prepay_id", prepay, "orderId", pay.payId));
			// Repeated at the top level of the answer, beside "data".
			r.addProperty("prepay_id", prepay);
			return r;
		}
		// total_fee turns cents into yuan with two decimals (24000 becomes "240.00"), and
		// notify_url points back at this host's control pay/notify.
		String info = "partner=\"2088000000000000\"&seller_id=\"stand-in@lili\"&out_trade_no=\"" + pay.payId
				+ "\"&subject=\"" + st.courseName(o.courseId) + "\"&body=\"" + st.coaches.get(o.coachId).name + " "
				+ o.clzNum + "小时\"&total_fee=\"" + String.format("%.2f", pay.money / 100.0) + "\"&notify_url=\"http://"
				+ host + "/control/pay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The sign here is the md5 of the info string itself.
		return ok(new JsonPrimitive(info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\""));
	}

	/** MyTeacherInfo list: bindType 1 bound, 0 from an order; openType 2 booked, 1 open slots, 0 none. */
	private JsonObject coaches(Student me) {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, Integer> e : me.bound.entrySet()) {
			Coach c = st.coaches.get(e.getKey());
			// 1 when the coach has any open slot, replaced by 2 if this student holds a booked
			// order with the coach that is still waiting for class.
			int open = st.hasOpenSlot(c) ? 1 : 0;
			for (Order o : mine(me)) {
				if (o.coachId.equals(c.coachId) && o.otype == BOOK && o.orderState == WAIT_CLASS) open = 2;
			}
			JsonObject t = st.teacher(c, "");
			t.addProperty("bindType", e.getValue());
			t.addProperty("openType", open);
			a.add(t);
		}
		return ok(a);
	}

	/** The next five days: date (start of day), student (my bookings), arrange (open slots). */
	private JsonObject arrangeInfo(Student me, Coach c) {
		JsonArray a = new JsonArray();
		// Covers five day numbers from today() to today() + 4; date is each day's 00:00.
		for (long d = today(); d < today() + 5; d++) {
			int open = 0, mine = 0;
			for (int i = 0; i < st.seed.slots.size(); i++) {
				// Counts offered slots that are not closed, even full ones; mine counts this
				// student's bookings across every slot rule of that day.
				if (st.offers(c, i) && !st.closed(d, st.seed.slots.get(i))) open++;
				for (Order o : st.bookings(ccid(d, c, i))) mine += o.studentId.equals(me.studentId) ? 1 : 0;
			}
			a.add(obj("date", clock(d, "00:00"), "student", mine, "arrange", open));
		}
		return ok(a);
	}

	/** CoachesPlanInfo list of one day: isdel "1" closed, operate 1 passed, full when bookNum == maxNum. */
	private JsonObject arrangements(Student me, Coach c, long day) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < st.seed.slots.size(); i++) {
			if (!st.offers(c, i)) continue;
			SlotRule r = st.seed.slots.get(i);
			// Packed in the same layout that orderBook unpacks.
			int id = ccid(day, c, i);
			Place pl = st.place(r.placeId);
			JsonArray stu = new JsonArray();
			String myOrder = "";
			for (Order o : st.bookings(id)) {
				Student s = st.students.get(o.studentId);
				// Left "" unless the student holds a booking in this slot.
				myOrder = s == me ? o.orderId : myOrder;
				// Another student's mobile keeps its first 3 and last 4 digits: 13812345678
				// becomes 138****5678, which relies on the 11-digit numbers authcodes enforces.
				stu.add(obj("studentId", s.studentId, "stuName", s.name, "stuMobile",
						s == me ? s.mobile : s.mobile.substring(0, 3) + "****" + s.mobile.substring(7), "stuImg",
						s.headIcon, "coachId", c.coachId, "orderId", o.orderId, "isdel", 0, "ccid", id, "gtime", o.atime));
			}
			// operate turns 1 once the slot's start has passed; bookNum is the number of bookings,
			// and tid numbers the rules from 1.
			a.add(obj("coachId", c.coachId, "ccid", String.valueOf(id), "orderId", myOrder, "cstart",
					clock(day, r.start), "cend", clock(day, r.end), "plantClassList", stu, "carId", c.car.carId,
					"carImg", String.valueOf(c.car.carLevel), "carName", c.car.name, "carNo", c.car.carNo, "dltype",
					c.car.driveType, "ctype", "1", "rid", "", "rstart", "", "rend", "", "reason", "", "operate",
					clock(day, r.start) <= now() ? 1 : 0, "maxNum", r.maxNum, "bookNum",
					stu.size(), "tid", String.valueOf(i + 1), "courseId", r.courseId, "courseName",
					st.courseName(r.courseId), "placeId", pl.placeId, "placeName", pl.placeName, "lge", pl.lng, "lae",
					pl.lat, "price", String.valueOf(st.slotPrice(c, r, day)), "isdel", st.closed(day, r) ? "1" : "0"));
		}
		return ok(a);
	}

	private JsonObject messages(Student me, Map<String, String> p) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject m : st.messages) {
			String to = m.get("userId").getAsString();
			// An empty userId addresses every student.
			if (to.isEmpty() || to.equals(me.studentId)) list.add(m);
		}
		return page(newestFirst(list, "time"), p);
	}

	// ---------------------------------------------------------------- ratings and skills

	/** The student rates the coach for an ended lesson: score 0..100 (stars x 20), tagId "51,52". */
	private JsonObject evaluate(Student me, String coachId, Map<String, String> p) {
		Order o = myOrder(me, need(p, "orderId"));
		long score = num(p, "score");
		// The score and every tag are checked before the state, so bad input gives 1001 even on an
		// order in the wrong state. Only an ended order not yet rated gives no 6001.
		if (!o.coachId.equals(coachId) || score < 0 || score > 100) throw new Fail(1001);
		for (String t : need(p, "tagId").split(",")) known(st.seed.commentTags, "ctid", t);
		if (o.orderState != OVER && o.orderState != OVER_BY_STUDENT) throw new Fail(6001);
		Comment c = new Comment();
		c.orderId = o.orderId;
		c.coachId = coachId;
		c.studentId = me.studentId;
		c.tagId = p.get("tagId");
		c.score = (int) score;
		c.oneWord = opt(p, "reason");
		st.comments.add(c);
		// RATED stops a second rating and removes the order from status's waitComment.
		o.orderState = RATED;
		Coach coach = st.coaches.get(coachId);
		// A running mean: a starLevel of 80 over 4 ratings plus a new 100 gives (320 + 100) / 5 =
		// 84. Rounding happens at each step.
		coach.starLevel = Math.round((coach.starLevel * (float) coach.ratings + score) / (coach.ratings + 1));
		coach.ratings++;
		return ok(null);
	}

	JsonObject withTags(JsonObject o, String subject) {
		JsonArray tags = new JsonArray(), ctids = new JsonArray();
		// tags and ctids are parallel arrays in the seed's order, the same order as a Grade's
		// scores, whose count Control's grade step enforces.
		for (JsonElement e : st.seed.skillTags.get(subject)) {
			tags.add(e.getAsJsonObject().get("tag"));
			ctids.add(e.getAsJsonObject().get("ctid"));
		}
		o.add("tags", tags);
		o.add("ctids", ctids);
		return o;
	}

	/** SkillInfo: per skill of the subject, the mean of the coaches' grades (0 before any). */
	private JsonObject skills(Student me, String subject) {
		// Takes the mean per skill over this student's grades in the subject: grades of 80 and 71
		// give 75.5, which rounds to 76. last keeps the cotime of the last such grade in the
		// store's list.
		int n = st.seed.skillTags.get(subject).size(), count = 0;
		long[] sum = new long[n];
		long last = 0;
		for (Grade g : st.grades) {
			if (!g.studentId.equals(me.studentId) || !g.subjectId.equals(subject)) continue;
			for (int i = 0; i < n; i++) sum[i] += g.scores.get(i);
			count++;
			last = g.cotime;
		}
		JsonArray scores = new JsonArray();
		for (int i = 0; i < n; i++) scores.add(count == 0 ? 0 : Math.round(sum[i] / (float) count));
		JsonArray a = new JsonArray();
		// courseId carries the subject id, as withTags does.
		a.add(withTags(obj("cuid", me.studentId, "muid", "", "subjectId", subject, "courseId", subject, "scores", scores,
				"goodBad", "", "isdel", "0", "ctime", String.valueOf(last), "type", "1"), subject));
		return ok(a);
	}
}
