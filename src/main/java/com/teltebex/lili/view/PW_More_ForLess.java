/*
 * A full-screen popup menu with two items that report fixed codes to a MoreListener: the
 * lesson-over item sends Take_LessOver (1) and the service item sends Take_Service (2). The
 * constructor inflates pw_more_lessover and wires the item clicks. It then sizes the window to
 * fill its parent with a transparent background and makes touches on pop_layout dismiss it.
 */
package com.teltebex.lili.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltebex.lili.R;

/**
 * 弹出层更多
 */
public class PW_More_ForLess extends PopupWindow {
    /**
     * 父视图
     */
    private View mMenuView;
    private TextView tv_callservice;
    private TextView tv_lessover;
    private MoreListener moreListener;

    /**
     * listener is the MoreListener that receives the item codes.
     */
    public PW_More_ForLess(Context context, MoreListener listener) {
        super(context);
        moreListener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup window, not an existing view tree, will
        // host it.
        mMenuView = inflater.inflate(R.layout.pw_more_lessover, null);
        tv_lessover = (TextView) mMenuView.findViewById(R.id.tv_lessover);
        tv_callservice = (TextView) mMenuView.findViewById(R.id.tv_callservice);
        tv_lessover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing an item does not close the popup; the listener decides what follows.
                if (moreListener != null)
                    moreListener.take(MoreListener.Take_LessOver);
            }
        });
        tv_callservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null)
                    moreListener.take(MoreListener.Take_Service);
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 触摸pop_layout时关闭弹出框
        mMenuView.findViewById(R.id.pop_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on pop_layout, including the first down event, dismisses the popup,
                // and returning true consumes it.
                dismiss();
                return true;
            }
        });
    }

    /**
     * The two codes that take can receive; with a null listener, item clicks are ignored.
     */
    public interface MoreListener {
        public static final int Take_LessOver = 1;
        public static final int Take_Service = 2;

        public void take(int take);
    }
}
