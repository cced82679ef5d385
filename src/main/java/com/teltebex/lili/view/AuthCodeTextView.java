/*
 * A button-like text view for sending a verification code. After start() it becomes unclickable,
 * switches to the disabled color and counts down, showing the remaining whole seconds followed by
 * a suffix. When the countdown ends it turns clickable again with the enabled color and shows a
 * final label. Colors, default duration, tick interval and the three strings come from XML
 * attributes read in init. The inner CountDownTimer calls tick on each interval and finish at the
 * end, so every text and color change during a countdown runs through those two private methods.
 */
package com.teltebex.lili.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltebex.lili.R;

/**
 * 发送验证码控件
 *
 */
public class AuthCodeTextView extends TextView {

    /**
     * Holds the timer created by the most recent start call.
     */
    private AuthCodeCountDownTimer mAuthCodeCountDownTimer = null;
    /**
     * 可用颜色
     */
    private int mAbleColor = 0;
    /**
     * 不可用颜色
     */
    private int mDisableColor = 0;
    /**
     * 倒计时总时长
     */
    private long mMillisInFuture = 0;
    /**
     * 倒计时间隔
     */
    private long mCountDownInterval = 0;
    /**
     * 正常显示字符
     */
    private String mClickStr;
    /**
     * 禁用字符
     */
    private String mUnClickStr;
    /**
     * 结束显示字符
     */
    private String mClickedStr;

    /**
     * Skips init, so the colors and durations stay 0 and the strings stay null; only start(long,
     * long) supplies usable times in that case.
     */
    public AuthCodeTextView(Context context) {
        super(context, null);
    }

    public AuthCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AuthCodeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AuthCodeTextView);

        /* get color */
        mAbleColor = typedArray.getColor(R.styleable.AuthCodeTextView_actv_able_color, 0);
        mDisableColor = typedArray.getColor(R.styleable.AuthCodeTextView_actv_disable_color, 0);

        /* get time and text */
        mMillisInFuture = typedArray.getInt(R.styleable.AuthCodeTextView_actv_millis_in_future, 0);
        // These integers go straight into CountDownTimer, so they are milliseconds; an absent
        // attribute gives 0.
        mCountDownInterval = typedArray.getInt(R.styleable.AuthCodeTextView_actv_count_down_interval, 0);
        mClickStr = typedArray.getString(R.styleable.AuthCodeTextView_actv_click_str);
        mUnClickStr = typedArray.getString(R.styleable.AuthCodeTextView_actv_unclick_str);
        mClickedStr = typedArray.getString(R.styleable.AuthCodeTextView_actv_clicked_str);

        typedArray.recycle();
    }

    /**
     * 结束的方法
     *
     */
    private void finish() {

        /**
         * 设置可点击
         */
        setClickable(true);

        /**
         * 改变显示的颜色
         */
        setTextColor(mAbleColor);
        /**
         * 显示点击字符
         */
        setText(mClickedStr);
    }

    /**
     * Overwrites the stored duration and interval, so a later start() without arguments reuses
     * these values.
     */
    public void start(long millisInFuture, long countDownInterval) {

        /**
         * 提示不可点击
         */
        setClickable(false);
        /**
         * 改变显示的颜色
         */
        setTextColor(mDisableColor);

        /* set time */
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;

        /* start */
        mAuthCodeCountDownTimer = new AuthCodeCountDownTimer(mMillisInFuture, mCountDownInterval);
        mAuthCodeCountDownTimer.start();
    }

    /**
     * Uses the duration and interval from the XML attributes or from the last start(long, long)
     * call.
     */
    public void start() {

        /**
         * 提示不可点击
         */
        setClickable(false);
        /**
         * 改变显示的颜色
         */
        setTextColor(mDisableColor);

        /* start */
        mAuthCodeCountDownTimer = new AuthCodeCountDownTimer(mMillisInFuture, mCountDownInterval);
        mAuthCodeCountDownTimer.start();
    }

    /**
     * Integer division truncates: with 59,500 ms left it shows 59 followed by the disabled suffix.
     */
    private void tick(long millisUntilFinished) {

        /* remaining seconds followed by the disabled text */
        setText(millisUntilFinished / 1000 + mUnClickStr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private class AuthCodeCountDownTimer extends CountDownTimer {

        public AuthCodeCountDownTimer(long millisInFuture, long countDownInterval) {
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
}
