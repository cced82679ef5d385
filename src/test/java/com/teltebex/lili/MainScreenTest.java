/*
 * Drives the student's main screen against the StubServer from StandIns, with the phone's
 * identifiers and a connected Wi-Fi network set up first and the screen's Baidu map kept in a
 * field. Most tests first wait until coach cards and markers are present, then act on the map, the
 * labels, the address search or the drawer. They then wait through StandIns.idleUntil for a new
 * coach list or a changed view. Marker 0 is taken as my own position and the markers after it as
 * coaches. Small helpers find views by their text and open the address search by tapping my
 * marker.
 */
package com.teltebex.lili;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.teltebex.lili.adapter.GalleryAdapter;
import com.teltebex.lili.dao.DaoFatory;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.MyAccountUI;
import com.teltebex.lili.ui.MyInfoUI;
import com.teltebex.lili.ui.MyOrdersUI;
import com.teltebex.lili.ui.MyTeacherUI;
import com.teltebex.lili.ui.MsgHistoryUI;
import com.teltebex.lili.ui.SettingUI;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.view.SearchClearEditText;
import com.teltebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: my position, coaches near it, car type, subject, address search, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;
    private StudentUI main;
    private BaiduMap map;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server();
        // Identifiers of the simulated phone; deviceInfoAndCommentTagsInTheBackground later waits
        // for this device id in the record the server keeps for the student.
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService("phone");
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460001234567890");
        // A Wi-Fi connection with a fixed MAC address, and below it an active network that reports
        // itself connected over Wi-Fi.
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService("wifi")).setConnectionInfo(wifi);
        shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService("connectivity")).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Built only after the system services above are shaped, so whatever the screen reads from
        // them at start-up sees these values.
        main = StandIns.mainScreenWithCoaches();
        map = ((MapView) StandIns.shown(main, R.id.bmapView)).getMap();
    }

    private RecyclerView cards() {
        return (RecyclerView) main.findViewById(R.id.my_recycler_view);
    }

    private void coachesOnTheMap() throws Exception {
        // More than one marker means my own plus at least one coach; a non-empty card adapter
        // means the coach list has been bound to the cards too.
        StandIns.idleUntil(() -> cards().getAdapter().getItemCount() > 0 && map.getMarkers().size() > 1);
    }

    /** Taps my own marker and returns the address search it opens. */
    private View openSearch() throws Exception {
        // Tapping marker 0, my own position, opens the address search as a dialog fragment tagged
        // SearchDFM; its view is returned once the fragment exists.
        map.performMarkerClick(map.getMarkers().get(0));
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("SearchDFM") != null);
        return main.getSupportFragmentManager().findFragmentByTag("SearchDFM").getView();
    }

    private void waitForNewCoaches(Runnable action) throws Exception {
        // Compares by reference, so the wait ends only when the screen holds a new list object,
        // even one with the same coaches; changing the old list in place would not end it.
        List<TeacherInfo> before = main.getTeachers();
        action.run();
        StandIns.idleUntil(() -> main.getTeachers() != before);
    }

    @Test
    public void coachesNearMyPositionWithTheChosenCarType() throws Exception {
        coachesOnTheMap();
        // Before any choice, the stored car type is the id of the rad_shoudong button as a string,
        // and each coach returned has driveType 1.
        assertEquals(String.valueOf(R.id.rad_shoudong), UserData.read(main, "meetCarType"));
        List<TeacherInfo> coaches = main.getTeachers();
        // One marker per coach plus my own, with mine first.
        assertEquals(coaches.size() + 1, map.getMarkers().size());
        assertTrue(map.getMarkers().get(0).getExtraInfo().getBoolean("isme"));
        for (TeacherInfo t : coaches) {
            assertEquals(1, t.driveType);
        }
        long start = System.currentTimeMillis();
        // Idles for 1.5 seconds of wall-clock time, since no single view state marks the pictures
        // as all loaded.
        StandIns.idleUntil(() -> System.currentTimeMillis() - start > 1500); // the coaches' pictures arrive
        assertTrue("my own marker stays when a picture replaces a coach's", map.getMarkers().get(0).getExtraInfo().getBoolean("isme"));
        assertEquals(coaches.size() + 1, map.getMarkers().size());
        // Measure and layout are needed before the RecyclerView creates any child card to read.
        cards().measure(0, 0);
        cards().layout(0, 0, 1000, 400);
        String card = StandIns.text(cards().getChildAt(0));
        TeacherInfo first = coaches.get(0);
        // The first card shows the first character of the coach's name followed by 教练, and the
        // price divided by 100, so a price of 12000 shows as 120.
        assertTrue(card, card.contains(first.name.substring(0, 1) + "教练") && card.contains(String.valueOf(first.price / 100)));
        // The distance field holds only digits and dots, with no unit in that TextView.
        assertTrue(card, ((TextView) cards().getChildAt(0).findViewById(R.id.tv_distance)).getText().toString().matches("[0-9.]+"));

        // Switch to automatic on the screen: asked again, and kept.
        main.findViewById(R.id.tv_meet_car_type).performClick();
        // The rad_zidong tap inside the wait starts the new request; the list that arrives must be
        // all driveType 2, with the label and the stored car type changed to match.
        waitForNewCoaches(() -> main.findViewById(R.id.rad_zidong).performClick());
        for (TeacherInfo t : main.getTeachers()) {
            assertEquals(2, t.driveType);
        }
        assertEquals("自动挡", ((TextView) main.findViewById(R.id.tv_meet_car_type)).getText().toString());
        assertEquals(String.valueOf(R.id.rad_zidong), UserData.read(main, "meetCarType"));
    }

    @Test
    public void aReusedCardShowsItsOwnCoachsAvatarOrThePlaceholder() throws Exception {
        // Three deep copies of the first coach made by a Gson round trip, so setting headIcon
        // leaves the screen's own list untouched; the third copy has an empty icon.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<TeacherInfo> coaches = new java.util.ArrayList<>();
        for (String icon : new String[] {"coach/302.png", "coach/303.png", ""}) {
            coaches.add(gson.fromJson(gson.toJson(main.getTeachers().get(0)), TeacherInfo.class));
            coaches.get(coaches.size() - 1).headIcon = icon;
        }
        GalleryAdapter adapter = new GalleryAdapter(main);
        adapter.setData(coaches);
        adapter.setMyLocation(new LatLng(39.91, 116.40));
        // One holder is bound again and again, the way a RecyclerView reuses a card for another
        // position.
        GalleryAdapter.GalleryViewHolder card = adapter.onCreateViewHolder(cards(), 0);
        ImageView avatar = (ImageView) card.itemView.findViewById(R.id.img_avatar);
        ReflectionHelpers.setStaticField(ImageUtil.class, "instance", null); // no picture loaded yet
        // The new ImageUtil's Volley image cache, read to tell when each picture has finished
        // loading.
        com.android.volley.toolbox.ImageLoader.ImageCache loaded = ReflectionHelpers.getField(ImageUtil.getInstance(), "cache");
        adapter.onBindViewHolder(card, 1);
        StandIns.idleUntil(() -> loaded.getBitmap(coaches.get(1).headIcon) != null);
        // Position 0's picture is not cached yet, so its load is still running when the same
        // holder is bound again to position 1, whose picture is already cached.
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1); // reused before the first coach's picture came
        StandIns.idleUntil(() -> loaded.getBitmap(coaches.get(0).headIcon) != null);
        // Once the late picture for position 0 arrives, the avatar is expected to still show
        // position 1's bitmap, so a load begun for an earlier binding does not replace the current
        // one.
        assertSame(loaded.getBitmap(coaches.get(1).headIcon), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        adapter.onBindViewHolder(card, 2);
        // An empty headIcon shows the bg_jiaoliantouxiang placeholder resource instead of the
        // previous coach's picture.
        assertEquals(R.drawable.bg_jiaoliantouxiang, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    private TextView label(String text) {
        return find(main.findViewById(R.id.lay_label), text);
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text exactly; it
     * returns null when nothing matches, and a null view also gives null because instanceof fails
     * on it.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void subjectAndCarLevelAskForCoachesAgain() throws Exception {
        coachesOnTheMap();
        // The 科目三 label is found inside lay_label; tapping it asks for coaches again, and each
        // coach returned has carLevel 1 and a courses string containing 3.
        waitForNewCoaches(() -> label("科目三").performClick());
        for (TeacherInfo t : main.getTeachers()) {
            assertEquals(1, t.carLevel);
            assertTrue(t.courses, t.courses.contains("3"));
        }
        // Choosing B类车 asks again, and the next answer carries carLevel 2.
        waitForNewCoaches(() -> label("B类车").performClick());
        for (TeacherInfo t : main.getTeachers()) {
            assertEquals(2, t.carLevel);
        }
    }

    @Test
    public void moveTheMapTapMarkersAndZoom() throws Exception {
        coachesOnTheMap();
        // My position before dragging, used later to check that img_goback brings the map target
        // back there.
        LatLng me = map.getMarkers().get(0).getPosition();
        TextView address = (TextView) find(main.findViewById(R.id.mylocationview), "东城区东长安街1号");
        assertTrue(address != null);

        LatLng elsewhere = new LatLng(39.9087, 116.3975);
        // Dragging the map to another point asks for coaches near it and replaces the address
        // shown in mylocationview.
        waitForNewCoaches(() -> map.simulateDrag(elsewhere));
        assertFalse(StandIns.text(main.findViewById(R.id.mylocationview)).contains("东城区东长安街1号"));

        Marker coach = map.getMarkers().get(1);
        // Tapping a coach marker shows the cards; tapping the map elsewhere hides them with GONE.
        map.performMarkerClick(coach);
        assertEquals(View.VISIBLE, cards().getVisibility());
        map.performMapClick(elsewhere);
        assertEquals(View.GONE, cards().getVisibility());

        main.findViewById(R.id.img_goback).performClick();
        // img_goback moves the map target back to my own marker's position.
        StandIns.idleUntil(() -> me.equals(map.getMapStatus().target));
        float zoom = map.getMapStatus().zoom;
        main.findViewById(R.id.img_zoom_add).performClick();
        StandIns.idleUntil(() -> map.getMapStatus().zoom > zoom);
        // Two zoom-out taps: the first only undoes the zoom-in, and the second brings the level
        // below where it started.
        main.findViewById(R.id.img_zoom_sub).performClick();
        main.findViewById(R.id.img_zoom_sub).performClick();
        StandIns.idleUntil(() -> map.getMapStatus().zoom < zoom);
    }

    @Test
    public void searchAPickupAddressWithHistory() throws Exception {
        coachesOnTheMap();
        View search = openSearch();
        ((SearchClearEditText) search.findViewById(R.id.et_search_clear)).setText("王府井");
        // Typing in the search field fills lv_search_runtime with suggestions once their answer
        // has been idled through.
        ListView runtime = (ListView) search.findViewById(R.id.lv_search_runtime);
        StandIns.idleUntil(() -> runtime.getAdapter() != null && runtime.getAdapter().getCount() > 0);
        LatLng before = map.getMapStatus().target;
        // Picking the first suggestion asks for coaches near it, moves the map target away and
        // puts the chosen place into mylocationview.
        waitForNewCoaches(() -> runtime.performItemClick(runtime.getChildAt(0), 0, 0));
        StandIns.idleUntil(() -> !before.equals(map.getMapStatus().target));
        assertTrue(StandIns.text(main.findViewById(R.id.mylocationview)).contains("王府井"));

        // Reopening the search lists the place just chosen in the history, and tv_clean_history
        // empties that list at once.
        View again = openSearch();
        ListView history = (ListView) again.findViewById(R.id.lv_search_history);
        assertTrue(history.getAdapter().getCount() > 0);
        again.findViewById(R.id.tv_clean_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void searchKeepsTheNewestTwentyAndMyCityWhenTheScreenIsMadeAgain() throws Exception {
        coachesOnTheMap();
        View search = openSearch();
        // Twenty-one searches, 地点0 to 地点20, one more than the history keeps.
        for (int i = 0; i <= 20; i++) {
            ((SearchClearEditText) search.findViewById(R.id.et_search_clear)).setText("地点" + i);
            search.findViewById(R.id.tv_search).performClick();
        }
        // The dialog shown before recreating, kept so the wait below can recognise the new one the
        // recreated screen shows.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        main.recreate(); // as on a rotation
        StandIns.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_search_history) != null);
        android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Adapter history = ((ListView) again.findViewById(R.id.lv_search_history)).getAdapter();
        // Newest first and capped at 20: 地点20 at the top, 地点1 at the bottom, and 地点0, the oldest,
        // dropped.
        assertEquals(20, history.getCount());
        assertEquals("地点20|地点19|地点1", history.getItem(0) + "|" + history.getItem(1) + "|" + history.getItem(19));

        ((SearchClearEditText) again.findViewById(R.id.et_search_clear)).setText("广场");
        ListView runtime = (ListView) again.findViewById(R.id.lv_search_runtime);
        StandIns.idleUntil(() -> runtime.getAdapter().getCount() > 0);
        // After recreation the suggestions still keep to my city, so 天安门广场 is listed and 人民广场 is
        // not.
        String found = StandIns.text(runtime);
        assertTrue(found, found.contains("天安门广场") && !found.contains("人民广场"));
    }

    @Test
    public void drawerEntriesStartTheirScreens() throws Exception {
        main.findViewById(R.id.img_moremenu).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer slides open over several frames; each idle round advances one until the slide
        // menu counts as open.
        StandIns.idleUntil(() -> {
            drawer.computeScroll(); // a frame of the slide
            return drawer.isDrawerOpen(main.findViewById(R.id.ll_slidemenu));
        });
        // The drawer header shows the student's phone number only after its answer arrives.
        StandIns.idleUntil(() -> ((TextView) main.findViewById(R.id.tv_menu_phone)).getText().toString().contains("13800000000"));
        // Entries and expected screens pair by index; each click must start the matching activity,
        // read back with StandIns.nextStarted.
        int[] entries = {R.id.lay_myinfo, R.id.lay_myorder, R.id.lay_my_account, R.id.ll_my_coach, R.id.ll_my_msgcenter, R.id.ll_setting};
        Class<?>[] screens = {MyInfoUI.class, MyOrdersUI.class, MyAccountUI.class, MyTeacherUI.class, MsgHistoryUI.class, SettingUI.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent started = StandIns.nextStarted(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // My skill opens a dialog fragment instead of a new screen.
        main.findViewById(R.id.ll_my_skill).performClick();
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MySkillDialogFragment") != null);
    }

    @Test
    public void deviceInfoAndCommentTagsInTheBackground() throws Exception {
        String id = UserData.getUserId(main);
        // Start-up queues JpushService first; taking it off the queue here means
        // StandIns.runStartedServices runs the others, and the device report goes up with no push
        // alias.
        android.content.Intent alias = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.teltebex.lili.service.JpushService.class.getName(), alias.getComponent().getClassName()); // left unrun: no alias yet
        StandIns.runStartedServices();
        // The server's control path returns the student's device record, which must carry the
        // device id set in setUp and a jpush value of 0.
        StandIns.idleUntil(() -> server.control("students/" + id + "/device", null).contains("860000000000001"));
        assertTrue("no push alias yet", server.control("students/" + id + "/device", null).contains("\"jpush\":\"0\""));
        // Once the comment tags have been fetched, hadCommonTag is stored as true and the local
        // DAO holds tags for key 5.
        StandIns.idleUntil(() -> "true".equals(UserData.read(main, "hadCommonTag")));
        assertFalse(DaoFatory.getCommentTagDAO(main).query("5").isEmpty());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        // A second screen is kept open to check that the exit reaches screens other than the main
        // one.
        SettingUI other = Robolectric.buildActivity(SettingUI.class).setup().get();
        main.onBackPressed();
        // The first back press only shows the toast and keeps the screen; a second press within
        // two seconds finishes it.
        assertEquals("再按一次退出程序", StandIns.toast().trim());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        StandIns.idleUntil(other::isFinishing); // the exit broadcast closes every screen
    }
}
