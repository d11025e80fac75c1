/*
 * Edits a radio-frequency node passed in the launching Intent: it shows the node's icon, name,
 * area and child terminals, and drives a chain of server requests whose replies all come back to
 * mHandler by message code. Adding starts a gateway search under a 20-second countdown; push event
 * 69 then queries the assigned zone number, and push event 70 with state "1" records it on the
 * node. Removing a child runs inform-then-delete with mPosition held as a one-at-a-time lock,
 * while removing the whole node unbinds it from its gateway and closes. nodeModel is changed in
 * place and handed to the adapter, the child editor and the caller.
 */
package com.dalleren.zhihuichao.infrared;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.EditChildDeviceActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.EditDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration1;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 射频设备编辑
 */
public class RadioFrequencyActivity extends BaseActivity {

    /**
     * Node being edited, read from extra "args2" in onCreate and then changed in place by server
     * replies, push events and child-editor results.
     */
    private NodeModel nodeModel;

    // 删除子设备的位置
    private int mPosition = -1;
    // 防区号
    private int devNum = -1;

    // 进入此页面的类型
    private int mType = -1;

    // 网关mac地址
    private String gatewayMac;
    /**
     * Header views looked up in onCreate and filled by updateView from nodeModel.
     */
    private ImageView iconIV;
    private TextView nameTV;
    private TextView areaTV;
    private TextView settingTV;
    /**
     * Renders nodeModel's child terminals; each change to the child list, MaxNum or DevNum is
     * followed by adapter.setNodeModel so the list redraws.
     */
    private EditDeviceAdapter adapter;
    /**
     * Countdown dialog created at the end of onCreate; shown by the add button and dismissed by
     * the timer's onFinish or by push event 70 with state "1".
     */
    private KProgressHUD progressHUD;
    // 标识是否删除了本设备
    private boolean deleteNode = false;
    /**
     * 子设备编号列表数据
     */
    private ArrayList<String> mList = new ArrayList<>();

    /**
     * Caps a gateway search at 20 seconds, ticking once a second to update the HUD; started by the
     * add button and cancelled early when push event 70 reports state "1".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows one second less than the whole seconds left, floored at 0: with 19,400 ms
            // left, 19400 / 1000 = 19, minus 1 gives 18; with 900 ms left, 0 - 1 = -1 is clamped
            // to 0.
            int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
            if (secondsRemaining <= 0) {
                secondsRemaining = 0;
            }
            progressHUD.setCountdown(secondsRemaining);
        }

        @Override
        public void onFinish() {
            progressHUD.setCountdown(0);
            // The HUD is only dismissed while it is showing and the activity is not finishing.
            if (progressHUD.isShowing() && !isFinishing()) {
                progressHUD.dismiss();
            }
        }
    };

    /**
     * 1、网关查询防区分配编号
     */
    private void appQueryRFSerach() {
        // Called from push event 69; posts the gateway and node ids, and passes 1 as the message
        // code, so the reply is read by mHandler case 1, which pulls the zone number out of it.
        LogUtil.i("RadioFrequencyActivity/appQueryRFSerach-->" + nodeModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("ag", nodeModel.ApplicationGatewayId)
                .add("an", nodeModel.Id)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppQueryRFSerach, mHandler, 1);
    }

