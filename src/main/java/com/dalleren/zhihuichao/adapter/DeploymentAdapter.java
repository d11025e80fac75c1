/*
 * Binds a list of SecurityModel entries to rows that each show a name, a state icon and a switch
 * check box. Row, switch and delete taps go to a single OnItemOperationListener. The list is held
 * by reference, and setSecurityModels replaces it and redraws every row. Each bind reads the model
 * at its position and then attaches three click handlers. Each handler reports the holder's
 * position at tap time rather than the position it was bound with.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.model.SecurityModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class DeploymentAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Must be non-null, because getItemCount calls size() on it directly.
     */
    private List<SecurityModel> securityModels;
    /**
     * May stay null; every click handler checks it first, so taps with no listener do nothing.
     */
    private OnItemOperationListener onItemListener;

    public DeploymentAdapter(List<SecurityModel> securityModels){
        this.securityModels = securityModels;
    }

    @Override
    public int getItemCount() {
        return securityModels.size();
    }

    public void setOnItemListener(OnItemOperationListener itemListener){
        this.onItemListener = itemListener;
    }

    public void setSecurityModels(List<SecurityModel> securityModels){
        this.securityModels = securityModels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        RelativeLayout contentContainerRel = (RelativeLayout) holder.getChildView(R.id.content_container_rel);
        TextView nameTv = (TextView) holder.getChildView(R.id.name_tv);
        CheckBox statusCb = (CheckBox) holder.getChildView(R.id.status_cb);
        Button deleteBtn = (Button) holder.getChildView(R.id.delete_btn);
        // Reading the model and choosing its icon is wrapped so that a bad entry only prints the
        // exception; the click handlers below are still attached.
        try {
            SecurityModel securityModel = securityModels.get(position);
            nameTv.setText(securityModel.Sname);
            // State 0, 1 and 2 each select their own left icon; any other value sets no icon here.
            if (securityModel.State == 0) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.list_icon_disarm, 0, 0, 0);
            } else if (securityModel.State == 1) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.list_icon_vigilance, 0, 0, 0);
            } else if (securityModel.State == 2) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.list_icon_arming, 0, 0, 0);
            }
            // Checked only when IsUse is exactly 1; any other value shows unchecked.
            statusCb.setChecked(securityModel.IsUse == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        contentContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener != null){
                    onItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        // The check box toggles itself when tapped, but the listener receives only the position,
        // not the new checked state.
        statusCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener != null){
                    onItemListener.onSwitchClick(holder.getAdapterPosition());
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener != null){
                    onItemListener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deployment_item_rel, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

}
