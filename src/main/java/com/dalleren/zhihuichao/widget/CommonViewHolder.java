/*
 * Caches the child views of a list row in a SparseArray stored as the row's tag, so later lookups
 * of the same id skip findViewById.
 */
package com.dalleren.zhihuichao.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView / GridView 适配器用的 ViewHolder：子控件缓存在 convertView 的 tag 里，
 * 复用 convertView 时不再重复 findViewById。
 */
public class CommonViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // Any other non-null tag on the row would fail this cast, so the tag must be left to this
        // helper.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // An id that is not found stores null and is therefore searched again on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
