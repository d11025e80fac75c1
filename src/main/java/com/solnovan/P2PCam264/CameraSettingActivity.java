/*
 * Settings screen for one network camera: it finds the device record and the live camera object in
 * MyCameraActivity's static lists, shows name, place, version, id and connection state, and lets
 * the user rename, change place, change password, reconnect, open sub-settings or delete. Camera
 * callbacks from IRegisterIOTCListener forward control replies into the handler field, so views
 * are updated on the thread that built the activity, while the delete request's server reply lands
 * in mHandler. Name and place edits write into cameraModel and set the reconnect flag, and quit
 * returns cameraModel with REQUEST_CODE_CAMERA_EDIT_DATA_OK only when that flag is set. A
 * successful password change or delete finishes the screen with its own result instead. The
 * listener is registered in onCreate and removed again in quit and onDestroy.
 */
package com.solnovan.P2PCam264;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.CameraModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

@SuppressWarnings("all")
public class CameraSettingActivity extends BaseActivity implements IRegisterIOTCListener{

    /**
     * Request code used only for MoreSettingActivity, so onActivityResult can tell its reply apart
     * and read need_reconnect from it.
     */
    private final static int REQUEST_CODE_ADVANCED = 0;

    /**
     * Live camera whose UUID and UID match the extras; it stays null when no entry in
     * MyCameraActivity.CameraList matches, and the click, reconnect and quit paths check for that.
     */
    private MyCamera mCamera = null;
    /**
     * Shared device record from MyCameraActivity.DeviceList, supplying UID, view credentials, DBID
     * and online status; a rename writes NickName into it in place.
     */
    private DeviceInfo mDevice = null;
    /**
     * Needs reconnect: set by a name change, a place change or a MoreSettingActivity result, and
     * read only by quit to decide whether to hand cameraModel back.
     */
    private boolean reconnect = false;//需要重连
    /**
     * Model passed in as args1; name, place and password edits are written into it and it is
     * returned to the caller as args1.
     */
    private CameraModel cameraModel;
    /**
     * Loading indicator, created on the first password submit and reused afterwards; the 819 case
     * in handler dismisses it.
     */
    private KProgressHUD mDialog;

    private TextView nameTV,areaTV,versionTV,uuidTV,onlineTV;

