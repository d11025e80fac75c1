/*
 * Drives the add-device screen. Depending on the launch extra "args1", it finds devices in one of
 * three ways: Wi‑Fi devices through EspTouch provisioning, gateway child nodes through server
 * queries and push events, or a robot that joins the network by scanning a QR code. Found
 * identifiers collect in nodes and its related collections. The complete button then registers
 * them with the server one request at a time on a single-thread executor and opens
 * DeviceListActivity with the resulting node models. Requests pass mHandler and an integer
 * what-code, and the timer and listeners send codes too, so results are handled on the main thread
 * case by case. A 60 second countdown bounds each search, and a camera scan or typed ID offers a
 * manual path into the same node-add request.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.kongzue.dialog.v3.MessageDialog;
import com.skyfishjy.library.RippleBackground;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.bean.UserNetWork;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.control.SearchActivityControl;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NetworkUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.WifiConnectManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back, scan, complete and retry clicks all go through onClick, which dispatches on the view
 * id. The fields below are shared by that click path, mHandler, the countdown and the background
 * threads.
 */
public class SearchDeviceActivity extends BaseWhiteActivity implements View.OnClickListener {
    TextView titleTV;

    ImageView backIV;

    ImageView iconIV;

    ImageView scanIV;

    private RippleBackground rippleBackground;
    /**
     * Identifiers of devices found in the current search, kept without duplicates. Gateway query
     * replies (case -4), push events with code 61 and EspTouch results (case 20) fill it, and the
     * retry button empties it. Its size drives the found-count text and the number of bind
     * requests.
     */
    private List<String> nodes;
    /**
     * Node list parsed from the latest gateway query reply. Case 2 sets IsNet to 1 on the entry
     * whose UniqId matches an accepted inform, and case 8 reads these flags to choose between the
     * device list and the reminder dialog.
     */
    private List<NodeModel> nodeModels;
    /**
     * Node models returned by successful node-add requests. It stays null until the first one,
     * which lets startActivityDevices tell "nothing added yet" apart from an empty list.
     */
    private List<NodeModel> wifiNodeModels;
    /**
     * EspTouch results keyed by device BSSID, with the second comma field as the value. The
     * countdown's onFinish uses its size to judge Wi‑Fi searches.
     */
    private HashMap<String, String> wifiNode;

    /**
     * Created lazily and shared by both bind paths. With one thread, the queued bind tasks run
     * strictly one after another, and that is what spaces the requests by the sleeps inside them.
     */
    private ExecutorService singleThreadExecutor;
    private LoadingDialog loadingDialog;
    private WifiManager wifiManager;
    private String ssid;
    private String password;
    private String bssid;
    /**
     * True from the moment the scanner is launched until onActivityResult. While it is set, push
     * events are ignored, so nothing arriving during a scan changes the found list.
     */
    private boolean isScan=false;
    private SearchActivityControl searchActivityControl;

    private RelativeLayout qrCodeContainer;
    private ImageView qrCodeIV;
    private int type = 0;   //0普通智能设备  1、3机器人设备  2zigbee设备

    private TextView countDownTV;
    private View errorV;
    private TextView tvTip1, tvTip2;
    private Button completeBtn;
    private AppCompatButton retryBtn;
    /**
     * Gateway identifier sent as QrCode in gateway queries and as the gateway in node-add
     * requests. It is "0" in the Wi‑Fi and robot flows, where applicationNodeAdd then skips the
     * gateway lookup.
     */
    private String uniqId = "0";
    /**
     * Sent with node-add and hardware-update requests. NodeUtil-style lookups replace it on
     * background threads, here via NetworkUtil.getNetIP in onCreate and again in getLocksMac.
     */
    private String ipAddress = "203.0.113.113";
    /**
     * True while the intro animation of a search runs. onAnimationEnd, stopAnimation, onStop and
     * the scan dialog clear it, and the retry button only re-runs the search set-up when it is
     * false.
     */
    private boolean searchState = true;
    /**
     * Chooses the branch used by the complete button, onFinish and the DeviceType form field. It
     * ends up true only for type 2.
     */
    private boolean zigbeeDevice = true;
    private boolean timeout = false;
    /**
     * Wi‑Fi link flag written by setWifiState on the main thread and polled by ConnectAsyncTask on
     * its worker thread.
     */
    private boolean isLinked = false;
    private ConnectAsyncTask mConnectAsyncTask = null;
    /**
     * Set for types 1 and 3. The complete button then shows the robot dialogs instead of binding
     * found devices.
     */
    private boolean gowild = false;
    /**
     * MAC read back from the device by getLocksMac. Once it is non-empty, each connectivity
     * broadcast sends a node-add request for it.
     */
    private String locksMac;

