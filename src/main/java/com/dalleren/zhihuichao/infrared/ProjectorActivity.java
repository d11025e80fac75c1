/*
 * Runs a projector remote screen: fixed buttons send infrared key codes through irControl, either
 * posted to the server or broadcast as JSON to a local socket sender, depending on onlineControl.
 * A second flow lets the user learn custom keys. A name dialog leads to irCommonStudy, a push
 * event with code 81 then sends a test of the learned code, and a result dialog saves, retries or
 * deletes it. Every server reply arrives in mHandler under the message number passed to
 * OkHttpManager, along with a -2 timeout. The fields studyCodes, studyCode, delPosition, retry and
 * control carry state between a request and the handler case that reads its reply, so each must be
 * set before that request goes out.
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
 * 投影仪
 */

public class ProjectorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These remote buttons are the ones setViewEnabled switches together; the power button and the
     * study entry are held only as locals in onCreate and are not among them.
     */
    private TextView inputTV, okTV, autoTV, brightnessTV, menuTV;
    private RelativeLayout backRel, muteRel, pauseRel, moreRel;
    private ImageButton plusVolumeBtn, lessVolumeBtn, zoomInIV, zoomOutIV;
    private ImageView upIV, downIV, leftIV, rightIV;
    private TopRightPopupWindow popupWindow;

    private ImageView switchIV;

    private WaveView mWaveView;

    private boolean express = false;
    /**
     * Set by the retry button just before a delete; case 4 reads it to send the study request
     * again for the deleted entry, and clears it whether the delete succeeds or fails.
     */
    private boolean retry = false;

    /**
     * True while a saved key is sent from the key grid, so its what 6 reply opens no result
     * dialog; the code 81 push sets it false first, so the test send of a newly learned key does
     * open that dialog.
     */
    private boolean control = false;

    /**
     * Power state kept only on this side and flipped as soon as a power command is sent; it picks
     * the key and flag of the next power command and the power icon.
     */
    private boolean open = false;

    private TerminalModel terminalModel;

    /**
     * Loading HUD shared by every study request; irCommonStudy shows it, and the -2 timeout or a
     * successful what 6 reply dismisses it.
     */
    private KProgressHUD mDialog;

    /**
     * Code returned by the latest study request, or null while none has come back; the push
     * handler, the result dialog buttons and the save call all read it.
     */
    private InfraredStudyCode studyCode;

    /**
     * Learned keys for this terminal in grid order; showMoreDialog builds keys from it in the same
     * order, so a grid position is also an index here.
     */
    private List<InfraredStudyCode> studyCodes;

    /**
     * Grid labels: one name per studyCodes entry followed by one final custom entry, so
     * keys.size() is always studyCodes.size() + 1 after showMoreDialog runs.
     */
    private List<String> keys;

    /**
     * Index into studyCodes of the entry being deleted; set before irCommonStudyDel and read again
     * in case 4 to pick and remove that same entry.
     */
    private int delPosition = -1;

    /**
     * Sent as Flag with each study request; it starts at 0, and its only assignment also sets 0.
     */
    private int flag = 0;

    /**
     * Name and key number of the key being learned, kept so that retry can send the study request
     * again when no code came back.
     */
    private String studyKeyName;

    private int studyKey;

    /**
     * Replies are read from msg.obj as text. A parsed status of 1 marks an error: its message is
     * shown as a toast and the case returns before touching any state.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Posted 30 000 ms (30 s) after each study request. If no update, study control
                // success, cancel or retry clears it first, the loading dialog closes and the
                // failure dialog opens with only retry and cancel.
                case -2:
                    // 等待系统响应超时
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    showStudyResultDialog(false);

                    break;
                case -1:
                    // 操作失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                // Control replies surface only errors; a successful command shows nothing.
                case 0:
                    // 红外控制结果
                    String controlResult = (String) msg.obj;
                    LogUtil.i("ProjectorActivity/handleMessage1-->" + controlResult);
                    if (JsonUtil.parseJsonInt(controlResult) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(controlResult));
                        return;
                    }

                    break;
                case 1:
                    // 红外学习按键提交数据结果
                    String request = (String) msg.obj;
                    LogUtil.i("ProjectorActivity/handleMessage2-->" + request);
                    if (JsonUtil.parseJsonInt(request) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(request));
                        return;
                    }

                    // 获取object数据
                    studyCode = JsonUtil.parseDataObject(request, "IrCommonStudyData", new TypeToken<InfraredStudyCode>() {
                    });

                    // studyCode is overwritten even when parsing yields null, but only non-null
                    // codes are appended. Cancel, retry and save all use this field as the newest
                    // code.
                    if (studyCode != null) {
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }
                        studyCodes.add(studyCode);
                    }

                    break;
                case 2:
                    // 红外学习数据查询结果
                    String libraryData = (String) msg.obj;
                    LogUtil.i("ProjectorActivity/handleMessage3-->" + libraryData);
                    if (JsonUtil.parseJsonInt(libraryData) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(libraryData));
                        return;
                    }

                    // Replaces the whole list with the keys saved on the server; a missing or
                    // unparsable list becomes an empty one so the grid and index lookups still
                    // work.
                    studyCodes = JsonUtil.parseDataObject(libraryData, "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>() {
                    });

                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }

                    for (InfraredStudyCode model : studyCodes) {
                        LogUtil.i("ProjectorActivity/handleMessage-->" + model.toString());
                    }

                    break;
                case 3:
                    // 更新
                    String update = (String) msg.obj;
                    LogUtil.i("ProjectorActivity/handleMessage4-->" + update);
                    if (JsonUtil.parseJsonInt(update) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(update));
                        return;
                    }

                    // The 30 s timeout is removed here, after a successful save, by the cancel and
                    // retry buttons, and by a successful what 6 response after learning.
                    mHandler.removeMessages(-2);

                    break;
                case 4:
                    // 红外学习删除
                    String delete = (String) msg.obj;
                    LogUtil.i("ProjectorActivity/handleMessage6-->" + delete);
                    if (JsonUtil.parseJsonInt(delete) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(delete));
                        retry = false;
                        return;
                    }

                    // delPosition still points at the deleted entry because removal happens only
                    // after the retry request is built from it. For example, retrying entry 2 with
                    // KeyName X and Key 5 sends a new study for X with Key 5 and then drops entry
                    // 2; the new code is appended at the end when case 1 handles its reply.
                    InfraredStudyCode model = studyCodes.get(delPosition);
                    if (retry) {
                        retry = false;
                        // Cleared so that the next result dialog cannot match the code that was
                        // just deleted.
                        studyCode = null;
                        irCommonStudy(model.KeyName, Integer.valueOf(model.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                    }

                    studyCodes.remove(delPosition);
                    break;
                case 6:
                    // 红外学习控制
                    String control2 = (String) msg.obj;
                    LogUtil.i("ProjectorActivity/handleMessage7-->" + control2);
                    if (JsonUtil.parseJsonInt(control2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(control2));
                        return;
                    }

                    // Only the test send started by the code 81 push reaches this branch; it stops
                    // the timeout, closes the loading HUD and asks whether the device responded.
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
     * 红外学习按键提交数据
     */
    private void irCommonStudy(String keyName, int key) {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // Each call queues one more -2 message, and removeMessages(-2) elsewhere drops all pending
        // ones at once, so several quick requests still end with a single cancellation.
        mHandler.sendEmptyMessageDelayed(-2, 30000);
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("ProjectorActivity/irCommonStudy-->" + appId);

        // Without an AppId nothing is sent. The loading dialog is already shown and -2
        // scheduled above, so the failure dialog still appears after 30 s.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        LogUtil.i("ProjectorActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("ProjectorActivity/irCommonStudy-->" + keyName);
        LogUtil.i("ProjectorActivity/irCommonStudy-->" + key);

        // Gateway, node, terminal and model details come from terminalModel, which must be
        // non-null here; Key and KeyName identify the key being learned.
        FormBody body = new FormBody.Builder()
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

        // Case 1 parses the returned code into studyCode and appends it to studyCodes.
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * 红外学习删除
     */
    private void irCommonStudyDel() {
        // Without a terminal nothing is sent and case 4 never runs, so delPosition and retry stay
        // as set.
        if (terminalModel == null) {
            return;
        }

        // An out-of-range delPosition makes get throw; the catch prints the trace and no request
        // is sent.
        try {
            LogUtil.i("ProjectorActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            // The entry's Id goes in the URL path; case 4 handles the reply and removes the entry
            // locally.
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询设备下的所有学习后按键
     */
    private void irCommonStudyQuery() {
        if (terminalModel == null) {
            return;
        }

        LogUtil.i("ProjectorActivity/irCommonStudyQuery-->" + terminalModel.Id);

        // Selects the saved keys by gateway, node and terminal; case 2 replaces studyCodes with
        // the result.
        FormBody body = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();

        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * 修改学习按键状态
     *
     * @param sid  按键id
     * @param type 状态
     */
    private void irCommonStudyUpdate1(String sid, int type) {
        if (terminalModel == null) {
            return;
        }

        LogUtil.i("ProjectorActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("ProjectorActivity/irCommonStudyUpdate1-->" + type);

        // Only Sid and State are sent; the save button passes the learned code's Id with state 1,
        // and case 3 stops the timeout on success.
        FormBody body = new FormBody.Builder()
                .add("Sid", sid)
                .add("State", String.valueOf(type))
                .build();

        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * 红外控制
     */
    private void irControl(String key, int keyFlag) {
        // terminalModel must be non-null; every branch below reads it.
        LogUtil.i("FanActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("FanActivity/irControl-->" + key);
        LogUtil.i("FanActivity/irControl-->" + keyFlag);

        // Online mode posts to the server with the reply in case 0; otherwise the command leaves
        // as a broadcast and no reply reaches mHandler, so offline failures show no toast.
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", key)
                    .add("KeyFlag", String.valueOf(keyFlag)) // 1开 0关 3单次
                    .add("TerminalId", terminalModel.Id)
                    .build();

            OkHttpManager.getInstance().post(body, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            // 通过本地socket发送
            ControlNonAirData message = new ControlNonAirData();
            message.cmdType = "97";
            message.tid = terminalModel.Id;
            message.node = terminalModel.NodeQrode;
            message.key = key;
            message.flag = String.valueOf(keyFlag);

            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(message));
            sendBroadcast(intent);
        }
    }

    /**
     * 红外控制2
     */
    private void irStudyControl(String key, int keyFlag) {
        LogUtil.i("ProjectorActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("ProjectorActivity/irStudyControl-->" + key);
        LogUtil.i("ProjectorActivity/irStudyControl-->" + keyFlag);

        // Unlike irControl, this always goes through the server; both callers pass -1 as Open, and
        // case 6 handles the reply.
        FormBody body = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(keyFlag))
                .build();

        OkHttpManager.getInstance().post(body, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * 设置控件可否被点击
     */
    private void setViewEnabled(boolean enabled) {
        // Covers every remote button except power, study and the title back arrow.
        inputTV.setEnabled(enabled);
        plusVolumeBtn.setEnabled(enabled);
        lessVolumeBtn.setEnabled(enabled);
        zoomInIV.setEnabled(enabled);
        zoomOutIV.setEnabled(enabled);
        upIV.setEnabled(enabled);
        downIV.setEnabled(enabled);
        leftIV.setEnabled(enabled);
        rightIV.setEnabled(enabled);
        okTV.setEnabled(enabled);
        pauseRel.setEnabled(enabled);
        autoTV.setEnabled(enabled);
        brightnessTV.setEnabled(enabled);
        menuTV.setEnabled(enabled);
        backRel.setEnabled(enabled);
        muteRel.setEnabled(enabled);
    }

    /**
     * 提示框dialog
     */
    private void showDeleteDialog() {
        // Not cancelable, so the dialog closes only through its two buttons.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) dialog.findViewById(R.id.confirm_tv);

        messageTV.setText("是否删除此学习按键？");

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes the entry at delPosition, which the long click set before opening this
                // dialog.
                irCommonStudyDel();
            }
        });
    }

    /**
     * 学习按键编辑框
     */
    private void showEditKeyNameDialog(int position) {
        CardView formElementsView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null, false);
        TextView titleTV = (TextView) formElementsView.findViewById(R.id.title_tv);
        final EditText contentET = (EditText) formElementsView.findViewById(R.id.content_et);

        titleTV.setText("编辑学习按键");
        contentET.setHint("请输入按键名称");

        // The text is filled in only for positions other than the last; showMoreDialog passes only
        // the last, custom position, so the field starts empty there.
        if (position != keys.size() - 1) {
            contentET.setText(keys.get(position));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(formElementsView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        TextView cancelTV = (TextView) formElementsView.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) formElementsView.findViewById(R.id.confirm_tv);

        confirmTV.setText("学习");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank name keeps the dialog open and sends nothing.
                String name = contentET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                dialog.dismiss();

                // 获取已学习按钮中的最大值
                Integer[] nums = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    nums[i] = Integer.valueOf(studyCodes.get(i).Key);
                }

                // With no learned keys max stays 0 and the new key is 1; with Keys 1, 4 and 2 the
                // new key is 5. Every Key must parse as an integer, or Integer.valueOf throws.
                int max = 0;

                if (nums.length > 0) {
                    max = Collections.max(Arrays.asList(nums));
                }

                LogUtil.i("ProjectorActivity/onClick-->" + Arrays.toString(nums));
                LogUtil.i("ProjectorActivity/onClick-->" + max);

                // Study requests from this dialog always send Flag 0.
                flag = 0;

                // Clearing the previous code means a push event arriving before the new reply
                // finds studyCode null and sends no test of the old key.
                studyCode = null;
                studyKeyName = name;
                studyKey = max + 1;

                express = true;

                // 发送学习命令
                irCommonStudy(name, max + 1);
            }
        });
    }

    /**
     * 编辑或发送学习按钮
     */
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);

        // Guards the loop below; studyCodes is created in onCreate and reset to an empty list by
        // case 2.
        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }

        // Rebuilt on every open so positions match the current studyCodes, including entries added
        // or removed since the last open.
        keys.clear();
        for (InfraredStudyCode item : studyCodes) {
            keys.add(item.KeyName);
        }
        keys.add("自定义");

        GridView keyGridView = (GridView) view.findViewById(R.id.key_gridview);

        final InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        keyGridView.setAdapter(adapter);
        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("ProjectorActivity/onItemClick-->" + keys.get(position));
                // 此处要判断是否为 自定义 最后一个
                if (position == keys.size() - 1) {
                    // The custom slot opens the name dialog instead of sending a key.
                    dialog.dismiss();
                    showEditKeyNameDialog(position);
                    return;
                }

                // Marks the reply as a plain send so case 6 shows no result dialog.
                control = true;

                // The position indexes studyCodes directly because keys was built from it in the
                // same order.
                irStudyControl(studyCodes.get(position).Key, -1);
            }

            @Override
            public void onLongClick(int position) {
                // 最后一个不可删除
                if (position == keys.size() - 1) {
                    // The custom slot has no learned code, so there is nothing to delete.
                    return;
                }

                // The grid closes first; the chosen index is kept in delPosition for the confirm
                // button of the delete dialog.
                dialog.dismiss();
                delPosition = position;
                showDeleteDialog();
            }
        });

        dialog.setContentView(view);
        // Shown as a bottom sheet stretched to the full screen width.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 学习模式Dialog
     */
    private void showStudyDialog() {
        // A single-button notice: the cancel button and its separator are hidden, leaving only the
        // confirm button, which just closes it.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) dialog.findViewById(R.id.confirm_tv);
        View separateView = dialog.findViewById(R.id.separate_view);

        messageTV.setText("即将进入学习模式，逐个点击按钮进行学习。");
        cancelTV.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 学习后的提示框dialog
     *
     * @param success 是否学习成功
     */
    private void showStudyResultDialog(boolean success) {
        // Not cancelable, so each outcome goes through one of its buttons: cancel deletes the
        // learned code, retry deletes it and learns again, and done saves it.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();

        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView noSaveTV = (TextView) dialog.findViewById(R.id.no_save_tv);
        TextView saveExitTV = (TextView) dialog.findViewById(R.id.save_exit_tv);

        messageTV.setText(success ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        noSaveTV.setText("重试");
        saveExitTV.setText("完成");
        // After a timeout there is no learned code to save, so only retry and cancel remain.
        saveExitTV.setVisibility(success ? View.VISIBLE : View.GONE);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The code learned in this session is studyCode, which case 1 also appends. Cancel
                // deletes that entry without retrying, and deletes nothing if none was learned.
                delPosition = studyCodes.indexOf(studyCode);

                mHandler.removeMessages(-2);

                if (delPosition >= 0) {
                    irCommonStudyDel();
                }
            }
        });
        noSaveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delPosition = studyCodes.indexOf(studyCode);

                mHandler.removeMessages(-2);

                // With no learned code there is nothing to delete, so the study request is sent
                // again directly.
                if (delPosition < 0) {
                    irCommonStudy(studyKeyName, studyKey);
                    return;
                }

                // Case 4 reads this after the delete succeeds and sends the study request again
                // with the deleted entry's name and key.
                retry = true;

                irCommonStudyDel();
            }
        });
        saveExitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Marks the learned code with state 1; studyCode is non-null here because this
                // button is visible only after a successful test send, which needs a learned code.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each remote button is throttled by NoFastClickUtil: a press that is too fast shows a
        // toast and sends nothing.
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.study_tv:
                // 编辑或发送学习按钮
                showMoreDialog();
                break;
            case R.id.input_tv:
                // 来源
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                // Remote buttons send their fixed key with keyFlag 3.
                irControl("9", 3);

                break;
            case R.id.switch_rel1:
                // 开关
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                // This local flag shadows the field of the same name, which stays unchanged.
                // Worked case: with open false the command is key 1 with flag 1, open becomes true
                // and the icon turns red; the next press sends key 3 with flag 0 and switches
                // back.
                String key = open ? "3" : "1";
                int flag = open ? 0 : 1;

                irControl(key, flag);

                // Flipped without waiting for a reply, so the icon reflects the last command sent,
                // not the device state.
                open = ! open;

                switchIV.setImageResource(open ? R.mipmap.icon_red_switch : R.mipmap.list_icon_chongqi);

                break;
            case R.id.plus_volume_btn:
                // 音量+
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("33", 3);


                break;
            case R.id.less_volume_btn:
                // 音量-
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("35", 3);

                break;
            case R.id.zoom_in_btn:
                // 放大
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("11", 3);

                break;
            case R.id.zoom_out_btn:
                // 缩小
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("13", 3);

                break;
            case R.id.up_iv:
                // 上
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("23", 3);

                break;
            case R.id.down_iv:
                // 下
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("29", 3);

                break;
            case R.id.left_iv:
                // 左
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("25", 3);

                break;
            case R.id.right_iv:
                // 右
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("27", 3);

                break;
            case R.id.ok_tv:
                // OK
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("21", 3);

                break;
            case R.id.pause_rel:
                // 暂停
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("41", 3);


                break;
            case R.id.auto_tv:
                // 自动
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("39", 3);

                break;
            case R.id.brightness_tv:
                // 亮度
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("43", 3);

                break;
            case R.id.menu_tv:
                // 菜单
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("19", 3);

                break;
            case R.id.back_rel:
                // 返回
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("31", 3);

                break;
            case R.id.mute_rel:
                // 静音
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }

                irControl("37", 3);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projector);
        changeStatusBarTextColor(false);

        // The terminal arrives as the serializable extra args1; the title and every request below
        // read it.
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");

        LogUtil.i("ProjectorActivity/onCreate-->" + terminalModel);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        ImageView ivBack = (ImageView) findViewById(R.id.back_iv);
        TextView studyTV = (TextView) findViewById(R.id.study_tv);
        titleTV.setText(terminalModel.TerminalName);

        switchIV = (ImageView) findViewById(R.id.switch_iv);

        RelativeLayout switchRel = (RelativeLayout) findViewById(R.id.switch_rel1);
        inputTV = (TextView) findViewById(R.id.input_tv);
        plusVolumeBtn = (ImageButton) findViewById(R.id.plus_volume_btn);
        lessVolumeBtn = (ImageButton) findViewById(R.id.less_volume_btn);
        zoomInIV = (ImageButton) findViewById(R.id.zoom_in_btn);
        zoomOutIV = (ImageButton) findViewById(R.id.zoom_out_btn);

        upIV = (ImageView) findViewById(R.id.up_iv);
        downIV = (ImageView) findViewById(R.id.down_iv);
        leftIV = (ImageView) findViewById(R.id.left_iv);
        rightIV = (ImageView) findViewById(R.id.right_iv);
        okTV = (TextView) findViewById(R.id.ok_tv);

        pauseRel = (RelativeLayout) findViewById(R.id.pause_rel);

        autoTV = (TextView) findViewById(R.id.auto_tv);
        brightnessTV = (TextView) findViewById(R.id.brightness_tv);
        menuTV = (TextView) findViewById(R.id.menu_tv);
        backRel = (RelativeLayout) findViewById(R.id.back_rel);
        muteRel = (RelativeLayout) findViewById(R.id.mute_rel);

        mWaveView = (WaveView) findViewById(R.id.switch_wv);
        // The pulse around the power button runs with a 5000 ms duration and is stopped 10 s after
        // the screen opens.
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
        }, 10 * 1000);

        // Created once here and reused for every study request.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习");
        // All remote buttons start enabled.
        setViewEnabled(true);

        ivBack.setOnClickListener(this);
        studyTV.setOnClickListener(this);
        switchRel.setOnClickListener(this);
        inputTV.setOnClickListener(this);
        plusVolumeBtn.setOnClickListener(this);
        lessVolumeBtn.setOnClickListener(this);
        zoomInIV.setOnClickListener(this);
        zoomOutIV.setOnClickListener(this);

        upIV.setOnClickListener(this);
        downIV.setOnClickListener(this);
        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        okTV.setOnClickListener(this);

        pauseRel.setOnClickListener(this);

        autoTV.setOnClickListener(this);
        brightnessTV.setOnClickListener(this);
        menuTV.setOnClickListener(this);
        backRel.setOnClickListener(this);
        muteRel.setOnClickListener(this);

        // Both lists exist before the query is sent and before any dialog can open, so case 4, the
        // grid and indexOf never see null.
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();

        // The saved keys are fetched only when a terminal was passed; the title line above already
        // reads terminalModel.
        if (terminalModel != null) {
            irCommonStudyQuery();
        }

        // Registered last, once studyCode and the lists exist, so onEventMainThread can read them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pending timeout and any queued replies so no dialog or toast follows once the
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        int code = event.getCode();

        // A code 81 event is acted on only after a study request has returned a code; it sends
        // that code as a test, and case 6 then opens the result dialog.
        if (code == 81 && studyCode != null) {
            control = false;

            irStudyControl(studyCode.Key, -1);
        }
    }
}
