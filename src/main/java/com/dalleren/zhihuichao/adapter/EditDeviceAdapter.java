/*
 * Renders the terminal slots of one node for editing, one row per slot up to the node's MaxNum. A
 * slot with a TerminalModel in ChildTerminal shows that terminal's icon, name and place. A slot
 * with no terminal (index past the list, or no list at all) lands in the catch branch and shows a
 * placeholder built from the node itself. Taps on the row body and on the swipe menu's delete
 * button go to an OnItemOperationListener with the position read at click time. setNodeModel
 * replaces the node and redraws all rows.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;
import com.dalleren.zhihuichao.widget.SwipeMenuLayout;

import java.util.List;

public class EditDeviceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private NodeModel nodeModel;
    private OnItemOperationListener onItemListener;

    public EditDeviceAdapter(Context context, NodeModel nodeModel) {
        mContext = context;
        this.nodeModel = nodeModel;
    }

    @Override
    public int getItemCount() {
        // The row count comes from MaxNum, not from ChildTerminal, so it can exceed the number of
        // terminals present. The extra positions become placeholder rows.
        return nodeModel.MaxNum;
    }

    public void setNodeModel(NodeModel nodeModel) {
        this.nodeModel = nodeModel;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemOperationListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        //Layouts
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getChildView(R.id.device_container_swipe);
        RelativeLayout contentLayout = (RelativeLayout) holder.getChildView(R.id.content_container_rel);
        //ImageViews
        ImageView icon_iv = (ImageView) holder.getChildView(R.id.icon_iv);
        //TextViews
        TextView name_tv = (TextView) holder.getChildView(R.id.name_tv);
        TextView area_tv = (TextView) holder.getChildView(R.id.area_tv);
        TextView setting_tv = (TextView) holder.getChildView(R.id.setting_tv);
        //Buttons
        Button delete_btn = (Button) holder.getChildView(R.id.delete_btn);
        swipeLayout.setIos(false);
        // load data
        List<TerminalModel> childTerminal = nodeModel.ChildTerminal;
        try {
            // This throws when position is beyond the list or the list is null, which sends the
            // row to the placeholder branch below.
            TerminalModel terminalModel = childTerminal.get(position);
            if (!TextUtils.isEmpty(terminalModel.OnPicture)) {
                // These Sid and DeviceType combinations use the infrared icon arrays; every other
                // terminal uses the device arrays.
                if (terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                    try {
                        // State 2 picks the first array indexed by OnPicture; any other state
                        // picks the second array indexed by OffPicture. For example, State 2 with
                        // OnPicture "3" shows infraredIcons[3]. A non-numeric string or an
                        // out-of-range index is caught and index 0 of the same array is used.
                        icon_iv.setImageResource(terminalModel.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                    } catch (Exception e) {
                        icon_iv.setImageResource(terminalModel.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0]);
                    }
                } else {
                    try {
                        icon_iv.setImageResource(terminalModel.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                    } catch (Exception e) {
                        icon_iv.setImageResource(terminalModel.State == 2 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                    }
                }
            } else {
                // With an empty OnPicture, index 0 of the matching array is used without parsing.
                if (terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                    icon_iv.setImageResource(terminalModel.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0]);
                } else {
                    icon_iv.setImageResource(terminalModel.State == 2 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                }
            }
            // An empty TerminalName falls back to the node name plus the terminal number, e.g.
            // "Hall-2" for NodeName "Hall" and No 2.
            name_tv.setText(TextUtils.isEmpty(terminalModel.TerminalName) ? nodeModel.NodeName+"-" +terminalModel.No : terminalModel.TerminalName);
            // The place is found by a linear search on Id. If nothing matches, area_tv keeps its
            // current text.
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.Id.equals(terminalModel.ApplicationPlaceId)) {
                    area_tv.setText(String.format(mContext.getString(R.string.area_name), placeModel.PlaceName));
                    break;
                }
            }
            // delState both hides the setting label and enables swipe, so the delete button can be
            // swiped into view only for rows in that state.
            if (terminalModel.delState) {
                setting_tv.setVisibility(View.GONE);
            } else {
                setting_tv.setVisibility(View.VISIBLE);
            }
            swipeLayout.setSwipeEnable(terminalModel.delState);
        } catch (Exception e) {
            // Placeholder rows use the node's Picture as an index into the second device array and
            // fall back to index 0 on a bad value. With no Picture, the icon is left unchanged.
            if(!(TextUtils.isEmpty(nodeModel.Picture))) {
                try {
                    icon_iv.setImageResource(AppConfig.deviceIcons1[Integer.valueOf(nodeModel.Picture)]);
                } catch (Exception e2) {
                    icon_iv.setImageResource(AppConfig.deviceIcons1[0]);
                }
            }
            // Placeholder names count from 1, so position 0 reads "...-1". Under SeriesId 35, only
            // the "light" and "curtain" modes set a name. Series 12 shows DevNum for every slot.
            switch (nodeModel.SeriesId.Id){
                case 35:
                    if(nodeModel.Mode.equals("light")){
                        name_tv.setText("灯-" + (position + 1));
                    }else if(nodeModel.Mode.equals("curtain")){
                        name_tv.setText("窗帘/窗纱-"+(position+1));
                    }
                    break;
                case 12:
                    name_tv.setText(nodeModel.NodeName + "-" + nodeModel.DevNum);
                    break;
                default:
                    name_tv.setText(nodeModel.NodeName + "-" + (position + 1));
                    break;
            }
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.Id.equals(nodeModel.ApplicationPlaceId)) {
                    area_tv.setText(String.format(mContext.getString(R.string.area_name), placeModel.PlaceName));
                    break;
                }
            }
            // Placeholder rows always show the setting label and cannot be swiped.
            setting_tv.setVisibility(View.VISIBLE);
            swipeLayout.setSwipeEnable(false);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    // getAdapterPosition is read at click time, so the reported index follows
                    // later insertions or removals rather than the position at bind.
                    onItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });


        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_device_item_rel, viewGroup, false);
        return new RecyclerViewHolder(view);
    }
}
