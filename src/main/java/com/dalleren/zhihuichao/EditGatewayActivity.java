/*
 * Lets the user bind a new gateway, or edit, unbind and operate the devices of an existing one.
 * Which of these it does depends on whether a GatewayModel arrives in the intent extra "args1".
 * onCreate picks the mode and routes every click to onClick, which opens input dialogs or sends
 * form POSTs through OkHttpManager. Each POST passes mHandler and an integer tag, and
 * handleMessage switches on that tag to parse the JSON reply, update the shared lists in
 * MainApplication and set the activity result. Device commands from the terminal grid either POST
 * or, when onlineControl is off, broadcast Gson-serialized ControlData with the SEND_DATA action.
 * mPosition1 and mCurtainCmd carry the tapped grid row and the last curtain command from the
 * sending call to the tag-21 reply.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.v3.InputDialog;
import com.dalleren.zhihuichao.adapter.DeviceAdapter;
import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.infrared.AirCleanerActivity;
import com.dalleren.zhihuichao.infrared.AirConditionerActivity;
import com.dalleren.zhihuichao.infrared.DVDActivity;
import com.dalleren.zhihuichao.infrared.FanActivity;
import com.dalleren.zhihuichao.infrared.NetboxActivity;
import com.dalleren.zhihuichao.infrared.ProjectorActivity;
import com.dalleren.zhihuichao.infrared.TVBoxActivity;
import com.dalleren.zhihuichao.infrared.TelevisionActivity;
import com.dalleren.zhihuichao.infrared.WaterHeaterActivity;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;
import com.dalleren.zhihuichao.widget.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 设置/修改网关
 */
