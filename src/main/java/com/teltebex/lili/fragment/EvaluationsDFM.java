/*
 * Shows a student's evaluations for one subject as a paged list in a full-screen dialog. Each
 * entry holds a course name, a time, an optional message and a nested list of star ratings. The
 * first view creation and each pull-to-refresh call getGrade, which shows a progress dialog and
 * requests page pageNo of PAGE_SIZE entries. The raw response is posted on EventBus and returns to
 * onEventMainThread, which parses it, appends Items to mListItems (shared with mAdapter) and
 * advances pageNo. Replies arrive only while the fragment is registered on EventBus, from onCreate
 * to onDestroy.
 */
package com.teltebex.lili.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltebex.lili.R;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.event.EvaluationsEvent;
import com.teltebex.lili.model.EvaluationsInfo;
import com.teltebex.lili.tool.ABViewUtil;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EvaluationsDFM extends DialogFragment implements View.OnClickListener {
    private TextView title;
    private View view;

    /**
     * Sent as pageSize on every request and never changed, so only pageNo differs between loads.
     */
    private static final int PAGE_SIZE = 4;
    /**
     * Next page to request. It starts at 1 and rises by one only when a reply with code 0 is
     * handled, so a failed or rejected load asks for the same page again.
     */
    private int pageNo = 1;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Rows shown by mAdapter. It stays null until initView creates it, which is why the adapter's
     * count and item methods check for null.
     */
    private LinkedList<Item> mListItems;
    private String userId = null;
    private String subjectId = "";
    /**
     * Progress dialog of the request in flight. The success handler and the error listener each
     * dismiss it and reset it to null, so it is dismissed once.
     */
    private DialogFragment dialog = null;


    public EvaluationsDFM() {
    }

    /**
     * Stores the ids in the arguments Bundle as well as in the fields, because onCreate reads them
     * back from the Bundle.
     */
    public EvaluationsDFM(String userId,String subjectId){
        this.userId = userId;
        this.subjectId = subjectId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("subjectId", subjectId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId"); // also when the system made the dialog again
        subjectId = getArguments().getString("subjectId");
        // Applies a translucent theme with no title bar; onCreateView also removes the title
        // feature from the dialog window.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar);
        // Paired with unregister in onDestroy. Between the two calls, onEventMainThread receives
        // the events that getGrade's response listener posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is inflated and initialized once and kept across view recreations, so initView
        // and its first request run once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_grade_list, container, false);
            initView();
        } else {
            // A kept view may still be attached to its former parent, and Android will not add a
            // view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * EventBus calls this on the main thread for every posted EvaluationsEvent, so the class check
     * drops events meant for other screens.
     */
    public void onEventMainThread(EvaluationsEvent evaluationsEvent) {
        if (evaluationsEvent.isClassName(EvaluationsDFM.class)) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Parsing fills mEvaluationsInfo. Only code 0 counts as success; any other code adds
            // no rows and leaves pageNo unchanged, but the refresh indicator is still stopped
            // below.
            evaluationsEvent.startParseJson(getActivity());
            if (evaluationsEvent.mEvaluationsInfo.code == 0) {
                pageNo++;
                for (EvaluationsInfo.Data data : evaluationsEvent.mEvaluationsInfo.data) {
                    // Each page is appended after the existing rows, so a refresh adds the next
                    // page instead of reloading from the top.
                    mListItems.add(new Item(data.cotime, data.oneWord, data.courseId, data.scores, data.tags));
                }
                mAdapter.notifyDataSetChanged();
            }
            mPullRefreshListView.onRefreshComplete();
        }

    }


    /**
     * Starts a single page load. The result comes back asynchronously as an EvaluationsEvent, not
     * to the caller.
     */
    private void getGrade() {
        dialog = DialogUtil.getProgressDialog(getActivity(), "正在查询我的技能信息...");
        dialog.show(getFragmentManager(), "");

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("userType", "2");
        param.put("pageNo", String.valueOf(pageNo));
        param.put("subjectId", subjectId);
        param.put("pageSize", String.valueOf(PAGE_SIZE));
        HttpClientUtil.get(getActivity(), "http://203.0.113.10:6666/httpaccess/v1/students/" + userId + "/evaluations", param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is not parsed here. It is routed through EventBus, tagged with this
                // class, so onEventMainThread does the parsing and the list update on the main
                // thread.
                EventBus.getDefault().post(new EvaluationsEvent(EvaluationsDFM.class, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path resets the same state as the success path, then passes the
                // VolleyError on to EventBus subscribers.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                mPullRefreshListView.onRefreshComplete();
                EventBus.getDefault().post(error);
            }
        });
    }


    protected void initView() {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("评分记录");
        view.findViewById(R.id.back);

        TextView leftTextView = (TextView) view.findViewById(R.id.back);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setBackgroundResource(R.drawable.back);
        leftTextView.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Sets the pull header's last-updated text to the current date and time in
                        // abbreviated form.
                        String label = DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        getGrade();
                    }
                });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Reaching the last row only shows a toast and loads nothing; more pages
                        // load through the pull gesture.
                        Toast.makeText(getActivity(), "下面没有啦~", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // Need to use the Actual ListView when registering for Context Menu
        registerForContextMenu(actualListView);
        // The list must exist before setAdapter and getGrade run, because the adapter reads it and
        // replies append to it.
        mListItems = new LinkedList<>();
        actualListView.setAdapter(mAdapter);
        getGrade();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;
        }
    }

    /**
     * Outer adapter with one row per Item; each row embeds its own ListView of ratings.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView. Every field is set on each call, including
            // hiding an empty message, so a recycled row keeps none of its previous item's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_grade_list, null);
            }
            Item item = mListItems.get(position);
            TextView tv_name = (TextView) ABViewUtil.obtainView(convertView, R.id.tv_name);
            tv_name.setText(Constants.CourseType.getCourseNameById(item.courseId));
            TextView tv_time = (TextView) ABViewUtil.obtainView(convertView, R.id.tv_time);
            tv_time.setText(item.time);
            TextView tv_msg = (TextView) ABViewUtil.obtainView(convertView, R.id.tv_msg);
            if (item.msg == null || item.msg.isEmpty()) {
                tv_msg.setText("");
                tv_msg.setVisibility(View.GONE);
            } else {
                tv_msg.setText(item.msg);
                tv_msg.setVisibility(View.VISIBLE);
            }
            ListView lv_grade = (ListView) ABViewUtil.obtainView(convertView, R.id.lv_grade);
            // A new GradeBaseAdapter is built on every bind, because the inner list belongs to the
            // item at this position.
            lv_grade.setAdapter(new GradeBaseAdapter(item.gradeList));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Only emptiness is checked; a position outside the list still throws from
            // LinkedList.get.
            if (mListItems != null && mListItems.size() > 0) {
                return mListItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            if (mListItems == null) {
                return 0;
            } else {
                return mListItems.size();
            }
        }
    };

    class Item {
        String time;
        String courseId;
        String msg;
        List<ItemGrade> gradeList;

        /**
         * cotime is passed to Date, so it is read as milliseconds since the epoch. Scores and tags
         * are paired by index, so tags needs at least as many entries as scores. For example,
         * scores [80, 60] with tags [a, b] give two ratings: a at 80 and b at 60.
         */
        public Item(long cotime, String msg, String courseId, List<Integer> scores, List<String> tags) {
            Date d = new Date(cotime);
            time = DateUtil.getTime(d);
            this.courseId = courseId;
            this.msg = msg;
            if (gradeList == null) {
                gradeList = new ArrayList<>();
            }
            for (int i = 0; i < scores.size(); i++) {
                gradeList.add(new ItemGrade(scores.get(i), tags.get(i)));
            }
        }
    }

    class ItemGrade {
        int score;
        String tag;

        public ItemGrade(int score, String tag) {
            this.score = score;
            this.tag = tag;
        }
    }

    /**
     * Adapter for the nested ratings of one Item; each row shows a tag title and a RatingBar.
     */
    public class GradeBaseAdapter extends BaseAdapter {
        List<ItemGrade> mGradeList;

        public GradeBaseAdapter(String gradeStr) {

        }

        public GradeBaseAdapter(List<ItemGrade> gradeList) {
            mGradeList = gradeList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_grade_tag, null);
            }
            ItemGrade item = mGradeList.get(position);
            TextView tv_tag_title = (TextView) ABViewUtil.obtainView(convertView, R.id.tv_tag_title);
            tv_tag_title.setText(item.tag);
            RatingBar rb_score = (RatingBar) ABViewUtil.obtainView(convertView, R.id.rb_score);
            // Disabled so the rating bar only displays the value and cannot be changed by touch.
            rb_score.setEnabled(false);
            // For example, score 80 gives 80 / 20 = 4.0 stars and 50 gives 2.5. The float cast
            // keeps the half star that integer division would drop.
            rb_score.setRating((float) item.score / 20);//百分制转换为5星制
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (mGradeList != null && mGradeList.size() > 0) {
                return mGradeList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            if (mGradeList == null) {
                return 0;
            } else {
                return mGradeList.size();
            }
        }
    }
}