    /**
     * Receives server replies from OkHttpManager; what 1 carries the JSON string returned for the
     * delete request made in appCameraDelete.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json;
            switch (msg.what) {
                case 1://删除摄像头
                    json = (String) msg.obj;
                    LogUtil.i("CameraSettingActivity/handleMessage2-->" + json);
                    // A parsed status of 1 is treated as failure here: the server's message is
                    // shown and the screen stays open; any other value counts as a successful
                    // delete.
                    if (JsonUtil.parseJsonInt(json) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    }else {
                        // The removed camera's uuid and uid go back with
                        // REQUEST_CODE_CAMERA_EDIT_DELETE_OK so the calling list can identify
                        // which entry was deleted.
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uuid", mDevice.UUID);
                        bundle.putString("dev_uid", mDevice.UID);
                        Intent data = new Intent();
                        data.putExtras(bundle);
                        setResult(MyCameraActivity.REQUEST_CODE_CAMERA_EDIT_DELETE_OK, data);
                        finish();
                    }
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.data_acquisition_failed));
                    break;
            }
        }
    };

    /**
     * Sends a DELETE to the delete URL with the id appended as a path segment, for example id 42
     * gives ".../42"; the reply is posted to mHandler with what 1.
     */
    private void appCameraDelete(String id) {
        LogUtil.i("CameraSettingActivity/appCameraDelete-->" + id);
        OkHttpManager.getInstance().delete(URLSet.url_security_AppCameraDelete + "/" + id, mHandler, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("CameraSettingActivity/onActivityResult-->" + requestCode);
        LogUtil.i("CameraSettingActivity/onActivityResult-->" + resultCode);
        switch (requestCode) {

            // need_reconnect is assigned, not combined, so a false value here clears a true set
            // earlier by a rename or place change.
            case REQUEST_CODE_ADVANCED:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    reconnect = bundle.getBoolean("need_reconnect");
                }
                break;

            default:
                break;
        }
        LogUtil.i("CameraSettingActivity/onActivityResult2-->" + reconnect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        changeStatusBarTextColor(false);

        // The extras must carry dev_uuid, dev_uid and args1; uuid and uid are dereferenced in the
        // comparisons below.
        Bundle bundle = this.getIntent().getExtras();
        String uuid = bundle.getString("dev_uuid");
        String uid = bundle.getString("dev_uid");
        cameraModel = (CameraModel) bundle.getSerializable("args1");
        // The first entry whose UUID and UID both match, ignoring case, wins; with no match
        // mDevice stays null and the name and area rows stay blank.
        for (DeviceInfo device : MyCameraActivity.DeviceList) {
            if (uuid.equalsIgnoreCase(device.UUID) &&
                    uid.equalsIgnoreCase(device.UID)) {
                mDevice = device;
                break;
            }
        }
        for (MyCamera camera : MyCameraActivity.CameraList) {
            if (uuid.equalsIgnoreCase(camera.getUUID()) &&
                    uid.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                // Registering lets connection state and control replies for this camera reach this
                // activity.
                mCamera.registerIOTCListener(this);
                break;
            }
        }

        ImageView backIV = (ImageView)findViewById(R.id.back_iv);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(false);
            }
        });

        nameTV = (TextView)findViewById(R.id.name_tv);
        areaTV = (TextView)findViewById(R.id.area_tv);
        versionTV = (TextView)findViewById(R.id.version_tv);
        uuidTV = (TextView)findViewById(R.id.uuid_tv);
        onlineTV = (TextView)findViewById(R.id.online_tv);
        RelativeLayout nameRel = (RelativeLayout)findViewById(R.id.name_container_rel);
        RelativeLayout areaRel = (RelativeLayout)findViewById(R.id.area_container_rel);
        RelativeLayout passsordRel = (RelativeLayout)findViewById(R.id.password_container_rel);
        RelativeLayout pictureRel = (RelativeLayout)findViewById(R.id.picture_container_rel);
        RelativeLayout eventRel = (RelativeLayout)findViewById(R.id.event_container_rel);
        RelativeLayout videoRel = (RelativeLayout)findViewById(R.id.videotape_container_rel);
        RelativeLayout connectRel = (RelativeLayout)findViewById(R.id.connect_container_rel);
        RelativeLayout moreRel = (RelativeLayout)findViewById(R.id.more_container_rel);
        TextView deleteTV = (TextView)findViewById(R.id.delete_tv);

        nameRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditNameDialog();
            }
        });
        areaRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectIconDialog(5);
            }
        });
        passsordRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password change needs an online device: when the record is known and offline,
                // its Status text is shown instead of the dialog.
                if((mDevice != null) && (!mDevice.Online)) {
                    ToastUtil.showCenterToast(CameraSettingActivity.this,mDevice.Status);
                    return;
                }
                showRevisePwdDialog();
            }
        });
        pictureRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These launchers are blocked only when the device is offline and also has an
                // empty UUID; an offline device with a UUID still opens the sub-screen.
                if((mDevice != null) && (!mDevice.Online) && TextUtils.isEmpty(mDevice.UUID)) {
                    ToastUtil.showCenterToast(CameraSettingActivity.this,mDevice.Status);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_uid", mDevice.UID);
                Intent intent = new Intent();
                intent.setClass(CameraSettingActivity.this, PictureSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        eventRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mDevice != null) && (!mDevice.Online) && TextUtils.isEmpty(mDevice.UUID)) {
                    ToastUtil.showCenterToast(CameraSettingActivity.this, mDevice.Status);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_uid", mDevice.UID);
                Intent intent = new Intent();
                intent.setClass(CameraSettingActivity.this, EventSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        videoRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((mDevice != null) && (!mDevice.Online) && TextUtils.isEmpty(mDevice.UUID)) {
                    ToastUtil.showCenterToast(CameraSettingActivity.this,mDevice.Status);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_uid", mDevice.UID);
                Intent intent = new Intent();
                intent.setClass(CameraSettingActivity.this, VideotapeSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        connectRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reconnect();
            }
        });
        moreRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((mDevice != null) && (!mDevice.Online) && TextUtils.isEmpty(mDevice.UUID)) {
                    ToastUtil.showCenterToast(CameraSettingActivity.this,mDevice.Status);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_uid", mDevice.UID);
                Intent intent = new Intent();
                intent.setClass(CameraSettingActivity.this, MoreSettingActivity.class);
                intent.putExtras(bundle);
                // This is the only sub-screen started for a result, so only it can set reconnect
                // through REQUEST_CODE_ADVANCED.
                startActivityForResult(intent,REQUEST_CODE_ADVANCED);
            }
        });
        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        // The id row shows the uid extra, not the uuid.
        uuidTV.setText(uid);
        if(mDevice != null) {
            nameTV.setText(mDevice.NickName);
            // The place name comes from the PlaceModel whose Id equals
            // cameraModel.ApplicationPlaceId; with no match the area row stays empty.
            for(PlaceModel model : MainApplication.getInstance().placeModels) {
                if(model.Id.equals(cameraModel.ApplicationPlaceId)) {
                    areaTV.setText(model.PlaceName);
                    break;
                }
            }
        }
        if(mCamera != null){
            // Status reflects channel 0 at the moment the screen opens; receiveChannelInfo
            // replaces it as the connection state changes.
            onlineTV.setText(mCamera.isChannelConnected(0) ? R.string.connstus_connected : R.string.connstus_disconnect);
            // Asks the camera for device info on channel 0 under type 816; control replies come
            // back through receiveIOCtrlData into handler.
            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        }
        LogUtil.i("CameraSettingActivity/onCreate-->" + uuid);
        LogUtil.i("CameraSettingActivity/onCreate-->" + uid);
        LogUtil.i("CameraSettingActivity/onCreate-->" + mDevice);
        LogUtil.i("CameraSettingActivity/onCreate-->" + cameraModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending server replies so a late delete result cannot call setResult or finish
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("CameraSettingActivity/onKeyDown-->" + keyCode);
        // Only the first press of Back, not auto-repeats, goes through quit, so the result is set
        // before the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 获取设备版本号
     */
    private String getVersion(int version) {
        byte[] bytes = new byte[4];
        StringBuffer buffer = new StringBuffer();
        bytes[3] = (byte) version;
        bytes[2] = (byte) (version >>> 8);
        bytes[1] = (byte) (version >>> 16);
        bytes[0] = (byte) (version >>> 24);
        // Masking with 0xFF undoes sign extension, so a byte holding 0xFF prints as 255 rather
        // than -1.
        return buffer.append(bytes[0] & 0xFF).append('.').append(bytes[1] & 0xFF).append('.').append(bytes[2] & 0xFF).append('.').append(bytes[3] & 0xFF).toString();
    }

    private void quit(boolean fromUser) {
        LogUtil.i("CameraSettingActivity/quit-->" + reconnect);
        // Unregistering first stops camera callbacks from touching views once finish has been
        // requested.
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);

        // Without the flag no result is set and the caller gets the default cancelled result, so
        // unsaved nothing is reported back.
        if (reconnect) {
            Intent data = new Intent();
            data.putExtra("args1", cameraModel);
            setResult(MyCameraActivity.REQUEST_CODE_CAMERA_EDIT_DATA_OK, data);
        }

        finish();
    }

    /**
     * Restarts the session from scratch: disconnect, connect by UID, start channel 0 with the view
     * account and password, then queue the device-info, stream, audio-format and time-zone
     * requests on that channel.
     */
    private void reconnect() {
        if(mCamera == null)
            return;
        // Stays "connecting" until receiveChannelInfo reports the next state for this camera.
        onlineTV.setText(R.string.connstus_connecting);
        mCamera.disconnect();
        mCamera.connect(mDevice.UID);
        mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
        mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        mCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        mCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, final int state)
    {
        LogUtil.i("CameraSettingActivity/receiveChannelInfo-->");
        // Only the camera this screen registered with changes the status text.
        if (mCamera == camera) {
            // The callback is not assumed to be on the UI thread, so the text change is posted
            // with runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Maps states 1 to 6 and 8 to status strings; any other state, such as 7,
                    // leaves the current text unchanged.
                    if (state == 2) {
                        onlineTV.setText(R.string.connstus_connected);
                    }else if (state == 1) {
                        onlineTV.setText(R.string.connstus_connecting);
                    }else if (state == 3) {
                        onlineTV.setText(R.string.connstus_disconnect);
                    }else if (state == 4) {
                        onlineTV.setText(R.string.connstus_unknown_device);
                    }else if(state == 5) {
                        onlineTV.setText(R.string.connstus_wrong_password);
                    }else if(state == 6) {
                        onlineTV.setText(R.string.connection_timeout);
                    }else if(state == 8) {
                        onlineTV.setText(R.string.connstus_connection_failed);
                    }

                }
            });
        }
    }

    /**
     * This screen shows no video, so the frame callbacks here and below only log.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
        LogUtil.i("CameraSettingActivity/receiveFrameData-->");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] frameData, int frameLength, int frameNumber, byte[] frameInfo, boolean isIFrame, int codecId) {
        LogUtil.i("CameraSettingActivity/receiveFrameDataForMediaCodec-->");
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {
        LogUtil.i("CameraSettingActivity/receiveFrameInfo-->");
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] data) {
        LogUtil.i("CameraSettingActivity/receiveIOCtrlData-->" + camera.toString());
        // Packs channel and payload into a Bundle and uses the control type as what, so handler
        // can switch on the type on its own thread.
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        bundle.putByteArray("data", data);
        Message message = this.handler.obtainMessage();
        message.what = ioCtrlType;
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtil.i("CameraSettingActivity/receiveSessionInfo-->");
    }

    private boolean isFull = true;

    /**
     * Handles camera control replies forwarded by receiveIOCtrlData, keyed by control type.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            St_SInfo sInfo = new St_SInfo();
            // Dereferences mCamera, which holds because this listener is registered only after
            // mCamera was found in onCreate.
            IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), sInfo);
            switch (msg.what) {
                case 817:
                    LogUtil.i("CameraSettingActivity/handleMessage-->963258");
                    byte[] firstBlock = new byte[16];
                    byte[] secondBlock = new byte[16];
                    // The 817 payload must be at least 36 bytes: two 16-byte blocks followed by a
                    // version int at offset 32.
                    System.arraycopy(data, 0, firstBlock, 0, 16);
                    System.arraycopy(data, 16, secondBlock, 0, 16);
                    int versionValue = Packet.byteArrayToInt_Little(data, 32);
                    versionTV.setText(getVersion(versionValue));
                    break;
                case 819:
                    LogUtil.i("CameraSettingActivity/handleMessage-->123456");
                    if(mDialog.isShowing())
                        mDialog.dismiss();
                    // A first byte of 0 is treated as success: the new password from
                    // cameraModel.DevPwd and the current nickname are saved under the device's
                    // DBID and the model goes back with REQUEST_CODE_CAMERA_EDIT_DATA_OK; any
                    // other value only closes the loading indicator.
                    if(data[0] == 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_modify_security_code_ok));
                        MainApplication.getInstance().databaseManager.updateDeviceInfoByDBID(mDevice.DBID,
                                mDevice.UID, cameraModel.DevNickName, "", "",
                                mDevice.View_Account, cameraModel.DevPwd, mDevice.EventNotification,
                                mDevice.ChannelIndex);
                        Intent result = new Intent();
                        result.putExtra("args1", cameraModel);
                        setResult(MyCameraActivity.REQUEST_CODE_CAMERA_EDIT_DATA_OK, result);
                        finish();
                    }
                    break;
                // Type 20482 is recognised but only logged.
                case 20482:
                    LogUtil.i("CameraSettingActivity/handleMessage-->960258");
                    break;
            }
        }
    };

    //更改摄像头名称
    private void showEditNameDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText contentET = (EditText) cardView.findViewById(R.id.content_et);
        titleTV.setText("摄像头名称");
        contentET.setHint("请输入摄像头名称");
        // The field starts with the name currently shown, trimmed.
        contentET.setText(nameTV.getText().toString().trim());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        TextView cancelTV = (TextView) cardView.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) cardView.findViewById(R.id.confirm_tv);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = contentET.getText().toString().trim();
                // An empty entry keeps the dialog open; an entry equal to the shown name closes it
                // without any change.
                if (TextUtils.isEmpty(value))
                    return;
                dialog.dismiss();
                if(value.equals(nameTV.getText().toString()))
                    return;
                // Any real change marks the model for return, even one that differs only in letter
                // case.
                reconnect = true;
                // The device record and database are updated only when the name differs ignoring
                // case, so a case-only rename changes the display and cameraModel but not the
                // stored record.
                if (!value.equalsIgnoreCase(mDevice.NickName)) {
                    mDevice.NickName = value;
                    MainApplication.getInstance().databaseManager.updateDeviceInfoByDBID(mDevice.DBID,
                            mDevice.UID, value, "", "",
                            mDevice.View_Account, mDevice.View_Password, mDevice.EventNotification,
                            mDevice.ChannelIndex);
                }
                nameTV.setText(value);
                cameraModel.DevNickName = value;
            }
        });
    }

    //修改密码
    private void showRevisePwdDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.revise_password_dialog_cv, null);
        final EditText oldpwdET = (EditText) cardView.findViewById(R.id.old_pwd_et);
        final ImageView eyeIV1 = (ImageView)cardView.findViewById(R.id.eye_iv1);
        final EditText newpwdET = (EditText) cardView.findViewById(R.id.new_pwd_et);
        final ImageView eyeIV2 = (ImageView)cardView.findViewById(R.id.eye_iv2);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        oldpwdET.setTag(false);
        // Both fields start masked; the default typeface is set after the password input type so
        // the text keeps the normal font, and each eye icon toggles its own field through
        // ViewUtil.changeTextModel.
        oldpwdET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        oldpwdET.setTypeface(Typeface.DEFAULT);

        newpwdET.setTag(false);
        newpwdET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newpwdET.setTypeface(Typeface.DEFAULT);

        eyeIV1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.changeTextModel(oldpwdET,eyeIV1);
            }
        });
        eyeIV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.changeTextModel(newpwdET,eyeIV2);
            }
        });

        TextView cancelTV = (TextView) cardView.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) cardView.findViewById(R.id.confirm_tv);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldpwdET.getText().toString().trim();
                String newPwd = newpwdET.getText().toString().trim();
                // Empty fields keep the dialog open with no message.
                if (TextUtils.isEmpty(oldPwd))
                    return;
                if (TextUtils.isEmpty(newPwd))
                    return;
                // The old password is checked locally against View_Password ignoring case, so
                // "Abc" matches "abc"; a new password equal to the old one ignoring case is also
                // refused.
                if(!oldPwd.equalsIgnoreCase(mDevice.View_Password)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_old_password_is_wrong));
                    return;
                }
                if(oldPwd.equalsIgnoreCase(newPwd)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_new_passwords_do_match));
                    return;
                }
                dialog.dismiss();
                LogUtil.i("CameraSettingActivity/onClick11-->");
                LogUtil.i("CameraSettingActivity/onClick22-->");
                // The new password is stored in the model before the camera answers; the handler's
                // 819 case persists it, and with no camera only the model changes.
                cameraModel.DevPwd = newPwd;
                if(mCamera != null) {
                    LogUtil.i("CameraSettingActivity/onClick11-->85296");
                    // One loading indicator is created once and reused for later attempts.
                    if (mDialog == null) {
                        mDialog = LoadingDialog.showDialog(CameraSettingActivity.this, "");
                    }
                    mDialog.show();
                    // Sends the set-password request under type 818 on channel 0 with the old and
                    // new values.
                    mCamera.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));
                }
            }
        });
    }

    //更选分类图标
    private void showSelectIconDialog(int type) {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.icon_rv);
        // The adapter is built for the given type, 5 from the area row, and shown as a 4-column
        // grid.
        final IconAdapter adapter = new IconAdapter(type);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // The clicked position is used directly as an index into placeModels, so the
                // adapter must list places in that same order.
                String id = MainApplication.getInstance().placeModels.get(position).Id;
                // Choosing the current place closes the sheet without setting reconnect.
                if (id.equals(cameraModel.ApplicationPlaceId))
                    return;
                reconnect = true;
                for(PlaceModel model : MainApplication.getInstance().placeModels) {
                    if(model.Id.equals(id)) {
                        areaTV.setText(model.PlaceName);
                        break;
                    }
                }
                // The new place id is only stored in the model; it reaches the caller through
                // quit.
                cameraModel.ApplicationPlaceId = id;
            }
            @Override
            public void onLongClick(int position) {

            }
        });
        dialog.setContentView(view);
        // The sheet sits at the bottom, full screen width and half its height, for example 1080 by
        // 960 on a 1080 by 1920 screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(lp);
        dialog.show();
    }

    //确定删除
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        // The confirm dialog cannot be dismissed by Back or an outside tap; only its buttons close
        // it.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        final TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        messageTV.setText(getString(R.string.tips_remove_camera_confirm));
        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) dialog.findViewById(R.id.confirm_tv);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Starts the server delete for the model's Id; mHandler's what 1 case then
                // finishes the screen or shows the server's message.
                appCameraDelete(cameraModel.Id);
            }
        });
    }
}
