/*
 * Turns taps on an expandable list of places and their terminals into device commands. The list
 * positions the adapter reports are used as indices into MainApplication.placeModels, which the
 * fragment edits in place. A tap chooses a path by the terminal's Sid. Lamp, socket, curtain and
 * whole-place commands post a form through OkHttpManager when onlineControl is set; otherwise they
 * broadcast JSON ControlData to the app's own SEND_DATA action. Tapped positions are cached, and
 * mHandler uses them to change the terminal's State once a reply tagged 21 arrives. Long-click
 * edits return through onActivityResult, and outside code can push device states in through
 * updateDeviceState.
 */
package com.dalleren.zhihuichao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalleren.zhihuichao.DimmingLightsActivity;
import com.dalleren.zhihuichao.EditChildDeviceActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.WiFiConfigureActivity;
import com.dalleren.zhihuichao.adapter.AreaListAdapter;
import com.dalleren.zhihuichao.base.BaseFragment;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.infrared.AirCleanerActivity;
import com.dalleren.zhihuichao.infrared.AirConditionerActivity;
import com.dalleren.zhihuichao.infrared.DVDActivity;
import com.dalleren.zhihuichao.infrared.FanActivity;
import com.dalleren.zhihuichao.infrared.NetboxActivity;
import com.dalleren.zhihuichao.infrared.ProjectorActivity;
import com.dalleren.zhihuichao.infrared.TVBoxActivity;
import com.dalleren.zhihuichao.infrared.TelevisionActivity;
import com.dalleren.zhihuichao.infrared.WaterHeaterActivity;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.AnimatedExpandableListView;
import com.dalleren.zhihuichao.widget.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment that works on the shared MainApplication.placeModels list rather than a private copy,
 * so its edits are seen by anything else that reads that list.
 */
public class AreaFragment extends BaseFragment {
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AnimatedExpandableListView expandableListView;
    private AreaListAdapter mAdapter;

