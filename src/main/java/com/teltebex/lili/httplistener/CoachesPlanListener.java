/*
 * Handles a successful Volley response for the coach schedule. It logs the body, parses it into
 * CoachesPlanResult with GsonUtil, and on success replaces the adapter's data with the parsed list
 * and refreshes the list view.
 */
package com.teltebex.lili.httplistener;

import android.content.Context;

import com.android.volley.Response;
import com.teltebex.lili.adapter.CoachesPlanAdapter;
import com.teltebex.lili.model.CoachesPlanResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.LogUtil;

public class CoachesPlanListener implements Response.Listener<String> {

    private Context context;
    private CoachesPlanAdapter adapter;

    public CoachesPlanListener(Context context,CoachesPlanAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.d("order", "排班返回：" + response);

        GsonUtil.parse(context, response, CoachesPlanResult.class, new GsonUtil.ParseListener<CoachesPlanResult>() {
            @Override
            public void operateSuccess(CoachesPlanResult t) {
                // setData replaces the contents rather than appending, so each response shows only
                // the latest schedule.
                adapter.setData(t.data);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
