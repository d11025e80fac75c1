/*
 * Binds each security terminal entry into the same scene_device_item_rel row layout used for scene
 * devices, hiding the delay and result columns and showing an on/off switch instead. The row's
 * icon, area and online status come from the entry's At terminal model, while its name and switch
 * state come from the entry itself. Switch and delete taps are passed to the
 * OnItemOperationListener by current adapter position. setSecurityTerminals swaps the list and
 * redraws every row.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SecurityTerminal;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class SecurityDeviceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private List<SecurityTerminal> securityTerminals;
    private OnItemOperationListener onItemListener;

    public SecurityDeviceAdapter(List<SecurityTerminal> securityTerminals) {
        this.securityTerminals = securityTerminals;
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so securityTerminals must not be null.
        return securityTerminals.size();
    }

    public void setOnItemListener(OnItemOperationListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the scene device row layout; the columns it does not need are hidden in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_device_item_rel, parent, false);
        return new RecyclerViewHolder(view);
    }

    public void setSecurityTerminals(List<SecurityTerminal> securityTerminals) {
        this.securityTerminals = securityTerminals;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        RelativeLayout contentContainerRel = holder.getChildView(R.id.content_container_rel);
        ImageView iconIv = holder.getChildView(R.id.icon_iv);
        TextView nameTv = holder.getChildView(R.id.name_tv);
        TextView areaTv = holder.getChildView(R.id.area_tv);
        TextView statusTv = holder.getChildView(R.id.status_tv);
        TextView delayTv = holder.getChildView(R.id.delay_tv);
        TextView executionTv = holder.getChildView(R.id.execution_tv);
        CheckBox switchCb = holder.getChildView(R.id.switch_cb);
        Button deleteBtn = holder.getChildView(R.id.delete_btn);

        // Set before the try so every row gets the switch layout even when binding fails below.
        delayTv.setVisibility(View.GONE);
        executionTv.setVisibility(View.GONE);
        switchCb.setVisibility(View.VISIBLE);
        try {
            SecurityTerminal securityTerminal = securityTerminals.get(position);
            // There is no null check here: a null entry or a null At reaches the outer catch, and
            // the row keeps the text and listeners from its previous binding.
            TerminalModel terminalModel = securityTerminal.At;

            //  设置图标
            if (terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                try {
                    iconIv.setImageResource(terminalModel.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                } catch (Exception e) {
                    iconIv.setImageResource(terminalModel.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0]);
                }
            } else if (terminalModel.Sid == 16 || terminalModel.Sid == 32 || terminalModel.Sid == 33 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1)) {
                try {
                    // This group counts States 1, 2, 10, 11, 20 and 21 as on, and State 4 only
                    // when Percent is above 0; the fallback checks State 1 alone.
                    iconIv.setImageResource((terminalModel.State == 1 || terminalModel.State == 2 || terminalModel.State == 10 || terminalModel.State == 11 || terminalModel.State == 20 || terminalModel.State == 21 || (terminalModel.State == 4 && terminalModel.Percent > 0)) ?
                            AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                } catch (Exception e) {
                    iconIv.setImageResource(terminalModel.State == 1 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                }
            } else if (terminalModel.Sid == 36) {
                try {
                    // Sid 36 is on whenever Percent is above 0.
                    iconIv.setImageResource(terminalModel.Percent > 0 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                } catch (Exception e) {
                    iconIv.setImageResource(terminalModel.Percent > 0 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                }
            } else if (terminalModel.Sid == 17 || terminalModel.Sid == 18 || terminalModel.Sid == 19 || terminalModel.Sid == 20 || terminalModel.Sid == 21) {
                try {
                    // Sids 17 to 21 always show the on picture; only the fallback looks at State,
                    // using the on array for State 3.
                    iconIv.setImageResource(AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]);
                } catch (Exception e) {
                    iconIv.setImageResource(terminalModel.State == 3 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                }
            } else {
                try {
                    // All other Sids count State 2 as on.
                    iconIv.setImageResource(terminalModel.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                } catch (Exception e) {
                    iconIv.setImageResource(terminalModel.State == 2 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                }
            }

            //  名称
            nameTv.setText(securityTerminal.Name);

            //  区域
            List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
            // The first place whose Id matches sets the area text; with no match the previous text
            // stays.
            for (PlaceModel placeModel : placeModels) {
                if (placeModel.Id.equals(terminalModel.ApplicationPlaceId)) {
                    areaTv.setText(placeModel.PlaceName);
                    break;
                }
            }

            //  状态
            statusTv.setText(terminalModel.State == 0 ? "离线" : "在线");

            //  开关
            switchCb.setChecked(securityTerminal.State == 1);

            // A click listener rather than a checked-change listener, so only user taps are
            // reported; the adapter does not write the toggled value back to the entry.
            switchCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onSwitchClick(holder.getAdapterPosition());
                    }
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onDeleteClick(holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
