/*
 * Feeds a list view with message history rows, each showing a title, the content and a formatted
 * send time. setData replaces the backing list by reference and addData appends to it. Neither of
 * them calls notifyDataSetChanged, so the caller must. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag.
 */
package com.teltebex.lili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.model.MsgHisInfo;
import com.teltebex.lili.tool.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Message centre rows: title, content and the time the message was sent.
 */
public class MsgHistoryAdapter extends BaseAdapter {
	private ArrayList<MsgHisInfo> list = new ArrayList<MsgHisInfo>();
	private LayoutInflater mInflater;

	public MsgHistoryAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<MsgHisInfo> list) {
		// Keeps the caller's own list, so later changes to that list show up here; a null list
		// makes getCount return 0.
		this.list = list;
	}

	/**
	 * Appends to the list last given to setData, without notifying the adapter.
	 */
	public void addData(ArrayList<MsgHisInfo> list) {
		// Needs a non-null current list: after setData(null) this call throws a
		// NullPointerException.
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflating only when no recycled row is given, and caching the three TextViews in the
		// tag, avoids findViewById on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_msg_history, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MsgHisInfo dataItem = list.get(position);
		viewHolder.tv_title.setText(dataItem.title);
		viewHolder.tv_content.setText(dataItem.content);
		// time is epoch milliseconds
		viewHolder.tv_time.setText(DateUtil.getYearMonthDayHourMinute(new Date(dataItem.time)));
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_time;
	}
}
