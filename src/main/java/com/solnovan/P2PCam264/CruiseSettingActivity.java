/*
 * Lets the user pick a cruise speed for one connected camera and sends it over the camera's
 * IO-control channel. onCreate finds the camera by matching both UUID and UID, registers this
 * activity as its listener and sends a request. Replies arrive in receiveIOCtrlData, which
 * forwards them to handler so the speed label is updated on the handler's thread. The speed field
 * is an index into the speed_type array, set both by the dialog, which sends a new value, and by
 * the handler, which stores the value the camera reports.
 */
package com.solnovan.P2PCam264;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.St_SInfo;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;

public class CruiseSettingActivity extends BaseActivity implements IRegisterIOTCListener {
    private AlertDialog alertDialog;
    private MyCamera mCamera;
    private DeviceInfo mDevice;
    private String [] speeds;
    /**
     * Index into speeds; it starts at 0 and every value written to it stays inside the array's
     * bounds.
     */
    private int speed = 0;
    private TextView speedTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cruise_setting);
        changeStatusBarTextColor(false);
        Bundle extras = getIntent().getExtras();
        String dev_uuid = extras.getString("dev_uuid");
        String dev_uid = extras.getString("dev_uid");

        speeds = getResources().getStringArray(R.array.speed_type);

        LogUtil.i("CruiseSettingActivity/onCreate-->" + dev_uuid);
        LogUtil.i("CruiseSettingActivity/onCreate-->" + dev_uid);
        // Both UUID and UID must match, ignoring case; if no camera matches, mCamera stays null
        // and no request is sent.
        for (MyCamera camera : MyCameraActivity.CameraList) {
            if (dev_uuid.equalsIgnoreCase(camera.getUUID()) && dev_uid.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        for (DeviceInfo device : MyCameraActivity.DeviceList) {
            if (dev_uuid.equalsIgnoreCase(device.UUID) && dev_uid.equalsIgnoreCase(device.UID)) {
                mDevice = device;
                break;
            }
        }


        ImageView backIV = (ImageView) findViewById(R.id.back_iv);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCamera != null) {
                    // Unregistering here stops further replies before finish, and onDestroy
                    // unregisters again.
                    mCamera.unregisterIOTCListener(CruiseSettingActivity.this);
                }
                CruiseSettingActivity.this.finish();
            }
        });

        RelativeLayout speedRL = (RelativeLayout) findViewById(R.id.speed_container_rel);
        speedTV = (TextView) findViewById(R.id.speed_tv);

        speedRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeedSetDialog();
            }
        });

        if (mCamera != null) {
            speedRL.setEnabled(true);
            mCamera.sendIOCtrl(0, 32786, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created on the main thread, so its messages are handled there and can safely touch speedTV.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            byte[] data = bd.getByteArray("data");
            int sessionChannel = bd.getInt("sessionChannel", 0);
            St_SInfo sInfo = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), sInfo);
            switch (msg.what) {

                // Shows the speed last chosen locally, without reading anything from the payload.
                case 32785:
                    speedTV.setText(speeds[speed]);
                    break;
                case 32787:
                    // Response layout: int at offset 4, speed at offset 8, int at offset 12
                    if (data == null || data.length < 13) {
                        break;
                    }
                    // Fields are read as single bytes at offsets 4, 8 and 12, so the length check
                    // above keeps index 12 in range.
                    int channel = data[4];
                    int respSpeed = data[8];
                    int type = data[12];
                    // A reported speed outside the array is dropped so speeds[speed] can't go out
                    // of bounds; for example with four entries only 0 to 3 are accepted.
                    if (respSpeed < 0 || respSpeed >= speeds.length) {
                        break;
                    }
                    speed = respSpeed;

                    LogUtil.i("CruiseSettingActivity/handleMessage-->" + speed);
                    speedTV.setText(speeds[speed]);
                    break;

            }
        }
    };

    @Override
    public void receiveFrameData(Camera camera, int i, Bitmap bitmap) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int i, byte[] bytes, int i1, int i2, byte[] bytes1, boolean b, int i3) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int i, long l, int i1, int i2, int i3, int i4) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int i, int i1) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.i("CruiseSettingActivity/receiveIOCtrlData-->" + camera);
        LogUtil.i("CruiseSettingActivity/receiveIOCtrlData-->" + sessionChannel);
        LogUtil.i("CruiseSettingActivity/receiveIOCtrlData-->" + avIOCtrlMsgType);
        Bundle bd = new Bundle();
        bd.putInt("sessionChannel", sessionChannel);
        bd.putByteArray("data", data);
        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int i) {

    }

    private void showSpeedSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        // The list preselects the current speed, and a tap stores the new index at once and sends
        // it before any reply comes back.
        builder.setSingleChoiceItems(speeds, speed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                LogUtil.i("CruiseSettingActivity/onClick-->" + i);
                speed = i;
                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, 32784,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetMotoReq.parseContent(0, 1, speed, 0));
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The window exists only after show, so the zoom animation is set after that call.
        window.setWindowAnimations(R.style.dialog_zoom);
    }
}
