/*
 * Follows an on-demand lesson order from the student's main screen through its life: booking with
 * a searched pickup place, waiting, cancelling, the coach's steps and their pushes, ending the
 * lesson, customer service, and rebuilding the screen from the server's state. Each test starts
 * from orderNow. It then moves the order on the server with StandIns.coachStep and waits until the
 * content fragment of StudentUI is of the expected type and shows the expected text. The server's
 * control endpoint is read back to check the order's state and its saved address. The coach picked
 * in orderNow is kept in a field so later checks can compare name, phone, price and stars.
 */
package com.teltebex.lili;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.teltebex.lili.fragment.AnswerFM;
import com.teltebex.lili.fragment.LessStateFM;
import com.teltebex.lili.fragment.PayOrderFM;
import com.teltebex.lili.fragment.StudentFragment;
import com.teltebex.lili.ui.ServiceUI;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.view.SearchClearEditText;
import com.teltebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order a coach now, wait for the answer, cancel, the lesson's pushes, customer service, restore. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Used to read and change orders directly on the server.
     */
    private StubServer server;
    /**
     * Reassigned by restoreOnStartOpensTheScreenOfTheServersState, so the helpers always read the
     * current main screen.
     */
    private StudentUI main;
    /**
     * Set by orderNow and null until a test orders.
     */
    private com.teltebex.lili.model.TeacherInfo coach;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server();
        main = StandIns.mainScreenWithCoaches();
    }

    private Fragment content() {
        // The fragment in the content container is what the main screen currently shows for the
        // order.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
    }

    private String screen() {
        return StandIns.text(content().getView());
    }

    private int orderState(String orderId) {
        // Reads data.orderState from the JSON the control endpoint returns; the tests expect -1
        // after a cancel and 4 after the student ends the lesson.
        return com.google.gson.JsonParser.parseString(server.control("orders/" + orderId, null)).getAsJsonObject()
                .getAsJsonObject("data").get("orderState").getAsInt();
    }

    private void waitForScreen(Class<? extends Fragment> type, String text) throws Exception {
        // An empty text matches any content, so the wait then depends only on the fragment type
        // and its view.
        StandIns.idleUntil(() -> type.isInstance(content()) && content().getView() != null && screen().contains(text));
    }

    /** From the first coach card: the order screen, two hours, a searched pickup place, confirm; returns the order id. */
    private String orderNow() throws Exception {
        // The first card's coach is kept for later checks.
        coach = main.getTeachers().get(0);
        String orderId = StandIns.orderNow(main, confirm -> {
            // A decrease from the starting count is refused with a toast, so the count is at its
            // minimum before it is raised to two.
            confirm.findViewById(R.id.btn_hours_sub).performClick();
            assertEquals("至少需要一个课时", StandIns.toast().trim());
            confirm.findViewById(R.id.btn_hours_plus).performClick();
            // The total for two hours contains price * 2 / 100 with integer division; a price of
            // 15000, for example, shows 300.
            assertTrue(StandIns.text(confirm.findViewById(R.id.tv_total)).contains(String.valueOf(coach.price * 2 / 100)));

            confirm.findViewById(R.id.tv_address).performClick();
            // The address picker is a dialog fragment tagged SearchDFM, added asynchronously after
            // the click.
            StandIns.idleUntil(() -> confirm.getSupportFragmentManager().findFragmentByTag("SearchDFM") != null);
            android.view.View search = confirm.getSupportFragmentManager().findFragmentByTag("SearchDFM").getView();
            ((SearchClearEditText) search.findViewById(R.id.et_search_clear)).setText("王府井");
            ListView runtime = (ListView) search.findViewById(R.id.lv_search_runtime);
            // Suggestions arrive asynchronously, and the first one is chosen.
            StandIns.idleUntil(() -> runtime.getAdapter() != null && runtime.getAdapter().getCount() > 0);
            runtime.performItemClick(runtime.getChildAt(0), 0, 0);
            StandIns.idleUntil(() -> StandIns.text(confirm.findViewById(R.id.tv_address)).contains("王府井"));
        });
        // After confirming, the main screen's content shows the waiting state.
        assertTrue(screen().contains("等待应答"));
        // The server's copy of the order holds the chosen pickup place, so the search result was
        // sent with the order.
        assertTrue(server.control("orders/" + orderId, null).contains("王府井"));
        return orderId;
    }

    @Test
    public void orderNowThenNobodyAnswers() throws Exception {
        orderNow();
        StandIns.idleUntil(() -> StandIns.mapText(main).contains("正在通知教练"));
        // Marker icons are views; only the chosen coach's marker has its stars checked.
        for (com.baidu.mapapi.map.Marker marker : ((MapView) StandIns.shown(main, R.id.bmapView)).getMap().getMarkers()) {
            if (StandIns.text(marker.getIcon().getView()).contains(coach.name)) {
                // starLevel over 20 maps 0..100 onto five stars, and the 0.5 tolerance allows for
                // half-star rounding: 92 gives 4.6 against a shown 4.5.
                assertEquals(coach.starLevel / 20f, ((android.widget.RatingBar) marker.getIcon().getView().findViewById(R.id.ratingBar)).getRating(), 0.5f);
            }
        }
        // Moves the main looper's clock on by fifty seconds, so the app's waiting timeout runs
        // without real waiting.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        StandIns.idleUntil(() -> StandIns.mapText(main).contains("无人应答"));
    }

    @Test
    public void cancelWhileWaitingAsksNoReason() throws Exception {
        String orderId = orderNow();
        // While nobody has accepted, the cancel button ends the order at once, with no reason
        // dialog.
        StandIns.shown(main, R.id.right_but).performClick();
        waitForScreen(StudentFragment.class, "");
        assertEquals(-1, orderState(orderId));
    }

    @Test
    public void coachAcceptsThenCancelWithAReason() throws Exception {
        String orderId = orderNow();
        // The acceptance happens on the server, and the app picks it up with no user action.
        StandIns.coachStep(orderId, "accept");
        waitForScreen(AnswerFM.class, "等待上课");
        assertTrue(screen(), screen().contains(coach.name));
        MapView mapView = (MapView) StandIns.shown(main, R.id.bmapView);
        // A route line on the map appears once the coach is shown.
        StandIns.idleUntil(() -> mapView.getMap().getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        StandIns.shown(main, R.id.img_call).performClick();
        Intent call = StandIns.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + coach.phoneNum, call.getDataString());

        // After acceptance the same button opens the reason dialog tagged CancelOrderDFM.
        StandIns.shown(main, R.id.right_but).performClick();
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("CancelOrderDFM") != null);
        android.view.View dialog = main.getSupportFragmentManager().findFragmentByTag("CancelOrderDFM").getView();
        // Confirming without a reason is refused with an alert.
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(StandIns.dialog().contains("请选择取消订单理由"));
        ShadowDialog.getLatestDialog().dismiss();
        dialog.findViewById(R.id.tv_call).performClick(); // the hotline's phone screen comes in front, then back
        // The hotline call is started as an intent; stopping and restarting the screen stands for
        // the dialer coming in front and closing, and the dialog must still work afterwards.
        assertEquals("tel:400-000-0000", StandIns.nextStarted(main).getDataString());
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnStop(main);
        phone.callActivityOnStart(main);
        // With a reason chosen the cancel goes through and the plain map fragment returns.
        dialog.findViewById(R.id.rb_not_want).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
        waitForScreen(StudentFragment.class, "");
        assertEquals(-1, orderState(orderId));
    }

    /** A coach-side step whose push the app, being in front, shows in LessStateWarnDFM; the user confirms it. */
    private void confirmPush(String orderId, String step) throws Exception {
        // The step's response carries the push text, which StandIns.confirmShownPush matches
        // against the shown dialog.
        StandIns.confirmShownPush(main, StandIns.coachStep(orderId, step).get("message").getAsString());
    }

    @Test
    public void lessonPushesMoveTheLessonScreen() throws Exception {
        String orderId = orderNow();
        StandIns.coachStep(orderId, "accept");
        waitForScreen(AnswerFM.class, "等待上课");
        // The pre-lesson push moves the screen from the answer fragment to the lesson state
        // fragment, which still shows the waiting text.
        confirmPush(orderId, "pre");
        waitForScreen(LessStateFM.class, "等待上课");
        confirmPush(orderId, "start");
        waitForScreen(LessStateFM.class, "上课中");
        String clock = StandIns.text(StandIns.shown(main, R.id.lcdtv_counter_time));
        // The lesson clock must tick: its text changes while the main looper is idled.
        StandIns.idleUntil(() -> !StandIns.text(StandIns.shown(main, R.id.lcdtv_counter_time)).equals(clock));
        confirmPush(orderId, "end");
        waitForScreen(LessStateFM.class, "已下课");
        // After the end push the app offers payment in a dialog.
        StandIns.idleUntil(() -> StandIns.dialog().contains("去支付"));
    }

    @Test
    public void endTheLessonMyselfThenCustomerService() throws Exception {
        String orderId = orderNow();
        StandIns.coachStep(orderId, "accept");
        confirmPush(orderId, "pre");
        // The start push text is kept but shown only after the scores are saved, so the lesson
        // screen loads with them.
        String started = StandIns.coachStep(orderId, "start").get("message").getAsString();
        java.util.Map<String, String> scores = new java.util.HashMap<>();
        // Five comma-separated scores posted through the control endpoint.
        scores.put("scores", "80,70,90,60,85");
        server.control("orders/" + orderId + "/grade", scores);
        StandIns.confirmShownPush(main, started);
        waitForScreen(LessStateFM.class, "上课中");
        StandIns.idleUntil(() -> StandIns.shown(main, R.id.lay_go_his) != null); // my skills have scores

        // During the lesson actionbar_right opens a popup menu; Robolectric keeps the latest popup
        // window so its items can be clicked.
        StandIns.shown(main, R.id.actionbar_right).performClick();
        android.widget.PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_lessover).performClick();
        waitForScreen(LessStateFM.class, "已下课");
        assertEquals(4, orderState(orderId));

        // Once the lesson is over the same action bar button opens customer service.
        StandIns.shown(main, R.id.actionbar_right).performClick();
        Intent intent = StandIns.nextStarted(main);
        assertEquals(ServiceUI.class.getName(), intent.getComponent().getClassName());
        ServiceUI service = Robolectric.buildActivity(ServiceUI.class, intent).setup().get();
        LinearLayout reasons = (LinearLayout) service.findViewById(R.id.lay_detail);
        // Reasons load asynchronously as check boxes.
        StandIns.idleUntil(() -> reasons.getChildCount() > 0);
        service.findViewById(R.id.btn_commit).performClick();
        // Committing with nothing checked is refused with a toast.
        assertEquals("请选择评分项", StandIns.toast().trim());
        service.findViewById(R.id.tv_call).performClick();
        assertEquals(Intent.ACTION_CALL, StandIns.nextStarted(service).getAction());
        ((CheckBox) reasons.getChildAt(0)).setChecked(true);
        service.findViewById(R.id.btn_commit).performClick();
        // With one reason checked the screen submits and closes itself.
        StandIns.idleUntil(() -> service.isFinishing());
    }

    @Test
    public void pushWhileBehindNotifiesAndOpensTheRestoredScreen() throws Exception {
        String orderId = orderNow();
        // Calling onPause directly puts the app behind, so the acceptance push arrives as a
        // notification instead of a dialog.
        main.onPause();
        StandIns.coachStep(orderId, "accept");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification");
        StandIns.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Robolectric keeps the intent wrapped by the notification's PendingIntent, which must
        // reopen StudentUI.
        Intent open = ((ShadowPendingIntent) shadowOf(notification.contentIntent)).getSavedIntent();
        assertEquals(StudentUI.class.getName(), open.getComponent().getClassName());
        main.onResume();
        // onNewIntent is protected, so it is called by reflection with the notification's intent
        // after resuming, as when the user taps the notification.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, open));
        waitForScreen(AnswerFM.class, "等待上课");
    }

    @Test
    public void restoreOnStartOpensTheScreenOfTheServersState() throws Exception {
        String orderId = orderNow();
        StandIns.coachStep(orderId, "accept");
        // Each new StudentUI starts without any order screen of its own and must choose its
        // fragment from the server's current state.
        main = Robolectric.buildActivity(StudentUI.class).setup().get();
        waitForScreen(AnswerFM.class, "等待上课");
        // The restored answer screen shows the coach's stars within half a star of starLevel / 20.
        assertEquals(coach.starLevel / 20f, ((android.widget.RatingBar) StandIns.shown(main, R.id.rb_coache)).getRating(), 0.5f);
        StandIns.coachStep(orderId, "start");
        main = Robolectric.buildActivity(StudentUI.class).setup().get();
        waitForScreen(LessStateFM.class, "上课中");
        StandIns.coachStep(orderId, "end");
        main = Robolectric.buildActivity(StudentUI.class).setup().get();
        // After the end step the restored screen is the payment fragment; the empty text accepts
        // any content.
        waitForScreen(PayOrderFM.class, "");
    }
}
