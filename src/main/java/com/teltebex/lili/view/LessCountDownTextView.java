/*
 * A text view that runs one of two countdowns, a wait phase and a lesson phase, and shows the
 * remaining time as HH:mm:ss. startWait and start each cancel any running timer, record the phase
 * in mState, set that phase's color and start a new inner CountDownTimer; its ticks call tick and
 * its end calls finish. mState decides whether ticks can switch to the alarm color and which of
 * the two registered listeners finish notifies. cancel and over stop the timer without notifying
 * any listener.
 */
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

/**
 * 倒计时
 *
 */
public class LessCountDownTextView extends TextView {

    /**
     * Phase values held in mState: WAIT is 1 and LESS is 2.
     */
    public class State {
        public static final int WAIT = 1;
        public static final int LESS = WAIT + 1;
    }

    private LessCountDownTimer mLessCountDownTimer = null;

    /**
     * 开始课程颜色
     */
    private int mStartColor = 0;

    /**
     * 等待课前颜色
     */
    private int mWaitColor = 0;

    /**
     * 课程结束颜色
     */
    private int mEndColor = 0;

    /**
     * 警报颜色
     */
    private int mAlarmColor = 0;

    /**
     * 警报时间结束
     */
    private long mAlarmTime = 0;

    /**
     * Duration in milliseconds of the current phase, taken from XML or from the last start or
     * startWait call.
     */
    private long mMillisInFuture = 0;

    private long mCountDownInterval = 0;

    // 状态
    private int mState = State.WAIT;

    /**
     * Skips init, so all colors and times stay 0 unless start or startWait supplies times.
     */
    public LessCountDownTextView(Context context) {
        super(context, null);
    }

    public LessCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LessCountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LessCountDownTextView);

        /* get color */
        mStartColor = typedArray.getColor(R.styleable.LessCountDownTextView_lcdtv_start_color, 0);
        mWaitColor = typedArray.getColor(R.styleable.LessCountDownTextView_lcdtv_wait_color, 0);
        mEndColor = typedArray.getColor(R.styleable.LessCountDownTextView_lcdtv_end_color, 0);
        mAlarmColor = typedArray.getColor(R.styleable.LessCountDownTextView_lcdtv_alarm_color, 0);

        /* get alarm time */
        mAlarmTime = typedArray.getInt(R.styleable.LessCountDownTextView_lcdtv_alarm_time, 0);

        /* get time */
        mMillisInFuture = typedArray.getInt(R.styleable.LessCountDownTextView_lcdtv_millis_in_future, 0);
        mCountDownInterval = typedArray.getInt(R.styleable.LessCountDownTextView_lcdtv_count_down_interval, 0);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 警报
     *
     */
    private void alarm() {
        // Only recolors the text. The text keeps updating, and the color stays until finish, over
        // or a new start changes it.
        setTextColor(mAlarmColor);
    }

    /**
     * 结束的方法
     *
     */
    private void finish() {
        // Dropping the timer reference before the listeners run lets them start or startWait a
        // fresh timer that this cancel does not stop.
        cancel();
        // In the lesson phase the end color is applied before the listener runs. In the wait phase
        // the color and the last shown time are left as they are.
        if (mState == State.LESS) {
            /** 课程结束 */
            setTextColor(mEndColor);
            if (mFinishListener != null) {
                mFinishListener.onCountDowninish();
            }
        } else if (mState == State.WAIT) {
            if (mWaitFinishListener != null) {
                mWaitFinishListener.onWaitCountDowninish();
            }
        }
    }

    /**
     * Does nothing when no timer is running. Otherwise it stops the timer, so neither tick nor
     * finish runs again, and drops the reference.
     */
    public void cancel() {
        if (mLessCountDownTimer != null) {
            mLessCountDownTimer.cancel();
            mLessCountDownTimer = null;
        }
    }

    /**
     * Stops the countdown and shows zero without calling either finish listener; the end color is
     * applied only in the lesson phase.
     */
    public void over() {
        setText("00:00:00");
        if (mState == State.LESS) {
            setTextColor(mEndColor);
        }
        cancel();
    }

    /**
     * mState is set first so that the new timer's ticks and finish are treated as the wait phase,
     * which never triggers the alarm.
     */
    public void startWait(long millisInFuture, long countDownInterval) {
        mState = State.WAIT;
        /**
         * 改变显示的颜色
         */
        setTextColor(mWaitColor);

        /* set time */
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;

        if (mLessCountDownTimer != null) {
            mLessCountDownTimer.cancel();
            mLessCountDownTimer = null;
        }

        /* start */
        mLessCountDownTimer = new LessCountDownTimer(mMillisInFuture, mCountDownInterval);
        mLessCountDownTimer.start();
    }

    /**
     * Same sequence as startWait but for the lesson phase, whose ticks can switch to the alarm
     * color.
     */
    public void start(long millisInFuture, long countDownInterval) {
        mState = State.LESS;
        /**
         * 改变显示的颜色
         */
        setTextColor(mStartColor);

        /* set time */
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;

        if (mLessCountDownTimer != null) {
            mLessCountDownTimer.cancel();
            mLessCountDownTimer = null;
        }

        /* start */
        mLessCountDownTimer = new LessCountDownTimer(mMillisInFuture, mCountDownInterval);
        mLessCountDownTimer.start();
    }

    private void tick(long millisUntilFinished) {

        /* get date format */
        long millisFinish = millisUntilFinished - TimeZone.getDefault().getRawOffset();
        // Subtracting the zone's raw offset makes SimpleDateFormat, which formats in the default
        // zone, print the duration itself: 3,725,000 ms shows 01:02:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String hms = formatter.format(Long.valueOf(millisFinish));

        setText(hms);

        // mAlarmTime is in milliseconds. With 60000, the first tick at or below one minute left
        // turns the text the alarm color.
        if (mState == State.LESS && millisUntilFinished <= mAlarmTime) {
            alarm();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private class LessCountDownTimer extends CountDownTimer {

        public LessCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            /* tick */
            tick(millisUntilFinished);
        }

        @Override
        public void onFinish() {

            /* finish */
            finish();
        }
    }

    /**
     * 注册结束监听器
     *
     */
    private onFinishListener mFinishListener = null;

    /**
     * Holds a single listener: registering again replaces it, and null removes it.
     */
    public void registerFinishListerner(onFinishListener fl) {
        mFinishListener = fl;
    }

    public interface onFinishListener {
        /**
         * 倒计时结束
         */
        void onCountDowninish();
    }

    /**
     * 注册等待结束监听器
     *
     */
    private onWaitFinishListener mWaitFinishListener = null;

    public void registerWaitFinishListerner(onWaitFinishListener wfl) {
        mWaitFinishListener = wfl;
    }

    public interface onWaitFinishListener {
        /**
         * 课前等待倒计时结束
         */
        void onWaitCountDowninish();
    }
}
