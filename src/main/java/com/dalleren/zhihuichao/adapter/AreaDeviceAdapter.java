/*
 * Shows a list of terminals, given by the caller, as swipeable rows with a name, an on or off icon
 * and a delete button. The adapter holds the caller's list by reference and replaces it only
 * through setTerminalModels, which redraws every row. A delete tap is handed to an
 * OnItemOperationListener with the row's position at the moment of the tap.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;
import com.dalleren.zhihuichao.widget.SwipeMenuLayout;

import java.util.List;

public class AreaDeviceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private OnItemOperationListener onItemListener;
    /**
     * Must not be null, since getItemCount calls size() on it.
     */
    private List<TerminalModel> terminalModels;


    public AreaDeviceAdapter(List<TerminalModel> terminalModels) {
        this.terminalModels = terminalModels;
    }

    @Override
    public int getItemCount() {
        return terminalModels.size();
    }

    public void setOnItemListener(OnItemOperationListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Replaces the whole list and rebinds every row rather than reporting single changes.
     */
    public void setTerminalModels(List<TerminalModel> terminalModels) {
        this.terminalModels = terminalModels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        ((SwipeMenuLayout) holder.itemView).setIos(false);
        RelativeLayout containerRel = (RelativeLayout) holder.getChildView(R.id.content_container_rel);
        ImageView iconImg = (ImageView) holder.getChildView(R.id.icon_iv);
        TextView nameTxt = (TextView) holder.getChildView(R.id.name_tv);
        TextView statusTxt = (TextView) holder.getChildView(R.id.status_tv);
        Button deleteBtn = (Button) holder.getChildView(R.id.delete_btn);
        // OnPicture and OffPicture are strings parsed into indexes of AppConfig's icon arrays; a
        // non-numeric or out-of-range value throws, is caught here and leaves the icon as it was.
        try {
            final TerminalModel terminalModel = terminalModels.get(position);
            LogUtil.i("AreaDeviceAdapter/onBindViewHolder-->" + terminalModel.TerminalName + "/" + terminalModel.OnPicture + "/" + terminalModel.State);
            nameTxt.setText(terminalModel.TerminalName);
            // State 2 picks the on icon from deviceIcons; any other state picks the off icon from
            // deviceIcons1.
            iconImg.setImageResource(terminalModel.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    // Reads the position at tap time rather than bind time, so the index stays
                    // right after rows above are removed; it can be RecyclerView.NO_POSITION (-1)
                    // while an update is pending.
                    onItemListener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_device_item_rel, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }


}
