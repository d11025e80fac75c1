/*
 * Backs a ListView of cameras straight from MyCameraActivity's static DeviceList, so the count and
 * rows reflect that list whenever the ListView asks. Each row's views are looked up through
 * CommonViewHolder and filled from its DeviceInfo. Every clickable view gets a fresh listener that
 * maps an action code to one method of the callback interface. stopMonitor works on the separate
 * static CameraList by index.
 */
package com.solnovan.IPCAM_P;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.widget.CommonViewHolder;
import com.github.ybq.android.spinkit.SpinKitView;
import com.solnovan.P2PCam264.DeviceInfo;
import com.solnovan.P2PCam264.MyCamera;

/**
 * 摄像头列表：每行是MyCameraActivity.DeviceList里的一个摄像头，显示截图、名称、连接状态，
 * 连接中显示转圈；各按钮的点击交给InnerOnClickListener
 */
public class CameraListAdapter extends BaseAdapter {

    /**
     * Callbacks for the row's clickable views, each given the row position; the adapter holds one
     * listener and forwards nothing while it is null.
     */
    public interface InnerOnClickListener {
        void onCameraClick(int position);

        void onDeploymentClick(int position);

        void onShareClick(int position);

        void onDeleteClick(int position);

        void onPhotoClick(int position);

        void onLogClick(int position);

        void onSettingClick(int position);
    }

    private InnerOnClickListener clickListener;

    public void setClickListener(InnerOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return MyCameraActivity.DeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return MyCameraActivity.DeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the ListView offers no recycled view; a recycled row is
            // fully rebound below, including the spinner visibility and the image.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_list_item_rel, parent, false);
        }
        DeviceInfo device = MyCameraActivity.DeviceList.get(position);
        ImageView snapshotIv = (ImageView) CommonViewHolder.get(convertView, R.id.snapshot_iv);
        TextView nameTv = (TextView) CommonViewHolder.get(convertView, R.id.name_tv);
        TextView statusTv = (TextView) CommonViewHolder.get(convertView, R.id.status_tv);
        SpinKitView spinKit = (SpinKitView) CommonViewHolder.get(convertView, R.id.spin_kit);
        nameTv.setText(device.NickName);
        statusTv.setText(device.Status);
        spinKit.setVisibility(device.loading ? View.VISIBLE : View.GONE);
        // A missing snapshot falls back to the default image, so a recycled row does not keep
        // another camera's picture.
        if (device.Snapshot != null) {
            snapshotIv.setImageBitmap(device.Snapshot);
        } else {
            snapshotIv.setImageResource(R.drawable.camera_snapshot_default);
        }
        // Listeners are replaced on every bind so each click reports this row's current position;
        // the action codes 0 to 6 must match the switch in bind.
        bind(convertView, R.id.snapshot_iv, position, 0);
        bind(convertView, R.id.deployment_tv, position, 1);
        bind(convertView, R.id.share_tv, position, 2);
        bind(convertView, R.id.delete_tv, position, 3);
        bind(convertView, R.id.photo_tv, position, 4);
        bind(convertView, R.id.log_tv, position, 5);
        bind(convertView, R.id.setting_tv, position, 6);
        return convertView;
    }

    private void bind(View row, int id, final int position, final int action) {
        CommonViewHolder.get(row, id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after rows were bound still receives
                // clicks.
                if (clickListener == null) {
                    return;
                }
                switch (action) {
                    case 0: clickListener.onCameraClick(position); break;
                    case 1: clickListener.onDeploymentClick(position); break;
                    case 2: clickListener.onShareClick(position); break;
                    case 3: clickListener.onDeleteClick(position); break;
                    case 4: clickListener.onPhotoClick(position); break;
                    case 5: clickListener.onLogClick(position); break;
                    // Any code above 5 reaches the settings callback.
                    default: clickListener.onSettingClick(position); break;
                }
            }
        });
    }

    /** 停止所有摄像头的画面和声音(离开列表时) */
    public void stopMonitor() {
        for (int i = 0; i < MyCameraActivity.CameraList.size(); i++) {
            stopMonitor(i);
        }
    }

    /** 停止这一行摄像头的画面和声音 */
    public void stopMonitor(int position) {
        // Out-of-range positions are ignored; only channel 0 is stopped, for both video and audio.
        if (position >= 0 && position < MyCameraActivity.CameraList.size()) {
            MyCamera camera = MyCameraActivity.CameraList.get(position);
            camera.stopShow(0);
            camera.stopListening(0);
        }
    }
}