    /**
     * Group and child index of the terminal whose command is waiting for a reply tagged 21; -1
     * means nothing is pending. The handler reads them to find the terminal and resets both to -1
     * only after it has updated one.
     */
    private int mGroupPosition1 = -1;
    private int mPosition1 = -1;
    /**
     * Last curtain command key passed to appCurtainControl. The reply handler parses it into the
     * new State for curtain Sids, so it must be set before the request is posted.
     */
    private String mCurtainCmd;
    /**
     * Group and child index of the terminal opened for editing by a long click; onActivityResult
     * uses them to replace or move that entry.
     */
    private int mGroupPosition2 = -1;
    private int mPosition2 = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i("AreaFragment/onCreateView-->");
        View view = inflater.inflate(R.layout.fragment_area, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_device);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        // refreshListener is a field initializer, so it already exists when onCreateView runs even
        // though it is declared further down.
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        expandableListView = (AnimatedExpandableListView) view.findViewById(R.id.elv_device);
        mAdapter = new AreaListAdapter();
        expandableListView.setAdapter(mAdapter);
        expandableListView.setGroupIndicator(null);
        expandableListView.expandGroup(0, true);
        mAdapter.setOnGroupItemListener(new AreaListAdapter.OnGroupItemListener() {
            @Override
            public void onGroupClick(boolean isExpand, int groupPosition) {
                LogUtil.i("AreaFragment/onGroupClick-->" + isExpand);
                if (isExpand) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }
            }

            @Override
            public void onItemClick(int groupPosition, int position, TerminalModel terminalModel) {
                LogUtil.i("AreaFragment/onItemClick-->" + terminalModel);
                // A tap rejected here sends nothing and leaves the cached positions as they were.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                    return;
                }
                Intent intent;
                // Sid selects how the terminal is driven. A Sid with no case does nothing, and so
                // does a DeviceType or No with no case in the nested switches.
                switch (terminalModel.Sid) {
                    case 7:
                        intent = new Intent(mContext, DimmingLightsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("args1", 1);
                        intent.putExtra("args2", terminalModel);
                        startActivity(intent);
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 29:
                    case 30:
                    case 31: {
                        // Caches the tapped position so the reply tagged 21 can toggle this
                        // terminal's State.
                        mGroupPosition1 = groupPosition;
                        mPosition1 = position;
                        // Sids 29–31 send the literal gateway "0" instead of the terminal's Qrode.
                        // The command inverts the current state: State 2 sends "1" and any other
                        // State sends "2". For example, State 1 sends "2". Percent is "0" and rgb
                        // is empty.
                        if (terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31) {
                            appLampControl("0", terminalModel.NodeQrode, String.valueOf(terminalModel.No)
                                    , (terminalModel.State == 2 ? "1" : "2"), "0", "", terminalModel.Id, terminalModel.Sid);
                        } else {
                            appLampControl(terminalModel.Qrode, terminalModel.NodeQrode, String.valueOf(terminalModel.No)
                                    , (terminalModel.State == 2 ? "1" : "2"), "0", "", terminalModel.Id, terminalModel.Sid);
                        }
                        break;
                    }
                    // These Sids only show a toast, and nothing is sent.
                    case 12:
                    case 20:
                    case 21: {
                        ToastUtil.showCenterToast(mContext, "此设备不可操作");
                        break;
                    }
                    case 13:
                    case 14:
                    case 28: {
                        mGroupPosition1 = groupPosition;
                        mPosition1 = position;
                        // Sid 28 sends gateway "0" and Sids 13 and 14 send their Qrode. The
                        // command follows the same rule as the lamps: State 2 sends "1", anything
                        // else sends "2".
                        appSocketControl((terminalModel.Sid == 28 ? "0" : terminalModel.Qrode)
                                , terminalModel.NodeQrode, (terminalModel.State == 2 ? "1" : "2"), terminalModel.Id);
                        break;
                    }
                    case 15: {
                        // 红外设备，按设备类型打开对应遥控界面
                        switch (terminalModel.DeviceType) {
                            case 1: {
                                intent = new Intent(mContext, NetboxActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 2: {
                                intent = new Intent(mContext, AirCleanerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 3: {
                                intent = new Intent(mContext, ProjectorActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 4: {
                                intent = new Intent(mContext, FanActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 5: {
                                intent = new Intent(mContext, TVBoxActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 6: {
                                intent = new Intent(mContext, TelevisionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 7: {
                                intent = new Intent(mContext, DVDActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 8: {
                                intent = new Intent(mContext, WaterHeaterActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 10: {
                                intent = new Intent(mContext, AirConditionerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                        }
                        break;
                    }
                    case 16:
                    case 32:
                    case 33:
                    case 36: {
                        // The dialog sends nothing by itself. These positions matter only once a
                        // checkbox or the slider in it sends a command. Sid 32 uses gateway "0".
                        mGroupPosition1 = groupPosition;
                        mPosition1 = position;
                        showCurtainControlDialog((terminalModel.Sid == 32 ? "0" : terminalModel.Qrode),
                                terminalModel.NodeQrode, terminalModel.Id, terminalModel.Sid, terminalModel.No
                                , terminalModel.Percent, terminalModel.State);
                        break;
                    }
                    case 17: {
                        // songMuControl always sends command "1". When the reply arrives, the
                        // handler toggles State between 1 and 0.
                        mGroupPosition1 = groupPosition;
                        mPosition1 = position;
                        songMuControl(terminalModel.Qrode, terminalModel.NodeQrode, "1", terminalModel.Id);
                        break;
                    }
                    case 18: {
                        // The lock command needs only the node code. The tapped position is not
                        // cached for this Sid.
                        doorUserOpen(terminalModel.NodeQrode);
                        break;
                    }
                    case 19: {
                        // Only asks for confirmation; the device itself receives nothing here.
                        showGowildDialog(terminalModel.TerminalName);
                        break;
                    }
                    case 34: {
                        // For Sid 34, No 1–3 are sent as lamps and No 4 opens the curtain dialog,
                        // both with gateway "0". The tapped position is not cached in this branch.
                        switch (terminalModel.No) {
                            case 1:
                            case 2:
                            case 3: {
                                appLampControl("0", terminalModel.NodeQrode, String.valueOf(terminalModel.No)
                                        , (terminalModel.State == 2 ? "1" : "2"), "0", "", terminalModel.Id, terminalModel.Sid);
                                break;
                            }
                            case 4: {
                                showCurtainControlDialog("0", terminalModel.NodeQrode,
                                        terminalModel.Id, terminalModel.Sid, terminalModel.No
                                        , terminalModel.Percent, terminalModel.State);
                                break;
                            }
                        }
                        break;
                    }
                    case 35: {
                        // For Sid 35, No 1–3 are sent as lamps, while No 4 and 5 open the
                        // television and air-conditioner screens.
                        switch (terminalModel.No) {
                            case 1:
                            case 2:
                            case 3: {
                                appLampControl("0", terminalModel.NodeQrode, String.valueOf(terminalModel.No)
                                        , (terminalModel.State == 2 ? "1" : "2"), "0", "", terminalModel.Id, terminalModel.Sid);
                                break;
                            }
                            case 4: {
                                intent = new Intent(mContext, TelevisionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                            case 5: {
                                intent = new Intent(mContext, AirConditionerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("args1", terminalModel);
                                startActivity(intent);
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onLongClick(int groupPosition, int position, TerminalModel terminalModel) {
                LogUtil.i("AreaFragment/onLongClick-->" + terminalModel);
                // The positions are cached before the editor opens. Request code 4098 is what
                // onActivityResult checks for when the edit comes back.
                mGroupPosition2 = groupPosition;
                mPosition2 = position;
                Intent intent = new Intent(mContext, EditChildDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("args1", 3);
                intent.putExtra("args2", terminalModel);
                intent.putExtra("args3", terminalModel.No);
                startActivityForResult(intent, 4098);
            }

            @Override
            public void onSwitchClick(int groupPosition, boolean isOpen) {
                LogUtil.i("AreaFragment/onOpenClick-->" + groupPosition + "/" + isOpen);
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                    return;
                }
                PlaceModel placeModel = MainApplication.getInstance().placeModels.get(groupPosition);
                appPlaceControl(placeModel.Id, (isOpen ? 1 : 0));
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every branch queues a message with what -2. The handler stops the spinner for any message,
     * so the refresh indicator ends after 200 ms when offline and after 7 s at most when online.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!MainApplication.getInstance().isAvailable) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                mHandler.sendEmptyMessageDelayed(-2, 200);
                return;
            }
            // An online refresh only posts a LocalEvent with code 17 on the default EventBus; this
            // fragment does not load the data itself.
            LocalEvent event = new LocalEvent();
            event.code = 17;
            EventBus.getDefault().post(event);
            // 7秒后停止刷新动画
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message stops the refresh spinner and redraws first, whatever its what value.
            updateView();
            switch (msg.what) {
                case -1: {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, MainApplication.getInstance().mContext.getString(R.string.data_acquisition_failed));
                    break;
                }
                case 0: {
                    break;
                }
                case -2:
                    break;
                case 21: {
                    String response = (String) msg.obj;
                    LogUtil.i("AreaFragment/handleMessage22-->" + response);
                    // A reply whose code is 1 or 5 is shown as a toast, and handling stops there.
                    // The cached positions stay set and State is unchanged.
                    if (JsonUtil.parseJsonInt(response) == 1
                            || JsonUtil.parseJsonInt(response) == 5) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response));
                        return;
                    }
                    // Proceeds only when both indices were set by a tap.
                    if (mGroupPosition1 != -1 && mPosition1 != -1) {
                        try {
                            // 修改显示
                            PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mGroupPosition1);
                            if (placeModel != null && placeModel.Terminal != null) {
                                // If the list changed since the tap, this get can throw. The catch
                                // below takes it, and the cached positions stay set.
                                TerminalModel terminalModel = placeModel.Terminal.get(mPosition1);
                                if (terminalModel.Sid == 8 || terminalModel.Sid == 9
                                        || terminalModel.Sid == 10 || terminalModel.Sid == 11
                                        || terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31) {
                                    // Lamps alternate between 1 and 2, and any State other than 1
                                    // becomes 1. So 2 becomes 1, 1 becomes 2, and 0 becomes 1.
                                    terminalModel.State = (terminalModel.State == 1 ? 2 : 1);
                                } else if (terminalModel.Sid == 13 || terminalModel.Sid == 14 || terminalModel.Sid == 28) {
                                    terminalModel.State = (terminalModel.State == 1 ? 2 : 1);
                                } else if (terminalModel.Sid == 16 || terminalModel.Sid == 32 || terminalModel.Sid == 33) {
                                    // The command sent is the new state; a position ("4") leaves it.
                                    if (mCurtainCmd != null && !"4".equals(mCurtainCmd)) {
                                        // parseInt turns the last key into the State, so close "3"
                                        // gives State 3 and a Sid 33 open on No 1 ("11") gives
                                        // State 11.
                                        terminalModel.State = Integer.parseInt(mCurtainCmd);
                                    }
                                } else if (terminalModel.Sid == 36) {
                                    // Sid 36 is set to 4 whatever command was sent.
                                    terminalModel.State = 4;
                                } else if (terminalModel.Sid == 17) {
                                    // Sid 17 alternates between 1 and 0, and any other State
                                    // becomes 1.
                                    terminalModel.State = (terminalModel.State == 1 ? 0 : 1);
                                }
                                mAdapter.notifyDataSetChanged();
                                // Clearing both indices keeps a later reply from changing the same
                                // terminal again.
                                mPosition1 = -1;
                                mGroupPosition1 = -1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Public and null-checked, so it can be called before onCreateView has built the views.
     */
    public void updateView() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 区域整体开关控制
    public void appPlaceControl(String placeId, int open) {
        // Without a current app id nothing is sent, online or offline.
        String appId = MainApplication.getInstance().currentAppId;
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("AreaFragment/appPlaceControl-->" + appId);
        LogUtil.i("AreaFragment/appPlaceControl-->" + placeId);
        LogUtil.i("AreaFragment/appPlaceControl-->" + open);
        // The online post has no 21 tag, so the per-terminal toggle branch does not run for it.
        // Offline, the place id travels in ControlData with cmdType "94", and gateway, node and sn
        // are left empty.
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("AppId", appId)
                    .add("AppPlaceId", placeId)
                    .add("Open", String.valueOf(open)).build();
            OkHttpManager.getInstance().post(body, URLSet.url_appplace_AppPlaceControl, mHandler);
        } else {
            ControlData data = new ControlData();
            data.mode = 0;
            data.gateway = "";
            data.node = "";
            data.cmdType = "94";
            data.cmd = String.valueOf(open);
            data.sn = "";
            data.percent = "";
            data.rgb = "";
            data.placeId = placeId;
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            mContext.sendBroadcast(intent);
        }
    }

    // 灯控制：在线时走接口，离线时通过本地广播发送
    private void appLampControl(String gateway, String node, String sn, String cmd, String percent, String rgb, String terminalId, int sid) {
        LogUtil.i("AreaFragment/appLampControl-->" + gateway);
        LogUtil.i("AreaFragment/appLampControl-->" + node);
        LogUtil.i("AreaFragment/appLampControl-->" + sn);
        LogUtil.i("AreaFragment/appLampControl-->" + cmd);
        LogUtil.i("AreaFragment/appLampControl-->" + percent);
        LogUtil.i("AreaFragment/appLampControl-->" + rgb);
        LogUtil.i("AreaFragment/appLampControl-->" + gateway);
        // Adjusts the arguments per Sid. Sid 7 with no rgb gets "00FF7D". Sids 8 and 29 always use
        // sn "2". Sids 9 and 30 keep sn "1" and map any other sn to "3", so No 2 sends "3".
        if (sid == 7 && TextUtils.isEmpty(rgb)) {
            rgb = "00FF7D";
        } else if (sid == 8 || sid == 29) {
            sn = "2";
        } else if (sid == 9 || sid == 30) {
            sn = sn.equals("1") ? "1" : "3";
        }
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", gateway)
                    .add("NodeQrCode", node)
                    .add("Sn", sn)
                    .add("TerminalId", terminalId)
                    .add("CmdType", "62")
                    .add("Cmd", cmd)
                    .add("Delayed", "00:00:00")
                    .add("Percent", percent)
                    .add("Rgb", rgb).build();
            // Tag 21 sends the reply to the handler branch that updates the cached terminal.
            OkHttpManager.getInstance().post(body, URLSet.url_smartcontrol_AppLampControl, mHandler, 21);
        } else {
            // Offline lamp data uses mode 1, while the other offline paths here use mode 0. No
            // reply tagged 21 comes back on this path, so that branch does not run.
            ControlData data = new ControlData();
            data.mode = 1;
            data.gateway = gateway;
            data.node = node;
            data.cmdType = "62";
            data.cmd = cmd;
            data.sn = sn;
            data.percent = percent;
            data.rgb = rgb;
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            mContext.sendBroadcast(intent);
        }
    }

    // 窗帘控制：网关二维码为空时使用"0"
    private void appCurtainControl(String qrCode, String nodeQrCode, String ctrlKey, String ctrlValue, String terminalId, String sid) {
        // An empty or null gateway code is sent as "0".
        qrCode = (!TextUtils.isEmpty(qrCode) ? qrCode : "0");
        // Stored before anything is sent, so the reply handler knows which command it is
        // confirming.
        mCurtainCmd = ctrlKey;
        LogUtil.i("AreaFragment/appCurtainControl-->" + qrCode);
        LogUtil.i("AreaFragment/appCurtainControl-->" + nodeQrCode);
        LogUtil.i("AreaFragment/appCurtainControl-->" + ctrlKey);
        LogUtil.i("AreaFragment/appCurtainControl-->" + ctrlValue);
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", qrCode)
                    .add("NodeQrCode", nodeQrCode)
                    .add("Cmd", ctrlKey)
                    .add("Percent", ctrlValue)
                    .add("TerminalId", terminalId)
                    .add("Sid", sid)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_smartcontrol_AppCurtainControl, mHandler, 21);
        } else {
            ControlData data = new ControlData();
            data.mode = 0;
            data.gateway = qrCode;
            data.node = nodeQrCode;
            data.cmdType = "77";
            data.cmd = ctrlKey;
            // Offline sn comes from the numeric key: below 20 gives "1", otherwise "2". So "11"
            // gives "1", "21" gives "2", and "4" gives "1".
            data.sn = (Integer.valueOf(ctrlKey) < 20 ? "1" : "2");
            data.percent = ctrlValue;
            data.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            mContext.sendBroadcast(intent);
        }
    }

    // 智能插座开关控制
    private void appSocketControl(String qrCode, String nodeQrCode, String ctrlKey, String terminalId) {
        LogUtil.i("AreaFragment/appSocketControl-->" + ctrlKey);
        // Online, the form goes out with tag 21. Offline, the data carries cmdType "74" with a
        // fixed sn of "1".
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", qrCode)
                    .add("NodeQrCode", nodeQrCode)
                    .add("Cmd", ctrlKey)
                    .add("TerminalId", terminalId)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_smartcontrol_AppSocketControl, mHandler, 21);
        } else {
            ControlData data = new ControlData();
            data.mode = 0;
            data.gateway = qrCode;
            data.node = nodeQrCode;
            data.cmdType = "74";
            data.cmd = ctrlKey;
            data.sn = "1";
            data.percent = "";
            data.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Posts online only, whatever onlineControl says, and tags the reply 21 so the handler can
     * toggle State between 1 and 0.
     */
    private void songMuControl(String qrCode, String nodeQrCode, String ctrlKey, String terminalId) {
        LogUtil.i("AreaFragment/songMuControl-->" + qrCode);
        LogUtil.i("AreaFragment/songMuControl-->" + nodeQrCode);
        LogUtil.i("AreaFragment/songMuControl-->" + ctrlKey);
        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("TerminalId", terminalId)
                .add("Cmd", ctrlKey)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_door_SongMuControl, mHandler, 21);

    }

    /**
     * Posts only the gateway and node codes to the same URL as songMuControl, without tag 21.
     */
    private void songElectricQuantity(String qrCode, String nodeQrCode) {
        LogUtil.i("AreaFragment/songElectricQuantity-->" + qrCode);
        LogUtil.i("AreaFragment/songElectricQuantity-->" + nodeQrCode);
        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_door_SongMuControl, mHandler);
    }

    // 门锁远程开门
    private void doorUserOpen(String nodeQrCode) {
        // Sends the node code as "Mac" and the logged-in user's uid as "Uid"; the reply is not
        // tagged 21.
        UserInfo userInfo = MainApplication.getInstance().getUserInfo();
        LogUtil.i("AreaFragment/doorUserOpen-->" + nodeQrCode);
        LogUtil.i("AreaFragment/doorUserOpen-->" + userInfo);
        FormBody body = new FormBody.Builder()
                .add("Mac", nodeQrCode)
                .add("Uid", userInfo.uid)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_door_DoorUserOpen, mHandler);
    }

    /**
     * 确认是否将设备添加到新网络的对话框
     */
    private void showGowildDialog(String terminalName) {
        // The dialog cannot be cancelled from outside, so only Cancel or Confirm closes it.
        // Confirm opens WiFiConfigureActivity with args1 3.
        final BaseDialog baseDialog = new BaseDialog(mContext);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        TextView confirmTV = (TextView) baseDialog.findViewById(R.id.confirm_tv);
        messageTV.setText("是否将\"" + terminalName + "\"添加到新的网络中？");
        confirmTV.setTextColor(ContextCompat.getColor(mContext, R.color.c17BE9A));
        baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
                Intent intent = new Intent(mContext, WiFiConfigureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("args1", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * 颜色选择对话框中当前选中的颜色
     */
    private int selectColor = 0x000000;

    // 灯颜色与亮度选择对话框
    private void dialog() {
        // Builds a colour picker with a brightness slider. Picking a colour stores it in
        // selectColor. Moving the slider only tints the brightness label; no command is sent to
        // any device.
        CardView cardView = (CardView) LayoutInflater.from(mContext).inflate(R.layout.color_picker_dialog_cv, null);
        ColorPickerView colorPickerView = (ColorPickerView) cardView.findViewById(R.id.colorPickerView);
        AppCompatSeekBar brightnessSB = (AppCompatSeekBar) cardView.findViewById(R.id.brightness_sb);
        TextView brightnessTV = (TextView) cardView.findViewById(R.id.brightness_tv);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(cardView);
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void colorChanged(int selectColor) {
                LogUtil.i("AreaFragment/colorChanged-->" + selectColor);
                AreaFragment.this.selectColor = selectColor;
            }
        });
        brightnessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.i("AreaFragment/onProgressChanged-->" + progress);
                // Each channel is scaled by progress/100 with integer division. For example, a red
                // value of 255 at progress 33 gives 255*33/100 = 84.
                int red = Color.red(selectColor) * progress / 100;
                int green = Color.green(selectColor) * progress / 100;
                int blue = Color.blue(selectColor) * progress / 100;
                LogUtil.i("AreaFragment/onProgressChanged-->" + red + "/" + green + "/" + blue);
                brightnessTV.setTextColor(Color.rgb(red, green, blue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 显示窗帘控制对话框
     */
    private void showCurtainControlDialog(String qrCode, String nodeQrCode, String terminalId, int sid, int no, int percent, int state) {
        CardView cardView = (CardView) LayoutInflater.from(mContext).inflate(R.layout.curtain_control_dialog_cv, null);
        CheckBox box = (CheckBox) cardView.findViewById(R.id.open_cb);
        CheckBox stopCb = (CheckBox) cardView.findViewById(R.id.stop_cb);
        CheckBox closeCb = (CheckBox) cardView.findViewById(R.id.close_cb);
        AppCompatSeekBar percentSb = (AppCompatSeekBar) cardView.findViewById(R.id.percent_sb);
        View view1 = cardView.findViewById(R.id.separate_view1);
        View view2 = cardView.findViewById(R.id.separate_view2);
        // Sid 33 has no percentage control, so the slider and its separator are hidden and the
        // second separator is shown instead.
        if (sid == 33) {
            view1.setVisibility(View.GONE);
            percentSb.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
        }
        // The current State preselects one box: 1, 11 or 21 is open, 2, 10 or 20 is stop, and 3,
        // 12 or 22 is close. Any other State leaves all three unchecked. This runs before the
        // listeners are attached, so preselecting sends no command.
        switch (state) {
            case 1:
            case 11:
            case 21:
                box.setChecked(true);
                break;
            case 2:
            case 10:
            case 20:
                stopCb.setChecked(true);
                break;
            case 3:
            case 12:
            case 22:
                closeCb.setChecked(true);
                break;
        }
        // Also set before the listener, so restoring the saved percent sends nothing.
        percentSb.setProgress(percent);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(cardView);
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        // Checking one box unchecks the other two. Their callbacks get isChecked false and send
        // nothing. Tapping a box that is already checked unchecks it, which sends nothing either.
        // Sid 33 sends 11 for No 1 and 21 for any other No; other Sids send "1".
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    stopCb.setChecked(false);
                    closeCb.setChecked(false);
                    if (sid == 33) {
                        appCurtainControl(qrCode, nodeQrCode, (no == 1 ? "11" : "21"), String.valueOf(percentSb.getProgress()), terminalId, String.valueOf(sid));
                    } else {
                        appCurtainControl(qrCode, nodeQrCode, "1", String.valueOf(percentSb.getProgress()), terminalId, String.valueOf(sid));
                    }
                }
            }
        });
        // Stop sends 10 or 20 for Sid 33, depending on No, and "2" for other Sids.
        stopCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    box.setChecked(false);
                    closeCb.setChecked(false);
                    if (sid == 33) {
                        appCurtainControl(qrCode, nodeQrCode, (no == 1 ? "10" : "20"), String.valueOf(percentSb.getProgress()), terminalId, String.valueOf(sid));
                    } else {
                        appCurtainControl(qrCode, nodeQrCode, "2", String.valueOf(percentSb.getProgress()), terminalId, String.valueOf(sid));
                    }
                }
            }
        });
        // Close sends 12 or 22 for Sid 33, depending on No, and "3" for other Sids.
        closeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    box.setChecked(false);
                    stopCb.setChecked(false);
                    if (sid == 33) {
                        appCurtainControl(qrCode, nodeQrCode, (no == 1 ? "12" : "22"), String.valueOf(percentSb.getProgress()), terminalId, String.valueOf(sid));
                    } else {
                        appCurtainControl(qrCode, nodeQrCode, "3", String.valueOf(percentSb.getProgress()), terminalId, String.valueOf(sid));
                    }
                }
            }
        });
        percentSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release of the slider sends a command, so a drag produces one position
                // command, key "4", with the final progress.
                appCurtainControl(qrCode, nodeQrCode, "4", String.valueOf(seekBar.getProgress()), terminalId, String.valueOf(sid));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the edit started by a long click. data is read without a null check.
        if (resultCode == Activity.RESULT_OK && requestCode == 4098) {
            TerminalModel terminalModel = (TerminalModel) data.getSerializableExtra("args2");
            LogUtil.i("AreaFragment/onActivityResult-->" + terminalModel);
            if (terminalModel == null) {
                return;
            }
            PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mGroupPosition2);
            // If the edited terminal stays in the same place, it replaces the entry at the cached
            // index. Otherwise it is removed from the old place and appended to the place whose Id
            // matches.
            if (placeModel.Id.equals(terminalModel.ApplicationPlaceId)) {
                placeModel.Terminal.set(mPosition2, terminalModel);
            } else {
                placeModel.Terminal.remove(mPosition2);
                for (PlaceModel model : MainApplication.getInstance().placeModels) {
                    // If no place matches, placeModel is still the old place, so the terminal is
                    // appended to the end of its old list.
                    if (model.Id.equals(terminalModel.ApplicationPlaceId)) {
                        placeModel = model;
                        break;
                    }
                }
                List<TerminalModel> terminalModels = placeModel.Terminal;
                if (terminalModels == null) {
                    // A place with no terminal list gets a new one, which is assigned to the model
                    // so the adapter sees it.
                    terminalModels = placeModel.Terminal = new ArrayList<>();
                }
                terminalModels.add(terminalModel);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies a reported state and percent into every matching terminal in placeModels. Gateway "0"
     * matches on node code and No only; any other gateway also needs Qrode to match. break exits
     * only the inner loop, so one terminal per place can be updated.
     */
    public void updateDeviceState(String qrCode, String nodeQrCode, int no, int percent, int state) {
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            if (placeModel.Terminal == null) {
                continue;
            }
            for (TerminalModel terminalModel : placeModel.Terminal) {
                if (qrCode.equals("0")) {
                    if (terminalModel.NodeQrode.equals(nodeQrCode) && terminalModel.No == no) {
                        terminalModel.State = state;
                        terminalModel.Percent = percent;
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                } else {
                    // States of 20 and above are the keys the curtain dialog sends when No is not
                    // 1. Once such a terminal is reached, no becomes 2 and stays 2 for the rest of
                    // the scan, places included.
                    if (terminalModel.Sid == 33 && terminalModel.No == 2 && state >= 20) {
                        no = 2;
                    }
                    if (terminalModel.Qrode.equals(qrCode)
                            && terminalModel.NodeQrode.equals(nodeQrCode) && terminalModel.No == no) {
                        terminalModel.State = state;
                        terminalModel.Percent = percent;
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
