/*
 * Tests the orders list and the order detail screens against the StubServer, with the default time
 * zone set to Shanghai in setUp and restored in tearDown. Helpers call the server's API signed the
 * way the app signs it, create a logged-in student, place order-now and booked orders, and move
 * orders through coach-side states with server.control. Each test opens its screens through open,
 * which records every activity controller so that closeAll can destroy them after the test. The
 * tests then tap rows or their buttons and check the intents started and the text shown.
 */
package com.teltebex.lili;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.alipay.sdk.app.AlipayStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.SignaUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.CommonUI;
import com.teltebex.lili.ui.MyOrdersUI;
import com.teltebex.lili.ui.OrderDetailForBookLookUI;
import com.teltebex.lili.ui.OrderDetailForBookUI;
import com.teltebex.lili.ui.OrderDetailForNowLookUI;
import com.teltebex.lili.ui.OrderDetailForNowUI;
import com.teltebex.lili.ui.ServiceUI;
import com.teltebex.lili.wxapi.MD5Util;
import com.teltebex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders from the drawer, against the stand-in: the list, its pages, the details and what they do. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private StubServer server;
    private TimeZone zone;

    @Before
    public void setUp() {
        server = StandIns.server();
        // Saved so tearDown can put back the JVM-wide default zone after the test.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // a phone in China, as the server
    }

    @After
    public void tearDown() {
        // Screens are closed first, so none reacts to what the lines below reset;
        // AlipayStandIn.paid is static and would otherwise carry over into the next test.
        closeAll();
        TimeZone.setDefault(zone);
        AlipayStandIn.paid = false;
    }

    /** The stand-in's API signed as the app signs it, with the cached token; answers its JSON. */
    static JsonObject api(String method, String path, String... kv) throws Exception {
        // A TreeMap keeps the parameters sorted by key, and that order is used both for the
        // signature and for the query string.
        Map<String, String> p = new TreeMap<>();
        // kv alternates keys and values; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // Seconds since the epoch, added before signing so the signature covers it; sign itself is
        // added afterwards and is not part of what it signs.
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("sign", SignaUtil.getSignature(p, HttpClientUtil.token));
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet())
            q.append(q.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        boolean get = method.equals("GET");
        // A GET carries the query in the URL; any other method sends it as a form-encoded body.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lili.server") + "/httpaccess/" + path
                + (get ? "?" + q : "")).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", HttpClientUtil.token);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(q.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body in one piece.
            JsonObject answer = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            // Any answer whose code is not 0 fails the test, with the path and the whole JSON as
            // the message.
            assertEquals(path + ": " + answer, 0, answer.get("code").getAsInt());
            return answer;
        }
    }

    /** A new student (coaches 301 and 302 bound), logged in the way LoginListener does; its id. */
    static String student(StubServer server, String mobile) throws Exception {
        // The auth code is requested with an empty token, as before any login.
        HttpClientUtil.token = "";
        api("GET", "v1/authcodes", "mobile", mobile, "userType", "2", "reqType", "1");
        // server.lastAuthCode reads back the code just sent to that mobile; the password is sent
        // as its MD5Util.MD5Encode digest.
        JsonObject d = api("POST", "v1/students", "mobile", mobile, "codeInput", server.lastAuthCode(mobile),
                "password", MD5Util.MD5Encode("abc12345", "utf-8")).getAsJsonObject("data");
        Context app = RuntimeEnvironment.getApplication();
        // The token from the registration answer signs every later call, and it is stored with the
        // student id where the app reads them.
        HttpClientUtil.token = d.get("token").getAsString();
        UserData.write(app, "token", HttpClientUtil.token);
        UserData.saveUserId(app, d.get("studentId").getAsString());
        return d.get("studentId").getAsString();
    }

    /** An order-now of one hour of 科目二 with coach 301 (120 yuan), waiting for an answer. */
    static String nowOrder(String me) throws Exception {
        // The price is in hundredths of a yuan: 12000 shows as ¥120.00 in the list.
        return api("POST", "v1/orders", "coachId", "301", "userId", me, "userType", "2", "courseId", "2", "carId", "501",
                "driveType", "1", "clzNum", "1", "price", "12000", "aboardLge", "116.40", "aboardLae", "39.91",
                "aboardName", "东城区东华门大街").get("data").getAsString();
    }

    /** Books coach 301's 16:00-18:00 科目三 slot (300 yuan, two seats, open every day) days from today
     * (the plan shows five days: these tests book 6 to 9 days ahead, CoachPlanTest 1 or 2). */
    static String booked(String me, int days) throws Exception {
        return booked(me, days, 3);
    }

    /** Books coach 301's slot of the seed's rule (0 8:00 科目二 2 seats, 1 10:00 科目三 1 seat, ...). */
    static String booked(String me, int days, int rule) throws Exception {
        // ccid packs the slot as the target day's epoch number times 1000, plus 10, plus the rule;
        // for example, epoch day 20000 with days 6 and rule 3 gives 20006 × 1000 + 13 = 20006013.
        long ccid = (LocalDate.now(ZoneId.of("Asia/Shanghai")).toEpochDay() + days) * 1000 + 10 + rule;
        // Even rules are booked as course 2 and odd ones as course 3, so the default rule 3 books
        // 科目三.
        return api("POST", "v1/orders/book", "coachId", "301", "userId", me, "userType", "2", "courseId",
                rule % 2 == 0 ? "2" : "3", "ccid", String.valueOf(ccid), "driveType", "1").get("data").getAsString();
    }

    /** What the coach's app (or the gateway, "paid") does to an order. */
    void coach(String orderId, String... steps) {
        // Each step is posted to the order's control path on the server and must answer code 0;
        // the step name becomes the failure message.
        for (String step : steps) assertTrue(step, server.control("orders/" + orderId + "/" + step, null).contains("\"code\":0"));
    }

    /** MM月dd日 of the day days from today in China. */
    static String day(int days) {
        LocalDate d = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(days);
        // Month and day are each padded to two digits, matching the dates the screens show.
        return String.format("%02d月%02d日", d.getMonthValue(), d.getDayOfMonth());
    }

    /** Row i of a list as its user reads it, texts joined by |. */
    static String row(ListView list, int i) {
        // getView with no view to reuse builds a fresh row, whatever the list has laid out itself.
        return StandIns.text(list.getAdapter().getView(i, null, list)).replace('\n', '|');
    }

    /**
     * Static so the static helpers can record screens; closeAll empties it after each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts the screen an intent asks for (kept until closeAll). */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected class before building the activity, so a
        // wrong tap fails here and not on a later cast.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Destroys the screens a test started, so none hears the next test's events or answers. */
    static void closeAll() {
        // Takes each controller through pause, stop and destroy, then forgets them all.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
    }

    /** My orders as the drawer opens it, once its first page is there. */
    private MyOrdersUI orders(int rows) throws Exception {
        MyOrdersUI ui = open(MyOrdersUI.class, new Intent(RuntimeEnvironment.getApplication(), MyOrdersUI.class));
        // Waits for exactly rows rows with no refresh running, so a later pull starts from a
        // settled list.
        StandIns.idleUntil(() -> list(ui).getAdapter().getCount() == rows && !ptr(ui).isRefreshing());
        return ui;
    }

    private static PullToRefreshListView ptr(Activity ui) {
        return (PullToRefreshListView) ui.findViewById(R.id.listView);
    }

    static ListView list(Activity ui) {
        return ptr(ui).getRefreshableView();
    }

    /** Taps row i (or its button): the screen it asks for. */
    private static Intent tap(MyOrdersUI ui, int i, boolean button) {
        // The row is built with getView instead of being taken from the list's children, so rows
        // beyond those laid out can also be tapped.
        View row = list(ui).getAdapter().getView(i, null, list(ui));
        if (button) row.findViewById(R.id.btn_pay).performClick();
        else list(ui).performItemClick(row, i, i);
        // StandIns.nextStarted gives null when the tap started nothing, as the unread-order case
        // below expects.
        return StandIns.nextStarted(ui);
    }

    private static void asks(Class<?> screen, String orderId, Intent intent) {
        // Class and orderId are compared as one string, so a failure shows both.
        assertEquals(screen.getName() + " " + orderId, intent.getComponent().getClassName() + " " + intent.getStringExtra("orderId"));
    }

    private static String shown(Activity ui, String text) throws Exception {
        // Waits until text appears anywhere in the window, then returns all of its texts with
        // newlines turned into |.
        StandIns.idleUntil(() -> StandIns.text(ui.getWindow().getDecorView()).contains(text));
        return StandIns.text(ui.getWindow().getDecorView()).replace('\n', '|');
    }

    @Test
    public void listShowsStateTimeTotalAndActionThenRefreshesAndPages() throws Exception {
        // Ten now-orders the coach answers busy, then one booking 6 days ahead, then one waiting
        // now-order: twelve orders, listed newest first.
        String me = student(server, "13807000001");
        for (int i = 0; i < 10; i++) coach(nowOrder(me), "busy");
        booked(me, 6);
        String now = nowOrder(me);

        // A page holds 10 orders, so the first page is the waiting order, the booking and eight of
        // the busy ones.
        MyOrdersUI ui = orders(10);
        assertEquals("科目二|上课时间：等待教练确认上课|总计：¥120.00|待确认|", row(list(ui), 0));
        assertEquals("科目三|预约|上课时间：" + day(6) + " 16:00~18:00|总计：¥300.00|待上课|", row(list(ui), 1));
        assertTrue(row(list(ui), 2).endsWith("|总计：¥120.00|教练已取消|"));

        // Pulling up loads the next page with the last two busy orders, 12 rows in all.
        ptr(ui).pullUp();
        StandIns.idleUntil(() -> list(ui).getAdapter().getCount() == 12 && !ptr(ui).isRefreshing());
        assertTrue(row(list(ui), 11).endsWith("教练已取消|"));

        // The coach accepts, starts and ends the waiting order; pulling down reloads from the
        // first page, back to 10 rows, with that order now asking to be paid and timed today.
        coach(now, "accept", "start", "end");
        ptr(ui).pullDown();
        StandIns.idleUntil(() -> row(list(ui), 0).endsWith("付款|"));
        assertEquals(10, list(ui).getAdapter().getCount());
        assertTrue(row(list(ui), 0).startsWith("科目二|上课时间：" + day(0) + " "));
    }

    @Test
    public void cancellingFromTheDetailClosesItAndTheListShowsIt() throws Exception {
        String me = student(server, "13807000002");
        coach(nowOrder(me), "accept");
        MyOrdersUI ui = orders(1);
        OrderDetailForNowUI detail = open(OrderDetailForNowUI.class, tap(ui, 0, false));
        assertTrue("the total's label", shown(detail, "更多").contains("|费用|"));
        // The action bar's right button opens the more menu as a popup window; tv_lessover in it
        // leads to the cancel dialog with its reasons.
        detail.findViewById(R.id.actionbar_right).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_lessover).performClick();
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((RadioButton) cancel.findViewById(R.id.rb_time_conflict)).setChecked(true);
        cancel.findViewById(R.id.btn_sure).performClick();

        // Confirming the cancel closes the detail, and the list still open behind it shows the row
        // as 已取消; the cancelled order then opens the read-only OrderDetailForNowLookUI.
        StandIns.idleUntil(detail::isFinishing);
        StandIns.idleUntil(() -> row(list(ui), 0).endsWith("|已取消|"));
        String look = shown(open(OrderDetailForNowLookUI.class, tap(ui, 0, false)), "王建国");
        assertTrue(look, look.startsWith("|订单详情|订单状态|已取消|") && look.contains("|费用|"));

        // An order id the server does not know: the screen's dialog moves past its loading text,
        // and the right button afterwards starts no screen.
        OrderDetailForNowUI unread = open(OrderDetailForNowUI.class, new Intent(ui, OrderDetailForNowUI.class).putExtra("orderId", "none"));
        StandIns.idleUntil(() -> !StandIns.dialog().isEmpty() && !StandIns.dialog().contains("正在获取订单"));
        unread.findViewById(R.id.actionbar_right).performClick(); // the order could not be read
        assertEquals(null, StandIns.nextStarted(unread));
    }

    @Test
    public void endedNowOrderRatesAndCallsServiceFromItsDetail() throws Exception {
        String me = student(server, "13807000003");
        String order = nowOrder(me);
        // accept, start, end and paid bring the order to where the row's action reads 评价.
        coach(order, "accept", "start", "end", "paid");
        MyOrdersUI ui = orders(1);
        assertTrue(row(list(ui), 0).endsWith("|评价|"));
        // The row's button opens the detail, whose text shows the service contact and the paid
        // amount of 120元.
        OrderDetailForNowUI detail = open(OrderDetailForNowUI.class, tap(ui, 0, true));
        String text = shown(detail, "实付金额");
        assertTrue(text, text.contains("|客服|王建国|") && text.contains("|评价教练|去评价|实付金额|120元|"));
        assertEquals("the coach's stars in the rating row as above it", ((RatingBar) detail.findViewById(R.id.rb_coache)).getRating(),
                ((RatingBar) detail.findViewById(R.id.rb_coache_go)).getRating(), 0);

        // lay_go_commit asks CommonUI to rate, passing the order and coach 301; the right button
        // asks ServiceUI for the same order.
        detail.findViewById(R.id.lay_go_commit).performClick();
        Intent rate = StandIns.nextStarted(detail);
        asks(CommonUI.class, order, rate);
        assertEquals("301", rate.getStringExtra("coachId"));
        detail.findViewById(R.id.actionbar_right).performClick();
        asks(ServiceUI.class, order, StandIns.nextStarted(detail));
    }

    @Test
    public void bookedOrdersOpenTheirDetailAndPayFromTheBookedOne() throws Exception {
        String me = student(server, "13807000004");
        // Bookings 7, 8 and 9 days ahead: the first started and ended, the second left waiting,
        // the third marked absent and paid. Newest first, so the rows hold 9, 8 and 7.
        String ended = booked(me, 7);
        coach(ended, "start", "end");
        booked(me, 8);
        coach(booked(me, 9), "absent", "paid");
        MyOrdersUI ui = orders(3);
        assertTrue(row(list(ui), 0).endsWith("|缺课|"));
        // The waiting booking opens the read-only look screen, dated 8 days ahead.
        assertTrue(shown(open(OrderDetailForBookLookUI.class, tap(ui, 1, false)), "待上课").contains("|日期|" + day(8)));

        // The ended booking's button opens the booking detail for one person at 300.0元, with a pay
        // action.
        OrderDetailForBookUI detail = open(OrderDetailForBookUI.class, tap(ui, 2, true));
        String text = shown(detail, "已下课");
        assertTrue(text, text.contains("|人数|1人|费用|300.0元|支付|"));
        // Paying opens a dialog showing 300元; choosing Alipay with AlipayStandIn.paid set to true
        // lets the payment go through and the detail close.
        detail.findViewById(R.id.tv_paied).performClick();
        StandIns.idleUntil(() -> StandIns.dialog().contains("300元"));
        Dialog pay = ShadowDialog.getLatestDialog();
        ((RadioButton) pay.findViewById(R.id.rb_ali_pay)).setChecked(true);
        AlipayStandIn.paid = true;
        pay.findViewById(R.id.tv_confirm).performClick();
        StandIns.idleUntil(detail::isFinishing); // the Alipay stand-in also sent the gateway's notice

        // Pulling down reloads the list; the paid booking now offers 评价, and its button asks
        // CommonUI for that order.
        ptr(ui).pullDown();
        StandIns.idleUntil(() -> row(list(ui), 2).endsWith("|评价|"));
        asks(CommonUI.class, ended, tap(ui, 2, true));
    }
}
