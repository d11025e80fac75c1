/*
 * Runs an infrared remote-control screen for a set-top box, whose buttons send key codes either
 * over HTTP or, when online control is off, as a broadcast carrying JSON. Every HTTP request goes
 * through OkHttpManager with mHandler and a message code, and handleMessage switches on that code:
 * 0 control, 1 learn, 2 query, 3 update state, 4 delete, 6 learn test; -1 shows a failure toast
 * and -2 is the learning timeout. Learning runs in a fixed order: a learn request stores the
 * returned code, a PushEvent with code 81 triggers a test send, and the result dialog then saves,
 * deletes, or deletes and relearns that code. The dialogs and the handler share studyCodes,
 * studyCode, delPosition, retry and control, and a 30-second -2 message bounds each learning
 * attempt.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.StudyLoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlNonAirData;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 机顶盒控制界面
 */
public class NetboxActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Terminal whose gateway, node and id fields fill the requests; read from the "args1" extra in
     * onCreate.
     */
    private TerminalModel terminalModel;
    /**
     * Learned keys, in the same order as the first cells of the "more" sheet grid. Case 2 replaces
     * the whole list, case 1 appends to it and case 4 removes from it.
     */
    private List<InfraredStudyCode> studyCodes;
    /**
     * Loading dialog created once in onCreate. irCommonStudy shows it, and the timeout or a
     * successful learn test closes it.
     */
    private KProgressHUD mDialog;
    /**
     * Set only by the retry button in the result dialog. Case 4 consumes it to relearn the deleted
     * key, and a failed delete clears it.
     */
    private boolean retry = false; // 是否重试学习
    /**
     * Code returned by the latest learn request. irCommonStudy sets it back to null, so until case
     * 1 parses a response the push event is ignored and no earlier code can be tested.
     */
    private InfraredStudyCode studyCode;
    /**
     * True when the test send comes from tapping a learned key in the sheet, false when it comes
     * from the push event. Only the false case makes case 6 end the wait and open the result
     * dialog.
     */
    private boolean control = false; //点击学习菜单
    /**
     * Power toggle state, flipped after every power press whether or not the send worked. It
     * starts false, so the first press sends flag 1.
     */
    private boolean open = false;  // 开:true, 关:false
    /**
     * Labels for the "more" sheet: the KeyName of each studyCodes entry, in order, with "自定义" as
     * the last cell. It is rebuilt each time the sheet opens.
     */
    private List<String> keys;
    /**
     * Index into studyCodes that irCommonStudyDel and case 4 act on. It is -1 when
     * studyCodes.indexOf finds no matching entry.
     */
    private int delPosition = -1; // 记录要删除的位置
    /**
     * Sent as "Flag" with each learn request. The only value this class assigns is 0, set again
     * just before each learn started from the name dialog.
     */
    private int flag = 0;
    /**
     * Name and key of the current learning attempt, kept so that retry can learn the same key
     * again when no entry was created for it.
     */
    private String studyKeyName; // 本次学习的按键名称
    private int studyKey; // 本次学习的按键值

    /**
     * Constructed without a Looper, so it runs on the thread that builds the activity, the main
     * thread. OkHttpManager delivers each response here with the code given at the call site.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result;
            // In every response case, when JsonUtil.parseJsonInt returns 1 the server message is
            // shown as a toast and the case returns before changing any state.
            switch (msg.what) {
                case -2: // 学习超时
                    // The timeout closes the loading dialog first and then opens the failure
                    // version of the result dialog, which offers only cancel and retry.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;
                case -1: // 返回错误
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                            getString(R.string.data_acquisition_failed));
                    break;
                case 0: // 控制红外操作
                    result = (String) msg.obj;
                    LogUtil.i("NetboxActivity/handleMessage1-->" + result);
                    // Case 0 only reports failures; a successful key press changes nothing on
                    // screen.
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    break;
                case 1: // 通用红外学习
                    result = (String) msg.obj;
                    LogUtil.i("NetboxActivity/handleMessage2-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    // The parsed code becomes the current studyCode and is also appended, so the
                    // result dialog can find it later with indexOf. If parsing gives null, nothing
                    // is appended and the push event stays ignored for this attempt.
                    studyCode = JsonUtil.parseDataObject(result, "IrCommonStudyData",
                            new TypeToken<InfraredStudyCode>() {
                            });
                    if (studyCode != null) {
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }
                        studyCodes.add(studyCode);
                    }
                    break;
                case 2: // 查询通用红外学习
                    result = (String) msg.obj;
                    LogUtil.i("NetboxActivity/handleMessage3-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    // Replaces the whole list with the server's records. A null result becomes an
                    // empty list so later size, get and indexOf calls still work.
                    studyCodes = JsonUtil.parseDataObject(result, "IrCommonStudy",
                            new TypeToken<List<InfraredStudyCode>>() {
                            });
                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }
                    for (InfraredStudyCode studyCode : studyCodes) {
                        LogUtil.i("NetboxActivity/handleMessage-->" + studyCode.toString());
                    }
                    break;
                case 3: // 修改已学习按键状态
                    result = (String) msg.obj;
                    LogUtil.i("NetboxActivity/handleMessage4-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    // Runs after "完成" marks the key as saved. Removing the pending timeout keeps a
                    // failure dialog from appearing for a key that was already kept.
                    mHandler.removeMessages(-2);  // 取消学习超时
                    break;
                case 4: // 删除通用红外学习
                    result = (String) msg.obj;
                    LogUtil.i("NetboxActivity/handleMessage6-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        retry = false;
                        return;
                    }
                    // The entry is read before it is removed because relearning needs its KeyName
                    // and Key. Example: delPosition 2 holding KeyName "A" and Key "5" with retry
                    // set calls irCommonStudy("A", 5), then removes index 2. The new code from
                    // that learn is appended later, when its case 1 response arrives.
                    InfraredStudyCode code = studyCodes.get(delPosition);
                    if (retry) {
                        retry = false;
                        // 重试:重新学习该按键
                        irCommonStudy(code.KeyName, Integer.valueOf(code.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                "学习按键删除成功");
                    }
                    // 删除对应的数据
                    studyCodes.remove(delPosition);
                    break;
                case 6: // 学习控制测试
                    result = (String) msg.obj;
                    LogUtil.i("NetboxActivity/handleMessage7-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(result));
                        return;
                    }
                    // When the test came from the push event, the wait ends and the user is asked
                    // whether the device responded. When it came from a sheet tap, the send is all
                    // that happens.
                    if (!control) {
                        mHandler.removeMessages(-2);  // 取消学习超时
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        showStudyResultDialog(true);
                    }
                    break;
            }
        }
    };

    /**
     * 通用红外学习(学习的情况下)
     */
    private void irCommonStudy(String keyName, int key) {
        // Shows the wait, schedules the timeout, clears the last code and records the name and key
        // before posting. The response arrives as case 1, and the push event with code 81 then
        // triggers the test send.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // After 30000 ms this posts -2, which closes the loading dialog and reports failure. Only
        // case 3 and the result dialog buttons cancel it. If this method returns early because
        // AppId is empty, this timeout is what ends the wait.
        mHandler.sendEmptyMessageDelayed(-2, 30000); // 学习超时
        studyCode = null;
        studyKeyName = keyName;
        studyKey = key;
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("NetboxActivity/irCommonStudy-->" + appId);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("NetboxActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("NetboxActivity/irCommonStudy-->" + keyName);
        LogUtil.i("NetboxActivity/irCommonStudy-->" + key);
        // Gateway, node, terminal and brand fields come from terminalModel, while Key and KeyName
        // come from the name dialog or from a retry.
        FormBody requestBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeId", terminalModel.ApplicationNodeId)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("TerminalId", terminalModel.Id)
                .add("Brand", terminalModel.BrandCn)
                .add("Model", terminalModel.Model)
                .add("Key", String.valueOf(key))
                .add("KeyName", keyName)
                .add("Flag", String.valueOf(flag))
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_irstudy_IrCommonStudy,
                mHandler, 1);
    }

    /**
     * 通用红外学习删除
     */
    private void irCommonStudyDel() {
        // Sends a DELETE to the delete URL with "/" and the Id of studyCodes[delPosition]
        // appended, and the reply arrives as case 4. If delPosition is out of range, get throws,
        // the exception is caught, and no request is sent.
        if (terminalModel == null) {
            return;
        }
        try {
            LogUtil.i("NetboxActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel +
                    "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用红外学习查询
     */
    private void irCommonStudyQuery() {
        // Asks for every learned key of this gateway, node and terminal, sending an empty Key.
        // Case 2 then replaces studyCodes with the reply.
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("NetboxActivity/irCommonStudyQuery-->" + terminalModel.Id);
        FormBody requestBody = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_irstudy_IrCommonStudyQuery, mHandler,
                2);
    }

    /**
     * 修改已学习按键状态(学习状态)
     */
    private void irCommonStudyUpdate1(String sid, int state) {
        // Posts the entry's Sid and a new State, and the reply arrives as case 3. The only caller
        // passes state 1, from the "完成" button.
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("NetboxActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("NetboxActivity/irCommonStudyUpdate1-->" + state);
        FormBody requestBody = new FormBody.Builder()
                .add("Sid", sid)
                .add("State", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler,
                3);
    }

    /**
     * 控制红外操作(未学习)
     *
     * @param key 按键码值
     */
    private void irControl(String key, int flag) {
        // onlineControl chooses the path. Online, the key and flag go to the control URL and the
        // reply arrives as case 0. Offline, a ControlNonAirData is turned into JSON by the
        // application Gson and broadcast with the SEND_DATA action under the "data" extra, so no
        // reply reaches mHandler. The power button passes 1 or 0 as flag, and every other caller
        // passes 3.
        LogUtil.i("NetboxActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("NetboxActivity/irControl-->" + key);
        LogUtil.i("NetboxActivity/irControl-->" + flag);
        if (MainApplication.getInstance().onlineControl) {  // 网络控制
            FormBody requestBody = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", key)
                    .add("KeyFlag", String.valueOf(flag))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(requestBody, URLSet.url_ir_IrControl, mHandler,
                    0);
        } else { // 本地控制
            ControlNonAirData data = new ControlNonAirData();
            data.cmdType = "97";  // 控制红外(未学习)
            data.tid = terminalModel.Id;
            data.node = terminalModel.NodeQrode;
            data.key = key;
            data.flag = String.valueOf(flag);
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * 学习控制测试(学习状态)
     */
    private void irStudyControl(String key, int open) {
        // Always uses HTTP, whatever onlineControl says, and the reply arrives as case 6. Both
        // callers pass -1 as open.
        LogUtil.i("NetboxActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("NetboxActivity/irStudyControl-->" + key);
        LogUtil.i("NetboxActivity/irStudyControl-->" + open);
        FormBody requestBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_ir_IrStudyControl, mHandler,
                6);
    }

    @Override
    public void onClick(View view) {
        // Every direct key button is throttled by NoFastClickUtil and shows a toast when pressed
        // too fast. The back arrow, the "more" entry and the number pad entry only open or close
        // screens.
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.study_tv: // 更多
                showMoreDialog();
                break;
            case R.id.switch_container_rel: // 电源
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Example: with open false the press sends flag 1 and open becomes true, so the
                // next press sends 0.
                irControl("1", !open ? 1 : 0);
                open = !open;
                break;
            case R.id.mute_container_rel: // 静音
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("3", 3);
                break;
            case R.id.play_container_rel: // 重放
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("23", 3);
                break;
            case R.id.num_container_rel: // 数字键盘
                showNumberDialog();
                break;
            case R.id.back_container_rel: // 返回
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("45", 3);
                break;
            case R.id.less_volume_btn: // -音量
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("7", 3);
                break;
            case R.id.plus_volume_btn: // +音量
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("5", 3);
                break;
            case R.id.less_channel_btn: // -频道
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("11", 3);
                break;
            case R.id.plus_channel_btn: // +频道
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("9", 3);
                break;
            case R.id.up_iv: // 上
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("13", 3);
                break;
            case R.id.down_iv: // 下
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("21", 3);
                break;
            case R.id.left_iv: // 左
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("15", 3);
                break;
            case R.id.right_iv: // 右
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("19", 3);
                break;
            case R.id.ok_tv: // 确定
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("17", 3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netbox);
        // onCreate reads the terminal's TerminalName for the title right away, so this screen
        // expects the extra to be present.
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("NetboxActivity/onCreate-->" + terminalModel);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        TextView studyTv = (TextView) findViewById(R.id.study_tv);
        titleTv.setText(terminalModel.TerminalName);
        RelativeLayout switchRel = (RelativeLayout) findViewById(R.id.switch_container_rel);
        RelativeLayout muteRel = (RelativeLayout) findViewById(R.id.mute_container_rel);
        RelativeLayout playRel = (RelativeLayout) findViewById(R.id.play_container_rel);
        RelativeLayout numRel = (RelativeLayout) findViewById(R.id.num_container_rel);
        RelativeLayout backRel = (RelativeLayout) findViewById(R.id.back_container_rel);
        ImageButton plusVolumeBtn = (ImageButton) findViewById(R.id.plus_volume_btn);
        ImageButton lessVolumeBtn = (ImageButton) findViewById(R.id.less_volume_btn);
        ImageButton plusChannelBtn = (ImageButton) findViewById(R.id.plus_channel_btn);
        ImageButton lessChannelBtn = (ImageButton) findViewById(R.id.less_channel_btn);
        ImageButton upIv = (ImageButton) findViewById(R.id.up_iv);
        ImageButton downIv = (ImageButton) findViewById(R.id.down_iv);
        ImageButton leftIv = (ImageButton) findViewById(R.id.left_iv);
        ImageButton rightIv = (ImageButton) findViewById(R.id.right_iv);
        TextView OkTv = (TextView) findViewById(R.id.ok_tv);
        // The one loading dialog that learning reuses. irCommonStudy shows it only when it is not
        // already showing.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，" +
                "按住遥控器上相应的按键学习");
        keys = new ArrayList<>();
        // Starts empty, so opening the sheet before the query reply arrives shows only "自定义".
        studyCodes = new ArrayList<>();
        if (terminalModel != null) {
            // Terminals with Sid 34 or 35 get no "more" entry, so they cannot learn keys here;
            // their learned keys are still queried.
            if (terminalModel.Sid == 34 || terminalModel.Sid == 35) {
                studyTv.setVisibility(View.GONE);
            }
            irCommonStudyQuery();
        }
        backIv.setOnClickListener(this);
        studyTv.setOnClickListener(this);
        switchRel.setOnClickListener(this);
        muteRel.setOnClickListener(this);
        playRel.setOnClickListener(this);
        numRel.setOnClickListener(this);
        backRel.setOnClickListener(this);
        plusVolumeBtn.setOnClickListener(this);
        lessVolumeBtn.setOnClickListener(this);
        plusChannelBtn.setOnClickListener(this);
        lessChannelBtn.setOnClickListener(this);
        upIv.setOnClickListener(this);
        downIv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        OkTv.setOnClickListener(this);
        // Registered so that PushEvent reaches onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout or response so that none can open a dialog after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        // Code 81 is the learn reply (学习返回). Only when case 1 has already stored a code is its key
        // sent as a test, with control false so that case 6 opens the result dialog. A push that
        // arrives before the case 1 response is ignored.
        if (event.getCode() == 81 && studyCode != null) {  // 学习返回
            control = false;
            irStudyControl(studyCode.Key, -1);
        }
    }

    /**
     * 编辑学习按键名称
     */
    private void showEditKeyNameDialog(int position) {
        CardView cardView = (CardView) LayoutInflater.from(NetboxActivity.this).
                inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTv = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText contentEt = (EditText) cardView.findViewById(R.id.content_et);
        titleTv.setText("编辑学习按键");
        contentEt.setHint("请输入按键名称");
        // Prefill applies only to positions before the last cell. The sheet calls this with the
        // last ("自定义") position, so the field starts empty there.
        if (position != keys.size() - 1) {
            contentEt.setText(keys.get(position));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCancelable(true);
        TextView cancelTv = (TextView) cardView.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) cardView.findViewById(R.id.confirm_tv);
        confirmTv.setText("学习");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyName = contentEt.getText().toString().trim();
                // An empty or blank name keeps the dialog open and sends nothing.
                if (TextUtils.isEmpty(keyName)) {
                    return;
                }
                alertDialog.dismiss();
                // The new key is one more than the largest learned Key. Example: Keys "3", "7",
                // "5" give a max of 7, so 8 is learned; an empty list gives 1. Every Key must
                // parse as an integer, or Integer.valueOf throws.
                Integer[] studyKeys = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    studyKeys[i] = Integer.valueOf(studyCodes.get(i).Key);
                }
                // 获取学习按键码值最大值
                int maxKey = 0;
                if (studyKeys.length > 0) {
                    maxKey = Collections.max(Arrays.asList(studyKeys));
                }
                LogUtil.i("NetboxActivity/onClick-->" + Arrays.toString(studyKeys));
                LogUtil.i("NetboxActivity/onClick-->" + maxKey);
                flag = 0; // 学习
                // 学习开始:发送码值
                irCommonStudy(keyName, maxKey + 1);
            }
        });
    }

    /**
     * 更多(学习)
     */
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View layout = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        // Guards against a null list so that keys can be rebuilt.
        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }
        // Positions 0 to n-1 of keys match studyCodes, and position n is the "自定义" cell. Both
        // listeners rely on that.
        keys.clear();
        for (InfraredStudyCode studyCode : studyCodes) {
            keys.add(studyCode.KeyName);
        }
        keys.add("自定义");
        GridView keyGv = (GridView) layout.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        keyGv.setAdapter(adapter);
        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                // 开启该学习码值
                LogUtil.i("NetboxActivity/onItemClick-->" + keys.get(position));
                // The last cell opens the name dialog to learn a new key. Any other cell sends a
                // test of that entry's key with control true, so no result dialog follows.
                if (position == keys.size() - 1) {  // 自定义
                    dialog.dismiss();
                    showEditKeyNameDialog(position);
                } else { // 相应的按键
                    control = true;
                    irStudyControl(studyCodes.get(position).Key, -1);
                }
            }

            @Override
            public void onLongClick(int position) {
                // A long press on the "自定义" cell does nothing. On a learned key it records
                // delPosition and asks for confirmation; deletion starts only from the confirm
                // button.
                if (position == keys.size() - 1) { // 最后一个添加按钮
                    return;
                }
                dialog.dismiss();
                delPosition = position;
                showDeleteDialog();
            }
        });
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // 底部显示
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ScreenUtil.getScreenWidth(this);
        window.setAttributes(wl);
        dialog.show();
    }

    /**
     * 数字键盘
     */
    private void showNumberDialog() {
        // Number pad sheet: the same layout with the title and separator hidden, and 12 labels in
        // a fixed order.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View layout = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        TextView titleTv = (TextView) layout.findViewById(R.id.title_tv);
        View separateView = layout.findViewById(R.id.separate_view);
        titleTv.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        final List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("-/--");
        list.add("0");
        list.add("回看");
        GridView keyGv = (GridView) layout.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(list, false);
        keyGv.setAdapter(adapter);
        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(NetboxActivity.this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // With 12 labels, positions 11 ("回看") and 9 ("-/--") send nothing.
                if ((position == list.size() - 1) || (position == list.size() - 3)) {
                    // 回看 或者 -/--
                    return;
                }
                // Position 10 ("0") sends "43". Positions 0 to 8 send position*2+25: "1" at
                // position 0 sends 25, and "9" at position 8 sends 41.
                if (position == list.size() - 2) { // 0
                    irControl("43", 3);
                } else {
                    irControl(String.valueOf(position * 2 + 25), 3);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // 底部显示
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ScreenUtil.getScreenWidth(this);
        window.setAttributes(wl);
        dialog.show();
    }

    /**
     * 是否删除此学习按键
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        // Not cancelable, so the user has to pick cancel or confirm.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTv = (TextView) dialog.findViewById(R.id.message_tv);
        messageTv.setText("是否删除此学习按键？");
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.confirm_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // retry is false here, so case 4 shows the success toast and removes the entry
                // without relearning it.
                irCommonStudyDel();
            }
        });
    }

    /**
     * 学习结果
     */
    private void showStudyResultDialog(boolean result) {
        // Success shows cancel, retry and "完成". Failure shows only cancel and retry. Cancel
        // deletes this attempt's code, retry relearns it, and "完成" marks it saved.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();
        TextView messageTv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView noSaveTv = (TextView) dialog.findViewById(R.id.no_save_tv);
        TextView saveExitTv = (TextView) dialog.findViewById(R.id.save_exit_tv);
        messageTv.setText(result ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        noSaveTv.setText("重试");
        saveExitTv.setText("完成");
        saveExitTv.setVisibility(result ? View.VISIBLE : View.GONE);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This picks the code appended by case 1 for this attempt, if any. Deleting it
                // throws the learning attempt away.
                delPosition = studyCodes.indexOf(studyCode); // 要删除学习按钮
                mHandler.removeMessages(-2);  // 取消学习超时
                irCommonStudyDel();
            }
        });
        noSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same index rule as cancel. Case 4 then starts learning again with the deleted
                // entry's name and key. Without such an entry the same key is learned at once.
                delPosition = studyCodes.indexOf(studyCode); // 要删除学习按钮
                mHandler.removeMessages(-2);  // 取消学习超时
                if (delPosition < 0) {
                    irCommonStudy(studyKeyName, studyKey);
                    return;
                }
                retry = true; // 重试
                irCommonStudyDel();
            }
        });
        saveExitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // "完成" is shown only on success, which case 6 reaches after the push event found a
                // non-null studyCode. Its Id is sent as Sid with state 1, and case 3 then removes
                // the timeout.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });
    }
}
