/*
 * Logs the seeded student in through the login screen before each test, then opens the drawer's
 * screens from the StudentUI that login leads to. The open helper clicks a view, checks that the
 * intent it fired names the expected activity, and builds that activity from the intent, because
 * Robolectric records started activities without launching them. rows reads what a list shows and
 * centre what an image shows. Photos answers MediaStore queries with a single file so the avatar
 * picker has a photo to offer. Native graphics mode lets the avatar test decode, crop and sample
 * real bitmap pixels.
 */
package com.teltebex.lili;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltebex.lili.imageselect.ClipImageActivity;
import com.teltebex.lili.imageselect.ImageSelectActivity;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.AboutUI;
import com.teltebex.lili.ui.AccountHistoryUI;
import com.teltebex.lili.ui.JuanUI;
import com.teltebex.lili.ui.LoginUI;
import com.teltebex.lili.ui.MsgHistoryUI;
import com.teltebex.lili.ui.MyAccountUI;
import com.teltebex.lili.ui.MyInfoUI;
import com.teltebex.lili.ui.NoteUI;
import com.teltebex.lili.ui.SettingUI;
import com.teltebex.lili.ui.StudentUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's screens of the seeded student: my info and avatar, wallet, messages, coupons, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    /**
     * The main screen after login; each test opens its first drawer screen from it, and the avatar
     * test also reads the drawer's image.
     */
    private StudentUI main;

    @Before
    public void logIn() throws Exception {
        StandIns.server();
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        StandIns.idleUntil(() -> StandIns.shown(login, R.id.login) != null);
        ((EditText) StandIns.shown(login, R.id.phone_no)).setText("13800000000");
        ((EditText) StandIns.shown(login, R.id.password)).setText("abc12345");
        StandIns.shown(login, R.id.login).performClick();
        // Login finishes itself once the server accepts the password, and the intent it started
        // leads to StudentUI.
        StandIns.idleUntil(login::isFinishing);
        main = Robolectric.buildActivity(StudentUI.class, StandIns.nextStarted(login)).setup().get();
        // The drawer's name field holds the seeded name only after the profile has loaded, so
        // every test starts from a filled drawer.
        StandIns.idleUntil(() -> text(main, R.id.tv_menu_name).equals("测试学员"));
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        Intent intent = StandIns.nextStarted(from);
        // Fails early, showing both class names, when a click opens the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen is visible and its first
        // requests have been sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Each row of the list as the user reads it. */
    private static List<String> rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row afresh with no convertView, so the text is the adapter's binding for
            // that position and not whatever happens to be on screen.
            rows.add(StandIns.text(lv.getAdapter().getView(i, null, lv)));
        }
        return rows;
    }

    /** The colour in the middle of the image a view shows, or 0. */
    private static int centre(ImageView view) {
        // Anything other than a BitmapDrawable, such as a resource placeholder, counts as no
        // image; a transparent centre pixel also gives 0, so only non-zero colours tell anything.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Integer halves pick the centre pixel, for example (200, 150) of a 400 by 300 bitmap.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A provider for the MediaStore authority: the photos on the device's storage. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before the
         * provider is registered.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row holding path, whatever its uri or selection;
            // MatrixCursor requires a row to be as long as the projection, so callers must ask for
            // exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        /**
         * Every uri is reported as a JPEG image.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        /**
         * Writes are ignored: insert returns no uri, and delete and update change no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void myInfoShowsTheProfile() {
        MyInfoUI info = open(main, R.id.lay_myinfo, MyInfoUI.class);
        // Joins five profile fields with spaces so that one comparison covers all of them.
        assertEquals("测试学员 男 90后 13800000000 已认证", text(info, R.id.coach_id) + " " + text(info, R.id.id_cards) + " "
                + text(info, R.id.tv_age) + " " + text(info, R.id.phone_nomber) + " " + text(info, R.id.coach_no));
    }

    @Test
    public void changeTheAvatarFromAPhoto() throws Exception {
        // Written under the public DCIM/Camera directory so the picker groups the photo in a
        // folder named after its parent directory.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/red.jpg");
        photo.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Photos.path = photo.getPath();
        // Registers Photos under MediaStore's authority so the picker's image query finds the file
        // written above.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        MyInfoUI info = open(main, R.id.lay_myinfo, MyInfoUI.class);
        ImageSelectActivity select = open(info, R.id.img_avatar, ImageSelectActivity.class);
        GridView grid = (GridView) select.findViewById(R.id.gv_image);
        // The grid fills asynchronously; exactly one entry means only the one photo was found.
        StandIns.idleUntil(() -> grid.getCount() == 1);
        assertEquals("Camera", text(select, R.id.tv_dir));
        // A null view is enough, because performItemClick only passes it on to the grid's item
        // listener.
        grid.performItemClick(null, 0, 0);
        Intent crop = StandIns.nextStarted(select);
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // Waits for layout so the clip view has a real size when the use button crops.
        StandIns.idleUntil(() -> clip.findViewById(R.id.cil_clip).getWidth() > 0);
        clip.findViewById(R.id.tv_use).performClick();

        ImageView drawer = (ImageView) main.findViewById(R.id.img_avatar);
        // The new avatar reaches the drawer of the main screen, which stayed open under the picker
        // screens.
        StandIns.idleUntil(() -> centre(drawer) == Color.RED);
        ImageView mine = (ImageView) info.findViewById(R.id.img_avatar);
        assertEquals(Color.RED, centre(mine));
        Bitmap square = ((BitmapDrawable) mine.getDrawable()).getBitmap();
        // The crop is square even though the photo was 400 by 300.
        assertEquals(square.getWidth(), square.getHeight());
        // Both picker screens close themselves once the crop is used.
        assertTrue(clip.isFinishing() && select.isFinishing());
        assertTrue(UserData.read(info, "avatar").startsWith("avatar/10001/"));
    }
    @Test
    public void walletShowsTheBalanceAndTheBillsByMonth() throws Exception {
        MyAccountUI wallet = open(main, R.id.lay_my_account, MyAccountUI.class);
        // The balance appears once the account request has answered.
        StandIns.idleUntil(() -> text(wallet, R.id.tv_money).equals("¥50.0"));
        PullToRefreshListView list = (PullToRefreshListView) open(wallet, R.id.tv_detail, AccountHistoryUI.class)
                .findViewById(R.id.listView);
        // The first page holds ten bills; pulling up loads the next page, which brings the list to
        // twelve.
        StandIns.idleUntil(() -> rows(list).size() == 10);
        assertTrue(list.pullUp());
        StandIns.idleUntil(() -> rows(list).size() == 12);
        List<String> rows = rows(list);
        // Row 0's month header depends on the day of the run, so only its shape is matched.
        assertTrue(rows.get(0), rows.get(0).matches("\\d{4}年\\d{2}月\n新用户注册奖励\n.*\n\\+¥50.00元\n"));
        assertTrue(rows.get(1), rows.get(1).startsWith("2026年11月\n支付订单-科目三（支付宝）\n") && rows.get(1).endsWith("\n-¥300.00元\n"));
        assertTrue(rows.get(2), rows.get(2).startsWith("订单取消退款\n") && rows.get(2).endsWith("\n+¥120.00元\n"));
        StringBuilder months = new StringBuilder();
        // Skips row 0, whose month is checked above, and collects the header of each row that
        // starts a new month; (?s) lets .* span the row's newlines, and the first 8 characters are
        // four digits, the year sign, two digits and the month sign.
        for (String row : rows.subList(1, rows.size())) {
            months.append(row.matches("(?s)\\d{4}年\\d{2}月\n.*") ? row.substring(0, 8) + " " : "");
        }
        // Three headers across eleven rows show that the month is printed only on the first bill
        // of each month, newest month first.
        assertEquals("2026年11月 2026年10月 2026年09月 ", months.toString());
        // The last row, from the second page, is the top-up.
        assertTrue(rows.get(11), rows.get(11).startsWith("充值\n"));
    }

    @Test
    public void messagesArePagedAndReloaded() throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) open(main, R.id.ll_my_msgcenter, MsgHistoryUI.class)
                .findViewById(R.id.listView);
        StandIns.idleUntil(() -> rows(list).size() == 10);
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("练车时段调整\n"));
        // Pulling up loads page two, which holds one message.
        assertTrue(list.pullUp());
        StandIns.idleUntil(() -> rows(list).size() == 11);
        assertTrue(rows(list).get(10), rows(list).get(10).startsWith("上课提醒\n") && rows(list).get(10).endsWith("\n您预约的科目二即将开始。\n"));
        // A pull past the last page still starts a refresh, which must end without adding rows.
        assertTrue("past the last page", list.pullUp());
        StandIns.idleUntil(() -> !list.isRefreshing());
        assertEquals(11, rows(list).size());
        // Pulling down reloads from page one, replacing the rows rather than appending, so the
        // count drops back to ten.
        assertTrue(list.pullDown());
        StandIns.idleUntil(() -> rows(list).size() == 10);
        // A further pull up loads page two again, which shows that the reload reset the page
        // count.
        assertTrue(list.pullUp());
        StandIns.idleUntil(() -> rows(list).size() == 11);
    }

    @Test
    public void couponsFromTheWalletArePaged() throws Exception {
        MyAccountUI wallet = open(main, R.id.lay_my_account, MyAccountUI.class);
        PullToRefreshListView list = (PullToRefreshListView) open(wallet, R.id.lay_content, JuanUI.class)
                .findViewById(R.id.listView);
        StandIns.idleUntil(() -> rows(list).size() == 10);
        // Row 1 is matched by prefix because its claim time follows.
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("20.0元\n新人立减券\n满100元可用\n限科目二、科目三\n领取时间："));
        assertTrue(list.pullUp());
        StandIns.idleUntil(() -> rows(list).size() == 11);
        // The 8.8 coupon has no fixed position, so any row may hold it.
        assertTrue(rows(list).toString(), rows(list).stream().anyMatch(row -> row.startsWith("8.8元\n夜间练车券")));
        // The last coupon, from page two, is matched whole, with only its claim time left open.
        assertTrue(rows(list).get(10), rows(list).get(10).matches("12.0元\n预约练车券\n满200元可用\n限预约订单\n领取时间：2026年10月12日 .*\n有效期：30天\n"));
    }

    private static void assertPage(NoteUI page, String title, String url) {
        assertEquals(title, text(page, R.id.title));
        WebView web = (WebView) page.findViewById(R.id.webView1);
        // Robolectric records the last url loaded into the web view.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no page, so the client's callbacks are called by hand, started and
        // then finished back to back.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url); // loaded before its spinner showed
        // Runs whatever the callbacks posted to the main thread before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the spinner goes and the page can be used", web.isEnabled() && !StandIns.dialog().contains("请稍后"));
    }

    @Test
    public void settingsKeepTheVoiceSwitchAndOpenTheirPages() throws Exception {
        SettingUI settings = open(main, R.id.ll_setting, SettingUI.class);
        Switch voice = (Switch) settings.findViewById(R.id.switch_voice);
        // One click flips the switch; its new state is read back rather than assumed, so the test
        // holds whichever way the stored default starts.
        voice.performClick();
        // The state is stored as the string true or false under switchvoice.
        assertEquals(String.valueOf(voice.isChecked()), UserData.read(settings, "switchvoice"));
        // A second settings screen, opened fresh from the drawer, must read the stored state.
        assertEquals(voice.isChecked(), ((Switch) open(main, R.id.ll_setting, SettingUI.class).findViewById(R.id.switch_voice)).isChecked());

        assertPage(open(settings, R.id.tv_note, NoteUI.class), "法律声明", "http://app.example/legal_declaration.html");
        assertPage(open(settings, R.id.feedback, NoteUI.class), "帮助与反馈", "http://app.example/help.html");
        AboutUI about = open(settings, R.id.about, AboutUI.class);
        // Title, version name and version code, joined with spaces.
        assertEquals("关于我们 1.0 1.0", text(about, R.id.title) + " " + text(about, R.id.tv_versionName) + " " + text(about, R.id.tv_version));
        about.findViewById(R.id.up_version).performClick();
        // The update check answers asynchronously, with a toast.
        StandIns.idleUntil(() -> StandIns.toast().contains("当前已是最新版本"));
        assertPage(open(about, R.id.newman, NoteUI.class), "新手使用", "http://app.example/guidelines.html");
    }
}
