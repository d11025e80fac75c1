/*
 * Shows TerminalModel entries as items with an icon above the name, and forwards taps and long
 * presses to an OnItemListener by position. onBindViewHolder stores the position in the item
 * view's tag. The listeners are attached once per view in onCreateViewHolder and read that tag
 * back, so a recycled view reports the row it was last bound to. The icon comes from AppConfig's
 * on and off arrays, chosen by Sid, State and the model's picture index strings. If anything
 * fails, the first entry of the off array is used.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    /**
     * Must be non-null, because getItemCount calls size() on it.
     */
    private List<TerminalModel> terminalModels;
    private OnItemListener onItemListener;

    /* 构造函数 */
    public DeviceAdapter(Context context, List<TerminalModel> terminalModels){
        this.mContext = context;
        this.terminalModels = terminalModels;
    }

    @Override
    public int getItemCount() {
        return this.terminalModels.size();
    }

    public void setOnItemListener(OnItemListener listener){
        this.onItemListener = listener;
    }

    /* 设置数据 */
    public void setTerminalModels(List<TerminalModel> terminalModels){
        this.terminalModels = terminalModels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Read back by the click and long-click listeners set up in onCreateViewHolder; without it
        // their (int) cast would fail on a null tag.
        holder.itemView.setTag(position);
        ImageView deviceIv = (ImageView) holder.getChildView(R.id.device_iv);
        TextView nameTv = (TextView) holder.getChildView(R.id.name_tv);

        try {
            TerminalModel terminalModel = terminalModels.get(position);
            /* 设置名字 */
            nameTv.setText(terminalModel.TerminalName);
            // Sid 15, or Sid 35 with a non-zero DeviceType, uses the infrared icon arrays: State 2
            // takes the on icon at OnPicture, and any other state takes the off icon at
            // OffPicture.
            if(terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)){
                try {
                    nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
                } catch (Exception e) {
                    // Reached when a picture string does not parse or falls outside the array;
                    // index 0 of the matching infrared array is used instead.
                    nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0], 0, 0);
                }
            }else if(terminalModel.Sid == 16 ||
                    terminalModel.Sid == 32 ||
                    terminalModel.Sid == 33 ||
                    (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1) ||
                    terminalModel.Sid == 36){
                /* 判断图片是否为开启 */
                if(terminalModel.State == 1 ||
                        terminalModel.State == 2 ||
                        terminalModel.State == 10 ||
                        terminalModel.State == 11 ||
                        terminalModel.State == 20 ||
                        terminalModel.State == 21 ||
                        (terminalModel.State == 4 && terminalModel.Percent > 0)){
                    // The states listed above count as on, and State 4 counts only with a positive
                    // Percent. So Sid 16 with State 4 and Percent 0 gets deviceIcons1[OffPicture].
                    nameTv.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)], 0, 0);
                }else{
                    nameTv.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
                }
            }
            else if(terminalModel.Sid == 17 ||
                    terminalModel.Sid == 18 ||
                    terminalModel.Sid == 19 ||
                    terminalModel.Sid == 20 ||
                    terminalModel.Sid == 21){
                // Sid 17 to 21 always show the on icon, whatever the State.
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)], 0, 0);
            }
            else{
                // Every other Sid counts as on only at State 2. This includes Sid 35 with
                // DeviceType 0 and a VoiceType other than 1.
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
            }
        } catch (Exception e) {
            // Any failure above, such as a non-numeric picture string or an index past the array,
            // falls back to the first off icon; the name may already have been set.
            nameTv.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons1[0], 0, 0);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_rel, parent, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener != null){
                    onItemListener.onItemClick((int) v.getTag());
                }
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemListener != null){
                    onItemListener.onLongClick((int) v.getTag());
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        RecyclerViewHolder holder = new RecyclerViewHolder(rootView);
        return holder;
    }
}
