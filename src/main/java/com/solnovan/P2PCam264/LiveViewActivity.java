/*
 * Drives the live view of one camera, picked from the shared lists by UUID and UID. onCreate
 * attaches the Monitor to channel 0 and starts the stream. The buttons then take snapshots, toggle
 * recording and listening, or ask before deleting. Leaving through quit or the back key stops
 * recording, audio and the stream, and returns the last frame as JPEG bytes with identity and
 * channel extras. Deleting instead returns the UUID and UID with the delete result code. When no
 * camera matches, the camera actions do nothing or only show the disconnected toast.
 */
package com.solnovan.P2PCam264;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.Monitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实时画面：Monitor显示摄像头0通道的画面，滑动画面转动云台，双指缩放；可以截图(存到Snapshot/UID)、
 * 录像(存到solnovanRecord/UID)、开关声音。返回时把最后一帧作为列表的截图交回；删除时返回结果1。
 */
public class LiveViewActivity extends BaseActivity implements View.OnClickListener, CameraListener {

    /**
     * All streaming, snapshot, recording and audio calls on this screen use channel 0.
     */
    private static final int CHANNEL = 0;

    private MyCamera mCamera;
    /**
     * List row matched the same way as the camera. It supplies the nickname and channel index that
     * quit returns, and may be null.
     */
    private DeviceInfo mDevice;
    private Monitor monitor;
    private TextView recordTv;
    private TextView audioTv;
    private String devUID;
    private String devUUID;
    /**
     * Kept in a field because the camera reports completion later through OnSnapshotComplete,
     * which reads the path from here.
     */
    private String snapshotPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view);
        Bundle bundle = getIntent().getExtras();
        devUID = bundle.getString("dev_uid");
        devUUID = bundle.getString("dev_uuid");
        for (MyCamera camera : MyCameraActivity.CameraList) {
            if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                break;
            }
        }
        for (DeviceInfo device : MyCameraActivity.DeviceList) {
            if (devUUID.equalsIgnoreCase(device.UUID) && devUID.equalsIgnoreCase(device.UID)) {
                mDevice = device;
                break;
            }
        }
        ((TextView) findViewById(R.id.title_tv)).setText(bundle.getString("dev_nickname"));
        monitor = (Monitor) findViewById(R.id.monitor);
        recordTv = (TextView) findViewById(R.id.record_tv);
        audioTv = (TextView) findViewById(R.id.audio_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.snapshot_tv).setOnClickListener(this);
        recordTv.setOnClickListener(this);
        audioTv.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);
        LogUtil.i("LiveViewActivity/onCreate-->" + mCamera);
        if (mCamera != null) {
            mCamera.SetCameraListener(this);
            monitor.setMaxZoom(3.0f);
            monitor.attachCamera(mCamera, CHANNEL);
            mCamera.startShow(CHANNEL);
            // The audio label names the next action. When sound was left on and the channel is
            // still listening, it offers turning audio off.
            if (mCamera.LastAudioMode == 1 && mCamera.isListening(CHANNEL)) {
                audioTv.setText(R.string.txt_audio_off);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                quit();
                break;
            case R.id.snapshot_tv:
                snapshot();
                break;
            case R.id.record_tv:
                record();
                break;
            case R.id.audio_tv:
                audio();
                break;
            case R.id.delete_tv:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tips_remove_camera_confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleanup runs only after confirmation; cancelling the dialog
                                // leaves the stream and any recording running.
                                stopCamera();
                                Intent data = new Intent();
                                data.putExtra("dev_uuid", devUUID);
                                data.putExtra("dev_uid", devUID);
                                setResult(MyCameraActivity.REQUEST_CODE_CAMERA_EDIT_DELETE_OK, data);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }

    private static String now(String pattern) {
        // Uses Locale.US so the digits in file names stay ASCII whatever the device language.
        // "yyyyMMdd_HHmmss" yields 8 date digits, an underscore and 6 time digits.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private void snapshot() {
        // Without a connected channel 0 there is no frame to save, so the user gets the
        // disconnected toast instead.
        if (mCamera == null || !mCamera.isChannelConnected(CHANNEL)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.connstus_disconnect));
            return;
        }
        // The file goes under Snapshot/ and the camera UID on external storage, named IMG_ plus
        // the timestamp and .jpg.
        snapshotPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + devUID
                + "/IMG_" + now("yyyyMMdd_HHmmss") + ".jpg";
        mCamera.snapshot(snapshotPath);
    }

    /** 摄像头存好截图后在接收线程回调 */
    @Override
    public void OnSnapshotComplete() {
        // Copies the field before posting, so the database row gets the path held when the
        // callback ran.
        final String path = snapshotPath;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The database insert and the toast run on the UI thread; the row stores the UID,
                // the path and the completion time.
                MainApplication.getInstance().databaseManager.addSnapshot(devUID, path, System.currentTimeMillis());
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_snapshot_ok));
            }
        });
    }

    private void record() {
        if (mCamera == null) {
            return;
        }
        // A running recording is always stopped first, even if the channel has since dropped; a
        // new one starts only while channel 0 is connected.
        if (mCamera.isRecording()) {
            File file = mCamera.stopRecording();
            recordTv.setText(R.string.txt_record);
            LogUtil.i("LiveViewActivity/record-->" + file);
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_record_saved));
        } else if (mCamera.isChannelConnected(CHANNEL)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solnovanRecord/" + devUID
                    + "/" + now("yyyyMMdd_HHmmss") + ".mp4";
            // The label changes only when the camera reports the recording started; on failure it
            // keeps offering to record.
            if (mCamera.startRecording(path)) {
                recordTv.setText(R.string.txt_record_stop);
            }
        }
    }

    private void audio() {
        if (mCamera == null) {
            return;
        }
        if (mCamera.isListening(CHANNEL)) {
            mCamera.stopListening(CHANNEL);
            // LastAudioMode lives on the shared camera, so the next live view of this camera shows
            // the matching label.
            mCamera.LastAudioMode = 0;
            audioTv.setText(R.string.txt_audio_on);
        } else {
            mCamera.startListening(CHANNEL);
            mCamera.LastAudioMode = 1;
            audioTv.setText(R.string.txt_audio_off);
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // Recording ends before listening and showing stop, and the monitor is detached last.
            if (mCamera.isRecording()) {
                mCamera.stopRecording();
            }
            mCamera.stopListening(CHANNEL);
            mCamera.stopShow(CHANNEL);
            monitor.deattachCamera();
        }
    }

    /** 返回列表：带回最后一帧画面和通道 */
    private void quit() {
        // The frame is taken before stopCamera stops the stream.
        Bitmap frame = mCamera == null ? null : mCamera.getSnapshot(CHANNEL);
        stopCamera();
        Bundle extras = new Bundle();
        extras.putString("dev_uuid", devUUID);
        extras.putString("dev_uid", devUID);
        extras.putString("dev_nickname", mDevice == null ? "" : mDevice.NickName);
        // A missing or recycled frame just leaves the snapshot extra out; otherwise the frame is
        // JPEG-compressed at quality 80.
        if (frame != null && !frame.isRecycled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            extras.putByteArray("snapshot", out.toByteArray());
        }
        // OriginallyChannelIndex carries the row's channel index, or 0 without a row;
        // camera_channel and MonitorIndex are always 0.
        int channel = mDevice == null ? CHANNEL : mDevice.ChannelIndex;
        extras.putInt("camera_channel", CHANNEL);
        extras.putInt("MonitorIndex", 0);
        extras.putInt("OriginallyChannelIndex", channel);
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press goes through quit so the result is set; repeat events from a held key
        // fall to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
