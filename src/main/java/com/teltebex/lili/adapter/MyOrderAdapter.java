/*
 * Shows a list of course orders, one row each, and turns each row's action button into a pay link,
 * a review link or a plain state label. getView binds each MyOrderInfo into a recycled row through
 * a ViewHolder, then attaches a click listener that holds that order. The listener re-tests the
 * same payState and orderState conditions as getView, so what a click does matches the label
 * drawn. setData replaces the single backing list and addData appends to it; the list view redraws
 * only after the caller notifies it of the change.
 */
package com.teltebex.lili.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.model.MyOrderInfo;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DecimalUtil;
import com.teltebex.lili.tool.ResourceUtil;
import com.teltebex.lili.ui.CommonUI;
import com.teltebex.lili.ui.OrderDetailForBookUI;
import com.teltebex.lili.ui.OrderDetailForNowUI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderInfo> list = new ArrayList<MyOrderInfo>();
	private LayoutInflater mInflater;

	public MyOrderAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(List<MyOrderInfo> list) {
		// Stores the caller's list itself, not a copy, so later addData calls append into that
		// same list object; a null list is reported by getCount as zero rows.
		this.list = list;
	}

	public void addData(List<MyOrderInfo> list) {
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
		// The five child views are looked up only when a row is first inflated; a recycled row
		// gets them back from its tag, so every property set below must be set again on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_my_order, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			viewHolder.tv_meet = (TextView) convertView.findViewById(R.id.tv_meet);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);
			viewHolder.btn_pay = (TextView) convertView.findViewById(R.id.btn_pay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyOrderInfo dataItem = list.get(position);
		viewHolder.tv_sub.setText(dataItem.courseName);
		viewHolder.tv_sub.setTag(dataItem);
		if(dataItem.otype==1){
			//线上
			viewHolder.tv_meet.setVisibility(View.GONE);
		}else if(dataItem.otype==3){
			//见面
			viewHolder.tv_meet.setVisibility(View.VISIBLE);
		}
		// An otype 1 order in orderState 1 shows no times. Otherwise pstart and pend are
		// millisecond timestamps: the start is printed with month, day, hour and minute, and the
		// end with hour and minute only.
		if (dataItem.otype==1 && dataItem.orderState==1){
			viewHolder.tv_hour.setText("上课时间：等待教练确认上课");			
		}else{
			viewHolder.tv_hour.setText("上课时间：" + DateUtil.getMonthDayHourMinute(new Date(dataItem.pstart)) + "~" + DateUtil.getHourMinute(new Date(dataItem.pend)));
		}
		// price is in hundredths, so 12345 becomes 123.45 before formatMoney.
		viewHolder.tv_money.setText("总计：" + DecimalUtil.formatMoney(dataItem.price / 100.0f));
		// Pay takes precedence over review. For example, orderState 5 with payState 0 gets the pay
		// style, while orderState 5 with payState 1 falls through to review. Any other case, such
		// as orderState 3, shows that state's own label with no background.
		if ((dataItem.payState == 0 || dataItem.payState == 2)&&(dataItem.orderState==4 || dataItem.orderState==5 || dataItem.orderState==6 || dataItem.orderState==7)) {
			viewHolder.btn_pay.setText("付款");
			viewHolder.btn_pay.setTextColor(ResourceUtil.getColor(context, R.color.white));
			viewHolder.btn_pay.setBackgroundResource(R.drawable.btn_bg_small);
		} else if (dataItem.orderState==4 || dataItem.orderState==5) {
			//显示为评价
			viewHolder.btn_pay.setText("评价");
			viewHolder.btn_pay.setTextColor(ResourceUtil.getColor(context, R.color.tx_color_org));
			viewHolder.btn_pay.setBackgroundResource(R.drawable.btn_bg_small_kong);
		} else{
			viewHolder.btn_pay.setText(Constants.getOrderState(dataItem.orderState));
			viewHolder.btn_pay.setTextColor(ResourceUtil.getColor(context, R.color.tx_color));
			viewHolder.btn_pay.setBackgroundResource(0);
		}
		// A fresh listener is bound on every call, so a recycled button acts on the order now
		// drawn rather than the earlier one.
		viewHolder.btn_pay.setOnClickListener(new OnOrderClickListener(dataItem));
		return convertView;
	}

	class OnOrderClickListener implements View.OnClickListener {
		private MyOrderInfo dataItem;

		public OnOrderClickListener(MyOrderInfo dataItem) {
			this.dataItem = dataItem;
		}

		@Override
		public void onClick(View v) {
			// This is the same test as the pay branch in getView. otype 1 opens
			// OrderDetailForNowUI and any other otype opens OrderDetailForBookUI, each given the
			// orderId; a button showing a plain state label does nothing on click.
			if ((dataItem.payState == 0 || dataItem.payState == 2)&&(dataItem.orderState==4 || dataItem.orderState==5 || dataItem.orderState==6 || dataItem.orderState==7)) {
				// 现约的付款在现约详情页，预约的在预约详情页
				context.startActivity(new Intent(context, dataItem.otype==1 ? OrderDetailForNowUI.class : OrderDetailForBookUI.class).putExtra("orderId",dataItem.orderId));
			} else if (dataItem.orderState==4|| dataItem.orderState==5){
				//评价 
				if(dataItem.otype==1){
					//线上的在线教练详情页
					context.startActivity(new Intent(context, OrderDetailForNowUI.class).putExtra("orderId",dataItem.orderId));
				}else {
					//线下的通用评价页面
					Bundle bundle = new Bundle();
					bundle.putString("orderId", dataItem.orderId);
					bundle.putString("coachId", dataItem.coachId);
					bundle.putString("studentId",dataItem.studentId);
					bundle.putString("carName", dataItem.carName);
					bundle.putString("coachName", dataItem.coachName);
					bundle.putString("coachStar", dataItem.coachStar);
					bundle.putString("coachImg", dataItem.coachImg);
					bundle.putString("courseName", dataItem.courseName);
					bundle.putString("carNo", dataItem.carNo);
					bundle.putString("coachMobile", dataItem.coachMobile);
					bundle.putString("dltype", dataItem.dltype);
					context.startActivity(new Intent(context, CommonUI.class).putExtras(bundle));
				}
			}
		}
	}

	/**
	 * Keeps a row's child views in the row's tag, so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		private TextView tv_sub;
		private TextView tv_meet;
		private TextView tv_money;
		private TextView tv_hour;
		private TextView btn_pay;
	}
}
