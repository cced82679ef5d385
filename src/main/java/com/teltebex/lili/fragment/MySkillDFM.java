/*
 * Dialog with one page per course in SUBJECTS, each page holding a skill chart and a link to that
 * course's grade records. onCreateView builds the pages, wires the tabs and the ViewPager, and
 * sends one skills request per course. Each response is posted as a SkillEvent tagged with this
 * class; onEventMainThread parses it and fills the matching page's chart. The fragment is
 * registered on EventBus from onCreate to onDestroy so those events can reach it.
 */
package com.teltebex.lili.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.event.SkillEvent;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.SkillInfo;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.view.SkillChartView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的技能：科目二、科目三的技能图，可查看评分记录
 */
public class MySkillDFM extends DialogFragment implements View.OnClickListener {
    /**
     * The same index i in SUBJECTS, tabs and pages refers to the same course: index 0 is course
     * "2" and index 1 is course "3", so their orders must match.
     */
    private static final String[] SUBJECTS = {"2", "3"};
    private String userId;
    private View view;
    private ViewPager vp_skill;
    private TextView[] tabs;
    private View[] pages = new View[SUBJECTS.length];

    public MySkillDFM(String userId) {
        this.userId = userId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_skill, container, false);
        tabs = new TextView[]{(TextView) view.findViewById(R.id.tv_course_2), (TextView) view.findViewById(R.id.tv_course_3)};
        for (int i = 0; i < SUBJECTS.length; i++) {
            tabs[i].setOnClickListener(this);
            pages[i] = inflater.inflate(R.layout.fm_skill_info, null);
            // Copied into a final local so each page's listener opens the records for its own
            // course.
            final String subjectId = SUBJECTS[i];
            pages[i].findViewById(R.id.tv_grade_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EvaluationsDFM(userId, subjectId).show(getChildFragmentManager(),
                            EvaluationsDFM.class.getSimpleName());
                }
            });
            // Requests go out while the views are still being built. The response handler looks
            // the chart up in pages[i], which already exists even before the pager attaches it.
            getSkillInfo(subjectId);
        }
        vp_skill = (ViewPager) view.findViewById(R.id.vp_skill);
        // The adapter serves the prebuilt page views, not fragments. instantiateItem adds the
        // stored view and returns it as its key, and isViewFromObject compares that key by
        // identity.
        vp_skill.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages[position]);
            }
        });
        vp_skill.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the first tab by hand, because onPageSelected does not fire for the initial page.
        selectTab(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_course_2 maps to page 1; only the two tabs register this
        // listener.
        vp_skill.setCurrentItem(v.getId() == R.id.tv_course_2 ? 0 : 1);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    private void getSkillInfo(String subjectId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("userType", "2");
        param.put("subjectId", subjectId);
        HttpClientUtil.get(getActivity(), "http://203.0.113.10:6666/httpaccess/v1/students/" + userId + "/skills", param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        EventBus.getDefault().post(new SkillEvent(MySkillDFM.class, response));
                    }
                }, new HttpFreeErrorListener());
    }

    public void onEventMainThread(SkillEvent event) {
        // Every SkillEvent on the bus reaches this method, so events tagged for other classes are
        // skipped, as are events that arrive after the fragment has left its activity.
        if (!event.isClassName(MySkillDFM.class) || getActivity() == null) {
            return;
        }
        event.startParseJson(getActivity());
        SkillInfo info = event.mSkillInfo;
        // A code other than 0, or empty data, leaves the charts unchanged. Only the first data
        // entry is used, and its subjectId picks the page: for example "3" updates pages[1].
        if (info == null || info.code != 0 || info.data == null || info.data.isEmpty()) {
            return;
        }
        SkillInfo.Data data = info.data.get(0);
        for (int i = 0; i < SUBJECTS.length; i++) {
            if (SUBJECTS[i].equals(data.subjectId)) {
                ((SkillChartView) pages[i].findViewById(R.id.scv_score)).updateView(data.tags, data.scores, 90);
            }
        }
    }
}
