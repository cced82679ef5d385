/*
 * Robolectric tests drive the login screen through registering, logging in, recovering and
 * changing a password, and logging out, against the StubServer from StandIns.server(). Screens
 * answer asynchronously, so helpers poll with StandIns.idleUntil for a shown view, a toast, a
 * dialog text or a finishing activity before acting. register and login build fresh LoginUI
 * instances, and submitUntilMainScreen ends each successful flow on the check that StudentUI was
 * started. Each test uses its own mobile number.
 */
package com.teltebex.lili;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.teltebex.lili.fragment.AgreementFragment;
import com.teltebex.lili.fragment.FindPwdFragment;
import com.teltebex.lili.fragment.RegisterFragment;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.LoginUI;
import com.teltebex.lili.ui.ModifyPwdUI;
import com.teltebex.lili.ui.SettingUI;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Register, log in, find the password, change it, log out: from the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Taken before each test; smsCode reads the codes sent to a mobile from it.
        server = StandIns.server();
    }

    private static void type(LoginUI ui, int id, String text) throws Exception {
        // StandIns.shown returns null until the view is on screen, so typing waits for it.
        StandIns.idleUntil(() -> StandIns.shown(ui, id) != null);
        ((EditText) StandIns.shown(ui, id)).setText(text);
    }

    private static void click(LoginUI ui, int id) throws Exception {
        StandIns.idleUntil(() -> StandIns.shown(ui, id) != null);
        StandIns.shown(ui, id).performClick();
    }

    /** Asks for an SMS code on the shown form and returns what the gateway sent. */
    private String smsCode(LoginUI ui, String mobile) throws Exception {
        type(ui, R.id.phone_no, mobile);
        click(ui, R.id.get_auth_code);
        // The success toast signals the request was answered before the code is read.
        StandIns.idleUntil(() -> StandIns.toast().contains("获取验证码成功"));
        assertFalse("the resend countdown runs", StandIns.shown(ui, R.id.get_auth_code).isClickable());
        return server.lastAuthCode(mobile);
    }

    /** Submits code and password and waits until the main screen is asked for. */
    private static void submitUntilMainScreen(LoginUI ui, int button) throws Exception {
        StandIns.shown(ui, button).performClick();
        // Success finishes LoginUI; only after that is the started activity checked.
        StandIns.idleUntil(() -> ui.isFinishing());
        assertEquals(StudentUI.class.getName(), StandIns.nextStarted(ui).getComponent().getClassName());
    }

    private LoginUI loginScreen() {
        // setup() brings the activity up to a resumed, visible state.
        return Robolectric.buildActivity(LoginUI.class).setup().get();
    }

    private void register(String mobile, String password) throws Exception {
        LoginUI ui = loginScreen();
        click(ui, R.id.register);
        // Fragments are found by their class name as tag.
        StandIns.idleUntil(() -> ui.getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getName()) != null);
        String code = smsCode(ui, mobile);
        type(ui, R.id.auth_code_edit, code);
        type(ui, R.id.password_edit, password);
        // The form's submit button is looked up by R.id.register, the same id as the entry button
        // clicked before.
        submitUntilMainScreen(ui, R.id.register);
    }

    /** The login screen with mobile and password typed in, not yet sent. */
    private LoginUI login(String mobile, String password) throws Exception {
        LoginUI ui = loginScreen();
        type(ui, R.id.phone_no, mobile);
        type(ui, R.id.password, password);
        return ui;
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        LoginUI ui = loginScreen();
        click(ui, R.id.register);
        StandIns.idleUntil(() -> StandIns.shown(ui, R.id.deal) != null);

        Spanned deal = (Spanned) ((TextView) StandIns.shown(ui, R.id.deal)).getText();
        // The first ClickableSpan in the agreement text opens AgreementFragment.
        deal.getSpans(0, deal.length(), ClickableSpan.class)[0].onClick(StandIns.shown(ui, R.id.deal));
        StandIns.idleUntil(() -> ui.getSupportFragmentManager().findFragmentByTag(AgreementFragment.class.getName()) != null);
        android.webkit.WebView web = (android.webkit.WebView) StandIns.shown(ui, R.id.webView1);
        // The WebViewClient callbacks are called directly, start then finish at once, as a page
        // load.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, "", null);
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, ""); // loaded before its spinner showed
        // Loading must end with the WebView enabled and no 请稍后 dialog left, even though finish
        // followed start immediately.
        StandIns.idleUntil(() -> web.isEnabled() && !StandIns.dialog().contains("请稍后"));
        // Back to the register form.
        ui.getSupportFragmentManager().popBackStack();

        String code = smsCode(ui, "13800000001");
        type(ui, R.id.auth_code_edit, code);
        // Five characters, below the eight pwdValid needs.
        type(ui, R.id.password_edit, "abc12");
        StandIns.shown(ui, R.id.register).performClick();
        // No wait precedes this check, so the rejection must happen on the click itself.
        assertEquals("请输入8~16位的字母、数字", StandIns.toast().trim());

        type(ui, R.id.password_edit, "abc12345");
        submitUntilMainScreen(ui, R.id.register);
        // Registration stores a user id and a token.
        assertNotEquals("", UserData.getUserId(ui));
        assertNotEquals("", UserData.read(ui, "token"));
    }

    @Test
    public void loginShowsTheServersMessageForAWrongPassword() throws Exception {
        // The account must exist before the wrong password is tried.
        register("13800000002", "abc12345");

        LoginUI ui = login("13800000002", "wrong1234");
        click(ui, R.id.login);
        // The server's message for a wrong password arrives in a dialog, and the login screen
        // stays open.
        StandIns.idleUntil(() -> StandIns.dialog().contains("密码错误"));
        assertFalse(ui.isFinishing());

        LoginUI loggedIn = login("13800000002", "abc12345");
        submitUntilMainScreen(loggedIn, R.id.login);
        StandIns.runStartedServices(); // the push alias is set once logged in
        // The alias is the user id plus _2_test, e.g. a user id 42 gives 42_2_test.
        StandIns.idleUntil(() -> (UserData.getUserId(loggedIn) + "_2_test").equals(UserData.read(loggedIn, "jpushAlias")));
    }

    @Test
    public void findPasswordSetsANewOneAndLogsIn() throws Exception {
        register("13800000003", "abc12345");
        LoginUI ui = loginScreen();
        click(ui, R.id.forget_pass);
        StandIns.idleUntil(() -> ui.getSupportFragmentManager().findFragmentByTag(FindPwdFragment.class.getName()) != null);
        String code = smsCode(ui, "13800000003");
        type(ui, R.id.auth_code_edit, code);
        type(ui, R.id.password_edit, "newpass123");
        // Password recovery submits with the R.id.register id too, and ends on the main screen.
        submitUntilMainScreen(ui, R.id.register);

        // Only the new password is tried; it must log in.
        submitUntilMainScreen(login("13800000003", "newpass123"), R.id.login);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        register("13800000004", "abc12345");
        SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
        // The password row starts ModifyPwdUI; the captured intent builds it.
        setting.findViewById(R.id.rel_pass).performClick();
        Intent intent = StandIns.nextStarted(setting);
        ModifyPwdUI modify = Robolectric.buildActivity(ModifyPwdUI.class, intent).setup().get();
        ((EditText) modify.findViewById(R.id.edt_pwd)).setText("changed123");
        ((EditText) modify.findViewById(R.id.edt_new_pwd)).setText("changed124");
        // Two different entries; the mismatch toast comes without waiting.
        modify.findViewById(R.id.btn_save).performClick();
        assertEquals("密码输入不一致", StandIns.toast().trim());

        ((EditText) modify.findViewById(R.id.edt_new_pwd)).setText("changed123");
        modify.findViewById(R.id.btn_save).performClick();
        // Saving matching passwords finishes the screen once the server answers.
        StandIns.idleUntil(() -> modify.isFinishing());

        submitUntilMainScreen(login("13800000004", "changed123"), R.id.login);
    }

    @Test
    public void logoutClosesEveryScreenAndOpensLogin() throws Exception {
        register("13800000005", "abc12345");
        // Built before logout so the exit broadcast has a second screen to close.
        ModifyPwdUI other = Robolectric.buildActivity(ModifyPwdUI.class).setup().get();
        SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
        setting.findViewById(R.id.tv_logout).performClick();
        // Logout waits for confirmation in the latest dialog, via tv_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        StandIns.idleUntil(() -> setting.isFinishing());

        assertTrue("the exit broadcast closed the other screen", other.isFinishing());
        assertEquals(LoginUI.class.getName(), StandIns.nextStarted(setting).getComponent().getClassName());
        // Logout clears the stored user id and token to empty strings.
        assertEquals("", UserData.getUserId(setting));
        assertEquals("", UserData.read(setting, "token"));
    }
}
