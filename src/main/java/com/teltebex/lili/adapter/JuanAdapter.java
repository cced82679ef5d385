/*
 * Binds a list of JuanInfo coupons to list rows. setData swaps the backing list and addData
 * appends to it. getView inflates li_juan only for a new row and keeps its six text views in a
 * ViewHolder stored as the row's tag. It then fills those views from the item at the given
 * position.
 */
package com.teltebex.lili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.model.JuanInfo;
import com.teltebex.lili.tool.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Coupon rows: the value, the description, the two use conditions, the time the coupon was got
 * and its validity period.
 */
public class JuanAdapter extends BaseAdapter {
	private ArrayList<JuanInfo> list = new ArrayList<JuanInfo>();
	private LayoutInflater mInflater;

	public JuanAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<JuanInfo> list) {
		// The caller's list is kept by reference, not copied, so a later addData also grows the
		// caller's list. Nothing here calls notifyDataSetChanged, so the list view redraws only
		// when that is called.
		this.list = list;
	}

	public void addData(ArrayList<JuanInfo> list) {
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
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_juan, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JuanInfo dataItem = list.get(position);
		// value is the coupon's amount in cents, sent as text
		viewHolder.tv_money.setText(Integer.parseInt(dataItem.value) / 100.0 + "元");
		viewHolder.tv_title.setText(dataItem.desc);
		viewHolder.tv_sub.setText(dataItem.useConditionDesc1);
		viewHolder.tv_content.setText(dataItem.useConditionDesc2);
		// getTime is when the coupon was got, in epoch milliseconds; validityperiod counts days
		viewHolder.tv_time.setText("领取时间：" + DateUtil.getYearMonthDayHourMinute(new Date(dataItem.getTime)));
		viewHolder.tv_end.setText("有效期：" + dataItem.validityperiod + "天");
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_money;
		private TextView tv_title;
		private TextView tv_sub;
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_end;
	}
}
