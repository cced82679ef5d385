/*
 * Drives the student's coach list, a coach's plan of days and slots, and booking through the real
 * screens against a StubServer. Each started activity is built by hand from the intent the
 * previous screen fired, because Robolectric records started activities without launching them.
 * The helpers chain: coaches() opens the list, plan() opens the first coach's plan on a chosen
 * day, slot() finds a row by its start time, and drawable() tells which resource an avatar shows.
 * The default time zone is pinned for each test so the app's day tabs match the dates the tests
 * compute, and tearDown puts it back.
 */
package com.teltebex.lili;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.ui.CoachesPlanUI;
import com.teltebex.lili.ui.MyTeacherUI;
import com.teltebex.lili.ui.OrderConfirmMeetUI;
import com.teltebex.lili.ui.PlaceUI;
import com.teltebex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coaches from the drawer, against the stand-in: a coach's plan, booking a slot and its place. */
@RunWith(RobolectricTestRunner.class)
public class CoachPlanTest {
    /**
     * Shared backend for the test; each test method logs its students into it and reads its seed.
     */
    private StubServer server;
    private TimeZone zone;

    @Before
    public void setUp() {
        server = StandIns.server();
        // Saved so tearDown can restore the JVM-wide default, which would otherwise carry over
        // into later test classes in the same JVM.
        zone = TimeZone.getDefault();
        // The app formats its day tabs in the default zone while the tests compute dates with
        // ZoneId Asia/Shanghai; one zone for both keeps today the same date near midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        OrdersTest.closeAll();
        TimeZone.setDefault(zone);
    }

    /** My coaches as the drawer opens it, once the list is there. */
    private static MyTeacherUI coaches() throws Exception {
        MyTeacherUI ui = OrdersTest.open(MyTeacherUI.class, new Intent(RuntimeEnvironment.getApplication(), MyTeacherUI.class));
        // The seed gives this student two coaches, so waiting for both rows means the list request
        // has answered before any row is read.
        StandIns.idleUntil(() -> OrdersTest.list(ui).getAdapter().getCount() == 2);
        return ui;
    }

    /** Opens the plan of the list's first coach (301) and shows the slots of the day days from today. */
    private static CoachesPlanUI plan(MyTeacherUI ui, int days) throws Exception {
        ListView list = OrdersTest.list(ui);
        // A freshly built row view is enough for performItemClick, which fires the list's item
        // listener for position 0 and so starts CoachesPlanUI.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CoachesPlanUI plan = OrdersTest.open(CoachesPlanUI.class, StandIns.nextStarted(ui));
        // The plan first shows today: five day tabs and four slots must be present before another
        // day is chosen.
        StandIns.idleUntil(() -> days(plan).getChildCount() == 5 && slots(plan).getAdapter().getCount() == 4);
        // Keeps today's first slot object so the next wait can tell, by identity, that the adapter
        // now holds the clicked day's slots; a reload that returns new objects passes even if
        // their text matches.
        Object today = slots(plan).getAdapter().getItem(0);
        // The child index counts days from today, 0 being today and 1 tomorrow, so days must stay
        // below the five tabs.
        days(plan).getChildAt(days).performClick();
        StandIns.idleUntil(() -> slots(plan).getAdapter().getItem(0) != today);
        return plan;
    }

    private static LinearLayout days(Activity plan) {
        return (LinearLayout) plan.findViewById(R.id.rg_date);
    }

    private static ListView slots(Activity plan) {
        return (ListView) plan.findViewById(R.id.listView);
    }

