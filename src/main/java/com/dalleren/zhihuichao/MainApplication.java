/*
 * Process-wide application object that sets up networking, storage, logging, dialogs and device
 * information in onCreate, then acts as a shared store. getInstance returns the instance saved
 * during onCreate, and other classes reach its public lists and maps, such as scenes, gateways,
 * places and panels, through it. onCreate first applies saved server URL overrides, then records
 * the instance, then builds the HTTP client, the Realm database, the user data and the display
 * metrics in that order. setUserInfo saves the user to SharedUtil storage as well as memory, while
 * getUserInfo only reads or lazily creates it.
 */
package com.dalleren.zhihuichao;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.RomUtils;
import com.solnovan.P2PCam264.DatabaseManager;
import com.google.gson.Gson;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.Notification;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tutk.IOTC.Camera;
import com.dalleren.zhihuichao.bean.UserNetWork;
import com.dalleren.zhihuichao.cache.CacheManager;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.ArcCodeModel;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.SecurityModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.network.NetMonitor;
import com.dalleren.zhihuichao.realm.CustomMigration;
import com.dalleren.zhihuichao.util.DeviceUtil;
import com.dalleren.zhihuichao.util.DisplayUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.SharedUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSize;

import okhttp3.OkHttpClient;

public class MainApplication extends Application {

    /**
     * Set in onCreate only after URLSet and UserNetWork are initialised; getInstance returns null
     * before that point.
     */
    private static MainApplication mainApplication;

    public Context mContext;

    public IWXAPI iwxapi;

    private UserInfo userInfo; //用户对象

    public String wxCode;

    /**
     * Stays empty until setdevicenmae runs in onCreate.
     */
    public String deviceName = "";

    public int notificationId = 0;//通知管理id

    public DatabaseManager databaseManager;
    //************************************智慧超配置表************************************
    public OkHttpClient okHttpClient;//全局OKhttp

    public Realm realm;//数据库

    public BaseResp baseResp; //回调对象

    public String uniqueId = "";//安卓id

    public List<ApplicationUser> applicationUsers;//应用用户

    public Map<String, String> nameMap;//品牌名称

    public String currentAppId = "";//默认施加的应用id

    public String tempAppId = "";//临时应用id

    public boolean reLogin = false;//重新登入App

    public boolean delApplication = false;//删除应用

    public boolean isAvailable = false;//云对讲是否可用

    public boolean onlineControl = true;//在线控制

    public List<PlaceModel> placeModels;//所有场景

    public boolean isRefresh = false;//内联网刷新

    public boolean switchApp = false;//快速切换强制刷新地点相关

    public String apkName = "zhihuichao.apk";//下载后的apk文件名

    public volatile boolean isMainActivityLogin = false;//可以登入

    public List<GatewayModel> gatewayModels;//网关

    /**
     * GeneralSettingActivity reads these objects and writes their selected flags, so the flags
     * here can differ from what the server last returned.
     */
    public List<SceneModel> sceneModels;//智能场景

    public List<TerminalModel> scenePanels;//场景面板

    public SecurityModel securityModel;//安防对象

    public Map<String, String> cacheMap;//安防布撤防

    public Map<String, ArcCodeModel> arcCodeModelMap;//摘要

    /**
     * A single instance built in onCreate and handed out by getGson; it is null before onCreate.
     */
    private Gson gson;

    private CacheManager cacheManager;
    //全局Map
    private Map<String, Object> mCacheMap;

    public static MainApplication getInstance() {
        return mainApplication;
    }

    //获取数据管家
    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public Gson getGson() {
        return gson;
    }

    //获取用户
    public UserInfo getUserInfo() {
        // Lazily creates an empty UserInfo when none was loaded. That object is kept in memory
        // only and not saved, unlike in setUserInfo.
        return userInfo == null ? userInfo = new UserInfo() : userInfo;
    }

