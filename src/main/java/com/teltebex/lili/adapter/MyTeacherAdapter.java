/*
 * Shows a list of coaches, one row each, with a name, a bind marker, a star rating, an avatar and
 * a booking status. getView binds each MyTeacherInfo into a recycled row through a ViewHolder, so
 * a property set in one branch stays on the view unless another branch resets it. setData replaces
 * the whole list, and nothing appends to it.
 */
package com.teltebex.lili.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTeacherAdapter extends BaseAdapter {
	private Context context;
	private List<MyTeacherInfo> list = new ArrayList<MyTeacherInfo>();
	private LayoutInflater mInflater;
	public MyTeacherAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	/**
	 * Stores the caller's list itself; getCount reports a null list as zero rows.
	 */
	public void setData(List<MyTeacherInfo> list) {
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.li_my_teacher, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.tv_bindstatus = (TextView) convertView.findViewById(R.id.tv_bindstatus);
			viewHolder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyTeacherInfo dataItem = list.get(position);
		viewHolder.tv_name.setText(dataItem.name);
		// Both branches set the visibility, so a row recycled from a bound coach does not keep the
		// marker.
		if (dataItem.bindType == 1) {
			viewHolder.tv_bindstatus.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_bindstatus.setVisibility(View.GONE);
		}
		// starLevel is divided by 20, so 90 gives 4.5 stars and 100 gives 5.
		viewHolder.ratingBar.setRating(dataItem.starLevel/20f);

		// Only openType 0, 1 and 2 change tv_status; any other value leaves the text and style
		// from the recycled row. Case 0 does not set gravity, so it keeps whatever gravity the
		// view last had.
		switch (dataItem.openType) {
		case 0:
			viewHolder.tv_status.setText("暂时无开放时段");
			viewHolder.tv_status.setTextColor(ResourceUtil.getColor(context, R.color.view_line));
			viewHolder.tv_status.setBackgroundResource(0);
			viewHolder.tv_status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case 1:
			viewHolder.tv_status.setText("预约");
			viewHolder.tv_status.setGravity(Gravity.CENTER);
			viewHolder.tv_status.setTextColor(ResourceUtil.getColor(context, R.color.white));
			viewHolder.tv_status.setBackgroundResource(R.drawable.btn_bg_small);
			viewHolder.tv_status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case 2:
			viewHolder.tv_status.setText("预约成功");
			viewHolder.tv_status.setGravity(Gravity.CENTER);
			viewHolder.tv_status.setTextColor(ResourceUtil.getColor(context, R.color.tx_color));
			viewHolder.tv_status.setBackgroundResource(0);
			// Only the booked state shows the right arrow; cases 0 and 1 clear it, so a recycled
			// row loses it.
			viewHolder.tv_status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
			break;
		}
		viewHolder.tv_name.setTag(dataItem);
		// Loads the avatar at 200 by 200 in RGB_565, with bg_jiaoliantouxiang as the placeholder.
		// A null or empty headIcon shows the placeholder, so a recycled row drops the previous picture.
		ImageUtil.getInstance().getImage(context, dataItem.headIcon, viewHolder.img_avatar, R.drawable.bg_jiaoliantouxiang, 200,
				200, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
		return convertView;
	}

	/**
	 * Holds the row's child views in its tag so they are found once per inflated row.
	 */
	static class ViewHolder {
		private ImageView img_avatar;
		private TextView tv_name;
		private TextView tv_status;
		private TextView tv_bindstatus;
		private RatingBar ratingBar;
	}
}