    private static final int REQUEST_CODE_SCAN = 200;
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Created on the main thread while the activity is constructed, so the no-argument Handler
     * binds to the main looper and every case below may touch views. Each case matches a what-code
     * passed with a request or sent by the timer and listeners.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = "";
            switch (msg.what) {
                case -4:
                    result = (String) msg.obj;
                    LogUtil.d("SearchDeviceActivity/handleMessage2-->" + result);
                    // Any status other than 0 from JsonUtil.parseJsonInt ends this case after a
                    // toast, so the node list is only rebuilt from successful replies.
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    try {
                        //将未入网的节点加入搜索结果
                        JSONObject jsonObject = new JSONObject(result);
                        String dataStr = "";
                        if (jsonObject.has("data")) {
                            dataStr = jsonObject.getString("data");
                        }
                        if (TextUtils.isEmpty(dataStr)) {
                            return;
                        }
                        // The reply nests JSON inside a string: "data" holds an object whose
                        // ApplicationGateway array has a first gateway carrying a "Node" string,
                        // which Gson turns into a NodeModel list. An empty array makes
                        // getJSONObject(0) throw, and that lands in the catch below.
                        JSONObject dataObject = new JSONObject(dataStr);
                        JSONArray gatewayArray = dataObject.getJSONArray("ApplicationGateway");
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + gatewayArray.toString());
                        JSONObject gatewayObject = gatewayArray.getJSONObject(0);
                        nodeModels = MainApplication.getInstance().getGson()
                                .fromJson(gatewayObject.getString("Node"), new TypeToken<List<NodeModel>>() {
                                }.getType());
                        if (nodeModels == null) {
                            return;
                        }
                        for (int i = 0; i < nodeModels.size(); i++) {
                            // IsNet 0 marks a node not yet on the network, and only those become
                            // search results, each counted once.
                            if (nodeModels.get(i).IsNet == 0) {
                                if (nodes == null) {
                                    nodes = new ArrayList<>();
                                }
                                if (!nodes.contains(nodeModels.get(i).UniqId)) {
                                    nodes.add(nodeModels.get(i).UniqId);
                                }
                                // The text is rewritten for each matching node. For example, with
                                // three unnetworked nodes and nothing collected earlier, it ends
                                // at 3; it always shows the full size of nodes, including entries
                                // from push events.
                                tvTip1.setText("成功搜索到" + nodes.size() + "个设备");
                                completeBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the scan request sent by the retry button for type 2. In zigbee
                // searches it chains into the gateway query, whose reply lands in case -4.
                case 0:
                    LogUtil.i("SearchDeviceActivity/handleMessage1-->" + (String) msg.obj);
                    if (zigbeeDevice) {
                        appIntelligentQuery_serch(uniqId);
                    }
                    break;

                // Reply to the query sent by the complete button. Status 1 only shows a toast.
                // Status -1 shows a toast and re-shows the complete button so the user can try
                // again. Any other status goes on to parse the gateway's node list.
                case 1:
                    result = (String) msg.obj;
                    LogUtil.d("SearchDeviceActivity/handleMessage2-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else if (JsonUtil.parseJsonInt(result) == -1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        completeBtn.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String dataStr = "";
                        if (jsonObject.has("data")) {
                            dataStr = jsonObject.getString("data");
                        }

                        if (TextUtils.isEmpty(dataStr)) {
                            return;
                        }
                        JSONObject dataObject = new JSONObject(dataStr);
                        JSONArray gatewayArray = dataObject.getJSONArray("ApplicationGateway");
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + gatewayArray.toString());
                        JSONObject gatewayObject = gatewayArray.getJSONObject(0);
                        nodeModels = MainApplication.getInstance().getGson()
                                .fromJson(gatewayObject.getString("Node"), new TypeToken<List<NodeModel>>() {
                                }.getType());
                        // An empty node list means the gateway has nothing left to bind, so the
                        // user is told the device is already bound. Otherwise showBindDeviceDialog
                        // sends an inform for each collected node.
                        if (nodeModels == null || nodeModels.size() <= 0) {
                            Toast.makeText(SearchDeviceActivity.this,"设备已绑定,请到我的-应用管理中查看",Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            showBindDeviceDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Reply to each inform from showBindDeviceDialog. When State is "1", the node
                // whose UniqId equals the returned NodeQrCode is marked as networked, which case 8
                // reads later.
                case 2:
                    result = (String) msg.obj;
                    LogUtil.d("SearchDeviceActivity/handleMessage3-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    String nodeQrCode;
                    String qrCode;
                    String state;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject contentObject = jsonObject.getJSONObject("data");
                        nodeQrCode = contentObject.optString("NodeQrCode");
                        qrCode = contentObject.optString("QrCode");
                        state = contentObject.optString("State");

                        if (state.equals("1")) {
                            for (NodeModel node : nodeModels) {
                                if (node.UniqId.equals(nodeQrCode)) {
                                    node.IsNet = 1;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.i("SearchDeviceActivity/JSONException-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                // Sent by the countdown's onFinish when nothing was found. It switches the screen
                // to the not-found layout.
                case 7:
                    LogUtil.i("SearchDeviceActivity/handleMessage8-->");
                    searchDeviceResult(false);
                    break;

                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                            "数据获取失败，请稍后再试");
                    break;

                case 10:
                    result = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage11-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }

                    break;

                // Reply to intelligentHardUpdate, which case 20 posts for every new EspTouch
                // device. On success it shows the count and relabels the complete button.
                case 12:
                    result = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage13-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    tvTip1.setVisibility(View.VISIBLE);
                    tvTip1.setText("成功搜索到" + nodes.size() + "个设备");
                    completeBtn.setText("完成");
                    completeBtn.setVisibility(View.VISIBLE);
                    break;

                case 9:
                    LogUtil.i("SearchDeviceActivity/handleMessage10-->" + searchState);
                    completeBtn.setVisibility(View.VISIBLE);
                    break;

                // Carries "BSSID,second field" from the EspTouch listener; results of length 0 or
                // 1 are skipped. A new BSSID is added to nodes and reported upper-cased to the
                // server, while a repeated one only refreshes the count. Any pending not-found
                // message 7 is dropped, and case 9 shows the complete button.
                case 20:
                    result = (String) msg.obj;
                    if (TextUtils.isEmpty(result) || result.length() <= 1) {
                        break;
                    }
                    String[] wifis = result.split(",");
                    if (wifiNode == null) {
                        wifiNode = new HashMap<>();
                    }
                    wifiNode.put(wifis[0], wifis[1]);
                    if (nodes == null) {
                        nodes = new ArrayList<>();
                    }
                    if (!nodes.contains(wifis[0])) {
                        nodes.add(wifis[0]);
                        intelligentHardUpdate(wifis[0].toUpperCase());
                    }
                    tvTip1.setText("成功搜索到" + nodes.size() + "个设备");
                    mHandler.removeMessages(7);
                    mHandler.sendEmptyMessage(9);
                    break;

                // Follows the same outcome rules as startActivityDevices. A null list means no add
                // reply produced a node, so the screen falls back to retry; a non-empty list opens
                // the device list.
                case 21:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (wifiNodeModels == null) {
                        wifiNodeModels = new ArrayList<>();
                        rippleBackground.setVisibility(View.INVISIBLE);
                        stopAnimation();
                        retryBtn.setVisibility(View.VISIBLE);
                    } else if (wifiNodeModels.size() > 0) {
                        startDeviceList(wifiNodeModels);
                    } else {
                        stopAnimation();
                        retryBtn.setVisibility(View.VISIBLE);
                    }
                    break;

                // Sent 1 s after the last inform request is issued by showBindDeviceDialog. If
                // every entry of nodeModels has IsNet 1 by then, the device list opens directly; a
                // single entry still at 0 shows the reminder dialog first, which then opens the
                // same list. Only inform replies handled before this message count.
                case 8:
                    LogUtil.d("SearchDeviceActivity/handleMessage9-->");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    boolean isBindSuccess = true;
                    for (int i = 0; i < nodeModels.size(); i++) {
                        if (nodeModels.get(i).IsNet == 0) {
                            isBindSuccess = false;
                            break;
                        }
                    }
                    LogUtil.i("SearchDeviceActivity/handleMessage-->" + isBindSuccess);
                    if (isBindSuccess) {
                        startDeviceList(nodeModels);
                    } else {
                        showBindReminderDialog(nodeModels);
                    }
                    break;

                case 5:
                    LogUtil.i("SearchDeviceActivity/handleMessage6-->" + ssid);
                    LogUtil.i("SearchDeviceActivity/handleMessage6-->" + "******");
                    break;

                // Sent 1 s after a connectivity broadcast reports the device's own access point.
                // It starts the TCP exchange that reads the device MAC.
                case 4:
                    LogUtil.i("SearchDeviceActivity/handleMessage5-->");
                    getLocksMac();
                    break;

                // Reply to applicationNodeAdd. A parsed ApplicationNode is appended to
                // wifiNodeModels, and the device list opens at once with every model gathered so
                // far, so one successful add ends this screen.
                case 6:
                    result = (String) msg.obj;
                    LogUtil.d("SearchDeviceActivity/handleMessage7-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    NodeModel nodeModel = JsonUtil.parseDataObject(result, "ApplicationNode",
                            new TypeToken<NodeModel>() {
                            });
                    if (nodeModel != null) {
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + nodeModel);
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + searchState);
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + gowild);
                        if (wifiNodeModels == null) {
                            wifiNodeModels = new ArrayList<>();
                        }
                        wifiNodeModels.add(nodeModel);
                        startDeviceList(wifiNodeModels);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Ends the visual part of a search. It clears searchState, hides the tip, cancels the intro
     * animations once they exist, and stops the ripple only while it runs. It cancels neither the
     * countdown nor pending handler messages.
     */
    private void stopAnimation() {
        searchState = false;
        tvTip1.setVisibility(View.INVISIBLE);
        if (animationSet != null) {
            scaleAnimation.cancel();
            alphaAnimation.cancel();
            animationSet.cancel();
        }
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }
    }

    /**
     * Listens for Wi‑Fi state, supplicant, network-state and connectivity broadcasts. Only the
     * last two do more than log: network-state updates isLinked through setWifiState, and
     * connectivity drives the device access point steps.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo netInfo;
            NetworkInfo wifiNetInfo;
            String action = intent.getAction();

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
                } else {
                    LogUtil.i("SearchDeviceActivity/onReceive-->没有wifi");
                }
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123) == WifiManager.ERROR_AUTHENTICATING) {
                    LogUtil.i("SearchDeviceActivity/onReceive-->密码错误");
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = info.getDetailedState();
                setWifiState(state);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                WifiInfo wifiInfo = null;
                ConnectivityManager conMan = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                /* 获取代表联网状态的NetWorkInfo对象 */
                netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Wi‑Fi info is read whenever Wi‑Fi or mobile data is connected. With neither
                // connected, the broadcast is ignored.
                if (netInfo.isConnected() && wifiNetInfo.isConnected()) {
                    wifiInfo = wifiManager.getConnectionInfo();
                } else if (netInfo.isConnected() && !wifiNetInfo.isConnected()) {
                    wifiInfo = wifiManager.getConnectionInfo();
                } else if (!netInfo.isConnected() && wifiNetInfo.isConnected()) {
                    wifiInfo = wifiManager.getConnectionInfo();
                } else {
                    return;
                }

                LogUtil.i("SearchDeviceActivity/onReceive1-->" + wifiInfo.toString());
                String wifiName = wifiInfo.getSSID();
                // getSSID wraps UTF-8 names in double quotes, so the quotes are stripped before
                // the name is compared.
                if (wifiName.indexOf("\"") != -1) {
                    wifiName = wifiName.replace("\"", "");
                }
                int ip = wifiInfo.getIpAddress();
                // getIpAddress packs the first octet into the lowest byte, so each shift takes the
                // next octet. For example, 0x0A0B0C0D becomes 13.12.11.10.
                String host = (ip & 0xFF) + "." +
                        ((ip >> 8) & 0xFF) + "." +
                        ((ip >> 16) & 0xFF) + "." +
                        (ip >> 24 & 0xFF);
                LogUtil.i("SearchDeviceActivity/onReceive2-->" + host);

                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                ip = dhcpInfo.serverAddress;
                host = (ip & 0xFF) + "." +
                        ((ip >> 8) & 0xFF) + "." +
                        ((ip >> 16) & 0xFF) + "." +
                        (ip >> 24 & 0xFF);
                LogUtil.i("SearchDeviceActivity/onReceive3-->" + host);

                // Joining this fixed SSID means the phone is on the device's own access point, so
                // the MAC is fetched 1 s later through message 4.
                if (wifiName.equals("EXAMPLE-AP")) {
                    mHandler.sendEmptyMessageDelayed(4, 1 * 1000);
                }

                // Once a MAC is known, each later connectivity change posts a node-add for it with
                // no gateway ("0").
                if (!TextUtils.isEmpty(locksMac)) {
                    applicationNodeAdd(locksMac, "0");
                }
            }
        }
    };

    /**
     * Maps the detailed Wi‑Fi state to isLinked. CONNECTED sets it and logs the connection
     * details; CONNECTING, DISCONNECTING, DISCONNECTED and FAILED clear it; every other state
     * leaves it as it was.
     */
    private void setWifiState(NetworkInfo.DetailedState state) {
        if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
        } else if (state == NetworkInfo.DetailedState.BLOCKED) {
        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
            isLinked = true;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:连接成功");
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi name:" + WifiConnectManager.getInstance().getSSID());
            LogUtil.i("SearchDeviceActivity/setWifiState-->ip address:" + WifiConnectManager.getInstance().getIpAddress());
            LogUtil.i("SearchDeviceActivity/setWifiState-->gateway:" + WifiConnectManager.getInstance().getGateway());
            LogUtil.i("SearchDeviceActivity/setWifiState-->mac:" + WifiConnectManager.getInstance().getMacAddress());
        } else if (state == NetworkInfo.DetailedState.CONNECTING) {
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:连接中...");
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi name:" + WifiConnectManager.getInstance().getSSID());
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:断开连接");
        } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:断开连接中...");

        } else if (state == NetworkInfo.DetailedState.FAILED) {
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:连接失败");
        } else if (state == NetworkInfo.DetailedState.IDLE) {
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
        } else if (state == NetworkInfo.DetailedState.SCANNING) {
        } else if (state == NetworkInfo.DetailedState.SUSPENDED) {
        }
    }

