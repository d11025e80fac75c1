/*
 * Shows a fixed array of strings as plain text rows in the common_item_tv layout, with no click
 * handling. The array is kept by reference and its length is read on each count call.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

public class CommonAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private String[] types;

    /**
     * A null array makes getItemCount throw; an empty one shows no rows.
     */
    public CommonAdapter(String[] types) {
        this.types = types;
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Binding only sets the text, so each recycled row shows exactly its current entry.
        TextView nameTxt = (TextView) holder.getChildView(R.id.tv_name);
        nameTxt.setText(types[position]);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_tv, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }
}
