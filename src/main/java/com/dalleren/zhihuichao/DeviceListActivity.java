/*
 * Shows the current application's nodes in an expandable list grouped by series, and routes a tap
 * on a node to binding, mode selection or a detail screen. The first list comes from the launching
 * intent. A pull-to-refresh re-queries the server, and so does onResume when type is 2. Server
 * replies, timers and dialog results meet in mHandler, whose what codes match the codes passed
 * with each OkHttpManager request. The nodeModel field holds the node picked in the bind or mode
 * dialog, so the handler knows which node a reply concerns. Screens opened with request code
 * 0x001000 send back an edited or deleted node, which is merged into nodeModels before the adapter
 * is reset.
 */
package com.dalleren.zhihuichao;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.adapter.DeviceListAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.infrared.InfraredActivity;
import com.dalleren.zhihuichao.infrared.RadioFrequencyActivity;
import com.dalleren.zhihuichao.infrared.VoiceInfraredActivity;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * @desc :     设备列表
 */
public class DeviceListActivity extends BaseWhiteActivity {

    private DeviceListAdapter mAdapter;
    private AnimatedExpandableListView expandableListView;
    /**
     * Backing list shared by the adapter, the handler cases and onActivityResult; it is replaced
     * whole on a successful query and edited in place after binding or a child-screen result.
     */
    private List<NodeModel> nodeModels;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Node chosen in the bind or mode dialog; cases 1 and 2 of mHandler read it when the reply
     * arrives, so it must be set before the request is sent.
     */
    NodeModel nodeModel;
    /**
     * Set from the intent in onCreate. It selects startActivityForResult (1) or startActivity (2)
     * when a node is opened.
     */
    private int type = 1;
    /**
     * Loading HUD for the mode switch; it is nulled after a successful switch, so showModeDialog
     * creates a fresh one next time.
     */
    KProgressHUD mDialog;
    /**
     * Index of the item picked in the mode dialog: 0 for the first item, 1 for the second. It is
     * sent as the Mode form value and later mapped to a Mode string.
     */
    int mode = 0;

