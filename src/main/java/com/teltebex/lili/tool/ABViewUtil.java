/*
 * Caches child views per row: convertView's tag holds a SparseArray from view id to child, filled
 * on first lookup so later lookups skip findViewById.
 */
package com.teltebex.lili.tool;

import android.util.SparseArray;
import android.view.View;

/**
 * Adapter里复用子View：convertView的tag存一个按id索引的SparseArray，同一id只findViewById一次
 */
public class ABViewUtil {

	private ABViewUtil() {
	}

	@SuppressWarnings("unchecked")
	public static View obtainView(View convertView, int id) {
		// The tag must be unset or a holder made here; any other tag fails this cast.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}
}