    //初始化对话框框架
    private void DialogSettingInit() {
        // Sets global options of the dialog library: iOS style, light theme, blur, automatic
        // keyboard, debug mode and floating-window notifications. It runs last in onCreate.
        DialogSettings.init();
        DialogSettings.checkRenderscriptSupport(this);
        DialogSettings.DEBUGMODE = true;
        DialogSettings.isUseBlur = true;
        DialogSettings.autoShowInputKeyboard = true;
        Notification.mode = Notification.Mode.FLOATING_WINDOW;
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    //关闭安卓9.0以上的隐藏API警告弹窗
    private void closeAndroidPDialog() {
        // Below API 28 the method returns at once and does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // The first reflective step only makes a PackageParser$Package constructor accessible.
        // Each step has its own catch, so a failure in the first still lets the second run.
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as the receiver and returns
            // this process's ActivityThread. mHiddenApiWarningShown is then set to true on that
            // object.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        closeAndroidPDialog();//关闭安卓9.0以上的隐藏API警告弹窗
        // Each log entry shows three call-stack frames.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().methodCount(3).build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));//不需要写入到文件
        AutoSize.initCompatMultiProcess(this);
        MMKV.initialize(this);


        //切换Push数据源
        String push_url = SharedUtil.getPushURL();
        String http_url = SharedUtil.getURL();
        LogUtil.d("push====" + push_url + " http===" + http_url);
        if (!push_url.equals("")) {
            URLSet.HOST = push_url;
        }
        if (!http_url.equals("")) {
            URLSet.URL_BASE = http_url;
        }
        URLSet.init();

        UserNetWork.init(URLSet.URL_BASE);
        // Assigned only after the URL setup, so SharedUtil.getPushURL and getURL above run before
        // any instance exists.
        mainApplication = this;
        mContext = this.getApplicationContext();

        setdevicenmae();

        //全局Gson
        gson = new Gson();
        //应用用户
        applicationUsers = new ArrayList<>();
        //品牌名称
        nameMap = new LinkedHashMap<>();
        //所有场景
        placeModels = new ArrayList<>();
        //网关
        gatewayModels = new ArrayList<>();
        //所有智能场景
        sceneModels = new ArrayList<>();
        //所有场景面板
        scenePanels = new ArrayList<>();
        //所有脚本摘要
        arcCodeModelMap = new LinkedHashMap<>();
        //布防撤防状态
        cacheMap = new LinkedHashMap<>();

        uniqueId = DeviceUtil.getAndroidid(mContext);
        LogUtil.i("MainApplication/onCreate-->" + uniqueId);

        // Connect, write and read each time out after 10 seconds, so a slower reply fails instead
        // of waiting.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        databaseManager = new DatabaseManager(this);

        //realm数据库
        Realm.init(this);
        // Uses the database file zhc.realm at schema version 1; opening a file with an older
        // version runs CustomMigration.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("zhc.realm")
                .schemaVersion(1)//构建当前版本，默认为0
                .migration(new CustomMigration())//设置具体的迁移规则
                .build();
        //构建好之后设置给Realm
        Realm.setDefaultConfiguration(realmConfiguration);
        // Opened on the thread running onCreate, which is the main thread. Realm instances are
        // confined to the thread that opened them, so this field is meant for main-thread use.
        realm = Realm.getInstance(realmConfiguration);

        // The same app id string goes to createWXAPI and registerApp; false turns off signature
        // checking.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        // Loads the saved user stored under the last saved phone number. setUserInfo writes both
        // values, which keeps them paired.
        userInfo = SharedUtil.getUserInfoDta(this, SharedUtil.getPhone(this));
        LogUtil.i("MainApplication/onCreate-->" + userInfo);
        cacheManager = CacheManager.get(this);

        //处理像素密度之类信息
        initDisplayOpinion();

        //注册网络状态监听
        NetMonitor.getInstance().init(this);

        Camera.init();
        mCacheMap = new HashMap<String, Object>();
        // Listens for Wi-Fi network state changes and, from API 28, also for location provider
        // changes.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // Registered on the application for the life of the process; onTerminate unregisters it.
        registerReceiver(mReceiver, filter);

        //腾讯崩溃日志
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //对话框框架
        DialogSettingInit();
    }

    /**
     * Returns at once on a null action; otherwise it switches on the two actions registered in
     * onCreate.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:        //wifi连接状态

                    break;

                case LocationManager.PROVIDERS_CHANGED_ACTION:    //位置信息设置

                    break;
            }
        }

    };


    //内存不足
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only asks the VM for a collection and does not force one.
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(mReceiver);
        NetMonitor.getInstance().destory();
    }

    /**
     * 获取手机型号
     */
    private void setdevicenmae() {
        // Checks ROM types in a fixed order and takes the first match; a device that matches none
        // gets the fallback label.
        if (RomUtils.isHuawei()) {
            deviceName = "华为";
        } else if (RomUtils.isXiaomi()) {
            deviceName = "小米";
        } else if (RomUtils.isVivo()) {
            deviceName = "VIVO";
        } else if (RomUtils.isOppo()) {
            deviceName = "OPPO";
        } else if (RomUtils.isMeizu()) {
            deviceName = "魅族";
        } else if (RomUtils.isSamsung()) {
            deviceName = "三星";
        } else {
            deviceName = "其他";
        }
    }

    //获取屏幕密度之类
    private void initDisplayOpinion() {
        // Copies the metrics into static DisplayUtil fields once at startup; nothing here
        // refreshes them after rotation or a configuration change.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);
    }

    //保存用户数据
    public void setUserInfo(UserInfo u) {
        // u must not be null, since u.phonenum is read next. The phone is stored before the user
        // data, matching how onCreate loads the user by that phone. The call uses
        // getInstance().mContext, so onCreate must already have run.
        userInfo = u;
        SharedUtil.putPhone(MainApplication.getInstance().mContext, u.phonenum);
        SharedUtil.setUserInfoDta(MainApplication.getInstance().mContext, u);
    }
}
