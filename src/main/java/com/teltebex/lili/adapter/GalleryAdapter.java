/*
 * Binds teacher cards in a RecyclerView. Each card shows the avatar, a gender icon, the name's
 * first character, the price, a star rating and the distance from the user. The meet button opens
 * OrderConfirmUI with the teacher plus the course id, exam type, location and address set through
 * the setters. myLocation is read directly when binding and clicking, so it must be set before the
 * list is shown.
 */
package com.teltebex.lili.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltebex.lili.R;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.DecimalUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.ui.OrderConfirmUI;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<TeacherInfo> mDatas;
	private String courseId;
	private String examType;
	private LatLng myLocation;
	private String myAddress;
	

	public GalleryAdapter(Context context){
		this.context=context;
		mInflater=LayoutInflater.from(context);
	}

	public void setData(List<TeacherInfo> datats) {
		mDatas=datats;
	}
	
	public void setCourseId(String courseId){
		this.courseId=courseId; 
	}
	
	public void setExamType(String examType){
		this.examType=examType; 
	}
	
    public void setMyLocation(LatLng myLatlng){
    	myLocation=myLatlng;
    }
    
    public void setAddress(String address){
    	myAddress=address;
    }
    
    @Override
    public int getItemCount() {
        return mDatas==null?0:mDatas.size();
    }
    
    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){  
        View view = mInflater.inflate(R.layout.li_teacher_card, parent, false);
        return new GalleryViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(GalleryViewHolder holder, final int position) {
    	TeacherInfo tinfo=mDatas.get(position);
    	
        // An empty head icon shows the placeholder, so a recycled card drops the previous photo.
        ImageUtil.getInstance().getImage(context, tinfo.headIcon, 
				holder.img_avatar, R.drawable.bg_jiaoliantouxiang, 
				100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
				null);
	        
        // Sex "1" picks bg_nan; any other value picks bg_nv.
        holder.img_gerden.setImageResource(tinfo.sex.equals("1")?R.drawable.bg_nan:R.drawable.bg_nv);
        // Only the first character of the name is shown, so name must not be empty.
        holder.tv_name.setText(tinfo.name.substring(0, 1)+"教练");
        // Shows price divided by 100, so a price of 15000 displays as 150.
        holder.tv_price.setText(String.valueOf(tinfo.price/100));
        // starLevel is divided by 20, so a level of 80 shows 4 stars.
        holder.ratingBar.setRating(tinfo.starLevel/20);
        holder.btn_meet.setOnClickListener(new MeetClickListener(tinfo));
        
        //计算距离
		LatLng tLatLng = new LatLng(tinfo.lae, tinfo.lge);
		// The Baidu distance is in metres and is divided by 1000 before formatting, so 2500 m is
		// passed on as 2.5.
		holder.tv_distance.setText(DecimalUtil.formatDistance(DistanceUtil.getDistance(myLocation,tLatLng)/1000.0));
    }
    
    /**
     * Looks up the card's views once per holder so binding does not search the view tree again.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder{
    	ImageView img_avatar;
    	ImageView img_gerden;
    	TextView tv_distance;
    	TextView tv_name;
    	TextView tv_price;
    	RatingBar ratingBar;
    	Button btn_meet;
    	
    	public GalleryViewHolder(View itemView) {
    		super(itemView);
    		
    		img_avatar=(ImageView)itemView.findViewById(R.id.img_avatar);
    		img_gerden=(ImageView)itemView.findViewById(R.id.img_gerden);
    		tv_distance=(TextView)itemView.findViewById(R.id.tv_distance);
    		tv_name=(TextView)itemView.findViewById(R.id.tv_name);
    		tv_price=(TextView)itemView.findViewById(R.id.tv_price);
    		ratingBar=(RatingBar)itemView.findViewById(R.id.ratingBar);
    		btn_meet=(Button)itemView.findViewById(R.id.btn_meet);
    	}
    }

    /**
     * Captures the teacher at bind time. The course, exam type, location and address are read from
     * the adapter when the button is clicked, with the coordinates sent as strings.
     */
    class MeetClickListener implements View.OnClickListener{
    	private TeacherInfo tinfo;
    	
    	public MeetClickListener(TeacherInfo tinfo){
    		this.tinfo=tinfo;
    	}
		
		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			b.putSerializable("tinfo", tinfo);
			((Activity)context).startActivity(
					new Intent(context, OrderConfirmUI.class)
					.putExtras(b)
					.putExtra("courseId", courseId)
					.putExtra("examType", examType)
					.putExtra("carId", tinfo.coachCarId)
					.putExtra("lat", String.valueOf(myLocation.latitude))
					.putExtra("lng", String.valueOf(myLocation.longitude))
					.putExtra("address", myAddress));
		}
    }
}
