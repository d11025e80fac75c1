/*
 * Lists security alarm log entries with sticky date headers and an optional multi-select mode.
 * setDataList stores the entries and precomputes, for each row, the index of the first row in its
 * run of equal dates. getHeaderId returns that index, so the sticky-header library groups
 * consecutive rows under one header. setPosition turns selection mode on or off, which shows or
 * hides each row's checkbox. A row tap toggles the entry's selected flag before notifying the
 * OnItemOperationListener.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.model.SecurityAlarmLogModel;
import com.dalleren.zhihuichao.util.DateUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SecurityRecordAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private List<SecurityAlarmLogModel> models;
    private OnItemOperationListener onItemListener;
    /**
     * -1 means selection mode is off; any other value means the row checkboxes are shown.
     */
    private int mPosition = -1;
    /**
     * Header id for each row, filled only by setDataList; it must be filled before headers are
     * requested for a non-empty list.
     */
    private List<Integer> positions;

    public SecurityRecordAdapter(List<SecurityAlarmLogModel> models) {
        this.models = models;
        this.positions = new ArrayList<>();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share a value share one header.
        return positions.get(position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header layout's root view must be a TextView for this cast.
        TextView headerTv = (TextView) holder.itemView;
        try {
            SecurityAlarmLogModel SecurityAlarmLogModel = models.get(position);
            String occurDate = SecurityAlarmLogModel.OccurDate;
            // The date part is everything before the first "T"; a value without "T" makes
            // substring throw, which is caught and leaves the header text unchanged.
            headerTv.setText(occurDate.substring(0, occurDate.indexOf("T")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.security_record_header_tv, parent, false);
        return new RecyclerViewHolder(view);
    }

    public void setDataList(List<SecurityAlarmLogModel> models) {
        this.models = models;
        /**
         * 添加数据后将标题位置提取出来
         */
        positions.clear();
        int i = 0;
        int positionTemp = 0;
        String dateTemp = "";
        boolean isHeader;
        for (SecurityAlarmLogModel SecurityAlarmLogModel : this.models) {
            isHeader = false;
            String occurDate = SecurityAlarmLogModel.OccurDate;
            // Compares only with the previous row's date, so for day parts A, A, B, A the ids are
            // 0, 0, 2, 3 and the last A row gets its own header. Every OccurDate must contain "T",
            // since this loop has no catch.
            if (dateTemp.equals(occurDate.substring(0, occurDate.indexOf("T")))) {
                isHeader = false;
            } else {
                dateTemp = occurDate.substring(0, occurDate.indexOf("T"));
                isHeader = true;

            }
            if (isHeader) {
                positionTemp = i;
            }
            // Each row's id is the index of the row that started its date run.
            positions.add(positionTemp);

            i++;
        }
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemOperationListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setPosition(int position) {
        this.mPosition = position;
        // -1 clears the selected flag on every entry; any other value marks that one entry
        // selected and leaves the others as they are.
        if (this.mPosition == -1) {
            for (SecurityAlarmLogModel model : models) {
                model.selected = false;
            }
        } else {
            models.get(this.mPosition).selected = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.security_record_item_rel, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        RelativeLayout contentContainerRel = holder.getChildView(R.id.content_container_rel);
        TextView contentTv = holder.getChildView(R.id.content_tv);
        TextView timeTv = holder.getChildView(R.id.time_tv);
        final CheckBox selectedCb = holder.getChildView(R.id.selected_cb);
        try {
            final SecurityAlarmLogModel model = models.get(position);
            contentTv.setText(model.Remark);
            selectedCb.setChecked(model.selected);
            // The checkbox appears only while selection mode is on, but its checked state is set
            // in both modes.
            selectedCb.setVisibility(mPosition != -1 ? View.VISIBLE : View.GONE);
            String occurDate = model.OccurDate;
            // Only a value containing both "T" and the "+08:00" offset is reformatted, after
            // turning "T" into a space and dropping the offset; anything else is shown raw.
            timeTv.setText((occurDate.indexOf("T") != -1 && occurDate.indexOf("+08:00") != -1) ? DateUtil.formatTimeEight(occurDate.replace("T", " ").replace("+08:00", "")) : occurDate);

            contentContainerRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles and stores the selection even when the checkbox is hidden, then
                    // reports the current adapter position.
                    selectedCb.setChecked(!selectedCb.isChecked());
                    model.selected = selectedCb.isChecked();
                    if (onItemListener != null) {
                        onItemListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            contentContainerRel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In selection mode the long press is consumed and not reported.
                    if (selectedCb.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    if (onItemListener != null) {
                        onItemListener.onLongClick(holder.getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed after it has been reported.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
