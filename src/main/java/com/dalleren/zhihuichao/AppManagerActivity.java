/*
 * Lists the signed-in user's applications and lets the user add, rename, delete or switch the
 * current one, and open its camera, gateway, device or area screens. Each network call goes
 * through OkHttpManager with a message code, and every reply comes back to mHandler, which updates
 * state held on MainApplication. That state is the applicationUsers list the adapter draws, the
 * nameMap of display names and currentAppId. A delayed -1 message acts as a 7-second timeout for
 * the loading dialog. The list is first loaded by a refresh that onCreate posts with a one-second
 * delay, and a push event reports applications deleted elsewhere.
 */
package com.dalleren.zhihuichao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.orhanobut.logger.Logger;
import com.dalleren.zhihuichao.adapter.AppManagerAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.PermissionHelper;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Leaving this screen is blocked while no current application is set, so that other screens have
 * one to work with; both the back icon and the hardware back key go through backHandler.
 */
public class AppManagerActivity extends BaseWhiteActivity {

    /**
     * Pull-to-refresh view; its spinner is stopped by whichever handler message arrives first.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppManagerAdapter mAdapter;
    /**
     * Loading dialog created in onCreate. mHandler dereferences it on every message, so it must
     * exist before any request or delayed message is sent.
     */
    private KProgressHUD mDialog;
    /**
     * Uid of the logged-in user, sent with most requests. It stays empty when no user is logged
     * in, which makes refresh and add do nothing.
     */
    private String userId = "";
    /**
     * Index in applicationUsers of the entry being made current. currentApplication reads it, and
     * the code-3 reply uses it and then resets it to -1.
     */
    private int mPosition = -1;
    /**
     * Index in applicationUsers of the entry chosen for deletion. The code-2 reply removes the
     * item at this index, so the list must not be reordered while a delete is pending.
     */
    private int delPosition = -1;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Re-queries the whole application list (reply code 4). The -2 message sent 7 seconds
            // later stops the spinner if no reply has done so first.
            LogUtil.i("AppManagerActivity/onRefresh-->");
            if (!TextUtils.isEmpty(userId)) {
                applicationUserQuery(userId);
            }
            //7秒后停止刷新
            mHandler.sendEmptyMessageDelayed(-2, 7 * 1000);
        }
    };

    /**
     * Receives every server reply and timeout. Codes 0 to 4 are the what values passed to
     * OkHttpManager for add, edit, delete, switch current and list query. -1 is the request
     * timeout and -2 the refresh stop.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message code, including -2, so any reply or timer ends both the
            // refresh spinner and the loading dialog.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            if (mDialog.isShowing()) {
                mDialog.dismiss();
                // A reply that arrives while the dialog shows cancels the pending 7-second -1
                // timeout, so the failure toast is not shown after a success.
                mHandler.removeMessages(-1);
            }

            switch (msg.what) {
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String json=(String)msg.obj;
                    LogUtil.i("AppManagerActivity/handleMessage1-->" + json);
                    // Result 1 marks a server error whose message is shown. Any other result is
                    // treated as success and the new entry is read from the ApplicationUser data.
                    if (JsonUtil.parseJsonInt(json) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                        break;
                    } else {
                        List<ApplicationUser> list = JsonUtil.parseDataObject(json, "ApplicationUser", new TypeToken<List<ApplicationUser>>() {
                        });
                        if (list != null) {
                            try {
                                // Only the first returned entry is appended. An empty list throws
                                // here and is swallowed by the catch, leaving the list unchanged.
                                ApplicationUser applicationUser = list.get(0);
                                LogUtil.i("AppManagerActivity/handleMessage-->" + applicationUser);
                                MainApplication.getInstance().applicationUsers.add(applicationUser);
                                // Display name rule: the plain AppName when there is no creator or
                                // the user created it, otherwise AppName followed by the creator's
                                // nickname in brackets. For example, AppName "Home" with a creator
                                // nicknamed "Nick" whose Id differs from Uid.Id becomes
                                // "Home(Nick)".
                                String str = applicationUser.CreateUser == null ? applicationUser.ApplicationId.AppName :
                                        (applicationUser.Uid.Id.equals(applicationUser.CreateUser.Id)
                                                ? applicationUser.ApplicationId.AppName : applicationUser.ApplicationId.AppName + "(" + applicationUser.CreateUser.NickName + ")");
                                // nameMap is keyed by application Id, so adding an app whose Id is
                                // already present replaces its display name.
                                MainApplication.getInstance().nameMap.put(list.get(0).ApplicationId.Id, str);
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case 1:
                    String json2 = (String) msg.obj;
                    LogUtil.i("AppManagerActivity/handleMessage2-->" + json2);
                    if (JsonUtil.parseJsonInt(json2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json2));
                    } else {
                        // An edit reply carries only the updated Application, so the matching
                        // entry is found by application Id and just its AppName is replaced.
                        ApplicationUser.Application application = JsonUtil.parseDataObject(json2, "Application", new TypeToken<ApplicationUser.Application>() {
                        });
                        if (application != null) {
                            LogUtil.i("AppManagerActivity/handleMessage-->" + application);
                            for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers) {
                                if (application.Id.equals(applicationUser.ApplicationId.Id)) {
                                    applicationUser.ApplicationId.AppName = application.AppName;

                                    //应用名称 格式化 主账户只显示名称 副账户显示 主账户名称(创建者名称)
                                    String str = applicationUser.CreateUser == null ? applicationUser.ApplicationId.AppName :
                                            (applicationUser.Uid.Id.equals(applicationUser.CreateUser.Id)
                                                    ? applicationUser.ApplicationId.AppName : applicationUser.ApplicationId.AppName + "(" + applicationUser.CreateUser.NickName + ")");
                                    // The display name is recomputed with the same creator rule,
                                    // so shared apps keep their "(nickname)" suffix after a
                                    // rename.
                                    MainApplication.getInstance().nameMap.put(application.Id, str);
                                    break;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2:
                    String json3 = (String) msg.obj;
                    LogUtil.i("AppManagerActivity/handleMessage3-->" + json3);
                    // Unlike the other replies, a delete counts as successful only when the result
                    // is exactly 0.
                    if (JsonUtil.parseJsonInt(json3) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json3));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                        // Both delete paths share code 2, and both rely on delPosition still
                        // pointing at the entry the user confirmed.
                        ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.remove(delPosition);
                        MainApplication.getInstance().nameMap.remove(applicationUser.ApplicationId.Id);
                        // Deleting the current application leaves none selected. The loop finds
                        // the default application created by this user, stores its index in
                        // mPosition and switches to it. The code-3 reply then refreshes the
                        // adapter, which is why notifyDataSetChanged is only called in the else
                        // branch.
                        if (applicationUser.Current == 1) {
                            //当前删除的应用为current时，将默认应用设置成current
                            for (int i = 0; i < MainApplication.getInstance().applicationUsers.size(); i++) {
                                ApplicationUser applicationUser1 = MainApplication.getInstance().applicationUsers.get(i);
                                if (applicationUser1.CreateUser != null && applicationUser1.CreateUser.Id.equals(userId) && applicationUser1.ApplicationId.Default == 1) {
                                    //默认应用id
                                    mPosition = i;
                                    // This shows the loading dialog again with a new timeout,
                                    // because the top of handleMessage has just dismissed it.
                                    currentApplication();
                                    break;
                                }
                            }
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 3:
                    String jsonSwitch = (String) msg.obj;
                    LogUtil.i("AppManagerActivity/handleMessage4-->" + jsonSwitch);
                    if (JsonUtil.parseJsonInt(jsonSwitch) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(jsonSwitch));
                    } else {
                        //将新的当前应用放到第一位，其余应用取消current
                        List<ApplicationUser> sortedList = new ArrayList<>();
                        for (int i = 0; i < MainApplication.getInstance().applicationUsers.size(); i++) {
                            if (i == mPosition) {
                                MainApplication.getInstance().currentAppId = MainApplication.getInstance().applicationUsers.get(i).ApplicationId.Id;
                                MainApplication.getInstance().applicationUsers.get(i).Current = 1;
                                sortedList.add(0, MainApplication.getInstance().applicationUsers.get(i));
                            } else {
                                MainApplication.getInstance().applicationUsers.get(i).Current = 0;
                                sortedList.add(MainApplication.getInstance().applicationUsers.get(i));
                            }
                        }
                        MainApplication.getInstance().applicationUsers.clear();
                        MainApplication.getInstance().applicationUsers.addAll(sortedList);
                        mAdapter.notifyDataSetChanged();
                        // Local event code 16 tells other subscribers that the current application
                        // changed.
                        LocalEvent localEvent = new LocalEvent();
                        localEvent.code = 16;
                        EventBus.getDefault().post(localEvent);
                        // Resets mPosition so a later switch or delete starts from no pending
                        // selection.
                        mPosition = -1;
                    }
                    break;
                case 4:
                    String json4 = (String) msg.obj;
                    JsonUtil.parseJsonInt(json4);
                    if (JsonUtil.parseJsonInt(json4) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json4));
                    } else {
                        // Result -1 shows its message and then falls back to the cached
                        // "ApplicationUser" JSON. Result 0 stores the fresh reply in that cache
                        // through CacheService. Any other result other than 1 is parsed as it
                        // came.
                        if (JsonUtil.parseJsonInt(json4) == -1) {//result为-1时，直接读取applicationUser缓存数据
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json4));
                            json4 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationUser");
                        } else if (JsonUtil.parseJsonInt(json4) == 0) {//更新当前applicationUser缓存数据存储
                            CacheService.startActionCache(AppManagerActivity.this, "ApplicationUser", json4);
                        }
                        List<ApplicationUser> list = JsonUtil.parseDataObject(json4, "ApplicationUser", new TypeToken<List<ApplicationUser>>() {
                        });
                        if (list != null) {
                            // The list and name map are replaced rather than merged, so entries
                            // removed on the server disappear here.
                            MainApplication.getInstance().applicationUsers.clear();
                            MainApplication.getInstance().nameMap.clear();

                            //将当前应用放到第一位
                            for (ApplicationUser applicationUser : list) {
                                // Each entry with Current 1 is inserted at index 0 and overwrites
                                // currentAppId. For example, [A, B(current), C] becomes [B, A, C].
                                // If several entries are flagged, the last one read ends up first.
                                if(applicationUser.Current == 1){
                                    MainApplication.getInstance().currentAppId = applicationUser.ApplicationId.Id;
                                    MainApplication.getInstance().applicationUsers.add(0,applicationUser);
                                } else {
                                    MainApplication.getInstance().applicationUsers.add(applicationUser);
                                }
                            }

                            // Display names are rebuilt for every entry with the same creator rule
                            // used for add and edit.
                            for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers) {
                                String str = applicationUser.CreateUser == null ? applicationUser.ApplicationId.AppName :
                                        (applicationUser.Uid.Id.equals(applicationUser.CreateUser.Id)
                                                ? applicationUser.ApplicationId.AppName : applicationUser.ApplicationId.AppName + "(" + applicationUser.CreateUser.NickName + ")");
                                MainApplication.getInstance().nameMap.put(applicationUser.ApplicationId.Id, str);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * 添加应用
     *
     * @param strName 应用名称
     */
    private void requestApplicationAdd(String strName) {
        // Adds an application with the given name, sending fixed defaults for the leave/go-home
        // icons and names, background, picture and a default area name. The reply arrives as code
        // 0.
        LogUtil.i("AppManagerActivity/requestApplicationAdd-->" + userId);
        LogUtil.i("AppManagerActivity/requestApplicationAdd-->" + strName);

        // The dialog is shown before the -1 timeout is queued; the handler cancels that timeout
        // only while the dialog is showing.
        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7 * 1000);
        FormBody formBody = new FormBody.Builder().add("Uid", userId).add("AppName", strName)
                .add("HigLeaveHomePic", "0").add("GrayLeaveHomePic", "0").add("LeaveName", "离家")
                .add("HigGoHomePic", "1").add("GrayGoHomePic", "1").add("GoName", "回家").add("BackPicture", "0")
                .add("Picture", "11").add("PlaceName", "默认区域").build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_add, mHandler, 0);
    }

    /**
     * 编辑应用信息
     *
     * @param strName 应用名称
     */
    private void requestApplicationEdit(String aid, String strName) {
        // Renames application aid for the current user. The reply arrives as code 1 and is applied
        // to the matching list entry.
        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7 * 1000);
        FormBody formBody = new FormBody.Builder().add("Id", aid).add("Uid", userId).add("AppName", strName)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_edit, mHandler, 1);
    }

    /**
     * 删除应用（权限级别为5的用户）
     */
    private void applicationDelete(String aid) {
        // Deletes an application owned by the user (level 5) with an HTTP DELETE on the
        // application Id. The reply arrives as code 2, like a share removal.
        LogUtil.i("AppManagerActivity/applicationDelete-->" + aid);

        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7 * 1000);
        OkHttpManager.getInstance().delete(URLSet.url_application_delete + "/" + aid, mHandler, 2);
    }

    /**
     * 删除分享给当前用户的应用
     */
    private void applicationDeleteShare(String aid) {
        // Removes an application shared with the user. It sends the ApplicationUser record Id as
        // "aid", not the application Id, and the reply also arrives as code 2.
        LogUtil.i("AppManagerActivity/applicationDeleteShare-->" + aid);

        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7 * 1000);
        FormBody formBody = new FormBody.Builder().add("aid", aid).build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationDeleteShare, mHandler, 2);
    }

    /**
     * Queries all applications for uid, with the reply as code 4. No loading dialog or timeout is
     * set, because callers rely on the refresh spinner and its -2 stop instead.
     */
    private void applicationUserQuery(String uid) {
        FormBody formBody = new FormBody.Builder().add("Uid", uid).build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_right_ApplicationUserQuery, mHandler, 4);
    }

    /**
     * Asks the server to make the entry at mPosition current, with the reply as code 3. mPosition
     * must hold a valid index before this is called.
     */
    private void currentApplication() {
        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7 * 1000);
        FormBody formBody = new FormBody.Builder().add("AppId", MainApplication.getInstance().applicationUsers.get(mPosition).ApplicationId.Id)
                .add("Uid", userId).build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_CurrentApplication, mHandler, 3);
    }

    private void backHandler() {
        LogUtil.i("AppManagerActivity/backHandler-->" + MainApplication.getInstance().currentAppId);
        // An empty currentAppId happens before the first list load or after the current
        // application was deleted elsewhere (see showReminderDialog), so the user must pick one
        // first.
        if (TextUtils.isEmpty(MainApplication.getInstance().currentAppId)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请设置当前应用");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        TextView addTv = (TextView) findViewById(R.id.add_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        RecyclerView appRv = (RecyclerView) findViewById(R.id.app_rv);
        // The adapter gets no list here; it presumably draws from the shared
        // MainApplication.applicationUsers, which the handler changes before each
        // notifyDataSetChanged.
        mAdapter = new AppManagerAdapter(this);
        appRv.setAdapter(mAdapter);
        appRv.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration recycleItemDecoration = new CommonItemDecoration(this, 1);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape);
        recycleItemDecoration.setDrawable(drawable);
        appRv.addItemDecoration(recycleItemDecoration);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backHandler();
            }
        });

        addTv.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View view) {
                // Adding requires both a network connection and a logged-in user; position -1
                // opens the dialog in add mode.
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "未登录");
                    return;
                }
                showEditAppDialog(-1);
            }
        });

        mAdapter.setOnItemListener(new AppManagerAdapter.OnItemListener() {
            @Override
            public void onCameraItemClick(int position) {
                LogUtil.i("AppManagerActivity/onCameraItemClick-->" + position);
                ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
                // tempAppId is set to an empty string for the current application and to the
                // item's Id for any other, before the camera, gateway, device or area screen
                // opens.
                MainApplication.getInstance().tempAppId = applicationUser.Current == 1 ? "" : applicationUser.ApplicationId.Id;
                //跳转到摄像头页面
                Intent intent = new Intent(AppManagerActivity.this, MyCameraActivity.class);
                intent.putExtra("args1", applicationUser.ApplicationId.Id);
                startActivity(intent);
            }

            @Override
            public void onGatewayItemClick(int position) {
                LogUtil.i("AppManagerActivity/onGatewayItemClick-->" + position);
                Logger.d("position=="+position);
                ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
                MainApplication.getInstance().tempAppId = applicationUser.Current == 1 ? "" : applicationUser.ApplicationId.Id;
                //跳转到管理网关页面
                startActivity(new Intent(AppManagerActivity.this, GatewayManagerActivity.class));
            }

            @Override
            public void onDeviceItemClick(int position) {
                LogUtil.i("AppManagerActivity/onDeviceItemClick-->" + position);
                ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
                MainApplication.getInstance().tempAppId = applicationUser.Current == 1 ? "" : applicationUser.ApplicationId.Id;
                //跳转到设备列表页面
                Intent intent = new Intent(AppManagerActivity.this, DeviceListActivity.class);
                intent.putExtra("args1", 2);
                startActivity(intent);
            }

            @Override
            public void onAreaItemClick(int position) {
                LogUtil.i("AppManagerActivity/onAreaItemClick-->" + position);
                ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
                MainApplication.getInstance().tempAppId = applicationUser.Current == 1 ? "" : applicationUser.ApplicationId.Id;
                //跳转到管理区域页面
                startActivity(new Intent(AppManagerActivity.this, AreaManagerActivity.class));
            }

            @Override
            public void onSwitchHandler(int position) {
                LogUtil.i("AppManagerActivity/onSwitchHandler1-->" + mPosition + "/" + position);
                LogUtil.i("AppManagerActivity/onSwitchHandler1-->" + MainApplication.getInstance().applicationUsers.get(position));

                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }

                // Tapping the current application does nothing; otherwise its index is stored and
                // the switch request is sent.
                if (MainApplication.getInstance().applicationUsers.get(position).ApplicationId.Id.equals(MainApplication.getInstance().currentAppId)) {
                    return;
                } else {
                    LogUtil.i("AppManagerActivity/onSwitchHandler2-->" + MainApplication.getInstance().applicationUsers.get(position));
                    mPosition = position;
                    currentApplication();
                }


            }

            @Override
            public void onEditHandler(int position) {
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
                LogUtil.i("AppManagerActivity/onEditHandler-->" + (applicationUser.CreateUser == null ? null : applicationUser.CreateUser.Id));
                LogUtil.i("AppManagerActivity/onEditHandler-->" + userId);
                //区分副总账户  权限5可以编辑应用信息
                if (applicationUser.Level.Level != 5) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "您没有权限编辑此应用");
                } else {
                    showEditAppDialog(position);
                }
            }

            @Override
            public void onDeleteHandler(int position) {
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                ApplicationUser applicationUser = MainApplication.getInstance().applicationUsers.get(position);
                LogUtil.i("AppManagerActivity/onDeleteHandler-->" + (applicationUser.CreateUser == null ? null : applicationUser.CreateUser.Id));
                LogUtil.i("AppManagerActivity/onDeleteHandler-->" + userId);
                //当前应用为默认应用，不可删除
                if (applicationUser.CreateUser != null && applicationUser.CreateUser.Id.equals(userId)   &&  applicationUser.ApplicationId.Default == 1) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "默认应用不可删除");
                } else {
                    delPosition = position;
                    showDeleteAppDialog(applicationUser.Level.Level == 5);
                }

            }
        });

        // Created before the login check, so the handler can always use mDialog even when the
        // screen returns early.
        mDialog = LoadingDialog.showDialog(this, "");
        if (MainApplication.getInstance().getUserInfo() == null) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "未登录");
            return;
        }
        userId = MainApplication.getInstance().getUserInfo().uid;


        // The first load is posted with a one-second delay and shows the spinner as if the user
        // had pulled to refresh.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //开始刷新，设置当前为刷新状态
                mSwipeRefreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        }, 1000);

        // Registration happens only after a successful login check, so push events are received
        // only for a logged-in user.
        EventBus.getDefault().register(this);
    }

    /**
     * Position -1 opens an add dialog with an empty field; any other position opens a rename
     * dialog prefilled with that entry's AppName.
     */
    private void showEditAppDialog(final int position) {
        @SuppressLint("InflateParams") CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);

        TextView titleTv = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText contentEt = (EditText) cardView.findViewById(R.id.content_et);
        titleTv.setText(position == -1 ? "添加应用" : "应用名称");
        contentEt.setHint("请输入应用名称");

        if (position != -1) {
            contentEt.setText(MainApplication.getInstance().applicationUsers.get(position).ApplicationId.AppName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog dialog = builder.show();
        //返回键可用
        dialog.setCancelable(true);

        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cardView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName = contentEt.getText().toString().trim();
                // A blank or whitespace-only name leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(appName)) {
                    return;
                }
                dialog.dismiss();
                if (position != -1) {
                    requestApplicationEdit(MainApplication.getInstance().applicationUsers.get(position).ApplicationId.Id,appName);
                } else {
                    requestApplicationAdd(appName);
                }

            }
        });
    }

    /**
     * isOwner chooses between deleting the application itself and removing the user's share of it.
     */
    private void showDeleteAppDialog(final boolean isOwner) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        final TextView messageTv = (TextView) dialog.findViewById(R.id.message_tv);
        messageTv.setText("是否删除该应用？");

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is raised before the request so that the code-256 push caused by this
                // user's own deletion does not also show the "application deleted" reminder.
                MainApplication.getInstance().delApplication = true;
                if (isOwner) {
                    applicationDelete(MainApplication.getInstance().applicationUsers.get(delPosition).ApplicationId.Id);
                } else {
                    applicationDeleteShare(MainApplication.getInstance().applicationUsers.get(delPosition).Id);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("AppManagerActivity/onDestroy-->");
        // Drops pending timeout and refresh-stop messages so they cannot reach views after the
        // screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Push code 256 reports a deleted application, with its Id in content.node and its name in
     * content.state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        switch (event.getCode()) {
            case 256: {
                com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
                if (content != null) {
                    if (!MainApplication.getInstance().delApplication) {
                        showReminderDialog(content.node, content.state);
                    }
                }
                // The flag is cleared after every code-256 push, so only the first push after a
                // local delete is suppressed.
                MainApplication.getInstance().delApplication = false;
                break;
            }

            default:
                break;
        }
    }

    private void showReminderDialog(String id,String name) {
        final BaseDialog dialog = new BaseDialog(this);
        // The reminder is an overlay window when drawing over other apps is allowed, otherwise an
        // ordinary dialog of this screen. From API 26 the only allowed overlay type is
        // TYPE_APPLICATION_OVERLAY; older releases use TYPE_SYSTEM_ALERT.
        boolean canOverlay = PermissionHelper.canDrawOverlays(this);
        if (canOverlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (canOverlay) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.i("AppManagerActivity/showReminderDialog-->" + Settings.canDrawOverlays(this));
        }
        LogUtil.i("AppManagerActivity/showReminderDialog-->" + id);
        LogUtil.i("AppManagerActivity/showReminderDialog-->" + MainApplication.getInstance().currentAppId);
        final TextView messageTv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.confirm_tv);
        View separateView = dialog.findViewById(R.id.separate_view);
        // Read before any change. If the deleted application was the current one, currentAppId is
        // cleared and the message asks the user to choose a new current application, and
        // backHandler then blocks leaving.
        String currentApp = MainApplication.getInstance().currentAppId;

        if (id.equals(currentApp)) {
            MainApplication.getInstance().currentAppId = "";
            // The name is HTML-escaped before being placed inside the font tag, so markup in an
            // application name shows as text.
            messageTv.setText(Html.fromHtml("应用\"<font color='#10a7dc'>" + TextUtils.htmlEncode(name) + "</font>\"" + "删除了，请重新设置当前应用"));
        } else {
            messageTv.setText(Html.fromHtml("应用\"<font color='#10a7dc'>" + TextUtils.htmlEncode(name) + "</font>\"" + "删除了"));
        }
        // Single-button reminder: cancel and its separator are hidden, and confirming reloads the
        // list from the server.
        cancelTv.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        confirmTv.setText("我知道了");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(userId)) {
                    try {
                        applicationUserQuery(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; backHandler alone decides whether the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //未设置当前应用时不允许退出
            backHandler();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These overrides only delegate to the base activity and add no behaviour of their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean showAssist(Bundle bundle) {
        return super.showAssist(bundle);
    }

    @Override
    public void showInput(EditText editText) {
        super.showInput(editText);
    }
}
