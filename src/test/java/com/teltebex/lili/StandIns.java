package com.teltebex.lili;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltebex.stubserver.StubServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in in this JVM, lili.server pointing at it, and waits on
 * the main looper for Volley's answers.
 */
public final class StandIns {
    private static StubServer server;

    private StandIns() {
    }

    /**
     * A fresh app process: nobody logged in, no token cached, and no singleton (event bus, tag
     * cache, picture loader) still holding the screens of an earlier test.
     */
    public static StubServer server() {
        com.teltebex.lili.tool.UserData.saveUserId(org.robolectric.RuntimeEnvironment.getApplication(), "");
        com.teltebex.lili.tool.UserData.saveMyCity(org.robolectric.RuntimeEnvironment.getApplication(), "");
        com.teltebex.lili.tool.HttpClientUtil.token = "";
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.teltebex.lili.dao.CommentTagDao.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.teltebex.lili.tool.ImageUtil.class, "instance", null);
        return startedServer();
    }

    /** A fresh stand-in for each test, so no test sees another's data; lili.server points at it. */
    private static synchronized StubServer startedServer() {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        System.setProperty("lili.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Logs in through the login screen as a user does; returns the login screen once it asked for the main screen. */
    public static com.teltebex.lili.ui.LoginUI login(String mobile, String password) throws Exception {
        com.teltebex.lili.ui.LoginUI ui = org.robolectric.Robolectric.buildActivity(com.teltebex.lili.ui.LoginUI.class).setup().get();
        idleUntil(() -> shown(ui, R.id.login) != null);
        ((android.widget.EditText) shown(ui, R.id.phone_no)).setText(mobile);
        ((android.widget.EditText) shown(ui, R.id.password)).setText(password);
        shown(ui, R.id.login).performClick();
        idleUntil(() -> ui.isFinishing());
        return ui;
    }

    /** Idles the main looper, its clock keeping pace, until the condition holds, within ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting; toast: " + toast() + " dialog: " + dialog(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Logs in the demo student, opens the main screen that login asks for, picks manual cars in
     * the first-use dialog and returns once the coaches near the device show.
     */
    public static com.teltebex.lili.ui.StudentUI mainScreenWithCoaches() throws Exception {
        login("13800000000", "abc12345");
        com.teltebex.lili.ui.StudentUI main = org.robolectric.Robolectric.buildActivity(com.teltebex.lili.ui.StudentUI.class).setup().get();
        idleUntil(() -> dialog().contains("请选择要学的车型"));
        java.util.List<?> before = main.getTeachers(); // coaches the screen may have found before the car type was chosen
        ShadowDialog.getLatestDialog().findViewById(R.id.rad_shoudong).performClick();
        idleUntil(() -> main.getTeachers() != before && !main.getTeachers().isEmpty());
        return main;
    }

    /** What a test does on the order screen before confirming. */
    public interface OnConfirmScreen {
        void accept(com.teltebex.lili.ui.OrderConfirmUI confirm) throws Exception;
    }

    /**
     * Orders the first coach on the main screen's cards now: the order screen, the given steps on
     * it, confirm; returns the order id once the waiting screen shows.
     */
    public static String orderNow(com.teltebex.lili.ui.StudentUI main, OnConfirmScreen steps) throws Exception {
        android.support.v7.widget.RecyclerView cards = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.my_recycler_view);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 400);
        cards.getChildAt(0).findViewById(R.id.btn_meet).performClick();
        org.robolectric.android.controller.ActivityController<com.teltebex.lili.ui.OrderConfirmUI> confirmScreen =
                org.robolectric.Robolectric.buildActivity(com.teltebex.lili.ui.OrderConfirmUI.class, nextStarted(main)).setup();
        steps.accept(confirmScreen.get());
        shadowOf(Looper.getMainLooper()).idle();
        confirmScreen.get().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the progress dialog shows before the answer comes
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentfragment) instanceof com.teltebex.lili.fragment.AnswerFM
                && main.getSupportFragmentManager().findFragmentById(R.id.contentfragment).getView() != null);
        org.junit.Assert.assertTrue(confirmScreen.get().isFinishing());
        confirmScreen.pause().stop().destroy();
        main.onResume(); // the main screen is in front again
        return ((com.teltebex.lili.fragment.AnswerFM) main.getSupportFragmentManager().findFragmentById(R.id.contentfragment)).orderID;
    }

    /**
     * A coach-side step on the stand-in (accept, start, end...), then its push delivered to the
     * app as the push service's broadcast; returns the step's answer.
     */
    public static com.google.gson.JsonObject coachStep(String orderId, String step) throws Exception {
        com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(
                server.control("orders/" + orderId + "/" + step, null)).getAsJsonObject();
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
                        .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, answer.get("push").toString())
                        .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_TITLE, answer.get("title").getAsString())
                        .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, answer.get("message").getAsString()));
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The user confirms the push that the app, being in front, shows in LessStateWarnDFM. */
    public static void confirmShownPush(Activity main, String message) throws Exception {
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("LessStateWarnDFM") != null);
        android.app.DialogFragment warn = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("LessStateWarnDFM");
        org.junit.Assert.assertTrue(text(warn.getView()).contains(message));
        warn.getView().findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("LessStateWarnDFM") == null);
    }

    /** What the map shown on the activity draws: the text of each marker's view. */
    public static String mapText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (com.baidu.mapapi.map.Marker marker : ((com.baidu.mapapi.map.MapView) shown(activity, R.id.bmapView)).getMap().getMarkers()) {
            if (marker.getIcon() != null && marker.getIcon().getView() != null) {
                sb.append(text(marker.getIcon().getView()));
            }
        }
        return sb.toString();
    }

    /** Plays the system's part for services: runs each service the app asked to start so far. */
    public static void runStartedServices() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            org.robolectric.Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The next activity the given one asked for, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the latest toast (ToastUtils shows its own view), or "". */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : text(ShadowToast.getLatestToast().getView());
    }

    /** The text of the latest dialog that is showing, or "". */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** The shown view with this id under the activity (hidden fragments may hold the same id), or null. */
    public static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All visible text under a view, for asserting what a user reads. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
