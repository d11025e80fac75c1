/*
 * Lists the user's cameras from a server query, keeps a camera-library session open to each one,
 * and handles the per-row actions: live view, share, delete, photos, log and settings. A query
 * response reaches mHandler. There connectAllCamera turns each server record into a DeviceInfo and
 * a MyCamera, and adds them to the static DeviceList and CameraList so that each position holds
 * the same camera in both. Camera callbacks post status codes and replies to handler, which
 * updates that DeviceInfo and redraws the list. A disconnect or timeout can start a
 * ThreadReconnect that reconnects 30 seconds after startTime. Edits go to the server through
 * appCameraEdit and come back through mHandler, which reconnects the cameras with the new name and
 * password.
 */
package com.dalleren.zhihuichao.camera;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovan.IPCAM_P.CameraListAdapter;
import com.solnovan.IPCAM_P.SearchCameraActivity;
import com.solnovan.P2PCam264.CameraSettingActivity;
import com.solnovan.P2PCam264.DatabaseManager;
import com.solnovan.P2PCam264.DeviceInfo;
import com.solnovan.P2PCam264.EventListActivity;
import com.solnovan.P2PCam264.LiveViewActivity;
import com.solnovan.P2PCam264.MyCamera;
import com.solnovan.P2PCam264.PictureVideoActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.SecurityRecordActivity;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.CameraEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.CameraModel;
import com.dalleren.zhihuichao.util.BitmapUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCameraActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener, CameraListener {

    public static final boolean SupportMultiPage = false;
    public static final boolean SupportEasyWiFiSetting = false;
    public static final boolean SupportDeviceOnCloud = false;
    public static final boolean SupportOnDropbox = false;

    /**
     * Two roles share these codes: request codes for startActivityForResult, and message codes for
     * server replies (0 is the query reply and 1 is the edit reply in mHandler).
     * REQUEST_CODE_CAMERA_EDIT_DELETE_OK is also 1, but onActivityResult compares it to the result
     * code, not the request code, so it does not clash with REQUEST_CODE_CAMERA_VIEW.
     */
    public static final int REQUEST_CODE_CAMERA_ADD = 0;
    public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
    public static final int REQUEST_CODE_CAMERA_VIEW = 1;
    public static final int REQUEST_CODE_CAMERA_HISTORY = 3;
    public static final int REQUEST_CODE_CAMERA_EDIT = 2;
    public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;
    public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
    private static final int REQUEST_CODE_Dropbox_SETTING = 6;
    public static final int REQUEST_CODE_LOGIN = 7;
    public static final int REQUEST_CODE_LOGIN_QUIT = 8;
    private static final int REQUEST_CODE_SHARE = 9;

    public static final int CAMERA_MAX_LIMITS = 4;
    private static final int idCmd_AddCamera = 7000;
    private static final int idCmd_LiveView = 7001;
    /**
     * Request code for the storage permission request in onCreate; checkPermission passes the same
     * value 1.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Static, so the list outlives one screen. onCreate clears it, and the same position in
     * DeviceList describes the same camera. reconnectionCameras, deleteCameraHandler and the row
     * clicks index both lists by one position.
     */
    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
    /**
     * Wrapped in synchronizedList, so single calls on it are synchronized; the for-each loops over
     * it in this class are not, and they run on the main thread.
     */
    public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());

    private String appId;
    private WifiAdmin wifiAdmin;
    private ListView listView;
    /**
     * Server records from the last query reply. modelOf and handler look rows up here by UID, and
     * deletes and edits update this list too.
     */
    private List<CameraModel> cameraModels;
    private CameraListAdapter cameraListAdapter;
    private ResultStateReceiver resultStateReceiver;

    /**
     * Written when a reconnect thread starts and read by every running ThreadReconnect. Each new
     * disconnect or timeout therefore pushes back the 30-second wait of all waiting threads.
     */
    public static long startTime;
    /**
     * Gates the automatic reconnect threads in handler; when false, disconnects and timeouts only
     * update the status.
     */
    public static boolean noResetWiFi = true;
    /**
     * Set by hasReconnect, which connectAllCamera calls once per camera; the first 835 reply then
     * runs reconnectWifi and clears it, so the Wi-Fi step runs once per setting.
     */
    private static boolean doWifiReconnect = false;
    private static boolean mIsAddToCloud = false;
    private static String mCandidateUID = "";
    private static String mCandidateNickName = "";
    private static String mCandidateType = "";
    /**
     * Network name and key kept by setCurrWifi for reconnectWifi; static, so they survive the
     * screen being recreated.
     */
    private static String mCurrWifiPWD = "";
    private static String mCurrWifiSSID = "";
    private WifiManager mWifiManager;
    /**
     * Holds what enableNetwork returned in reconnectWifi; it is false when addNetwork failed and
     * returned -1.
     */
    private boolean mIsSetWifiSeccess;
    /**
     * One configuration reused across calls to reconnectWifi; each call overwrites its SSID and
     * first key.
     */
    private WifiConfiguration mWifiConfiguration = new WifiConfiguration();

    /**
     * Holds only the most recent reconnect thread. Starting a new one replaces the reference, and
     * the older thread keeps running until its own reconnect or the destroyed flag ends it.
     */
    private ThreadReconnect m_threadReconnect = null;
    /** Set at onDestroy; every reconnect thread of this screen then ends. */
    private volatile boolean destroyed = false;
    /**
     * Tells the query reply that it came from pull-to-refresh, so listed cameras are reconnected
     * as well as new ones added.
     */
    private boolean refresh = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 下拉刷新监听器
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("MyCameraActivity/onRefresh-->");
            refresh = true;
            appCameraQuery();
            // mHandler stops the spinner on any message it handles, so this delayed -2 (which
            // falls to default) ends the spinner after 7 seconds even when the server does not
            // answer.
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };

    /**
     * Handles server replies from OkHttpManager, keyed by the what value passed to post: 0 for the
     * camera query, 1 for the edit, -1 for a failed request. A Handler created this way belongs to
     * the looper of the thread that created the activity, the main thread, so touching views here
     * is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so a reply of any kind, the delayed -2 included, stops the
            // pull-to-refresh spinner.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            LogUtil.d("what==========" + msg.what);
            switch (msg.what) {
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case REQUEST_CODE_CAMERA_ADD: //appCameraQuery
                    String data = (String) msg.obj;
                    LogUtil.i("MyCameraActivity/handleMessage1-->" + data);
                    // A non-zero status code from the reply means the request failed; the server's
                    // message is shown and the current list is left as it was.
                    if (JsonUtil.parseJsonInt(data) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(data));
                        return;
                    }
                    cameraModels = JsonUtil.parseDataObject(data, "AppCamera", new TypeToken<List<CameraModel>>() {
                    });
                    // A reply with no AppCamera list becomes an empty list, so the loops below and
                    // in handler work without null checks.
                    if (cameraModels == null) {
                        cameraModels = new ArrayList<>();
                    }
                    if (refresh) {
                        refresh = false;
                        // New cameras join the list; the listed ones reconnect with the fresh list's
                        // names and passwords.
                        connectAllCamera();
                        reconnectionCameras();
                    } else {
                        // A first load only connects. Cameras already listed are skipped inside
                        // connectAllCamera, so they keep their sessions.
                        connectAllCamera();
                    }
                    break;
                case REQUEST_CODE_CAMERA_VIEW: //appCameraEdit
                    String data1 = (String) msg.obj;
                    LogUtil.i("MyCameraActivity/handleMessage2-->" + data1);
                    // Same status check as the query reply: any non-zero code shows the server
                    // message and changes nothing.
                    if (JsonUtil.parseJsonInt(data1) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(data1));
                        return;
                    }
                    CameraModel cameraModel = JsonUtil.parseDataObject(data1, "AppCamera", new TypeToken<CameraModel>() {
                    });
                    // An edit reply without a record stops here, so neither the list nor any
                    // connection changes.
                    if (cameraModel == null) {
                        return;
                    }
                    // The list's record takes the edit, so the next edit starts from it.
                    int listed = cameraModels.indexOf(modelOf(cameraModel.DevUid));
                    if (listed != -1) {
                        cameraModels.set(listed, cameraModel);
                    }
                    // Only the first DeviceInfo with the same UID (exact case) takes the new name
                    // and password; loading makes its row spinner show until the time-zone reply
                    // clears it.
                    for (DeviceInfo deviceInfo : DeviceList) {
                        LogUtil.i("MyCameraActivity/handleMessage-->" + deviceInfo);
                        if (deviceInfo.UID.equals(cameraModel.DevUid)) {
                            deviceInfo.NickName = cameraModel.DevNickName;
                            deviceInfo.View_Password = cameraModel.DevPwd;
                            deviceInfo.loading = true;
                            break;
                        }
                    }
                    // Every camera reconnects, not just the edited one, and each takes the name
                    // and password now held in DeviceList.
                    reconnectionCameras();
                    break;
                default:
                    break;
            }
        }
    };

    /** The server's record of the camera with this UID, whatever its row. */
    private CameraModel modelOf(String uid) {
        // Compares with exact case, unlike handler, which matches UIDs ignoring case. It returns
        // null when no record has the UID, and callers pass that null on.
        for (CameraModel cameraModel : cameraModels) {
            if (cameraModel.DevUid.equals(uid)) {
                return cameraModel;
            }
        }
        return null;
    }

    private void appCameraQuery() {
        LogUtil.i("MyCameraActivity/appCameraQuery-->" + appId);
        // Without an AppId from the intent nothing is posted, so the list stays empty and no reply
        // ever reaches mHandler.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("AppId", appId)
                .build();
        // The what value 0 routes the reply to the first case of mHandler, where connectAllCamera
        // runs.
        OkHttpManager.getInstance().post(body, URLSet.url_security_AppCameraQuery, mHandler, REQUEST_CODE_CAMERA_ADD);
    }

    private void appCameraEdit(CameraModel cameraModel) {
        LogUtil.i("MyCameraActivity/appCameraEdit-->" + cameraModel);
        FormBody body = new FormBody.Builder()
                .add("Id", cameraModel.Id)
                .add("Name", cameraModel.DevNickName)
                .add("Pwd", cameraModel.DevPwd)
                .add("PlaceId", cameraModel.ApplicationPlaceId)
                .add("Channel", String.valueOf(cameraModel.CameraChannel))
                .build();
        // The what value 1 routes the reply to the second case of mHandler, which stores the
        // returned record and reconnects the cameras.
        OkHttpManager.getInstance().post(body, URLSet.url_security_AppCameraEdit, mHandler, REQUEST_CODE_CAMERA_VIEW);
    }

    /**
     * Walks the server records in order. For each record it makes sure a local device row exists,
     * then either updates the DeviceInfo already listed or adds a new DeviceInfo and MyCamera and
     * opens its session. Cameras already listed are not reconnected here; reconnectionCameras does
     * that.
     */
    private void connectAllCamera() {
        for (CameraModel cameraModel : cameraModels) {
            LogUtil.i("MyCameraActivity/connectAllCamera-->" + cameraModel);
            String D_nick = cameraModel.DevNickName;
            String D_uid = cameraModel.DevUid;
            String View_Acc = cameraModel.DevAccount;
            String View_Pwd = cameraModel.DevPwd;
            int notification = cameraModel.EventNotification;
            int channel = Integer.valueOf(cameraModel.CameraChannel);

            // Called once per record, so doWifiReconnect ends up true whenever the list is not
            // empty.
            hasReconnect(true);
            setCandidate(D_uid, D_nick, "IP Camera");
            long did = MainApplication.getInstance().databaseManager.getDeviceIdByUID(D_uid);
            LogUtil.i("MyCameraActivity/connectAllCamera1-->" + did);
            // -1 from getDeviceIdByUID means the UID has no local device row yet. One is added
            // with the view account "admin", and the UID is then assigned to channel 0 of monitor
            // 0 after that slot is cleared with a null UID.
            if (did == -1) {
                did = MainApplication.getInstance().databaseManager.addDevice(D_nick, D_uid, "", "", "admin", View_Pwd, 3, channel, false);
                MainApplication.getInstance().databaseManager.remove_Device_Channel_Allonation_To_MonitorByUID(null, 0, 0);
                MainApplication.getInstance().databaseManager.add_Device_Channel_Allonation_To_MonitorByUID(D_uid, 0, 0);
            }
            LogUtil.i("MyCameraActivity/connectAllCamera2-->" + did);

            // A new MyCamera is built for every record, but for a UID already in DeviceList the
            // loop continues below before using it.
            MyCamera pCamera = new MyCamera(D_nick, D_uid, View_Acc, View_Pwd);
            DeviceInfo device = new DeviceInfo(did, pCamera.getUUID(), D_nick, D_uid, View_Acc, View_Pwd, "", notification, channel, null);
            device.ShowTipsForFormatSDCard = Boolean.valueOf(cameraModel.AskFormatSdcard);

            boolean addNewDevice = true;
            // UIDs are compared with exact case. A match keeps the old DeviceInfo object and its
            // session, and only its name and password change.
            for (DeviceInfo old_device : DeviceList) {
                if (old_device.UID.equals(device.UID)) {
                    addNewDevice = false;
                    // A listed camera keeps its session and takes the server's name and password.
                    old_device.NickName = D_nick;
                    old_device.View_Password = View_Pwd;
                    break;
                }
            }
            if (addNewDevice) {
                device.loading = true;
                DeviceList.add(device);
            } else {
                continue;
            }
            pCamera.registerIOTCListener(this);
            pCamera.SetCameraListener(this);
            // The session must be opened with connect before start opens channel 0 with the view
            // account and password; the requests below go out on that channel.
            pCamera.connect(D_uid);
            pCamera.start(0, View_Acc, View_Pwd);

            // support stream, device info, audio out format, time zone
            pCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
            pCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            pCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            pCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

            pCamera.LastAudioMode = 1;
            pCamera.registerIOTCListener(this);
            boolean isNewCam = true;
            // The same UID is not added twice to CameraList. This holds DeviceList and CameraList
            // at the same length and order when both start empty, as onCreate sets them.
            for (MyCamera camera : CameraList) {
                if (camera.mUID.equals(pCamera.mUID)) {
                    isNewCam = false;
                    break;
                }
            }
            if (isNewCam) {
                CameraList.add(pCamera);
            }
            LogUtil.i("MyCameraActivity/connectAllCamera-->" + device.toString());
            LogUtil.i("MyCameraActivity/connectAllCamera-->" + pCamera.toString());
        }

        // Runs only when at least one camera was handled, so an empty server list starts no
        // notification and no redraw here.
        if (DeviceList.size() > 0 && CameraList.size() > 0) {
            INIT_CAMERA_LIST_OK();
        }
    }

    /**
     * Reconnects every camera in CameraList with the name and password now held in DeviceList. It
     * reads both lists at the same index, so position idx must describe the same camera in both.
     */
    private void reconnectionCameras() {
        LogUtil.i("MyCameraActivity/reconnectionCameras-->");
        for (int idx = 0; idx < CameraList.size(); idx++) {
            DeviceInfo deviceInfo = DeviceList.get(idx);
            deviceInfo.loading = true;

            MyCamera pCamera = CameraList.get(idx);
            pCamera.mName = deviceInfo.NickName;
            pCamera.mPwd = deviceInfo.View_Password;
            // The old session is dropped first, so connect and start open a fresh one that uses
            // the updated password.
            pCamera.disconnect();
            pCamera.connect(deviceInfo.UID);
            pCamera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);

            pCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            pCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
            pCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            pCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

        }
        reflash_Status();
    }

    /**
     * Asks for a new password for a camera that refused the old one. The typed value is written
     * into the given server record and sent with appCameraEdit, and the edit reply then reconnects
     * the cameras.
     */
    private void showSettingPwdDialog(final CameraModel cameraModel) {
        CardView wifiCv = (CardView) LayoutInflater.from(this).inflate(R.layout.setting_password_dialog_cv, null);
        final EditText passwordEt = (EditText) wifiCv.findViewById(R.id.password_et);
        final ImageView eyeIv = (ImageView) wifiCv.findViewById(R.id.eye_iv);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(wifiCv);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        passwordEt.setTag(false);
        // The password variation only takes effect together with TYPE_CLASS_TEXT. Typeface.DEFAULT
        // is set after the input type so that the hidden field keeps the normal font.
        passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordEt.setTypeface(Typeface.DEFAULT);
        eyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.changeTextModel(passwordEt, eyeIv);
            }
        });
        wifiCv.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wifiCv.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEt.getText().toString().trim();
                // An empty or all-space entry does nothing and leaves the dialog open; only a
                // non-empty entry dismisses it.
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                dialog.dismiss();
                LogUtil.i("MyCameraActivity/onClick12-->");
                // Changes the shared record in cameraModels itself, so the new password is in the
                // list even before the server answers.
                cameraModel.DevPwd = password;
                appCameraEdit(cameraModel);
            }
        });
    }

    /**
     * Joins the Wi-Fi network stored by setCurrWifi. The configuration is built with a WEP-style
     * key and no key management; the code reuses an existing network entry when one has the same
     * SSID, and otherwise adds the configuration as a new network.
     */
    private void reconnectWifi() {
        LogUtil.i("MyCameraActivity/reconnectWifi-->" + mCurrWifiSSID);
        // Android expects a quoted SSID in WifiConfiguration, so a network named Home is stored as
        // "Home" with the quotes.
        mWifiConfiguration.SSID = "\"" + mCurrWifiSSID + "\"";

        mWifiConfiguration.wepKeys[0] = "\"" + mCurrWifiPWD + "\"";
        mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

        int existingConfigs;
        List<WifiConfiguration> wificonfiglist = mWifiManager.getConfiguredNetworks();
        // getConfiguredNetworks returns null while Wi-Fi is off; an empty list lets the loop run
        // and the network is then added.
        if (wificonfiglist == null) { // while Wi-Fi is off
            wificonfiglist = new ArrayList<>();
        }
        int flag = -1;
        for (WifiConfiguration wificonfig : wificonfiglist) {
            // Stored SSIDs carry quotes, so the quotes are removed before the compare. A stored
            // "Home" matches mCurrWifiSSID Home.
            if (wificonfig.SSID.replaceAll("\"", "").equals(mCurrWifiSSID)) {
                flag = wificonfig.networkId;
                break;
            }
        }
        // A network not configured yet is added from the configuration built above.
        if (flag == -1) {
            flag = mWifiManager.addNetwork(mWifiConfiguration);
        }
        existingConfigs = flag;
        // The true argument asks the system to disable the other networks, so the device turns to
        // this one. A failed addNetwork gives -1 here, and enableNetwork then returns false.
        mIsSetWifiSeccess = mWifiManager.enableNetwork(existingConfigs, true);
        mWifiManager.setWifiEnabled(true);
    }

    /**
     * Waits until 30 seconds have passed since startTime, then disconnects and reconnects one
     * camera and resends the four requests that connectAllCamera sends. The loop checks the clock
     * in a busy loop and does not sleep.
     */
    class ThreadReconnect extends Thread {
        /**
         * The constructor sets this to false, so a new thread runs until the reconnect succeeds,
         * handler stops it, or the screen ends.
         */
        boolean stopped = true;
        Camera camera = null;
        DeviceInfo deviceInfo = null;

        public ThreadReconnect(Camera camera, DeviceInfo deviceInfo) {
            this.stopped = false;
            this.camera = camera;
            this.deviceInfo = deviceInfo;
            LogUtil.i("MyCameraActivity/ThreadReconnect-->" + camera.toString());
            LogUtil.i("MyCameraActivity/ThreadReconnect-->" + deviceInfo.toString());
        }

        @Override
        public void run() {
            // The screen's end stops the wait too: its cameras are disconnected then.
            while (!this.stopped && !destroyed) {
                // startTime is shared by all threads. A disconnect at t=0 and another at t=20 s
                // both reconnect at about t=50 s, because the second one reset the wait.
                if (System.currentTimeMillis() - MyCameraActivity.startTime > 30000 && camera != null) {
                    try {
                        camera.disconnect();
                        camera.connect(deviceInfo.UID);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);

                        camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                        camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                        camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

                        // Set only when every call above returned without an exception. An
                        // exception keeps the loop running, and it tries again on the next pass,
                        // since 30 seconds have already passed.
                        stopped = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Like the other CONNECTION_STATE_ helpers below, it logs and redraws the list; handler has
     * already written the status fields before calling it.
     */
    private void CONNECTION_STATE_CONNECTED(boolean isSuccess, String UUID) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_CONNECTED-->" + isSuccess + "/" + UUID);
        getSharedPreferences("WiFi Setting", MODE_PRIVATE).getString("wifi_uid", "");
        reflash_Status();
    }

    private void CONNECTION_STATE_DISCONNECTED(boolean isSessionChannelClean) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_DISCONNECTED-->" + isSessionChannelClean);
        reflash_Status();
    }

    private void CONNECTION_STATE_CONNECT_FAILED(boolean nousrful) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_CONNECT_FAILED-->" + nousrful);
        reflash_Status();
    }

    private void CONNECTION_STATE_TIMEOUT(boolean nousrful) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_TIMEOUT-->" + nousrful);
        reflash_Status();
    }

    private void CONNECTION_STATE_CONNECTING(boolean nousrful) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_CONNECTING-->" + nousrful);
        reflash_Status();
    }

    private void CONNECTION_STATE_UNKNOWN_DEVICE(boolean nousrful) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_UNKNOWN_DEVICE-->" + nousrful);
        reflash_Status();
    }

    private void CONNECTION_STATE_WRONG_PASSWORD(boolean nousrful) {
        LogUtil.i("MyCameraActivity/CONNECTION_STATE_WRONG_PASSWORD-->" + nousrful);
        reflash_Status();
    }

    /**
     * Builds the running-cameras message with the camera count and falls back to the app-name
     * message when the count is zero. startOnGoingNotification, as shown, only logs it.
     */
    private void INIT_CAMERA_LIST_OK() {
        String strMessage = String.format(getString(R.string.ntfCameraRunning), CameraList.size());
        if (CameraList.size() == 0)
            strMessage = String.format(getString(R.string.ntfAppRunning), getText(R.string.app_name));
        startOnGoingNotification(strMessage);

        reflash_Status();
    }

    private void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera pcamera, DeviceInfo deviceInfo, byte[] data) {
        LogUtil.i("MyCameraActivity/IOTYPE_USER_IPCAM_DEVINFO_RESP-->" + deviceInfo.toString());
        // The little-endian int is read at bytes 40 to 43, so any reply shorter than 44 bytes is
        // ignored.
        if (data == null || data.length < 44) {
            return;
        }
        int channel = Packet.byteArrayToInt_Little(data, 40);

        // Only the value -1 leads on. The row is then redrawn when channel 0 supports SD card
        // formatting and the record asks for the format tip.
        if (channel == -1) {
            if (pcamera != null && pcamera.getSDCardFormatSupported(0)) {
                if (deviceInfo != null && deviceInfo.ShowTipsForFormatSDCard) {
                    reflash_Status();
                }
            }
        }
    }

    private void IOTYPE_USER_IPCAM_EVENT_REPORT(DeviceInfo deviceInfo, byte[] data) {
        LogUtil.i("MyCameraActivity/IOTYPE_USER_IPCAM_EVENT_REPORT-->" + deviceInfo.toString());
        // The last field read is the int at bytes 16 to 19, so the reply must have at least 20
        // bytes. The first 8 bytes are the event time.
        if (data == null || data.length < 20) {
            return;
        }
        byte[] year = new byte[8];
        System.arraycopy(data, 0, year, 0, 8);
        AVIOCTRLDEFs.STimeDay tdDate = new AVIOCTRLDEFs.STimeDay(year);

        int nEventSensorType = Packet.byteArrayToInt_Little(data, 12);
        int nEvent = Packet.byteArrayToInt_Little(data, 16);

        // event types 4 and 6 raise no notification
        if (nEvent == 4 || nEvent == 6)
            return;

        showNotification(deviceInfo, nEventSensorType, nEvent, tdDate.getTimeInMillis());
    }

    private void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {
        // The status is the byte at index 4, so replies of fewer than 5 bytes are ignored. 0 means
        // the card was formatted, and any other value means it failed.
        if (data == null || data.length < 5) {
            return;
        }
        byte status = data[4];
        String message = "";
        if (status == 0) {
            message = getString(R.string.tips_format_sdcard_success);
        } else {
            message = getString(R.string.tips_format_sdcard_failed);
        }
        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,message);
    }

    /**
     * Reads a zero-terminated byte string: it stops at the first zero byte or at the end of the
     * array. Each byte becomes one char, so the bytes 41 42 00 43 (hex) give "AB". A byte of 0x80
     * or more gives a char above 0xFF00, because the byte is signed.
     */
    private String getByteToString(byte[] arrayData) {
        int i = 0;
        StringBuilder str = new StringBuilder();
        char ch;
        while ((i < arrayData.length) && (arrayData[i] != 0)) {
            ch = (char) arrayData[i];
            str.append(ch);
            i++;
        }
        return str.toString();
    }


    /**
     * Turns a session mode number into text: 0 is P2P, 1 relay, 2 LAN, and any other value the
     * "none" string.
     */
    private String getSessionMode(int mode) {
        if (mode == 0) {
            return getString(R.string.connmode_p2p);
        } else if (mode == 1) {
            return getString(R.string.connmode_relay);
        } else if (mode == 2) {
            return getString(R.string.connmode_lan);
        } else {
            return getString(R.string.connmode_none);
        }
    }

    /**
     * Turns a score into text: below 30 is bad, 30 to 59 normal, 60 and up good, so 45 gives
     * normal.
     */
    private String getPerformance(int performance) {
        if (performance < 30)
            return getString(R.string.txtBad);
        else if (performance < 60)
            return getString(R.string.txtNormal);
        else
            return getString(R.string.txtGood);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int resultCode, int infotype) {
        LogUtil.i("MyCameraActivity/receiveChannelInfo-->" + camera.toString());
        LogUtil.i("MyCameraActivity/receiveChannelInfo-->" + resultCode + "/" + infotype);
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera) camera).mUID);
        bd.putInt("sessionChannel", resultCode);

        Message msg = handler.obtainMessage();
        msg.what = infotype;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtil.i("MyCameraActivity/receiveSessionInfo-->" + camera.toString());
        LogUtil.i("MyCameraActivity/receiveSessionInfo-->" + resultCode);
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera) camera).mUID);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public void OnSnapshotComplete() {
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.i("MyCameraActivity/receiveIOCtrlData-->" + camera.toString());
        LogUtil.i("MyCameraActivity/receiveIOCtrlData-->" + sessionChannel + "/" + avIOCtrlMsgType);
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera) camera).mUID);
        bd.putInt("sessionChannel", sessionChannel);
        bd.putByteArray("data", data);

        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    /**
     * Applies camera callbacks on the main thread. It finds the DeviceInfo and MyCamera whose UID
     * matches, ignoring case, and the server record's row; then it updates status, online flag,
     * retry count and loading flag by message code and redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.i("MyCameraActivity/handleMessage-->" + msg.what);
            Bundle bd = msg.getData();
            String UID = bd.getString("requestDevice");
            byte[] data = bd.getByteArray("data");

            DeviceInfo deviceInfo = null;
            MyCamera pCamera = null;

            for (DeviceInfo Dev : DeviceList) {
                if (Dev.UID.equalsIgnoreCase(UID)) {
                    deviceInfo = Dev;
                    break;
                }
            }

            for (MyCamera Cam : CameraList) {
                if (Cam.mUID.equalsIgnoreCase(UID)) {
                    pCamera = Cam;
                    break;
                }
            }
            // A callback from a camera that is no longer in both lists, for example one just
            // deleted, is dropped here. After this line pCamera and deviceInfo are known to be
            // set.
            if (pCamera == null || deviceInfo == null) {
                return;
            }

            int cameraIndex = -1;

            // Uses exact-case UID matching. If the record is not in cameraModels, cameraIndex
            // stays -1, and updateItem then ignores it because -1 lies below the first visible
            // position.
            for (int idx = 0; idx < cameraModels.size(); idx++) {
                if (cameraModels.get(idx).DevUid.equals(deviceInfo.UID)) {
                    cameraIndex = idx;
                    break;
                }
            }
            LogUtil.i("MyCameraActivity/handleMessage-->" + cameraIndex + "/" + UID);
            switch (msg.what) {
                case 1: // connecting
                    // Shows "connecting" only while the session or channel 0 is not yet open, so a
                    // late connecting code does not hide a working link.
                    if (pCamera != null && (!pCamera.isSessionConnected() || !pCamera.isChannelConnected(0))) {
                        if (deviceInfo != null) {
                            deviceInfo.Status = getString(R.string.connstus_connecting);
                            deviceInfo.Online = false;
                        }
                    }
                    CONNECTION_STATE_CONNECTING(true);
                    break;
                case 2: // connected
                    // Counts as connected only when both the session and channel 0 are open.
                    if (pCamera != null && pCamera.isSessionConnected() && pCamera.isChannelConnected(0)) {
                        if (deviceInfo != null) {
                            deviceInfo.Status = getString(R.string.connstus_connected);
                            deviceInfo.Online = true;
                            // A success resets the retry count to 0. If a reconnect thread was
                            // waiting, it is stopped and the count goes to 1, so only one more
                            // automatic retry is allowed after the next drop.
                            deviceInfo.connect_count = 0;
                            if (m_threadReconnect != null) {
                                m_threadReconnect.stopped = true;
                                m_threadReconnect.interrupt();
                                m_threadReconnect = null;
                                deviceInfo.connect_count++;
                            }
                            // A device that was flagged for a password change comes off the remove
                            // list once it connects.
                            if (deviceInfo.ChangePassword) {
                                deviceInfo.ChangePassword = false;
                                MainApplication.getInstance().databaseManager.delete_remove_list(deviceInfo.UID);
                            }
                        }
                    }
                    if (deviceInfo != null)
                        CONNECTION_STATE_CONNECTED(true, deviceInfo.UID);
                    break;
                case 3: // disconnected
                    if (deviceInfo != null) {
                        deviceInfo.Status = getString(R.string.connstus_disconnect);
                        deviceInfo.Online = false;

                        // Retries are limited by connect_count. From 0, a first drop starts a
                        // thread and sets it to 1, a second drop sets it to 2, and a third starts
                        // no thread. The camera is disconnected below in every case.
                        if (deviceInfo.connect_count < 2 && noResetWiFi) {
                            startTime = System.currentTimeMillis();
                            m_threadReconnect = new ThreadReconnect(pCamera, deviceInfo);
                            m_threadReconnect.start();
                            deviceInfo.connect_count++;
                        }
                        deviceInfo.loading = false;
                    }
                    if (pCamera != null)
                        pCamera.disconnect();
                    CONNECTION_STATE_DISCONNECTED(true);
                    updateItem(cameraIndex);
                    break;
                case 8: // connect failed
                    if (deviceInfo != null) {
                        deviceInfo.Status = getString(R.string.connstus_connection_failed);
                        deviceInfo.Online = false;
                        deviceInfo.loading = false;
                    }
                    CONNECTION_STATE_CONNECT_FAILED(true);
                    updateItem(cameraIndex);
                    break;
                case 6: // timeout
                    if (deviceInfo != null) {
                        deviceInfo.Status = getString(R.string.connection_timeout);
                        deviceInfo.Online = false;

                        // Same retry limit as a disconnect. With connect_count at 3 or more the
                        // camera is also disconnected; at exactly 2 the session is left as it is
                        // and no thread starts.
                        if (deviceInfo.connect_count < 2 && noResetWiFi) {
                            startTime = System.currentTimeMillis();
                            m_threadReconnect = new ThreadReconnect(pCamera, deviceInfo);
                            m_threadReconnect.start();
                            deviceInfo.connect_count++;
                        } else if (deviceInfo.connect_count >= 3) {
                            pCamera.disconnect();
                        }
                        deviceInfo.loading = false;
                    }
                    CONNECTION_STATE_TIMEOUT(true);
                    updateItem(cameraIndex);
                    break;
                case 4: // unknown device
                    if (deviceInfo != null) {
                        deviceInfo.Status = getString(R.string.connstus_unknown_device);
                        deviceInfo.Online = false;
                        deviceInfo.loading = false;
                    }
                    CONNECTION_STATE_UNKNOWN_DEVICE(true);
                    updateItem(cameraIndex);
                    break;
                case 5: // wrong password
                    if (deviceInfo != null) {
                        deviceInfo.Status = getString(R.string.connstus_wrong_password);
                        deviceInfo.Online = false;
                        deviceInfo.loading = false;
                    }
                    if (pCamera != null)
                        pCamera.disconnect();
                    CONNECTION_STATE_WRONG_PASSWORD(true);
                    updateItem(cameraIndex);
                    break;
                case 817: // device info response
                    // The layout is 16 bytes of model text, 16 bytes of firmware text and an int
                    // at bytes 32 to 35, so the reply must have at least 36 bytes. The model goes
                    // into the camera, and the bytes then go on to IOTYPE_USER_IPCAM_DEVINFO_RESP,
                    // which needs 44.
                    if (data == null || data.length < 36) {
                        break;
                    }
                    byte[] pMode = new byte[16];
                    byte[] firmwareVersion = new byte[16];
                    System.arraycopy(data, 0, pMode, 0, 16);
                    System.arraycopy(data, 16, firmwareVersion, 0, 16);
                    String Mode = getByteToString(pMode);
                    String Version = getByteToString(firmwareVersion);
                    int Type = Packet.byteArrayToInt_Little(data, 32);
                    pCamera.setmMode(Mode);
                    IOTYPE_USER_IPCAM_DEVINFO_RESP(pCamera, deviceInfo, data);
                    break;
                case 835:
                    // The first 835 reply after connectAllCamera runs the Wi-Fi reconnect;
                    // doWifiReconnect is then cleared, so later replies of this type do nothing.
                    if (doWifiReconnect) {
                        reconnectWifi();
                        doWifiReconnect = false;
                    }
                    break;
                case 897: // format external storage response
                    IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
                    break;
                case 929: // time zone response
                    // The time-zone request is among those sent on every connect, and its reply
                    // ends the row's loading state and hides its spinner.
                    deviceInfo.loading = false;
                    updateItem(cameraIndex);
                    break;
                case 8191: // event report
                    IOTYPE_USER_IPCAM_EVENT_REPORT(deviceInfo, data);
                    break;
                default:
                    break;
            }

            // Runs after every handled message, so the DeviceInfo takes up the camera's current
            // session mode whatever the message code was.
            if (deviceInfo != null && pCamera != null) {
                deviceInfo.Mode = pCamera.getSessionMode();
            }
        }
    };

    /**
     * Counts DeviceList entries with this UID and this UUID (the nickName argument is compared
     * with UUID) while viewChannel is 0, and returns true only for more than one. A single match
     * gives false, which the delete dialog turns into removeIt true.
     */
    private boolean checkChanneMonitor(String UID, String nickName, int viewChannel) {
        LogUtil.i("MyCameraActivity/checkChanneMonitor-->" + UID + "/" + nickName + "/" + viewChannel);
        int nCount = 0;
        for (DeviceInfo item : DeviceList) {
            if (item.UID.equalsIgnoreCase(UID) && item.UUID.equalsIgnoreCase(nickName) && viewChannel == 0) {
                nCount += 1;
            }
        }

        return nCount > 1;
    }

    /**
     * Counts pushes per camera. Each DeviceInfo whose UID equals the broadcast's dev_uid exactly
     * gets n_gcm_count raised by one, and a missing or empty UID changes nothing. It only receives
     * broadcasts with this activity's class name as the action.
     */
    private class ResultStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String camera_uid = intent.getStringExtra("dev_uid");
            LogUtil.i("MyCameraActivity/onReceive-->" + camera_uid);
            if (!TextUtils.isEmpty(camera_uid)) {
                for (int i = 0; i < DeviceList.size(); i++) {
                    if (DeviceList.get(i).UID.equals(camera_uid)) {
                        DeviceList.get(i).n_gcm_count++;
                    }
                }
            }
        }
    }


    /**
     * Static, so the values can be stored before this screen exists; reconnectWifi reads them
     * later.
     */
    public static void setCurrWifi(String wifiSSID, String wifiPwd) {
        LogUtil.i("MyCameraActivity/setCurrWifi-->" + wifiSSID);
        mCurrWifiPWD = wifiPwd;
        mCurrWifiSSID = wifiSSID;
    }

    /**
     * Arms the one-shot Wi-Fi reconnect that handler runs on the next 835 reply.
     */
    public static void hasReconnect(boolean _hasReconnect) {
        LogUtil.i("MyCameraActivity/hasReconnect-->" + _hasReconnect);
        doWifiReconnect = _hasReconnect;
    }

    public static void isAddToCloud(boolean isAddToCloud) {
        LogUtil.i("MyCameraActivity/isAddToCloud-->" + isAddToCloud);
        mIsAddToCloud = isAddToCloud;
    }

    /**
     * Stores the last camera handed to connectAllCamera in static fields that any instance can
     * read.
     */
    public static void setCandidate(String uid, String nickName, String defViewAcc) {
        LogUtil.i("MyCameraActivity/setCandidate-->" + uid + "/" + nickName + "/" + defViewAcc);
        mCandidateUID = uid;
        mCandidateNickName = nickName;
        mCandidateType = defViewAcc;
    }

    /**
     * Stops channel 0, ends the session and removes this activity as listener for every camera.
     * The lists stay filled until the next onCreate clears them.
     */
    private void quit() {
        LogUtil.i("MyCameraActivity/quit-->" + CameraList.size());
        for (MyCamera camera : CameraList) {
            camera.stop(0);
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("MyCameraActivity/onDestroy-->");
        // The flag ends every reconnect thread's loop, and removing the pending messages drops the
        // delayed refresh -2 before the views are gone.
        destroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        // Both the EventBus subscriber and the receiver were registered in onCreate and must be
        // unregistered exactly once here; the status value returns to 0.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(resultStateReceiver);
        DatabaseManager.n_mainActivity_Status = 0;
        quit();
        finish();
    }

    private void startOnGoingNotification(String msg) {
        LogUtil.i("MyCameraActivity/startOnGoingNotification-->" + msg);
    }

    /**
     * Posts or replaces the event notification for one camera. Tapping it opens EventListActivity
     * with the camera's UID, UUID, name, account, password and the sensor id as channel. Any
     * exception is caught and printed, so a failed notification does not end the callback.
     */
    private void showNotification(DeviceInfo deviceInfo, int sensor_id, int event, long event_tm) {
        LogUtil.i("MyCameraActivity/showNotification-->" + deviceInfo.toString());
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", deviceInfo.UUID);
            bundle.putString("dev_uid", deviceInfo.UID);
            bundle.putString("dev_nickname", deviceInfo.NickName);
            bundle.putInt("camera_channel", sensor_id);
            bundle.putString("view_acc", deviceInfo.View_Account);
            bundle.putString("view_pwd", deviceInfo.View_Password);

            Intent intent = new Intent(this, EventListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtras(bundle);
            // Request code 0 and FLAG_UPDATE_CURRENT give every event the same PendingIntent with
            // the newest extras, so tapping an older notification opens the latest camera.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(event_tm);
            cal.add(Calendar.MONTH, 0);

            // From Android 8 a notification needs a channel. Creating a channel whose id "2"
            // already exists does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 配置通知渠道
                NotificationChannel channel2 = new NotificationChannel("2", "ZHC-Channel2",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel2.enableLights(true);
                channel2.setLightColor(Color.RED);
                channel2.setShowBadge(true);
                notificationManager.createNotificationChannel(channel2);
            }
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, "2"); //与channelId对应
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setContentText(String.format(getString(R.string.ntfLastEventIs), getEventType(event, false)));

            builder.setContentTitle(String.format(getString(R.string.ntfIncomingEvent), deviceInfo.NickName));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker(String.format(getString(R.string.ntfIncomingEvent), deviceInfo.NickName));
            builder.setAutoCancel(true);
            builder.setWhen(cal.getTimeInMillis());
            builder.setContentIntent(pendingIntent);

            // EventNotification selects the alert: 0 lights only, 1 sound, 2 vibration, and any
            // other value all three.
            if (deviceInfo.EventNotification == 0) {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            } else if (deviceInfo.EventNotification == 1) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            } else if (deviceInfo.EventNotification == 2) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The fixed id 4353 makes each new event replace the last notification, so one
                // event notification shows at a time. build() exists from API 16; older versions
                // use getNotification.
                notificationManager.notify(4353, builder.build());
            } else {
                notificationManager.notify(4353, builder.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the given permissions on Android 6 and above with request code 1; on older versions
     * they were granted at install time.
     */
    public void checkPermission(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_camera);
        changeStatusBarTextColor(false);
        checkPermission(new String[]{
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        });
        // The static lists are cleared first, so cameras from an earlier screen are not mixed with
        // this AppId's query reply.
        DeviceList.clear();
        CameraList.clear();
        appId = getIntent().getStringExtra("args1");

        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        ImageView addIv = (ImageView) findViewById(R.id.add_iv);
        //初始化SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.camera_srl);
        //设置颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        //设置监听
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        cameraModels = new ArrayList<>();
        listView = (ListView) findViewById(R.id.camera_lv);
        cameraListAdapter = new CameraListAdapter();
        listView.setAdapter(cameraListAdapter);
        wifiAdmin = new WifiAdmin(this);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyCameraActivity.class.getName());

        IntentFilter filter = new IntentFilter();
        filter.addAction(MyCameraActivity.class.getName());
        resultStateReceiver = new ResultStateReceiver();
        // Registered here and unregistered in onDestroy; the filter accepts only the action equal
        // to this class's name.
        registerReceiver(resultStateReceiver, filter);

        DatabaseManager.n_mainActivity_Status = 1;
        LogUtil.i("MyCameraActivity/onCreate-->" + appId);
        // Sends the first query; the reply fills cameraModels and connects the cameras through
        // mHandler.
        appCameraQuery();
        backIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        cameraListAdapter.setClickListener(new CameraListAdapter.InnerOnClickListener() {
            @Override
            public void onCameraClick(int position) {
                LogUtil.i("MyCameraActivity/onCameraClick-->" + CameraList.get(position).toString());
                LogUtil.i("MyCameraActivity/onCameraClick-->" + DeviceList.get(position).toString());
                DeviceInfo deviceInfo = DeviceList.get(position);
                // An offline camera that failed on its password offers the password dialog with
                // its server record; any other offline state just shows its status text.
                if (!deviceInfo.Online) {
                    if (deviceInfo.Status.equals(getString(R.string.connstus_wrong_password))) {
                        showSettingPwdDialog(modelOf(deviceInfo.UID));
                    } else {
                        ToastUtil.showCenterToast(MyCameraActivity.this, deviceInfo.Status);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", deviceInfo.UID);
                    bundle.putString("dev_uuid", deviceInfo.UUID);
                    bundle.putString("dev_nickname", deviceInfo.NickName);
                    bundle.putString("conn_status", deviceInfo.Status);
                    bundle.putString("view_acc", deviceInfo.View_Account);
                    bundle.putString("view_pwd", deviceInfo.View_Password);
                    bundle.putString("OriginallyUID", deviceInfo.UID);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MyCameraActivity.this, LiveViewActivity.class);

                    // Opens live view with request code 1. Its RESULT_OK reply brings back the
                    // channel and a snapshot, and its result 1 means the camera was deleted.
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
                }
            }

            @Override
            public void onDeploymentClick(int position) {
                LogUtil.i("MyCameraActivity/onDeploymentClick-->" + position);
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"功能未实现");
            }

            @Override
            public void onShareClick(int position) {
                LogUtil.i("MyCameraActivity/onDeploymentClick-->" + position);
                DeviceInfo deviceInfo = DeviceList.get(position);
                // Only an online camera can be shared, and sharing puts its name, UID and password
                // into a QR image.
                if (!deviceInfo.Online) {
                    ToastUtil.showCenterToast(MyCameraActivity.this, deviceInfo.Status);
                } else {
                    showShareDialog(deviceInfo.NickName, deviceInfo.UID, deviceInfo.View_Password);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("MyCameraActivity/onDeleteClick-->" + position);
                final DeviceInfo device = DeviceList.get(position);
                new android.app.AlertDialog.Builder(MyCameraActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.tips_warning))
                        .setMessage(getString(R.string.tips_remove_camera_monitor_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by list position. deleteCameraHandler acts only when
                                // CameraList at that position still has the same UID and UUID.
                                deleteCameraHandler(device.UID, device.UUID, position, !checkChanneMonitor(device.UID, device.UUID, 0));
                                reflash_Status();
                            }

                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }

            @Override
            public void onPhotoClick(int position) {
                DeviceInfo deviceInfo = DeviceList.get(position);
                File images_list = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + deviceInfo.UID);
                File videos_list = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solnovanRecord/" + deviceInfo.UID);

                LogUtil.i("MyCameraActivity/onPhotoClick-->" + images_list.getPath());
                LogUtil.i("MyCameraActivity/onPhotoClick-->" + videos_list.getPath());

                String images[] = images_list.list();
                String videos[] = videos_list.list();
                // The single bar evaluates both sides, but each side is already guarded against a
                // null listing. Photos open if either folder has at least one entry.
                boolean exist = (images != null && images.length > 0) | (videos != null && videos.length > 0);
                if (exist) {
                    Intent i = new Intent(MyCameraActivity.this, PictureVideoActivity.class);
                    i.putExtra("snap", deviceInfo.UID);
                    i.putExtra("images_path", images_list.getAbsolutePath());
                    i.putExtra("videos_path", videos_list.getAbsolutePath());
                    startActivityForResult(i, REQUEST_CODE_CAMERA_EDIT);
                } else {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_no_snapshot_found));
                }
            }

            @Override
            public void onLogClick(int position) {
                DeviceInfo deviceInfo = DeviceList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", deviceInfo.UID);
                bundle.putString("dev_uuid", deviceInfo.UUID);
                bundle.putString("dev_nickname", deviceInfo.NickName);
                bundle.putString("conn_status", deviceInfo.Status);
                bundle.putString("view_acc", deviceInfo.View_Account);
                bundle.putString("view_pwd", deviceInfo.View_Password);
                // The row position is sent as camera_channel.
                bundle.putInt("camera_channel", position);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MyCameraActivity.this, SecurityRecordActivity.class);

                startActivityForResult(intent, REQUEST_CODE_CAMERA_EDIT);
            }

            @Override
            public void onSettingClick(int position) {
                try {
                    DeviceInfo deviceInfo = DeviceList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", deviceInfo.UID);
                    bundle.putString("dev_uuid", deviceInfo.UUID);
                    bundle.putString("dev_nickname", deviceInfo.NickName);
                    bundle.putString("conn_status", deviceInfo.Status);
                    bundle.putString("view_acc", deviceInfo.View_Account);
                    bundle.putString("view_pwd", deviceInfo.View_Password);
                    bundle.putInt("camera_channel", position);
                    // The server record goes along as args1; when the settings screen returns
                    // REQUEST_CODE_CAMERA_EDIT_DATA_OK with an edited record, onActivityResult
                    // sends it with appCameraEdit.
                    bundle.putSerializable("args1", (Serializable) modelOf(deviceInfo.UID));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MyCameraActivity.this, CameraSettingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_EDIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        // Registered last, after the views and the adapter it uses exist. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.add_iv:
                // The search screen uses the edit request code, so its ordinary result falls to
                // the final branch below and redraws the list after a second.
                startActivityForResult(new Intent(this, SearchCameraActivity.class), REQUEST_CODE_CAMERA_EDIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("MyCameraActivity/onActivityResult-->" + requestCode + "/" + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_VIEW:
                if (resultCode == RESULT_OK) {
                    // A live view result carries the UID and UUID, the chosen channel, the
                    // original channel, the monitor index and an optional snapshot image.
                    Bundle bundle = data.getExtras();
                    String dev_uuid = bundle.getString("dev_uuid");
                    String dev_uid = bundle.getString("dev_uid");
                    byte[] image = bundle.getByteArray("snapshot");
                    int CameraChannel = bundle.getInt("camera_channel");
                    int MonitorIndex = bundle.getInt("MonitorIndex");
                    int OriginallyChannelIndex = bundle.getInt("OriginallyChannelIndex");
                    String nickName = bundle.getString("dev_nickname");
                    LogUtil.i("MyCameraActivity/onActivityResult1-->" + CameraChannel + "/" + MonitorIndex);
                    Bitmap snapshot = null;
                    if (image != null && image.length > 0) {
                        snapshot = DatabaseManager.getBitmapFromByteArray(image);
                    }

                    // Only the first entry whose UUID and UID both match, ignoring case, takes the
                    // new channel, plus the snapshot if one came back.
                    for (int i = 0; i < DeviceList.size(); i++) {
                        if (dev_uuid.equalsIgnoreCase(DeviceList.get(i).UUID) && dev_uid.equalsIgnoreCase(DeviceList.get(i).UID)) {
                            DeviceList.get(i).ChannelIndex = CameraChannel;

                            if (snapshot != null) {
                                DeviceList.get(i).Snapshot = snapshot;
                            }
                            break;
                        }
                    }

                    // When the channel changed, the monitor slot's allocation moves from the old
                    // channel to the new one; an unchanged channel leaves the stored allocation
                    // alone.
                    if (CameraChannel != OriginallyChannelIndex) {
                        MainApplication.getInstance().databaseManager.remove_Device_Channel_Allonation_To_MonitorByUID(dev_uid, OriginallyChannelIndex, MonitorIndex);
                        MainApplication.getInstance().databaseManager.add_Device_Channel_Allonation_To_MonitorByUID(dev_uid, CameraChannel, MonitorIndex);
                    }

                    reflash_Status();
                } else if (resultCode == REQUEST_CODE_CAMERA_EDIT_DELETE_OK) {
                    LogUtil.i("MyCameraActivity/onActivityResult2-->删除摄像头1");
                    Bundle bundle = data.getExtras();
                    String dev_uuid = bundle.getString("dev_uuid");
                    String dev_uid = bundle.getString("dev_uid");
                    DeviceInfo device = null;
                    for (DeviceInfo Dev : DeviceList) {
                        if (!dev_uuid.equalsIgnoreCase(Dev.UUID) || !dev_uid.equalsIgnoreCase(Dev.UID)) {
                            continue;
                        }
                        device = Dev;
                        break;
                    }

                    MyCamera pCamera = null;
                    for (MyCamera Cam : CameraList) {
                        if (!dev_uuid.equalsIgnoreCase(Cam.getUUID()) || !dev_uid.equalsIgnoreCase(Cam.getUID())) {
                            continue;
                        }
                        pCamera = Cam;
                        break;
                    }

                    CameraModel cameraModel = null;
                    for (CameraModel camera : cameraModels) {
                        if (camera.DevUid.equalsIgnoreCase(dev_uid)) {
                            cameraModel = camera;
                            break;
                        }
                    }

                    // The delete goes on only when the device, the camera and the server record
                    // are all found; otherwise nothing is removed.
                    if (device == null || pCamera == null || cameraModel == null) {
                        return;
                    }

                    // The session is closed before the camera leaves CameraList, so no later
                    // callback arrives for a camera that can no longer be found.
                    pCamera.stop(0);
                    pCamera.disconnect();
                    pCamera.unregisterIOTCListener(this);
                    CameraList.remove(pCamera);

                    //Remove Snapshot
                    SQLiteDatabase db1 = MainApplication.getInstance().databaseManager.getReadableDatabase();
                    // "_id LIMIT 4" is put into the orderBy string, so files are deleted for at
                    // most the first four rows by _id. The snapshot rows for the UID are then
                    // passed to removeSnapshotByUID.
                    Cursor cursor1 = db1.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"}, "dev_uid = ?", new String[]{device.UID}, null, null, "_id LIMIT 4");
                    while (cursor1.moveToNext()) {
                        String FilePath = cursor1.getString(2);
                        File fileSnapshot = new File(FilePath);
                        if (fileSnapshot.exists()) fileSnapshot.delete();
                    }
                    cursor1.close();
                    db1.close();
                    MainApplication.getInstance().databaseManager.removeSnapshotByUID(device.UID);

                    //remove device
                    MainApplication.getInstance().databaseManager.removeDeviceByUID(device.UID);
                    DeviceList.remove(device);

                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_remove_camera_ok));
                    // The server record goes too, so a later refresh reply is the only way the
                    // camera can come back into the list.
                    cameraModels.remove(cameraModel);
                    reflash_Status();
                }

                break;
            case REQUEST_CODE_CAMERA_EDIT:
                // Same delete steps as the live-view delete above, for results from the settings,
                // photo, log and search screens.
                if (resultCode == REQUEST_CODE_CAMERA_EDIT_DELETE_OK) {
                    LogUtil.i("MyCameraActivity/onActivityResult3-->删除摄像头2");
                    Bundle bundle = data.getExtras();
                    String dev_uuid = bundle.getString("dev_uuid");
                    String dev_uid = bundle.getString("dev_uid");
                    DeviceInfo device = null;
                    for (DeviceInfo Dev : DeviceList) {
                        if (!dev_uuid.equalsIgnoreCase(Dev.UUID) || !dev_uid.equalsIgnoreCase(Dev.UID)) {
                            continue;
                        }
                        device = Dev;
                        break;
                    }

                    MyCamera pCamera = null;
                    for (MyCamera Cam : CameraList) {
                        if (!dev_uuid.equalsIgnoreCase(Cam.getUUID()) || !dev_uid.equalsIgnoreCase(Cam.getUID())) {
                            continue;
                        }
                        pCamera = Cam;
                        break;
                    }

                    CameraModel cameraModel = null;
                    for (CameraModel camera : cameraModels) {
                        if (camera.DevUid.equalsIgnoreCase(dev_uid)) {
                            cameraModel = camera;
                            break;
                        }
                    }
                    LogUtil.i("MyCameraActivity/onActivityResult-->" + dev_uuid);
                    LogUtil.i("MyCameraActivity/onActivityResult-->" + dev_uid);
                    LogUtil.i("MyCameraActivity/onActivityResult-->" + device);
                    LogUtil.i("MyCameraActivity/onActivityResult-->" + pCamera);
                    if (device == null || pCamera == null || cameraModel == null) {
                        return;
                    }

                    pCamera.stop(0);
                    pCamera.disconnect();
                    pCamera.unregisterIOTCListener(this);
                    CameraList.remove(pCamera);

                    //Remove Snapshot
                    SQLiteDatabase db1 = MainApplication.getInstance().databaseManager.getReadableDatabase();
                    Cursor cursor1 = db1.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"}, "dev_uid = ?", new String[]{device.UID}, null, null, "_id LIMIT 4");
                    while (cursor1.moveToNext()) {
                        String FilePath = cursor1.getString(2);
                        File fileSnapshot = new File(FilePath);
                        if (fileSnapshot.exists()) fileSnapshot.delete();
                    }
                    cursor1.close();
                    db1.close();
                    MainApplication.getInstance().databaseManager.removeSnapshotByUID(device.UID);

                    //remove device
                    MainApplication.getInstance().databaseManager.removeDeviceByUID(device.UID);
                    DeviceList.remove(device);

                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_remove_camera_ok));
                    cameraModels.remove(cameraModel);
                    reflash_Status();
                } else if (resultCode == REQUEST_CODE_CAMERA_EDIT_DATA_OK) {
                    LogUtil.i("MyCameraActivity/onActivityResult4-->123");
                    CameraModel cameraModel = (CameraModel) data.getSerializableExtra("args1");
                    appCameraEdit(cameraModel);
                } else {
                    LogUtil.i("MyCameraActivity/onActivityResult5-->456");
                    // Runnable is posted to handler with a one-second delay. A posted Runnable
                    // runs directly and does not go through handler's switch on message codes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reflash_Status();
                        }
                    }, 1000);
                }
                break;
        }
    }

    /**
     * Redraws every row from DeviceList; the null check covers calls made before onCreate creates
     * the adapter.
     */
    private void reflash_Status() {
        if (cameraListAdapter != null) {
            cameraListAdapter.notifyDataSetChanged();
        }

    }

    private void deleteCameraHandler(String UID, String nickName, int viewChannel, boolean removeIt) {
        LogUtil.i("MyCameraActivity/deleteCameraHandler-->" + UID);
        LogUtil.i("MyCameraActivity/deleteCameraHandler-->" + nickName);
        // viewChannel here is the list position; the camera is cleared only when that position
        // still has the UID and UUID (passed as nickName) seen in the dialog.
        if (CameraList.get(viewChannel) == null) return;
        if (CameraList.get(viewChannel).getUID().equalsIgnoreCase(UID) && CameraList.get(viewChannel).getUUID().equalsIgnoreCase(nickName)) {
            stopAndClearMonitor(viewChannel, removeIt);
        }
    }


    private void shareCamera(String name, String uid, String pwd) {
        // The name, UID and password go into a JSON-shaped text that becomes the QR code's
        // content.
        String tips = "{\"name\": \"" + name + "\",\"uid\": \"" + uid + "\",\"pwd\": \"" + pwd + "\"}";
        LogUtil.i("MyCameraActivity/shareCamera-->" + uid);
        // The QR image is 160 dp square in pixels, with the launcher icon drawn as its logo.
        Bitmap QRCoderBmp = CodeUtils.createImage(tips, ScreenUtil.dip2px(this, 160), ScreenUtil.dip2px(this, 160),
                BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        sharePicture(QRCoderBmp);
    }

    /**
     * 分享图片
     *
     * @param bitmap 图片
     */
    private void sharePicture(Bitmap bitmap) {
        // The image is saved to the gallery first, because the share intents send it by URI;
        // without a URI the share stops with a message.
        Uri uri = BitmapUtil.saveImageToGallery(this, bitmap);
        if (uri == null) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"分享失败，请重试");
            return;
        }
        LogUtil.i("MyCameraActivity/sharePicture-->" + uri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");//此处可发送多种文件
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lists every activity that takes an image share, then keeps only three exact activity
        // class names from two messaging apps.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, PackageManager
                .MATCH_DEFAULT_ONLY);
        if (!resInfos.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // 所有支持分享的 Activity 列表
            for (ResolveInfo resInfo : resInfos) {
                ActivityInfo activityInfo = resInfo.activityInfo;
                Intent cIntent = new Intent();
                cIntent.setAction(Intent.ACTION_SEND);
                cIntent.setType("image/*");//此处可发送多种文件
                cIntent.putExtra(Intent.EXTRA_STREAM, uri);
                cIntent.putExtra(Intent.EXTRA_SUBJECT, "二维码");
                cIntent.setPackage(activityInfo.packageName);
                cIntent.setClassName(activityInfo.packageName, resInfo.activityInfo.name);
                if (activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                    targetedShareIntents.add(cIntent);
                }
                if (activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI") || activityInfo.name.equals("com.tencent.mm.ui.tools" +
                        ".ShareToTimeLineUI")) {
                    targetedShareIntents.add(cIntent);
                }
            }
            if (targetedShareIntents.size() <= 0) {
                ToastUtil.showCenterToast(this, "找不到该分享应用组件");
                return;
            }
            //填充界面下方布局数据，图标 和 名字
            //队第0个趴出来显示
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择分享");
            if (chooserIntent == null) {
                ToastUtil.showCenterToast(this, "找不到该分享应用组件");
                return;
            }
            //添加第1-n个，往下罗列
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            try {
                // REQUEST_CODE_SHARE has no case in onActivityResult, so the share result is
                // ignored.
                startActivityForResult(chooserIntent, REQUEST_CODE_SHARE);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showCenterToast(this, "找不到该分享应用组件");
                e.printStackTrace();
            }
        } else {
            //未找到可用的分享软件列表
            ToastUtil.showCenterToast(this, "找不到该分享应用组件");
        }


    }

    private void showShareDialog(String nickName, String uid, String pwd) {
        BaseDialog ad = new BaseDialog(this);
        // Not cancelable, so only the two buttons close the dialog; sharing starts only from the
        // confirm button.
        ad.setCancelable(false);
        ad.config(R.layout.common_dialog_center, false).show();
        TextView messageTv = (TextView) ad.findViewById(R.id.message_tv);
        TextView confirmTv = (TextView) ad.findViewById(R.id.confirm_tv);
        messageTv.setText("此操作将摄像头相关信息生成二维码图片\n分享给其它用户，是否分享？");
        confirmTv.setText("分享");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        ad.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                shareCamera(nickName, uid, pwd);
            }
        });
    }

    /**
     * Removes one camera everywhere by list position: it stops its monitor, records the UID in the
     * remove list, closes its session, and drops it from the lists and the server records.
     */
    private void stopAndClearMonitor(int viewChannel, boolean removeIt) {
        LogUtil.i("MyCameraActivity/stopAndClearMonitor-->" + viewChannel);
        LogUtil.i("MyCameraActivity/stopAndClearMonitor-->" + removeIt);
        stopOneChannel(viewChannel, removeIt);
        // The UID is read before the removals below change the positions of the lists.
        String UID = CameraList.get(viewChannel).getUID();

        MainApplication.getInstance().databaseManager.removeDeviceByUID(UID);

        // Deleting before adding leaves the UID on the remove list whether or not it was there
        // already.
        MainApplication.getInstance().databaseManager.delete_remove_list(UID);
        MainApplication.getInstance().databaseManager.add_remove_list(UID);

        MyCamera pCamera = CameraList.get(viewChannel);

        pCamera.stop(0);
        pCamera.disconnect();
        pCamera.unregisterIOTCListener(this);
        // An int argument selects List.remove(int), so these remove by position, not by object;
        // CameraList and DeviceList lose the same index and stay aligned.
        CameraList.remove(viewChannel);
        DeviceList.remove(viewChannel);
        // modelOf returns null when no record has the UID; ArrayList.remove(null) then finds
        // nothing and changes nothing.
        cameraModels.remove(modelOf(UID));
    }

    private void stopOneChannel(int viewChannel, boolean removeIt) {
        LogUtil.i("MyCameraActivity/stopOneChannel-->" + viewChannel + "/" + removeIt);
        cameraListAdapter.stopMonitor(viewChannel);
    }

    @Override
    public void onPause() {
        LogUtil.d("onPause");
        super.onPause();
        // Stops the monitors of all rows while the screen is hidden.
        cameraListAdapter.stopMonitor();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        // The value is 1 while the screen is visible, set here, and 0 once it is stopped.
        DatabaseManager.n_mainActivity_Status = 1;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        reflash_Status();
    }

    @Override
    public void onStop() {
        DatabaseManager.n_mainActivity_Status = 0;
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraEvent event) {
        LogUtil.i("MyCameraActivity/onEventMainThread-->" + event);
        int dataType = event.type;
        // Event type 0 makes the screen query the server again; other types are ignored.
        switch (dataType) {
            case 0:
                appCameraQuery();
                break;
        }
    }

    /**
     * Hides one row's loading spinner without redrawing the whole list. Rows that are not on
     * screen are skipped, and so is -1; they get their state from the adapter on the next redraw.
     */
    private void updateItem(int index) {
        // 得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        // 只有当要更新的view在可见的位置的时候才更新，不可见时，跳过不更新
        if (index >= visiblePosition && index <= listView.getLastVisiblePosition()) {
            // 得到要更新的item的view
            View view = listView.getChildAt(index - visiblePosition);
            SpinKitView progressBar = (SpinKitView) view.findViewById(R.id.spin_kit);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
