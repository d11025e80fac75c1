/*
 * Shows the caller's list of places as rows with a background picture, an icon and the place name,
 * and reports taps, long presses and switch toggles to an OnItemSwitchListener. The list is held
 * by reference, so onMove reorders the caller's own list as well as the rows, while setPlaceModels
 * swaps in a new list and redraws every row. Row clicks read their position from the view's tag
 * written at bind time, and the switch uses the position captured when the row was bound.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemSwitchListener;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.Collections;
import java.util.List;

public class AreaManagerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private OnItemSwitchListener onItemListener;
    private List<PlaceModel> placeModels;

    public AreaManagerAdapter(List<PlaceModel> placeModels) {
        this.placeModels = placeModels;
    }

    @Override
    public int getItemCount() {
        return placeModels.size();
    }

    /**
     * Exchanges the two entries instead of shifting the ones between them: a move from 0 to 2
     * swaps places 0 and 2 and leaves place 1 where it was, so only one-step moves act as a shift.
     */
    public void onMove(int fromPosition, int toPosition) {
        Collections.swap(placeModels, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setOnItemListener(OnItemSwitchListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setPlaceModels(List<PlaceModel> placeModels) {
        this.placeModels = placeModels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // Both row listeners read this tag back as the position, and it is written again on every
        // bind.
        holder.itemView.setTag(position);
        RelativeLayout areaItemContainerRel = (RelativeLayout) holder.getChildView(R.id.area_item_container_rel);
        ImageView areaPicImg = (ImageView) holder.getChildView(R.id.area_pic_iv);
        TextView areaNameTxt = (TextView) holder.getChildView(R.id.area_name_tv);
        TextView areaOnlineTxt = (TextView) holder.getChildView(R.id.area_online_tv);
        final CheckBox areaSwitchCb = (CheckBox) holder.getChildView(R.id.area_onoff_cb);
        try {
            PlaceModel placeModel = placeModels.get(position);
            // An empty or null BackPicture falls back to the first background; otherwise the
            // string is parsed as an index into areaBGIcons, and a bad value is caught below,
            // leaving the previous background.
            if (TextUtils.isEmpty(placeModel.BackPicture)) {
                areaItemContainerRel.setBackgroundResource(AppConfig.areaBGIcons[0]);
            } else {
                areaItemContainerRel.setBackgroundResource(AppConfig.areaBGIcons[Integer.valueOf(placeModel.BackPicture)]);
            }
            // An empty or null Picture uses entry 11 of areaIcons1.
            if (TextUtils.isEmpty(placeModel.Picture)) {
                areaPicImg.setImageResource(AppConfig.areaIcons1[11]);
            } else {
                areaPicImg.setImageResource(AppConfig.areaIcons1[Integer.valueOf(placeModel.Picture)]);
            }
            areaNameTxt.setText(placeModel.PlaceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onItemClick((int) v.getTag());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onLongClick((int) v.getTag());
                }
                // Returning true consumes the long press so no click follows.
                return true;
            }
        });
        areaSwitchCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    // The CheckBox has already toggled when this runs, so isChecked() is the
                    // requested state.
                    onItemListener.onSwitchClick(position, areaSwitchCb.isChecked());
                }
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_manager_item_rel, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }
}
