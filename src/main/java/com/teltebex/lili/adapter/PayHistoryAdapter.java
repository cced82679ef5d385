/*
 * Shows a payment history list grouped by month. getView fills each PayHisInfo row, then compares
 * the month of its operatetime with the rows before and after it. The month header appears only
 * where the month differs from the previous row, and lay_rowspan only where it differs from the
 * next. Groups therefore form only when same-month entries sit next to each other in the list.
 */
package com.teltebex.lili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.model.PayHisInfo;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DecimalUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayHistoryAdapter extends BaseAdapter {
	private List<PayHisInfo> list = new ArrayList<PayHisInfo>();
	private LayoutInflater mInflater;
	public PayHistoryAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}
	/**
	 * Stores the caller's list itself, so addData appends into that same object; getCount reports
	 * a null list as zero rows.
	 */
	public void setData(List<PayHisInfo> list) {
		this.list = list;
	}
	public void addData(List<PayHisInfo> list) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_pay_history, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			viewHolder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.lay_rowspan=convertView.findViewById(R.id.lay_rowspan);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PayHisInfo dataItem = list.get(position);
		viewHolder.tv_month.setText(DateUtil.getMonth(new Date(dataItem.operatetime)));
		viewHolder.tv_sub.setText(dataItem.remark);
		viewHolder.tv_time.setText(DateUtil.getMonthDayHourMinute(new Date(dataItem.operatetime)));
		// changevalue is in hundredths. A negative value is negated before formatting so the sign
		// is written once: for example, -250 passes 2.5 to formatMoney and gets a "-" in front.
		// Zero gets no sign.
		if(dataItem.changevalue>0){
			viewHolder.tv_money.setText("+"+DecimalUtil.formatMoney(dataItem.changevalue / 100f)+"元");	
		}else if(dataItem.changevalue<0){
			viewHolder.tv_money.setText("-"+DecimalUtil.formatMoney(-dataItem.changevalue / 100f)+"元");
		}else{
			viewHolder.tv_money.setText(DecimalUtil.formatMoney(dataItem.changevalue / 100f)+"元");
		}
		if(position>0){
			PayHisInfo predataItem=list.get(position-1);
			// Months are compared as the strings getMonth returns, ignoring case.
			if(DateUtil.getMonth(new Date(predataItem.operatetime)).equalsIgnoreCase(DateUtil.getMonth(new Date(dataItem.operatetime)))){
				viewHolder.tv_month.setVisibility(View.GONE);
			}else{
				viewHolder.tv_month.setVisibility(View.VISIBLE);
			}
		}else{
			// the first row always shows its month, even in a recycled view
			viewHolder.tv_month.setVisibility(View.VISIBLE);
		}
		// The last row never shows lay_rowspan, because no following month exists to separate it
		// from.
		if(position+1<list.size()){
			PayHisInfo nextDataItem=list.get(position+1);
			if(DateUtil.getMonth(new Date(nextDataItem.operatetime)).equalsIgnoreCase(DateUtil.getMonth(new Date(dataItem.operatetime)))){
				viewHolder.lay_rowspan.setVisibility(View.GONE);
			}else{
				viewHolder.lay_rowspan.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.lay_rowspan.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_month;
		private TextView tv_sub;
		private TextView tv_time;
		private TextView tv_money;
		private View lay_rowspan;
	}
}
