/*
 * Shows the signed-in user's avatar, nickname and role, plus a horizontal list of members of the
 * current application, and routes taps on its menu rows to other screens. onResume reads the user
 * from MainApplication, derives level from the cached applicationUsers entry for the current
 * application, then calls appUserQuery. That request's response comes back to mHandler with what
 * 0, which rebuilds memberModels with the current user first and finds the admin id. The zigbee
 * row runs applicationGatewayQuery: its response goes through setData into
 * MainApplication.gatewayModels, and showDialogGetway then lists those gateways. memberModels is
 * the same list object the adapter holds, and level and adminId are handed to EditMemberActivity.
 */
package com.dalleren.zhihuichao.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.AppManagerActivity;
import com.dalleren.zhihuichao.EditGatewayActivity;
import com.dalleren.zhihuichao.EditMemberActivity;
import com.dalleren.zhihuichao.HelpActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.PersonalProfileActivity;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.SearchDeviceActivity;
import com.dalleren.zhihuichao.SettingActivity;
import com.dalleren.zhihuichao.WiFiConfigureActivity;
import com.dalleren.zhihuichao.adapter.CommonAdapter;
import com.dalleren.zhihuichao.adapter.MemberManagerAdapter;
import com.dalleren.zhihuichao.base.BaseFragment;
import com.dalleren.zhihuichao.bean.UserNetWork;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.listener.RecyclerViewItemClickListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.MemberModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CircleImageView;
import com.dalleren.zhihuichao.widget.CommonItemDecoration1;
import com.dalleren.zhihuichao.widget.RecyclerViewSpacesItemDecoration;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for inflating, intents, Glide and toasts, so it is null before the
     * fragment is attached.
     */
    private Context mContext;
    private MemberManagerAdapter adapter;
    /**
     * The same list instance is passed to MemberManagerAdapter in onCreateView, and the handler
     * clears and refills it in place rather than replacing it.
     */
    private List<MemberModel> memberModels;
    private TextView addIV;
    /**
     * Id of the first member with Level 5 after the list is reordered. It is never cleared, so it
     * keeps its previous value when a refreshed list has no such member.
     */
    private String adminId;
    /**
     * Starts at 1 and is overwritten in onResume from the matching ApplicationUser. A value of 1
     * hides the add-member button, and the value is passed to the adapter and to
     * EditMemberActivity.
     */
    private int level = 1;
    private UserInfo userInfo;
    private CircleImageView circleImageView;
    private TextView nickNameTV;
    private TextView gradeTV;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * receives network results keyed by msg.what: 0 carries the member list (appUserQuery posts
     * with 0), -1 only shows a failure toast, and 1 and 2 carry other responses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            switch (msg.what) {
                case 0:
                    result = (String) msg.obj;
                    LogUtil.i("MineFragment/handleMessage1-->" + result);
                    // Status code 1 shows the server message and stops. Code -1 shows the message
                    // and falls back to the cached "ApplicationUsers" JSON. Code 0 caches the
                    // fresh response first. Any other code is parsed as received.
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else if (JsonUtil.parseJsonInt(result) == -1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        result = MainApplication.getInstance().getCacheManager().getAsString("ApplicationUsers");
                    } else if (JsonUtil.parseJsonInt(result) == 0) {
                        CacheService.startActionCache(mContext, "ApplicationUsers", result);
                    }
                    // Reads the "ApplicationUser" array. A null result leaves the existing list
                    // and adapter untouched.
                    List<MemberModel> models = JsonUtil.parseDataObject(result, "ApplicationUser", new TypeToken<List<MemberModel>>() {
                    });
                    if (models != null) {
                        memberModels.clear();
                        for (MemberModel model : models) {
                            // Moves the current user to the front. For example, a response of [A,
                            // B(me), C] becomes [B, A, C]. This relies on userInfo having been set
                            // in onResume.
                            if (model.UserId.equals(userInfo.uid)) {
                                memberModels.add(0, model);
                            } else
                                memberModels.add(model);
                        }
                        // Runs after the reordering, so when several members have Level 5 the
                        // first one in display order wins.
                        for (MemberModel model : memberModels) {
                            if (model.Level == 5) {
                                adminId = model.Id;
                                break;
                            }
                        }
                        // Hands the adapter the current uid and level along with the refilled
                        // list.
                        adapter.setMemberModels(userInfo.uid, level, memberModels);
                    }
                    break;
                // Only a toast; the member list keeps whatever it showed before.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, MainApplication.getInstance().mContext.getString(R.string.data_acquisition_failed));
                    break;
                // Reports code-1 errors; any other result of this kind is ignored.
                case 1:
                    result = (String) msg.obj;
                    LogUtil.i("MineFragment/handleMessage2-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    break;
                // Parses a single ApplicationUser, makes its application current, copies its
                // Current flag onto the cached entry with the same Id, then reloads members and
                // posts LocalEvent code 16.
                case 2:
                    result = (String) msg.obj;
                    LogUtil.i("MineFragment/handleMessage3-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else {
                        ApplicationUser applicationUser = JsonUtil.parseDataObject(result, "ApplicationUser", new TypeToken<ApplicationUser>() {
                        });
                        if (applicationUser != null) {
                            // Must be set before appUserQuery below, because that method reads
                            // currentAppId to build its request.
                            MainApplication.getInstance().currentAppId = applicationUser.ApplicationId.Id;

                            for (ApplicationUser model : MainApplication.getInstance().applicationUsers) {
                                if (model.Id.equals(applicationUser.Id)) {
                                    model.Current = applicationUser.Current;
                                    break;
                                }
                            }
                            appUserQuery();
                            LocalEvent event = new LocalEvent();
                            event.code = 16;
                            EventBus.getDefault().post(event);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created in applicationGatewayQuery and dismissed by httpResult.
     */
    private KProgressHUD loadDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root view's own layout_ attributes are ignored.
        View view = inflater.inflate(R.layout.fragment_mine_new, null);
        ConstraintLayout personal_info_lin = view.findViewById(R.id.avatar_container_cl);
        circleImageView = view.findViewById(R.id.avatar_iv);
        nickNameTV = view.findViewById(R.id.name_tv);
        gradeTV = view.findViewById(R.id.grade_tv);
        LinearLayout manager_lin = view.findViewById(R.id.app_manager_lin);
        LinearLayout help_lin = view.findViewById(R.id.help_lin);
        LinearLayout setting_lin = view.findViewById(R.id.setting_lin);
        LinearLayout gateway_lin = view.findViewById(R.id.gateway_lin);
        LinearLayout zigbee_lin = view.findViewById(R.id.zigbee_lin);
        LinearLayout wifi_lin = view.findViewById(R.id.wifi_lin);
        LinearLayout gowild_lin = view.findViewById(R.id.gowild_lin);
        addIV = view.findViewById(R.id.add_tv);
        memberModels = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.member_rv);
        // The adapter shares memberModels, so handler updates to that list reach it.
        adapter = new MemberManagerAdapter(mContext, memberModels);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);//表示创建的是线性布局，第二个参数表示方向
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(8, 0, 8, 0));

        personal_info_lin.setOnClickListener(this);
        manager_lin.setOnClickListener(this);
        help_lin.setOnClickListener(this);
        setting_lin.setOnClickListener(this);
        gateway_lin.setOnClickListener(this);
        zigbee_lin.setOnClickListener(this);
        wifi_lin.setOnClickListener(this);
        gowild_lin.setOnClickListener(this);
        addIV.setOnClickListener(this);

        // Only onItemClick acts; the permission and long-click callbacks are empty.
        adapter.setOnItemListener(new MemberManagerAdapter.OnPermissionsListener() {
            @Override
            public void onPermissionsSetting(int position) {

            }

            @Override
            public void onItemClick(int position) {
                // position indexes memberModels, which is in display order with the current user
                // at 0.
                MemberModel model = memberModels.get(position);
                LogUtil.i("MemberManagerActivity/onItemClick-->" + position);
                LogUtil.i("MemberManagerActivity/onItemClick-->" + model);
                LogUtil.i("MemberManagerActivity/onItemClick-->" + level);
                Intent intent = new Intent(mContext, EditMemberActivity.class);
                // The cast throws ClassCastException at runtime unless MemberModel implements
                // Serializable.
                intent.putExtra("args1", (Serializable) memberModels.get(position));
                intent.putExtra("args2", level);
                // May be null if no Level 5 member has been seen yet.
                intent.putExtra("args3", adminId);
                startActivityForResult(intent, 4097);
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so profile changes made in other screens show when returning
        // here.
        userInfo = MainApplication.getInstance().getUserInfo();
        LogUtil.i("MineFragment/onResume-->" + userInfo);
        if (userInfo != null) {
            try {
                // Falls back to otherAvatar when avatar is empty. If loading fails, Glide shows
                // the default avatar image.
                String headerUrl = userInfo.avatar;
                if (TextUtils.isEmpty(headerUrl))
                    headerUrl = userInfo.otherAvatar;
                Glide.with(mContext).load(headerUrl).error(R.mipmap.mine_pho_avatar).into(circleImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(userInfo.nick))
                nickNameTV.setText(userInfo.nick);
            LogUtil.i("MineFragment/onResume-->" + userInfo.uid);
            LogUtil.i("MineFragment/onResume-->" + MainApplication.getInstance().currentAppId);
            // Picks the entry whose application is currentAppId and whose user is this uid. If
            // none matches, level keeps its previous value (1 at first) and gradeTV is left
            // unchanged.
            for (ApplicationUser model : MainApplication.getInstance().applicationUsers) {
                if (model.ApplicationId.Id.equals(MainApplication.getInstance().currentAppId) && model.Uid.Id.equals(userInfo.uid)) {
                    level = model.Level.Level;
                    gradeTV.setText(model.Level.Gname);
                    break;
                }
            }
            // Level 1 hides the add-member button; any other level shows it.
            if (level == 1)
                addIV.setVisibility(View.GONE);
            else
                addIV.setVisibility(View.VISIBLE);
            // Reloads the member list each time the fragment resumes.
            appUserQuery();
        } else
            ToastUtil.showCenterToast(mContext, "未登录");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i("MineFragment/onDestroyView-->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("MineFragment/onDestroy-->");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.i("MineFragment/onDetach-->");
    }

    @Override
    public void onClick(View v) {
        // Every tap is refused until onResume has found a logged-in user.
        if (userInfo == null) {
            ToastUtil.showCenterToast(mContext, "未登录");
        } else {
            // Stays null for the zigbee row, which opens its dialog only after a network reply,
            // and for any id not listed.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.avatar_container_cl://个人中心
                    intent = new Intent(mContext, PersonalProfileActivity.class);
                    break;
                case R.id.app_manager_lin://应用管理
                    intent = new Intent(mContext, AppManagerActivity.class);
                    break;
                case R.id.help_lin://使用帮助
                    intent = new Intent(mContext, HelpActivity.class);
                    break;
                case R.id.setting_lin://设置
                    intent = new Intent(mContext, SettingActivity.class);
                    break;
                case R.id.gateway_lin://网关列表
                    intent = new Intent(mContext, EditGatewayActivity.class);
                    break;
                case R.id.zigbee_lin://zigbee添加设备
                    showGatewayListDialog();
                    break;
                case R.id.wifi_lin://wifi添加设备
                    intent = new Intent(mContext, WiFiConfigureActivity.class);
                    // args1 selects the mode of WiFiConfigureActivity: 0 for the wifi device row,
                    // 1 for the voice assistant row below.
                    intent.putExtra("args1", 0);
                    break;
                case R.id.gowild_lin://语音助手
                    intent = new Intent(mContext, WiFiConfigureActivity.class);
                    intent.putExtra("args1", 1);
                    break;
                case R.id.add_tv://添加家庭成员
                    intent = new Intent(mContext, EditMemberActivity.class);
                    // Adding a member passes only the level, with no member object or admin id,
                    // unlike the edit path in onItemClick.
                    intent.putExtra("args2", level);
                    break;
            }
            if (intent != null) {
                // NEW_TASK is set on every intent started here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * 显示语音助手弹出框
     */
    private void showVoiceDialog() {
        // Builds a one-item list dialog. Tapping item 0 dismisses it and opens
        // WiFiConfigureActivity with args1 1, the same target as the gowild row.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_popup_window, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        String[] strings = new String[]{"公子·小白"};
        final RecyclerView recyclerView = view.findViewById(R.id.type_rv);
        CommonAdapter adapter = new CommonAdapter(strings);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        CommonItemDecoration1 mDividerItemDecoration = new CommonItemDecoration1(mContext, 1);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.custom_divider));
        //为recyclerview设置divider
        recyclerView.addItemDecoration(mDividerItemDecoration);

        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(mContext, new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.i("MineFragment/onItemClick-->" + position);
                dialog.dismiss();
                Intent intent = null;
                switch (position) {
                    case 0:
                        intent = new Intent(mContext, WiFiConfigureActivity.class);
                        intent.putExtra("args1", 1);
                        break;
                }
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        //设置弹出框的位置参数
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs in a post so it executes after layout, when recyclerView.getHeight() is
                // measured. The dialog is centred and half the screen wide, for example 540 px on
                // a 1080 px screen.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = ScreenUtil.getScreenWidth(mContext) / 2;
                layoutParams.height = recyclerView.getHeight();
                window.setAttributes(layoutParams);
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                window.setWindowAnimations(R.style.dialog_zoom);
            }
        });
    }

    /**
     * Dismisses the loading dialog only if it exists and is showing; called on both success and
     * error.
     */
    public void httpResult() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }


    /**
     * 查询应用成员信息
     */
    public void appUserQuery() {
        // Returns silently when no application is current. Otherwise the reply reaches mHandler
        // with what 0, the last argument of the post call.
        String applicationId = MainApplication.getInstance().currentAppId;
        LogUtil.i("MineFragment/appUserQuery-->" + applicationId);
        if (TextUtils.isEmpty(applicationId))
            return;
        FormBody body = new FormBody.Builder()
                .add("ApplicationId", applicationId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_right_AppUserQuery, mHandler, 0);

    }

    //选择控制哪个网关
    //查询网关信息
    private void applicationGatewayQuery() {
        // With an empty application id it only shows a toast, before any loading dialog appears.
        UserNetWork userNetWork = new UserNetWork();
        String ApplicationId = MainApplication.getInstance().currentAppId;
        if (TextUtils.isEmpty(ApplicationId)) {
            ToastUtils.showLong("appID 为空");
            return;
        }
        // Kept in loadDialog so httpResult can dismiss it whichever callback fires.
        loadDialog = LoadingDialog.showDialog(getActivity(), "正在申请网关...").show();
        FormBody formBody = new FormBody.Builder()
                .add("ApplicationId", ApplicationId)
                .build();
        userNetWork.ApplicationGatewayQuery(URLSet.url_application_ApplicationGatewayQuery, formBody, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                try {
                    // If reading the body throws, setData is skipped, but the dialog is still
                    // dismissed and the chooser still opens with the previously stored gateways.
                    setData(value.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpResult();
                // Also runs when setData returned early on code 1, so it may list the gateways
                // from an earlier query.
                showDialogGetway();
            }

            @Override
            public void onError(Throwable e) {
                // On error only the toast and the dismissal happen; no chooser is shown.
                ToastUtils.showLong("错误:" + e.toString());
                httpResult();

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showDialogGetway() {
        // Reads the shared list that setData fills; when it is empty the user is told to add a
        // gateway first.
        int size = MainApplication.getInstance().gatewayModels.size();
        if (size == 0) {
            ToastUtil.showCenterToast(mContext, "请先添加网关");
            return;
        }
        String[] strings = new String[size];
        int index = 0;
        // Names are stored in the same order as gatewayModels, so a dialog index maps back to a
        // model. For example, with two gateways, tapping the second gives which 1 and
        // gatewayModels.get(1).
        for (final GatewayModel model : MainApplication.getInstance().gatewayModels) {
            strings[index++] = model.GatewayName;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is read at tap time, so which indexes whatever gatewayModels holds
                // then.
                String UniqId = MainApplication.getInstance().gatewayModels.get(which).UniqId;
                LogUtil.i("MineFragment/onClick-->" + UniqId);
                Intent intent = new Intent(mContext, SearchDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // args1 2 and the gateway's UniqId open SearchDeviceActivity for that gateway.
                intent.putExtra("args1", 2);
                intent.putExtra("args2", UniqId);
                startActivity(intent);
            }
        });
        // A plain TextView serves as a custom centred title.
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setBackgroundResource(R.drawable.common_textview_bg1);
        textView.setText("选择网关");
        builder.setCustomTitle(textView);
        builder.show();
    }

    private void showGatewayListDialog() {
        // Only starts the query; the dialog itself opens from the query's onNext callback.
        applicationGatewayQuery();
    }

    /**
     * 设置网关信息
     *
     * @param result 网关信息
     */
    public void setData(String result) {
        // Uses the same status-code handling as handler case 0: code 1 stops, -1 falls back to the
        // cached "ApplicationGateway" JSON, and 0 caches the response. Caching uses getActivity()
        // as its context.
        LogUtil.i("setData-->" + result);
        if (JsonUtil.parseJsonInt(result) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
            return;
        } else if (JsonUtil.parseJsonInt(result) == -1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
            result = MainApplication.getInstance().getCacheManager().getAsString("ApplicationGateway");
        } else if (JsonUtil.parseJsonInt(result) == 0) {
            CacheService.startActionCache(getActivity(), "ApplicationGateway", result);
        }
        List<GatewayModel> gatewayModels = JsonUtil.parseDataObject(result, "ApplicationGateway", new TypeToken<List<GatewayModel>>() {
        });
        // A null parse keeps the previous gateway list; otherwise the whole list in
        // MainApplication is replaced.
        if (gatewayModels != null) {
            MainApplication.getInstance().gatewayModels = gatewayModels;
        }
    }


}
