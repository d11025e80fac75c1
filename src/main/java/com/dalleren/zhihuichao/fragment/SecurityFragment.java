/*
 * Shows the security panel of the current app: it asks the server for the app's security profiles,
 * keeps the one marked in use as MainApplication's securityModel, and renders it as a header plus
 * a RecyclerView of rows. Each server call here goes through OkHttpManager with mHandler and a
 * message code, and handleMessage dispatches on that code: 0 loads profiles, 1 confirms a profile
 * state change, 2 confirms a terminal delete and 3 confirms a terminal switch. updateView rebuilds
 * beanList from the in-use profile, so rows 0 and 1 are fixed, row 2 is a title and rows from 3 on
 * map one-to-one to ChildTerminal entries. That offset of 3 ties adapter positions to terminal
 * indexes in the delete and switch paths, and mPosition, mSwitchId and mSwitchState carry the
 * clicked row from the click to its reply.
 */
package com.dalleren.zhihuichao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.skyfishjy.library.RippleBackground;
import com.dalleren.zhihuichao.DeploymentActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.SecurityRecordActivity;
import com.dalleren.zhihuichao.base.BaseFragment;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SecurityModel;
import com.dalleren.zhihuichao.model.SecurityTerminal;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommItemDecoration;
import com.dalleren.zhihuichao.widget.RadarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class SecurityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys used by newInstance to store, and by onCreate to read back, the two string
     * parameters.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Profiles parsed from the last query reply; replaced on each reply and passed whole to
     * DeploymentActivity from the setting icon.
     */
    private List<SecurityModel> securityModels;

    /**
     * Profile state: -1 until a profile in use is found, then 0, 1 or 2 as drawn by updateView.
     * The click handlers set it before sending, so it holds the requested value while a change is
     * in flight.
     */
    private int state = -1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SecurityAdapter securityAdapter;
    /**
     * Rows of the list, shared by reference with securityAdapter, so changing this list and
     * calling notifyDataSetChanged updates the screen. updateView casts index 0 to SecurityBean
     * and keeps the first two rows.
     */
    private List<BaseBean> beanList;

    private RippleBackground rippleBackground;
    private RadarView radarView;
    private TextView titleTV, tipTV;
    private ImageView iconIV;

    private Context mContext;
    /**
     * Adapter row of the last switched or deleted terminal; its ChildTerminal index is mPosition -
     * 3, for example row 5 is terminal 2.
     */
    private int mPosition = -1;
    /**
     * Terminal id and new state chosen by the switch listener, applied to the model only when the
     * what-3 reply succeeds.
     */
    private String mSwitchId;
    private int mSwitchState;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment. Every message first ends the pull-to-refresh spinner; the delayed -2 posts from
     * the refresh listener match no case and do only that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    LogUtil.i("SecurityFragment/handleMessage1-->" + result);
                    // Clears the list and the app-wide in-use profile before parsing, so on a
                    // reply code of 1 updateView finds no profile and shows the empty header.
                    securityModels.clear();

                    MainApplication.getInstance().securityModel = null;

                    // Reply code 1 shows the server text and stops; -1 shows it and falls back to
                    // the reply cached under AppSecurity; 0 stores this reply in that cache
                    // through CacheService and then parses it.
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        updateView();
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else if (JsonUtil.parseJsonInt(result) == -1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        result = MainApplication.getInstance().getCacheManager().getAsString("AppSecurity");
                    } else if (JsonUtil.parseJsonInt(result) == 0) {
                        CacheService.startActionCache(mContext, "AppSecurity", result);
                    }

                    securityModels = JsonUtil.parseDataObject(result, "AppSecurity", new TypeToken<List<SecurityModel>>() {});

                    if (securityModels == null) {
                        securityModels = new ArrayList<>();
                    }

                    // Only the first profile with IsUse equal to 1 is taken and its State becomes
                    // the fragment state. If none matches, state keeps its old value but
                    // securityModel stays null, so updateView shows the empty header.
                    for (SecurityModel securityModel : securityModels) {
                        LogUtil.i("SecurityFragment/handleMessage-->" + securityModel.toString());
                        if (securityModel.IsUse == 1) {
                            state = securityModel.State;
                            MainApplication.getInstance().securityModel = securityModel;
                            break;
                        }
                    }

                    updateView();


                    break;

                // Shows a fixed failure text; no reply body is read.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, MainApplication.getInstance().mContext.getString(R.string.data_acquisition_failed));
                    break;

                case 1:
                    //设置或撤销布防
                    String result1 = (String) msg.obj;
                    LogUtil.i("SecurityFragment/handleMessage2-->" + result1);
                    // A reply code of 1 shows the server text and leaves the header as it was.
                    if (JsonUtil.parseJsonInt(result1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                        return;
                    }

                    // On success updateView writes state into the in-use profile and redraws; the
                    // loop then copies it into the entry of securityModels with the same Id, so
                    // DeploymentActivity gets the new state too.
                    updateView();

                    for (SecurityModel securityModel : securityModels) {
                        if (securityModel.Id.equals(MainApplication.getInstance().securityModel.Id)) {
                            securityModel.State = state;
                            break;
                        }
                    }

                    break;

                case 2:
                    //删除终端
                    String result2 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage3-->" + result2);
                    if (JsonUtil.parseJsonInt(result2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result2));
                        return;
                    }
                    // mPosition was set by the confirm button, so the removed row is the one whose
                    // delete was confirmed.
                    beanList.remove(mPosition);
                    // keep the terminal list in step with the rows (row index - 3)
                    if (MainApplication.getInstance().securityModel != null
                            && MainApplication.getInstance().securityModel.ChildTerminal != null
                            && mPosition - 3 >= 0
                            && mPosition - 3 < MainApplication.getInstance().securityModel.ChildTerminal.size()) {
                        MainApplication.getInstance().securityModel.ChildTerminal.remove(mPosition - 3);
                    }
                    securityAdapter.notifyDataSetChanged();
                    break;

                case 3:
                    //布防状态设置，1-开启，0-不开启

                    String result3 = (String) msg.obj;
                    LogUtil.i("SecurityFragment/handleMessage4-->" + result3);
                    // 1 is a refusal and -1 a failed request: the state is kept and the
                    // self-toggled box is rebound to it.
                    if (JsonUtil.parseJsonInt(result3) == 1 || JsonUtil.parseJsonInt(result3) == -1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result3));
                        securityAdapter.notifyDataSetChanged();
                        return;
                    }

                    // Applies the value sent by the switch listener to the terminal it was sent
                    // for, so no second query is needed.
                    for (SecurityTerminal securityTerminal : MainApplication.getInstance().securityModel.ChildTerminal) {
                        if (securityTerminal.Id.equals(mSwitchId)) securityTerminal.State = mSwitchState;
                    }
                    securityAdapter.notifyDataSetChanged();
                    break;

                // Shows a fixed network timeout text.
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;

            }
        }
    };

    /**
     * Each pull either fails fast or queries; in both cases a delayed -2 message ends the spinner
     * if no reply does it first.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("SecurityFragment/onRefresh-->");

            // Offline: toast, send no request, and stop the spinner after 200 ms.
            if (!MainApplication.getInstance().isAvailable) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                mHandler.sendEmptyMessageDelayed(-2, 200);
                return;
            }

            appSecurityQuery();
            // The 7000 ms stop is a fallback; a reply with any code stops the spinner sooner
            // through handleMessage, and it also covers appSecurityQuery returning early on an
            // empty app id.
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };


    /**
     * 设置或撤销布防
     */
    private void appSecurityOnOrOff() {
        // A profile in use is required; without it only a prompt is shown. State is whatever the
        // caller stored in state, for example 2 from the deployment button, IsUse is copied from
        // the profile, and the reply comes back as what 1.
        if (MainApplication.getInstance().securityModel == null) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请您先设置默认布防");
            return;
        }

        LogUtil.i("SecurityFragment/appSecurityOnOrOff-->" + state);
        FormBody formBody = new FormBody.Builder()
                .add("Id", MainApplication.getInstance().securityModel.Id)
                .add("State", String.valueOf(state))
                .add("IsUse", String.valueOf(MainApplication.getInstance().securityModel.IsUse))
                .build();

        OkHttpManager.getInstance().post(formBody, URLSet.url_security_AppSecurityOnOrOff, mHandler, 1);
    }

    /**
     * 删除布防终端
     */
    private void appSecurityTerminalDelete() {
        // Precondition: mPosition is a device row stored by the delete confirm button, so
        // mPosition - 3 indexes ChildTerminal; row 3 deletes terminal 0. The id is appended to the
        // URL path and the reply comes back as what 2.
        LogUtil.i("SecurityFragment/appSecurityTerminalDelete-->" + MainApplication.getInstance().securityModel.ChildTerminal.get(mPosition - 3).Id);
        OkHttpManager.getInstance().delete(URLSet.url_security_AppSecurityTerminalDelete + "/" + MainApplication.getInstance().securityModel.ChildTerminal.get(mPosition - 3).Id, mHandler, 2);
    }

    /**
     * 开启或不开启此终端
     * 布防状态设置，1-开启，0-不开启
     */
    private void appSecurityTerminalOnOrOff(String Id, String state, String secuState) {
        // Sends the terminal id, the requested state as text and the terminal's SecuState
        // unchanged; the switch listener passes "1" when the terminal's State is 0 and "0"
        // otherwise.
        LogUtil.i("SecurityFragment/appSecurityTerminalOnOrOff-->" + Id);
        LogUtil.i("SecurityFragment/appSecurityTerminalOnOrOff-->" + state);
        LogUtil.i("SecurityFragment/appSecurityTerminalOnOrOff-->" + secuState);
        FormBody formBody = new FormBody.Builder()
                .add("Id", Id)
                .add("State", state)
                .add("SecuState", secuState)
                .build();

        // The reply arrives as what 3 and sets the state sent for the clicked terminal.
        OkHttpManager.getInstance().post(formBody, URLSet.url_security_AppSecurityTerminalOnOrOff, mHandler, 3);
    }


    /**
     * Empty constructor the framework uses to recreate the fragment; arguments come through
     * newInstance instead.
     */
    public SecurityFragment() {
    }

    /**
     * Arguments go into a Bundle via setArguments so they survive recreation; onCreate reads them
     * back.
     */
    public static SecurityFragment newInstance(String param1, String param2) {
        SecurityFragment fragment = new SecurityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for intents, dialogs, the layout manager, the item decoration and the cache
        // service, all used after attach.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_security, container, false);

        // The record and setting icons use this fragment's onClick; the three state buttons get
        // their own listeners in the adapter.
        ImageView recordIV = (ImageView) view.findViewById(R.id.log_iv);
        ImageView settingIV = (ImageView) view.findViewById(R.id.setting_iv);

        rippleBackground = (RippleBackground) view.findViewById(R.id.ripple_background);
        // The ripple is stopped at start while the radar runs; onDestroy stops both.
        rippleBackground.stopRippleAnimation();

        radarView = (RadarView) view.findViewById(R.id.radarView);
        radarView.start();

        titleTV = (TextView) view.findViewById(R.id.title_tv);
        tipTV = (TextView) view.findViewById(R.id.tip_tv);
        iconIV = (ImageView) view.findViewById(R.id.icon_iv);

        // The status and camera rows are added before the adapter is built, so they show before
        // any reply arrives.
        securityModels = new ArrayList<>();
        beanList = new ArrayList<>();
        BaseBean baseBean1 = new SecurityBean();
        baseBean1.viewType = SecurityAdapter.securityType;
        beanList.add(baseBean1);
        BaseBean baseBean2 = new CameraBean();
        baseBean2.viewType = SecurityAdapter.cameraType;
        beanList.add(baseBean2);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.security_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.security_rv);
        securityAdapter = new SecurityAdapter(beanList);
        recyclerView.setAdapter(securityAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(mContext, ContextCompat.getColor(mContext, R.color.cF6F6F6), 8));

        recordIV.setOnClickListener(this);
        settingIV.setOnClickListener(this);

        // Sent last, once the views, list and adapter exist, because the reply's updateView
        // touches all of them.
        appSecurityQuery();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the DeploymentActivity start in onClick; only an OK result
        // triggers a reload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            appSecurityQuery();
        }

    }

    /**
     * Public so other code can trigger a reload; returns without sending when currentAppId is null
     * or empty. The reply arrives as what 0.
     */
    public void appSecurityQuery() {
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("SecurityFragment/appSecurityQuery-->" + appId);
        if (TextUtils.isEmpty(appId)) return;
        FormBody formBody = new FormBody.Builder()
                .add("AppId", appId)
                .build();

        OkHttpManager.getInstance().post(formBody, URLSet.url_security_AppSecurityQuery, mHandler, 0);

    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both header animations.
        rippleBackground.stopRippleAnimation();
        radarView.stop();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.log_iv:
                intent = new Intent(mContext, SecurityRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
            case R.id.setting_iv:
                intent = new Intent(mContext, DeploymentActivity.class);
                // The whole profile list is passed as a Serializable extra; request code 1 brings
                // the result back through onActivityResult.
                intent.putExtra("args1", (Serializable) securityModels);
                startActivityForResult(intent, 1);

                break;

            // These three cases set state to 2, 1 and 0, the same codes the adapter's row buttons
            // use.
            case R.id.deployment_tv:
                state = 2;
                appSecurityOnOrOff();
                break;

            case R.id.guard_tv:
                state = 1;
                appSecurityOnOrOff();
                break;

            case R.id.disarming_tv:
                state = 0;
                appSecurityOnOrOff();
                break;
        }
    }

    /**
     * Redraws header and rows from MainApplication's securityModel. With a profile, its State is
     * overwritten with the fragment state, the header shows its name and the text and icon for 0,
     * 1 or 2, row 0 gets the state and the title and device rows are rebuilt from ChildTerminal.
     * For state values outside 0 to 2 the tip and icon keep their previous content.
     */
    private void updateView() {

        if (MainApplication.getInstance().securityModel != null) {

            MainApplication.getInstance().securityModel.State = state;

            titleTV.setText(MainApplication.getInstance().securityModel.Sname);
            iconIV.setVisibility(View.VISIBLE);

            switch (state) {
                case 0:
                    tipTV.setText("已撤防");
                    iconIV.setImageResource(R.mipmap.icon_disarmdynamiceffect);
                    break;
                case 1:
                    tipTV.setText("正在警戒");
                    iconIV.setImageResource(R.mipmap.icon_alertdynamiceffect);
                    break;
                case 2:
                    tipTV.setText("已布防");
                    iconIV.setImageResource(R.mipmap.icon_armingdynamiceffect);
                    break;
            }

            // A null terminal list is treated as empty, so no title row is added.
            List<SecurityTerminal> childTerminals = MainApplication.getInstance().securityModel.ChildTerminal;
            if (childTerminals == null) {
                childTerminals = new ArrayList<>();
            }

            ((SecurityBean) beanList.get(0)).state = state;

            // Removes title and device rows back to front so each removal does not shift indexes
            // still to be visited; the first two rows stay.
            for (int i = beanList.size() - 1; i >= 0; i--) {
                if (beanList.get(i).viewType == SecurityAdapter.titleType || beanList.get(i).viewType == SecurityAdapter.deviceListType) {
                    beanList.remove(i);
                }
            }

            // The title goes in only when there is at least one terminal, so device rows start at
            // index 3 exactly when they exist. With two terminals beanList becomes status, camera,
            // title, terminal 0, terminal 1.
            if (childTerminals.size() > 0) {
                TitleBean baseBean3 = new TitleBean();
                baseBean3.viewType = SecurityAdapter.titleType;
                beanList.add(baseBean3);
            }

            for (SecurityTerminal securityTerminal : childTerminals) {
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.viewType = SecurityAdapter.deviceListType;
                // The bean holds the same object as ChildTerminal, so a State change made there in
                // the what-3 reply shows on the next bind.
                deviceBean.securityTerminal = securityTerminal;
                beanList.add(deviceBean);

            }
        } else {
            // No profile: hide the icon, show the plain title, set row 0 to -1 so the adapter
            // draws every button unselected, and drop title and device rows.
            iconIV.setVisibility(View.GONE);
            titleTV.setText("安防");
            tipTV.setText("");

            ((SecurityBean) beanList.get(0)).state = -1;
            for (int i = beanList.size() - 1; i >= 0; i--) {
                if (beanList.get(i).viewType == SecurityAdapter.titleType || beanList.get(i).viewType == SecurityAdapter.deviceListType) {
                    beanList.remove(i);
                }
            }

        }

        // One full refresh after the rebuild, since rows may have been added or removed.
        securityAdapter.notifyDataSetChanged();

    }

    /**
     * Cannot be dismissed by back or outside touch; only the confirm button stores the row in
     * mPosition and sends the delete, while cancel just closes.
     */
    private void showDeleteDialog(final int position) {
        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView textView = (TextView) dialog.findViewById(R.id.message_tv);
        textView.setText("删除该终端设备？");
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPosition = position;
                appSecurityTerminalDelete();
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Row model: viewType selects the layout in SecurityAdapter and is set to one of its four
     * constants.
     */
    class BaseBean {
        public int viewType;
    }

    class SecurityBean extends BaseBean {
        /**
         * -1 means no profile; 0, 1 and 2 select which button shows as selected.
         */
        public int state = -1;
    }

    class CameraBean extends BaseBean {

    }

    class TitleBean extends BaseBean {

    }

    class DeviceBean extends BaseBean {
        /**
         * Terminal drawn by this row; its State drives the check box.
         */
        public SecurityTerminal securityTerminal;
    }

    /**
     * Adapter over the fragment's beanList; it reads and calls fragment fields and methods
     * directly, which is why it is an inner class.
     */
    class SecurityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes stored in each bean and returned by getItemViewType.
         */
        public static final int securityType = 1001;
        public static final int cameraType = 1002;
        public static final int titleType = 1003;
        public static final int deviceListType = 1004;

        private Context context;
        private LayoutInflater inflater;
        private List<BaseBean> beanList;

        public SecurityAdapter(List<BaseBean> beanList) {
            this.beanList = beanList;
        }

        /**
         * Context and inflater are taken from the first parent and reused. Every row the fragment
         * adds uses one of the four types; any other type would get null here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (context == null) {
                context = parent.getContext();
            }
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }

            switch (viewType) {
                case securityType:
                    view = inflater.inflate(R.layout.security_type_item_cl, parent, false);
                    return new SecurityHolder(view);

                case cameraType:
                    view = inflater.inflate(R.layout.security_type_item_camera, parent, false);
                    return new CameraHolder(view);

                case titleType:
                    view = inflater.inflate(R.layout.security_type_item_title, parent, false);
                    return new TitleHolder(view);

                case deviceListType:
                    view = inflater.inflate(R.layout.scene_device_item_rel, parent, false);
                    return new DeviceHolder(view);
            }

            return null;
        }

        /**
         * Status row: icons follow the bean state and each button sets the fragment state before
         * sending. Camera row opens the camera screen. Device rows show icon, name, area, online
         * text and the switch. The listeners capture position as it was at bind time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SecurityHolder) {
                int state = ((SecurityBean) beanList.get(position)).state;
                // Exactly one button shows its selected icon for states 0, 1 and 2; any other
                // value, such as -1, draws all three normal.
                switch (state) {
                    case 0:
                        ((SecurityHolder) holder).deploymentText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_arming_normal), null, null);
                        ((SecurityHolder) holder).guardText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_alert_nornal), null, null);
                        ((SecurityHolder) holder).disarmingText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_disarm_selected), null, null);
                        break;
                    case 1:
                        ((SecurityHolder) holder).deploymentText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_arming_normal), null, null);
                        ((SecurityHolder) holder).guardText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_alert_selected), null, null);
                        ((SecurityHolder) holder).disarmingText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_disarm_normal), null, null);
                        break;

                    case 2:
                        ((SecurityHolder) holder).deploymentText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_arming_selected), null, null);
                        ((SecurityHolder) holder).guardText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_alert_nornal), null, null);
                        ((SecurityHolder) holder).disarmingText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_disarm_normal), null, null);
                        break;

                    default:
                        ((SecurityHolder) holder).deploymentText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_arming_normal), null, null);
                        ((SecurityHolder) holder).guardText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_alert_nornal), null, null);
                        ((SecurityHolder) holder).disarmingText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_disarm_normal), null, null);

                }

                ((SecurityHolder) holder).deploymentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets state before the call because appSecurityOnOrOff sends the field; a
                        // successful what-1 reply then applies it to the header.
                        SecurityFragment.this.state = 2;
                        appSecurityOnOrOff();
                    }
                });

                ((SecurityHolder) holder).guardText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecurityFragment.this.state = 1;
                        appSecurityOnOrOff();
                    }
                });

                ((SecurityHolder) holder).disarmingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecurityFragment.this.state = 0;
                        appSecurityOnOrOff();
                    }
                });
            }

            if (holder instanceof CameraHolder) {
                ((CameraHolder) holder).cameraContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes the current app id as args1.
                        Intent intent = new Intent(mContext, MyCameraActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("args1", MainApplication.getInstance().currentAppId);
                        startActivity(intent);
                    }
                });

            }

            if (holder instanceof TitleHolder) {

            }

            // Device rows reuse a shared item layout: the delay and execution texts are hidden and
            // the switch shown.
            if (holder instanceof DeviceHolder) {
                ((DeviceHolder) holder).delayText.setVisibility(View.GONE);
                ((DeviceHolder) holder).executionText.setVisibility(View.GONE);
                ((DeviceHolder) holder).switchBox.setVisibility(View.VISIBLE);

                SecurityTerminal securityTerminal = ((DeviceBean) beanList.get(position)).securityTerminal;
                // At supplies the icon data, name, place id and online status shown below.
                TerminalModel at = securityTerminal.At;

                // When At is null, none of the icon, name, area, status or check state is set by
                // this bind.
                if (at != null) {
                    // Branches on Sid, and on DeviceType and VoiceType for Sid 35, to pick the
                    // icon arrays and the on test. Each branch parses OnPicture or OffPicture as
                    // an array index; a bad number, a null or an index outside the array falls to
                    // the catch, which uses entry 0. For example, in the last branch State 2 and
                    // OnPicture "3" give deviceIcons[3].
                    if (at.Sid == 15 || (at.Sid == 35 && at.DeviceType != 0)) {
                        try {
                            ((DeviceHolder) holder).iconView.setImageResource(at.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(at.OnPicture)] : AppConfig.infraredIcons1[Integer.valueOf(at.OffPicture)]);
                        } catch (Exception e) {
                            ((DeviceHolder) holder).iconView.setImageResource(at.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0]);
                        }
                    } else if (at.Sid == 16 || at.Sid == 32 || at.Sid == 33 || (at.Sid == 35 && at.DeviceType == 0 && at.VoiceType == 1)) {
                        try {
                            // Here the on icon is used for the listed states, and for State 4 only
                            // while Percent is above 0; the catch picks the on array only when
                            // State is 3.
                            if (at.State == 1 || at.State == 2 || at.State == 10 || at.State == 11 || at.State == 20 || at.State == 21 || (at.State == 4 && at.Percent > 0)) {
                                ((DeviceHolder) holder).iconView.setImageResource(AppConfig.deviceIcons[Integer.valueOf(at.OnPicture)]);
                            } else {
                                ((DeviceHolder) holder).iconView.setImageResource(AppConfig.deviceIcons1[Integer.valueOf(at.OffPicture)]);
                            }
                        } catch (Exception e) {
                            ((DeviceHolder) holder).iconView.setImageResource(at.State == 3 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                        }
                    } else if (at.Sid == 36) {
                        // The on test here is Percent above 0 alone, not State.
                        try {
                            ((DeviceHolder) holder).iconView.setImageResource(at.Percent > 0 ? AppConfig.deviceIcons[Integer.valueOf(at.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(at.OffPicture)]);
                        } catch (Exception e) {
                            ((DeviceHolder) holder).iconView.setImageResource(at.Percent > 0 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                        }
                    } else if (at.Sid == 17 || at.Sid == 18 || at.Sid == 19) {
                        // These Sids use the on icon from deviceIcons whatever the State; the
                        // fallback picks from the infrared arrays by State 3.
                        try {
                            ((DeviceHolder) holder).iconView.setImageResource(AppConfig.deviceIcons[Integer.valueOf(at.OnPicture)]);
                        } catch (Exception e) {
                            ((DeviceHolder) holder).iconView.setImageResource(at.State == 3 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0]);
                        }
                    } else {
                        try {
                            ((DeviceHolder) holder).iconView.setImageResource(at.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(at.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(at.OffPicture)]);
                        } catch (Exception e) {
                            ((DeviceHolder) holder).iconView.setImageResource(at.State == 2 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
                        }
                    }

                    ((DeviceHolder) holder).nameText.setText(at.TerminalName);

                    // Area is the PlaceName of the first place whose Id equals ApplicationPlaceId;
                    // with no match the text is left unchanged. Status reads At State 0 as offline
                    // and anything else as online, while the check box follows the terminal's own
                    // State, checked only at 1.
                    for (PlaceModel placemodel : MainApplication.getInstance().placeModels) {
                        if (placemodel.Id.equals(at.ApplicationPlaceId)) {
                            ((DeviceHolder) holder).areaText.setText(placemodel.PlaceName);
                            break;
                        }
                    }
                    ((DeviceHolder) holder).statusText.setText(at.State == 0 ? "离线" : "在线");

                    ((DeviceHolder) holder).switchBox.setChecked(securityTerminal.State == 1 ? true : false);

                }

                ((DeviceHolder) holder).contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("SecurityFragment/onClick1-->" + position);

                    }
                });

                ((DeviceHolder) holder).switchBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("SecurityFragment/onClick2-->" + position);
                        // The check box has already toggled itself; the reply's
                        // notifyDataSetChanged rebinds it from the model, so a refused switch
                        // reverts on screen.
                        mPosition = position;
                        // Reads the terminal from the shared model by row index (row 4 gives
                        // ChildTerminal 1). updateView built the DeviceBeans from these same
                        // objects, so the state set in case 3 is seen here too.
                        SecurityTerminal securityTerminal = MainApplication.getInstance().securityModel.ChildTerminal.get(mPosition - 3);
                        LogUtil.i("SecurityFragment/onClick2-->" + securityTerminal);
                        mSwitchId = securityTerminal.Id;
                        // Flips the terminal's State: 0 becomes 1 and any other value becomes 0,
                        // matching the text sent below. Example: State 1 sends "0" and sets
                        // mSwitchState to 0.
                        mSwitchState = securityTerminal.State == 0 ? 1 : 0;
                        appSecurityTerminalOnOrOff(securityTerminal.Id, securityTerminal.State == 0 ? "1" : "0", String.valueOf(securityTerminal.SecuState));

                    }
                });

               ((DeviceHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("SecurityFragment/onClick3-->" + position);
                        // Passes the bind-time row; the dialog stores it in mPosition only on
                        // confirm.
                        showDeleteDialog(position);
                    }
                });

            }

        }

        /**
         * Each row's type is its bean's viewType; the size guard falls back to the default type
         * for an empty list.
         */
        @Override
        public int getItemViewType(int position) {

            return beanList.size() > 0 ? beanList.get(position).viewType : super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return beanList.size();
        }

        /**
         * Holds the three state buttons, whose ids match the deployment, guard and disarming cases
         * in the fragment's onClick.
         */
        class SecurityHolder extends RecyclerView.ViewHolder {

            TextView deploymentText;
            TextView guardText;
            TextView disarmingText;

            public SecurityHolder(View itemView) {
                super(itemView);

                deploymentText = (TextView) itemView.findViewById(R.id.deployment_tv);
                guardText = (TextView) itemView.findViewById(R.id.guard_tv);
                disarmingText = (TextView) itemView.findViewById(R.id.disarming_tv);
            }
        }

        /**
         * The whole container acts as the button that opens the camera screen.
         */
        class CameraHolder extends RecyclerView.ViewHolder {

            RelativeLayout cameraContainer;

            public CameraHolder(View itemView) {
                super(itemView);

                cameraContainer = (RelativeLayout) itemView.findViewById(R.id.camera_container_rel);
            }
        }

        class TitleHolder extends RecyclerView.ViewHolder {

            public TitleHolder(View itemView) {
                super(itemView);
                LinearLayout panelContainer = (LinearLayout) itemView.findViewById(R.id.title_container_lin);

            }
        }

        /**
         * Views of the shared device item; delayText and executionText are hidden for security
         * rows.
         */
        class DeviceHolder extends RecyclerView.ViewHolder {

            RelativeLayout contentContainer;
            ImageView iconView;
            TextView nameText;
            TextView areaText;
            TextView statusText;
            TextView delayText;
            TextView executionText;
            CheckBox switchBox;
            Button deleteButton;

            public DeviceHolder(View itemView) {
                super(itemView);

                contentContainer = (RelativeLayout) itemView.findViewById(R.id.content_container_rel);
                iconView = (ImageView) itemView.findViewById(R.id.icon_iv);

                nameText = (TextView) itemView.findViewById(R.id.name_tv);
                areaText = (TextView) itemView.findViewById(R.id.area_tv);
                statusText = (TextView) itemView.findViewById(R.id.status_tv);
                delayText = (TextView) itemView.findViewById(R.id.delay_tv);
                executionText = (TextView) itemView.findViewById(R.id.execution_tv);
                switchBox = (CheckBox) itemView.findViewById(R.id.switch_cb);

                deleteButton = (Button) itemView.findViewById(R.id.delete_btn);

            }
        }
    }
}
