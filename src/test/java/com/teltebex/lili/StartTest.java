/*
 * Drives the launch flow under Robolectric: splash() builds the splash activity, lets one second
 * of main-looper time pass and returns the intent it started. The next screen depends on the saved
 * user id and on a boolean keyed by the app version in the "version" preferences, which each test
 * sets first.
 */
package com.teltebex.lili;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.teltebex.lili.fragment.LoginFragment;
import com.teltebex.lili.tool.UmengUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.GuideUI;
import com.teltebex.lili.ui.LoginUI;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.ui.WelcomeUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start the app as a launcher does: splash, guide on the first run, then login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent splash() {
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        assertNull("nothing before the splash delay", StandIns.nextStarted(welcome));
        // Runs the tasks the main looper has queued up to one second ahead; the splash's delayed
        // start has to fall within that second for the assertions below to pass.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        return StandIns.nextStarted(welcome);
    }

    @Test
    public void firstRunShowsGuideThenLogin() {
        // No version key is saved here because Robolectric gives each test fresh preferences, so
        // this counts as a first run and the guide is expected.
        UserData.saveUserId(RuntimeEnvironment.getApplication(), "");
        Intent next = splash();
        assertEquals(GuideUI.class.getName(), next.getComponent().getClassName());

        GuideUI guide = Robolectric.buildActivity(GuideUI.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Goes to the last of the four pages, index 3, before tapping the go button.
        pager.setCurrentItem(3);
        guide.findViewById(R.id.img_go).performClick();
        Intent login = StandIns.nextStarted(guide);
        assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());

        ActivityController<LoginUI> controller = Robolectric.buildActivity(LoginUI.class, login).setup();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.centfragment) instanceof LoginFragment);
        assertTrue(controller.get().findViewById(R.id.login).isShown());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<WelcomeUI> welcome = Robolectric.buildActivity(WelcomeUI.class).setup();
        // Back and then a full teardown happen before the delay has run; the null below shows that
        // no screen is started afterwards.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(StandIns.nextStarted(welcome.get()));
    }

    @Test
    public void laterRunGoesToLoginOrToTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // A false value under this key makes the splash skip the guide.
        app.getSharedPreferences("version", Context.MODE_PRIVATE).edit()
                .putBoolean("version" + UmengUtil.getVersion(app), false).commit();
        UserData.saveUserId(app, "");
        assertEquals(LoginUI.class.getName(), splash().getComponent().getClassName());

        // With a non-empty user id the splash goes to the student screen instead of login.
        UserData.saveUserId(app, "s1");
        assertEquals(StudentUI.class.getName(), splash().getComponent().getClassName());
    }
}
