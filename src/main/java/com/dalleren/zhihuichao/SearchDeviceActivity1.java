/*
 * Drives the add-device screen. Depending on the type extra, it runs a timed automatic search
 * (types 0 and 2), shows a connect screen with an immediate complete button (types 1 and 3), or
 * lets the user fall back to scanning or typing a device ID. Network replies and background-thread
 * results come back through mHandler as numbered messages, while EventBus push events add
 * discovered node IDs to nodes. Completing a search queries the gateway's nodes, binds each
 * collected ID in turn on a single-thread executor, and finally opens DeviceListActivity with the
 * resulting models. The flags searchState and timeout decide which of these paths still run after
 * the countdown ends or the user switches to manual adding.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skyfishjy.library.RippleBackground;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.comet.message.Message.Content;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NetworkUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.WifiConnectManager;
import com.dalleren.zhihuichao.util.WifiConnectManager.WifiCipherType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the back, scan, retry and complete views all share the one
 * onClick switch further down.
 */
public class SearchDeviceActivity1 extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Read from the args1 extra in onCreate. The switch there also accepts 3, which shares the
     * QR-code branch of 1, while later branches compare only against 0, 1 and 2.
     */
    private int type = 0;//0-wifi,1-java二维码,2-智能设备
    private WifiManager wifiManager;
    /**
     * Filled from the args2 extra for types 0, 1 and 3, and sent as Ssid by getLocksMac together
     * with password from args3.
     */
    private String ssid;
    private String password;
    /**
     * Set only by getLocksMac from the Mac field of the socket reply. Once non-empty, every
     * connectivity broadcast calls applicationNodeAdd with it and gateway "0".
     */
    private String locksMac;//下位机地址
    /**
     * Gateway code. "0" means no gateway, used by types 0, 1 and 3, and applicationNodeAdd sends
     * it unchanged. For type 2 it holds the scanned gateway code taken from args2.
     */
    private String uniqId = "0";
    /**
     * Sent as IpAddress by applicationNodeAdd. It keeps this initial value until getLocksMac
     * overwrites it with NetworkUtil.getNetIP().
     */
    private String ipAddress = "203.0.113.10";
    /**
     * Node IDs collected from code-61 push events, without duplicates. Its size drives the
     * found-count text, the timeout outcome and how many bind requests showBindDeviceDialog
     * queues.
     */
    private List<String> nodes;
    /**
     * Models parsed from the query reply in handler case 1. Case 2 sets IsNet on matching entries,
     * and case 8 checks all of them before leaving the screen.
     */
    private List<NodeModel> nodeModels;
    /**
     * True while the automatic search is active. It becomes false when the user turns to scanning,
     * after which push events are ignored, message 9 no longer shows the button, and a failed
     * search shows the manual-add view.
     */
    private boolean searchState = true;
    /**
     * Sent as DeviceType "1" when true and "0" otherwise. onCreate sets it true only for type 2.
     */
    private boolean zigbeeDevice = true;
    /**
     * Set by the countdown's onFinish and cleared by retry. Push events are dropped while it is
     * true.
     */
    private boolean timeout = false;
    /**
     * Written by setWifiState and read by ConnectAsyncTask on its worker thread to decide whether
     * a secured network ever linked.
     */
    private boolean isLinked = false;
    /**
     * Holds at most one connect task. connectWiFi cancels the old one before starting another, and
     * onPostExecute and onDestroy clear it.
     */
    private ConnectAsyncTask mConnectAsyncTask = null;
    /**
     * Created lazily in showBindDeviceDialog. Its single thread runs the bind requests strictly
     * one after another, in queue order.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * Kept as a field so showBindReminderDialog can refuse to open a second reminder while one is
     * already showing.
     */
    private BaseDialog bindDialog;
    /**
     * Created once and reused across bind rounds, then dismissed by handler case 8 when binding
     * ends.
     */
    private LoadingDialog loadingDialog;
    //以下控件作为全局变量使用
    private View errorV;
    private TextView tvTip1;
    private TextView tvTip2;
    private Button completeBtn;
    private Button retryBtn;
    private RippleBackground rippleBackground;
    private TextView countDownTV;
    private ImageView qrCodeIV;
    private AnimationSet animationSet;
    /**
     * True for types 1 and 3. It routes the complete button to the confirmation dialogs and
     * switches the manual-ID hint from Mac to S/N.
     */
    private boolean gowild = false;

    /**
     * Created while the activity is constructed on the main thread, so every case runs there and
     * may touch views. The what-codes are the contract between the request methods, worker
     * threads, timers and the UI.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "数据获取失败，请稍后再试");
                    break;
                case 0:
                    String data = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage1-->" + data);
                    break;
                case 1:
                    data = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage2-->" + data);
                    // A parsed int of 1 marks an error reply. Its message is shown as a toast and
                    // the case ends without parsing further.
                    if (JsonUtil.parseJsonInt(data) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(data));
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(data);
                        String result = "";
                        // Reading data with getString and then parsing it again accepts it either
                        // as a nested object or as a JSON-encoded string. A missing or empty data
                        // field ends the case quietly.
                        if (jsonObject.has("data"))result = jsonObject.getString("data");
                        if (TextUtils.isEmpty(result))return;
                        JSONObject object = new JSONObject(result);
                        JSONArray jsonArray = object.getJSONArray("ApplicationGateway");
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + jsonArray.length());
                        // Only the first gateway entry is read. An empty array throws
                        // JSONException here, which the catch below logs; its Node field is what
                        // Gson turns into the new nodeModels list.
                        JSONObject json = jsonArray.getJSONObject(0);
                        String appJson = json.getString("Node");
                        Gson gson = MainApplication.getInstance().getGson();
                        nodeModels = gson.fromJson(appJson, new TypeToken<List<NodeModel>>(){}.getType());
                        // Binding starts only when the server reports at least one node. The bind
                        // tasks then iterate the push-collected IDs in nodes, not these models.
                        if (nodeModels!=null&&nodeModels.size()>0){
                            showBindDeviceDialog();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    data = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage3-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(data));
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                        String nodeQrCode = jsonObject.optString("NodeQrCode");//绑定到网关的终端的二维码
                        String qrCode = jsonObject.optString("QrCode");//要绑定的网关二维码
                        String state = jsonObject.optString("State");
                        // Only State "1" marks a node as bound. The first model whose UniqId
                        // equals the reported NodeQrCode gets IsNet = 1, which case 8 later reads.
                        if (state.equals("1")){
                            for (NodeModel node : nodeModels){
                                if (node.UniqId.equals(nodeQrCode)){
                                    node.IsNet = 1;
                                    break;
                                }
                            }
                        }
                    }catch (JSONException e){
                        LogUtil.i("SearchDeviceActivity/JSONException-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    LogUtil.i("SearchDeviceActivity/handleMessage5-->");
                    // Posted one second after the phone joins the access point named in the
                    // receiver, this starts the socket exchange that fetches locksMac.
                    getLocksMac();
                    break;
                case 5:
                    LogUtil.i("SearchDeviceActivity/handleMessage6-->" + ssid);
                    break;
                case 6:
                    data = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage7-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(data));
                        return;
                    }
                    // When JsonUtil yields the added node under ApplicationNode, it is wrapped in
                    // a one-item list. DeviceListActivity then gets the same list shape as after
                    // bulk binding.
                    NodeModel nodeModel = JsonUtil.parseDataObject(data, "ApplicationNode", new TypeToken<NodeModel>(){});
                    if (nodeModel!=null){
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + nodeModel);
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + searchState);
                        LogUtil.i("SearchDeviceActivity/handleMessage-->" + gowild);
                        List<NodeModel> nodes = new ArrayList<>();
                        nodes.add(nodeModel);
                        startDeviceList(nodes);
                    }
                    break;
                case 7:
                    LogUtil.i("SearchDeviceActivity/handleMessage8-->");
                    // Posted by the countdown when no ID was collected, this shows either the
                    // failure view or the manual-add view, depending on searchState.
                    searchDeviceResult(false);
                    break;
                case 8:
                    LogUtil.i("SearchDeviceActivity/handleMessage9-->");
                    // Posted by the last queued bind task one second after its request was sent,
                    // ending the binding wait.
                    if (loadingDialog!=null&&loadingDialog.isShowing())loadingDialog.dismiss();
                    // allBand stays true only if no model still has IsNet 0, and an empty
                    // nodeModels also counts as all bound. For example, IsNet values 1, 0, 1 stop
                    // at the second model and open the reminder dialog instead of the list.
                    boolean allBand = true;
                    for (NodeModel node : nodeModels){
                        if (node.IsNet == 0){
                            allBand = false;
                            break;
                        }
                    }
                    LogUtil.i("SearchDeviceActivity/handleMessage-->" + allBand);
                    if (allBand)startDeviceList(nodeModels);else showBindReminderDialog(nodeModels);
                    break;
                case 9:
                    LogUtil.i("SearchDeviceActivity/handleMessage10-->" + searchState);
                    // Posted a second after a push reports state "1". The button appears only if
                    // the user has not switched to scanning in that second.
                    if (searchState)completeBtn.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    data = (String) msg.obj;
                    LogUtil.i("SearchDeviceActivity/handleMessage11-->" + data);
                    // Only an error reply produces visible output here, as a toast. Any other
                    // reply is just logged.
                    if (JsonUtil.parseJsonInt(data) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(data));
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands the nodes to DeviceListActivity as a Serializable extra with args1 = 1, then closes
     * this screen so Back does not return to it. The lists passed here are ArrayLists, which
     * satisfy the cast.
     */
    private void startDeviceList(List<NodeModel> nodes){
        Intent intent = new Intent(this, DeviceListActivity.class);
        intent.putExtra("args1", 1);
        intent.putExtra("args2", (Serializable) nodes);
        startActivity(intent);
        finish();
    }

    /**
     * Returns without doing anything when either name is empty or the phone is already on ssid.
     * Otherwise it replaces any running ConnectAsyncTask with a new one, using the cipher type
     * that WifiConnectManager reports for ssid.
     */
    private void connectWiFi(String ssid, String password){
        LogUtil.i("SearchDeviceActivity/connectWiFi-->" + ssid);
        String wifiName = WifiConnectManager.getInstance().getSSID();
        if (TextUtils.isEmpty(ssid)||TextUtils.isEmpty(wifiName)||ssid.equals(wifiName)) {
            return;
        }
        if (mConnectAsyncTask!=null){
            mConnectAsyncTask.cancel(true);
            mConnectAsyncTask = null;
        }
        mConnectAsyncTask = new ConnectAsyncTask(ssid, password,
                WifiConnectManager.getInstance().getCipherType(ssid));
        mConnectAsyncTask.execute();
    }

    private void distributionNetwork(String ssid, String password){
        LogUtil.i("SearchDeviceActivity/distributionNetwork-->" + ssid);
        String wifiName = WifiConnectManager.getInstance().getSSID();
        if (TextUtils.isEmpty(ssid)||TextUtils.isEmpty(wifiName)){
            return;
        }
        if (!ssid.equals(wifiName)){
            return;
        }
    }

    /**
     * 获取下位机mac
     */
    private void getLocksMac(){
        new Thread(){
            public void run() {
                try {
                    Socket socket = new Socket("192.168.4.1", 8888);
                    // The five-second read timeout makes a silent peer end in a
                    // SocketTimeoutException, which is an IOException and is caught below.
                    socket.setSoTimeout(5 * 1000);
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);
                    LogUtil.i("SearchDeviceActivity/run1-->" + socket.isConnected());
                    LogUtil.i("SearchDeviceActivity/run1-->" + ssid);
                    JSONObject request = new JSONObject();
                    request.put("Top", "AA55");
                    request.put("Ssid", ssid);
                    request.put("Password", password);
                    request.put("Fd", "FF");
                    String data = request.toString();
                    DataOutputStream innet = new DataOutputStream(socket.getOutputStream());
                    innet.write(data.getBytes());
                    innet.flush();
                    LogUtil.i("SearchDeviceActivity/run2-->" + ssid);
                    DataInputStream outnet = new DataInputStream(socket.getInputStream());
                    byte[] buf = new byte[1024];
                    int len = outnet.read(buf);
                    // The bytes actually read are decoded as UTF-8, and this single read is
                    // treated as the whole reply.
                    String result = new String(buf, 0, len, "utf-8");
                    LogUtil.i("SearchDeviceActivity/run3-->" + result);
                    innet.close();
                    outnet.close();
                    socket.close();
                    // The streams and socket are closed before parsing, so a malformed reply still
                    // leaves the connection closed.
                    JSONObject object = new JSONObject(result);
                    // locksMac and ipAddress are written on this worker thread and read later on
                    // the main thread by the connectivity receiver and applicationNodeAdd.
                    locksMac = object.getString("Mac");
                    ipAddress = NetworkUtil.getNetIP();
                    LogUtil.i("SearchDeviceActivity/run4-->" + locksMac + "/" + ipAddress);
                    // Message 5 only logs the current ssid.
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
            };
        }.start();
    }

    /**
     * 绑定新设备
     * @param qrCode 网关二维码
     * @param nodeQrCode 绑定到网关的终端的二维码
     * @param state 1已绑定
     */
    private void appGatewayTerminalInform(String qrCode, String nodeQrCode, String state){
        LogUtil.i("SearchDeviceActivity/appGatewayTerminalInform-->" + qrCode);
        LogUtil.i("SearchDeviceActivity/appGatewayTerminalInform-->" + nodeQrCode);
        LogUtil.i("SearchDeviceActivity/appGatewayTerminalInform-->" + state);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("State", state)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 2);
    }

    /**
     * Asks the server for the gateway's node list. Code 1 routes the reply to the handler case
     * that fills nodeModels and starts binding.
     */
    private void appIntelligentQuery(String qrCode){
        LogUtil.i("SearchDeviceActivity/appIntelligentQuery-->" + qrCode);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppIntelligentQuery, mHandler, 1);
    }

    private void appIntelligentScan(String qrCode){
        // Upper-casing means a lower-case scan and an upper-case one reach the server identically;
        // for example "ab12" is sent as "AB12". The reply is posted without an explicit what-code.
        qrCode = qrCode.toUpperCase();
        LogUtil.i("SearchDeviceActivity/appIntelligentScan-->" + qrCode);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppIntelligentScan, mHandler);
    }

    /**
     * 添加新设备
     * @param uniqId 终端的二维码
     * @param gatewayUniqId 网关的二维码
     */
    private void applicationNodeAdd(String uniqId, String gatewayUniqId){
        String applicationId = MainApplication.getInstance().currentAppId;
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + uniqId);
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + gatewayUniqId);
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + applicationId);
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + ipAddress);
        if (TextUtils.isEmpty(applicationId))return;
        if (!gatewayUniqId.equals("0"))for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels){
            if (gatewayModel.UniqId.equals(gatewayUniqId)){
                gatewayUniqId = gatewayModel.Id;
                break;
            }
        }
        LogUtil.i("SearchDeviceActivity/applicationNodeAdd-->" + gatewayUniqId);
        FormBody formBody = new FormBody.Builder()
                .add("UniqId", uniqId)
                .add("ApplicationId", applicationId)
                .add("ApplicationGatewayId", gatewayUniqId)
                .add("SoftwareVer", "1.0")//软件版本
                .add("HardwareVer", "1.0")//硬件版本
                .add("DeviceType", zigbeeDevice?"1":"0")//终端类型:1智能设备,0非智能设备
                .add("IpAddress", ipAddress)//需要获取手机ip地址
                .build();
        // Code 6 routes the reply to the handler case that opens DeviceListActivity with the newly
        // added node.
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationNodeAdd, mHandler, 6);
    }

    /**
     * Inflates the edit dialog, whose root is a CardView and so can be used as a FrameLayout. The
     * entered ID is added under the activity's gateway code, reached through
     * SearchDeviceActivity1.this because the local uniqId shadows the field.
     */
    private void showIDAddDialog(){
        FrameLayout frameLayout = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(frameLayout);
        TextView titleTV = (TextView) frameLayout.findViewById(R.id.title_tv);
        TextView cancelTV = (TextView) frameLayout.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) frameLayout.findViewById(R.id.confirm_tv);
        final EditText contentET = (EditText) frameLayout.findViewById(R.id.content_et);
        titleTV.setText("设备S/N");
        contentET.setHint(gowild?"请输入设备S/N":"请输入设备Mac");
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCancelable(true);
        cancelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so an empty entry only shows a toast and
                // the user must reopen the dialog to try again.
                alertDialog.dismiss();
                String uniqId = contentET.getText().toString();
                if (TextUtils.isEmpty(uniqId)){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请填写设备Mac地址");
                    return;
                }
                LogUtil.i("SearchDeviceActivity/onClick-->" + uniqId);
                applicationNodeAdd(uniqId, SearchDeviceActivity1.this.uniqId);
            }
        });
    }

    private void createQRCode(){
        String code = "{\"company\": \"examplecorp\",\"pwd\": \"******\",\"ssid\": \"" + ssid + "\"}";
        LogUtil.i("SearchDeviceActivity/createQRCode-->" + code);
    }

    /**
     * Views are bound before the type switch because several branches change their text or
     * visibility. EventBus registration comes last and is paired with unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        ImageView backIV = (ImageView) findViewById(R.id.back_iv);
        ImageView scanIV = (ImageView) findViewById(R.id.scan_iv);
        rippleBackground = (RippleBackground )findViewById(R.id.ripple_background);
        ImageView iconIV = (ImageView) findViewById(R.id.icon_iv);
        countDownTV = (TextView) findViewById(R.id.countdown_tv);
        errorV = findViewById(R.id.view_error);
        tvTip1 = (TextView) findViewById(R.id.tv_search_tip1);
        tvTip2 = (TextView) findViewById(R.id.tv_search_tip2);
        completeBtn = (Button) findViewById(R.id.complete_btn);
        retryBtn = (Button) findViewById(R.id.retry_btn);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.qrcode_container_rel);
        qrCodeIV = (ImageView) findViewById(R.id.qrcode_iv);
        backIV.setOnClickListener(this);
        scanIV.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);

        // Scales the centre image from 0 to full size around its own centre while fading it in
        // over 3 seconds. fillAfter keeps the final state, and the ripple starts only when this
        // set ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(3000);
        scaleAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(3000);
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
                rippleBackground.startRippleAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.centerImage_container_rel).startAnimation(animationSet);

        // Both lists exist before any push event, reply or timer tick can arrive, so the handler
        // cases and the countdown can read their sizes.
        nodes = new ArrayList<>();
        nodeModels = new ArrayList<>();
        Intent intent = getIntent();
        type = intent.getIntExtra("args1", 0);
        switch (type){
            case 0://wifi
                // No gateway is involved for Wi-Fi devices, so the code stays "0". Wi-Fi is
                // switched on and a scan started before the timed search begins.
                uniqId = "0";
                zigbeeDevice = false;
                iconIV.setImageResource(R.mipmap.icon_wifi);
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiConnectManager.getInstance().initWifiManager(wifiManager);
                WifiConnectManager.getInstance().openWifi();
                wifiManager.startScan();
                ssid = intent.getStringExtra("args2");
                password = intent.getStringExtra("args3");
                LogUtil.i("SearchDeviceActivity/onCreate-->" + ssid);
                distributionNetwork(ssid, password);
                countDownTimer.start();
                break;
            case 1://二维码
            case 3://公子小白
                // Types 1 and 3 share this branch. No countdown runs, the ripple is hidden in
                // favour of the QR container, and the complete button is shown at once.
                uniqId = "0";
                zigbeeDevice = false;
                ssid = intent.getStringExtra("args2");
                password = intent.getStringExtra("args3");
                titleTV.setText("设备入网");
                rippleBackground.stopRippleAnimation();
                rippleBackground.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                createQRCode();
                tvTip1.setText("机器人连网");
                tvTip2.setText("1.请您按照语音提示将此二维码对准小白扫描区域\n" +
                        "2.机器连网成功后会播报提示　　　　　　　　");
                gowild = true;
                completeBtn.setVisibility(View.VISIBLE);
                break;
            case 2://智能设备
                // The scanned gateway code from args2 is sent for a scan and the 60-second
                // countdown starts. Discovered nodes then arrive as code-61 push events.
                zigbeeDevice = true;
                uniqId = intent.getStringExtra("args2");
                appIntelligentScan(uniqId);
                countDownTimer.start();
                break;
            default:
                break;
        }
        LogUtil.i("SearchDeviceActivity/onCreate-->" + type);
        LogUtil.i("SearchDeviceActivity/onCreate-->" + uniqId);
        LogUtil.i("SearchDeviceActivity/onCreate-->" + zigbeeDevice);
        EventBus.getDefault().register(this);
    }

    /**
     * 搜索结果
     * @param isSearch
     */
    private void searchDeviceResult(boolean isSearch){
        if (isSearch){
            if (!rippleBackground.isRippleAnimationRunning())rippleBackground.resumeRippleAnimation();
            errorV.setVisibility(View.GONE);
            tvTip1.setText("正在搜索设备");
            if (type == 0)tvTip2.setText("请确保手机与智能设备在同一网络下");
            retryBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.INVISIBLE);
        }else {
            rippleBackground.pauseRippleAnimation();
            if (searchState){
                errorV.setVisibility(View.VISIBLE);
                tvTip1.setText("未搜索到设备");
                if (type == 0)tvTip2.setText("请确保手机与智能设备在同一网络下");
                // Only smart-device searches offer the scan fallback dialog after a failed search.
                if (type==2)showScanAndIdDialog();
                retryBtn.setText("重试");
            }else {
                errorV.setVisibility(View.GONE);
                tvTip1.setText("手动添加设备");
                tvTip2.setText("");
                retryBtn.setText("重新搜索");
            }
            retryBtn.setVisibility(View.VISIBLE);
            completeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Non-cancelable, so the user must pick Cancel or Scan. Scanning first ends the automatic
     * search by clearing searchState and dropping any pending message 7, then opens the scanner
     * directly or after camera permission request code 1.
     */
    private void showScanAndIdDialog(){
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        TextView leftTV = (TextView) baseDialog.findViewById(R.id.cancel_tv);
        TextView rightTV = (TextView) baseDialog.findViewById(R.id.confirm_tv);
        messageTV.setText("请尝试扫描设备、产品说明书上的二维码进行添加");
        leftTV.setText("取消");
        rightTV.setText("扫码");
        rightTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        leftTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        rightTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                searchState = false;
                mHandler.removeMessages(7);
                if (ContextCompat.checkSelfPermission(SearchDeviceActivity1.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SearchDeviceActivity1.this, new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                    Intent intent = new Intent(SearchDeviceActivity1.this, ScanActivity.class);
                    startActivityForResult(intent, 4096);
                }
            }
        });
    }

    /**
     * 绑定设备
     */
    private void showBindDeviceDialog(){
        if (loadingDialog == null)loadingDialog = new LoadingDialog(this, 1);
        // The count shown is the number of push-collected IDs about to be bound, not the size of
        // nodeModels.
        loadingDialog.setMessage("正在绑定已搜索到的" + nodes.size() +"个设备，\n请您耐心等待...");
        loadingDialog.show();
        if (singleThreadExecutor == null)singleThreadExecutor = Executors.newSingleThreadExecutor();
        // count is captured now so the final task is still recognised by index, however long the
        // tasks wait in the queue.
        final int count = nodes.size();
        completeBtn.setVisibility(View.VISIBLE);
        for (int i = 0; i < nodes.size(); i++) {
            final int index = i;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("SearchDeviceActivity/run-->" + index + "/" + nodes.size());
                    try {
                        // The gateway code is sent as QrCode and each collected ID as NodeQrCode,
                        // always with State "1".
                        appGatewayTerminalInform(uniqId,
                                nodes.get(index), "1");
                        if (index == count - 1)mHandler.sendEmptyMessageDelayed(8, 1000);
                        else Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 绑定提醒
     * @param nodeModels
     */
    private void showBindReminderDialog(final List<NodeModel> nodeModels){
        if (isFinishing())return;
        if (bindDialog!=null&&bindDialog.isShowing())return;
        bindDialog = new BaseDialog(SearchDeviceActivity1.this);
        bindDialog.setCancelable(false);
        bindDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) bindDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) bindDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) bindDialog.findViewById(R.id.confirm_tv);
        View separateV = bindDialog.findViewById(R.id.separate_view);
        messageTV.setText("当前搜索到的设备中有未绑定成功的，您可以到设备管理列表中重新绑定。");
        cancelTV.setVisibility(View.GONE);
        separateV.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(SearchDeviceActivity1.this, R.color.c17BE9A));
        confirmTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.dismiss();
                startDeviceList(nodeModels);
            }
        });
    }

    /**
     * 公子小白连网确认弹窗
     */
    private void showGowildDialog(){
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.gowild_reminder_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        messageTV.setText("请您确认公子·小白是否成功连上路由器，\n成功后可手动输入或扫描设备S/N添加设备。");
        baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                finish();
            }
        });
        baseDialog.findViewById(R.id.manual_add_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                showIDAddDialog();
            }
        });
        baseDialog.findViewById(R.id.scan_add_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                if (ContextCompat.checkSelfPermission(SearchDeviceActivity1.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SearchDeviceActivity1.this, new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                    Intent intent = new Intent(SearchDeviceActivity1.this, ScanActivity.class);
                    startActivityForResult(intent, 4096);
                }
            }
        });
    }

    /**
     * Shown on complete for types other than 1 while gowild is set, which in practice means type
     * 3. Its only button closes the screen.
     */
    private void showGowildTipDialog(){
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        TextView leftTV = (TextView) baseDialog.findViewById(R.id.cancel_tv);
        TextView rightTV = (TextView) baseDialog.findViewById(R.id.confirm_tv);
        View separateV = baseDialog.findViewById(R.id.separate_view);
        messageTV.setText("请您确认公子·小白是否成功连上路由器");
        leftTV.setVisibility(View.GONE);
        separateV.setVisibility(View.GONE);
        rightTV.setText("我知道了");
        rightTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        rightTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("SearchDeviceActivity/onActivityResult-->" + requestCode);
        if (resultCode == RESULT_OK && requestCode == 4096) {
            String result = data.getStringExtra("args1");
            LogUtil.i("SearchDeviceActivity/onActivityResult-->" + result);
            applicationNodeAdd(result, uniqId);
        }
    }

    /**
     * Maps detailed Wi-Fi states to isLinked. CONNECTED sets it; CONNECTING, DISCONNECTED,
     * DISCONNECTING and FAILED clear it; AUTHENTICATING, BLOCKED and the remaining states leave it
     * unchanged.
     */
    private void setWifiState(NetworkInfo.DetailedState wifiState){
        if (wifiState == NetworkInfo.DetailedState.AUTHENTICATING ||
                wifiState == NetworkInfo.DetailedState.BLOCKED){
            return;
        }
        if (wifiState == NetworkInfo.DetailedState.CONNECTED){
            isLinked = true;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:连接成功");
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi name:" + WifiConnectManager.getInstance().getSSID());
            LogUtil.i("SearchDeviceActivity/setWifiState-->ip address:" + WifiConnectManager.getInstance().getIpAddress());
            LogUtil.i("SearchDeviceActivity/setWifiState-->gateway:" + WifiConnectManager.getInstance().getGateway());
            LogUtil.i("SearchDeviceActivity/setWifiState-->mac:" + WifiConnectManager.getInstance().getMacAddress());
        }else if(wifiState == NetworkInfo.DetailedState.CONNECTING){
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:连接中...");
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi name:" + WifiConnectManager.getInstance().getSSID());
        }else if(wifiState == NetworkInfo.DetailedState.DISCONNECTED){
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:断开连接");
        }else if(wifiState == NetworkInfo.DetailedState.DISCONNECTING){
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:断开连接中...");
        }else if(wifiState == NetworkInfo.DetailedState.FAILED){
            isLinked = false;
            LogUtil.i("SearchDeviceActivity/setWifiState-->wifi state:连接失败");
        }else if(wifiState == NetworkInfo.DetailedState.IDLE){

        }else if(wifiState == NetworkInfo.DetailedState.OBTAINING_IPADDR){

        }else if(wifiState == NetworkInfo.DetailedState.SCANNING){

        }else if(wifiState == NetworkInfo.DetailedState.SUSPENDED){

        }
    }

    /**
     * Handles Wi-Fi and connectivity broadcasts. Only the network-state and connectivity branches
     * change fields or start work; the other two branches only log.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch(wifiState){
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    default:
                        LogUtil.i("SearchDeviceActivity/onReceive-->没有wifi");
                        break;
                }
            }else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                // 123 is only the fallback when the extra is absent. Of all possible values, only
                // ERROR_AUTHENTICATING is logged.
                int wrongKey = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123);
                if (wrongKey == WifiManager.ERROR_AUTHENTICATING) {
                    LogUtil.i("SearchDeviceActivity/onReceive-->密码错误");
                }
            }else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                // The NetworkInfo extra supplies the detailed state, which setWifiState turns into
                // isLinked for ConnectAsyncTask.
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo networkInfo = (NetworkInfo) parcelable;
                NetworkInfo.DetailedState wifiState = networkInfo.getDetailedState();
                setWifiState(wifiState);
            }else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm= (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                WifiInfo wifiInfo = null;
                // Wi-Fi info is read when either transport is connected. With neither connected,
                // the broadcast is ignored.
                if (wifi.isConnected()&&gprs.isConnected()){
                    wifiInfo = wifiManager.getConnectionInfo();
                }else if(wifi.isConnected()&&!gprs.isConnected()){
                    wifiInfo = wifiManager.getConnectionInfo();
                }else if(!wifi.isConnected()&&gprs.isConnected()){
                    wifiInfo = wifiManager.getConnectionInfo();
                }else{
                    return;
                }
                LogUtil.i("SearchDeviceActivity/onReceive1-->" + wifiInfo.toString());
                String wifiName = wifiInfo.getSSID();
                // Android reports most SSIDs wrapped in double quotes, so the quotes are removed
                // before the name comparison below.
                if (wifiName.indexOf("\"") != -1)wifiName = wifiName.replace("\"","");
                int ip = wifiInfo.getIpAddress();
                // The int holds the address with its first octet in the lowest byte, so masking
                // each shifted byte yields dotted form; for example 0x0A01A8C0 becomes
                // 192.168.1.10. The & 0xFF also discards sign extension when the top byte is 128
                // or more.
                String strIp = (ip & 0xFF) + "." + ((ip >> 8 ) & 0xFF) + "." + ((ip >> 16 ) & 0xFF) + "." + ((ip >> 24 ) & 0xFF);//获得IP地址
                LogUtil.i("SearchDeviceActivity/onReceive2-->" + strIp);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                // The DHCP serverAddress is decoded with the same byte order as the IP above.
                int gateway = dhcpInfo.serverAddress;
                String strGateway = (gateway & 0xFF) + "." + ((gateway >> 8 ) & 0xFF) + "." + ((gateway >> 16 ) & 0xFF) + "." + ((gateway >> 24 ) & 0xFF);
                LogUtil.i("SearchDeviceActivity/onReceive3-->" + strGateway);
                // Joining this particular access point schedules message 4 one second later, which
                // runs getLocksMac.
                if (wifiName.equals("EXAMPLE-AP")){
                    mHandler.sendEmptyMessageDelayed(4, 1000);
                }
                // Once the MAC is known, every later connectivity broadcast adds it as a node with
                // gateway "0" through applicationNodeAdd.
                if (!TextUtils.isEmpty(locksMac)){
                    applicationNodeAdd(locksMac, "0");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("SearchDeviceActivity/onDestroy-->");
        mHandler.removeCallbacksAndMessages(null);
        animationSet.cancel();
        rippleBackground.stopRippleAnimation();
        countDownTimer.cancel();
        if(singleThreadExecutor!=null){
            singleThreadExecutor.shutdown();
            singleThreadExecutor = null;
        }
        if (mConnectAsyncTask!=null){
            mConnectAsyncTask.cancel(true);
            mConnectAsyncTask = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the entrance animation when the screen leaves the foreground; the ripple is
        // stopped in onDestroy.
        if (animationSet!=null)animationSet.cancel();
    }

    /**
     * Code-61 pushes report discovered nodes and are taken only while the search is active and the
     * countdown has not ended. A state of "1" cancels the pending failure message and schedules
     * message 9 to show the complete button, unless it is already visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent pushEvent){
        LogUtil.i("SearchDeviceActivity/onEventMainThread-->" + pushEvent);
        LogUtil.i("SearchDeviceActivity/onEventMainThread-->" + searchState);
        switch (pushEvent.getCode()) {
            case 61:
                Content content = pushEvent.getContent();
                if (content!=null&&searchState&&!timeout){
                    if (nodes == null)nodes = new ArrayList<>();
                    // contains keeps the list free of duplicates, so pushes for A, B, A give a
                    // count of 2.
                    if (!nodes.contains(content.node))nodes.add(content.node);
                    tvTip1.setText("成功搜索到" + nodes.size() + "个设备");
                    if (content.state.equals("1")){
                        if (completeBtn.getVisibility() == View.VISIBLE)return;
                        mHandler.removeMessages(7);
                        mHandler.sendEmptyMessageDelayed(9, 1000);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is shared by all three camera requests, so a grant always opens the
        // scanner with request 4096. A denial, or an interrupted request, does nothing.
        if (requestCode == 1) {
            // 请求被中断时 grantResults 为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(SearchDeviceActivity1.this, ScanActivity.class);
                startActivityForResult(intent, 4096);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.scan_iv://扫码添加
                // Switching to scanning stops the automatic search. The flag, the pending failure
                // message and the countdown are all cancelled, and the counter is reset to the
                // full value of second.
                searchState = false;
                mHandler.removeMessages(7);
                countDownTimer.cancel();
                countDownTV.setText(String.valueOf(second));
                rippleBackground.pauseRippleAnimation();
                tvTip1.setText("");
                tvTip2.setText("");
                errorV.setVisibility(View.GONE);
                retryBtn.setText("重新搜索");
                retryBtn.setVisibility(View.VISIBLE);
                completeBtn.setVisibility(View.GONE);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                    Intent intent = new Intent(SearchDeviceActivity1.this, ScanActivity.class);
                    startActivityForResult(intent, 4096);
                }
                break;
            case R.id.retry_btn:
                LogUtil.i("SearchDeviceActivity/onClick-->" + type);
                // Retry clears the collected IDs and both flags before restarting, so pushes are
                // accepted again and the countdown runs from the start. Only types 0 and 2 send a
                // new search request.
                nodes.clear();
                searchState = true;
                timeout = false;
                searchDeviceResult(true);
                switch (type){
                    case 0:
                        distributionNetwork(ssid, password);
                        break;
                    case 2:
                        appIntelligentScan(uniqId);
                        break;
                    default:
                        break;
                }
                countDownTimer.start();
                break;
            case R.id.complete_btn:
                // For types 1 and 3 the next step is a confirmation dialog chosen by type.
                // Otherwise the gateway's nodes are queried, which leads through handler case 1 to
                // binding.
                if (gowild){
                    if (type == 1)showGowildDialog();else showGowildTipDialog();
                }else {
                    rippleBackground.pauseRippleAnimation();
                    appIntelligentQuery(uniqId);
                }
                break;
        }
    }

    /**
     * Connects the phone to ssid off the main thread. Its result goes only to onPostExecute, which
     * logs it and clears mConnectAsyncTask.
     */
    class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String ssid;
        private String password;
        private WifiCipherType type;
        private WifiConfiguration tempConfig;

        public ConnectAsyncTask(String ssid, String password, WifiCipherType type) {
            this.ssid = ssid;
            this.password = password;
            this.type = type;
            LogUtil.i("ConnectAsyncTask-->" + ssid + "/" + type);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.i("ConnectAsyncTask/onPreExecute-->");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            WifiConnectManager.getInstance().openWifi();
            // Polls every 200 ms until Wi-Fi leaves the enabling state, so the saved-network list
            // below is read only after Wi-Fi is up.
            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            tempConfig = WifiConnectManager.getInstance().isExsits(ssid);
            // Every saved network is disabled first, leaving the target as the only one enabled
            // afterwards.
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : wifiConfigs) {
                wifiManager.disableNetwork(wifiConfig.networkId);
            }
            if (tempConfig != null) {
                LogUtil.i("ConnectAsyncTask/doInBackground-->" + ssid + "配置过");
                boolean enable = wifiManager.enableNetwork(tempConfig.networkId, true);
                // For a secured saved network that has not yet linked, waits eight seconds for
                // setWifiState to report CONNECTED and disables the network if that never happens.
                // Open networks skip the wait.
                if (!isLinked&&type != WifiConnectManager.WifiCipherType.WIFICIPHER_NOPASS){
                    try{
                        Thread.sleep(8000);
                        if (!isLinked){
                            LogUtil.i("ConnectAsyncTask/doInBackground-->" + ssid + "连接失败");
                            wifiManager.disableNetwork(tempConfig.networkId);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                LogUtil.i("ConnectAsyncTask/doInBackground-->" + enable);
                return enable;
            }
            LogUtil.i("ConnectAsyncTask/doInBackground-->" + ssid + "没有配置过");
            // A secured new network is added and enabled on a separate thread while false is
            // returned at once, so this result does not reflect whether joining succeeded.
            if (type != WifiCipherType.WIFICIPHER_NOPASS){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WifiConfiguration wifiConfig= WifiConnectManager.getInstance().createWifiInfo(ssid, password, type);
                        if (wifiConfig==null) {
                            LogUtil.i("ConnectAsyncTask/doInBackground-->wifiConfig is null!");
                            return;
                        }
                        int networkId = wifiManager.addNetwork(wifiConfig);
                        boolean enable = wifiManager.enableNetwork(networkId, true);
                        LogUtil.i("ConnectAsyncTask/doInBackground-->" + wifiConfig.SSID + " enableNetwork status enable=" + enable);
                    }
                }).start();
                return false;
            }
            // An open new network is created, added and enabled on this thread, and
            // enableNetwork's result is returned.
            WifiConfiguration wifiConfig= WifiConnectManager.getInstance().createWifiInfo(ssid, password, type);
            if (wifiConfig==null) {
                LogUtil.i("ConnectAsyncTask/doInBackground-->wifiConfig is null!");
                return false;
            }
            int networkId = wifiManager.addNetwork(wifiConfig);
            boolean enable = wifiManager.enableNetwork(networkId, true);
            LogUtil.i("ConnectAsyncTask/doInBackground-->" + wifiConfig.SSID + " enableNetwork status enable=" + enable);
            return enable;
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
            // Clearing the field tells connectWiFi that no task is running, so the next call need
            // not cancel anything.
            mConnectAsyncTask = null;
        }
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            LogUtil.i("ConnectAsyncTask/onCancelled-->" + aBoolean);
        }
    }

    /**
     * Must stay declared above countDownTimer, whose initializer reads it: 60 gives a 60,000 ms
     * countdown that ticks every second. The scan button also resets the on-screen counter to this
     * value.
     */
    private int second = 60;
    private CountDownTimer countDownTimer = new CountDownTimer( second * 1000, 1000) {

        public void onTick(long millisUntilFinished) {
            // Shows one less than the whole seconds left, clamped at 0. For example, 59,999 ms
            // shows 58 and 999 ms shows 0.
            int s = (int) (millisUntilFinished / 1000) - 1;
            if (s<=0)s = 0;
            countDownTV.setText(String.valueOf(s));
        }

        // From expiry on, push events are ignored. With no collected IDs, message 7 shows the
        // failure or manual view; otherwise the ripple just pauses and the found count stays on
        // screen.
        public void onFinish() {
            timeout = true;
            countDownTV.setText("0");
            if (nodes.size() == 0){
                mHandler.sendEmptyMessage(7);
            }else {
                rippleBackground.pauseRippleAnimation();
            }
        }
    };
}
