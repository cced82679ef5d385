/*
 * A location tip view. It builds, in code, a vertical column with a message text above an image,
 * and switches that text between three looks: a searching message, a found address with a right
 * arrow, and a no-teacher notice on a dark background. Each show method also makes the whole view
 * visible, and taps on the text go to an optional IClickedTipListener.
 */
package com.teltebex.lili.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.ResourceUtil;

public class MyLocationView extends LinearLayout {
    private TextView tvMsg;
    private IClickedTipListener iClickTip;

    public MyLocationView(Context context) {
        super(context);
        initView(context);
    }

    public MyLocationView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public MyLocationView(Context context, AttributeSet attr, int themeId) {
        super(context, attr, themeId);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyLocationView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All four constructors call this, so the children exist before any show method touches tvMsg.
     */
    private void initView(Context context) {
        // The inner column is added to this view with default layout params. Its orientation and
        // gravity are set at the end, after both children are in it.
        LinearLayout parentLayout = new LinearLayout(getContext());
        addView(parentLayout);
        tvMsg = new TextView(context);
        parentLayout.addView(tvMsg);
        tvMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != iClickTip) {
                    iClickTip.onClicked();
                }
            }
        });
        ImageView img = new ImageView(context);
        parentLayout.addView(img);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin values are raw pixels, so the 5-pixel gap under the text does not scale with
        // screen density.
        lp.setMargins(0, 5, 0, 0);
        img.setImageResource(R.drawable.home_bg_weizi2);
        img.setLayoutParams(lp);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also releases the view's layout space, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    /**
     * 正在搜索附近教练
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        tvMsg.setText("正在查找附近教练...");
        tvMsg.setTextColor(ResourceUtil.getColor(getContext(), R.color.tx_color));
        tvMsg.setGravity(Gravity.CENTER);
        // Passing 0 for every side clears any arrow or icon left by the other two show methods.
        tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvMsg.setBackgroundResource(R.drawable.tip_bg_white);
    }

    /**
     * 显示查询到的地址
     *
     * @param add 地址
     */
    public void showAddress(String add) {
        setVisibility(View.VISIBLE);
        tvMsg.setText(add);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextColor(ResourceUtil.getColor(getContext(), R.color.tx_color));
        tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        tvMsg.setBackgroundResource(R.drawable.tip_bg_white);
    }

    /**
     * 附近无教练
     */
    public void showNoTeacher() {
        setVisibility(View.VISIBLE);
        tvMsg.setText("附近没有找到教练换个地方试试");
        // Unlike the other two states, the text is only vertically centered here, with the icon
        // drawn at its right end.
        tvMsg.setGravity(Gravity.CENTER_VERTICAL);
        tvMsg.setTextColor(ResourceUtil.getColor(getContext(), R.color.white));
        tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.home_bg_zhankai, 0);
        tvMsg.setBackgroundResource(R.drawable.tip_bg_black);
    }

    public interface IClickedTipListener {
        void onClicked();
    }

    /**
     * Only one listener is kept; null stops taps from being reported.
     */
    public void setOnClickedTipListener(IClickedTipListener listener) {
        iClickTip = listener;
    }
}
