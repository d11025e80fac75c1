/*
 * Lists the entries of the shared applicationUsers list held by MainApplication, one row each, and
 * sends every tap on a row to an OnItemListener set by the caller. The adapter keeps no copy of
 * the data: getItemCount and onBindViewHolder both read the global list, so that list must be
 * updated before a notify call. Each row shows the app name, highlighted when Current is 1, four
 * container areas and a more icon that opens an OperatePopupWindow with switch, edit and delete
 * actions. Every callback carries the row position captured when the row was bound.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.popupwindow.OperatePopupWindow;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

public class AppManagerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Only used to resolve the colours of the name text.
     */
    private Context mContext;
    /**
     * May stay null; every callback checks it first, so taps are ignored until a listener is set.
     */
    private OnItemListener onItemListener;

    public AppManagerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return MainApplication.getInstance().applicationUsers.size();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        TextView nameTxt = (TextView) holder.getChildView(R.id.tv_item_name);
        ImageView moreImg = (ImageView) holder.getChildView(R.id.iv_more);
        RelativeLayout gatewayContainerRel = (RelativeLayout) holder.getChildView(R.id.gateway_container_rel);
        RelativeLayout deviceContainerRel = (RelativeLayout) holder.getChildView(R.id.device_container_rel);
        RelativeLayout areaContainerRel = (RelativeLayout) holder.getChildView(R.id.area_container_rel);
        RelativeLayout cameraContainerRel = (RelativeLayout) holder.getChildView(R.id.camera_container_rel);
        // Reading the entry and its nested fields is wrapped so that a null ApplicationId, Uid or
        // other field only prints a stack trace instead of failing the bind; the click listeners
        // below are still attached.
        try {
            ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
            // With no creator, or when the creator's Id equals the user's Uid Id, only the app
            // name is shown; otherwise the creator's NickName is appended, so AppName "Home" with
            // NickName "Owner" gives "Home(Owner)".
            if (applicationUser.CreateUser == null) {
                nameTxt.setText(applicationUser.ApplicationId.AppName);
            } else if (applicationUser.Uid.Id.equals(applicationUser.CreateUser.Id)) {
                nameTxt.setText(applicationUser.ApplicationId.AppName);
            } else {
                nameTxt.setText(applicationUser.ApplicationId.AppName + "(" + applicationUser.CreateUser.NickName + ")");
            }

            // Current == 1 marks the selected application: its name gets the c17BE9A colour and
            // the more icon its pre image; any other value uses c464646 and the default image.
            nameTxt.setTextColor(applicationUser.Current == 1 ? ContextCompat.getColor(mContext,R.color.c17BE9A) : ContextCompat.getColor(mContext,R.color.c464646));
            moreImg.setImageResource(applicationUser.Current == 1 ? R.mipmap.application_icon_more_pre : R.mipmap.application_icon_more_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second call fills the same array, so the placement below uses the icon's
                // position on the whole screen.
                int[] location = new int[2];
                v.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                OperatePopupWindow popupWindow = new OperatePopupWindow(v.getContext());
                popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                int height = ScreenUtil.getScreenHeight(v.getContext());
                // space is the distance from the icon's top edge to the bottom of the screen; with
                // a 1920 px screen and the icon at y 1600, space is 320, so the popup uses the
                // second placement if x480 resolves to 320 px or more.
                int space = height - location[1];
                if (space > v.getContext().getResources().getDimensionPixelSize(R.dimen.x480)) {
                    popupWindow.showOnAnchor(v, 2, 4, true);
                } else {
                    popupWindow.showOnAnchor(v, 1, 4, true);
                }
                // The popup is shown before its listener is set; each of its three actions
                // forwards this row's bind position to the matching handler.
                popupWindow.setOnItemListener(new OperatePopupWindow.OnItemListener() {
                    @Override
                    public void onSwitchItemClick() {
                        if (onItemListener != null) {
                            onItemListener.onSwitchHandler(position);
                        }
                    }

                    @Override
                    public void onEditItemClick() {
                        if (onItemListener != null) {
                            onItemListener.onEditHandler(position);
                        }
                    }

                    @Override
                    public void onDeleteItemClick() {
                        if (onItemListener != null) {
                            onItemListener.onDeleteHandler(position);
                        }
                    }
                });
            }
        });
        // Each of the four container taps reports the same bind position to its own callback.
        gatewayContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onGatewayItemClick(position);
                }
            }
        });
        deviceContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onDeviceItemClick(position);
                }
            }
        });
        areaContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onAreaItemClick(position);
                }
            }
        });
        cameraContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onCameraItemClick(position);
                }
            }
        });
    }

    /**
     * All rows share one layout; viewType is ignored.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_manager_item_lin, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    /**
     * Positions passed here index MainApplication's applicationUsers list as it was when the row
     * was bound.
     */
    public interface OnItemListener {
        void onSwitchHandler(int position);

        void onEditHandler(int position);

        void onDeleteHandler(int position);

        void onGatewayItemClick(int position);

        void onDeviceItemClick(int position);

        void onAreaItemClick(int position);

        void onCameraItemClick(int position);
    }
}
