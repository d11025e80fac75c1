/*
 * Shows a remote-control screen for one infrared DVD terminal, taken from the intent, and lets the
 * user send fixed key codes or learn and replay custom keys. Each fixed button goes through
 * irControl, which either posts to the server or broadcasts a JSON command, depending on the
 * application's online flag. Learned keys live in studyCodes, which a query loads at start and the
 * replies to add and delete requests keep in step. Each request names the mHandler message number
 * its reply is handled under. The study flow runs as a chain: add the key, get push event 81, send
 * a test press, then ask the user in a result dialog whether it worked, with one 30-second timeout
 * message covering the chain.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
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
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.StudyLoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlNonAirData;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.popupwindow.TopRightPopupWindow;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.WaveView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DVD控制界面
 */
public class DVDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The terminal from the "args1" intent extra; its ids, codes, brand and model fill the request
     * bodies.
     */
    private TerminalModel terminalModel;
    /**
     * Progress dialog shown while a key is being learned; irCommonStudy shows it, and the timeout
     * or a successful test press dismisses it.
     */
    private KProgressHUD mDialog;
    /**
     * The code added by the latest successful message 1 reply; push event 81 replays its Key, and
     * the 完成 choice updates its Id to state 1.
     */
    private InfraredStudyCode studyCode;
    /**
     * Learned keys of this terminal in server order, with new ones appended at the end; grid
     * positions and delPosition index into this list.
     */
    private List<InfraredStudyCode> studyCodes;
    /**
     * Names shown in the learned-key grid: one per study code in the same order, then 自定义 as the
     * last entry, which is why position keys.size() - 1 means the custom item.
     */
    private List<String> keys;
    private boolean express = false;
    /**
     * Set by the retry button and cleared once the delete reply in message 4 arrives or the delete
     * cannot be sent.
     */
    private boolean retry = false;
    /**
     * True when a learned key is pressed from the grid, false when push event 81 triggers the test
     * press; message 6 opens the result dialog only when it is false.
     */
    private boolean control = false;
    /**
     * Power state as last toggled on this screen, starting off; it decides the flag sent with key
     * 11 and which switch icon is shown.
     */
    private boolean open = false;
    /**
     * Index into studyCodes of the entry to delete, set by a long press or by the result dialog;
     * -1 makes the get in irCommonStudyDel throw, so no delete is sent.
     */
    private int delPosition = -1;
    /**
     * True once message 1 has added a study code for the study in progress.
     */
    private boolean studyAdded = false;
    /**
     * Name and key of the study in progress, kept so retry can restart the same study when no code
     * was added.
     */
    private String studyName;
    private int studyKey;
    /**
     * Sent as Flag in each add request; the edit dialog sets it to 0 before each new study.
     */
    private int flag = 0;
    private ImageView switchIV;
    private RelativeLayout tvRel;
    private ImageButton plusVolumeBtn;
    private ImageButton lessVolumeBtn;
    private TextView menuTV;
    private RelativeLayout rollbackRel;
    private ImageView upIV;
    private ImageView downIV;
    private ImageView leftIV;
    private ImageView rightIV;
    private TextView okTV;
    private RelativeLayout stopRel;
    private RelativeLayout muteRel;
    private RelativeLayout pauseRel;
    private RelativeLayout rewindRel;
    private RelativeLayout fastforwardRel;
    private RelativeLayout previousRel;
    private RelativeLayout nextRel;
    /**
     * Ripple drawn around the power switch, run only for the first ten seconds after the screen
     * opens.
     */
    private WaveView mWaveView;
    private TopRightPopupWindow popupWindow;

    /**
     * Handles replies by message number: 0 fixed-key control, 1 add study code, 2 query, 3 state
     * update, 4 delete, 6 study-key control, and -2 the study timeout. In each reply case a status
     * of 1 from parseJsonInt counts as failure: its message is toasted and the case returns, so no
     * list change or dialog follows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fires 30 seconds after irCommonStudy unless removed first: the progress dialog
                // closes and the failure form of the result dialog offers retry or cancel.
                case -2:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                // A fixed-key control reply needs no action on success; only a failure is shown.
                case 0:
                    String result = (String) msg.obj;
                    LogUtil.i("DVDActivity/handleMessage1-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    break;
                // The new code becomes studyCode and is appended, so it is the last element; the
                // result dialog relies on this when it deletes index studyCodes.size() - 1. If
                // parsing yields null, nothing is appended and studyAdded stays false.
                case 1:
                    result = (String) msg.obj;
                    LogUtil.i("DVDActivity/handleMessage2-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    studyCode = JsonUtil.parseDataObject(result,
                            "IrCommonStudyData", new TypeToken<InfraredStudyCode>() {
                            });
                    if (studyCode != null) {
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<InfraredStudyCode>();
                        }
                        studyCodes.add(studyCode);
                        studyAdded = true;
                    }
                    break;
                case 2:
                    result = (String) msg.obj;
                    LogUtil.i("DVDActivity/handleMessage3-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // The query reply replaces the whole list; a missing list becomes empty so
                    // later size() and get calls have a list to work on.
                    studyCodes = JsonUtil.parseDataObject(result,
                            "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>() {
                            });
                    if (studyCodes == null) {
                        studyCodes = new ArrayList<InfraredStudyCode>();
                    }
                    for (InfraredStudyCode infraredStudyCode : studyCodes) {
                        LogUtil.i("DVDActivity/handleMessage-->" + infraredStudyCode.toString());
                    }
                    break;
                case 3:
                    result = (String) msg.obj;
                    LogUtil.i("DVDActivity/handleMessage4-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // A successful state update ends the study; removing the timeout keeps the
                    // failure dialog from appearing afterwards.
                    mHandler.removeMessages(-2);
                    break;
                case 4:
                    result = (String) msg.obj;
                    LogUtil.i("DVDActivity/handleMessage6-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        retry = false;
                        return;
                    }
                    // The entry is read before it is removed so a retry can reuse its KeyName and
                    // Key. Example: retry on key 6 named "A" deletes the last index, then calls
                    // irCommonStudy("A", 6), which re-arms the timeout and clears studyAdded; the
                    // old entry is removed right after.
                    InfraredStudyCode infraredStudyCode = studyCodes.get(delPosition);
                    if (retry) {
                        retry = false;
                        irCommonStudy(infraredStudyCode.KeyName, Integer.valueOf(infraredStudyCode.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                    }
                    // Only studyCodes shrinks here; keys stays stale until showMoreDialog rebuilds
                    // it the next time the grid opens.
                    studyCodes.remove(delPosition);
                    break;
                case 6:
                    result = (String) msg.obj;
                    LogUtil.i("DVDActivity/handleMessage7-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // Completes the study chain: the timeout is removed so it can no longer fire,
                    // and the success form of the result dialog asks whether the device responded.
                    // Grid presses set control true and skip this.
                    if (!control) {
                        mHandler.removeMessages(-2);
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
     * 添加学习码
     */
    private void irCommonStudy(String name, int key) {
        // Starts learning one key and posts the add request, whose reply is message 1. The Key
        // sent is chosen by the caller: one more than the largest existing key from the edit
        // dialog, or the old key on retry.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The 30-second timeout is armed before the request. It is removed by a successful test
        // press, a successful state update, a choice in the result dialog, or when the activity is
        // destroyed.
        mHandler.sendEmptyMessageDelayed(-2, 30000);
        // Cleared before the request so a true value left from an earlier study cannot make the
        // result dialog delete an older code.
        studyAdded = false;
        studyName = name;
        studyKey = key;
        String appid = MainApplication.getInstance().currentAppId;
        LogUtil.i("DVDActivity/irCommonStudy-->" + appid);
        // Without an app id nothing is sent. The progress dialog is already shown and the timeout
        // armed above, so the user sees the failure dialog after 30 seconds.
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        LogUtil.i("DVDActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("DVDActivity/irCommonStudy-->" + name);
        LogUtil.i("DVDActivity/irCommonStudy-->" + key);
        FormBody body = new FormBody.Builder()
                .add("AppId", appid)
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeId", terminalModel.ApplicationNodeId)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("TerminalId", terminalModel.Id)
                .add("Brand", terminalModel.BrandCn)
                .add("Model", terminalModel.Model)
                .add("Key", String.valueOf(key))
                .add("KeyName", name)
                .add("Flag", String.valueOf(flag))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * 删除学习码
     */
    private void irCommonStudyDel() {
        // Deletes studyCodes[delPosition] by its Id with an HTTP DELETE whose reply is message 4;
        // the list entry is dropped only when that reply succeeds. An index out of range,
        // including -1, throws inside the try and is caught, so nothing is sent and retry is
        // cleared.
        if (terminalModel == null) {
            return;
        }
        try {
            LogUtil.i("DVDActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            retry = false;
            e.printStackTrace();
        }
    }

    /**
     * 学习码查询:IrCommonStudyQuery
     */
    private void irCommonStudyQuery() {
        // Loads the learned keys of this terminal using the gateway, node and terminal ids with an
        // empty Key; the reply is message 2. onCreate calls it once.
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("DVDActivity/irCommonStudyQuery-->" + terminalModel.Id);
        FormBody body = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * 更新设备控制状态
     */
    private void irCommonStudyUpdate1(String studyId, int code) {
        // Sets the state of study record studyId; the result dialog's 完成 sends state 1, and the
        // reply is message 3.
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("DVDActivity/irCommonStudyUpdate1-->" + studyId);
        LogUtil.i("DVDActivity/irCommonStudyUpdate1-->" + code);
        FormBody body = new FormBody.Builder()
                .add("Sid", studyId)
                .add("State", String.valueOf(code))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * 红外控制:IrControl
     */
    private void irControl(String name, int code) {
        // Sends a fixed infrared key: name is the key number as text, and code is the flag, 3 for
        // ordinary buttons and 1 or 0 for power. Online mode posts to the server with reply
        // message 0. Otherwise a ControlNonAirData with cmdType 97 is serialized with the
        // application's Gson and sent as a SEND_DATA broadcast, so no reply reaches mHandler.
        LogUtil.i("DVDActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("DVDActivity/irControl-->" + name);
        LogUtil.i("DVDActivity/irControl-->" + code);
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", name)
                    .add("KeyFlag", String.valueOf(code))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            ControlNonAirData controlData = new ControlNonAirData();
            controlData.cmdType = "97";
            controlData.tid = terminalModel.Id;
            controlData.node = terminalModel.NodeQrode;
            controlData.key = name;
            controlData.flag = String.valueOf(code);
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            sendBroadcast(intent);
        }
    }

    /**
     * 学习按键控制
     */
    private void irStudyControl(String name, int code) {
        // Replays a learned key by its Key value; both callers pass -1 as Open. The reply is
        // message 6, and how it is handled depends on the control field the caller set.
        LogUtil.i("DVDActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("DVDActivity/irStudyControl-->" + name);
        LogUtil.i("DVDActivity/irStudyControl-->" + code);
        FormBody body = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", name)
                .add("Open", String.valueOf(code))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * 控制视图启用禁用
     */
    private void setViewEnabled(boolean enabled) {
        // Sets the enabled state of the remote's buttons other than the power switch and the study
        // entry; onCreate calls it with true.
        tvRel.setEnabled(enabled);
        plusVolumeBtn.setEnabled(enabled);
        lessVolumeBtn.setEnabled(enabled);
        menuTV.setEnabled(enabled);
        rollbackRel.setEnabled(enabled);
        upIV.setEnabled(enabled);
        downIV.setEnabled(enabled);
        leftIV.setEnabled(enabled);
        rightIV.setEnabled(enabled);
        okTV.setEnabled(enabled);
        stopRel.setEnabled(enabled);
        muteRel.setEnabled(enabled);
        pauseRel.setEnabled(enabled);
        rewindRel.setEnabled(enabled);
        fastforwardRel.setEnabled(enabled);
        previousRel.setEnabled(enabled);
        nextRel.setEnabled(enabled);
    }

    /**
     * 删除按键提示
     */
    private void showDeleteDialog() {
        // Asks before deleting the key chosen by long press. Confirm uses the delPosition that is
        // already set; since retry is false, a successful reply toasts success and drops the
        // entry.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        message_tv.setText("是否删除此学习按键？");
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
                irCommonStudyDel();
            }
        });
    }

    /**
     * 按键编辑弹框
     *
     * @param position 修改的key
     */
    private void showEditKeyNameDialog(int position) {
        // Lets the user name a new learned key. A position other than the last would prefill the
        // old name, but showMoreDialog opens it only for the custom entry, so the field starts
        // empty.
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        final TextView title_tv = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText content_et = (EditText) cardView.findViewById(R.id.content_et);
        title_tv.setText("编辑学习按键");
        content_et.setHint("请输入按键名称");
        if (position != keys.size() - 1) {
            content_et.setText(keys.get(position));
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(cardView);
        final AlertDialog alcatrazAlertDialog = alertBuilder.show();
        alcatrazAlertDialog.setCancelable(true);
        TextView confirm_tv = (TextView) cardView.findViewById(R.id.confirm_tv);
        confirm_tv.setText("学习");
        confirm_tv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alcatrazAlertDialog.dismiss();
            }
        });
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = content_et.getText().toString().trim();
                // An empty or whitespace-only name leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                alcatrazAlertDialog.dismiss();
                // The new key number is one more than the largest existing Key. Example: keys 3, 7
                // and 5 give a max of 7, so the new key is 8; with no learned keys maxValue stays
                // 0 and the first key is 1.
                Integer[] keyArray = new Integer[studyCodes.size()];
                int maxValue = 0;
                for (int i = 0; i < studyCodes.size(); i++) {
                    keyArray[i] = Integer.valueOf(studyCodes.get(i).Key);
                }
                if (keyArray.length > 0) {
                    maxValue = Collections.max(Arrays.asList(keyArray));
                }
                LogUtil.i("DVDActivity/onClick-->" + Arrays.toString(keyArray));
                LogUtil.i("DVDActivity/onClick-->" + maxValue);
                flag = 0;
                express = true;
                irCommonStudy(content, maxValue + 1);
            }
        });
    }

    /**
     * 自定义按键弹框
     */
    private void showMoreDialog() {
        // Bottom sheet listing the learned keys plus a custom entry. keys is rebuilt from
        // studyCodes each time, so a grid position maps to the same index in studyCodes.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }
        keys.clear();
        for (InfraredStudyCode studyCode : studyCodes) {
            keys.add(studyCode.KeyName);
        }
        keys.add("自定义");
        GridView key_gridview = (GridView) contentView.findViewById(R.id.key_gridview);
        InfraredKeyAdapter keyAdapter = new InfraredKeyAdapter(keys, true);
        key_gridview.setAdapter(keyAdapter);
        keyAdapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("DVDActivity/onItemClick-->" + keys.get(position));
                // Tapping 自定义 starts naming a new key; tapping a learned key replays it with
                // control set to true, so its reply does not open the result dialog.
                if (position == keys.size() - 1) {
                    dialog.dismiss();
                    showEditKeyNameDialog(position);
                } else {
                    control = true;
                    irStudyControl(studyCodes.get(position).Key, -1);
                }
            }

            @Override
            public void onLongClick(int position) {
                // A long press on 自定义 is ignored; on a learned key it records the index and asks
                // for confirmation.
                if (position == keys.size() - 1) {
                    return;
                }
                dialog.dismiss();
                delPosition = position;
                showDeleteDialog();
            }
        });
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        // The sheet is anchored to the bottom and stretched to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * 学习弹框
     */
    private void showStudyDialog() {
        // Information dialog with only the confirm button visible; confirm just closes it.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirm_tv = (TextView) dialog.findViewById(R.id.confirm_tv);
        View separate_view = (View) dialog.findViewById(R.id.separate_view);
        message_tv.setText("即将进入学习模式，逐个点击按钮进行学习。");
        cancel_tv.setVisibility(View.GONE);
        separate_view.setVisibility(View.GONE);
        confirm_tv.setText("我知道了");
        confirm_tv.setTextColor(ContextCompat.getColor(DVDActivity.this, R.color.c17BE9A));
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 学习结果弹框
     */
    private void showStudyResultDialog(boolean result) {
        // Asks how a study ended. With result true it asks whether the device responded and shows
        // 完成; with false it reports failure and hides 完成, leaving cancel and 重试.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView no_save_tv = (TextView) dialog.findViewById(R.id.no_save_tv);
        TextView save_exit_tv = (TextView) dialog.findViewById(R.id.save_exit_tv);
        message_tv.setText(result ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        no_save_tv.setText("重试");
        save_exit_tv.setText("完成");
        save_exit_tv.setVisibility(result ? View.VISIBLE : View.GONE);
        // Cancel and retry both delete the code this study added, which is the last in the list.
        // The pending timeout is removed first so it cannot open another failure dialog. Retry
        // also sets retry, so message 4 starts a new study with the same name and key; without
        // an added code it starts that study at once.
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without an added code delPosition becomes -1, so irCommonStudyDel ends in its
                // catch and nothing is deleted.
                delPosition = studyAdded ? studyCodes.size() - 1 : -1;
                mHandler.removeMessages(-2);
                irCommonStudyDel();
            }
        });
        no_save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mHandler.removeMessages(-2);
                if (!studyAdded) {
                    irCommonStudy(studyName, studyKey);
                    return;
                }
                retry = true;
                delPosition = studyCodes.size() - 1;
                irCommonStudyDel();
            }
        });
        save_exit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Marks the code added by this study with state 1; the reply is message 3.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.tv_switch_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("33", 3);
                break;
            case R.id.menu_tv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("35", 3);
                break;
            case R.id.rollback_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("37", 3);
                break;
            case R.id.up_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("3", 3);
                break;
            case R.id.down_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("7", 3);
                break;
            case R.id.left_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("1", 3);
                break;
            case R.id.right_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("9", 3);
                break;
            case R.id.ok_tv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("5", 3);
                break;
            case R.id.stop_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("23", 3);
                break;
            case R.id.mute_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("13", 3);
                break;
            case R.id.pause_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("29", 3);
                break;
            case R.id.rewind_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("15", 3);
                break;
            case R.id.fastforward_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("19", 3);
                break;
            case R.id.previous_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("21", 3);
                break;
            case R.id.next_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("25", 3);
                break;
            case R.id.switch_rel1:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Power sends flag 1 when open is false and 0 when it is true, then flips open and
                // the icon. Example: from the start, open is false, so the first tap sends "11"
                // with 1, open becomes true, and the red switch icon is shown.
                irControl("11", (!open ? 1 : 0));
                open = !open;
                switchIV.setImageResource(!open ? R.mipmap.list_icon_chongqi : R.mipmap.icon_red_switch);
                break;
            case R.id.study_tv:
                // Opens the learned-key sheet without throttling.
                showMoreDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the terminal, binds and wires the remote buttons, then loads the learned keys.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvd);
        changeStatusBarTextColor(false);

        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("DVDActivity/onCreate-->" + terminalModel);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        TextView study_tv = (TextView) findViewById(R.id.study_tv);

        title_tv.setText(terminalModel.TerminalName);

        switchIV = (ImageView) findViewById(R.id.switch_iv);
        RelativeLayout switchRel = (RelativeLayout) findViewById(R.id.switch_rel1);
        tvRel = (RelativeLayout) findViewById(R.id.tv_switch_rel);
        RelativeLayout homeRel = (RelativeLayout) findViewById(R.id.home_rel);
        plusVolumeBtn = (ImageButton) findViewById(R.id.plus_volume_btn);
        lessVolumeBtn = (ImageButton) findViewById(R.id.less_volume_btn);
        menuTV = (TextView) findViewById(R.id.menu_tv);
        rollbackRel = (RelativeLayout) findViewById(R.id.rollback_rel);
        upIV = (ImageView) findViewById(R.id.up_iv);
        downIV = (ImageView) findViewById(R.id.down_iv);
        leftIV = (ImageView) findViewById(R.id.left_iv);
        rightIV = (ImageView) findViewById(R.id.right_iv);
        okTV = (TextView) findViewById(R.id.ok_tv);
        stopRel = (RelativeLayout) findViewById(R.id.stop_rel);
        muteRel = (RelativeLayout) findViewById(R.id.mute_rel);
        pauseRel = (RelativeLayout) findViewById(R.id.pause_rel);
        rewindRel = (RelativeLayout) findViewById(R.id.rewind_rel);
        fastforwardRel = (RelativeLayout) findViewById(R.id.fastforward_rel);
        TextView number_tv = (TextView) findViewById(R.id.number_tv);
        previousRel = (RelativeLayout) findViewById(R.id.previous_rel);
        nextRel = (RelativeLayout) findViewById(R.id.next_rel);
        mWaveView = (WaveView) findViewById(R.id.switch_wv);

        // The ripple runs with a five-second cycle, and the postDelayed below stops it after ten
        // seconds.
        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(Color.RED);
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        mWaveView.start();
        mWaveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWaveView.stop();
            }
        }, 10000);
        // Created once here and reused by every study.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习");

        // INVISIBLE hides these two views while keeping their layout space.
        homeRel.setVisibility(View.INVISIBLE);
        number_tv.setVisibility(View.INVISIBLE);

        setViewEnabled(true);

        back_iv.setOnClickListener(this);
        study_tv.setOnClickListener(this);
        switchRel.setOnClickListener(this);
        tvRel.setOnClickListener(this);
        plusVolumeBtn.setOnClickListener(this);
        lessVolumeBtn.setOnClickListener(this);
        menuTV.setOnClickListener(this);
        rollbackRel.setOnClickListener(this);
        upIV.setOnClickListener(this);
        downIV.setOnClickListener(this);
        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        okTV.setOnClickListener(this);
        stopRel.setOnClickListener(this);
        muteRel.setOnClickListener(this);
        pauseRel.setOnClickListener(this);
        rewindRel.setOnClickListener(this);
        fastforwardRel.setOnClickListener(this);
        previousRel.setOnClickListener(this);
        nextRel.setOnClickListener(this);

        // Both lists are created before the query is sent, so the handler and dialogs have lists
        // to work on even before a reply arrives.
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();

        if (terminalModel != null) {
            irCommonStudyQuery();
        }

        // Registered last, after the views and lists exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including the 30-second timeout, so no dialog is built for a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        // Push code 81, with a studyCode present, clears control and replays that code, so the
        // reply in message 6 opens the success form of the result dialog.
        if (event.getCode() == 81 && studyCode != null) {
            control = false;
            irStudyControl(studyCode.Key, -1);
        }
    }
}
