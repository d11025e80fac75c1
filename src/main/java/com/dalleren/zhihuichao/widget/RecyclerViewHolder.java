/*
 * Wraps one RecyclerView row and looks up its child views by id, caching each found view so later
 * lookups for the same id skip findViewById.
 */
package com.dalleren.zhihuichao.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView 通用的 ViewHolder：按 id 查找子控件，并缓存找到的控件。
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> childViews = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 取 itemView 中 id 为 viewId 的控件，调用方按需要的类型接收，无需强转。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getChildView(int viewId) {
        View view = childViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            childViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong type fails with a ClassCastException where
        // the caller assigns the result, not inside this method.
        return (T) view;
    }
}
