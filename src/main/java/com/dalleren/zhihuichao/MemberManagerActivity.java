/*
 * Shows the members of the current application in a pull-to-refresh list and lets the viewer open
 * the member editor, add members and hand the super administrator role to another member. Every
 * server call is posted through OkHttpManager with mHandler and a message code (0 member query, 1
 * admin transfer, 2 set current application), and mHandler handles each reply and also ends the
 * refresh spinner. A transfer runs as a chain: a confirm dialog, the transfer request, then a
 * dialog that picks a new current application from the remaining entries, whose reply reloads the
 * members and posts an event. Shared state on MainApplication (currentAppId, applicationUsers,
 * nameMap) is read and changed here.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.MemberManagerAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.MemberModel;
import com.dalleren.zhihuichao.popupwindow.MemberPopupWindow;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 成员管理
 */
public class MemberManagerActivity extends BaseWhiteActivity implements View.OnClickListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;  // 刷新控件
    /**
     * Created in onCreate and handed to the adapter. Each member query refills this same instance
     * in place, with the viewer's own entry first.
     */
    private List<MemberModel> memberModels;  // 成员列表
    private MemberManagerAdapter adapter;  // 成员列表适配器
    private MemberPopupWindow popupWindow;  // 添加成员
    /**
     * The viewer's level in the current application, found in onCreate. It stays 1 when no entry
     * matches, and 1 hides the add button.
     */
    private int level = 1;  // 用户等级
    /**
     * Taken from the intent extra "args1". It is used to put the viewer first in the list and is
     * sent as Uid when setting the current application.
     */
    private String userId;  // 查看成员管理的用户Id
    /**
     * Id of the first Level 5 member in the last parsed list. It is null until a list is parsed,
     * and it keeps its old value if a later list has no Level 5 member.
     */
    private String adminId;  // 超级管理员Id

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("MemberManagerActivity/onRefresh-->");

            appUserQuery();
            // Message -2 matches no case, but it still reaches the spinner check at the top of
            // handleMessage. So the spinner stops after 7 seconds even when no reply comes.
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };

    // 使用Handler添加一个空信息,通过判断HandlerMsg.what为 -2 时执行某事
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // This runs for every message, including -1 and the -2 timeout, so any reply ends a
            // refresh.
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            switch (msg.what){
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;

                case 0:
                    // 查询应用下的所有成员
                    String response1 = (String) msg.obj;

                    LogUtil.i("MemberManagerActivity/handleMessage1-->" + response1);

                    // Code 1 only shows the server text and leaves the list as it is. Code -1
                    // shows the text and then falls back to the cached copy. Code 0 caches the
                    // fresh reply first. Any other code is parsed without caching.
                    if (JsonUtil.parseJsonInt(response1) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response1));
                    } else {
                        if (JsonUtil.parseJsonInt(response1) == -1){
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response1));

                            // Reads the string kept under the same "ApplicationUsers" key that
                            // code 0 replies are handed to CacheService with.
                            response1 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationUsers");
                        } else if (JsonUtil.parseJsonInt(response1) == 0){
                            CacheService.startActionCache(MemberManagerActivity.this, "ApplicationUsers", response1);
                        }

                        List<MemberModel> memberModelList = JsonUtil.parseDataObject(response1, "ApplicationUser", new TypeToken<List<MemberModel>>() { });
                        // A null parse leaves both the list and adminId unchanged.
                        if (memberModelList != null){
                            memberModels.clear();  // 清空数据

                            // For example, with userId "u2" and members u1, u2, u3, the list
                            // becomes u2, u1, u3.
                            for (MemberModel memberInfo : memberModelList){
                                if (memberInfo.UserId.equals(userId))
                                    memberModels.add(0, memberInfo);
                                else
                                    memberModels.add(memberInfo);
                            }

                            // The scan runs after the reorder, so the first Level 5 entry in
                            // display order sets adminId. adminTransfer and showSetAppDialog both
                            // read it.
                            for (MemberModel memberInfo : memberModels){
                                if (memberInfo.Level == 5){
                                    adminId = memberInfo.Id;
                                    break;
                                }
                            }
                            // Hands the adapter the same list instance, together with the viewer
                            // id and level.
                            adapter.setMemberModels(userId, level, memberModels);
                        }
                    }

                    break;

                case 1:
                    // 移交超级管理员权限
                    String response2 = (String) msg.obj;

                    LogUtil.i("MemberManagerActivity/handleMessage2-->" + response2);

                    // Any code other than 1 or -1 counts as a successful transfer and moves on to
                    // choosing a new current application.
                    if (JsonUtil.parseJsonInt(response2) == 1 || JsonUtil.parseJsonInt(response2) == -1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response2));
                    } else {
                        showSetAppDialog();
                    }

                    break;

                case 2:
                    String response3 = (String) msg.obj;
                    LogUtil.i("MemberManagerActivity/handleMessage3-->" + response3);

                    if (JsonUtil.parseJsonInt(response3) == 1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response3));
                    } else {
                        ApplicationUser applicationUser = JsonUtil.parseDataObject(response3, "ApplicationUser", new TypeToken<ApplicationUser>() { });
                        if (applicationUser != null) {
                            // The returned entry's application becomes current. Only its Current
                            // flag is copied onto the local entry with the same Id.
                            MainApplication.getInstance().currentAppId = applicationUser.ApplicationId.Id;

                            for (ApplicationUser app : MainApplication.getInstance().applicationUsers){  // 获取用户应用列表
                                if (app.Id.equals(applicationUser.Id)){
                                    app.Current = applicationUser.Current;
                                    break;
                                }
                            }

                            // Reloads the members for the new currentAppId.
                            appUserQuery();  // 查询应用下的所有成员

                            // 发送重新加载数据事件
                            LocalEvent event = new LocalEvent();
                            // Code 16 is posted on the default EventBus so that subscribers reload
                            // their data.
                            event.code = 16;
                            EventBus.getDefault().post(event);
                        }
                    }

                    break;
            }
        };
    };

    /*
     * 查询应用下的所有成员
     */
    private void appUserQuery(){
        // 请求网络
        String appId = MainApplication.getInstance().currentAppId;

        LogUtil.i("MemberManagerActivity/appUserQuery-->" + appId);

        // With no current application nothing is sent and no message comes back. A pull-to-refresh
        // then ends only on the 7 second -2 message.
        if (TextUtils.isEmpty(appId))
            return;

        FormBody body = new FormBody.Builder()
                .add("ApplicationId", appId)
                .build();
        // The reply arrives on mHandler as message 0.
        OkHttpManager.getInstance().post(body, URLSet.url_right_AppUserQuery, mHandler, 0);
    }

    /*
     * 移交超级管理员权限
     */
    private void adminTransfer(String managerId, String userIdT){
        String appId = MainApplication.getInstance().currentAppId;

        LogUtil.i("MemberManagerActivity/adminTransfer-->" + appId);

        if (TextUtils.isEmpty(appId))
            return;

        LogUtil.i("MemberManagerActivity/adminTransfer-->" + userIdT);

        LogUtil.i("MemberManagerActivity/adminTransfer-->" + adminId);

        LogUtil.i("MemberManagerActivity/adminTransfer-->" + managerId);

        // AdminId is the Level 5 member from the last query. ManagerId and UId are the chosen
        // member's Id and UserId.
        FormBody body = new FormBody.Builder()
                .add("AdminId", adminId)
                .add("ManagerId", managerId)
                .add("UId", userIdT)
                .add("AppId", appId)
                .build();
        // The reply arrives as message 1.
        OkHttpManager.getInstance().post(body, URLSet.url_right_AdminTransfer, mHandler, 1);
    }

    /*
     * 移交超级管理员权限提示框
     */
    private void showPermissionsDialog(String managerId, String userIdT){
        final BaseDialog dialog = new BaseDialog(this);
        // Not cancelable, so only the cancel or confirm button closes it.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView messageView = (TextView) dialog.findViewById(R.id.message_tv);
        messageView.setText("是否移交超级管理员权限？");

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {  // 取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {  // 确定
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is sent. Cancel sends nothing.
                dialog.dismiss();

                adminTransfer(managerId, userIdT);
            }
        });
    }

    /*
     * 设置当前应用
     */
    private void currentApplication(String appId){
        // 请求网络
        LogUtil.i("MemberManagerActivity/currentApplication-->" + appId);
        LogUtil.i("MemberManagerActivity/currentApplication-->" + userId);
        // Uid is the viewer, not the member who received the role. The reply arrives as message 2.
        FormBody body = new FormBody.Builder()
                .add("AppId", appId)
                .add("Uid", userId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_application_CurrentApplication, mHandler, 2);
    }

    /*
     * 选择设置当前应用
     */
    private void showSetAppDialog(){
        // Sized for every entry except the one whose Id equals adminId. onPermissionsSetting only
        // gets here when more than one entry exists.
        String[] appList = new String[MainApplication.getInstance().applicationUsers.size() - 1];
        int j = 0;
        // For example, entries A, B (admin), C give appList with the names of A and C, in the same
        // order.
        for (ApplicationUser app : MainApplication.getInstance().applicationUsers){
            if (app.Id.equals(adminId))
                continue;

            appList[j] = app.ApplicationId.AppName;
            j++;
        }

        // 移除超级管理员
        for (ApplicationUser app : MainApplication.getInstance().applicationUsers){
            if (app.Id.equals(adminId)){
                // break follows the remove at once, so the for-each iterator never advances over
                // the changed list.
                MainApplication.getInstance().applicationUsers.remove(app);  // 移除应用
                MainApplication.getInstance().nameMap.remove(app.ApplicationId.Id);
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        // which indexes applicationUsers after the removal above, which keeps the order of
        // appList. So A, B (admin), C becomes A, C, and which 1 picks C.
        builder.setSingleChoiceItems(appList, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i("MemberManagerActivity/onClick-->" + MainApplication.getInstance().applicationUsers.get(which));

                dialog.dismiss();

                // 设置当前应用
                currentApplication(MainApplication.getInstance().applicationUsers.get(which).ApplicationId.Id);
            }
        });

        // 创建标题
        TextView titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setBackgroundResource(R.drawable.common_textview_bg1);
        titleView.setText("设置当前应用");
        builder.setCustomTitle(titleView);

        Dialog listDialog = builder.show();
        // Cancel is turned off after show, so the dialog closes only when an application is
        // picked.
        listDialog.setCancelable(false);
        listDialog.setCanceledOnTouchOutside(false);

        getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = listDialog.getWindow().getAttributes();
        // Limits the list dialog to half the screen height.
        layoutParams.height = ScreenUtil.getScreenHeight(this) / 2;
        listDialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            // 0x1000 comes from the add popup and 0x1001 from a member click. Only RESULT_OK
            // reloads the list.
            if (requestCode == 0x1000 || requestCode == 0x1001){
                appUserQuery();  // 查询应用下的所有成员
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity. Add opens the popup anchored to separate_view.
        switch (v.getId()){
            case R.id.back_iv:
                finish();

                break;

            case R.id.add_iv:
                View separateView = findViewById(R.id.separate_view);

                popupWindow.showPopupWindow(separateView);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manager);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));  // 自定义动态状态栏颜色
        }

        userId = getIntent().getStringExtra("args1");
        LogUtil.i("MemberManagerActivity/onCreate-->" + userId);
        LogUtil.i("MemberManagerActivity/onCreate-->" + MainApplication.getInstance().currentAppId);
        // Takes the level of the viewer's entry in the current application. Both the application
        // id and the user id must match.
        for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers){
            if (applicationUser.ApplicationId.Id.equals(MainApplication.getInstance().currentAppId) && applicationUser.Uid.Id.equals(userId)){
                LogUtil.i("MemberManagerActivity/onCreate-->" + applicationUser.Level);
                level = applicationUser.Level.Level;  // 用户等级
                break;
            }
        }

        ImageView backView = (ImageView) findViewById(R.id.back_iv);
        ImageView addView = (ImageView) findViewById(R.id.add_iv);

        if (level == 1)
            addView.setVisibility(View.GONE);

        LogUtil.i("MemberManagerActivity/onCreate-->" + level);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.member_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        // The list is created before the adapter and before the first query, so that handler
        // message 0 can clear and refill it.
        memberModels = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.member_rv);
        adapter = new MemberManagerAdapter(MemberManagerActivity.this, memberModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(MemberManagerActivity.this));

        DividerItemDecoration ido = new DividerItemDecoration(MemberManagerActivity.this, DividerItemDecoration.VERTICAL);
        ido.setDrawable(ContextCompat.getDrawable(MemberManagerActivity.this, R.drawable.common_recycleview_divider_shape1));
        recyclerView.addItemDecoration(ido);

        popupWindow = new MemberPopupWindow(MemberManagerActivity.this);
        popupWindow.setOnSelectItemListener(new MemberPopupWindow.OnSelectItemListener() {
            @Override
            public void selectItem(int pos) {
                // 检查网络
                if (!MainApplication.getInstance().isAvailable){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }

                Intent it = new Intent(MemberManagerActivity.this, EditMemberActivity.class);
                it.putExtra("args2", level);
                startActivityForResult(it, 0x1000);
            }
        });

        backView.setOnClickListener(this);
        addView.setOnClickListener(this);

        adapter.setOnItemListener(new MemberManagerAdapter.OnPermissionsListener() {
            @Override
            public void onItemClick(int pos) {
                MemberModel memberModel = memberModels.get(pos);

                LogUtil.i("MemberManagerActivity/onItemClick-->" + pos);
                LogUtil.i("MemberManagerActivity/onItemClick-->" + memberModel);
                LogUtil.i("MemberManagerActivity/onItemClick-->" + userId);
                LogUtil.i("MemberManagerActivity/onItemClick-->" + level);

                Intent it = new Intent(MemberManagerActivity.this, EditMemberActivity.class);
                // Passes the clicked member and the viewer's level. Request 0x1001 reloads the
                // list on RESULT_OK.
                it.putExtra("args1", (Serializable) memberModels.get(pos));
                it.putExtra("args2", level);
                startActivityForResult(it, 0x1001);
            }

            @Override
            public void onLongClick(int pos) {
                LogUtil.i("MemberManagerActivity/onLongClick-->" + pos);
            }

            @Override
            public void onPermissionsSetting(int pos) {
                MemberModel memberModel = memberModels.get(pos);

                LogUtil.i("MemberManagerActivity/onPermissionsSetting-->" + pos);
                LogUtil.i("MemberManagerActivity/onPermissionsSetting-->" + memberModel);
                LogUtil.i("MemberManagerActivity/onPermissionsSetting-->" + userId);
                LogUtil.i("MemberManagerActivity/onPermissionsSetting-->" + level);

                // A transfer removes the admin's entry from applicationUsers and then asks for
                // another current application, so it is refused when only one entry exists.
                if (MainApplication.getInstance().applicationUsers.size() == 1){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "当前登录用户只有一个应用，不能转移权限");

                    return;
                }

                showPermissionsDialog(memberModel.Id, memberModel.UserId);
            }
        });

        // The first load. Later loads come from a pull-to-refresh, editor results and a change of
        // current application.
        appUserQuery();  // 查询应用下的所有成员
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pending -2 timeout and any queued replies, so they are not handled after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
