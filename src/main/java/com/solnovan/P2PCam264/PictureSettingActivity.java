/*
 * Screen for reading and changing a camera's infrared lamp mode. onCreate finds the matching
 * MyCamera and DeviceInfo in MyCameraActivity's shared lists, registers this activity as the
 * camera's listener and sends a query command. Replies arrive in receiveIOCtrlData, which packs
 * each one into a Message for the Handler, so the TextView is updated on the thread that created
 * the Handler. The state field is shared: the query reply and the dialog both write it, and the
 * handler displays it. The listener is removed when the back button is pressed and again in
 * onDestroy.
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

/**
 *    图像设置的界面
 */
public class PictureSettingActivity extends BaseActivity implements IRegisterIOTCListener {

    // 当前的状态
    private int state = 0;
    // 红外灯状态数组
    private String[] states;
    // 弹窗
    private AlertDialog alertDialog;
    // 红外灯设置的状态
    private TextView stateTV;
    // 当前摄像头
    private MyCamera mCamera;
    // 当前的设备信息
    private DeviceInfo mDevice;

    /**
     *  在UI线程处理摄像头返回的命令
     */
    private Handler handler = new Handler() {
        // Switches on msg.what, the command type copied in receiveIOCtrlData; the payload bytes
        // come from the bundle.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            bundle.getInt("avChannel");
            byte[] text = bundle.getByteArray("data");
            St_SInfo strtSsession = new St_SInfo();
            int ret = IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), strtSsession);
            switch (msg.what) {
                // 红外灯状态的返回
                case 16399: {
                    // Ignores an empty payload or a first byte that is not a valid index into
                    // states. Java bytes are signed, so raw values of 128 and above appear
                    // negative and are rejected too. For example, with three entries a byte of 1
                    // selects states[1], while 3 is ignored.
                    if (text == null || text.length < 1 || text[0] < 0 || text[0] >= states.length) {
                        break;
                    }
                    // 当前的状态
                    state = text[0];
                    LogUtil.i("PictureSettingActivity/handleMessage1-->"+state);
                    // 设置文本框中的红外灯状态
                    stateTV.setText(states[state]);
                    break;
                }
                // 红外灯设置的返回
                case 16401: {
                    // The reply payload is not read; this shows the state that the dialog already
                    // assigned when the choice was made.
                    LogUtil.i("PictureSettingActivity/handleMessage2-->"+state);
                    // 设置文本框中的红外灯状态
                    stateTV.setText(states[state]);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 弹出设置红外灯的弹窗
     */
    private void showInfraredLampSetDialog(){
        // The single-choice list preselects the current state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        // 设置单选列表
        builder.setSingleChoiceItems(states, state, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // 关闭对话框
                alertDialog.dismiss();
                LogUtil.i("PictureSettingActivity/onClick-->"+which);
                // Updated locally before the camera confirms, so the set reply can display it.
                state = which;
                // 修改红外灯
                if (mCamera != null) {
                    // Sends on channel 0, with the chosen index encoded by parseContent.
                    mCamera.sendIOCtrl(0,
                            16400,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(which));
                }
            }
        });
        // 创建弹窗
        alertDialog = builder.create();
        // 显示弹窗
        alertDialog.show();
        // 获取弹窗的窗口
        Window window = alertDialog.getWindow();
        // 设置属性
        window.setWindowAnimations(R.style.dialog_zoom);   //dialog出现方式

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_setting);
        changeStatusBarTextColor(false);
        // 获取设备的uuid
        Bundle bLink = getIntent().getExtras();
        // Assumes the starting intent carries extras containing both dev_uuid and dev_uid.
        String dev_uuid = bLink.getString("dev_uuid");
        // 获取设备的uid
        String dev_uid = bLink.getString("dev_uid");
        // 获取红外灯数组
        states = getResources().getStringArray(R.array.infrared_lamp);
        LogUtil.i("PictureSettingActivity/onCreate-->"+dev_uuid);
        LogUtil.i("PictureSettingActivity/onCreate-->"+dev_uid);
        // 通过uid和uuid获取摄像头
        for(MyCamera myCamera : MyCameraActivity.CameraList){
            if( dev_uuid.equalsIgnoreCase(myCamera.getUUID()) && dev_uid.equalsIgnoreCase(myCamera.getUID()) ){
                mCamera = myCamera;
                // 数据返回的回调监听
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        // The device record is looked up with the same matching rule, independently of the camera.
        for(DeviceInfo device : MyCameraActivity.DeviceList){
            if( dev_uuid.equalsIgnoreCase(device.UUID) && dev_uid.equalsIgnoreCase(device.UID) ){
                mDevice = device;
                break;
            }
        }
        // 返回按钮的点击事件
        ImageView back_btn = (ImageView)findViewById(R.id.back_iv);
        // Unregistering here and again in onDestroy keeps this activity from receiving callbacks
        // after it closes.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCamera != null) {
                    // 取消回调监听
                    mCamera.unregisterIOTCListener(PictureSettingActivity.this);
                }
                finish();
            }
        });
        // 红外灯设置的框
        RelativeLayout infrared_lamp_container_rel = (RelativeLayout)findViewById(R.id.infrared_lamp_container_rel);
        // 红外灯设置的状态
        stateTV = (TextView) findViewById(R.id.state_tv);
        // 红外灯框的点击事件
        infrared_lamp_container_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfraredLampSetDialog();
            }
        });
        LogUtil.i("PictureSettingActivity/onCreate-->"+mCamera);
        // The query is sent only when a camera was found; its reply reaches the handler through
        // receiveIOCtrlData.
        if(mCamera != null) {
            // 请求红外灯状态，结果在回调方法中返回
            mCamera.sendIOCtrl(
                    0,
                    16398,
                    com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetBrightReq.parseContent(0)
                    );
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
            // 取消回调监听
            mCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    /**
     * Empty callbacks required by IRegisterIOTCListener; only IO control replies are used on this
     * screen.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int i, int i1) {

    }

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
    public void receiveSessionInfo(Camera camera, int i) {

    }

    /**
     *   回调方法会执行,传回命令
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.i("PictureSettingActivity/receiveIOCtrlData-->"+camera);
        LogUtil.i("PictureSettingActivity/receiveIOCtrlData-->"+avChannel);
        LogUtil.i("PictureSettingActivity/receiveIOCtrlData-->"+avIOCtrlMsgType);
        // The Bundle carries the channel and the raw payload, and msg.what holds the message type
        // that the handler switches on.
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        // Hands the reply over to the Handler's thread instead of touching views from the
        // callback's thread.
        handler.sendMessage(msg);
    }
}