    /**
     * Length of a search in seconds. The countdown text is also reset to this value after a scan
     * returns.
     */
    private int second = 60;
    private CountDownTimer countDownTimer = new CountDownTimer(second * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // One second is taken off the remaining whole seconds, so at 59,990 ms left the text
            // shows 58. When the value reaches 0 (under 2 s left), the animation stops and the tip
            // shows again.
            int remaining = (int) (millisUntilFinished / 1000) - 1;
            if (remaining <= 0) {
                remaining = 0;
                stopAnimation();
                tvTip1.setVisibility(View.VISIBLE);
            }
            countDownTV.setText(String.valueOf(remaining));
        }

        @Override
        public void onFinish() {
            // nodes holds every kind of found device, but the emptiness check uses wifiNode for
            // Wi‑Fi searches. So a Wi‑Fi search with no EspTouch result posts not-found message 7
            // even when push events added entries; otherwise the ripple only pauses.
            timeout = true;
            countDownTV.setText(" ");
            if (nodes.size() > 0) {
                completeBtn.setVisibility(View.VISIBLE);
            }

            if ((zigbeeDevice==true && nodes.size() == 0) || (zigbeeDevice==false&& wifiNode.size() == 0)) {
                mHandler.sendEmptyMessage(7);
            } else {
                rippleBackground.pauseRippleAnimation();
            }
        }
    };

    /**
     * Binds every collected node to gateway uniqId by queueing one inform task per node on the
     * single-thread executor. Tasks run in order. Each one except the last sleeps 1 s after its
     * request, and the last sends message 8 with a 1 s delay, so three nodes take about three
     * seconds before the result check. With nothing collected, only a toast appears.
     */
    private void showBindDeviceDialog() {
        if (SearchDeviceActivity.this.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(SearchDeviceActivity.this, 1);
        }
        if (nodes == null || nodes.size() == 0) {
            ToastUtil.showCenterToast(this, "未发现设备");
        } else {
            loadingDialog.setMessage("正在绑定已搜索到的" + nodes.size() + "个设备，\n请您耐心等待...");
            loadingDialog.show();

            if (singleThreadExecutor == null) {
                singleThreadExecutor = Executors.newSingleThreadExecutor();
            }

            // size is captured once, so the task that sends message 8 is fixed when the tasks are
            // queued.
            final int size = nodes.size();
            for (int a = 0; a < nodes.size(); a++) {
                final int index = a;
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("SearchDeviceActivity/run-->" + index + "/" + nodes.size());
                        try {
                            appGatewayTerminalInform(uniqId, nodes.get(index), "1");

                            if (index == size - 1) {
                                mHandler.sendEmptyMessageDelayed(8, 1 * 1000);
                            } else {
                                Thread.sleep(1 * 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Wi‑Fi counterpart of showBindDeviceDialog. It first tells searchActivityControl how many
     * nodes are being bound; then each queued task waits 1 s and sends a node-add with the
     * upper-cased identifier and no gateway. The device list opens from the reply callbacks once
     * searchActivityControl.QueryEnd() is true, not from here.
     */
    private void showWiFiDeviceDialog() {
        if (SearchDeviceActivity.this.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(SearchDeviceActivity.this, 1);
        }
        loadingDialog.setMessage("正在绑定已搜索到的" + nodes.size() + "个设备，\n请您耐心等待...");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        searchActivityControl.setWiFisize(nodes.size());
        for (int a = 0; a < nodes.size(); a++) {
            final int index = a;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("SearchDeviceActivity/run-->" + index + "/" + nodes.size());
                    try {
                        Thread.sleep(1 * 1000);
                        applicationNodeAdd_New(nodes.get(index).toUpperCase(), "0");
                    } catch (Exception e) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Re-reads the launch extras when the retry button restarts a search. Type 0 turns Wi‑Fi on,
     * triggers a scan, and starts the countdown only when both SSID and BSSID are present. Types 1
     * and 3 switch the screen to the QR code view. Type 2 takes the gateway id from args2 and
     * starts the countdown.
     */
    private void searchInit() {

        Intent intent = getIntent();
        type = intent.getIntExtra("args1", 0);
        if (type == 0) {
            uniqId = "0";
            zigbeeDevice = false;
            scanIV.setVisibility(View.GONE);
            wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiConnectManager.getInstance().initWifiManager(wifiManager);
            WifiConnectManager.getInstance().openWifi();
            wifiManager.startScan();

            ssid = intent.getStringExtra("args2");
            password = intent.getStringExtra("args3");
            bssid = intent.getStringExtra("args4");
            LogUtil.i("SearchDeviceActivity/-->" + ssid);
            LogUtil.i("SearchDeviceActivity/-->" + "******");
            LogUtil.i("SearchDeviceActivity/-->" + bssid);
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
                return;
            } else {
                countDownTimer.start();
            }
        } else if (type == 1 || type == 3) {
            uniqId = "0";
            zigbeeDevice = false;
            titleTV.setText("设备入网");
            rippleBackground.stopRippleAnimation();
            rippleBackground.setVisibility(View.GONE);
            scanIV.setVisibility(View.GONE);
            qrCodeContainer.setVisibility(View.VISIBLE);
            createQRCode();
            tvTip1.setText("机器人连网");
            tvTip2.setText("1.请您按照语音提示将此二维码对准小白扫描区域" + "\n" + "2.机器连网成功后会播报提示" + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
            gowild = true;
            completeBtn.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            zigbeeDevice = true;
            uniqId = intent.getStringExtra("args2");
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;

            // Opening the scanner first stops the search, drops any pending not-found message and
            // cancels the countdown, and relabels the retry button so the search can be restarted
            // later. Without camera permission, onRequestPermissionsResult launches the scanner
            // once permission is granted.
            case R.id.scan_iv:
                mHandler.removeMessages(7);
                stopAnimation();
                retryBtn.setVisibility(View.VISIBLE);
                retryBtn.setText("开始搜索");
                countDownTimer.cancel();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
                } else {
                    isScan=true;
                    ScanUtil.startScan(SearchDeviceActivity.this, REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(0)
                            .create());
                }

                break;

            // Starts a fresh search by clearing results and the timeout flag, then running the
            // type-specific discovery. For type 0, a missing Wi‑Fi IP stops here with a dialog.
            // Otherwise EspTouch is set up with the stored SSID, BSSID and password, and each
            // successful device is posted to case 20 on the main thread.
            case R.id.retry_btn:
                LogUtil.i("SearchDeviceActivity/onClick-->" + type);
                completeBtn.setVisibility(View.INVISIBLE);
                nodes.clear();
                wifiNode.clear();
                timeout = false;
                rippleBackground.setVisibility(View.VISIBLE);
                if (type == 0) {
                    if (!searchActivityControl.checkIp()) {
                        MessageDialog.show(this, "提示", "未能获取到wifi IP，请确保打开位置信息和连接wifi后点击搜索");
                        return;
                    }

                    searchActivityControl.InitSearchWifiDevice(ssid, bssid, password,this, new IEsptouchListener() {
                        @Override
                        public void onEsptouchResultAdded(IEsptouchResult result) {
                            if (result != null) {
                                if (result.isSuc()) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = 20;
                                    message.obj = result.getBssid() + ",192.168.1.0";
                                    SearchDeviceActivity.this.mHandler.sendMessage(message);
                                } else {
                                    ToastUtils.showLong("EspTouch 配网失败");
                                }


                            } else {
                                ToastUtils.showLong("建立 EspTouch 任务失败, 端口可能被其他程序占用");
                            }
                        }
                    });
                    searchActivityControl.startSearchWifi(100);

                } else if (type == 2) {
                    appIntelligentScan(uniqId);
                }

                // The set-up branch runs only after the previous intro animation has ended,
                // because onAnimationEnd clears searchState. The restarted animation then starts
                // the ripple when it ends.
                if (!searchState) {
                    searchInit();
                    searchState = true;
                    tvTip1.setVisibility(View.VISIBLE);
                    tvTip1.setText("正在搜索设备");
                    retryBtn.setVisibility(View.INVISIBLE);
                    findViewById(R.id.centerImage_container_rel).startAnimation(animationSet);
                    countDownTimer.start();
                }
                break;

            // Robot flows only show a dialog. Otherwise, zigbee searches query the gateway (reply
            // in case 1), and Wi‑Fi searches stop EspTouch before binding the found devices.
            case R.id.complete_btn:
                LogUtil.d( "gowild=="+gowild+"  type=="+type + "  zigbeeDevice" +zigbeeDevice);
                completeBtn.setVisibility(View.INVISIBLE);
                if (gowild) {
                    if (type == 1) {
                        showGowildDialog();
                    } else {
                        showGowildTipDialog();
                    }
                } else {
                    rippleBackground.pauseRippleAnimation();

                    if (zigbeeDevice) {
                        appIntelligentQuery(uniqId);
                    } else {
                        searchActivityControl.interruptEsptouchTask();
                        showWiFiDeviceDialog();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shown when some nodes stayed unbound. It cannot be cancelled and has a single confirm
     * button, which still opens the device list with the whole list. While one such dialog is
     * showing, no second one is created.
     */
    private void showBindReminderDialog(final List<NodeModel> nodeList) {
        if (SearchDeviceActivity.this.isFinishing()) {
            return;
        }
        if (bindDialog != null && bindDialog.isShowing()) {

            return;
        }

        bindDialog = new BaseDialog(this);
        bindDialog.setCancelable(false);
        bindDialog.config(R.layout.common_dialog_center, false)
                .show();

        TextView messageTV = (TextView) bindDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) bindDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) bindDialog.findViewById(R.id.confirm_tv);
        View separateView = bindDialog.findViewById(R.id.separate_view);
        messageTV.setText("当前搜索到的设备中有未绑定成功的，您可以到设备管理列表中重新绑定。");
        cancelTV.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDialog.dismiss();
                startDeviceList(nodeList);
            }
        });
    }

    private BaseDialog bindDialog;

    //查询智能设备
    private void appIntelligentQuery_serch(String qrCode) {
        // Same server query as appIntelligentQuery but tagged -4, so its reply only collects
        // unnetworked nodes and starts no binding.
        LogUtil.i("SearchDeviceActivity/appIntelligentQuery-->" + qrCode);

        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppIntelligentQuery, mHandler, -4);
    }

    //二维码扫码
    private void appIntelligentScan(String qrCode) {
        // The code is upper-cased before sending, and the reply is handled in case 0.
        qrCode = qrCode.toUpperCase();
        LogUtil.i("SearchDeviceActivity/appIntelligentScan-->" + qrCode);

        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppIntelligentScan, mHandler, 0);
    }

    //查询智能设备
    private void appIntelligentQuery(String qrCode) {
        LogUtil.i("SearchDeviceActivity/appIntelligentQuery-->" + qrCode);

        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .build();
        // Tagged 1, so the reply goes to case 1, which binds the found nodes.
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppIntelligentQuery, mHandler, 1);
    }

    //入网
    private void appGatewayTerminalInform(String qrCode, String nodeQrCode, String state) {
        // Called on the executor thread from showBindDeviceDialog with state "1"; the reply
        // arrives in case 2.
        LogUtil.i("SearchDeviceActivity/appGatewayTerminalInform-->" + qrCode);
        LogUtil.i("SearchDeviceActivity/appGatewayTerminalInform-->" + nodeQrCode);
        LogUtil.i("SearchDeviceActivity/appGatewayTerminalInform-->" + state);

        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("State", state)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 2);
    }

    //添加设备节点
    private void applicationNodeAdd(String uniqId, String gatewayUniqId) {
        // Called from scans, typed IDs and connectivity broadcasts. Without a current application
        // id, nothing is sent.
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + uniqId);
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + gatewayUniqId);
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + appId);
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + ipAddress);
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        //找不到对应网关时沿用传入的UniqId
        String gatewayId = gatewayUniqId;
        // A gateway value of "0" means no gateway: the lookup is skipped and "0" is sent as the
        // gateway id.
        if (!gatewayUniqId.equals("0")) {
            for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels) {
                if (gatewayModel.UniqId.equals(gatewayUniqId)) {
                    gatewayId = gatewayModel.Id;
                    break;
                }
            }
        }

        FormBody body = new FormBody.Builder()
                .add("UniqId", uniqId)
                .add("ApplicationId", appId)
                .add("ApplicationGatewayId", gatewayId)
                .add("SoftwareVer", "1.0")
                .add("HardwareVer", "1.0")
                .add("DeviceType", zigbeeDevice ? "1" : "0") //zigbee设备传1，其它设备传0
                .add("IpAddress", ipAddress)
                .build();
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + body.toString());
        // Tagged 6, so the reply is handled in case 6 of mHandler.
        OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationNodeAdd, mHandler, 6);
    }

    //更新智能硬件信息
    private void intelligentHardUpdate(String uniqId) {
        LogUtil.i("SearchDeviceActivity/intelligentHardUpdate-->" + uniqId);
        LogUtil.i("SearchDeviceActivity/intelligentHardUpdate-->" + ipAddress);

        // ipAddress holds whatever the background lookup has stored by the time this runs.
        FormBody body = new FormBody.Builder()
                .add("UniqId", uniqId)
                .add("HardwareVer", "1.0")
                .add("SoftwareVer", "1.0")
                .add("IpAddress", ipAddress)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_smarthardware_IntelligentHardUpdate, mHandler, 12);
    }

    private void createQRCode() {
        // The QR payload is a small JSON object with a company tag plus the SSID and password from
        // the launch extras. It is shown for the robot to scan, as the tip text asks.
        String qrCodeStr = "{\"company\": \"examplecorp\",\"pwd\": \"" + password + "\",\"ssid\": \"" + ssid + "\"}";
        LogUtil.i("SearchDeviceActivity/createQRCode-->" + ssid);
        // Rendered as a square bitmap 200 dp on each side.
        Bitmap bitmap = CodeUtils.createImage(qrCodeStr, ScreenUtil.dip2px(this, 200),
                ScreenUtil.dip2px(this, 200), null);
        qrCodeIV.setImageBitmap(bitmap);
    }

    private Animation alphaAnimation;
    private ScaleAnimation scaleAnimation;
    private AnimationSet animationSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        titleTV = (TextView) findViewById(R.id.title_tv);
        backIV = (ImageView) findViewById(R.id.back_iv);
        scanIV = (ImageView) findViewById(R.id.scan_iv);
        rippleBackground = (RippleBackground) findViewById(R.id.ripple_background);
        iconIV = (ImageView) findViewById(R.id.icon_iv);
        countDownTV = (TextView) findViewById(R.id.countdown_tv);
        errorV = (View) findViewById(R.id.view_error);
        tvTip1 = (TextView) findViewById(R.id.tv_search_tip1);
        tvTip1.setVisibility(View.INVISIBLE);
        tvTip2 = (TextView) findViewById(R.id.tv_search_tip2);
        completeBtn = (Button) findViewById(R.id.complete_btn);//成功的完成
        retryBtn = (AppCompatButton) findViewById(R.id.retry_btn);//重试和开始搜索
        retryBtn.setText("开始搜索设备");
        searchState = false;
        retryBtn.setVisibility(View.VISIBLE);//开始搜索
        qrCodeContainer = (RelativeLayout) findViewById(R.id.qrcode_container_rel);
        qrCodeIV = (ImageView) findViewById(R.id.qrcode_iv);

        iconIV.setImageResource(R.mipmap.icon_wifi);

        backIV.setOnClickListener(this);
        scanIV.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);//点击开始搜索设备

        // Intro animation: alpha 0 to 1 and scale 0 to 1 around the view centre, over 3 s. The set
        // is built with true, so both parts share one interpolator, and fillAfter keeps the final
        // frame.
        scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(3 * 1000);
        scaleAnimation.setFillAfter(true);
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(3 * 1000);
        alphaAnimation.setFillAfter(true);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.i("SearchDeviceActivity/onAnimationEnd-->");
                // The ripple starts only if the search is still on. searchState is cleared
                // afterwards in either case, which lets the retry button's set-up branch run
                // again.
                if (searchState) {
                    rippleBackground.startRippleAnimation();
                }
                searchState = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Looked up off the main thread. Until the lookup finishes, ipAddress keeps its initial
        // value, and any request sent before then carries that value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ipAddress = NetworkUtil.getNetIP();
                LogUtil.i("SearchDeviceActivity/onCreate-->" + ipAddress);
            }
        }).start();

        // The lists start empty, so the retry button's clear() calls and the size checks always
        // have objects to work on.
        nodes = new ArrayList<>();
        nodeModels = new ArrayList<>();
        wifiNode = new HashMap<>();

        Intent intent = getIntent();
        type = intent.getIntExtra("args1", 0);
        ssid = intent.getStringExtra("args2");
        password = intent.getStringExtra("args3");
        bssid = intent.getStringExtra("args4");
        type = intent.getIntExtra("args1", 0);
        searchActivityControl= new SearchActivityControl();
        if (type == 0) {
            uniqId = "0";
            zigbeeDevice = false;
            scanIV.setVisibility(View.GONE);
            iconIV.setImageResource(R.mipmap.icon_wifi);
            ssid = intent.getStringExtra("args2");
            password = intent.getStringExtra("args3");
            bssid = intent.getStringExtra("args4");
            // For type 0 without SSID or BSSID, the method returns after the toast, before the
            // EventBus registration below.
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
                ToastUtils.showLong("wifi未开启，请开启wifi");
                return;
            }
        } else if (type == 1 || type == 3) {
            uniqId = "0";
            zigbeeDevice = false;
            createQRCode();

            tvTip1.setText("机器人连网");
            tvTip2.setText("1.请您按照语音提示将此二维码对准小白扫描区域" + "\n" + "2.机器连网成功后会播报提示" + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
            gowild = true;
            completeBtn.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            zigbeeDevice = true;
            iconIV.setImageResource(R.mipmap.icon_zigbee);
            uniqId = intent.getStringExtra("args2");
        }
        // Pairs with the unregister in onDestroy; push events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("SearchDeviceActivity/onDestroy-->");
        EventBus.getDefault().unregister(this);
        if (animationSet != null) {
            animationSet.cancel();
        }
        if (mHandler != null) {
            // Removing every pending message keeps delayed messages 4, 5, 7, 8 and 9 from reaching
            // a finished screen.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (rippleBackground != null) {
            if (rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.stopRippleAnimation();
            }
        }

        // Exceptions in the rest of the teardown are ignored, so a step that throws skips the
        // steps after it.
        try {
            countDownTimer.cancel();
            stopAnimation();

            if (singleThreadExecutor != null) {
                singleThreadExecutor.shutdown();
                singleThreadExecutor = null;
            }

            if (mConnectAsyncTask != null) {
                mConnectAsyncTask.cancel(true);
                mConnectAsyncTask = null;
            }
            searchActivityControl.exitWifiSearch();
        } catch (Exception e) {

        }
    }


    /**
     * Push events with code 61 report a node joining; they are dropped while the scanner is open.
     * Each new node is added once, and the found count and complete button are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        LogUtil.i("SearchDeviceActivity/onEventMainThread-->" + event);
        LogUtil.i("SearchDeviceActivity/onEventMainThread-->" + searchState);

        if(isScan)
            return;
        if (event.getCode() == 61) {
            com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
            if (content != null) {
                if (nodes == null) {
                    nodes = new ArrayList<>();
                }
                if (!nodes.contains(content.node)) {
                    nodes.add(content.node);
                }
                tvTip1.setVisibility(View.VISIBLE);
                tvTip1.setText("成功搜索到" + nodes.size() + "个设备");
                completeBtn.setVisibility(View.VISIBLE);

                if (content.state.equals("1") && completeBtn.getVisibility() != View.VISIBLE) {

                    mHandler.removeMessages(7);
                    mHandler.sendEmptyMessageDelayed(9, 1 * 1000);
                }
            }
        } else {
            event.getCode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the intro when the screen stops and clearing searchState lets the retry
        // button run its set-up again when the user returns.
        if (animationSet != null) {
            animationSet.cancel();
            searchState = false;
        }
    }

    /**
     * Hands the list over as a Serializable extra with args1 set to 1, then finishes this screen
     * so back navigation skips the search.
     */
    private void startDeviceList(List<NodeModel> nodes) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Intent intent = new Intent(SearchDeviceActivity.this, DeviceListActivity.class);
        intent.putExtra("args1", 1);
        intent.putExtra("args2", (Serializable) nodes);
        LogUtil.d("temp" + nodes.toString());
        startActivity(intent);
        finish();
    }

    /**
     * Called once searchActivityControl reports that all Wi‑Fi add replies are in. If no node
     * model was added yet, an empty list is created, the ripple is hidden and retry is offered. A
     * non-empty list opens the device list, and an empty one offers retry.
     */
    private void startActivityDevices() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (wifiNodeModels == null) {
            wifiNodeModels = new ArrayList<>();
            rippleBackground.setVisibility(View.INVISIBLE);
            stopAnimation();
            retryBtn.setVisibility(View.VISIBLE);
        } else if (wifiNodeModels.size() > 0) {
            startDeviceList(wifiNodeModels);
        } else {
            stopAnimation();
            retryBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 搜索结果处理（正在搜索或未发现设备）
     */
    private void searchDeviceResult(boolean flag) {
        //取消超时处理
        mHandler.removeMessages(7);
        // With flag false and searchState still true, the error view appears, plus the scan dialog
        // for type 2. After the intro has ended, the tip instead becomes a manual-add link, which
        // opens the scan dialog when no search is running.
        if (flag) {
            //正在搜索
            errorV.setVisibility(View.GONE);
            tvTip1.setText("正在搜索设备");
            retryBtn.setVisibility(View.INVISIBLE);
            completeBtn.setVisibility(View.INVISIBLE);
        } else {
            if (searchState) {
                errorV.setVisibility(View.VISIBLE);
                tvTip1.setText("未搜索到设备");
                if (type == 2) {
                    showScanAndIdDialog();
                }
                retryBtn.setText("重试");
            } else {
                errorV.setVisibility(View.GONE);
                tvTip1.setText("手动添加设备");
                tvTip2.setText("");
                retryBtn.setText("重新搜索");
                tvTip1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!rippleBackground.isRippleAnimationRunning() && !searchState) {
                            showScanAndIdDialog();
                        }
                    }
                });
            }
            retryBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 扫描或ID添加提示
     */
    private void showScanAndIdDialog() {
        // Cannot be cancelled. Confirm clears searchState, drops the pending not-found message,
        // and either opens the scanner or asks for camera permission.
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);

        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) baseDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) baseDialog.findViewById(R.id.confirm_tv);

        messageTV.setText("请尝试扫描设备、产品说明书上的二维码进行添加");
        cancelTV.setText("取消");
        confirmTV.setText("扫码");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动操作停止超时操作
                baseDialog.dismiss();
                searchState = false;
                mHandler.removeMessages(7);
                //检查相机权限
                if (ContextCompat.checkSelfPermission(SearchDeviceActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SearchDeviceActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
                } else {
                    isScan=true;
                    ScanUtil.startScan(SearchDeviceActivity.this, REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(0)
                            .create());
                }
            }
        });
    }

    /**
     * ID添加
     */
    private void showIDAddDialog() {
        // The typed identifier goes through applicationNodeAdd with the current uniqId as gateway,
        // and an empty entry only shows a toast. The hint asks for an S/N in the robot flow and
        // for a MAC otherwise.
        CardView editCV = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = (TextView) editCV.findViewById(R.id.title_tv);
        final EditText contentET = (EditText) editCV.findViewById(R.id.content_et);
        View cancelTV = editCV.findViewById(R.id.cancel_tv);
        View confirmTV = editCV.findViewById(R.id.confirm_tv);

        titleTV.setText("设备S/N");
        contentET.setHint(gowild ? "请输入设备S/N" : "请输入设备Mac");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(editCV);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String nodeUniqId = contentET.getText().toString();
                if (TextUtils.isEmpty(nodeUniqId)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请填写设备Mac地址");
                    return;
                }
                LogUtil.i("SearchDeviceActivity/onClick-->" + nodeUniqId);
                applicationNodeAdd(nodeUniqId, uniqId);
            }
        });
    }

    /**
     * 机器人连网确认对话框
     */
    private void showGowildDialog() {
        // Robot dialog for type 1 with three choices: cancel (which closes this screen), manual
        // entry, and scanning.
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);

        baseDialog.config(R.layout.gowild_reminder_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        View cancelTV = baseDialog.findViewById(R.id.cancel_tv);
        View manualTV = baseDialog.findViewById(R.id.manual_add_tv);
        View scanTV = baseDialog.findViewById(R.id.scan_add_tv);

        messageTV.setText("请您确认公子·小白是否成功连上路由器，\n成功后可手动输入或扫描设备S/N添加设备。");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                finish();
            }
        });
        manualTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                showIDAddDialog();
            }
        });
        scanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                if (ContextCompat.checkSelfPermission(SearchDeviceActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SearchDeviceActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);

                } else {
                    isScan = true;
                    ScanUtil.startScan(SearchDeviceActivity.this, REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(0)
                            .create());
                }
            }
        });
    }

    /**
     * Type 3 gets this single-button notice, and its confirm closes the screen.
     */
    private void showGowildTipDialog() {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);

        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) baseDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) baseDialog.findViewById(R.id.confirm_tv);
        View separateView = baseDialog.findViewById(R.id.separate_view);

        messageTV.setText("请您确认公子·小白是否成功连上路由器");
        cancelTV.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Connects the phone to a given network off the main thread. connectWiFi creates and starts it
     * and keeps a reference in mConnectAsyncTask until onPostExecute clears it.
     */
    class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String ssid;
        private String password;
        private UserInfo userInfo;
        private WifiConnectManager.WifiCipherType type;
        private WifiConfiguration tempConfig;

        public ConnectAsyncTask(String ssid, String password, WifiConnectManager.WifiCipherType type) {
            this.ssid = ssid;
            this.password = password;
            this.type = type;
            LogUtil.i("ConnectAsyncTask-->" + ssid + "/" + "******" + "/" + type);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.i("ConnectAsyncTask/onPreExecute-->");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            WifiConnectManager.getInstance().openWifi();
            // Polls every 200 ms while Wi‑Fi is still enabling, so the configuration calls below
            // run only once the adapter has left the enabling state.
            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            tempConfig = WifiConnectManager.getInstance().isExsits(ssid);
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            // Every saved network is disabled first, and the target is then enabled with
            // disableOthers set to true.
            for (WifiConfiguration existingConfig : existingConfigs) {
                wifiManager.disableNetwork(existingConfig.networkId);
            }

            if (tempConfig != null) {
                LogUtil.i("ConnectAsyncTask/doInBackground-->" + ssid + "配置过");

                boolean b = wifiManager.enableNetwork(tempConfig.networkId, true);

                // For a saved, secured network that is not linked yet, it waits 8 s for
                // setWifiState to set isLinked, and disables the network if that never happens.
                // The returned value is still the enableNetwork result.
                if (!isLinked) {
                    if (type != WifiConnectManager.WifiCipherType.WIFICIPHER_NOPASS) {
                        try {
                            Thread.sleep(8000);
                            if (!isLinked) {
                                LogUtil.i("ConnectAsyncTask/doInBackground-->" + ssid + "连接失败");
                                wifiManager.disableNetwork(tempConfig.networkId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtil.i("ConnectAsyncTask/doInBackground-->" + b);
                return b;
            } else {
                LogUtil.i("ConnectAsyncTask/doInBackground-->" + ssid + "没有配置过");

                // A new secured network is added on a separate thread, and this task returns false
                // straight away. An open network is added inline, and the enable result is
                // returned.
                if (type != WifiConnectManager.WifiCipherType.WIFICIPHER_NOPASS) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WifiConfiguration wifiConfig = WifiConnectManager.getInstance().createWifiInfo(ssid, password, type);
                            if (wifiConfig == null) {
                                LogUtil.i("ConnectAsyncTask/doInBackground-->wifiConfig is null!");
                                return;
                            }
                            int netId = wifiManager.addNetwork(wifiConfig);
                            boolean enable = wifiManager.enableNetwork(netId, true);
                            LogUtil.i("ConnectAsyncTask/doInBackground-->" + wifiConfig.SSID + " enableNetwork status enable=" + enable);
                        }
                    }).start();
                } else {
                    WifiConfiguration wifiConfig = WifiConnectManager.getInstance().createWifiInfo(ssid, password, type);
                    if (wifiConfig == null) {
                        LogUtil.i("ConnectAsyncTask/doInBackground-->wifiConfig is null!");
                        return false;
                    }
                    int netId = wifiManager.addNetwork(wifiConfig);
                    boolean enable = wifiManager.enableNetwork(netId, true);
                    LogUtil.i("ConnectAsyncTask/doInBackground-->" + wifiConfig.SSID + " enableNetwork status enable=" + enable);
                    return enable;
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            LogUtil.i("ConnectAsyncTask/onProgressUpdate-->");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.i("ConnectAsyncTask/onCancelled-->");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtil.i("ConnectAsyncTask/onPostExecute-->" + result);
            // Cleared so that connectWiFi sees no running task.
            mConnectAsyncTask = null;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            LogUtil.i("ConnectAsyncTask/onCancelled-->" + aBoolean);
        }
    }

    /**
     * Runs on its own thread. It opens a TCP connection to the device's fixed address and port
     * with a 5 s read timeout, sends the SSID and password as JSON, reads one reply of up to 1024
     * bytes, and stores its "Mac" field in locksMac. It then refreshes ipAddress and sends message
     * 5 after 1 s; socket and JSON failures are only logged.
     */
    private void getLocksMac() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket("192.168.4.1", 8888);
                    socket.setSoTimeout(5000);
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);

                    LogUtil.i("SearchDeviceActivity/run1-->" + socket.isConnected());
                    LogUtil.i("SearchDeviceActivity/run1-->" + ssid);
                    LogUtil.i("SearchDeviceActivity/run1-->" + "******");

                    String msg = "{\"Top\": \"AA55\",\"Ssid\": \"" + ssid + "\",\"Password\": \"" + password + "\",\"Fd\": \"FF\"}";
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.write(msg.getBytes());
                    out.flush();

                    LogUtil.i("SearchDeviceActivity/run2-->" + ssid);

                    DataInputStream input = new DataInputStream(socket.getInputStream());
                    byte[] buffer = new byte[1024];
                    int len = input.read(buffer);
                    String reply = new String(buffer, 0, len, "utf-8");
                    LogUtil.i("SearchDeviceActivity/run3-->" + reply);

                    out.close();
                    input.close();
                    socket.close();

                    JSONObject macObject = new JSONObject(reply);
                    locksMac = macObject.getString("Mac");
                    ipAddress = NetworkUtil.getNetIP();
                    LogUtil.i("SearchDeviceActivity/run4-->" + locksMac + "/" + ipAddress);
                    mHandler.sendEmptyMessageDelayed(5, 1000);
                } catch (UnknownHostException e) {
                    LogUtil.i("UnknownHostException-->" + e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    LogUtil.i("IOException-->" + e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    LogUtil.i("JSONException-->" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //wifi 入网
    private void NodeAdd_dis(String result) {
        // Handles one reply of the Wi‑Fi bind batch. A non-zero status shows a toast, and a
        // success adds the parsed node to wifiNodeModels. In both cases, when QueryEnd is true the
        // control is reset and the screen moves on through startActivityDevices.
        LogUtil.d("SearchDeviceActivity/handleMessage7-->" + result);
        if (JsonUtil.parseJsonInt(result) != 0) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                    JsonUtil.parseJsonString(result));
            if(searchActivityControl.QueryEnd()){
                searchActivityControl.init();
                startActivityDevices();
            }
            return;
        }
        NodeModel nodeModel = JsonUtil.parseDataObject(result, "ApplicationNode",
                new TypeToken<NodeModel>() {
                });
        if (nodeModel != null) {

            if (wifiNodeModels == null) {
                wifiNodeModels = new ArrayList<>();
            }
            wifiNodeModels.add(nodeModel);
        }
        if(searchActivityControl.QueryEnd()){
            searchActivityControl.init();
            startActivityDevices();
        }
    }

    /**
     * 连接WiFi
     *
     * @param ssid
     * @param password
     */
    private void connectWiFi(String ssid, String password) {
        // Starts ConnectAsyncTask only when the target SSID and the current SSID are both known
        // and differ. Any running task is cancelled first, so only one tries to connect at a time.
        LogUtil.i("SearchDeviceActivity/connectWiFi-->" + ssid);
        LogUtil.i("SearchDeviceActivity/connectWiFi-->" + "******");
        String currentSSID = WifiConnectManager.getInstance().getSSID();
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(currentSSID) && !ssid.equals(currentSSID)) {
            if (mConnectAsyncTask != null) {
                mConnectAsyncTask.cancel(true);
                mConnectAsyncTask = null;
            }

            WifiConnectManager.WifiCipherType type = WifiConnectManager.getInstance().getCipherType(ssid);
            mConnectAsyncTask = new ConnectAsyncTask(ssid, password, type);
            mConnectAsyncTask.execute();
        }
    }

    /**
     * 入网WiFi设备
     *
     * @param uniqId
     * @param gatewayUniqId
     */
    private void applicationNodeAdd_New(String uniqId, String gatewayUniqId) {
        // Same request as applicationNodeAdd, but sent through UserNetWork with an RxJava
        // Observer. Its reply goes to NodeAdd_dis instead of case 6 and is counted by
        // searchActivityControl.
        String appId = MainApplication.getInstance().currentAppId;

        if (TextUtils.isEmpty(appId)) {
            return;
        }

        //找不到对应网关时沿用传入的UniqId
        String gatewayId = gatewayUniqId;
        if (!gatewayUniqId.equals("0")) {
            for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels) {
                if (gatewayModel.UniqId.equals(gatewayUniqId)) {
                    gatewayId = gatewayModel.Id;
                    break;
                }
            }
        }

        FormBody body = new FormBody.Builder()
                .add("UniqId", uniqId)
                .add("ApplicationId", appId)
                .add("ApplicationGatewayId", gatewayId)
                .add("SoftwareVer", "1.0")
                .add("HardwareVer", "1.0")
                .add("DeviceType", zigbeeDevice ? "1" : "0") //zigbee设备传1，其它设备传0
                .add("IpAddress", ipAddress)
                .build();

        new UserNetWork().postData_applicationNodeAdd(this,URLSet.url_application_ApplicationNodeAdd, body, new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {


            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // AddQuerysize is called before the body is read here and also in onError, so
                    // each reply is counted whether it succeeds or fails.
                    searchActivityControl.AddQuerysize(loadingDialog);
                    String result = responseBody.string();
                    LogUtil.d("httpdata" + result);
                    NodeAdd_dis(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                searchActivityControl.AddQuerysize(loadingDialog);
                ToastUtil.showCenterToast(SearchDeviceActivity.this,uniqId+"    绑定失败");
                LogUtil.d("httpdata==" + e.getMessage());
                if(searchActivityControl.QueryEnd()){
                    searchActivityControl.init();
                    startActivityDevices();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from an activity clears isScan, restores the countdown text and refreshes
        // the tip. With no result intent, the method stops there.
        LogUtil.i("SearchDeviceActivity/onActivityResult-->" + requestCode);
        isScan=false;
        countDownTV.setText(""+second);
        if (completeBtn.getVisibility() == View.VISIBLE) {
            if (nodes != null) {
                tvTip1.setVisibility(View.VISIBLE);
                tvTip1.setText("成功搜索到" + nodes.size() + "个设备");
            } else {
                completeBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            tvTip1.setText("");
        }
        if (data == null) return;


        if (requestCode == REQUEST_CODE_SCAN) {
            // The scanned text is sent as the node UniqId with the current uniqId as gateway, so
            // the reply arrives in case 6.
            HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
            String qrCode = obj.originalValue;
            LogUtil.d("qrcode="+qrCode);
            applicationNodeAdd(qrCode, uniqId);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission is granted, the scanner launches directly; a denial leaves the
        // screen as it is.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isScan = true;
                ScanUtil.startScan(SearchDeviceActivity.this, REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator()
                        .setHmsScanTypes(0)
                        .create());
            }
        }
    }
}
