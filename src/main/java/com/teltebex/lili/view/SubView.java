/*
 * Builds a drill-down selector from a flat list of SubItem entries linked by parent id. Each
 * Render call appends one horizontal row holding the entries under the given parent and highlights
 * the selected one. If that entry has children, Render calls itself one level deeper with the
 * first child selected, so the selection chain runs down to a leaf, which is reported to the
 * registered listener. Tapping a label removes its row and every row below it, then re-renders
 * from that level.
 */
package com.teltebex.lili.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.DensityUtil;
import com.teltebex.lili.tool.ResourceUtil;

import java.util.List;

public class SubView extends LinearLayout {
	private LableClickListener listener;
	private Context context;
	/**
	 * Id of the last leaf sent to the listener; it starts null, so the first leaf is always
	 * reported, and repeats of the same leaf are not.
	 */
	private String preItemID;

	public SubView(Context context) {
		super(context);
		this.context = context;
	}

	public SubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SubView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}

	/**
	 * 渲染单个
	 * 
	 * @param items
	 *            List
	 * @param parent
	 *            Id 父ID
	 * @param selectId
	 *            Id 选择ID
	 * @param subViewLevel
	 *            int
	 */
	public void Render(List<SubItem> items, String parent, String selectId, int subViewLevel) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 添加本级布局
		this.addView(layout);
		for (int i = 0; i < items.size(); i++) {
			SubItem item = items.get(i);
			TextView tv = null;
			TextView tvSub = null ;
			LinearLayout labelRow  = null;
			// Only direct children of parent get a label, but every entry is still checked for
			// selection below.
			if (item.parntId.equals(parent)) {
				// 普通样式

				tv = new TextView(getContext());
				tv.setText(item.Label);				
				tv.setTextColor(ResourceUtil.getColor(context, R.color.tx_color));
				tv.setTextSize(13.0F);
				
				// 设置点击事件
				tv.setOnClickListener(new ItemClickListener(items, parent, item.Id, subViewLevel));


				// 副标题
				tvSub = new TextView(getContext());
				tvSub.setText(item.subLabel);
				tvSub.setTextColor(ResourceUtil.getColor(context, R.color.tx_color));
				tvSub.setTextSize(9.0F);

				// 父标题
				if (subViewLevel == 0) {
					// 样式
					LinearLayout mylineayout = new LinearLayout(this.context);
					// Top-level labels share the row width equally inside 44 dp containers; the
					// subtitle sits beside the label only when it is non-empty.
					mylineayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 44),
							1.0f));
					mylineayout.setGravity(Gravity.CENTER);
					layout.addView(mylineayout);
					if (!TextUtils.isEmpty(item.subLabel)) {
						labelRow = new LinearLayout(context);
						labelRow.setGravity(Gravity.CENTER_VERTICAL);
						labelRow.addView(tv);
						labelRow.addView(tvSub);
						mylineayout.addView(labelRow);
					} else {
						mylineayout.addView(tv);
					}
					// 子标题
				} else {
					// 样式
					tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							DensityUtil.dip2px(this.context, 44), 1.0f));
					// Deeper levels add the label itself with equal weight and smaller text; the
					// subtitle view is not added here.
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(11.0f);
					layout.addView(tv);
				}

			}
			// 如果ID相同，渲染下级选项
			if (item.Id.equals(selectId)) {
				String curID = null;
				boolean hasChild = false;
				// The first child in list order becomes the default selection, so opening a parent
				// also opens its first branch and may report that leaf.
				for (int j = 0; j < items.size(); j++) {
					SubItem child = items.get(j);
					if (child.parntId.equals(item.Id)) {
						hasChild = true;
						curID = child.Id;
						break;
					}
				}
				if (hasChild) {
					Render(items, item.Id, curID, subViewLevel + 1);
				} else {
					if (listener != null && !item.Id.equals(preItemID)) {
						preItemID = item.Id;
						listener.LabelClick(item);
					}
				}
				// 样式
				if (subViewLevel == 0) {
					if (TextUtils.isEmpty(item.subLabel)) {
						tv.setBackgroundResource(R.drawable.btn_sub_lable_bg);
						tv.setGravity(Gravity.CENTER);
					} else {
						labelRow.setBackgroundResource(R.drawable.btn_sub_lable_bg);
					}
				}
				tv.setTextColor(ResourceUtil.getColor(context, R.color.tx_color_org));
				if (!TextUtils.isEmpty(item.subLabel)) {
					tvSub.setTextColor(ResourceUtil.getColor(context, R.color.tx_color_org));
				}
			}
		}
	}

	// 点击事件
	private class ItemClickListener implements OnClickListener {
		List<SubItem> list;
		String parent;
		String selectId;
		int level;

		public ItemClickListener(List<SubItem> list, String parent, String selectId, int level) {
			this.list = list;
			this.parent = parent;
			this.selectId = selectId;
			this.level = level;
		}

		@Override
		public void onClick(View v) {
			// Row index equals level because each Render adds exactly one row, assuming SubView
			// holds no other children; tapping at level 1 with three rows removes rows 1 and 2.
			SubView.this.removeViews(this.level, SubView.this.getChildCount() - this.level);
			SubView.this.Render(this.list, this.parent, this.selectId, this.level);
		}

	}

	public void setLableClickListener(LableClickListener listener) {
		this.listener = listener;
	}

	public interface LableClickListener {
		void LabelClick(SubItem item);
	}
}
