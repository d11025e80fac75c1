/*
 * Main screen of the smart-home client. It hosts four tab fragments in one container and swaps
 * them with a radio group. It checks this device's id against the server, then loads the user's
 * applications, places, gateways and scenes: each request goes through OkHttpManager, each reply
 * comes back to mHandler under its what code, and the results are stored in MainApplication's
 * shared lists before the fragments are told to refresh. EventBus push and local events trigger
 * re-queries, device-state updates, alarm notifications and dialogs. updateHandler runs the
 * version check, APK download progress and the signature-checked install.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.solnovan.P2PCam264.DatabaseManager;
import com.solnovan.P2PCam264.MyCamera;
import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.event.LogoutEvent;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.fragment.HomeFragment;
import com.dalleren.zhihuichao.fragment.MineFragment;
import com.dalleren.zhihuichao.fragment.SceneFragment;
import com.dalleren.zhihuichao.fragment.SecurityFragment;
import com.dalleren.zhihuichao.jobscheduler.MyJobService;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.ArcCodeModel;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.service.ICometService;
import com.dalleren.zhihuichao.util.AppUtil;
import com.dalleren.zhihuichao.util.DateUtil;
import com.dalleren.zhihuichao.util.DownFileHelper;
import com.dalleren.zhihuichao.util.InstallApk;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.PermissionHelper;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.wifi.Wifi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /** 权限常量 */
    private static final int CHECK_PERMISSSION_CODE = 124;
    /** 需要授权的权限 */
    private static final String[] PERMISSSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final int REQUEST_DIALOG_PERMISSION = 125;

    /**
     * Request code for a re-login screen. A RESULT_OK return under it runs the same start sequence
     * as a successful device-id reply in mHandler case 2: clear reLogin, start the push service,
     * query applications, and check for updates two seconds later.
     */
    private static final int relogin_request_code = 10000;
    public static final int CAMERA_MAX_LIMITS = 4;

    /**
     * Storage-only set checked by permissionsCheck before the update package is downloaded. Its
     * request code 1 leads back to onRequestPermissionsResult case 1, which starts the download.
     */
    private static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE};

    private RadioGroup radioGroup;

    private HomeFragment homeFragment;
    private SceneFragment sceneFragment;
    private SecurityFragment securityFragment;
    private MineFragment mineFragment;

    private ConnectivityManager connectivityManager;
    private WifiManager mWifiManager;
    /**
     * Written both by scanReceiver on the main thread and by autoWiFi's background thread.
     */
    private List<ScanResult> mScanResults;

    /**
     * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
     * exits. Because it starts at 0, the first press always shows the hint.
     */
    private long exitTime = 0;

    private PermissionHelper helper;

    /**
     * Created together with progressBar by showProgressDialog when updateHandler gets -5. The -3
     * message then dismisses it, so -5 must arrive before -3.
     */
    private AlertDialog progressDialog;

    private NumberProgressBar progressBar;

    /**
     * Download URL taken from the version-check reply in updateHandler case 0. Both download paths
     * read it later, after the user confirms the update, or after the storage permission comes
     * back in request case 1.
     */
    private String url;

    /**
     * Number of air-conditioner init requests still waiting for a reply. homeFragment.updateView
     * is held back until it returns to 0. Example: a place reply with two air conditioners while
     * online sets it to 2. Each case 9 reply lowers it, and the second reply (1 to 0) refreshes
     * the home view.
     */
    private int airCount = 0;

    private void testUUID() {
    }

    /**
     * Each scan-results broadcast stores the results and starts another scan, so scanning repeats
     * for as long as the receiver stays registered. It is registered only by autoWiFi.
     * stopThread's try block catches the exception unregisterReceiver raises when this receiver
     * was never registered.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                mScanResults = mWifiManager.getScanResults();
                mWifiManager.startScan();
            }
        }
    };

    /**
     * Only logs the Wi-Fi state, the Wi-Fi network state and the active connection, and changes no
     * state. The isAvailable flag that the requests depend on is kept by networkCallback instead.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("MainActivity/onReceive-->"+intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Logs 0 when the broadcast carries no state extra.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                LogUtil.i("MainActivity/onReceive1-->"+wifiState);
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    LogUtil.i("MainActivity/onReceive2-->"+info.getState());
                }
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork!=null && activeNetwork.isAvailable()){
                    LogUtil.i("MainActivity/onReceive3-->"+activeNetwork.getType()+"/"+activeNetwork.getState());
                    if (activeNetwork.getState()== NetworkInfo.State.CONNECTED) {
                        LogUtil.i("MainActivity/onReceive4-->"+activeNetwork.getTypeName());
                    }
                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("MainActivity/onActivityResult-->"+requestCode+"/"+resultCode);
        // 从应用设置页返回
        if (requestCode == 16061 && !hasLocationStoragePermissions()){
            // 16061 is the request code EasyPermissions' AppSettingsDialog uses by default, and
            // that dialog is shown from onPermissionsDenied. On return, only the
            // missing-permission toast is shown; the permission is not requested again.
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "某些权限未申请成功");
        }
        if (requestCode == relogin_request_code && resultCode == RESULT_OK){
            MainApplication.getInstance().reLogin = false;
            startPushService();
            applicationUserQuery();
            updateHandler.sendEmptyMessageDelayed(1, 2000);
        }

        // Return from the unknown-sources settings screen opened in onRequestPermissionsResult
        // case 2. On O and above, if installing is now allowed, the downloaded file is installed.
        // Otherwise a dialog offers to ask for REQUEST_INSTALL_PACKAGES again with code 2, which
        // can loop back here. Below O nothing happens.
        if (requestCode == 10012) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                if(getPackageManager().canRequestPackageInstalls()){
                    // Built from the public Downloads directory and MainApplication's apkName. The
                    // same path is built in onRequestPermissionsResult case 2 and updateHandler
                    // case -3, and all three must name the same file.
                    File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), MainApplication.getInstance().apkName);
                    installDownloadedApk(apkFile);
                }else {
                    BaseDialog commonDialog = new BaseDialog(this);
                    commonDialog.setCancelable(false);
                    commonDialog.config(R.layout.common_dialog_center, false).show();

                    TextView messageTV = (TextView) commonDialog.findViewById(R.id.message_tv);
                    TextView confirmTV = (TextView) commonDialog.findViewById(R.id.confirm_tv);
                    messageTV.setText("安装应用需要打开未知来源权限，请去设置中开启权限");
                    confirmTV.setText("去设置");
                    confirmTV.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.c17BE9A));
                    commonDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                        }
                    });

                    confirmTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                            String[] perms = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
                            ActivityCompat.requestPermissions(MainActivity.this, perms, 2);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Matches the home tab, which is the one shown first.
        setStatusBarColor(android.R.color.white, true, true);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Each tab hides whichever of the other three fragments exist, creates its own fragment on
        // first use, and shows it if already added or adds it otherwise. Fragments therefore keep
        // their state between tab switches instead of being rebuilt. The security tab uses a dark
        // bar colour without light-mode icons; the other tabs use white with light mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                switch (checkedId){
                    case R.id.rb_home:
                        if(sceneFragment != null){
                            transaction.hide(sceneFragment);
                        }
                        if(securityFragment != null){
                            transaction.hide(securityFragment);
                        }
                        if(mineFragment != null){
                            transaction.hide(mineFragment);
                        }
                        if(homeFragment == null){
                            homeFragment = new HomeFragment();
                        }
                        // Adding a fragment that is already added throws IllegalStateException, so
                        // an added fragment is only shown.
                        if(homeFragment.isAdded()){
                            transaction.show(homeFragment);
                        }else {
                            transaction.add(R.id.fl_change, homeFragment);
                        }
                        setStatusBarColor(android.R.color.white, true, true);
                        break;
                    case R.id.rb_scene:
                        if(homeFragment != null){
                            transaction.hide(homeFragment);
                        }
                        if(securityFragment != null){
                            transaction.hide(securityFragment);
                        }
                        if(mineFragment != null){
                            transaction.hide(mineFragment);
                        }
                        if(sceneFragment == null){
                            sceneFragment = new SceneFragment();
                        }
                        if(sceneFragment.isAdded()){
                            transaction.show(sceneFragment);
                        }else {
                            transaction.add(R.id.fl_change, sceneFragment);
                        }
                        setStatusBarColor(android.R.color.white, true, true);
                        break;
                    case R.id.rb_security:
                        if(homeFragment != null){
                            transaction.hide(homeFragment);
                        }
                        if(sceneFragment != null){
                            transaction.hide(sceneFragment);
                        }
                        if(mineFragment != null){
                            transaction.hide(mineFragment);
                        }
                        if(securityFragment == null){
                            securityFragment = new SecurityFragment();
                        }
                        if(securityFragment.isAdded()){
                            transaction.show(securityFragment);
                        }else {
                            transaction.add(R.id.fl_change, securityFragment);
                        }
                        // isLightMode false leaves SYSTEM_UI_FLAG_LAYOUT_STABLE as the only
                        // visibility flag. This clears the light-status-bar icons that the other
                        // tabs set.
                        setStatusBarColor(R.color.c262C31, true, false);
                        break;
                    case R.id.rb_mine:
                        if(homeFragment != null){
                            transaction.hide(homeFragment);
                        }
                        if(sceneFragment != null){
                            transaction.hide(sceneFragment);
                        }
                        if(securityFragment != null){
                            transaction.hide(securityFragment);
                        }
                        if(mineFragment == null){
                            mineFragment = new MineFragment();
                        }
                        if(mineFragment.isAdded()){
                            transaction.show(mineFragment);
                        }else {
                            transaction.add(R.id.fl_change, mineFragment);
                        }
                        setStatusBarColor(android.R.color.white, true, true);
                        break;
                    default:
                        break;
                }
                // One commit per tab change applies all hides, shows and adds together.
                transaction.commit();
            }
        });

        // The first fragment is put in with replace and the listener is not called. homeFragment
        // is therefore set before any request is sent, and the reply handlers use it without a
        // null check in places such as case 1.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        homeFragment = new HomeFragment();
        transaction.replace(R.id.fl_change, homeFragment).commit();
        // Asks for location and storage through EasyPermissions; the results come back to
        // onPermissionsGranted and onPermissionsDenied.
        requestPermission();

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            boolean isMIUIV;
            // 通过反射检查是否允许显示悬浮窗
            try {
                // Settings.canDrawOverlays is looked up and invoked by reflection. The result is
                // only logged, and any reflection failure is caught and logged.
                Class<?> c = Class.forName("android.provider.Settings");
                Method getInt = c.getDeclaredMethod("canDrawOverlays", new Class[]{Context.class});
                isMIUIV = (boolean) getInt.invoke(null, this);
                LogUtil.i("MainActivity/onCreate-->"+isMIUIV);
            } catch (Exception e) {
                LogUtil.i("MainActivity/onCreate-->"+e.getMessage());
                e.printStackTrace();
            }

        }

        LogUtil.i("MainActivity/onCreate-->"+AppUtil.getVersionCode(this)+"/"+AppUtil.getVersionName(this));

        // Only a logged-in user starts the device-id check. Its reply, mHandler case 2, starts the
        // push service and the application query. Exceptions from building the request are
        // swallowed.
        if(MainApplication.getInstance().getUserInfo()!=null){
            MainApplication.getInstance().isMainActivityLogin = true;
            try {
                profileCompareUuid(MainApplication.getInstance().getUserInfo().uid);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // On N and above the callback follows the default network. Below N a default
        // NetworkRequest is used. stopThread unregisters the callback in both cases.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }else {
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in stopThread.
        registerReceiver(connectReceiver, filter);

        // Subscribes the three onEventMainThread methods. stopThread unregisters, so no events
        // arrive after teardown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with the "exit" extra set to true finishes this activity when it is brought to
        // the front again.
        if (intent!= null){
            boolean isExit = intent.getBooleanExtra("exit",false);
            if (isExit){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("MainActivity/onDestroy-->");

        // Releases subscriptions, pending handler messages, receivers and the push service.
        // stopThread can already have run from logout or from the back key. A repeated
        // unregisterNetworkCallback then throws, the catch absorbs it, and the receiver steps in
        // the same try block are skipped.
        stopThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so neither view nor fragment state goes into outState. A recreated
        // activity builds its fragments anew in onCreate.
        LogUtil.i("MainActivity/onSaveInstanceState-->");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.i("MainActivity/onRestoreInstanceState-->");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("MainActivity/onResume-->"+MainApplication.getInstance().isRefresh);

        // tempAppId is cleared on every return to this screen.
        MainApplication.getInstance().tempAppId= "";
        // isRefresh is a one-shot flag. It is cleared before updateDate(false), which re-queries
        // only gateways, places and security, not applications or scenes.
        if(MainApplication.getInstance().isRefresh){
            MainApplication.getInstance().isRefresh = false;
            updateDate(false);
        }

        // Clears the selected mark on every terminal of every place, so a selection made on
        // another screen does not carry over.
        for (PlaceModel pm : MainApplication.getInstance().placeModels){
            List<TerminalModel> temList = pm.Terminal;
            if(temList != null){
                for(TerminalModel tm : temList){
                    tm.selected = false;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 检测定位、存储权限
     */
    @AfterPermissionGranted(CHECK_PERMISSSION_CODE)
    public void locationStoragePerm() {
        // @AfterPermissionGranted makes EasyPermissions call this method again once every
        // permission in PERMISSSIONS is granted under code 124. By then
        // hasLocationStoragePermissions is true and nothing more is requested.
        if (!hasLocationStoragePermissions()){
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_contacts), CHECK_PERMISSSION_CODE, PERMISSSIONS);
        }
    }

    private boolean hasLocationStoragePermissions() {
        // True only when all four location and storage permissions are granted.
        return EasyPermissions.hasPermissions(this, PERMISSSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionNames,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
        LogUtil.i("MainActivity/onRequestPermissionsResult-->"+requestCode);
        // Forwarding to EasyPermissions drives onPermissionsGranted, onPermissionsDenied and the
        // @AfterPermissionGranted re-call for code 124. Codes 1 and 2 are handled directly in the
        // switch below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissionNames, grantResults, this);
        switch (requestCode){
            case 1:
                // Only the first result, write storage, is checked before the download starts. On
                // denial nothing further happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownFileHelper mHelper = new DownFileHelper(this, updateHandler);
                    mHelper.downFile(url);
                }
                break;
            case 2:
                // Install permission. On denial the unknown-sources settings screen opens under
                // 10012, and onActivityResult picks it up from there.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), MainApplication.getInstance().apkName);
                    installDownloadedApk(apkFile);
                }else{
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, 10012);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtil.i("MainActivity/onPermissionsGranted-->"+requestCode+":"+ perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.i("MainActivity/onPermissionsDenied-->"+requestCode+":"+ perms.size());
        // Only a permanently denied permission opens the app-settings dialog. Its return arrives
        // in onActivityResult as 16061.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtil.i("MainActivity/onRationaleAccepted-->"+requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtil.i("MainActivity/onRationaleDenied-->"+requestCode);
    }

    /**
     * Needs a non-empty currentAppId and a user info with a uid. The reply lands in mHandler case
     * 1.
     */
    private void commonSceneQuery() {
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("MainActivity/commonSceneQuery-->"+appId);
        // An empty currentAppId, for example after showReminderDialog clears it, makes this a
        // no-op until a current application is set again.
        if(TextUtils.isEmpty(appId)){
            return;
        }
        FormBody builder = new FormBody.Builder()
                .add("UserId", MainApplication.getInstance().getUserInfo().uid)
                .add("AppId", appId)
                .build();
        OkHttpManager.getInstance().post(builder, URLSet.url_homepage_CommonSceneQuery, mHandler, 1);
    }

    /**
     * Reply lands in mHandler case 3, which rebuilds places and terminals and may send
     * air-conditioner init requests.
     */
    private void applicationPlaceQuery() {
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("MainActivity/applicationPlaceQuery-->"+appId);
        if(TextUtils.isEmpty(appId)){
            return;
        }
        FormBody builder = new FormBody.Builder().add("ApplicationId", appId).build();
        OkHttpManager.getInstance().post(builder, URLSet.url_application_ApplicationPlaceQuery, mHandler, 3);
    }

    /**
     * Reply lands in mHandler case 4.
     */
    private void applicationGatewayQuery() {
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("MainActivity/applicationGatewayQuery-->"+appId);
        if(TextUtils.isEmpty(appId)){
            return;
        }
        FormBody builder = new FormBody.Builder()
                .add("ApplicationId", appId).build();
        OkHttpManager.getInstance().post(builder, URLSet.url_application_ApplicationGatewayQuery, mHandler, 4);
    }

    /**
     * Skipped while offline. Case 3 raises airCount only when isAvailable is true, so airCount
     * counts only requests actually sent. The reply lands in mHandler case 9.
     */
    private void appArcControlInit(String terminalId) {
        LogUtil.i("MainActivity/appArcControlInit-->"+terminalId);
        if(!MainApplication.getInstance().isAvailable){
            return;
        }
        FormBody body = new FormBody.Builder().add("atid", terminalId).build();
        OkHttpManager.getInstance().post(body, URLSet.url_ir_AppArcControlInit, mHandler, 9);
    }

    /**
     * Receives OkHttpManager replies, with msg.what set to the code each request passed. For data
     * replies, a JSON status of 1 means a request error that is only toasted. A status of -1 shows
     * the message and falls back to the copy cached under the same key. A status of 0 is fresh
     * data and is cached through CacheService before the list is parsed. A Handler built without a
     * Looper binds to the thread that constructs it, here the main thread during field
     * initialisation.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // Sent with a one-second delay by LocalEvent 21.
                case -2:
                    applicationUserQuery();
                    break;
                // What -1 and 6 carry no payload and only show a toast.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                // Application list. It rebuilds applicationUsers and currentAppId, then either
                // handles an expired temporary grant, picks a default application, or rebuilds
                // nameMap and fully refreshes.
                case 0:
                    String result1 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage1-->"+result1);
                    if(JsonUtil.parseJsonInt(result1) == 1){//请求错误
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                    }else {
                        if(JsonUtil.parseJsonInt(result1) == -1){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                            result1 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationUser");
                        }else if(JsonUtil.parseJsonInt(result1) == 0){
                            CacheService.startActionCache(MainActivity.this, "ApplicationUser", result1);
                        }

                        ApplicationUser.Application app2 = null;
                        ApplicationUser appUser2 = null;
                        List<ApplicationUser> appUserList = JsonUtil.parseDataObject(result1, "ApplicationUser", new TypeToken<List<ApplicationUser>>(){});
                        if(appUserList != null){
                            MainApplication.getInstance().applicationUsers.clear();
                            MainApplication.getInstance().nameMap.clear();
                            // The current application goes to index 0 and its id becomes
                            // currentAppId; all others are appended. If two entries had Current ==
                            // 1, the later one would end up both at index 0 and in currentAppId.
                            for(ApplicationUser au : appUserList){
                                if(au.Current == 1){
                                    if(au.SetTime == 1){//临时分组
                                        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                                        // The server's End value has its "T" separator replaced by
                                        // a space and its "+08:00" suffix removed, giving the
                                        // "yyyy-MM-dd HH:mm:ss" form that currentTime uses, before
                                        // DateUtil adjusts it.
                                        String endT = DateUtil.formatTimeEight(au.End.replace("T"," ").replace("+08:00",""), 1);
                                        LogUtil.i("MainActivity/handleMessage-->"+ au.ApplicationId.Id+"/"+ au.ApplicationId.AppName);
                                        LogUtil.i("MainActivity/handleMessage-->"+ au.SetTime+"/"+ au.End);
                                        LogUtil.i("MainActivity/handleMessage-->"+ currentTime +"/"+ endT);
                                        boolean isCompare = DateUtil.compareTwoTime2(endT, currentTime);
                                        if(isCompare){//过期
                                            appUser2 = au;
                                        }
                                    }
                                    MainApplication.getInstance().currentAppId = au.ApplicationId.Id;
                                    MainApplication.getInstance().applicationUsers.add(0, au);
                                }else {
                                    MainApplication.getInstance().applicationUsers.add(au);
                                }
                            }
                            LogUtil.i("MainActivity/handleMessage-->"+ appUser2);
                            // An expired temporary grant takes priority. The dialog's confirm
                            // sends currentApplication with this ApplicationUser's id as
                            // OverdueId, and the case 7 reply queries the list again.
                            if(appUser2 != null){
                                app2 = appUser2.ApplicationId;
                                showPermissionOverdueDialog(app2.AppName, app2.Id, appUser2.Id);
                            }else{
                                // With no current application, the first default application
                                // created by this user is made current. The case 7 reply then
                                // queries again. If none matches, nothing more happens.
                                if(TextUtils.isEmpty(MainApplication.getInstance().currentAppId)){
                                    for(ApplicationUser au : appUserList){
                                        if(au.ApplicationId.Default == 1 && au.CreateUser != null && au.CreateUser.Id.equals(MainApplication.getInstance().getUserInfo().uid)){
                                            appUser2 = au;
                                            LogUtil.i("MainActivity/handleMessage-->222");
                                            currentApplication(appUser2.ApplicationId.Id, MainApplication.getInstance().getUserInfo().uid, "");
                                            break;
                                        }
                                    }
                                } else {
                                    LogUtil.i("MainActivity/handleMessage-->333");
                                    // Each label is the application name. When the application's
                                    // creator differs from this membership's own Uid, the
                                    // creator's nickname is added in parentheses, for example
                                    // "Home(X)".
                                    for(ApplicationUser au : MainApplication.getInstance().applicationUsers){
                                        String info;
                                        ApplicationUser.Uid uid = au.CreateUser;
                                        if(uid == null){
                                            info = au.ApplicationId.AppName;
                                        }else if(au.Uid.Id.equals(uid.Id)){
                                            info = au.ApplicationId.AppName;
                                        }else {
                                            info = au.ApplicationId.AppName +"("+au.CreateUser.NickName+")";
                                        }
                                        MainApplication.getInstance().nameMap.put(au.ApplicationId.Id, info);
                                    }
                                    // A full refresh: home applications, scenes, linkage, mine
                                    // tab, gateways, places and security.
                                    updateDate(true);
                                }
                            }
                        }
                    }
                    break;
                // Scene list. Default scenes are inserted at the front, so with two defaults the
                // later one comes first.
                case 1:
                    String result2 = (String)msg.obj;
                    LogUtil.d("MainActivity/handleMessage2-->"+result2);
                    if(JsonUtil.parseJsonInt(result2) == 1){//请求错误
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result2));
                    }else {
                        if(JsonUtil.parseJsonInt(result2) == -1){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result2));
                            result2 = MainApplication.getInstance().getCacheManager().getAsString("AppScene");
                        }else if(JsonUtil.parseJsonInt(result2) == 0){
                            CacheService.startActionCache(MainActivity.this, "AppScene", result2);
                        }
                        List<SceneModel> sceneModels = JsonUtil.parseDataObject(result2, "AppScene", new TypeToken<List<SceneModel>>(){});
                        if(sceneModels != null){
                            MainApplication.getInstance().sceneModels.clear();
                            for(SceneModel sm : sceneModels){
                                if(sm.Default == 1){
                                    MainApplication.getInstance().sceneModels.add(0, sm);
                                }else{
                                    MainApplication.getInstance().sceneModels.add(sm);
                                }
                            }

                            // homeFragment gets its own copy. A later clear() of the shared
                            // sceneModels does not empty the list the fragment holds.
                            List<SceneModel> starts = new ArrayList<SceneModel>();
                            for(SceneModel sm : MainApplication.getInstance().sceneModels){
                                starts.add(sm);
                            }
                            homeFragment.setSceneModels(starts);
                            if(sceneFragment != null){
                                sceneFragment.updateView();
                            }
                        }
                    }
                    break;
                // Reply to profileCompareUuid, the device-id check that gates the rest of startup.
                case 2:
                    try{
                        SharedUtil.updateCook(MainActivity.this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    String result3 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage3-->"+result3);
                    if(JsonUtil.parseJsonInt(result3) == 1){
                        // Compared with the server's message text character for character. Only
                        // that message gets a plain toast; every other status-1 reply asks the
                        // user to log in again.
                        if(JsonUtil.parseJsonString(result3).equals("此用户不存在")){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result3));
                        }else{
                            showReLoginDialog();
                        }
                    }else if(JsonUtil.parseJsonInt(result3) == 2){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result3));
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }else{
                        // Any other status, including 0, continues startup: a non-zero status is
                        // only toasted, and then the same sequence runs as after a successful
                        // re-login.
                        if(JsonUtil.parseJsonInt(result3) != 0){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result3));
                        }
                        MainApplication.getInstance().reLogin = false;
                        startPushService();

                        applicationUserQuery();
                        updateHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                    break;
                // Place list. Terminals here drive air-conditioner init requests and the
                // scene-panel list.
                case 3:
                    String result4 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage4-->"+result4);
                    if(JsonUtil.parseJsonInt(result4) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result4));
                    }else {
                        if(JsonUtil.parseJsonInt(result4) == -1){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result4));
                            result4 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationPlace");
                        }else if(JsonUtil.parseJsonInt(result4) == 0){
                            CacheService.startActionCache(MainActivity.this, "ApplicationPlace", result4);
                        }
                        List<PlaceModel> placeModels = JsonUtil.parseDataObject(result4, "ApplicationPlace", new TypeToken<List<PlaceModel>>(){});
                        if(placeModels != null){
                            // airCount and the three shared collections are reset together.
                            // arcCodeModelMap is then filled again by the case 9 replies.
                            airCount = 0;
                            MainApplication.getInstance().placeModels.clear();
                            MainApplication.getInstance().scenePanels.clear();
                            MainApplication.getInstance().arcCodeModelMap.clear();
                            for(PlaceModel pm : placeModels){
                                List<TerminalModel> terminalModels = pm.Terminal;
                                if(terminalModels != null && terminalModels.size() > 0){
                                    for(TerminalModel tm : terminalModels){
                                        int sid = tm.Sid;
                                        // A terminal counts as an air conditioner when Sid is 15
                                        // or 35 and DeviceType is 10. It is counted only while
                                        // online, matching appArcControlInit, which sends nothing
                                        // offline.
                                        if((sid == 15 || sid == 35) && tm.DeviceType == 10){//空调
                                            if(MainApplication.getInstance().isAvailable){
                                                airCount++;
                                            }
                                            appArcControlInit(tm.Id);
                                        }
                                        // A scene panel needs Sid 20 or 21 and a gateway id that
                                        // is neither empty nor "0".
                                        if(!TextUtils.isEmpty(tm.ApplicationGatewayId) && !tm.ApplicationGatewayId.equals("0") && tm.Sid != 0 && (tm.Sid == 20 || tm.Sid == 21)){
                                            MainApplication.getInstance().scenePanels.add(tm);
                                        }
                                    }
                                }
                                // Places with First == 1 are put at the front of the list.
                                if(pm.First == 1){
                                    MainApplication.getInstance().placeModels.add(0, pm);
                                }else {
                                    MainApplication.getInstance().placeModels.add(pm);
                                }
                            }
                        }
                        if(homeFragment != null){
                            // With air-conditioner requests pending, the refresh is left to the
                            // case 9 reply that brings airCount to 0.
                            if(airCount == 0){
                                homeFragment.updateView();
                            }
                        }
                    }
                    break;
                case 4:
                    String result5 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage5-->"+result5);
                    if(JsonUtil.parseJsonInt(result5) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result5));
                    }else {
                        if(JsonUtil.parseJsonInt(result5) == -1){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result5));
                            result5 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationGateway");
                        }else if(JsonUtil.parseJsonInt(result5) == 0){
                            CacheService.startActionCache(MainActivity.this, "ApplicationGateway", result5);
                        }
                        List<GatewayModel> gatewayModels = JsonUtil.parseDataObject(result5, "ApplicationGateway", new TypeToken<List<GatewayModel>>(){});
                        if(gatewayModels != null){
                            // The shared list is replaced by reference, not cleared and refilled.
                            MainApplication.getInstance().gatewayModels = gatewayModels;
                        }
                    }
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
                // Reply to currentApplication. On success the application list is queried again,
                // so case 0 sees the new current application.
                case 7:
                    String result7 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage8-->"+result7);
                    if(JsonUtil.parseJsonInt(result7) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result7));
                    }else{
                        applicationUserQuery();
                    }
                    break;
                // Same list rebuild as case 0, but with no expiry check, no default selection and
                // no refresh. Only applicationUsers, currentAppId and nameMap change. LocalEvent
                // 20 sends it together with a place query.
                case 8:
                    String result8 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage9-->"+result8);
                    if(JsonUtil.parseJsonInt(result8) == 1){//请求错误
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result8));
                    }else {
                        if(JsonUtil.parseJsonInt(result8) == -1){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result8));
                            result8 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationUser");
                        }else if(JsonUtil.parseJsonInt(result8) == 0){
                            CacheService.startActionCache(MainActivity.this, "ApplicationUser", result8);
                        }
                        List<ApplicationUser> appUserList2 = JsonUtil.parseDataObject(result8, "ApplicationUser", new TypeToken<List<ApplicationUser>>(){});
                        if(appUserList2 != null){
                            MainApplication.getInstance().applicationUsers.clear();
                            MainApplication.getInstance().nameMap.clear();
                            for(ApplicationUser au : appUserList2){
                                if(au.Current == 1){
                                    MainApplication.getInstance().currentAppId = au.ApplicationId.Id;
                                    MainApplication.getInstance().applicationUsers.add(0, au);
                                }else {
                                    MainApplication.getInstance().applicationUsers.add(au);
                                }
                            }
                            LogUtil.i("MainActivity/handleMessage-->"+ "444");
                            for(ApplicationUser au : MainApplication.getInstance().applicationUsers){
                                String info;
                                ApplicationUser.Uid uid = au.CreateUser;
                                if(uid == null){
                                    info = au.ApplicationId.AppName;
                                }else if(au.Uid.Id.equals(uid.Id)){
                                    info = au.ApplicationId.AppName;
                                }else {
                                    info = au.ApplicationId.AppName +"("+au.CreateUser.NickName+")";
                                }
                                MainApplication.getInstance().nameMap.put(au.ApplicationId.Id, info);
                            }
                        }
                    }
                    break;
                // Air-conditioner init reply. Both the error and success paths lower airCount and
                // refresh the home view when it reaches 0.
                case 9:

                    String result9 = (String) msg.obj;
                    LogUtil.i("MainActivity/handleMessage10-->"+result9);
                    if (JsonUtil.parseJsonInt(result9) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result9));
                        airCount--;
                        if(homeFragment != null && airCount == 0){
                            homeFragment.updateView();
                        }
                    }else{
                        List<ArcCodeModel> arcCodeModels = JsonUtil.parseDataObject(result9, "AppArcCode", new TypeToken<List<ArcCodeModel>>(){});
                        LogUtil.i("MainActivity/handleMessage-->"+airCount);
                        try {
                            // The decrement comes before the map insert. If the first model has no
                            // AppTerminal, the exception is caught after airCount has already
                            // dropped, so the count still reaches 0.
                            airCount--;
                            if(homeFragment != null){
                                if(airCount == 0){
                                    homeFragment.updateView();
                                }
                            }
                            if(arcCodeModels != null && arcCodeModels.size() > 0){
                                // Only the first code model of the reply is kept, keyed by its
                                // terminal id.
                                MainApplication.getInstance().arcCodeModelMap.put(arcCodeModels.get(0).AppTerminal.Id, arcCodeModels.get(0));
                            }
                        }catch (Exception e){
                            LogUtil.i("MainActivity/handleMessage-->"+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    break;
                // Parses a device-state string of "key=value" fields joined by "&", sent by
                // LocalEvent 22. Field 0 gives the gateway and field 1 the terminal. Defaults are
                // state 1, percent 100 and sn 1. Example: "G=g1&T=t1&Sn=2&K=v&S=0" matches only
                // "Sn", so sn = 2 and state = 0, and updateDeviceState gets ("g1", "t1", 2, 100,
                // 0).
                case 31:
                    try {
                        String ident = String.valueOf(msg.obj);
                        String[] split2 = ident.split("&");
                        // Everything after the first "="; a field with no "=" is kept whole, since
                        // indexOf returns -1 and the substring starts at 0.
                        String gid = split2[0].substring(split2[0].indexOf("=") + 1);
                        String tid = split2[1].substring(split2[1].indexOf("=")+1);
                        LogUtil.i("MainActivity/handleMessage32-->"+gid+"/"+tid);
                        int state = 1;
                        int percent = 100;
                        String rgb = "00FF7D";
                        // The markers are searched for anywhere in the string, including values,
                        // and are checked in this order, so a later match overwrites state or sn
                        // set by an earlier one. rgb is only logged.
                        if (ident.indexOf("Cmd") != -1) {
                            state = Integer.valueOf(split2[2].substring(split2[2].indexOf("=")+1));
                        }
                        int sn = 1;
                        if (ident.indexOf("Sn") != -1) {
                            sn = Integer.valueOf(split2[2].substring(split2[2].indexOf("=")+1));
                            state = Integer.valueOf(split2[4].substring(split2[4].indexOf("=")+1));
                        }
                        if (ident.indexOf("Percent") != -1) {
                            state = Integer.valueOf(split2[2].substring(split2[2].indexOf("=")+1));
                            percent = Integer.valueOf(split2[3].substring(split2[3].indexOf("=")+1));
                            sn = 1;
                        }
                        if (ident.indexOf("Rgb") != -1) {
                            state = Integer.valueOf(split2[4].substring(split2[4].indexOf("=")+1));
                            rgb = split2[5].substring(split2[5].indexOf("=")+1);
                            sn = 1;
                        }
                        LogUtil.i("MainActivity/handleMessage32-->"+sn+"/"+percent+"/"+ state +"/"+ rgb);
                        if(homeFragment != null){
                            homeFragment.updateDeviceState(gid, tid, sn, percent, state);
                        }
                    }catch (Exception e){
                        // Too few fields or a non-numeric value throws, and the exception is
                        // caught here, so no device update happens.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Reply lands in mHandler case 0, the full path with expiry and default handling.
     */
    private void applicationUserQuery(){
        LogUtil.i("MainActivity/applicationUserQuery-->");
        FormBody body = new FormBody.Builder()
                .add("Uid", MainApplication.getInstance().getUserInfo().uid)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_right_ApplicationUserQuery, mHandler, 0);
    }

    /**
     * Same request as applicationUserQuery, but the reply goes to case 8, which only rebuilds the
     * lists.
     */
    private void applicationUserQuery1(){
        LogUtil.i("MainActivity/applicationUserQuery1-->");
        FormBody body = new FormBody.Builder()
                .add("Uid", MainApplication.getInstance().getUserInfo().uid)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_right_ApplicationUserQuery, mHandler, 8);
    }

    /**
     * OverdueId is empty when picking the default application and holds the expired membership id
     * from showPermissionOverdueDialog. Reply lands in case 7.
     */
    private void currentApplication(String appId, String uid, String overdueId) {
        LogUtil.i("MainActivity/currentApplication-->"+appId);
        FormBody body = new FormBody.Builder()
                .add("AppId", appId)
                .add("Uid", uid)
                .add("OverdueId", overdueId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_application_CurrentApplication, mHandler, 7);
    }

    private void stopThread() {
        // Unsubscribing first stops new events from queueing work. Clearing both handlers drops
        // pending replies and the delayed version check so they do not run after teardown.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        stopService(new Intent(this, ICometService.class));

        try {
            // All three unregisters share one try block, so an exception from an earlier one skips
            // the later ones.
            connectivityManager.unregisterNetworkCallback(networkCallback);
            if(connectReceiver != null){
                unregisterReceiver(connectReceiver);
            }
            if(scanReceiver != null){
                unregisterReceiver(scanReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        LogUtil.i("MainActivity/onEventMainThread2-->"+event);
        // Clears the cookie and user info and sets reLogin, so the next login starts from scratch.
        SharedUtil.putCookie(MainApplication.getInstance().mContext, "");
        // The phone number is read before the user info is replaced and stored after it, so the
        // login screen still offers it.
        UserInfo loggedOut = MainApplication.getInstance().getUserInfo();
        MainApplication.getInstance().setUserInfo(new UserInfo());
        SharedUtil.putPhone(MainApplication.getInstance().mContext, loggedOut.phonenum);
        MainApplication.getInstance().reLogin = true;
        // Teardown runs before every activity is finished, so no reply or event touches the
        // screens being closed.
        stopThread();
        ActivityUtils.finishAllActivities();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalEvent event) {
        LogUtil.i("MainActivity/onEventMainThread1-->"+event);
        // Local codes: 16 switches the application and fully refreshes; 17 reloads places and
        // scenes; 18 scenes only; 19 scene linkage; 20 application list (case 8) and places; 21 a
        // delayed application query; 22 a device-state string; 23 the full application query.
        switch (event.code) {
            case 16:
                MainApplication.getInstance().switchApp = true;
                updateDate(true);
                break;
            case 17:
                applicationPlaceQuery();
                commonSceneQuery();
                break;
            case 18:
                commonSceneQuery();
                break;
            case 19:
                // sceneFragment is not null-checked here, so code 19 expects the scene tab to have
                // been opened already.
                sceneFragment.appLinkageQuery();
                break;
            case 20:
                applicationUserQuery1();
                applicationPlaceQuery();
                break;
            case 21:
                mHandler.sendEmptyMessageDelayed(-2, 1000);
                break;
            case 22:
                // Strings containing "IREnum" are dropped before any parsing.
                if(event.message.indexOf("IREnum") != -1){
                    return;
                }
                // Routing through mHandler runs the parsing inside case 31's try/catch and after
                // any messages already queued.
                Message mes = new Message();
                mes.what=31;
                mes.obj=event.message;
                mHandler.sendMessage(mes);
                break;
            case 23:
                applicationUserQuery();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        // Push codes: 10 forces the re-login dialog; 92 is a door lock; 53, 78, 62 and 74 are
        // device state; 71 is an alarm; 256 is a deleted application; 91 and 80 carry text; 82 is
        // a partial refresh.
        if(event.getCode() == 10){
            showReLoginDialog();
        }else if(event.getCode() == 92){
            com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
            if(content != null){
                String cmd = content.cmd;
                // cmd "3" reports lock state: "0" locked, "1" opened, "3" woken, the first two
                // with the battery percent. cmd "4" reports power lost.
                if("3".equals(cmd)){
                    String state = content.state;
                    if("0".equals(state)){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "门锁已锁上，电量" + content.percent);
                    }else if("1".equals(state)){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "门锁已打开，电量" + content.percent);
                    }else if("3".equals(state)){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "智能门锁已唤醒，可以开锁了");
                    }
                }else if("4".equals(cmd)){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "智能门锁已断电");
                }
            }
        }else if(event.getCode() == 53 || event.getCode() == 78 || event.getCode() == 62 || event.getCode() == 74){
            com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
            if(content != null){
                if(homeFragment != null){
                    // sn, percent and state must be numeric strings, because Integer.valueOf is
                    // not guarded here.
                    homeFragment.updateDeviceState(content.gateway, content.node, Integer.valueOf(content.sn), Integer.valueOf(content.percent), Integer.valueOf(content.state));
                }
            }
        }else if(event.getCode() == 71){//报警消息
            com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
            if(content != null){
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, content.text);
                // Besides the toast, the alarm is posted as a system notification.
                sendAlarmMsg(content.text);
            }
        }else if(event.getCode() == 256){
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns one task whose top activity is compared with
            // AppManagerActivity. On newer platforms this call reports only the caller's own
            // tasks.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            ComponentName cmpNameTemp = runningTaskInfos.get(0).topActivity;
            String className = AppManagerActivity.class.getName();
            LogUtil.i("MainActivity/onEventMainThread4-->"+className);
            if(!cmpNameTemp.getClassName().equals(className)){
                com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
                if(content != null){
                    // delApplication marks a deletion this user made. Its dialog is skipped, and
                    // the flag is cleared whenever the top activity is not AppManagerActivity.
                    if(!MainApplication.getInstance().delApplication){
                        // node is the deleted application's id and state its name. The package and
                        // AppManagerActivity's class name let the dialog open that screen.
                        showReminderDialog(content.node, content.state, cmpNameTemp.getPackageName(), className);
                    }
                }
                MainApplication.getInstance().delApplication = false;
            }
        }else if(event.getCode() == 91 || event.getCode() == 80){
            com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
            if(content != null){
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, content.text);
            }
            // Only 91 also reloads places and scenes; 80 only shows its text.
            if(event.getCode() == 91){
                applicationPlaceQuery();
                commonSceneQuery();
            }
        }else if(event.getCode() == 82){
            if(event.getContent() != null){
                // A partial refresh of gateways, places and security, not applications or scenes.
                updateDate(false);
            }
        }
    }

    /**
     * Only logs display size, density and two status-bar height readings; it changes nothing.
     */
    private void testHandler(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        int densityDpi = dm.densityDpi;
        float density = dm.density;
        LogUtil.i("MainActivity/onCreate-->"+widthPixels+"/"+heightPixels);
        LogUtil.i("MainActivity/onCreate-->"+xdpi+"/"+ydpi);
        LogUtil.i("MainActivity/onCreate-->"+densityDpi+"/"+density);
        LogUtil.i("MainActivity/onCreate-->"+ScreenUtil.getStatusHeight(this));
        LogUtil.i("MainActivity/onCreate-->"+ScreenUtil.getStatusBarHeight(this));
    }

    private void getNetIP(){
        // Runs on a new thread because HttpURLConnection blocks. The parsed address is only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://pv.sohu.com/cityjson?ie=utf-8").openConnection();
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        inputStream.close();
                        // 截取返回内容中的JSON部分
                        String json = builder.substring(builder.indexOf("{"), builder.indexOf("}") + 1);
                        if (json != null) {
                            try {
                                LogUtil.i("MainActivity/getNetIP-->"+new JSONObject(json).optString("cip"));
                            } catch (JSONException e) {
                                LogUtil.i("MainActivity/getNetIP-->"+e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    LogUtil.i("MainActivity/getNetIP-->"+e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    LogUtil.i("MainActivity/getNetIP-->"+e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Looks at up to 40 running services and matches by full class name. On newer platforms
     * getRunningServices reports only this app's own services.
     */
    private boolean isServiceWork(String serviceName){
        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(40);
        boolean isWork = false;
        if (runningServices.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            if (serviceName.equals(info.service.getClassName())) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    private void quit(){
        new DatabaseManager(this);
        // Each camera's position in DeviceList is saved for its UID before the cameras disconnect,
        // so the saved order matches the list at quit time.
        for (int i = 0; i < MyCameraActivity.DeviceList.size(); i++) {
            String uid = MyCameraActivity.DeviceList.get(i).UID;
            MainApplication.getInstance().databaseManager.updateDevice(uid, i);
        }
        for (MyCamera camera : MyCameraActivity.CameraList) {
            camera.disconnect();
        }
        stopOnGoingNotification();
        setResult(RESULT_OK);
        finish();
    }

    private void stopOnGoingNotification(){
        // Only logs.
        LogUtil.i("MainActivity/stopOnGoingNotification-->");
    }

    /**
     * 设置状态栏颜色及状态栏文字颜色
     */
    private void setStatusBarColor(int colorId, boolean isSetColor, boolean isLightMode){
        // setSystemUiVisibility replaces flags rather than adding them. On Lollipop and above
        // LAYOUT_STABLE first clears any light-status-bar flag, and in light mode on M and above
        // the final value is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone. So switching between tabs
        // turns dark status-bar icons on and off.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (isSetColor) {
                getWindow().setStatusBarColor(getResources().getColor(colorId));
            } else {
                // Colour 0 is fully transparent ARGB.
                getWindow().setStatusBarColor(0);
            }
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // On KitKat only the translucent-status flag is added to the attribute flags; no
            // colour is set.
            attributes.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | attributes.flags;
        } else {
            LogUtil.i("MainActivity/setStatusBarColor-->低于4.4的android系统版本不存在沉浸式状态栏");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLightMode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void autoWiFi(){
        // The application context is used for the Wi-Fi service so the manager does not hold this
        // activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, filter);

        mWifiManager.startScan();
        // Runs on a background thread because of the two 5-second sleeps. The target network is
        // looked up in the scan results already held at the moment the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScanResult wifi = null;
                    mScanResults = mWifiManager.getScanResults();
                    LogUtil.i("MainActivity/run111-->"+mScanResults.size());
                    if(mScanResults != null && mScanResults.size() > 0){
                        for(ScanResult sr : mScanResults){
                            LogUtil.i("MainActivity/run111-->"+sr.BSSID+"/"+sr.SSID);
                            if(sr.SSID.equals("YGZC-AP")){
                                wifi = sr;
                                break;
                            }
                        }
                    }
                    if(wifi != null){
                        // Wi-Fi is turned off and on with a fresh scan, each step followed by a
                        // 5-second wait, before connecting.
                        mWifiManager.setWifiEnabled(false);
                        Thread.sleep(5000);
                        mWifiManager.setWifiEnabled(true);
                        mWifiManager.startScan();
                        Thread.sleep(5000);
                        // Read from secure settings with 10 as the default when the setting is
                        // missing, then passed on to Wifi.connectToNewNetwork.
                        int prevNetID = Settings.Secure.getInt(MainActivity.this.getContentResolver(), "wifi_num_open_networks_kept", 10);
                        LogUtil.i("MainActivity/run222-->"+prevNetID);
                        boolean isWifiConnect = Wifi.connectToNewNetwork(MainActivity.this, mWifiManager, wifi, "123456789", prevNetID);
                        LogUtil.i("MainActivity/run333-->"+isWifiConnect);
                        if(!isWifiConnect){
                            Toast.makeText(MainActivity.this, "连接指定的WiFi失败", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(MainActivity.this, "未搜索到指定的WiFi", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * 刷新数据
     */
    private void updateDate(boolean refresh) {
        // refresh = true also reloads the home applications, scenes, linkage and mine tab.
        // Gateways, places and security are always re-queried. Each reply arrives later and
        // independently through mHandler.
        LogUtil.i("MainActivity/updateDate-->"+refresh);
        if(refresh){
            // homeFragment is used without a null check; it is set in onCreate before any path
            // here can run.
            homeFragment.setApplications();
            commonSceneQuery();
            if(sceneFragment != null){
                sceneFragment.appLinkageQuery();
            }
            if(mineFragment != null){
                mineFragment.onResume();
            }
        }
        applicationGatewayQuery();
        applicationPlaceQuery();
        if(securityFragment != null){
            securityFragment.appSecurityQuery();
        }
    }

    /**
     * 申请定位、存储权限
     */
    private void requestPermission() {
        locationStoragePerm();
    }

    /**
     * 启动推送服务
     */
    private void startPushService() {
        LogUtil.i("MainActivity/startPushService-->");
        // The device's uniqueId is passed as the "uid" extra.
        Intent iCometService = new Intent(MainActivity.this, ICometService.class);
        iCometService.putExtra("uid", MainApplication.getInstance().uniqueId);

        // From O on a started service must go through startForegroundService, and the service must
        // then call startForeground within a few seconds. MyJobService is started the same way in
        // both branches.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForegroundService(iCometService);
            startService(new Intent(this, MyJobService.class));
        }else{
            startService(iCometService);
            startService(new Intent(this, MyJobService.class));
        }
    }

    private void sendAlarmMsg(String title) {
        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {//判断系统版本
            // The "zhc-alarm" channel is created if missing (creating an existing one keeps the
            // user's settings). If the user turned the channel off, its settings page opens and the
            // notification below is still posted, though not shown.
            notificationManager.createNotificationChannel(new NotificationChannel("zhc-alarm", "报警消息", NotificationManager.IMPORTANCE_HIGH));
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("zhc-alarm");
            if(notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                Intent intent2 = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent2.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent2.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
                startActivity(intent2);
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请手动将通知打开");
            }

        }
        // A launcher-style intent for this activity. Tapping the alarm brings the app's task
        // forward instead of opening a separate copy.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(MainActivity.this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The uptime cast to int gives each alarm's PendingIntent its own request code.
        PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, "zhc-alarm")
                .setContentTitle("报警消息")//Notification的标题
                .setContentText(title)//Notification的内容
                .setWhen(System.currentTimeMillis())//notification何时被显示
                .setSmallIcon(R.mipmap.ic_launcher)//notification上小图标
                .setPriority(3)
                .setContentIntent(mPendingIntent)
                //设置声音震动风格
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();    //创建通知

        // Send the notification.
        int id = 1;
        // The fixed id 1 makes each new alarm replace the one already shown.
        notificationManager.notify(id, notification);
    }

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            LogUtil.i("MainActivity/onAvailable-->网络连接成功");
            MainApplication.getInstance().isAvailable = true;
            MainApplication.getInstance().onlineControl = true;
        }
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            LogUtil.i("MainActivity/onLost-->网络连接失败");
            MainApplication.getInstance().isAvailable = false;
        }
    };

    /**
     * 账号在其它设备登录时弹窗
     */
    private void showReLoginDialog() {
        // Skipped while finishing, because a dialog shown on a finishing activity's window would
        // fail or leak.
        if(isFinishing()){
            return;
        }
        BaseDialog commonDialog = new BaseDialog(this);
        commonDialog.setCancelable(false);
        commonDialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = (TextView) commonDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) commonDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) commonDialog.findViewById(R.id.confirm_tv);
        messageTV.setText("您的账号在其它设备登录，是否重新登录？");
        cancelTV.setText("退出");
        confirmTV.setText("重新登录");

        confirmTV.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.c17BE9A));

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                // Calling onBackPressed directly skips onKeyDown's double-press check, so "退出"
                // finishes this screen at once.
                onBackPressed();
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                // The posted LogoutEvent is handled by this activity's own subscriber on the main
                // thread: it clears the session and opens the login screen.
                EventBus.getDefault().post(new LogoutEvent());
            }
        });
    }

    private void showReminderDialog(String appId, final String state, String classNme, final String extra) {
        LogUtil.i("MainActivity/showReminderDialog-->"+appId);
        LogUtil.i("MainActivity/showReminderDialog-->"+state);
        LogUtil.i("MainActivity/showReminderDialog-->"+classNme);
        LogUtil.i("MainActivity/showReminderDialog-->"+extra);
        final BaseDialog commonDialog = new BaseDialog(this);
        // These window types let the dialog appear over other apps and need the
        // draw-over-other-apps permission; without it the dialog is an ordinary one of this screen.
        boolean canOverlay = PermissionHelper.canDrawOverlays(this);
        if(canOverlay && Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            commonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else if(canOverlay){
            commonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        commonDialog.setCancelable(false);
        commonDialog.config(R.layout.common_dialog_center, false).show();

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            LogUtil.i("MainActivity/showReminderDialog1-->"+android.provider.Settings.canDrawOverlays(this));
        }
        // When the deleted application was current, currentAppId is cleared at once, before the
        // user confirms. Queries that need it return early until a new one is chosen.
        final boolean deletedIsCurrent = appId.equals(MainApplication.getInstance().currentAppId);
        LogUtil.i("MainActivity/showReminderDialog2-->"+appId);
        LogUtil.i("MainActivity/showReminderDialog3-->"+MainApplication.getInstance().currentAppId);
        TextView messageTV = (TextView) commonDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) commonDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) commonDialog.findViewById(R.id.confirm_tv);
        View viewLine = commonDialog.findViewById(R.id.separate_view);

        if(deletedIsCurrent){
            MainApplication.getInstance().currentAppId = "";
            // The name is set in colour with Html.fromHtml. Only in the "current" case does the
            // message ask the user to choose a new current application.
            messageTV.setText(Html.fromHtml("应用"+"\""+"<font color='#10a7dc'>"+state+"</font>\""+"删除了，请重新设置当前应用"));
        }else{
            messageTV.setText(Html.fromHtml("应用"+"\""+"<font color='#10a7dc'>"+state+"</font>\""+"删除了"));
        }
        cancelTV.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.c17BE9A));

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                // Only when the current application was deleted does confirm open the application
                // manager, through the package and class passed in.
                if(deletedIsCurrent){
                    Intent intent = new Intent();
                    intent.setClassName(classNme, extra);
                    startActivity(intent);
                }
            }
        });
    }

    private void showPermissionOverdueDialog(String appName, final String appId, final String appUserId) {
        // A single-button, non-cancelable dialog. Its only way out is confirm, which switches
        // applications.
        final BaseDialog commonDialog = new BaseDialog(this);
        commonDialog.setCancelable(false);
        commonDialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = (TextView) commonDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) commonDialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) commonDialog.findViewById(R.id.confirm_tv);
        View viewLine = commonDialog.findViewById(R.id.separate_view);

        messageTV.setText("当前应用"+"\""+ appName +"\""+"的权限已到期，将为您切换到默认应用。");
        cancelTV.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.c17BE9A));

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();

                // Sends the expired application's id with its membership id as OverdueId. The case
                // 7 reply re-queries the list.
                currentApplication(appId, MainApplication.getInstance().getUserInfo().uid, appUserId);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("MainActivity/onKeyDown-->"+keyCode);
        // Example: a first press at time t shows the hint and sets exitTime = t. A press at t +
        // 1500 ms exits, since 1500 ≤ 2000. A press at t + 2500 ms shows the hint again. Returning
        // true keeps the system from finishing the activity on its own.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Teardown runs before every activity is finished, as in logout.
                stopThread();
                ActivityUtils.finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    private void showProgressDialog(){
        // Sets progressBar as well, which the -4 and -3 messages use.
        CardView dialogView = (CardView) LayoutInflater.from(this).inflate(R.layout.download_dialog_cv, null);
        progressBar = (NumberProgressBar)dialogView.findViewById(R.id.number_progressbar);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        progressDialog = builder.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Messages -5, -4, -3 and -1 come from DownFileHelper: start, progress, done and failure.
     * Message 0 is the version-check reply. Message 1, sent two seconds after startup succeeds,
     * starts that check with a GET whose reply returns here as 0.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -5:
                    showProgressDialog();
                    break;
                case -4:
                    if(progressBar != null){
                        Float f = (Float) msg.obj;
                        // The Float progress is rounded to an int, for example 42.6 becomes 43.
                        progressBar.setProgress(Math.round(f));
                    }
                    break;
                case -3:
                    LogUtil.i("MainActivity/handleMessage3-->"+"111");
                    // Assumes -5 already created the dialog and bar, since neither is null-checked
                    // here.
                    progressBar.setProgress(progressBar.getMax());
                    progressDialog.dismiss();
                    File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), MainApplication.getInstance().apkName);
                    installDownloadedApk(apkFile);
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "更新失败");
                    break;
                case 0:
                    String result0 = (String)msg.obj;
                    LogUtil.i("MainActivity/handleMessage20-->"+result0);
                    if(JsonUtil.parseJsonInt(result0) != 0){//请求错误
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result0));
                    }else {
                        try {
                            JSONObject object = new JSONObject(result0);
                            JSONObject dataObj = object.getJSONObject("data");
                            JSONObject updateObj = dataObj.getJSONObject("mobileAppUpdateInfo");
                            String newestVersion = updateObj.getString("newestVersion");
                            // newestVersion is parsed as an integer and compared with the
                            // installed version code. Installed 12 and newest "13" means an update
                            // is offered. A non-numeric value throws and is caught below.
                            if (AppUtil.getVersionCode(MainActivity.this) < Integer.valueOf(newestVersion)) {//有更新
                                url = updateObj.getString("downloadUrl");
                                // The shown version is the text between the last "v" and the last
                                // "." of the URL. Example: a file "app_v1.3.5.apk" gives "1.3.5".
                                // Without a "v" the label starts at the beginning of the URL.
                                String substring = url.substring(url.lastIndexOf("v") + 1, url.lastIndexOf("."));
                                showUpdateDialog(substring, updateObj.getString("releaseNote"));
                            }
                        }catch (Exception e) {
                            LogUtil.i("MainActivity/JSONException-->"+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    OkHttpManager.getInstance().get(URLSet.url_upversion_android, updateHandler, 0);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(String version, String content) {
        LogUtil.i("MainActivity/showUpdateDialog-->"+version);
        final BaseDialog commonDialog = new BaseDialog(this);
        // Non-cancelable, so the user must choose later or update.
        commonDialog.setCancelable(false);
        commonDialog.config(R.layout.update_dialog_center, false).show();

        TextView messageTV = (TextView) commonDialog.findViewById(R.id.message_tv);
        TextView contentTV = (TextView) commonDialog.findViewById(R.id.content_tv);
        TextView cancelTV = (TextView) commonDialog.findViewById(R.id.cancel_tv);
        messageTV.setText("检测到最新版本V"+ version);
        contentTV.setText(content);
        cancelTV.setText("稍候更新");

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        commonDialog.findViewById(R.id.update_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                // The dialog closes before the permission check, so the permission prompt and
                // progress dialog appear on their own.
                permissionsCheckAndDownload();
            }
        });


    }

    private void permissionsCheckAndDownload() {
        // Before M, storage is granted at install time, so the download starts directly.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            permissionsCheck();
        }else{
            DownFileHelper mHelper = new DownFileHelper(this, updateHandler);
            mHelper.downFile(url);
        }
    }

    /**
     * 检测存储权限，已授权则下载安装包
     */
    private void permissionsCheck() {
        // Created once and reused. A refused check requests both storage permissions with code 1,
        // and onRequestPermissionsResult starts the download on grant.
        if (helper == null) {
            helper = new PermissionHelper(this);
        }
        if (!helper.checkPermissionAllGranted(permissions)) {
            helper.requestPermissionAllGranted(permissions, 1);
        } else {
            DownFileHelper mHelper = new DownFileHelper(this, updateHandler);
            mHelper.downFile(url);
        }
    }

    /**
     * 校验安装包签名与本应用一致后再安装
     */
    private void installDownloadedApk(File apkFile) {
        // A package that fails the check shows the same "更新失败" toast as a failed download and is
        // not installed.
        if (isSignedLikeThisApp(apkFile)) {
            new InstallApk(this).installApk(apkFile);
        } else {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "更新失败");
        }
    }

    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            // An unreadable or non-APK file yields null and counts as not matching. A match needs
            // the same package name and the same signatures in the same order and number as the
            // installed app.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void profileCompareUuid(String uid){
        LogUtil.i("MainActivity/profileCompareUuid-->"+uid);
        LogUtil.i("MainActivity/profileCompareUuid-->"+MainApplication.getInstance().uniqueId);
        // Either id missing stops here with a toast. Push service, application query and the
        // version check then never start from this path.
        if (TextUtils.isEmpty(uid)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "未登录，请重新登录");
            return;
        }
        if (TextUtils.isEmpty(MainApplication.getInstance().uniqueId)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "设备UUID不能为空");
            return;
        }
        FormBody builder = new FormBody.Builder()
                .add("UserId", uid)
                .add("Uuid", MainApplication.getInstance().uniqueId)
                .add("DeviceType", "android")
                .build();
        // Sends the user id, this device's unique id and the fixed type "android". The reply is
        // handled in mHandler case 2.
        OkHttpManager.getInstance().post(builder, URLSet.url_profile_CompareUuid, mHandler,2);
    }
}
