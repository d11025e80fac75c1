/*
 * Reads and changes the recording mode of a camera from the shared list, always on channel 0.
 * onCreate finds the camera by UUID and UID, registers for its replies and sends a get request.
 * receiveIOCtrlData hands every reply to the main-thread handler, which shows the mode for get and
 * set replies. Choosing an item in the dialog stores the index locally and sends a set request.
 * Without a matching camera, nothing is sent and no replies arrive.
 */
package com.solnovan.P2PCam264;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * 摄像头的录像设置：录像方式(不录像、全时录像、报警录像)
 */
public class VideotapeSettingActivity extends BaseActivity implements IRegisterIOTCListener {

    private MyCamera mCamera;
    /**
     * Labels from the record_type array. A mode value is used as an index into it, so the array's
     * length bounds the accepted values.
     */
    private String[] recordTypes;
    /**
     * Index of the mode currently shown; it starts at 0 and changes only on a valid get reply or a
     * user choice.
     */
    private int recordType = 0;
    private TextView recordTv;
    private AlertDialog alertDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message carries the raw reply bytes, including types this handler ignores.
            byte[] data = (byte[]) msg.obj;
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP:
                    if (data.length >= 8) {
                        // The mode is the little-endian int at offset 4, so at least 8 bytes are
                        // needed. With three labels, a value of 5 is ignored and the previous
                        // index stays.
                        int type = Packet.byteArrayToInt_Little(data, 4);
                        if (type >= 0 && type < recordTypes.length) {
                            recordType = type;
                        }
                    }
                    // Runs even when the reply was short or out of range, so the label then
                    // repeats the current index.
                    recordTv.setText(recordTypes[recordType]);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_RESP:
                    // The set reply's content is not read; the label shows the index already
                    // stored when the user chose it.
                    recordTv.setText(recordTypes[recordType]);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotape_setting);
        changeStatusBarTextColor(false);
        Bundle bundle = getIntent().getExtras();
        String uuid = bundle.getString("dev_uuid");
        String uid = bundle.getString("dev_uid");
        recordTypes = getResources().getStringArray(R.array.record_type);
        for (MyCamera camera : MyCameraActivity.CameraList) {
            if (uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        recordTv = (TextView) findViewById(R.id.record_tv);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.record_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordDialog();
            }
        });
        if (mCamera != null) {
            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued replies so none update the label after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
    }

    private void showRecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        builder.setSingleChoiceItems(recordTypes, recordType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses on the first tap, so each choice sends exactly one set request.
                alertDialog.dismiss();
                LogUtil.i("VideotapeSettingActivity/onClick-->" + which);
                // The index is stored before any reply arrives, so the label shows the choice
                // without checking the camera's answer.
                recordType = which;
                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, which));
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_zoom);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        handler.obtainMessage(type, data).sendToTarget();
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo,
                                              byte[] frameInfo, boolean isIFrame, int codecId) {
    }
}
