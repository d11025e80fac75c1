/*
 * Feeds BrandEntity rows to an indexable RecyclerView list. The library asks for title rows, which
 * show an index letter, and content rows, which show a brand name. Both kinds use
 * RecyclerViewHolder around an inflated layout.
 */
package com.dalleren.zhihuichao.infrared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 品牌索引列表：字母标题行与品牌行
 */
public class BrandAdapter extends IndexableAdapter<BrandEntity> {

    private final LayoutInflater mInflater;

    public BrandAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Inflated with the parent for layout params but not attached. The root view must be a
        // TextView, because binding casts itemView to one.
        return new RecyclerViewHolder(mInflater.inflate(R.layout.brand_title_item_tv, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new RecyclerViewHolder(mInflater.inflate(R.layout.brand_item_tv, parent, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextView) holder.itemView).setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, BrandEntity entity) {
        ((TextView) holder.itemView).setText(entity.getName());
    }
}
