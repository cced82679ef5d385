/*
 * Fills a ListView with one coach's schedule slots. A cancelled slot shows only its times. An open
 * slot shows its times, a licence-type icon, the subject and the place, plus one avatar per seat
 * up to maxNum. It also shows a button whose state depends on whether the slot has passed, is
 * already booked by this student, or is full. Tapping the place opens PlaceUI. Tapping the booking
 * button starts OrderConfirmMeetUI for result with request code 100. Both carry the teacher and
 * the slot. The context passed in must be an Activity, because both listeners cast it.
 */
package com.teltebex.lili.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.model.CoachesPlanInfo;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.ui.OrderConfirmMeetUI;
import com.teltebex.lili.ui.PlaceUI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoachesPlanAdapter extends BaseAdapter {
	private Context context;
	private List<CoachesPlanInfo> list=new ArrayList<CoachesPlanInfo>();
	private LayoutInflater mInflater;
	private MyTeacherInfo tinfo;
	/**
	 * Read once at construction and compared with each booked seat to find the current student's
	 * own booking.
	 */
	private String studentId;
	
	public CoachesPlanAdapter(Context context,MyTeacherInfo tinfo) {
		this.context = context;
		this.tinfo=tinfo;
		mInflater = LayoutInflater.from(context);
		studentId=UserData.getUserId(context);
	}
	
	public void setData(List<CoachesPlanInfo> datats) {
		// Keeps the caller's list by reference; addData later appends to whichever list is
		// current.
		list = datats;
	}
	
	public void addData(List<CoachesPlanInfo> datats) {
		list.addAll(datats);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		ViewHolder holder;
		// Rows are recycled: a new row is inflated only when none is offered, and its views are
		// cached in a ViewHolder tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.li_coaches_plan, null);
			holder = new ViewHolder();
			
			holder.lay_kaifang=(RelativeLayout)convertView.findViewById(R.id.lay_kaifang);
			holder.lay_guanbi=(RelativeLayout)convertView.findViewById(R.id.lay_guanbi);
			
			holder.lay_stu=(LinearLayout)convertView.findViewById(R.id.lay_stu);
			holder.img_time =(ImageView)convertView.findViewById(R.id.img_time);
			holder.img_time2 =(ImageView)convertView.findViewById(R.id.img_time2);
			holder.tv_st_time =(TextView)convertView.findViewById(R.id.tv_st_time);
			holder.tv_st_time2 =(TextView)convertView.findViewById(R.id.tv_st_time2);
			holder.tv_end_time=(TextView)convertView.findViewById(R.id.tv_end_time);
			holder.tv_end_time2=(TextView)convertView.findViewById(R.id.tv_end_time2);
			holder.tv_sub=(TextView)convertView.findViewById(R.id.tv_sub);
			holder.tv_passed=(TextView)convertView.findViewById(R.id.tv_passed);
			
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			
			holder.img_dltype=(ImageView)convertView.findViewById(R.id.img_dltype);
			
			holder.btn_yk=(Button)convertView.findViewById(R.id.btn_yk);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CoachesPlanInfo info = list.get(position);
		if(info.isdel.equals("1")){//是否发布   
			//逻辑删除状态0发布1取消
			holder.lay_kaifang.setVisibility(View.GONE);
			// Only the closed-layout views are filled in; the open layout keeps stale content but
			// stays hidden.
			holder.lay_guanbi.setVisibility(View.VISIBLE);
			
			// cstart and cend are used as millisecond timestamps.
			holder.img_time2.setImageResource(DateUtil.getSXW(new Date(info.cstart)));
			holder.tv_st_time2.setText(DateUtil.getHourMinute(new Date(info.cstart)));
			holder.tv_end_time2.setText(DateUtil.getHourMinute(new Date(info.cend)));
		}else{
			holder.lay_kaifang.setVisibility(View.VISIBLE);
			holder.lay_guanbi.setVisibility(View.GONE);
			
			holder.img_time.setImageResource(DateUtil.getSXW(new Date(info.cstart)));
			holder.tv_st_time.setText(DateUtil.getHourMinute(new Date(info.cstart)));
			holder.tv_end_time.setText(DateUtil.getHourMinute(new Date(info.cend)));
			// A dltype of 1 picks bg_c1; any other value picks bg_c2.
			holder.img_dltype.setImageResource(info.dltype==1?R.drawable.bg_c1:R.drawable.bg_c2);
			
			if(info.courseId!=null){
				holder.tv_sub.setText(Constants.getLabelName(info.courseId));
			}else{
				holder.tv_sub.setText("");
			}
			
			holder.tv_address.setText(info.placeName);
			holder.tv_address.setOnClickListener(new PlaceClickListener(info));
			
			//学员头像
			holder.lay_stu.removeAllViews();
			// Becomes true if any booked seat belongs to the current student, and then controls
			// the button state below.
			boolean m_isme=false;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
            // This one params object is applied to every avatar except the first, putting a 20px
            // gap between avatars.
            lp.setMargins(20, 0, 0, 0);  
			// One avatar per seat. For example, with maxNum 3 and one booking, seat 0 shows that
			// student and seats 1 and 2 show the empty portrait.
			for(int i=0;i<info.maxNum;i++){
				View img=mInflater.inflate(R.layout.v_plan_stu_avatar, null);
				ImageView img_avatar=(ImageView)img.findViewById(R.id.img_avatar);
				ImageView img_isme=(ImageView)img.findViewById(R.id.img_isme);
				
				if(i!=0){
					img.setLayoutParams(lp);  
				}
				
				if(info.plantClassList==null||info.plantClassList.isEmpty()){
					img_avatar.setImageResource(R.drawable.order_portrait_empty);
					img_isme.setVisibility(View.GONE);
				}else{
					// Seat i is taken when i is below the number of bookings.
					if(info.plantClassList.size()-1>=i){
						// Student ids are compared ignoring case.
						if(info.plantClassList.get(i).studentId.equalsIgnoreCase(studentId)){
							m_isme=true;
							img_isme.setVisibility(View.VISIBLE);
						}else{
							img_isme.setVisibility(View.GONE);
						}
						// With no image URL nothing is loaded, and the avatar keeps the image from
						// the freshly inflated layout.
						if(!TextUtils.isEmpty(info.plantClassList.get(i).stuImg)){
							ImageUtil.getInstance().getImage(context, info.plantClassList.get(i).stuImg, 
									img_avatar, R.drawable.order_portrait, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
						}
					}else{
						img_avatar.setImageResource(R.drawable.order_portrait_empty);
						img_isme.setVisibility(View.GONE);
					}
				}
				
				holder.lay_stu.addView(img);
			}

			// Operate 1 replaces the button with the passed label.
			if(info.operate==1){
				holder.btn_yk.setVisibility(View.GONE);
				holder.tv_passed.setVisibility(View.VISIBLE);
			}else{
				holder.btn_yk.setVisibility(View.VISIBLE);
				holder.tv_passed.setVisibility(View.GONE);
				
				// The student's own booking is checked before the full check, so a booked student
				// always sees 已约.
				if(m_isme){
					holder.btn_yk.setBackgroundResource(R.drawable.btn_bg_small_gay);
					holder.btn_yk.setText("已约");
					holder.btn_yk.setOnClickListener(null);
				}else{
					// The slot is full when maxNum is positive and equals bookNum, for example 4
					// of 4. The listener is cleared so the grey button does nothing.
					if(info.maxNum>0 && info.maxNum==info.bookNum){
						holder.btn_yk.setBackgroundResource(R.drawable.btn_bg_small_gay);
						holder.btn_yk.setText("满员");
						holder.btn_yk.setOnClickListener(null);
					}else{
						holder.btn_yk.setBackgroundResource(R.drawable.btn_bg_small);
						holder.btn_yk.setText("约课");
						// A fresh listener is made on each bind so a recycled row books its
						// current slot, not an earlier one.
						holder.btn_yk.setOnClickListener(new commitClickListener(info));
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * The result for request code 100 comes back to the hosting activity's onActivityResult.
	 */
	class commitClickListener implements View.OnClickListener{
		private CoachesPlanInfo info;
		
		public commitClickListener(CoachesPlanInfo info){
			this.info=info;
		}
		
		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			b.putSerializable("tinfo", tinfo);
			b.putSerializable("plan", info);
			((Activity)context).startActivityForResult(
					new Intent(context, OrderConfirmMeetUI.class).putExtras(b), 100);
		}
	}
	
	/**
	 * Opens PlaceUI with the same teacher and slot extras as the booking flow, without waiting for
	 * a result.
	 */
	class PlaceClickListener implements View.OnClickListener{
		private CoachesPlanInfo info;
		
		public PlaceClickListener(CoachesPlanInfo info){
			this.info=info;
		}
		
		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			b.putSerializable("tinfo", tinfo);
			b.putSerializable("plan", info);
			((Activity)context).startActivity(
					new Intent(context, PlaceUI.class).putExtras(b));
		}
	}
	
	static class ViewHolder{
		private TextView tv_address;
		private TextView tv_sub;
		private TextView tv_st_time;
		private TextView tv_st_time2;
		private TextView tv_end_time;
		private TextView tv_end_time2;
		
		private ImageView img_time;
		private ImageView img_time2;
		private ImageView img_dltype;
		
		private RelativeLayout lay_kaifang;
		private RelativeLayout lay_guanbi;
		
		private LinearLayout lay_stu;
		
		private TextView tv_passed;
		private Button btn_yk;
	}
}
