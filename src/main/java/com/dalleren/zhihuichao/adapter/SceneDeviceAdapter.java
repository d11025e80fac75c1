/*
 * Binds each scene terminal entry into a row of scene_device_item_rel, choosing an on or off icon,
 * an on/off result text and an optional delay text from the terminal's Sid and related fields. The
 * list comes from the constructor or from setSceneTerminals, and setSceneTerminals ends in a full
 * redraw. Area names come from the application-wide placeModels list, matched by place Id. Row
 * taps, long presses and the delete button are passed to the OnItemOperationListener with the
 * holder's current adapter position. Nothing is reported when no listener has been set.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dalleren.zhihuichao.model.SceneTerminal;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class SceneDeviceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private Context mContext;
    /**
     * 0 hides the delay column in every row; any other value shows it.
     */
    private int type = 0;
    private List<SceneTerminal> sceneTerminals;
    private OnItemOperationListener onItemListener;

    public SceneDeviceAdapter(Context mContext, int type, List<SceneTerminal> sceneTerminals) {
        this.mContext = mContext;
        this.type = type;
        this.sceneTerminals = sceneTerminals;
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so sceneTerminals must not be null.
        return sceneTerminals.size();
    }

    public void setOnItemListener(OnItemOperationListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_device_item_rel, parent, false);
        return new RecyclerViewHolder(view);
    }

    public void setSceneTerminals(List<SceneTerminal> sceneTerminals) {
        this.sceneTerminals = sceneTerminals;
        // Redraws every row, since no per-item change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        RelativeLayout contentContainerRel = holder.getChildView(R.id.content_container_rel);
        ImageView iconIv = holder.getChildView(R.id.icon_iv);
        TextView nameTv = holder.getChildView(R.id.name_tv);
        TextView areaTv = holder.getChildView(R.id.area_tv);
        TextView statusTv = holder.getChildView(R.id.status_tv);
        TextView executionTv = holder.getChildView(R.id.execution_tv);
        TextView delayTv = holder.getChildView(R.id.delay_tv);
        CheckBox switchCb = holder.getChildView(R.id.switch_cb);
        Button deleteBtn = holder.getChildView(R.id.delete_btn);

        // Visibility is set before the try so it is applied even when binding returns early or
        // fails below.
        delayTv.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        switchCb.setVisibility(View.GONE);
        try {
            SceneTerminal sceneTerminal = sceneTerminals.get(position);
            // A null entry or a null TerminalId returns before any text, icon or listener is set
            // for this row.
            if (sceneTerminal == null) {
                return;
            }
            if (sceneTerminal.TerminalId == null) {
                return;
            }
            // Empty picture indices are replaced with "0" in the model itself, so Integer.valueOf
            // below parses them as index 0 instead of throwing.
            if (TextUtils.isEmpty(sceneTerminal.TerminalId.OnPicture)) {
                sceneTerminal.TerminalId.OnPicture = "0";
            }
            if (TextUtils.isEmpty(sceneTerminal.TerminalId.OffPicture)) {
                sceneTerminal.TerminalId.OffPicture = "0";
            }

            //  设置图标
            if (sceneTerminal.TerminalId.Sid == 15 || (sceneTerminal.TerminalId.Sid == 35 && sceneTerminal.TerminalId.DeviceType != 0)) {
                try {
                    // Sid 15, or Sid 35 with a non-zero DeviceType, take an infrared icon from
                    // OnPicture only; an unparsable or out-of-range value falls back to the first
                    // infrared icon.
                    iconIv.setImageResource(AppConfig.infraredIcons[Integer.valueOf(sceneTerminal.TerminalId.OnPicture)]);
                } catch (Exception e) {
                    iconIv.setImageResource(AppConfig.infraredIcons[0]);
                }
            } else if (sceneTerminal.TerminalId.Sid == 16 || sceneTerminal.TerminalId.Sid == 32 || sceneTerminal.TerminalId.Sid == 33 || (sceneTerminal.TerminalId.Sid == 35 && sceneTerminal.TerminalId.DeviceType == 0 && sceneTerminal.TerminalId.VoiceType == 1)) {
                // For Sid 33 the on state depends on No: with No 1, State 11 counts as on,
                // otherwise State 21 does; the rest of this group count State 1 as on. An
                // unparsable picture value here is not caught locally and skips the rest of the
                // row through the outer catch.
                if (sceneTerminal.TerminalId.Sid == 33) {
                    if (sceneTerminal.TerminalId.No == 1) {
                        iconIv.setImageResource(sceneTerminal.TerminalId.State == 11 ? AppConfig.deviceIcons[Integer.valueOf(sceneTerminal.TerminalId.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(sceneTerminal.TerminalId.OffPicture)]);
                    } else {
                        iconIv.setImageResource(sceneTerminal.TerminalId.State == 21 ? AppConfig.deviceIcons[Integer.valueOf(sceneTerminal.TerminalId.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(sceneTerminal.TerminalId.OffPicture)]);
                    }
                } else {
                    iconIv.setImageResource(sceneTerminal.TerminalId.State == 1 ? AppConfig.deviceIcons[Integer.valueOf(sceneTerminal.TerminalId.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(sceneTerminal.TerminalId.OffPicture)]);
                }
            } else if (sceneTerminal.TerminalId.Sid == 36) {
                // Sid 36 and the remaining Sids both pick the on icon when Percent is above 0.
                iconIv.setImageResource(sceneTerminal.TerminalId.Percent > 0 ? AppConfig.deviceIcons[Integer.valueOf(sceneTerminal.TerminalId.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(sceneTerminal.TerminalId.OffPicture)]);
            } else {
                iconIv.setImageResource(sceneTerminal.TerminalId.Percent > 0 ? AppConfig.deviceIcons[Integer.valueOf(sceneTerminal.TerminalId.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(sceneTerminal.TerminalId.OffPicture)]);
            }

            //  名称
            nameTv.setText(sceneTerminal.TerminalId.TerminalName);

            //  区域
            List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
            // The first place whose Id equals the terminal's ApplicationPlaceId sets the area;
            // with no match the area text is left as it was.
            for (PlaceModel placeModel : placeModels) {
                if (placeModel.Id.equals(sceneTerminal.TerminalId.ApplicationPlaceId)) {
                    areaTv.setText(placeModel.PlaceName);
                    break;
                }
            }

            //  状态
            statusTv.setText(sceneTerminal.TerminalId.State == 0 ? "离线" : "在线");

            //  延时
            if (sceneTerminal.Delayed == 0) {
                delayTv.setText("立即");
            } else {
                delayTv.setText(sceneTerminal.Delayed + "秒");
            }

            //  执行结果
            String execution = "关";
            // Same Sid grouping as the infrared icon branch: OnOff 1 means on.
            if (sceneTerminal.TerminalId.Sid == 15 || (sceneTerminal.TerminalId.Sid == 35 && sceneTerminal.TerminalId.DeviceType != 0)) {
                if (sceneTerminal.OnOff == 1) {
                    execution = "开";
                }
            } else if (sceneTerminal.TerminalId.Sid == 7 || sceneTerminal.TerminalId.Sid == 8 || sceneTerminal.TerminalId.Sid == 9 || sceneTerminal.TerminalId.Sid == 10 || sceneTerminal.TerminalId.Sid == 11
                    || sceneTerminal.TerminalId.Sid == 13 || sceneTerminal.TerminalId.Sid == 14 || sceneTerminal.TerminalId.Sid == 28 || sceneTerminal.TerminalId.Sid == 29 || sceneTerminal.TerminalId.Sid == 30
                    || sceneTerminal.TerminalId.Sid == 31 || (sceneTerminal.TerminalId.Sid == 35 && sceneTerminal.TerminalId.DeviceType == 0 && sceneTerminal.TerminalId.VoiceType == 0)) {
                // For this Sid list, and for Sid 35 with DeviceType 0 and VoiceType 0, on is
                // encoded as OnOff 2.
                if (sceneTerminal.OnOff == 2) {
                    execution = "开";
                }
            } else if (sceneTerminal.TerminalId.Sid == 16 || sceneTerminal.TerminalId.Sid == 32 || sceneTerminal.TerminalId.Sid == 33 || (sceneTerminal.TerminalId.Sid == 35 && sceneTerminal.TerminalId.DeviceType == 0 && sceneTerminal.TerminalId.VoiceType == 1)) {
                // Sid 33 again splits on No, with OnOff 11 or 21 as on; the others treat OnOff 4
                // as on with a percentage, so Percent 40 gives "开(40%)", and OnOff 1 as plain on.
                if (sceneTerminal.TerminalId.Sid == 33) {
                    if (sceneTerminal.TerminalId.No == 1) {
                        if (sceneTerminal.OnOff == 11) {
                            execution = "开";
                        }
                    } else {
                        if (sceneTerminal.OnOff == 21) {
                            execution = "开";
                        }
                    }
                } else {
                    if (sceneTerminal.OnOff == 4) {
                        execution = "开(" + sceneTerminal.Percent + "%)";
                    } else if (sceneTerminal.OnOff == 1) {
                        execution = "开";
                    }
                }
            } else if (sceneTerminal.TerminalId.Sid == 36) {
                // Sid 36 ignores OnOff and shows on with its percentage whenever Percent is above
                // 0.
                if (sceneTerminal.Percent > 0) {
                    execution = "开(" + sceneTerminal.Percent + "%)";
                }
            } else {
                if (sceneTerminal.OnOff == 1) {
                    execution = "开";
                }
            }
            executionTv.setText(execution);

            // Listeners read getAdapterPosition at click time rather than capturing position, so
            // they report the row's current index after the list shifts without a rebind.
            contentContainerRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            contentContainerRel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onLongClick(holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press.
                    return true;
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
            // Any exception in binding, such as a failed picture parse or a null place Id, only
            // prints the stack trace and leaves the remaining views of the row as they were.
            e.printStackTrace();
        }
    }
}
