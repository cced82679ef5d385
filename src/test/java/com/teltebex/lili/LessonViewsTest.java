/*
 * Exercises the two countdown text views and the skill chart view on their own, with no screen
 * around them, using Robolectric's main looper and native canvas. The countdown test chains a wait
 * countdown into a following countdown through the finish listener. It checks the seconds left
 * after five idle seconds, and the text colour with and without the wlcdtv_color attribute. The
 * chart test draws into a bitmap and samples pixels either side of the middle.
 */
package com.teltebex.lili;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.teltebex.lili.view.LessCountDownTextView;
import com.teltebex.lili.view.SkillChartView;
import com.teltebex.lili.view.WaitLessCountDownTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lesson screen's countdowns and score chart on their own, as a layout or code builds them. */
@RunWith(RobolectricTestRunner.class)
public class LessonViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFinishedCountdownsListenerStartsTheNextOne() {
        LessCountDownTextView lesson = new LessCountDownTextView(context, Robolectric.buildAttributeSet().build());
        // When the two-second wait ends, a 60-second countdown starts; after the five idle seconds
        // below, 3 of its 60 seconds have passed, so the text is expected to end in 57.
        lesson.registerWaitFinishListerner(() -> lesson.start(60000, 1000));
        lesson.startWait(2000, 1000);
        WaitLessCountDownTextView wait = new WaitLessCountDownTextView(context);
        // A one-element array so the lambda can count finishes; only the first finish starts the
        // 60-second run, so that run's own end would not start it again.
        int[] finished = {0};
        wait.registerWaitFinishListerner(() -> {
            if (finished[0]++ == 0) wait.start(60000, 1000);
        });
        wait.start(2000, 1000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(lesson.getText().toString(), lesson.getText().toString().endsWith("57"));
        assertTrue(wait.getText().toString(), wait.getText().toString().endsWith("57"));
        // Without a wlcdtv_color attribute the view keeps a plain TextView's default text colour.
        assertEquals("the view's own colour when none is given", new android.widget.TextView(context).getCurrentTextColor(),
                wait.getCurrentTextColor());

        WaitLessCountDownTextView red = new WaitLessCountDownTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.wlcdtv_color, "#ff0000").build());
        red.start(2000, 1000);
        assertEquals(Color.RED, red.getCurrentTextColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSkillChartWithoutNamesScoresPassLabelOrFullMarkDrawsAgainst100() {
        SkillChartView chart = new SkillChartView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scv_line_bgcolor, "#0000ff")
                .addAttribute(R.attr.scv_line_nopscolor, "#ff0000")
                .addAttribute(R.attr.scv_line_height, "10px").build());
        chart.updateView("倒车入库,侧方停车", "50,95", 90);
        // An exact 400 by 200 measure and layout fix where the bars fall, so x 150 and x 250 land
        // either side of the middle of a 400-pixel width.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 200);
        Bitmap drawn = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        // Score 50 against a full mark of 100 covers the left half in the scv_line_nopscolor
        // colour, red here; the right half shows scv_line_bgcolor, blue.
        assertEquals("50 of 100 fills half the bar", Color.RED, drawn.getPixel(150, 95));
        assertEquals(Color.BLUE, drawn.getPixel(250, 95));
    }
}