    /**
     * 2、通知服务器防区编号的状态
     *
     * @param State 1：新增防区、2：删除防区
     */
    private void appRFTerminalInform(String State) {
        // Posts the current devNum field, so callers must set it first: onDeleteClick sets it from
        // the tapped terminal before sending "2", and mHandler case 1 sets it from the reply
        // before sending "1". The reply is handled as code 2.
        LogUtil.i("RadioFrequencyActivity/appRFTerminalInform-->" + nodeModel.Id);
        LogUtil.i("RadioFrequencyActivity/appRFTerminalInform-->" + devNum);
        LogUtil.i("RadioFrequencyActivity/appRFTerminalInform-->" + State);
        FormBody formBody = new FormBody.Builder()
                .add("agid", nodeModel.ApplicationGatewayId)
                .add("anid", nodeModel.Id)
                .add("No", String.valueOf(devNum))
                .add("State", State)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppRFTerminalInform, mHandler, 2);
    }

    /**
     * 3、网关主动搜索射频通知
     */
    private void appSearchRF(String qrCode, String newQrCode) {
        // Sent from the add button with the gateway's UniqId and this node's UniqId; its reply
        // (code 0) is only checked for an error, while the search outcome is handled in
        // onEventMainThread.
        LogUtil.i("RadioFrequencyActivity/appSearchRF-->" + qrCode);
        LogUtil.i("RadioFrequencyActivity/appSearchRF-->" + newQrCode);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", newQrCode)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppSearchRF, mHandler, 0);
    }

    /**
     * 4、网关子设备逻辑去绑定/解绑
     *
     * @param State 2：删除设备
     */
    private void appGatewayTerminalInform(String qrCode, String newQrCode, String State) {
        // Unbinds this node from its gateway with State "2"; on a status of 0, mHandler case 4
        // sets deleteNode and closes the screen.
        LogUtil.i("RadioFrequencyActivity/appGatewayTerminalInform-->" + qrCode);
        LogUtil.i("RadioFrequencyActivity/appGatewayTerminalInform-->" + newQrCode);
        LogUtil.i("RadioFrequencyActivity/appGatewayTerminalInform-->" + State);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", newQrCode)
                .add("State", State)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 4);
    }

    private void applicationTerminalDel(String terminalId) {
        // Last step of removing one child: issued by mHandler case 2 after the server accepted the
        // zone removal, and its reply (code 3) drops the entry at mPosition from the local list.
        LogUtil.i("RadioFrequencyActivity/applicationTerminalDel-->" + terminalId);
        OkHttpManager.getInstance().delete(URLSet.url_application_ApplicationTerminalDel + "/" + terminalId, mHandler, 3);
    }

    /**
     * Receives server replies and failures keyed by the code each request method passes, with
     * msg.obj holding the raw JSON text. For codes 0 to 3 a status of 1 means failure and its
     * message is toasted, while code 4 treats any status other than 0 as failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes -1, 5 and 6 raise a toast; -1, a failed delete, also frees mPosition.
                case -1:
                    mPosition = -1;
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "数据获取失败，请稍后再试");
                    break;
                case 5:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
                case 0:
                    String parameter = (String) msg.obj;
                    LogUtil.i("RadioFrequencyActivity/handleMessage1-->" + parameter);
                    // A status of 1 is failure; any other status means the search request was
                    // accepted and nothing more is done here.
                    if (JsonUtil.parseJsonInt(parameter) == 1) {
                        String s = JsonUtil.parseJsonString(parameter);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, s);
                        return;
                    }
                    break;
                case 1:
                    String obj1 = (String) msg.obj;
                    LogUtil.i("RadioFrequencyActivity/handleMessage2-->" + obj1);
                    if (JsonUtil.parseJsonInt(obj1) == 1) {
                        String s = JsonUtil.parseJsonString(obj1);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, s);
                        return;
                    }
                    try {
                        // The "data" value is parsed again as JSON holding an "rf" array, and only
                        // the first entry's DevNum is used. Example: data {"rf":[{"DevNum":3}]}
                        // sets devNum to 3.
                        JSONObject data = new JSONObject((String) msg.obj);
                        String dt = "";
                        if (data.has("data")) {
                            dt = data.getString("data");
                        }
                        if (TextUtils.isEmpty(dt)) {
                            // A missing or empty "data" value ends handling without informing the
                            // server.
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(dt);
                        JSONArray rf = jsonObject.getJSONArray("rf");
                        LogUtil.i("RadioFrequencyActivity/handleMessage-->" + rf.length());
                        // An empty "rf" array throws JSONException here, which the catch below
                        // logs, so devNum keeps its earlier value.
                        JSONObject jsonObject1 = rf.getJSONObject(0);
                        // optInt yields 0 when DevNum is absent.
                        devNum = jsonObject1.optInt("DevNum");
                        // 判断防区号是否存在此设备
                        boolean exist = false;
                        // A zone number already used by a child means the device is known, so the
                        // server is not told again. Example: children numbered 1 and 2 with a
                        // reply of 2 stop here; a reply of 3 goes on to inform the server.
                        List<TerminalModel> childTerminal = nodeModel.ChildTerminal;
                        if (childTerminal != null && childTerminal.size() > 0) {
                            for (TerminalModel terminalModel : childTerminal) {
                                if (terminalModel.No == devNum) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        // 不存在则继续往下走
                        if (exist) {
                            return;
                        }
                        // 置空mPosition，视为新增一个终端
                        mPosition = -1;
                        // The reply is handled as code 2; with mPosition at -1 that case does
                        // nothing after a success, so no terminal is deleted.
                        appRFTerminalInform("1");
                    } catch (JSONException e) {
                        LogUtil.i("RadioFrequencyActivity/JSONException-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String obj2 = (String) msg.obj;
                    LogUtil.i("RadioFrequencyActivity/handleMessage3-->" + obj2);
                    if (JsonUtil.parseJsonInt(obj2) == 1) {
                        // Clearing mPosition on failure releases the lock that onDeleteClick
                        // checks, so another delete can be started.
                        mPosition = -1;
                        String s = JsonUtil.parseJsonString(obj2);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, s);
                        return;
                    }
                    // mPosition takes a value other than -1 only in onDeleteClick, so a value here
                    // means this reply answers a removal ("2") and the matching terminal record is
                    // deleted next.
                    if (mPosition != -1) {
                        try {
                            TerminalModel terminalModel = nodeModel.ChildTerminal.get(mPosition);
                            applicationTerminalDel(terminalModel.Id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    String obj3 = (String) msg.obj;
                    LogUtil.i("RadioFrequencyActivity/handleMessage4-->" + obj3);
                    if (JsonUtil.parseJsonInt(obj3) == 1) {
                        mPosition = -1;
                        String s = JsonUtil.parseJsonString(obj3);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, s);
                        return;
                    }
                    // Sets the shared isRefresh flag, as codes 4 and 7 also do after a server-side
                    // change.
                    MainApplication.getInstance().isRefresh = true;
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                    // Removes the child at the index stored by onDeleteClick, then frees mPosition
                    // and sets MaxNum to the remaining count, e.g. 3 children minus one gives
                    // MaxNum 2.
                    nodeModel.ChildTerminal.remove(mPosition);
                    mPosition = -1;
                    if (nodeModel.ChildTerminal == null) {
                        nodeModel.MaxNum = 0;
                    } else {
                        nodeModel.MaxNum = nodeModel.ChildTerminal.size();
                    }
                    adapter.setNodeModel(nodeModel);
                    break;
                case 4:
                    String parameter1 = (String) msg.obj;
                    LogUtil.i("RadioFrequencyActivity/handleMessage5-->" + parameter1);
                    // Unlike the other cases, any status other than 0 counts as failure here.
                    if (JsonUtil.parseJsonInt(parameter1) != 0) {
                        String s = JsonUtil.parseJsonString(parameter1);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, s);
                        return;
                    }
                    // deleteNode goes into the result Intent under "args2" when backHandler builds
                    // one.
                    deleteNode = true;
                    MainApplication.getInstance().isRefresh = true;
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                    backHandler();
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络异常");
                    break;
                case 7:
                    // Code 7 answers the save request sent from the back dialog and closes the
                    // screen without reading the reply.
                    MainApplication.getInstance().isRefresh = true;
                    backHandler();
                    break;
            }
        }
    };

    /**
     * Only type 1 returns a result: the node under "args1" and deleteNode under "args2"; other
     * types just finish.
     */
    private void backHandler() {
        if (mType == 1) {
            Intent intent = new Intent();
            intent.putExtra("args1", nodeModel);
            intent.putExtra("args2", deleteNode);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Sizes the list to the first row's measured height times the row count, capped at eight rows.
     * Example: rows of 120 px and 5 items give 600 px; 12 items give 8 × 120 = 960 px.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        View lastView = listAdapter.getView(0, null, listView);
        // Measure specs of 0 are unspecified, so the row reports its natural height.
        lastView.measure(0, 0);
        int itemHeight = lastView.getMeasuredHeight();
        int totalCount = listAdapter.getCount();

        FrameLayout.LayoutParams params;
        if (totalCount <= 8) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * totalCount);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 8);
        }
        listView.setLayoutParams(params);
    }

    /**
     * Shown on back when a searched device has not been saved (type 2 with a non-zero DevNum).
     * Cancel keeps the screen, the no-save option leaves at once, and the save option posts a new
     * terminal and closes when reply 7 arrives.
     */
    private void showBackDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();
        TextView contentTv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView saveExitTv = (TextView) dialog.findViewById(R.id.save_exit_tv);
        contentTv.setText("已搜索到的设备尚未保存，是否退出？");
        saveExitTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.no_save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        saveExitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Uses tempAppId when set, else currentAppId, to find the application's place
                // marked First == 1, which becomes the new terminal's area; with no such place
                // nothing is posted and the dialog simply closes.
                String safeAppId = TextUtils.isEmpty(MainApplication.getInstance().tempAppId) ?
                        MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId;

                List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
                for (PlaceModel placeModel : placeModels) {
                    if (placeModel.ApplicationId.equals(safeAppId) && placeModel.First == 1) {
                        LogUtil.i("RadioFrequencyActivity/onClick-->" + placeModel.Id);
                        // The terminal is named after the node plus its zone number, e.g. node
                        // "Door" with DevNum 4 becomes "Door-4", and both picture fields reuse the
                        // node's picture.
                        FormBody formBody = new FormBody.Builder()
                                .add("agid", nodeModel.ApplicationGatewayId)
                                .add("anid", nodeModel.Id)
                                .add("No", String.valueOf(nodeModel.DevNum))
                                .add("Name", nodeModel.NodeName + "-" + nodeModel.DevNum)
                                .add("PicName1", nodeModel.Picture)
                                .add("PicName2", nodeModel.Picture)
                                .add("AreaId", placeModel.Id)
                                .add("Info", "有安防设备报警了，去看看")
                                .build();
                        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppRFTerminalAdd, mHandler, 7);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Confirming looks up the gateway that owns this node and sends the unbind with State "2"; if
     * no gateway in the shared list matches, nothing is sent.
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        messageTV.setText("若删除当前设备，所有绑定到此设备的终端将被删除。");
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
                List<GatewayModel> gatewayModels = MainApplication.getInstance().gatewayModels;
                for (GatewayModel gatewayModel : gatewayModels) {
                    if (gatewayModel.Id.equals(nodeModel.ApplicationGatewayId)) {
                        appGatewayTerminalInform(gatewayModel.UniqId, nodeModel.UniqId, "2");
                        break;
                    }
                }
            }
        });
    }

    private void updateView() {
        try {
            // Picture holds an index into AppConfig.deviceIcons; a non-numeric value or an index
            // out of range falls back to the first icon.
            iconIV.setImageResource(AppConfig.deviceIcons[Integer.valueOf(nodeModel.Picture)]);
        } catch (Exception e) {
            iconIV.setImageResource(AppConfig.deviceIcons[0]);
        }
        nameTV.setText(nodeModel.NodeName);
        // Area text is set only when a place with the node's ApplicationPlaceId exists; otherwise
        // the earlier text stays.
        List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
        for (PlaceModel placeModel : placeModels) {
            if (placeModel.Id.equals(nodeModel.ApplicationPlaceId)) {
                areaTV.setText(String.format(getString(R.string.area_name), placeModel.PlaceName));
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("RadioFrequencyActivity/onActivityResult-->" + requestCode);
        // Request 4096 comes from editing the node itself and copies back only picture, name and
        // place; request 4097 comes from editing a child and merges the returned terminal into the
        // list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4096) {
                NodeModel nodeModel = (NodeModel) data.getSerializableExtra("args1");
                this.nodeModel.Picture = nodeModel.Picture;
                this.nodeModel.NodeName = nodeModel.NodeName;
                this.nodeModel.ApplicationPlaceId = nodeModel.ApplicationPlaceId;
                LogUtil.i("RadioFrequencyActivity/onActivityResult-->" + this.nodeModel);
                LogUtil.i("RadioFrequencyActivity/onActivityResult-->" + nodeModel);
                updateView();
            } else if (requestCode == 4097) {
                // args1 tells how the child was edited, defaulting to 1: 1 appends the terminal, 2
                // replaces the entry with the same Id, and any other value leaves the list
                // unchanged.
                int from = data.getIntExtra("args1", 1);
                TerminalModel terminalModel = (TerminalModel) data.getSerializableExtra("args2");
                LogUtil.i("RadioFrequencyActivity/onActivityResult-->" + from);
                LogUtil.i("RadioFrequencyActivity/onActivityResult-->" + terminalModel);
                if (null == terminalModel) {
                    return;
                }
                List<TerminalModel> childTerminal = this.nodeModel.ChildTerminal;
                // A null list is replaced locally, but only the append branch stores the new list
                // on the node.
                if (null == childTerminal) {
                    childTerminal = new ArrayList<>();
                }
                if (from == 1) {
                    childTerminal.add(terminalModel);
                    this.nodeModel.ChildTerminal = childTerminal;
                } else if (from == 2) {
                    for (int i = 0; i < childTerminal.size(); i++) {
                        TerminalModel item = childTerminal.get(i);
                        if (item.Id.equals(terminalModel.Id)) {
                            childTerminal.set(i, terminalModel);
                            break;
                        }
                    }
                }
                LogUtil.i("RadioFrequencyActivity/onActivityResult-->" + this.nodeModel);
                // Resetting DevNum to 0 means back navigation no longer shows the unsaved-device
                // dialog, since that dialog needs a non-zero DevNum.
                this.nodeModel.DevNum = 0;
                adapter.setNodeModel(this.nodeModel);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_frequency);
        changeStatusBarTextColor(false);

        // args1 selects the entry type: 1 hides the node delete button and makes backHandler
        // return a result, and 2 turns on the unsaved-device check on back.
        mType = getIntent().getIntExtra("args1", 0);
        nodeModel = (NodeModel) getIntent().getSerializableExtra("args2");
        LogUtil.i("RadioFrequencyActivity/onCreate-->" + mType);
        LogUtil.i("RadioFrequencyActivity/onCreate-->" + nodeModel.toString());

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("RadioFrequencyActivity/onClick-->" + mType);
                LogUtil.i("RadioFrequencyActivity/onClick-->" + String.valueOf(nodeModel));
                // A non-zero DevNum here means push event 70 recorded a zone that has not been
                // saved or merged yet, so leaving asks first.
                if (mType == 2 && null != nodeModel && nodeModel.DevNum != 0) {
                    showBackDialog();
                    return;
                }
                backHandler();
            }
        });

        findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs the gateway UniqId found near the end of onCreate; without a
                // matching gateway the button does nothing.
                if (!TextUtils.isEmpty(gatewayMac)) {
                    progressHUD.show();
                    appSearchRF(gatewayMac, nodeModel.UniqId);
                    countDownTimer.start();
                }
            }
        });

        RelativeLayout deviceContainerRel = (RelativeLayout) findViewById(R.id.device_container_rel);
        iconIV = (ImageView) findViewById(R.id.icon_iv);
        nameTV = (TextView) findViewById(R.id.name_tv);
        areaTV = (TextView) findViewById(R.id.area_tv);
        TextView setting_macTV = (TextView) findViewById(R.id.mac_tv);
        setting_macTV.setText(nodeModel.UniqId);

        RecyclerView deviceRV = (RecyclerView) findViewById(R.id.device_rv);
        deviceRV.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration1 itemDecoration = new CommonItemDecoration1(this, 1);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape2));
        deviceRV.addItemDecoration(itemDecoration);

        TextView deleteTV = (TextView) findViewById(R.id.delete_tv);

        // 子设备列表为空时先初始化，并以其数量作为最大编号
        if (nodeModel.ChildTerminal == null) {
            nodeModel.ChildTerminal = new ArrayList<>();
        }
        nodeModel.MaxNum = nodeModel.ChildTerminal.size();
        // 设置所有子设备的删除状态
        for (TerminalModel terminalModel : nodeModel.ChildTerminal) {
            terminalModel.delState = true;
        }

        adapter = new EditDeviceAdapter(this, nodeModel);
        deviceRV.setAdapter(adapter);

        deviceContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the node editor in type 1 with zone number -1; its result comes back as
                // request 4096.
                Intent intent = new Intent(RadioFrequencyActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 1);
                intent.putExtra("args2", nodeModel);
                intent.putExtra("args3", -1);
                startActivityForResult(intent, 4096);
            }
        });

        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("RadioFrequencyActivity/onItemClick-->" + String.valueOf(nodeModel));
                // Uses the tapped child's zone number; a position outside the list throws and
                // falls back to the activity's devNum, with item left null, before opening the
                // child editor as request 4097.
                int devNum;
                TerminalModel item = null;
                try {
                    item = nodeModel.ChildTerminal.get(position);
                    devNum = item.No;
                } catch (Exception e) {
                    devNum = RadioFrequencyActivity.this.devNum;
                }
                Intent intent = new Intent(RadioFrequencyActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 2);
                intent.putExtra("args2", nodeModel);
                intent.putExtra("args3", devNum);
                intent.putExtra("args4", item);
                startActivityForResult(intent, 4097);
            }

            @Override
            public void onSwitchClick(int position) {

            }

            @Override
            public void onLongClick(int position) {

            }

            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("RadioFrequencyActivity/onDeleteClick-->" + position);
                try {
                    // An out-of-range position throws here, before any request is sent.
                    TerminalModel terminalModel = nodeModel.ChildTerminal.get(position);
                    // A delete still awaiting its replies holds mPosition, so this tap waits.
                    if (mPosition != -1) {
                        return;
                    }
                    // Storing the index and zone number before the request lets mHandler case 2
                    // find the terminal to delete and case 3 remove it from the list.
                    mPosition = position;
                    devNum = terminalModel.No;
                    appRFTerminalInform("2");
                } catch (Exception e) {
                    mPosition = -1;
                }
            }
        });

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // The node's gateway is found by Id in the shared gateway list; its UniqId is what the
        // search request sends.
        List<GatewayModel> gatewayModels = MainApplication.getInstance().gatewayModels;
        for (GatewayModel gatewayModel : gatewayModels) {
            if (gatewayModel.Id.equals(nodeModel.ApplicationGatewayId)) {
                gatewayMac = gatewayModel.UniqId;
                break;
            }
        }
        updateView();

        // Type 1 hides the button that deletes the node itself.
        if (mType == 1) {
            deleteTV.setVisibility(View.GONE);
        }

        // Created here but shown only when a search starts.
        progressHUD = LoadingDialog.showCountdownDialog(this, "");

        // Registration lets push events reach onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes messages already queued for mHandler so their cases do not run after the screen
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        LogUtil.i("RadioFrequencyActivity/onEventMainThread-->" + event);
        // Code 69 starts the zone-number query; code 70 with state "1" ends the search: the
        // countdown stops, MaxNum becomes the child count plus one, and sn becomes DevNum.
        // Example: 2 children and sn "5" give MaxNum 3 and DevNum 5.
        if (event.getCode() == 69) {
            appQueryRFSerach();
        } else if (event.getCode() == 70) {
            com.dalleren.zhihuichao.comet.message.Message.Content content = event.getContent();
            if (null == content) {
                return;
            }
            if (content.state.equals("1")) {
                countDownTimer.cancel();
                progressHUD.dismiss();
                nodeModel.MaxNum = nodeModel.ChildTerminal.size() + 1;
                nodeModel.DevNum = Integer.valueOf(content.sn);
                adapter.setNodeModel(nodeModel);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the back icon: an unsaved searched device shows the dialog and consumes the
        // key; otherwise backHandler closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mType == 2 && null != nodeModel && nodeModel.DevNum != 0) {
                showBackDialog();
                return true;
            }
            backHandler();
        }
        return super.onKeyDown(keyCode, event);
    }
}
