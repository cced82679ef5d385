/*
 * Drives the student app under Robolectric against the in-JVM stub server, covering paying for a
 * lesson, rating the coach, score history and the skills dialog. setUp logs in, orders the first
 * coach and has the coach accept, leaving orderId in the accepted state. Each test then moves the
 * order on the server with control calls such as start, end and grade, and rebuilds the main
 * screen where it must restore from that state. The tests share server, main and orderId, and read
 * main through content() so that waits follow the latest screen. The static payment flags are
 * reset after each test.
 */
package com.teltebex.lili;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.AlipayStandIn;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltebex.lili.event.Event_CommonOK;
import com.teltebex.lili.fragment.EvaluationsDFM;
import com.teltebex.lili.fragment.LessStateFM;
import com.teltebex.lili.fragment.PayOrderDFM;
import com.teltebex.lili.fragment.PayOrderFM;
import com.teltebex.lili.ui.CommonLookUI;
import com.teltebex.lili.ui.CommonUI;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.view.SkillChartView;
import com.teltebex.lili.wxapi.WXPayEntryActivity;
import com.teltebex.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.WXPayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay for a lesson, rate the coach, score history, my skills. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A new stub server for each test, because StandIns.server() stops the previous one; its
     * control calls play the coach's side.
     */
    private StubServer server;
    /**
     * Replaced whenever a test builds a new StudentUI, so that later lookups see the screen that
     * loaded the current order state.
     */
    private StudentUI main;
    /**
     * The id the waiting screen's AnswerFM holds, used in every control path.
     */
    private String orderId;

    /**
     * The order matters: server() clears the login, token and singletons and points lili.server at
     * the new server before any screen is built, and the coach can accept only once the order
     * exists.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIns.server();
        main = StandIns.mainScreenWithCoaches();
        orderId = StandIns.orderNow(main, confirm -> { });
        StandIns.coachStep(orderId, "accept");
    }

    @After
    public void unpaid() {
        // These flags are static, so a paid flag left on would make the next test's payments
        // succeed.
        AlipayStandIn.paid = false;
        WXPayStandIn.paid = false;
    }

    /**
     * Looked up on each call, so idleUntil conditions see fragment replacements and a rebuilt
     * main.
     */
    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
    }

    /**
     * Posts one score set for the order as comma-separated numbers, for example "80,70,90,60,85",
     * with a fixed one-word remark.
     */
    private void grade(String scores) {
        Map<String, String> p = new HashMap<>();
        p.put("scores", scores);
        p.put("oneWord", "倒库要多练");
        server.control("orders/" + orderId + "/grade", p);
    }

    /** The lesson started and ended on the coach's side; a new start of the main screen restores it. */
    private void lessonOverThenRestart() throws Exception {
        // Start and end go straight to the server with no push broadcast, so the app learns of
        // them only from the rebuilt screen.
        server.control("orders/" + orderId + "/start", null);
        server.control("orders/" + orderId + "/end", null);
        main = Robolectric.buildActivity(StudentUI.class).setup().get();
    }

    /** The WeChat answer screen that the WeChat app starts with its answer, as the system would. */
    private void wxAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The peek does not consume the intent, so the wait can check that an activity was started
        // and that it is the WeChat answer screen.
        StandIns.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null && new android.content.ComponentName(app,
                WXPayEntryActivity.class).equals(shadowOf(app).peekNextStartedActivity().getComponent()));
        // Taking the intent removes it from the queue, so a later wxAnswer waits for a new one.
        Intent answer = shadowOf(app).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The answer screen hands on the result and finishes at once.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payInTheLessonFlowRefusesUntilPaid() throws Exception {
        // Because the lesson has ended but is unpaid, the restored main screen shows PayOrderFM.
        lessonOverThenRestart();
        StandIns.idleUntil(() -> content() instanceof PayOrderFM && content().getView() != null);
        android.view.View pay = content().getView();
        // Confirming with no method chosen only shows a dialog.
        pay.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StandIns.dialog().contains("请选择支付方式"));
        pay.findViewById(R.id.rb_balance_pay).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StandIns.dialog().contains("该功能暂未开放"));
        pay.findViewById(R.id.rb_union_pay).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StandIns.dialog().contains("该功能暂未开放"));

        // With AlipayStandIn.paid false, the Alipay attempt ends in a failure toast.
        pay.findViewById(R.id.rb_ali_pay).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        StandIns.idleUntil(() -> StandIns.toast().contains("支付失败"));
        pay.findViewById(R.id.rb_wx_pay).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        wxAnswer();
        assertTrue(StandIns.toast().contains("支付失败"));
        // A failed WeChat payment leaves the user on the pay screen.
        assertTrue(content() instanceof PayOrderFM);

        // Set before the click, so this attempt succeeds and the screen moves away from
        // PayOrderFM.
        AlipayStandIn.paid = true;
        pay.findViewById(R.id.rb_ali_pay).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        StandIns.idleUntil(() -> !(content() instanceof PayOrderFM));
        assertTrue(StandIns.toast().contains("支付成功"));
    }

    /** In the lesson on the lesson screen, the coach ends it: the push, then the alert that asks to pay. */
    private void lessonOverOnTheLessonScreen() throws Exception {
        server.control("orders/" + orderId + "/start", null);
        main = Robolectric.buildActivity(StudentUI.class).setup().get();
        // Only start has happened, so the rebuilt screen shows the lesson in progress.
        StandIns.idleUntil(() -> content() instanceof LessStateFM && content().getView() != null);
        // The end step is broadcast as a push; its message must appear in the warning dialog that
        // confirmShownPush checks.
        String message = StandIns.coachStep(orderId, "end").get("message").getAsString();
        StandIns.confirmShownPush(main, message);
        StandIns.idleUntil(() -> StandIns.dialog().contains("去支付"));
    }

    @Test
    public void payFromTheLessonOverAlertWithWeChat() throws Exception {
        lessonOverOnTheLessonScreen();
        // Choosing to pay in the lesson-over alert opens PayOrderDFM, not PayOrderFM.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        StandIns.idleUntil(() -> content().getFragmentManager().findFragmentByTag("PayOrderDFM") != null);
        PayOrderDFM pay = (PayOrderDFM) content().getFragmentManager().findFragmentByTag("PayOrderDFM");
        assertTrue(StandIns.shown(main, R.id.tv_pay) != null);

        WXPayStandIn.paid = true;
        pay.getView().findViewById(R.id.rb_wx_pay).performClick();
        pay.getView().findViewById(R.id.tv_confirm).performClick();
        wxAnswer();
        // The payment dialog removes itself once the WeChat answer reports success.
        StandIns.idleUntil(() -> !pay.isAdded());
        assertTrue("the lesson screen no longer asks to pay", StandIns.shown(main, R.id.tv_pay) == null);
        // A control call with no parameters returns the order's JSON, which must show the payment
        // was recorded.
        assertTrue("paid on the server", server.control("orders/" + orderId, null).contains("\"payState\":1"));
    }

    /** Hears the event a submitted rating posts. */
    public static class CommonOkHeard {
        boolean heard;

        /**
         * Called by EventBus on the main thread when Event_CommonOK is posted.
         */
        public void onEventMainThread(Event_CommonOK event) {
            heard = true;
        }
    }

    @Test
    public void rateTheCoachThenLookAtTheRating() throws Exception {
        lessonOverOnTheLessonScreen();
        // Dismissed without paying, so the lesson screen stays and offers the rating.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        StandIns.idleUntil(() -> StandIns.shown(main, R.id.tv_appraise) != null);
        StandIns.shown(main, R.id.tv_appraise).performClick();
        Intent intent = StandIns.nextStarted(main);
        CommonUI rate = Robolectric.buildActivity(CommonUI.class, intent).setup().get();
        LinearLayout tags = (LinearLayout) rate.findViewById(R.id.rg_apprasie);
        // The existing note says the tag cache was empty, so tags are fetched.
        StandIns.idleUntil(() -> tags.getChildCount() > 0); // the tag cache was empty: fetched
        // The count for the fetched tags, before any star filter applies.
        int all = tags.getChildCount();
        ((RatingBar) rate.findViewById(R.id.rb_apprasie)).setRating(3);
        // Tags the cache holds for a three-star rating, and the boxes shown must match them one
        // for one.
        List<com.teltebex.lili.model.CommentTagInfo> three = com.teltebex.lili.dao.DaoFatory.getCommentTagDAO(rate).query("3");
        assertEquals(three.size(), tags.getChildCount());
        ((RatingBar) rate.findViewById(R.id.rb_apprasie)).setRating(0); // nothing cached for no star: fetched again
        StandIns.idleUntil(() -> tags.getChildCount() > three.size());
        assertEquals("the fetched boxes replace the shown ones", all, tags.getChildCount());
        ((RatingBar) rate.findViewById(R.id.rb_apprasie)).setRating(3);
        assertEquals(three.get(0).tag, ((CheckBox) tags.getChildAt(0)).getText().toString());
        rate.findViewById(R.id.btn_submit).performClick();
        // Submitting with no tag checked is refused with a toast.
        assertEquals("请选择评分项", StandIns.toast().trim());

        CommonOkHeard listener = new CommonOkHeard();
        // Registered before submitting, so the event posted on success is caught.
        EventBus.getDefault().register(listener);
        ((CheckBox) tags.getChildAt(0)).setChecked(true);
        ((EditText) rate.findViewById(R.id.tv_reason)).setText("耐心细致");
        rate.findViewById(R.id.btn_submit).performClick();
        StandIns.idleUntil(() -> rate.isFinishing());
        EventBus.getDefault().unregister(listener);
        assertTrue(listener.heard);

        // The rating view is opened with the same extras as the rating screen.
        Intent look = new Intent(main, CommonLookUI.class).putExtras(intent.getExtras());
        CommonLookUI seen = Robolectric.buildActivity(CommonLookUI.class, look).setup().get();
        StandIns.idleUntil(() -> StandIns.text(seen.findViewById(R.id.lay_reason)).contains(three.get(0).tag));
        assertTrue(StandIns.text(seen.findViewById(R.id.lay_reason)).contains("耐心细致"));
        // The rating shown on the look screen is the three stars just given.
        assertEquals("my rating, not the coach's", 3f, ((RatingBar) seen.findViewById(R.id.rb_apprasie)).getRating(), 0f);
    }

    @Test
    public void scoreHistoryPagesToTheEnd() throws Exception {
        server.control("orders/" + orderId + "/start", null);
        // Five score sets whose first scores run from 80 to 84.
        for (int i = 0; i < 5; i++) {
            grade("8" + i + ",70,90,60,85");
        }
        main = Robolectric.buildActivity(StudentUI.class).setup().get();
        StandIns.idleUntil(() -> content() instanceof LessStateFM && StandIns.shown(main, R.id.lay_go_his) != null);
        StandIns.shown(main, R.id.lay_go_his).performClick();
        StandIns.idleUntil(() -> content().getChildFragmentManager().findFragmentByTag("EvaluationsDFM") != null);
        EvaluationsDFM history = (EvaluationsDFM) content().getChildFragmentManager().findFragmentByTag("EvaluationsDFM");
        PullToRefreshListView list = (PullToRefreshListView) history.getView().findViewById(R.id.pull_refresh_list);
        ListView rows = list.getRefreshableView();
        // The first load shows four of the five rows; pulling down loads the fifth.
        StandIns.idleUntil(() -> rows.getAdapter().getCount() == 4);
        assertTrue(list.pullDown());
        StandIns.idleUntil(() -> rows.getAdapter().getCount() == 5);
        String token = HttpClientUtil.token;
        HttpClientUtil.token = "stale"; // the server refuses the request
        assertTrue(list.pullDown());
        StandIns.idleUntil(() -> !list.isRefreshing());
        // The token is restored first, so the next failure comes from the stopped server alone.
        HttpClientUtil.token = token;
        server.stop(); // the request fails
        assertTrue(list.pullDown());
        StandIns.idleUntil(() -> !list.isRefreshing());

        // Laying the list out gives it children, so the scroll listener can see that the last row
        // is on screen.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        ((android.widget.AbsListView.OnScrollListener) ReflectionHelpers.getField(rows, "mOnScrollListener"))
                .onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("下面没有啦~", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        main.recreate(); // as on a rotation: the system makes the dialog again
        // The test ends once the rebuilt main screen is destroyed.
        StandIns.idleUntil(main::isDestroyed);
    }

    @Test
    public void mySkillsFromTheDrawer() throws Exception {
        server.control("orders/" + orderId + "/start", null);
        // One score set, whose first score 80 should reach the chart.
        grade("80,70,90,60,85");
        main.findViewById(R.id.ll_my_skill).performClick();
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MySkillDialogFragment") != null);
        android.view.View skills = main.getSupportFragmentManager().findFragmentByTag("MySkillDialogFragment").getView();
        SkillChartView chart = (SkillChartView) ((android.support.v4.view.ViewPager) skills.findViewById(R.id.vp_skill))
                .getChildAt(0).findViewById(R.id.scv_score);
        // The chart's private score list contains 80 once the skill data has loaded.
        StandIns.idleUntil(() -> ((List<?>) ReflectionHelpers.getField(chart, "mMarkScoreArr")).contains(80));
        skills.findViewById(R.id.tv_course_3).performClick();
        assertTrue(skills.findViewById(R.id.tv_course_3).isSelected());
        // Selecting course three deselects course two.
        assertFalse(skills.findViewById(R.id.tv_course_2).isSelected());
        ((android.support.v4.view.ViewPager) skills.findViewById(R.id.vp_skill)).getChildAt(0)
                .findViewById(R.id.tv_grade_record).performClick();
        // The grade record opens EvaluationsDFM as a child of the skills dialog, so the wait looks
        // in that dialog's child manager.
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("MySkillDialogFragment");
        StandIns.idleUntil(() -> dialog.getChildFragmentManager().findFragmentByTag("EvaluationsDFM") != null);
    }
}
