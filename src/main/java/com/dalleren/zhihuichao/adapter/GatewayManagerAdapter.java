/*
 * Lists gateways with name, hardware version, place, child-device count and serial number, and
 * forwards taps and long presses to an OnItemListener by row index. Each row's index is stored as
 * the item view's tag during binding and read back by the click handlers. A recycled view
 * therefore reports the position it was last bound to. setGatewayModels swaps the list and redraws
 * every row.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class GatewayManagerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<GatewayModel> gatewayModels;
    private OnItemListener onItemListener;

    public GatewayManagerAdapter(Context context, List<GatewayModel> gatewayModels) {
        mContext = context;
        this.gatewayModels = gatewayModels;
    }

    @Override
    public int getItemCount() {
        return gatewayModels.size();
    }

    public void setGatewayModels(List<GatewayModel> gatewayModels) {
        this.gatewayModels = gatewayModels;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Both listeners below cast this tag back to Integer, so it must be set on every bind.
        holder.itemView.setTag(position);
        //TextViews
        TextView itemName = (TextView) holder.getChildView(R.id.tv_item_name);
        TextView itemVersion = (TextView) holder.getChildView(R.id.tv_item_version);
        TextView itemArea = (TextView) holder.getChildView(R.id.tv_item_area);
        TextView itemSerial = (TextView) holder.getChildView(R.id.tv_item_serial);
        TextView itemCount = (TextView) holder.getChildView(R.id.tv_item_count);

        // Any failure while filling the texts is printed, and the views not yet filled keep their
        // previous text.
        try {
            GatewayModel gatewayModel = gatewayModels.get(position);
            itemName.setText(gatewayModel.GatewayName);
            itemVersion.setText(String.format(mContext.getString(R.string.hardware_version), gatewayModel.HardwareVer));
            // The place name is found by a linear search on Id. If nothing matches, the area view
            // is left unchanged.
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.Id.equals(gatewayModel.ApplicationPlaceId)) {
                    itemArea.setText(String.format(mContext.getString(R.string.area_name), placeModel.PlaceName));
                    break;
                }
            }
            // The count is passed as a String, so the format's placeholder must accept a string.
            itemCount.setText(String.format(mContext.getString(R.string.device_count), String.valueOf(gatewayModel.Child)));
            itemSerial.setText(String.format(mContext.getString(R.string.serial_number), gatewayModel.UniqId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onItemClick((Integer) v.getTag());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onLongClick((Integer) v.getTag());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gateway_manager_item_rel, viewGroup, false);
        return new RecyclerViewHolder(view);
    }
}