    /** The slot row starting at hh:mm. */
    private static View slot(CoachesPlanUI plan, String start) {
        ListView slots = slots(plan);
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            // Matches on the row's joined text, which begins with the start time, and returns a
            // new view from the adapter rather than the row on screen, so clicks on it go through
            // the adapter's listeners.
            if (OrdersTest.row(slots, i).startsWith(start)) return slots.getAdapter().getView(i, null, slots);
        }
        // A missing slot fails the test at once instead of returning null.
        throw new AssertionError("no slot at " + start);
    }

    private static int drawable(View seat) {
        // Robolectric records the resource id a drawable was created from, so comparing it with
        // R.drawable ids tells which placeholder, if any, the avatar shows.
        return shadowOf(((ImageView) seat.findViewById(R.id.img_avatar)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookAnOpenSlotSeeItsPlaceThenSeeItBooked() throws Exception {
        String me = OrdersTest.student(server, "13807000101");
        MyTeacherUI ui = coaches();
        ListView list = OrdersTest.list(ui);
        assertEquals("王建国|已绑定|预约|", OrdersTest.row(list, 0));
        // Reads the same coach's raw starLevel from the API so the rating check follows the seed
        // rather than a hard-coded value.
        int starLevel = OrdersTest.api("GET", "v1/students/" + me + "/coaches", "userId", me, "userType", "2")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("starLevel").getAsInt(); // 0..100, 92 in the seed
        // The bar shows half stars: 92 gives 92 / 10 = 9.2, rounded to 9 and halved to 4.5.
        assertEquals(Math.round(starLevel / 10f) / 2f,
                ((RatingBar) list.getAdapter().getView(0, null, list).findViewById(R.id.ratingBar)).getRating(), 0);

        CoachesPlanUI plan = plan(ui, 1);
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        // Tab 0 reads the two-digit day of the month and then the today label, with the view's
        // lines joined by bars.
        assertEquals(String.format("%02d|今天|", today.getDayOfMonth()), StandIns.text(days(plan).getChildAt(0)).replace('\n', '|'));
        // Tomorrow's flag is hidden while the student has nothing booked that day; the end of the
        // test checks that it becomes visible.
        assertEquals(View.INVISIBLE, days(plan).getChildAt(1).findViewById(R.id.img_flag).getVisibility());
        assertEquals("16:00|18:00|科目三|朝阳考场|约课|", StandIns.text(slot(plan, "16:00")).replace('\n', '|'));
        slot(plan, "16:00").findViewById(R.id.btn_yk).performClick();
        Intent confirmIntent = StandIns.nextStarted(plan);
        OrderConfirmMeetUI confirm = OrdersTest.open(OrderConfirmMeetUI.class, confirmIntent);
        assertTrue(StandIns.text(confirm.getWindow().getDecorView()).replace('\n', '|')
                .contains("|科目|科目三|时间|" + OrdersTest.day(1) + " 16:00~18:00|地点|朝阳考场|确认预约|"));
        confirm.findViewById(R.id.btn_ok).performClick();
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(confirm); // the user leaves the app before the answer comes
        // Saving instance state before the server replies means the reply lands on a stopped
        // activity; the confirm screen must still finish and open the place screen.
        phone.callActivityOnSaveInstanceState(confirm, new android.os.Bundle());
        phone.callActivityOnStop(confirm);
        StandIns.idleUntil(confirm::isFinishing);

        // The place screen is started by the confirm screen itself, not by the plan.
        PlaceUI place = OrdersTest.open(PlaceUI.class, StandIns.nextStarted(confirm));
        assertTrue(StandIns.text(place.getWindow().getDecorView()).replace('\n', '|')
                .contains("|课程|科目三|时间|" + OrdersTest.day(1) + "  16:00-18:00|"));
        BaiduMap map = ((MapView) place.findViewById(R.id.bmapView)).getMap();
        Marker marker = map.getMarkers().get(0);
        assertEquals("39.93,116.45", marker.getPosition().latitude + "," + marker.getPosition().longitude);
        // The marker is placed at once, but the camera moves asynchronously; waiting on the map
        // target checks that it centres on the place.
        StandIns.idleUntil(() -> map.getMapStatus().target.latitude == 39.93);

        // The confirm screen was started for a result; handing RESULT_OK back to the plan by hand
        // is what makes the plan close.
        shadowOf(plan).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertTrue("the plan closes after booking", plan.isFinishing());
        // A freshly opened list shows that the coach's action label changed after the booking.
        assertEquals("王建国|已绑定|预约成功|", OrdersTest.row(OrdersTest.list(coaches()), 0));
        // Reopening the plan reloads tomorrow from the server, so the flag, the button label and
        // the seats reflect the saved order.
        plan = plan(coaches(), 1);
        assertEquals(View.VISIBLE, days(plan).getChildAt(1).findViewById(R.id.img_flag).getVisibility());
        View mine = slot(plan, "16:00");
        assertEquals("已约", ((TextView) mine.findViewById(R.id.btn_yk)).getText().toString());
        LinearLayout seats = (LinearLayout) mine.findViewById(R.id.lay_stu);
        // Seat 0 is the student's own, marked as me and drawn with the filled portrait, while seat
        // 1 keeps the empty portrait.
        assertEquals(View.VISIBLE, seats.getChildAt(0).findViewById(R.id.img_isme).getVisibility());
        assertEquals(R.drawable.order_portrait, drawable(seats.getChildAt(0)));
        assertEquals(R.drawable.order_portrait_empty, drawable(seats.getChildAt(1)));
    }

    @Test
    public void aCoachWithoutAPictureInAReusedRowShowsThePlaceholder() throws Exception {
        OrdersTest.student(server, "13807000104");
        ListView list = OrdersTest.list(coaches());
        // Built without a convertView and kept so it can be recycled for another position below.
        View row = list.getAdapter().getView(0, null, list);
        StandIns.idleUntil(() -> drawable(row) != R.drawable.bg_jiaoliantouxiang); // the first coach's picture
        ((MyTeacherInfo) list.getAdapter().getItem(1)).headIcon = "";
        // Rebinding the first coach's row for position 1 checks that the adapter resets the image
        // rather than keeping the previous coach's picture.
        list.getAdapter().getView(1, row, list);
        assertEquals(R.drawable.bg_jiaoliantouxiang, drawable(row));
    }

    @Test
    public void aFullSlotCannotBeBooked() throws Exception {
        // Tomorrow, unless tomorrow is a Sunday, then the day after; on a Saturday, for example,
        // day is 2, and the tab and OrdersTest.booked below name that same day.
        int day = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).getDayOfWeek() == DayOfWeek.SUNDAY ? 2 : 1;
        // HttpClientUtil.token is one static session; this keeps student 102's token before
        // student 103 logs in and replaces it.
        String other = OrdersTest.student(server, "13807000102"), token = HttpClientUtil.token;
        OrdersTest.student(server, "13807000103");
        // The plan is opened as student 103, the last student logged in.
        CoachesPlanUI plan = plan(coaches(), day);
        slot(plan, "10:00").findViewById(R.id.btn_yk).performClick();
        OrderConfirmMeetUI confirm = OrdersTest.open(OrderConfirmMeetUI.class, StandIns.nextStarted(plan));

        String mine = HttpClientUtil.token;
        // Swapping the static token lets the booking below run as student 102; the app gets its
        // own session back before confirming.
        HttpClientUtil.token = token;
        OrdersTest.booked(other, day, 1); // the slot's one seat goes to another student first
        HttpClientUtil.token = mine;
        confirm.findViewById(R.id.btn_ok).performClick();
        // The server refuses the seat that was taken in the meantime; the app shows its message in
        // a dialog and keeps the confirm screen open.
        StandIns.idleUntil(() -> StandIns.dialog().contains("该时段已约满"));
        assertFalse(confirm.isFinishing());

        // Clicking the same tab again reloads its slots, which now mark the slot as full.
        days(plan).getChildAt(day).performClick();
        StandIns.idleUntil(() -> StandIns.text(slot(plan, "10:00")).contains("满员"));
        slot(plan, "10:00").findViewById(R.id.btn_yk).performClick();
        // A full slot's button starts nothing, so no intent was recorded.
        assertNull(StandIns.nextStarted(plan));
    }
}