public class EditGatewayActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Request code given to ScanUtil.startScan from both onClick and onRequestPermissionsResult;
     * onActivityResult reads a scan result only when the returned code equals this value.
     */
    private static final int REQUEST_CODE_SCAN = 200;

    /**
     * Gateway being edited; null means the screen is in bind mode. It is read from the intent in
     * onCreate and replaced by the parsed reply after a successful bind. Update, unbind and
     * terminal queries read its Id and UniqId, so those paths need it non-null.
     */
    private GatewayModel gatewayModel;
    /**
     * Place (area) sent with bind and update. Edit mode starts from
     * gatewayModel.ApplicationPlaceId, bind mode from the current app's place flagged First == 1,
     * and the area picker overwrites it. Bind refuses to send while it is empty.
     */
    private String placeId;
    /**
     * Terminals of this gateway, rebuilt by the tag-3 reply with Sid 0 entries dropped. It stays
     * null until that reply arrives. Positions reported by the device grid index into this list.
     */
    private List<TerminalModel> terminalModels;

    /**
     * Recreated every time the device grid dialog opens; the tag-21 reply pushes the updated list
     * into it so the tapped tile shows its new state.
     */
    private DeviceAdapter deviceAdapter;

    private TextView macTV;
    private TextView nameTV;
    private TextView areaTV;

    /**
     * Grid position of the terminal whose command is waiting for a tag-21 reply, or -1 when none
     * is pending. The handler only changes State while it is not -1 and resets it afterwards, so a
     * reply with no pending tap changes nothing.
     */
    private int mPosition1 = -1;
    /**
     * Last command string given to appCurtainControl. The tag-21 reply copies it into State for
     * Sid 16 and 33. The slider command "4" is skipped there, so dragging the percentage leaves
     * State as it was.
     */
    private String mCurtainCmd;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and replies are handled where views and finish() can be used. Each case
     * matches the tag passed to OkHttpManager.post. Every case except -1 first parses a result
     * code; code 1 toasts the server's message and returns without touching any state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Tag -1 only shows a generic failure toast; no field changes and the screen stays
                // open for another try.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                            getString(R.string.data_acquisition_failed));
                    break;
                case 0:// 绑定网关
                    String data0 = (String) msg.obj;
                    LogUtil.i("EditGatewayActivity/handleMessage1-->" + data0);
                    // On code 1 the bind is refused and the form stays filled in, so the user can
                    // correct the MAC, name or area and press add again.
                    int code0 = JsonUtil.parseJsonInt(data0);
                    if (code0 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data0));
                        return;
                    }
                    // On success the reply's ApplicationGateway object becomes the new
                    // gatewayModel. It is appended to the app-wide gateway list and returned to
                    // the caller under "args1" with RESULT_OK. If parsing yields null, the
                    // activity stays open with no feedback.
                    gatewayModel = JsonUtil.parseDataObject(data0, "ApplicationGateway",
                            new TypeToken<GatewayModel>() {
                            });
                    if (null != gatewayModel) {
                        MainApplication.getInstance().gatewayModels.add(gatewayModel);
                        Intent intent = new Intent();
                        intent.putExtra("args1", gatewayModel);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case 1:// 更新网关
                    String data1 = (String) msg.obj;
                    LogUtil.i("EditGatewayActivity/handleMessage2-->" + data1);
                    int code1 = JsonUtil.parseJsonInt(data1);
                    if (code1 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data1));
                        return;
                    }
                    // The update reply carries no gateway, so the saved name is read back from
                    // nameTV. That name and placeId are written into the entry of the shared list
                    // whose Id matches the edited gateway.
                    String name = nameTV.getText().toString().trim();
                    // The loop variable shadows the field, which is why the comparison names
                    // EditGatewayActivity.this.gatewayModel explicitly; only the first matching Id
                    // is changed.
                    for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels) {
                        if (gatewayModel.Id.equals(EditGatewayActivity.this.gatewayModel.Id)) {
                            gatewayModel.GatewayName = name;
                            gatewayModel.ApplicationPlaceId = placeId;
                            break;
                        }
                    }
                    Intent intent = new Intent();
                    // The caller gets the new name and place id as plain strings under "args1" and
                    // "args2", not a model object as the bind path returns.
                    intent.putExtra("args1", name);
                    intent.putExtra("args2", placeId);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 2:// 删除网关标识
                    String data2 = (String) msg.obj;
                    LogUtil.i("EditGatewayActivity/handleMessage3-->" + data2);
                    int code2 = JsonUtil.parseJsonInt(data2);
                    if (code2 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data2));
                        return;
                    }
                    // Unbind success sets the application's isRefresh flag and removes the current
                    // model from the shared list, then returns RESULT_OK with no data intent.
                    MainApplication.getInstance().isRefresh = true;
                    MainApplication.getInstance().gatewayModels.remove(gatewayModel);
                    EditGatewayActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case 3:// 获取终端设备
                    String data3 = (String) msg.obj;
                    LogUtil.i("EditGatewayActivity/handleMessage4-->" + data3);
                    int code3 = JsonUtil.parseJsonInt(data3);
                    if (code3 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data3));
                        return;
                    }
                    // The terminal list is rebuilt from scratch on each reply. For example, a
                    // reply with Sids 0, 8 and 13 leaves two entries, and a null or empty reply
                    // leaves a non-null empty list.
                    List<TerminalModel> terminalModelList = JsonUtil.parseDataObject(data3,
                            "ApplicationTerminal", new TypeToken<List<TerminalModel>>() {
                            });
                    terminalModels = new ArrayList<>();
                    if (null != terminalModelList && terminalModelList.size() > 0) {
                        for (TerminalModel terminalModel : terminalModelList) {
                            if (terminalModel.Sid == 0) {
                                continue;
                            }
                            terminalModels.add(terminalModel);
                        }
                    }
                    break;
                case 21:
                    // Tag 21 is shared by every device command sent over HTTP: appLampControl,
                    // appSocketControl, appCurtainControl and songMuControl. The new state is
                    // applied locally by Sid rather than read from the reply.
                    String data21 = (String) msg.obj;
                    LogUtil.i("EditGatewayActivity/handleMessage21-->" + data21);
                    int code21 = JsonUtil.parseJsonInt(data21);
                    if (code21 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data21));
                        return;
                    }
                    if (mPosition1 != -1) {
                        // deviceAdapter is never null here, because mPosition1 is only set from
                        // the grid dialog that creates it.
                        TerminalModel terminalModel = terminalModels.get(mPosition1);
                        switch (terminalModel.Sid) {
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Sid 8 to 11 toggle: a State of 1 becomes 2 and any other value
                                // becomes 1, matching the command chosen in the grid click.
                                terminalModel.State = (terminalModel.State == 1?2:1);
                                break;
                            case 16:
                            case 33:// 窗帘
                                // Curtains take State straight from the sent command. For example,
                                // cmd "1" sets State 1 and a Sid 33 close with "12" sets 12, which
                                // the dialog later shows as closed. A null or slider command
                                // leaves State unchanged.
                                if (mCurtainCmd != null && !"4".equals(mCurtainCmd)) {
                                    terminalModel.State = Integer.parseInt(mCurtainCmd);
                                }
                                break;
                            case 17:
                                // Sid 17 returns to State 0 after its single command, and Sid 36
                                // is always set to 4 whatever command was sent.
                                terminalModel.State = 0;
                                break;
                            case 36:
                                terminalModel.State = 4;
                                break;
                            case 13:
                            case 14:
                                // Sid 13 and 14 use the same 1/2 toggle as lamps.
                                if (terminalModel.State == 1) {
                                    terminalModel.State = 2;
                                } else {
                                    terminalModel.State = 1;
                                }
                                break;
                        }
                        // The list is pushed back into the adapter before the pending position is
                        // cleared, so the tapped tile redraws with its new State.
                        deviceAdapter.setTerminalModels(terminalModels);
                        mPosition1 = -1;
                    }
                    break;
            }
        }
    };

    /**
     * Decides between edit mode and bind mode from the "args1" extra, fills the form, then wires
     * the click listeners. The MAC row listener is only set when binding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gateway);
        ImageView backIV = findViewById(R.id.back_iv);
        ImageView scanIV = findViewById(R.id.scan_iv);
        TextView saveTV = findViewById(R.id.save_tv);
        RelativeLayout macRL = findViewById(R.id.mac_container_rel);
        RelativeLayout nameRL = findViewById(R.id.name_container_rel);
        RelativeLayout areaRL = findViewById(R.id.area_container_rel);
        RelativeLayout deviceRL = findViewById(R.id.device_container_rel);
        Button addBtn = findViewById(R.id.add_btn);
        Button deleteBtn = findViewById(R.id.delete_btn);
        TextView titleTV = findViewById(R.id.title_tv);
        macTV = findViewById(R.id.mac_tv);
        nameTV = findViewById(R.id.name_tv);
        areaTV = findViewById(R.id.area_tv);
        // A present extra selects edit mode: scan and add are hidden, save and delete are shown,
        // and the MAC row becomes read-only further down.
        gatewayModel = (GatewayModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("EditGatewayActivity/onCreate-->" + gatewayModel);
        if (null != gatewayModel) {
            scanIV.setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
            saveTV.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            titleTV.setText("编辑网关");

            macTV.setText(gatewayModel.UniqId);
            nameTV.setText(gatewayModel.GatewayName);
            placeId = gatewayModel.ApplicationPlaceId;
            // The area label comes from scanning placeModels for the stored place id; if nothing
            // matches, the label keeps its layout text while placeId still holds the id.
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.Id.equals(placeId)) {
                    areaTV.setText(placeModel.PlaceName);
                    break;
                }
            }
            // Terminals are fetched right away so the device row can open the grid once the tag-3
            // reply has arrived; tapping the row earlier only shows the empty toast.
            applicationTerminalQuery();
        } else {
            // Bind mode: a non-empty tempAppId wins over currentAppId. The default area is the
            // first place of that app flagged First == 1, and placeId stays null when no place is
            // flagged.
            String appId = (TextUtils.isEmpty(MainApplication.getInstance().tempAppId) ?
                    MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId);
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.ApplicationId.equals(appId) && placeModel.First == 1) {
                    placeId = placeModel.Id;
                    break;
                }
            }
        }
        LogUtil.i("EditGatewayActivity/onCreate-->" + placeId);

        backIV.setOnClickListener(this);
        scanIV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        // An existing gateway's MAC cannot be edited; only a gateway being bound gets the MAC
        // input dialog.
        if (null == gatewayModel) {
            macRL.setOnClickListener(this);
        }
        nameRL.setOnClickListener(this);
        areaRL.setOnClickListener(this);
        deviceRL.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    /**
     * Handles only the scan request. The HmsScan parcel under "SCAN_RESULT" supplies
     * originalValue, which replaces the MAC field. A null data intent returns early without any
     * change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("EditGatewayActivity/onActivityResult-->" + requestCode);
        if (null == data) {
            return;
        }
        if (requestCode == REQUEST_CODE_SCAN) {
            String data1 = "" + ((HmsScan) data.getParcelableExtra("SCAN_RESULT")).originalValue;
            LogUtil.d("qrcode=" + data1);
            macTV.setText(data1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued on mHandler, so handleMessage cannot update views or call
        // finish after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Checks the form in a fixed order: app id, MAC, name, then area. It toasts the first missing
     * field and stops, then posts the bind with reply tag 0.
     */
    private void appGatewayBind() {
        String qrcode = macTV.getText().toString().trim();
        String gname = nameTV.getText().toString().trim();
        String appId = (TextUtils.isEmpty(MainApplication.getInstance().tempAppId) ?
                MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId);
        LogUtil.i("EditGatewayActivity/appGatewayBind-->" + qrcode);
        LogUtil.i("EditGatewayActivity/appGatewayBind-->" + gname);
        LogUtil.i("EditGatewayActivity/appGatewayBind-->" + placeId);
        LogUtil.i("EditGatewayActivity/appGatewayBind-->" + appId);

        // A missing app id returns silently with no toast, because the user cannot fix it on this
        // screen.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (TextUtils.isEmpty(qrcode)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请填写网关Mac地址");
            return;
        }
        if (TextUtils.isEmpty(gname)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请设置网关名称");
            return;
        }
        if (TextUtils.isEmpty(placeId)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请选择区域");
            return;
        }
        // IsPrimary is always "0" with an empty PrimaryId, so this screen binds every gateway as a
        // non-primary one.
        RequestBody requestBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("PlaceId", placeId)
                .add("QrCode", qrcode)
                .add("IsPrimary", "0")
                .add("PrimaryId", "")
                .add("Gname", gname)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_bindnet_AppGatewayBind, mHandler, 0);
    }

    // 更新网关
    private void appGatewayUpadte() {
        // Only the name is checked; placeId is sent as it stands. gatewayModel must be non-null,
        // and the save button is made visible only in edit mode. The reply arrives as tag 1.
        String gname = nameTV.getText().toString().trim();
        if (TextUtils.isEmpty(gname)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                    "请设置网关名称");
            return;
        }
        LogUtil.i("EditGatewayActivity/appGatewayUpadte-->" + gname);
        LogUtil.i("EditGatewayActivity/appGatewayUpadte-->" + placeId);
        RequestBody requestBody = new FormBody.Builder()
                .add("Id", gatewayModel.Id)
                .add("Gname", gname)
                .add("PlaceId", placeId)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_bindnet_AppGatewayUpadte, mHandler, 1);
    }

    private void appGatewayUnbindInform() {
        // The gateway is identified by its UniqId, the value shown in the MAC field, sent as
        // QrCode. Only the confirmed delete dialog calls this, and the reply is tag 2.
        LogUtil.i("EditGatewayActivity/appGatewayUnbindInform-->" + gatewayModel.UniqId);
        RequestBody requestBody = new FormBody.Builder()
                .add("QrCode", gatewayModel.UniqId)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_bindnet_AppGatewayUnbindInform, mHandler, 2);
    }

    private void applicationTerminalQuery() {
        // Lists terminals by the gateway's Id; the reply arrives as tag 3 and fills
        // terminalModels.
        RequestBody requestBody = new FormBody.Builder()
                .add("ApplicationGatewayId", gatewayModel.Id)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_application_ApplicationTerminalQuery, mHandler, 3);
    }

    // 窗帘控制
    private void appCurtainControl(String qrcode, String uniqId, String cmd, String percent, String terminalId, String sid) {
        // An empty gateway code becomes "0" before either the HTTP or the broadcast path uses it.
        qrcode = TextUtils.isEmpty(qrcode) ? "0" : qrcode;
        // Stored before sending so the tag-21 reply can apply the matching State.
        mCurtainCmd = cmd;
        LogUtil.i("EditGatewayActivity/appCurtainControl-->" + qrcode);
        LogUtil.i("EditGatewayActivity/appCurtainControl-->" + uniqId);
        LogUtil.i("EditGatewayActivity/appCurtainControl-->" + cmd);
        LogUtil.i("EditGatewayActivity/appCurtainControl-->" + percent);
        // onlineControl chooses between an HTTP post answered as tag 21 and a broadcast of
        // ControlData JSON. The broadcast path does not pass mHandler, so the local State update
        // only follows the HTTP path.
        if (MainApplication.getInstance().onlineControl) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("QrCode", qrcode)
                    .add("NodeQrCode", uniqId)
                    .add("Cmd", cmd)
                    .add("Percent", percent)
                    .add("TerminalId", terminalId)
                    .add("Sid", sid)
                    .build();
            OkHttpManager.getInstance().post(requestBody, URLSet.url_smartcontrol_AppCurtainControl, mHandler, 21);
        } else {
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = qrcode;
            controlData.node = uniqId;
            controlData.cmdType = "77";
            controlData.cmd = cmd;
            // sn is "1" when the numeric cmd is below 20 and "2" otherwise. For example, "11"
            // gives 1, "21" gives 2, and the commands "1" to "4" give 1. Integer.valueOf throws on
            // a non-numeric cmd.
            controlData.sn = (Integer.valueOf(cmd) < 20 ? "1" : "2");
            controlData.percent = percent;
            controlData.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            sendBroadcast(intent);
        }
    }

    // 开关控制
    private void appSocketControl(String qrcode, String uniqId, String cmd, String terminalId) {
        LogUtil.i("EditGatewayActivity/appSocketControl-->" + cmd);
        // Same online/broadcast split as the curtain call. The broadcast carries cmdType "74", a
        // fixed sn of "1" and empty percent and rgb.
        if (MainApplication.getInstance().onlineControl) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("QrCode", qrcode)
                    .add("NodeQrCode", uniqId)
                    .add("Cmd", cmd)
                    .add("TerminalId", terminalId)
                    .build();
            OkHttpManager.getInstance().post(requestBody, URLSet.url_smartcontrol_AppSocketControl, mHandler, 21);
        } else {
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = qrcode;
            controlData.node = uniqId;
            controlData.cmdType = "74";
            controlData.cmd = cmd;
            controlData.sn = "1";
            controlData.percent = "";
            controlData.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            sendBroadcast(intent);
        }
    }

    // 调光灯控制
    private void appLampControl(String qrcode, String uniqId, String no, String cmd, String percent, String rgb,
                                String terminalId, int sid) {
        LogUtil.i("EditGatewayActivity/appLampControl-->" + qrcode);
        LogUtil.i("EditGatewayActivity/appLampControl-->" + uniqId);
        LogUtil.i("EditGatewayActivity/appLampControl-->" + no);
        LogUtil.i("EditGatewayActivity/appLampControl-->" + cmd);
        LogUtil.i("EditGatewayActivity/appLampControl-->" + percent);
        LogUtil.i("EditGatewayActivity/appLampControl-->" + rgb);
        // Parameters are adjusted by Sid before sending. Sid 7 gets the default rgb when rgb is
        // empty. Sid 8 and 29 always send no "2". Sid 9 and 30 keep "1" and turn any other value
        // into "3", so Sid 9 with no "2" sends "3".
        if (sid == 7) {// 彩色灯
            if (TextUtils.isEmpty(rgb)) {
                rgb = "00FF7D";// 默认绿色
            }
        } else if (sid == 8 || sid == 29) {
            no = "2";
        } else if (sid == 9 || sid == 30) {
            if (no.equals("1")) {
                no = "1";
            } else {
                no = "3";
            }
        }
        // Online sends CmdType "62" with a zero delay. The offline broadcast uses mode 1, while
        // the curtain and switch broadcasts use mode 0.
        if (MainApplication.getInstance().onlineControl) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("QrCode", qrcode)
                    .add("NodeQrCode", uniqId)
                    .add("Sn", no)
                    .add("TerminalId", terminalId)
                    .add("CmdType", "62")
                    .add("Cmd", cmd)
                    .add("Delayed", "00:00:00")
                    .add("Percent", percent)
                    .add("Rgb", rgb)
                    .build();
            OkHttpManager.getInstance().post(requestBody, URLSet.url_smartcontrol_AppLampControl, mHandler, 21);
        } else {
            ControlData controlData = new ControlData();
            controlData.mode = 1;
            controlData.gateway = qrcode;
            controlData.node = uniqId;
            controlData.cmdType = "62";
            controlData.cmd = cmd;
            controlData.sn = no;
            controlData.percent = percent;
            controlData.rgb = rgb;
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            sendBroadcast(intent);
        }
    }

    /**
     * Always posts, with no offline branch; the reply shares tag 21, where Sid 17 resets State to
     * 0.
     */
    private void songMuControl(String qrcode, String uniqId, String cmd, String terminalId) {
        LogUtil.i("EditGatewayActivity/songMuControl-->" + qrcode);
        LogUtil.i("EditGatewayActivity/songMuControl-->" + uniqId);
        LogUtil.i("EditGatewayActivity/songMuControl-->" + cmd);
        RequestBody requestBody = new FormBody.Builder()
                .add("QrCode", qrcode)
                .add("NodeQrCode", uniqId)
                .add("TerminalId", terminalId)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_door_SongMuControl, mHandler, 21);
    }

    // 开门
    private void doorUserOpen(String mac) {
        // Sends the node code as Mac together with the logged-in user's uid. The grid click does
        // not set mPosition1 for this call, so no tile State changes after it.
        UserInfo userInfo = MainApplication.getInstance().getUserInfo();
        LogUtil.i("EditGatewayActivity/doorUserOpen-->" + mac);
        LogUtil.i("EditGatewayActivity/doorUserOpen-->" + userInfo);
        RequestBody requestBody = new FormBody.Builder()
                .add("Mac", mac)
                .add("Uid", userInfo.uid)// 用户ID
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_door_DoorUserOpen, mHandler);
    }

    @Override
    public void onClick(View v) {
        // Each tappable control on the screen is handled here; rows hidden by onCreate never reach
        // their case.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.scan_iv:// 打开二维码扫描
                // Without camera permission, the permission is requested with code 11 and the scan
                // starts later from onRequestPermissionsResult. With permission, the scan starts
                // at once with the same request code.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
                } else {
                    HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
                    ScanUtil.startScan(this, REQUEST_CODE_SCAN, creator.setHmsScanTypes(0).create());
                }
                break;
            case R.id.save_tv:
                // Save runs the update call only; the name and area edited in their dialogs are
                // not sent before this.
                appGatewayUpadte();
                break;
            case R.id.name_container_rel:
                showEditNameDialog();
                break;
            case R.id.area_container_rel:
                showSelectIconDialog(5);
                break;
            case R.id.mac_container_rel:
                showEditMacDialog();
                break;
            case R.id.add_btn:
                // Repeated fast taps are rejected so a double tap cannot send two bind requests.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                appGatewayBind();
                break;
            case R.id.delete_btn:
                showDeleteDialog();
                break;
            case R.id.device_container_rel:
                // terminalModels is null before the tag-3 reply and empty when the reply listed no
                // terminal with a non-zero Sid; both cases show the same toast.
                if (null == terminalModels || (null != terminalModels && terminalModels.size() == 0)) {
                    ToastUtil.showCenterToast(this, "此网关还未添加终端设备");
                } else {
                    showDeviceDialog();
                }
                break;
        }
    }

    /**
     * Three mutually exclusive checkboxes and a percentage slider. Sid 33 hides the slider and
     * sends per-unit commands: unit no 1 sends 11/10/12 for open/stop/close, any other no sends
     * 21/20/22. Other Sids send 1/2/3.
     */
    private void showCurtainControlDialog(String qrcode, String uniqId, String terminalId, int sid, int no, int percent, int state) {
        CardView cv = (CardView) LayoutInflater.from(this).inflate(R.layout.curtain_control_dialog_cv, null);
        CheckBox openCB = cv.findViewById(R.id.open_cb);
        CheckBox stopCB = cv.findViewById(R.id.stop_cb);
        CheckBox closeCB = cv.findViewById(R.id.close_cb);
        AppCompatSeekBar percentSB = cv.findViewById(R.id.percent_sb);
        View separateView1 = cv.findViewById(R.id.separate_view1);
        View separateView2 = cv.findViewById(R.id.separate_view2);
        if (sid == 33) {
            separateView1.setVisibility(View.GONE);
            percentSB.setVisibility(View.GONE);
            separateView2.setVisibility(View.VISIBLE);
        }
        // Pre-checks the box for the current State: 1, 11, 21 open; 2, 10, 20 stop; 3, 12, 22
        // close. Other values, such as 4 set for Sid 36, check none. This runs before the
        // listeners are attached, so pre-checking sends nothing.
        if (state == 1 || state == 11 || state == 21) {
            openCB.setChecked(true);
        } else if (state == 2 || state == 10 || state == 20) {
            stopCB.setChecked(true);
        } else if (state == 3 || state == 12 || state == 22) {
            closeCB.setChecked(true);
        }
        percentSB.setProgress(percent);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cv);
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        openCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other two boxes fires their listeners with isChecked false,
                    // which they ignore, so each tap sends one command. Tapping an already checked
                    // box unchecks it and sends nothing.
                    stopCB.setChecked(false);
                    closeCB.setChecked(false);
                    if (sid == 33) {
                        appCurtainControl(qrcode, uniqId, (no == 1 ? "11" : "21"),
                                String.valueOf(percentSB.getProgress()), terminalId, String.valueOf(sid));
                    } else {
                        appCurtainControl(qrcode, uniqId, "1",
                                String.valueOf(percentSB.getProgress()), terminalId, String.valueOf(sid));
                    }
                }
            }
        });
        stopCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openCB.setChecked(false);
                    closeCB.setChecked(false);
                    // The slider's current progress goes with every checkbox command, even for Sid
                    // 33 where the slider is hidden and keeps the State's initial percent.
                    if (sid == 33) {
                        appCurtainControl(qrcode, uniqId, (no == 1 ? "10" : "20"),
                                String.valueOf(percentSB.getProgress()), terminalId, String.valueOf(sid));
                    } else {
                        appCurtainControl(qrcode, uniqId, "2",
                                String.valueOf(percentSB.getProgress()), terminalId, String.valueOf(sid));
                    }
                }
            }
        });
        closeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openCB.setChecked(false);
                    stopCB.setChecked(false);
                    if (sid == 33) {
                        appCurtainControl(qrcode, uniqId, (no == 1 ? "12" : "22"),
                                String.valueOf(percentSB.getProgress()), terminalId, String.valueOf(sid));
                    } else {
                        appCurtainControl(qrcode, uniqId, "3",
                                String.valueOf(percentSB.getProgress()), terminalId, String.valueOf(sid));
                    }
                }
            }
        });
        percentSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Command "4" with the new percent is sent only when the drag ends, not on every
            // progress step, so one drag sends one request.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                appCurtainControl(qrcode, uniqId, "4",
                        String.valueOf(seekBar.getProgress()), terminalId, String.valueOf(sid));
            }
        });
    }

    // 修改名称
    private void showEditNameDialog() {
        // Empty input or more than 12 characters shows a toast and returns true; a 13-character
        // name is rejected. Valid input only updates nameTV and returns false; the name reaches
        // the server later through bind or save.
        InputDialog.show(this, "网关名称", "请输入网关名称", "确定", "取消").setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v, String inputStr) {
                if (TextUtils.isEmpty(inputStr)) {
                    ToastUtils.showLong("网关名称不能为空");
                    return true;
                } else if (inputStr.length() > 12) {
                    ToastUtils.showLong("网关名称不能超过12位字符");
                    return true;
                }
                nameTV.setText(inputStr);
                return false;
            }
        });
    }

    // 修改Mac地址
    private void showEditMacDialog() {
        InputDialog.show(this, "网关MAC地址", "请输入网关MAC地址", "确定", "取消").setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v, String inputStr) {
                // Only emptiness is checked; any non-empty text becomes the MAC that
                // appGatewayBind sends as QrCode.
                if (TextUtils.isEmpty(inputStr)) {
                    ToastUtils.showLong("输入值不能为空");
                    return true;
                }
                macTV.setText(inputStr);
                return false;
            }
        });
    }

    private void showDeleteDialog() {
        // The dialog cannot be cancelled, so only its two buttons close it. Confirm dismisses
        // before sending the unbind request, whose tag-2 reply finishes the activity on success.
        BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false)
                .show();

        TextView messageTV = dialog.findViewById(R.id.message_tv);
        messageTV.setText("是否删除网关?");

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
                appGatewayUnbindInform();
            }
        });
    }

    private void showDeviceDialog() {
        // Bottom sheet at full screen width and half screen height holding a three-column grid. A
        // new DeviceAdapter is stored in the field each time so tag-21 replies refresh the grid
        // that is showing.
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.icon_rv);
        deviceAdapter = new DeviceAdapter(this, terminalModels);
        recyclerView.setAdapter(deviceAdapter);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        deviceAdapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("EditGatewayActivity/onItemClick-->" + position);
                // Routes by Sid. 7 opens the dimming screen; 8–11 go to appLampControl and 13–14
                // to appSocketControl. 12 and 19–21 are refused, 15 opens a screen by DeviceType,
                // and 16/33/36 open the curtain dialog. 17 and 18 send one-shot commands; any
                // other Sid does nothing.
                TerminalModel terminalModel = terminalModels.get(position);
                switch (terminalModel.Sid) {
                    case 7:// 彩灯
                        Intent intent = new Intent(EditGatewayActivity.this, DimmingLightsActivity.class);
                        intent.putExtra("args1", 1);
                        intent.putExtra("args2", terminalModel);
                        startActivity(intent);
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        mPosition1 = position;
                        // Sends cmd "1" when State is 2 and "2" otherwise, with percent "0" and
                        // empty rgb. The tag-21 reply then flips State between 1 and 2.
                        appLampControl(terminalModel.Qrode, terminalModel.NodeQrode, String.valueOf(terminalModel.No),
                                (terminalModel.State == 2?"1":"2"),"0", "", terminalModel.Id, terminalModel.Sid);
                        break;
                    case 13:
                    case 14:
                        mPosition1 = position;
                        // The Sid 28 test never matches inside this case, so the gateway code is
                        // always terminalModel.Qrode.
                        appSocketControl((terminalModel.Sid == 28?"0":terminalModel.Qrode), terminalModel.NodeQrode,
                                (terminalModel.State == 2?"1":"2"), terminalModel.Id);
                        break;
                    case 12:
                    case 19:
                    case 20:
                    case 21:
                        ToastUtil.showCenterToast(EditGatewayActivity.this, "此设备不可操作");
                        break;
                    case 15:
                        // DeviceType 9, and any value not listed, opens nothing.
                        switch (terminalModel.DeviceType) {
                            case 1:// 智慧网盒
                                Intent intent1 = new Intent(EditGatewayActivity.this, NetboxActivity.class);
                                intent1.putExtra("args1", terminalModel);
                                startActivity(intent1);
                                break;
                            case 2:// 空气净化器
                                Intent intent2 = new Intent(EditGatewayActivity.this, AirCleanerActivity.class);
                                intent2.putExtra("args1", terminalModel);
                                startActivity(intent2);
                                break;
                            case 3:// 投影仪
                                Intent intent3 = new Intent(EditGatewayActivity.this, ProjectorActivity.class);
                                intent3.putExtra("args1", terminalModel);
                                startActivity(intent3);
                                break;
                            case 4:// 电风扇
                                Intent intent4 = new Intent(EditGatewayActivity.this, FanActivity.class);
                                intent4.putExtra("args1", terminalModel);
                                startActivity(intent4);
                                break;
                            case 5:// 网络电视盒子
                                Intent intent5 = new Intent(EditGatewayActivity.this, TVBoxActivity.class);
                                intent5.putExtra("args1", terminalModel);
                                startActivity(intent5);
                                break;
                            case 6:// 电视机
                                Intent intent6 = new Intent(EditGatewayActivity.this, TelevisionActivity.class);
                                intent6.putExtra("args1", terminalModel);
                                startActivity(intent6);
                                break;
                            case 7:// 影碟机
                                Intent intent7 = new Intent(EditGatewayActivity.this, DVDActivity.class);
                                intent7.putExtra("args1", terminalModel);
                                startActivity(intent7);
                                break;
                            case 8:// 热水器
                                Intent intent8 = new Intent(EditGatewayActivity.this, WaterHeaterActivity.class);
                                intent8.putExtra("args1", terminalModel);
                                startActivity(intent8);
                                break;
                            case 10:// 空调
                                Intent intent10 = new Intent(EditGatewayActivity.this, AirConditionerActivity.class);
                                intent10.putExtra("args1", terminalModel);
                                startActivity(intent10);
                                break;
                        }
                        break;
                    case 16:
                    case 33:// 窗帘
                    case 36:
                        // mPosition1 is set when the dialog opens, so whichever curtain command is
                        // sent first updates this row's State.
                        mPosition1 = position;
                        showCurtainControlDialog(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.Id,
                                terminalModel.Sid, terminalModel.No, terminalModel.Percent, terminalModel.State);
                        break;
                    case 17:
                        mPosition1 = position;
                        songMuControl(terminalModel.Qrode, terminalModel.NodeQrode, "1", terminalModel.Id);
                        break;
                    case 18:
                        doorUserOpen(terminalModel.NodeQrode);
                        break;
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Same bottom-sheet sizing as the area picker: full screen width, half screen height,
        // anchored to the bottom edge.
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        layoutParams.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    // 选择区域
    private void showSelectIconDialog(int type) {
        // Only called with type 5 here, so the four-column grid branch is used and no divider is
        // added; type 1 would give a vertical list with a divider.
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.icon_rv);
        IconAdapter adapter = new IconAdapter(type);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = (type == 1?new LinearLayoutManager(this):
                new GridLayoutManager(this, 4));
        recyclerView.setLayoutManager(layoutManager);
        if (type == 1) {
            CommonItemDecoration decoration = new CommonItemDecoration(this, 1);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape);
            decoration.setDrawable(drawable);
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // The tapped position indexes placeModels directly, so IconAdapter must list
                // places in the same order as that list. Picking an area only changes the form
                // until bind or save sends it.
                placeId = MainApplication.getInstance().placeModels.get(position).Id;
                areaTV.setText(MainApplication.getInstance().placeModels.get(position).PlaceName);
            }

            @Override
            public void onLongClick(int position) {
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        layoutParams.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles request code 11 from the scan button; when granted, it starts the same scan as
        // the already-granted path. The try covers an empty grantResults array, which an
        // interrupted request returns and which would otherwise throw on index 0.
        if (requestCode == 11) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
                    ScanUtil.startScan(this, REQUEST_CODE_SCAN, creator.setHmsScanTypes(0).create());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
