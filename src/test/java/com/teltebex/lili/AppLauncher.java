package com.teltebex.lili;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltebex.lili.ui.WelcomeUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host as a launcher would: the Application, then WelcomeUI, following each
 * screen it asks for. Prints the screen it reaches and saves it as target/screen.png. Not part of
 * the test run: the README's start command names it. lili.server points it at the backend
 * stand-in; unset, one is started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("lili.server", "").isEmpty()) {
            StandIns.server();
        }
        Activity screen = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        for (int step = 0; step < 5; step++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = StandIns.nextStarted(screen);
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        StandIns.idleUntil(() -> true);
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println(StandIns.text(decor));
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
