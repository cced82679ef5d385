/*
 * Runs a full-screen search dialog backed by Baidu suggestion search. Typed text either shows the
 * saved history (empty input) or requests suggestions for the typed text within mCity. The
 * suggestion listener fills mRuntimeList, and picking a suggestion saves its key to history and
 * posts a SearchPosEvent on EventBus before closing. History lives in mHistoryList and is stored
 * through UserData as one string joined by separator. It is loaded once when the view is built,
 * capped at 20 entries, and can be wiped with the clean button. mSuggestionSearch is created with
 * the instance and destroyed in onDestroy.
 */
package com.teltebex.lili.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.teltebex.lili.R;
import com.teltebex.lili.event.SearchPosEvent;
import com.teltebex.lili.tool.ABViewUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.view.SearchClearEditText;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class SearchDFM extends DialogFragment implements View.OnClickListener, SearchClearEditText.AfterTextChanged {

    private View view;
    private String mCity = "";
    private String mKey = "";
    /**
     * Joins history entries into one stored string in saveHistory, and updateHistory splits the
     * string back on the same character.
     */
    private char separator = 5;

    private TextView tv_back, tv_search, tv_clean_history;
    SearchClearEditText et_search_clear;
    private ListView lv_search_history;
    private ListView lv_search_runtime;
    private LinearLayout ll_search_history;


    List<String> mHistoryList = new LinkedList<String>();
    List<RuntimeItem> mRuntimeList = new LinkedList<RuntimeItem>();

    /**
     * One search object per dialog, created at construction. Its listener is attached in initView,
     * and it is released in onDestroy.
     */
    SuggestionSearch mSuggestionSearch = SuggestionSearch.newInstance();

    /**
     * Fragments re-created by the framework go through this no-argument constructor. City and key
     * then come from the arguments read in onCreate.
     */
    public SearchDFM() {
        mCity = "";
        mKey = "";
    }

    /**
     * Sets the fields for immediate use and also copies them into the arguments Bundle.
     */
    public SearchDFM(String city, String key) {
        this.mCity = city;
        this.mKey = key;
        Bundle args = new Bundle();
        args.putString("city", city);
        args.putString("key", key);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on the dialog that already exists before the content view is inflated, so the
        // dialog shows no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The view is cached like a normal fragment view. A reused view is detached from its old
        // parent first, because a View can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_search, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) { // a dialog the system made again keeps its city and key
            mCity = getArguments().getString("city");
            mKey = getArguments().getString("key");
        }
        // 定义样式
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSuggestionSearch.destroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    public void refresh_tv_search() {
        // An empty box turns the button into cancel, which closes the dialog in onClick. Any text
        // turns it into search.
        if (et_search_clear.getText().toString().isEmpty()) {
            tv_search.setText(R.string.cancel);
        } else {
            tv_search.setText(R.string.search);
        }

    }

    public void initView() {
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_clean_history = (TextView) view.findViewById(R.id.tv_clean_history);
        et_search_clear = (SearchClearEditText) view.findViewById(R.id.et_search_clear);
        // Reads the stored history into mHistoryList before the history adapter is attached. Since
        // initView runs only for a newly inflated view, the list is loaded once per view.
        updateHistory();

        tv_search.setOnClickListener(this);
        tv_clean_history.setOnClickListener(this);

        lv_search_history = (ListView) view.findViewById(R.id.lv_search_history);
        lv_search_runtime = (ListView) view.findViewById(R.id.lv_search_runtime);
        ll_search_history = (LinearLayout) view.findViewById(R.id.ll_search_history);
        lv_search_history.setAdapter(mHistoryAdapter);
        lv_search_runtime.setAdapter(mRuntimeAdapter);

        lv_search_runtime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mRuntimeList directly, because mRuntimeAdapter reports that
                // list's size as its count.
                RuntimeItem info = mRuntimeList.get(position);
                if (null != info) {
                    saveHistory(info.key);
                    EventBus.getDefault().post(new SearchPosEvent(info.key, info.city, info.district,info.latlng));
                    dismiss();
                }
            }
        });
        lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a history entry puts it back into the box and asks for suggestions for
                // it, but it does not close the dialog.
                mKey = mHistoryList.get(position);
                et_search_clear.setText(mKey);
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(mKey).city(mCity));
            }
        });

        /**
         * 对建议查询结果进行监听
         */
        mSuggestionSearch
                .setOnGetSuggestionResultListener(listener);

        et_search_clear.registerAfterTextChanged(this);

        // 设置运行时搜索输入框
        et_search_clear.setText(mKey);
        // Asks for suggestions for the starting key right away, so the list can fill before the
        // user types anything.
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .keyword(mKey).city(mCity));

        refresh_tv_search();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                String curSearchText = et_search_clear.getText().toString();
                // With no text the button acts as cancel. Otherwise it only saves the text to
                // history, and the dialog stays open.
                if (curSearchText.isEmpty()) {
                    dismiss();
                    break;
                }
                saveHistory(et_search_clear.getText().toString());
                break;
            case R.id.tv_clean_history:
                cleanHistory();
                break;
            default:
                break;
        }
    }

    public void saveHistory(String text) {
        if (text.isEmpty()) {
            return;
        }

        // A repeated entry is ignored rather than moved to the front, so the order of the list
        // stays as it is.
        if (mHistoryList.contains(text)) {
            return;
        }

        // The newest entry goes to index 0. When the list already holds 20 entries, the last
        // (oldest) one is dropped first, so the size stays at 20.
        if (mHistoryList.size() < 20) {
            mHistoryList.add(0, text);
        } else {
            mHistoryList.remove(mHistoryList.size() - 1);
            mHistoryList.add(0, text);
        }

        // Every entry gets a trailing separator, and the final one is cut off below. With entries
        // "b" and "a" this gives b, separator, a.
        StringBuilder builder = new StringBuilder();
        for (String content : mHistoryList) {
            builder.append(content).append(separator);
        }

        if (builder.length() > 0) {
            String history = builder.substring(0, builder.length() - 1);
            UserData.write(getActivity(), "search_history", history);
        }
    }

    public void cleanHistory() {
        // Clears both the stored string and the in-memory list, then refreshes the list view.
        UserData.write(getActivity(), "search_history", "");
        mHistoryList.clear();
        mHistoryAdapter.notifyDataSetChanged();
        mHistoryAdapter.notifyDataSetInvalidated();
    }

    // 历史记录
    private BaseAdapter mHistoryAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list instead of indexing into it.
            return mHistoryList != null && mHistoryList.size() > 0 ? mHistoryList
                    .get(position) : null;
        }

        @Override
        public int getCount() {
            return mHistoryList == null ? 0 : mHistoryList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.li_search_history, null);
            }
            String history = mHistoryList.get(position);

            TextView tv_search_history = (TextView) ABViewUtil.obtainView(
                    convertView, R.id.tv_search_history);
            tv_search_history.setText(history);

            return convertView;
        }
    };

    private BaseAdapter mRuntimeAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mRuntimeList != null && mRuntimeList.size() > 0 ? mRuntimeList
                    .get(position) : null;
        }

        @Override
        public int getCount() {
            return mRuntimeList == null ? 0 : mRuntimeList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.li_search_runtime, null);
            }

            RuntimeItem runtime = mRuntimeList.get(position);

            TextView tv_search_runtime = (TextView) ABViewUtil.obtainView(
                    convertView, R.id.tv_search_runtime);

            // The row view may be recycled, so its text is cleared before the spans are appended.
            tv_search_runtime.setText("");
            SpannableString keyText = new SpannableString(runtime.key);
            int editLength = et_search_clear.getText().toString().length();
            int keyLength = runtime.key.length();
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
            // Colours black the first min(typed length, key length) characters of the key. With
            // "abc" typed and key "ab", the span covers indices 0 to 2. The span goes by length
            // only and does not compare the characters.
            keyText.setSpan(span, 0, (editLength < keyLength) ? editLength
                    : keyLength, Spannable.SPAN_POINT_MARK);

            tv_search_runtime.append(keyText);
            tv_search_runtime.append("\n");
            // The second line is city and district joined with no separator.
            tv_search_runtime.append(runtime.city + runtime.district);

            return convertView;
        }
    };

    // 查询运行监听
    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // A null result or null suggestion list returns early, which leaves the previous
            // suggestions on screen.
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            // Each result fully replaces the list rather than adding to it.
            mRuntimeList.clear();
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                mRuntimeList.add(new RuntimeItem(info.key, info.city,
                        info.district, info.pt));
            }
            mRuntimeAdapter.notifyDataSetChanged();
            mRuntimeAdapter.notifyDataSetInvalidated();
        }
    };

    private void updateHistory() {
        String history = UserData.read(getActivity(),
                "search_history", "");
        if (history.isEmpty()) {
            return;
        }
        // Splitting on the separator turns the stored string back into entries in the same
        // newest-first order they were saved in.
        String[] history_arr = history.split(String.valueOf(separator));
        for (String historyData : history_arr) {
            mHistoryList.add(historyData);
        }
    }


    // 搜索建议条目
    class RuntimeItem {
        String key;
        String city;
        String district;
        LatLng latlng;

        public RuntimeItem(String key, String city, String district, LatLng latlng) {
            super();
            this.key = key;
            this.city = city;
            this.district = district;
            this.latlng = latlng;
        }

    }

    @Override
    public void onAfterTextChanged(Editable s) {
        String searchStr = s.toString();
        // An empty box shows the history panel and hides the suggestions. Any text hides the
        // history panel and asks for suggestions for that exact text.
        if (searchStr.isEmpty()) {
            ll_search_history.setVisibility(View.VISIBLE);
            lv_search_runtime.setVisibility(View.GONE);
            mHistoryAdapter.notifyDataSetChanged();
            mHistoryAdapter.notifyDataSetInvalidated();
        } else {
            ll_search_history.setVisibility(View.GONE);
            lv_search_runtime.setVisibility(View.VISIBLE);

            mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                    .keyword(searchStr).city(mCity));
        }

        refresh_tv_search();
    }
}