    /**
     * Every message first stops the refresh spinner, including -2, which has no case of its own.
     * So the 7-second message from onRefresh ends the spinner even when no reply arrives.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                // -3 is the 15-second timeout queued by the mode dialog; it hides the HUD only
                // while the activity is not finishing.
                case -3:
                    if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                        mDialog.dismiss();
                        mHandler.removeMessages(-3);
                    }
                    break;
                case 0:
                    String json = (String) msg.obj;
                    LogUtil.i("DeviceListActivity" + "/handleMessage1-->" + json);
                    // Status 1 shows the server message and leaves the list untouched. -1 shows
                    // the message and rebuilds from the cached copy. 0 caches the fresh JSON. Any
                    // other status is parsed as it stands.
                    if (JsonUtil.parseJsonInt(json) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    } else {
                        if (JsonUtil.parseJsonInt(json) == -1) {
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                            // Same cache key that CacheService is given under status 0, so -1
                            // falls back to the last successful reply.
                            json = MainApplication.getInstance().getCacheManager().getAsString("ApplicationNode");
                        } else if (JsonUtil.parseJsonInt(json) == 0) {
                            CacheService.startActionCache(DeviceListActivity.this, "ApplicationNode", json);
                        }
                        nodeModels = JsonUtil.parseDataObject(json, "ApplicationNode", new TypeToken<List<NodeModel>>() {
                        });
                        // A missing key or a failed parse leaves null here; an empty list keeps
                        // the loop and the adapter working.
                        if (nodeModels == null) {
                            nodeModels = new ArrayList<>();
                        }
                        List<String> g = new ArrayList<>();
                        for (NodeModel nodeModel : nodeModels) {
                            // 图标为空时按分类设置默认图标
                            if (TextUtils.isEmpty(nodeModel.Picture)) {
                                // Same fallback table as in onCreate, so keep both in step when a
                                // series changes. Only series 34 and 35 depend on Mode: "curtain"
                                // gives "9", and any other or empty Mode gives "2". Unlisted ids
                                // get "0".
                                int seriesId = nodeModel.SeriesId.Id;
                                if (seriesId == 6) {
                                    nodeModel.Picture = "17";
                                } else if (seriesId == 37) {
                                    nodeModel.Picture = "42";
                                } else if (seriesId == 7) {
                                    nodeModel.Picture = "24";
                                } else if (seriesId == 8 ||
                                        seriesId == 29) {
                                    nodeModel.Picture = "0";
                                } else if (seriesId == 9 ||
                                        seriesId == 30) {
                                    nodeModel.Picture = "1";
                                } else if (seriesId == 10 ||
                                        seriesId == 31) {
                                    nodeModel.Picture = "2";
                                } else if (seriesId == 11) {
                                    nodeModel.Picture = "3";
                                } else if (seriesId == 12) {
                                    nodeModel.Picture = "34";
                                } else if (seriesId == 13) {
                                    nodeModel.Picture = "4";
                                } else if (seriesId == 14) {
                                    nodeModel.Picture = "7";
                                } else if (seriesId == 15) {
                                    nodeModel.Picture = "29";
                                } else if (seriesId == 16 ||
                                        seriesId == 32 ||
                                        seriesId == 33 ||
                                        seriesId == 36) {
                                    nodeModel.Picture = "9";
                                } else if (seriesId == 17) {
                                    nodeModel.Picture = "13";
                                } else if (seriesId == 18) {
                                    nodeModel.Picture = "13";
                                } else if (seriesId == 19) {
                                    nodeModel.Picture = "26";
                                } else if (seriesId == 20) {
                                    nodeModel.Picture = "10";
                                } else if (seriesId == 21) {
                                    nodeModel.Picture = "11";
                                } else if (seriesId == 28) {
                                    nodeModel.Picture = "5";
                                } else if (seriesId == 34 ||
                                        seriesId == 35) {
                                    if ("curtain".equals(nodeModel.Mode)) {
                                        nodeModel.Picture = "9";
                                    } else {
                                        nodeModel.Picture = "2";
                                    }
                                } else {
                                    nodeModel.Picture = "0";
                                }
                            }
                            LogUtil.i("DeviceListActivity" + "/handleMessage-->" + String.valueOf(nodeModels));
                            // A group key joins series Id and Sname, e.g. Id 15 with Sname "A"
                            // gives "15-A". The contains check keeps the first occurrence only, so
                            // groups follow the order in which their first node appears.
                            if (!g.contains(nodeModel.SeriesId.Id + "-" + nodeModel.SeriesId.Sname)) {
                                g.add(nodeModel.SeriesId.Id + "-" + nodeModel.SeriesId.Sname);
                            }
                        }

                        // Group keys and the full node list go in together; the adapter is given
                        // no other grouping.
                        mAdapter.setData(g, nodeModels);
                    }
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 1:
                    String json1 = (String) msg.obj;
                    LogUtil.i("DeviceListActivity" + "/handleMessage2-->" + json1);
                    // An empty bind reply is reported as a failed binding without parsing.
                    if (TextUtils.isEmpty(json1)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "绑定失败");
                        return;
                    }
                    if (JsonUtil.parseJsonInt(json1) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json1));
                    } else {
                        ToastUtil.showCenterToast(DeviceListActivity.this, "绑定成功");
                        // Marks the local copy of the bound node as networked by matching Id, so
                        // the list updates without a new query. Only the first match changes.
                        for (NodeModel model : nodeModels) {
                            if (model.Id.equals(nodeModel.Id)) {
                                model.IsNet = 1;
                                break;
                            }
                        }
                        mAdapter.setData(nodeModels);
                    }
                    break;
                case 2:
                    String json2 = (String) msg.obj;
                    LogUtil.i("DeviceListActivity" + "/handleMessage3-->" + json2);
                    if (JsonUtil.parseJsonInt(json2) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json2));
                    } else {
                        // The HUD is hidden and dropped on success only; on a failed switch it
                        // stays up until the -3 timeout.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // mode 0 maps to "light" and 1 to "curtain". The node then opens in
                        // VoiceInfraredActivity for a result, whatever type is.
                        nodeModel.Mode = mode == 0 ? "light" : "curtain";
                        Intent intent = new Intent(DeviceListActivity.this, VoiceInfraredActivity.class);
                        intent.putExtra("args1", type);
                        intent.putExtra("args2", nodeModel);
                        DeviceListActivity.this.startActivityForResult(intent, 0x001000);
                    }
                    break;
                case 4:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    /**
     * Binds a node to its gateway, sending State as given. The reply is handled as what 1, which
     * reads the nodeModel field, so callers set that field first.
     */
    private void appGatewayTerminalInform(String qrcode, String nodeQrCode, String isQR) {
        LogUtil.i("DeviceListActivity" + "/appGatewayTerminalInform-->" + qrcode);
        LogUtil.i("DeviceListActivity" + "/appGatewayTerminalInform-->" + nodeQrCode);
        LogUtil.i("DeviceListActivity" + "/appGatewayTerminalInform-->" + isQR);
        FormBody body = new FormBody.Builder().add("QrCode", qrcode).add("NodeQrCode", nodeQrCode).add("State", isQR).build();
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 1);
    }

    /**
     * Sends the chosen mode for one node with QrCode left empty; the reply is handled as what 2 of
     * mHandler.
     */
    final void appModeSwitch(String nodeQrCode, String mode) {
        LogUtil.i("DeviceListActivity" + "/appModeSwitch-->" + nodeQrCode);
        LogUtil.i("DeviceListActivity" + "/appModeSwitch-->" + mode);
        FormBody body = new FormBody.Builder().add("QrCode", "").add("NodeQrCode", nodeQrCode).add("Mode", mode).build();
        OkHttpManager.getInstance().post(body, URLSet.url_voice_AppModeSwitch, mHandler, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        ImageView backIv = findViewById(R.id.back_iv);
        TextView confirmTv = findViewById(R.id.confirm_tv);
        TextView titleTv = findViewById(R.id.title_tv);
        mSwipeRefreshLayout = findViewById(R.id.device_srl);

        mSwipeRefreshLayout = findViewById(R.id.device_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        // 设置刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        expandableListView = findViewById(R.id.elv_device);


        titleTv.setText("设备列表");
        confirmTv.setVisibility(View.GONE);
        Intent intent = getIntent();
        // With no args1 extra, type becomes 0, and a tapped bound node then opens no screen, since
        // only 1 and 2 launch.
        type = intent.getIntExtra("args1", 0);
        if (intent.hasExtra("args2")) {
            // The node list arrives serialized in args2; without it the screen starts empty until
            // a query succeeds.
            nodeModels = (List<NodeModel>) intent.getSerializableExtra("args2");
        }
        if (nodeModels == null) {
            nodeModels = new ArrayList<>();
        }
        List<String> g = new ArrayList<>();
        LogUtil.i("DeviceListActivity" + "/onCreate-->" + type);
        for (NodeModel nodeModel : nodeModels) {
            LogUtil.i("DeviceListActivity" + "/onCreate-->" + nodeModel.toString());
        }
        // Same icon fallback and grouping as case 0 of mHandler, applied to the intent's list
        // before the adapter is built.
        for (NodeModel nodeModel : nodeModels) {
            // 图标为空时按分类设置默认图标
            if (TextUtils.isEmpty(nodeModel.Picture)) {
                int seriesId = nodeModel.SeriesId.Id;
                if (seriesId == 6) {
                    nodeModel.Picture = "17";
                } else if (seriesId == 37) {
                    nodeModel.Picture = "42";
                } else if (seriesId == 7) {
                    nodeModel.Picture = "24";
                } else if (seriesId == 8 ||
                        seriesId == 29) {
                    nodeModel.Picture = "0";
                } else if (seriesId == 9 ||
                        seriesId == 30) {
                    nodeModel.Picture = "1";
                } else if (seriesId == 10 ||
                        seriesId == 31) {
                    nodeModel.Picture = "2";
                } else if (seriesId == 11) {
                    nodeModel.Picture = "3";
                } else if (seriesId == 12) {
                    nodeModel.Picture = "34";
                } else if (seriesId == 13) {
                    nodeModel.Picture = "4";
                } else if (seriesId == 14) {
                    nodeModel.Picture = "7";
                } else if (seriesId == 15) {
                    nodeModel.Picture = "29";
                } else if (seriesId == 16 ||
                        seriesId == 32 ||
                        seriesId == 33 ||
                        seriesId == 36) {
                    nodeModel.Picture = "9";
                } else if (seriesId == 17) {
                    nodeModel.Picture = "13";
                } else if (seriesId == 18) {
                    nodeModel.Picture = "13";
                } else if (seriesId == 19) {
                    nodeModel.Picture = "26";
                } else if (seriesId == 20) {
                    nodeModel.Picture = "10";
                } else if (seriesId == 21) {
                    nodeModel.Picture = "11";
                } else if (seriesId == 28) {
                    nodeModel.Picture = "5";
                } else if (seriesId == 34 ||
                        seriesId == 35) {
                    if ("curtain".equals(nodeModel.Mode)) {
                        nodeModel.Picture = "9";
                    } else {
                        nodeModel.Picture = "2";
                    }
                } else {
                    nodeModel.Picture = "0";
                }
            }
            LogUtil.i("DeviceListActivity" + "/onCreate-->" + nodeModel.toString());
            if (!g.contains(nodeModel.SeriesId.Id + "-" + nodeModel.SeriesId.Sname)) {
                g.add(nodeModel.SeriesId.Id + "-" + nodeModel.SeriesId.Sname);
            }
        }
        for (String model : g) {
            LogUtil.i("DeviceListActivity" + "/onCreate-->" + model);
        }

        mAdapter = new DeviceListAdapter(g, nodeModels);
        expandableListView.setAdapter(mAdapter);
        expandableListView.setGroupIndicator(null);
        // The first group is expanded with animation when the screen opens.
        expandableListView.expandGroup(0, true);
        mAdapter.setOnGroupItemListener(new DeviceListAdapter.OnGroupItemListener() {
            @Override
            public void onItemClick(NodeModel nodeModel) {
                LogUtil.i("DeviceListActivity" + "/onItemClick-->" + type + "/" + nodeModel);
                // An unbound node (IsNet 0) offers binding instead of opening. Bound nodes go by
                // series: 12 to RadioFrequencyActivity, 15 to InfraredActivity, 34 or 35 to
                // VoiceInfraredActivity once a Mode is set, and any other to EditDeviceActivity.
                if (nodeModel.IsNet == 0) {
                    showBindDeviceDialog(nodeModel);
                } else {
                    Intent intent = null;
                    int seriesId = nodeModel.SeriesId.Id;
                    if (seriesId == 12) {
                        intent = new Intent(DeviceListActivity.this, RadioFrequencyActivity.class);
                        intent.putExtra("args1", type);
                        intent.putExtra("args2", nodeModel);
                    } else if (seriesId == 15) {
                        intent = new Intent(DeviceListActivity.this, InfraredActivity.class);
                        intent.putExtra("args1", type);
                        intent.putExtra("args2", nodeModel);
                    } else if (seriesId == 34 ||
                            seriesId == 35) {
                        if (TextUtils.isEmpty(nodeModel.Mode)) {
                            // With no Mode yet, intent stays null; the screen opens later from
                            // case 2 of mHandler after the switch succeeds.
                            showModeDialog(nodeModel);
                        } else {
                            intent = new Intent(DeviceListActivity.this, VoiceInfraredActivity.class);
                            intent.putExtra("args1", type);
                            intent.putExtra("args2", nodeModel);
                        }
                    } else {
                        intent = new Intent(DeviceListActivity.this, EditDeviceActivity.class);
                        intent.putExtra("args1", type);
                        intent.putExtra("args2", nodeModel);
                    }
                    if (intent != null) {
                        // With type 1, the child's result returns to onActivityResult under
                        // 0x001000; type 2 relies on onResume to reload instead.
                        if (type == 1) {
                            DeviceListActivity.this.startActivityForResult(intent, 0x001000);
                        } else if (type == 2) {
                            DeviceListActivity.this.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onGroupClick(boolean ExpandOrCollapse, int positionGroup) {

            }

            @Override
            public void onLongClick(int position, int positionGroup) {
                LogUtil.i("DeviceListActivity" + "/onLongClick-->" + position + "/" + positionGroup);
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    /**
     * Non-cancelable confirm dialog; only the confirm button starts a bind request, and cancel
     * just closes it.
     */
    private void showBindDeviceDialog(final NodeModel nodeModel) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTv = dialog.findViewById(R.id.message_tv);
        TextView confirmTv = dialog.findViewById(R.id.confirm_tv);

        messageTv.setText("此设备未绑定，是否绑定？");
        confirmTv.setText("绑定");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
                // Stored before the request because case 1 of mHandler matches the reply against
                // this field.
                DeviceListActivity.this.nodeModel = nodeModel;
                // Finds the node's gateway among the app-wide gateways by Id. If none matches, no
                // request is sent and the user sees nothing further.
                for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels) {
                    if (gatewayModel.Id.equals(nodeModel.ApplicationGatewayId)) {
                        appGatewayTerminalInform(gatewayModel.UniqId, DeviceListActivity.this.nodeModel.UniqId, "1");
                        break;
                    }
                }
            }
        });
    }

    private void showModeDialog(final NodeModel nodeModel) {
        final String[] items = {"三路控制开关", "智能窗帘"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        listDialog.setTitle("控制类型切换");
        // Reset so the preselected first item counts as the choice when the user confirms without
        // tapping another.
        mode = 0;
        listDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mode = which;
            }
        });
        listDialog.setNegativeButton("取消", null);
        listDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (nodeModel != null) {
                    if (mDialog == null) {
                        mDialog = LoadingDialog.showDialog(DeviceListActivity.this, "正在初始化设备类型，请您耐心等待...");
                    }
                    mDialog.show();
                    // If no successful reply has dismissed the HUD within 15 s, case -3 hides it.
                    mHandler.sendEmptyMessageDelayed(-3, 15000);
                    // The request runs after the current dialog callback returns and reads mode at
                    // that moment.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceListActivity.this.nodeModel = nodeModel;
                            appModeSwitch(DeviceListActivity.this.nodeModel.UniqId, String.valueOf(mode));
                        }
                    });
                }
            }
        });
        AlertDialog dialog = listDialog.create();
        dialog.show();
        Button Negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button Positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Button colours are set after show(), because AlertDialog.getButton returns the buttons
        // only once the dialog has been shown.
        Negative.setTextColor(Color.parseColor("#646464"));
        Positive.setTextColor(Color.parseColor("#10A7DC"));
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("DeviceListActivity" + "/onRefresh-->" + type);
            applicationNodeQuery();
            // -2 has no case in mHandler. It only stops the spinner after 7 s if nothing else
            // does, e.g. when no application id is set and no request is sent.
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };

    /**
     * A non-empty tempAppId takes precedence over currentAppId; with neither set, the method
     * returns without a request. The reply is handled as what 0.
     */
    private void applicationNodeQuery() {
        String applicationId;
        if (TextUtils.isEmpty(MainApplication.getInstance().tempAppId)) {
            applicationId = MainApplication.getInstance().currentAppId;
        } else {
            applicationId = MainApplication.getInstance().tempAppId;
        }
        LogUtil.i("DeviceListActivity" + "/applicationNodeQuery-->" + applicationId);
        if (TextUtils.isEmpty(applicationId)) {
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("ApplicationId", applicationId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationNodeQuery, mHandler, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("DeviceListActivity" + "/onActivityResult-->" + requestCode);
        LogUtil.i("DeviceListActivity" + "/onActivityResult-->" + resultCode);
        // Only results from screens opened with 0x001000 and RESULT_OK are merged; args1 carries
        // the edited node and args2 whether it was deleted.
        if (requestCode == 0x001000 && resultCode == RESULT_OK) {
            NodeModel nodeModel = (NodeModel) data.getSerializableExtra("args1");
            boolean isDelete = data.getBooleanExtra("args2", false);
            LogUtil.i("DeviceListActivity" + "/onActivityResult-->" + nodeModel);
            if (nodeModel != null) {
                // The first node with the same Id is removed or replaced. If none matches, the
                // list is unchanged, yet the adapter is still reset.
                for (int i = 0; i < nodeModels.size(); i++) {
                    if (nodeModels.get(i).Id.equals(nodeModel.Id)) {
                        if (isDelete) {
                            nodeModels.remove(i);
                        } else {
                            nodeModels.set(i, nodeModel);
                        }
                        break;
                    }
                }
                mAdapter.setData(nodeModels);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Type 2 opens nodes without waiting for a result, so the list is reloaded from the server
        // each time this screen returns to the front.
        if (type == 2) {
            applicationNodeQuery();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages and runnables on this handler, such as the -3 and -2 timers and a
        // posted mode request, so none run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
