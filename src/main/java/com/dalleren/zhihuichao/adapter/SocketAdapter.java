/*
 * RecyclerView adapter that wires each row's content container so that a click and a long click
 * are sent to an `OnItemOperationListener` with the holder's current adapter position.
 * `getItemCount` is fixed at 1, so exactly one row is shown whatever `sceceBeenList` holds.
 * `onBindViewHolder` only sets listeners; it does not fill `nameTv` or `statusCb` from the list.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.model.SceceBeen;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class SocketAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private int mPosition = -1;
    private List<SceceBeen> sceceBeenList;
    private OnItemOperationListener onItemListener;

    public SocketAdapter(List<SceceBeen> sceceBeenList) {
        this.sceceBeenList = sceceBeenList;
    }

    /**
     * Replaces the list and calls `notifyDataSetChanged`, so every visible row is bound again.
     */
    public void setDataList(List<SceceBeen> sceceBeenList, int position) {
        this.sceceBeenList = sceceBeenList;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemOperationListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final RelativeLayout contentContainerRel = holder.getChildView(R.id.content_container_rel);
        final TextView nameTv = holder.getChildView(R.id.name_tv);
        final CheckBox statusCb = holder.getChildView(R.id.status_cb);
        // Listeners are set again on every bind. `getAdapterPosition` is read at click time, so
        // the position passed on is the current one rather than the one from binding.
        contentContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListener != null) {
                    onItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        contentContainerRel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemListener != null) {
                    onItemListener.onLongClick(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.socket_item_rel, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always reports one row.
        return 1;
    }
}
