/*
 * Shows a single security_item_lin row and forwards taps on its content container to an
 * OnItemListener by adapter position. setDataList replaces the stored list with a full redraw, but
 * neither binding nor the row count reads it.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.SceceBeen;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class SecurityAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private List<SceceBeen> sceceBeenList;
    private OnItemListener onItemListener;

    public SecurityAdapter(List<SceceBeen> sceceBeenList) {
        this.sceceBeenList = sceceBeenList;
    }

    /**
     * Replaces the stored list and redraws all rows.
     */
    public void setDataList(List<SceceBeen> sceceBeenList, int page) {
        this.sceceBeenList = sceceBeenList;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item_lin, parent, false);
        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Stores the bound position as the row view's tag.
        holder.itemView.setTag(position);
        RelativeLayout contentContainerRel = holder.getChildView(R.id.content_container_rel);
        TextView nameTv = holder.getChildView(R.id.tv_item_name);

        contentContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    // Reports the current adapter position, and does nothing when no listener is
                    // set.
                    onItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the list's size and even when it is null.
        return 1;
    }
}
