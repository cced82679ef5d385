package com.teltebex.lili.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * LinearLayoutManager that measures its items itself, so a RecyclerView with wrap_content sizes to
 * them inside a scroll or linear parent: along the orientation the item sizes add up, across it the
 * largest item counts, each bounded by the RecyclerView's own measure spec.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

	public SyLinearLayoutManager(Context context) {
		super(context);
		// the RecyclerView's own auto-measure would overwrite the size set in onMeasure
		setAutoMeasureEnabled(false);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int width = 0;
		int height = 0;
		for (int i = 0; i < state.getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
			int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
					horizontalPadding + p.leftMargin + p.rightMargin, p.width);
			int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
					verticalPadding + p.topMargin + p.bottomMargin, p.height);
			view.measure(childWidthSpec, childHeightSpec);
			int childWidth = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			int childHeight = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
			if (getOrientation() == HORIZONTAL) {
				width += childWidth;
				height = Math.max(height, childHeight);
			} else {
				width = Math.max(width, childWidth);
				height += childHeight;
			}
			recycler.recycleView(view);
		}
		setMeasuredDimension(resolve(widthSpec, width + horizontalPadding),
				resolve(heightSpec, height + verticalPadding));
	}

	private static int resolve(int spec, int size) {
		int specSize = View.MeasureSpec.getSize(spec);
		switch (View.MeasureSpec.getMode(spec)) {
		case View.MeasureSpec.EXACTLY:
			return specSize;
		case View.MeasureSpec.AT_MOST:
			return Math.min(size, specSize);
		default:
			return size;
		}
	}
}
