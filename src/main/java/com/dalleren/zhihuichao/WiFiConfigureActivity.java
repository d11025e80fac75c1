/*
 * Collects the Wi-Fi credentials a device or camera should join. It reads the phone's current SSID
 * and a remembered password, then either passes them to SearchDeviceActivity or, for camera
 * pairing, sends them by smart connection plus sound wave. wifiSetting fills mConnectedSsid,
 * mAuthMode and the two views, and setWiFiHandler later reads them. showLoadingDialog starts the
 * runable timer, and cancelCameraSet undoes everything setWiFiHandler started. loadingDialog is
 * created in onCreate, so the pairing calls need onCreate to have finished.
 */
package com.dalleren.zhihuichao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.tools.HiSmartWifiSet;
import com.velrevia.tools.HiSinVoiceData;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.kongzue.dialog.v3.TipDialog;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.esp.NetUtils;
import com.dalleren.zhihuichao.model.WiFiModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import io.realm.RealmResults;

import java.util.List;

public class WiFiConfigureActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Reassigned on every wifiSetting call; onClick fetches its own manager instead of reusing
     * this one.
     */
    WifiManager wifiManager;
    private EditText passwordET;
    private TextView ssidTV;
    private ImageView showIV;
    /**
     * Pairing mode from the "args1" extra, default 1: 0, 1 and 3 go to the device search page, any
     * other value uses sound-wave pairing.
     */
    private int type = 0;
    private String mConnectedSsid;
    private KProgressHUD loadingDialog;
    private byte mAuthMode;
    /**
     * Auth code (0 to 15) chosen from the scan capabilities and passed to HiStartSmartConnection;
     * it stays 0 when no scan result matches the SSID.
     */
    private String mAuthString;
    /**
     * Timer counter for runable: it starts at 1 and grows by 2 on each 100 ms tick.
     */
    private int iprocess = 1;

    private HiSinVoiceData hiSinVoiceData;
    /**
     * True only while sound playback started by setWiFiHandler is running, so cancelCameraSet
     * stops it only once.
     */
    private boolean notice = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // A message with what 3 must carry an Integer in obj; any non-zero value stops
                    // the timer first, so it cannot finish the page after the error toast.
                    if (((Integer) msg.obj).intValue() != 0) {
                        mHandler.removeCallbacks(runable);
                        cancelCameraSet();
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.adddeviceselect_wifierror));
                    }
                    break;
            }
        }
    };
    private Runnable runable = new Runnable() {//配对计时，超时后结束页面

        @Override
        public void run() {
            iprocess += 2;
            // The value goes 1, 3, 5, … and first reaches 1201 on the 600th tick, so at 100 ms per
            // tick pairing gives up after about 60 seconds with RESULT_OK.
            if (iprocess >= 1200) {
                cancelCameraSet();
                LogUtil.i("runable-->74589630");
                setResult(RESULT_OK);
                finish();
            } else {
                // Reposts itself, so there is only ever one pending tick, as long as
                // showLoadingDialog posts it only once.
                mHandler.postDelayed(runable, 100);
            }
        }
    };

    /**
     * 发射声波
     */
    private void setWiFiHandler() {
        String wifiPasswd = passwordET.getText().toString().trim();
        LogUtil.i("WiFiConfigureActivity/setWiFiHandler-->" + mConnectedSsid);
        LogUtil.i("WiFiConfigureActivity/setWiFiHandler--> password length " + wifiPasswd.length());
        // Shows the loading dialog, which also starts the timeout timer, before pairing begins.
        showLoadingDialog();
        LogUtil.i("Start Connection ssid1:" + mConnectedSsid + " mode:" + mAuthString);
        // Smart connection and the sound wave send the same SSID and password at once; only the
        // smart connection result is checked.
        int valueid1 = HiSmartWifiSet.HiStartSmartConnection(mConnectedSsid, wifiPasswd, mAuthMode);
        hiSinVoiceData.setValue(mConnectedSsid, wifiPasswd);
        hiSinVoiceData.startSinVoice();
        notice = true;
        LogUtil.i("Start Connection ssid2: " + valueid1);
        LogUtil.i("Start Connection ssid3: " + valueid1);
        // A non-zero return counts as failure: the timer is removed before cancelling so it cannot
        // finish the activity later.
        if (valueid1 != 0) {
            mHandler.removeCallbacks(runable);
            cancelCameraSet();
        }
    }

    /**
     * 取消摄像机使用
     */
    private void cancelCameraSet() {
        // Smart connection is always stopped, but sound is stopped only if setWiFiHandler started
        // it, so calling this again is harmless.
        HiSmartWifiSet.HiStopSmartConnection();
        if (notice) {
            hiSinVoiceData.stopSinVoice();
            notice = false;
        }
        // loadingDialog must already be set by onCreate, since it is used here without a null
        // check.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 摄像机使用流程
     */
    private void showCameraFlowDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        // Non-cancelable, so the user must pick one of the two answers.
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView tipsTV = dialog.findViewById(R.id.message_tv);
        TextView cancelTV = dialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = dialog.findViewById(R.id.confirm_tv);
        tipsTV.setText("是否听到摄像机叮咚提示音");
        cancelTV.setText("否");
        confirmTV.setText("是");
        // "No" (no chime heard) leads to the reset instructions and does not send anything.
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showReminderDialog();
            }
        });
        // "Yes" starts sending the credentials through setWiFiHandler.
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setWiFiHandler();
            }
        });
    }

    /**
     * 显示加载框并开始配对计时
     */
    private void showLoadingDialog() {
        KProgressHUD loadingDialog = this.loadingDialog;
        // The timer is posted only when the dialog was hidden, so a second call while pairing
        // cannot double the tick rate.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            this.loadingDialog.show();
            mHandler.postDelayed(runable, 100L);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 重置提示弹框
    ///////////////////////////////////////////////////////////////////////////
    private void showReminderDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView tipsTV = dialog.findViewById(R.id.message_tv);
        TextView cancelTV = dialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = dialog.findViewById(R.id.confirm_tv);
        View separateV = dialog.findViewById(R.id.separate_view);
        tipsTV.setText("请顶住摄像机底部的RESET按钮10秒，重新设置。");
        // Hiding the cancel button and its separator leaves a single acknowledge button that only
        // closes the dialog.
        cancelTV.setVisibility(View.GONE);
        separateV.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void saveWiFiInfo() {
        // Nothing is stored without a logged-in user, because new records need its uid.
        if (MainApplication.getInstance().getUserInfo() == null) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "未登录");
            return;
        }
        String wifiName = ssidTV.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        // The lookup runs inside the write transaction, so the found or created object can be
        // changed before the commit.
        MainApplication.getInstance().realm.beginTransaction();
        // The record is matched by SSID alone; the uid is set only when a new record is created,
        // and the password is overwritten in both cases.
        WiFiModel model = MainApplication.getInstance().realm.where(WiFiModel.class)
                .equalTo("ssid", wifiName)
                .findFirst();
        LogUtil.i("WiFiConfigureActivity/saveWiFiInfo-->" + model);
        if (model == null) {
            model = MainApplication.getInstance().realm.createObject(WiFiModel.class);
            model.setUid(MainApplication.getInstance().getUserInfo().uid);
            model.setSsid(wifiName);
        }
        model.setPassword(password);
        MainApplication.getInstance().realm.commitTransaction();
    }

    private void WifiClean(String ssid, String password, WifiInfo mWifiInfo) {
        // The extras args1 to args4 carry the mode, SSID, password and the access point's BSSID to
        // the search page.
        Intent intent = new Intent(this, SearchDeviceActivity.class);
        intent.putExtra("args1", type);
        intent.putExtra("args2", ssid);
        intent.putExtra("args3", password);
        intent.putExtra("args4", mWifiInfo.getBSSID());
        startActivity(intent);
        // Finishing means Back from the search page skips this screen.
        finish();
    }

    private void wifiSetting() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // When Wi-Fi is off, the SSID view, password and auth mode are all left unchanged.
        if (wifiManager.isWifiEnabled()) {
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int speed = wifiInfo.getIpAddress();
            String ipaddress = (speed & 0xff) + "." + ((speed >> 8) & 0xff) + "." + ((speed >> 16) & 0xff) + ".255";
            mConnectedSsid = wifiInfo.getSSID();
            LogUtil.i("WiFiConfigureActivity/wifiSetting1-->" + mConnectedSsid);

            // The tip dialog only warns; the lookup below may still recover the name from the
            // saved network configuration.
            if (mConnectedSsid.equals("<unknown ssid>")) {
                TipDialog.show(WiFiConfigureActivity.this, "获取wifi名失败，你确定连接wifi和打开了位置信息", TipDialog.TYPE.ERROR);
            }
            int networkId = wifiInfo.getNetworkId();
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : wifiConfigurations) {
                // A saved configuration with the same network id replaces the name from WifiInfo.
                if (config.networkId == networkId) {
                    mConnectedSsid = config.SSID;
                }
            }
            // Android reports UTF-8 SSIDs in quotes, for example "\"HomeNet\"" becomes HomeNet,
            // which matches the unquoted scan and Realm names.
            if (mConnectedSsid.contains("\"")) {
                mConnectedSsid = mConnectedSsid.replace("\"", "");
            }

            LogUtil.i("WiFiConfigureActivity/wifiSetting3-->" + mConnectedSsid);
            ssidTV.setText(mConnectedSsid);
            if (MainApplication.getInstance().getUserInfo() != null) {
                RealmResults<WiFiModel> wifiModels =
                        MainApplication.getInstance().realm.where(WiFiModel.class)
                                .equalTo("uid", MainApplication.getInstance().getUserInfo().uid)
                                .findAll();
                LogUtil.i("WiFiConfigureActivity/wifiSetting3-->" + wifiModels.size());
                // The first stored record for this user with a matching SSID fills the password.
                // onCreate later overwrites it with the SharedUtil value when that is not empty.
                for (WiFiModel model : wifiModels) {
                    LogUtil.i("WiFiConfigureActivity/wifiSetting4-->" + model);
                    if (model.getSsid().equals(mConnectedSsid)) {
                        passwordET.setText(model.getPassword());
                        break;
                    }
                }
            }
            List<ScanResult> gScanResultList = wifiManager.getScanResults();
            // The first scan result with the current SSID and a recognised security type sets the
            // auth mode.
            for (int i = 0, theSize = gScanResultList.size(); i < theSize; ++i) {
                ScanResult scanResult = gScanResultList.get(i);
                if (scanResult.SSID.equals(mConnectedSsid)) {
                    boolean isWpa = scanResult.capabilities.contains("WPA-PSK");
                    boolean isWpa2 = scanResult.capabilities.contains("WPA2-PSK");
                    boolean isWpaE = scanResult.capabilities.contains("WPA-EAP");
                    boolean isWpa2E = scanResult.capabilities.contains("WPA2-EAP");
                    boolean isTKIP = scanResult.capabilities.contains("TKIP");
                    boolean isCCMP = scanResult.capabilities.contains("CCMP");
                    // WEP is checked first. Combined WPA/WPA2 and dual-cipher cases come before
                    // their subsets, because a later branch would otherwise match them too. For
                    // example, "[WPA2-PSK-CCMP][ESS]" has neither "WPA-PSK" nor "TKIP", so it
                    // gives mode 9.
                    if (scanResult.capabilities.contains("WEP")) {
                        mAuthString = "OPEN-WEP";
                        mAuthMode = 1;
                    } else if (isWpa && isWpa2 && isCCMP && isTKIP) {
                        mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
                        mAuthMode = 14;
                    } else if (isWpa && isWpa2 && isTKIP) {
                        mAuthString = "WPA-PSK WPA2-PSK TKIP";
                        mAuthMode = 13;
                    } else if (isWpa && isWpa2 && isCCMP) {
                        mAuthString = "WPA-PSK WPA2-PSK AES";
                        mAuthMode = 12;
                    } else if (isWpa2 && isCCMP && isTKIP) {
                        mAuthString = "WPA2-PSK TKIP";
                        mAuthMode = 11;
                    } else if (isWpa2 && isTKIP) {
                        mAuthString = "WPA2-PSK TKIP";
                        mAuthMode = 10;
                    } else if (isWpa2 && isCCMP) {
                        mAuthString = "WPA2-PSK AES";
                        mAuthMode = 9;
                    } else if (isWpa && isCCMP && isTKIP) {
                        mAuthString = "WPA-PSK TKIP";
                        mAuthMode = 8;
                    } else if (isWpa && isTKIP) {
                        mAuthString = "WPA-PSK TKIP";
                        mAuthMode = 7;
                    } else if (isWpa && isCCMP) {
                        mAuthString = "WPA-PSK AES";
                        mAuthMode = 6;
                    } else if (isWpaE && isWpa2E) {
                        mAuthString = "WPA-EAP WPA2-EAP";
                        mAuthMode = 5;
                    } else if (isWpa2E) {
                        mAuthString = "WPA2-EAP";
                        mAuthMode = 4;
                    } else if (isWpaE) {
                        mAuthString = "WPA-EAP";
                        mAuthMode = 3;
                    } else {
                        // 未识别到加密方式时记为开放网络，继续查找同名热点
                        mAuthString = "OPEN";
                        mAuthMode = 0;
                        continue;
                    }
                    // A recognised type ends the search.
                    break;
                }
            }
            LogUtil.i("WiFiConfigureActivity/wifiSetting--> " + mAuthString);
            LogUtil.i("WiFiConfigureActivity/wifiSetting--> " + ipaddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.next_btn:
                // Runs before the empty-SSID and 5 GHz checks, so the typed password is stored
                // even when those checks stop the click.
                saveWiFiInfo();
                if (type == 0 ||
                        type == 1 ||
                        type == 3) {
                    String ssid = ssidTV.getText().toString().trim();
                    String password = passwordET.getText().toString().trim();
                    LogUtil.i("WiFiConfigureActivity/onClick-->" + ssid);
                    LogUtil.i("WiFiConfigureActivity/onClick--> password length " + password.length());
                    if (TextUtils.isEmpty(ssid)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                        return;
                    }
                    WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                    // A 5 GHz connection is refused because the device only supports 2.4 GHz, as
                    // the toast says.
                    if (NetUtils.is5G(mWifiInfo.getFrequency())) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "当前连接的是5G WiFi, 设备仅支持2.4G WiFi");
                        return;
                    }
                    // Saving here lets onCreate put this password back when this SSID is shown
                    // again.
                    SharedUtil.setWifi(ssid, password);
                    WifiClean(ssid, password, mWifiInfo);
                } else {
                    //传音配对
                    showCameraFlowDialog();
                }
                break;
            case R.id.iv_eye:
                // Switches the password between hidden and visible.
                ViewUtil.changeTextModel(passwordET, showIV);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_configure);
        hiSinVoiceData = new HiSinVoiceData(this);
        // The default of 1 sends a launch without "args1" to the device search page.
        type = getIntent().getIntExtra("args1", 1);
        ImageView backIV = findViewById(R.id.back_iv);
        TextView hintTV = findViewById(R.id.camera_tip_tv);
        Button nextBtn = findViewById(R.id.next_btn);
        // The hint is shown for types 0 and 2, with different text for each.
        if (type == 0 || type == 2) {
            hintTV.setVisibility(View.VISIBLE);
            hintTV.setText(type == 0 ?
                    getString(R.string.input_wifi_psw_hint1) :
                    getString(R.string.input_wifi_psw_hint2));
        }
        ssidTV = findViewById(R.id.tv_wifi_ssid);
        passwordET = findViewById(R.id.et_wifi_password);
        showIV = findViewById(R.id.iv_eye);
        // Views are bound before wifiSetting runs, because it writes to ssidTV and passwordET.
        passwordET.setTag(false);
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting a password input type switches a TextView to a monospace font, so the default
        // font is restored.
        passwordET.setTypeface(Typeface.DEFAULT);
        backIV.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        showIV.setOnClickListener(this);
        wifiSetting();
        // Created after wifiSetting; setWiFiHandler and cancelCameraSet use it without a null
        // check.
        loadingDialog = LoadingDialog.showDialog(this, "正在初始化WiFi信息\n请稍后...");
        // Uses the SSID that wifiSetting showed, or an empty string when Wi-Fi was off.
        String ssid = ssidTV.getText().toString();
        // This runs after wifiSetting(), so a non-empty password saved through SharedUtil takes
        // precedence over the Realm record for the same SSID.
        String savedPassword = SharedUtil.getwifi(ssid);
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordET.setText(savedPassword);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Activity.runOnUiThread runs the task at once when called on the UI thread, otherwise it
     * queues the task there.
     */
    public void runOnMain(final Runnable task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
