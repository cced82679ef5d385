package com.teltebex.lili.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltebex.lili.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

//等待开始倒计时
public class WaitLessCountDownTextView extends TextView {
	// 属性
	// 字体颜色
	private int mColor = getCurrentTextColor();
	
	//倒计时时长
	private long mMillisInFuture = 0;

	//间隔时长
	private long mCountDownInterval = 0;

	//倒计时控制器
	private WaitLessCountDownTimer mWaitLessCountDownTimer= null;

	//监听器
	private onWaitFinishListener mWaitFinishListener = null;

	public interface onWaitFinishListener{
		public void onWaitCountDowninish();
	}


	// 自定义倒计时类
	private class WaitLessCountDownTimer extends CountDownTimer{
		
		public WaitLessCountDownTimer(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished){
			tick(millisUntilFinished);
		}
		
		@Override
		public void onFinish(){
			finish();
		}
	}


	/**
	 * This constructor skips init, so start() keeps the view's own text colour.
	 */
	public WaitLessCountDownTextView(Context context) {
		super(context, null);
	}

	public WaitLessCountDownTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public WaitLessCountDownTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * start() later replaces the duration and interval read here.
	 */
	private void init(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(
		attrs, R.styleable.WaitLessCountDownTextView);
		mColor = a.getColor(R.styleable.WaitLessCountDownTextView_wlcdtv_color, mColor);
		mMillisInFuture = a.getInt(R.styleable.WaitLessCountDownTextView_wlcdtv_millis_in_future, 0);
		mCountDownInterval = a.getInt(R.styleable.WaitLessCountDownTextView_wlcdtv_count_down_interval, 0);

		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The timer reference is cleared before the listener is notified, so the listener may start
	 * the countdown again.
	 */
	private void finish(){
		cancel();
		if (mWaitFinishListener != null) {
			mWaitFinishListener.onWaitCountDowninish();
		}
	}

	public void cancel(){
		if(mWaitLessCountDownTimer != null){
			mWaitLessCountDownTimer.cancel();
			mWaitLessCountDownTimer = null;
		}
	}

	public void over(){
		this.setText("00:00:00");
		this.cancel();
	}

	//开始计时
	public void start(long millisInFuture, long countDownInterval){
		this.setTextColor(mColor);
		mMillisInFuture = millisInFuture;
		mCountDownInterval = countDownInterval;

		// Any running timer is cancelled first, so only one timer updates the text.
		if(mWaitLessCountDownTimer != null){
			mWaitLessCountDownTimer.cancel();
			mWaitLessCountDownTimer = null;
		}
		mWaitLessCountDownTimer = new WaitLessCountDownTimer(mMillisInFuture, mCountDownInterval);
		mWaitLessCountDownTimer.start();
	}

	//倒计时显示
	private void tick(long millisUntilFinished){
		// Subtracting the raw zone offset makes the default-zone formatter show the remaining
		// duration instead of a clock time. For example, 90,500 ms left shows "00:01:30" as
		// hours:minutes:seconds.
		long millisFinish = millisUntilFinished - TimeZone.getDefault().getRawOffset();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

		String hms = formatter.format(millisFinish);
		this.setText(hms);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

	/**
	 * @Description 注册监听器
	 * */
	public void registerWaitFinishListerner(onWaitFinishListener listener){
		mWaitFinishListener = listener;
	}

}
