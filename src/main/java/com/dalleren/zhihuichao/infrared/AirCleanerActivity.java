/*
 * Runs the remote-control screen for one infrared terminal and keeps the list of keys learned for
 * it. Control buttons go through irControl, which either posts to the HTTP API or broadcasts JSON
 * to the socket service. Learning a key also passes through irCommonStudy, which shows a loading
 * dialog and arms a 30-second timeout on mHandler. Each HTTP reply comes back to mHandler under
 * the what code passed with its request. The handler, the dialogs and the push subscriber share
 * studyCodes, studyCode, studyAdded, retry, control and delPosition, so a study's outcome depends
 * on the order in which those replies and clicks arrive.
 */
package com.dalleren.zhihuichao.infrared;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空气净化器
 */
public class AirCleanerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * imageView1 is the view that rotateAnim spins; imageView2 shows the current speed image and
     * is shown or hidden with the power toggle.
     */
    private ImageView imageView1, imageView2;
    private ImageView switchIV;

    //旋转动画
    private ObjectAnimator rotateAnim;

    /**
     * Counts speed presses; only windSpeed % 3 is used. For example, after three presses 3 % 3 =
     * 0, which selects the 1000 ms turn and the first speed icon.
     */
    private int windSpeed = 0;
    /**
     * Power state kept only on this screen: it flips on each switch press and is never read back
     * from the device.
     */
    private boolean open;
    /**
     * Created in onCreate. irCommonStudy shows it; it is dismissed on a study-control success
     * (code 6) or on the -2 timeout.
     */
    private KProgressHUD mDialog;
    private boolean express = false;

    /**
     * Set by the result dialog's retry button when a record was already added. Case 4 then
     * re-studies after the deletion succeeds, and the flag is cleared on either outcome.
     */
    private boolean retry = false;
    /**
     * True when a learned key is tapped from the grid and false when the push event triggers the
     * test. Case 6 opens the result dialog only when it is false.
     */
    private boolean control = false;
    /**
     * Reset at the start of every study and set when case 1 appends a record. The result dialog
     * reads it to decide whether cancel or retry must first delete that record.
     */
    private boolean studyAdded = false;
    /**
     * studyKeyName and studyKey keep the last study request so a retry without a stored record can
     * resend it.
     */
    private String studyKeyName;
    private int studyKey;

    /**
     * 传入的终端对象
     */
    private TerminalModel terminalModel;

    /**
     * Index into studyCodes for the next deletion. It is set by a long click or by the result
     * dialog; while it is -1, irCommonStudyDel's get throws inside its try and nothing is sent.
     */
    private int delPosition = -1;

    private TopRightPopupWindow popupWindow;

    /**
     * Latest record returned by a study request. The push handler and the confirm button both use
     * it.
     */
    private InfraredStudyCode studyCode;
    /**
     * Learned keys for this terminal. Case 2 replaces the whole list, case 1 appends to it and
     * case 4 removes from it, so a newly learned key is always the last element.
     */
    private List<InfraredStudyCode> studyCodes;

    /**
     * Sent as Flag with each study request; it is reset to 0 before a custom-name study.
     */
    private int flag = 0;
    /**
     * Grid labels rebuilt from studyCodes each time the key sheet opens, plus one trailing custom
     * entry. Index i < size-1 therefore matches studyCodes.get(i).
     */
    private List<String> keys;

    /**
     * Created during construction on the main thread, so messages run there. Each request sends
     * its what code: 0 control, 1 study, 2 query, 3 confirm, 4 delete and 6 study control. -2 is
     * the local study timeout, and -1 shows a data-failure toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0://发送码库操作指令
                    String response0 = (String) msg.obj;
                    LogUtil.i("AirCleanerActivity/handleMessage1-->" + response0);
                    // Across these cases a parsed int of 1 means the server refused; its message
                    // string is shown as a toast.
                    if (JsonUtil.parseJsonInt(response0) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response0));
                    }
                    break;
                case 1:
                    String response = (String) msg.obj;
                    LogUtil.i("AirCleanerActivity/handleMessage2-->" + response);
                    if (JsonUtil.parseJsonInt(response) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response));
                    } else {
                        // The new record goes into studyCode and is appended to the list. Setting
                        // studyAdded lets a later cancel or retry know there is a record at the
                        // last index to delete.
                        studyCode = JsonUtil.parseDataObject(response, "IrCommonStudyData", new TypeToken<InfraredStudyCode>(){});
                        if (studyCode != null) {
                            if (studyCodes == null) {
                                studyCodes = new ArrayList<>();
                            }
                            studyCodes.add(studyCode);
                            studyAdded = true;
                        }
                    }
                    break;
                case 2: //红外学习获取
                    String response2 = (String) msg.obj;
                    LogUtil.i("AirCleanerActivity/handleMessage3-->" + response2);
                    if (JsonUtil.parseJsonInt(response2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response2));
                    } else {
                        // The query reply replaces the list. A null parse becomes an empty list so
                        // later size() calls and loops in the dialogs still work.
                        studyCodes = JsonUtil.parseDataObject(response2, "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>(){});
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }
                        for (InfraredStudyCode state : studyCodes) {
                            LogUtil.i("AirCleanerActivity/handleMessage-->" + state.toString());
                        }
                    }
                    break;
                case 3: //确认学习成功
                    String response3 = (String) msg.obj;
                    LogUtil.i("AirCleanerActivity/handleMessage4-->" + response3);
                    if (JsonUtil.parseJsonInt(response3) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response3));
                    } else {
                        // A confirmed study no longer needs the pending timeout.
                        mHandler.removeMessages(-2);
                    }
                    break;
                case 4: //删除学习
                    String response4 = (String) msg.obj;
                    LogUtil.i("AirCleanerActivity/handleMessage6-->" + response4);
                    if (JsonUtil.parseJsonInt(response4) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response4));
                        // Clearing retry here stops a later successful deletion from starting an
                        // unrequested re-study.
                        retry = false;
                    } else {
                        // The record is read before it is removed because a retry needs its
                        // KeyName and Key. Example: with 3 records and delPosition 2, element 2 is
                        // re-studied and then index 2 is removed.
                        InfraredStudyCode code = studyCodes.get(delPosition);
                        if (retry) {
                            retry = false;
                            irCommonStudy(code.KeyName, Integer.valueOf(code.Key));
                        } else {
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                        }
                        studyCodes.remove(delPosition);
                    }
                    break;
                case 6://控制学习按键
                    String response5 = (String) msg.obj;
                    LogUtil.i("AirCleanerActivity/handleMessage7-->" + response5);
                    if (JsonUtil.parseJsonInt(response5) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response5));
                    } else {
                        // Only a test started by the push event ends the study: it cancels the
                        // timeout, hides the loading dialog and asks whether the device responded.
                        // A tap on a learned key gets only the request.
                        if (!control) {
                            mHandler.removeMessages(-2);
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            showStudyResultDialog(true);
                        }
                    }
                    break;
                // Posted 30 s after a study starts. It runs only if case 3, case 6 or a
                // result-dialog button has not removed it first.
                case -2:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;
            }
        }
    };

    /**
     * 红外学习
     */
    private void irCommonStudy(String keyName, int key) {
        // Shows the loading dialog, arms the timeout and remembers the name and key for a retry.
        // It then posts the study request, whose reply arrives as code 1.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // 30 * 1000 = 30000 ms. The timeout is armed before the appId check, so an empty appId
        // still ends in the failure dialog after 30 s.
        mHandler.sendEmptyMessageDelayed(-2, 30 * 1000);
        studyAdded = false;
        studyKeyName = keyName;
        studyKey = key;
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("AirCleanerActivity/irCommonStudy-->" + appId);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("AirCleanerActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("AirCleanerActivity/irCommonStudy-->" + keyName);
        LogUtil.i("AirCleanerActivity/irCommonStudy-->" + key);
        // Gateway, node and terminal identifiers come from terminalModel, together with the chosen
        // Key, KeyName and the current flag.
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
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * 红外学习删除
     */
    private void irCommonStudyDel() {
        if (terminalModel == null) {
            return;
        }
        try {
            LogUtil.i("AirCleanerActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            // Deletes by appending the record's Id to the URL path; the reply arrives as code 4.
            // Any exception from the list lookup, such as a bad delPosition, is caught, and no
            // request is made.
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 红外学习获取
     */
    private void irCommonStudyQuery() {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("AirCleanerActivity/irCommonStudyQuery-->" + terminalModel.Id);
        // Queries by gateway, node and terminal with an empty Key; the reply arrives as code 2 and
        // replaces studyCodes.
        FormBody body = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * 确认学习成功
     */
    private void irCommonStudyUpdate1(String sid, int state) {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("AirCleanerActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("AirCleanerActivity/irCommonStudyUpdate1-->" + state);
        // The save button passes State 1 for the study record Sid; the reply arrives as code 3.
        FormBody body = new FormBody.Builder()
                .add("Sid", sid)
                .add("State", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * 发送码库操作指令
     */
    private void irControl(String keyCode, int keyFlag) {
        LogUtil.i("AirCleanerActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("AirCleanerActivity/irControl-->" + keyCode);
        LogUtil.i("AirCleanerActivity/irControl-->" + keyFlag);
        // The global onlineControl setting chooses between an HTTP post, whose reply arrives as
        // code 0, and a local broadcast, which sends nothing back to mHandler.
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", keyCode)
                    .add("KeyFlag", String.valueOf(keyFlag))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            // The offline path serialises a ControlNonAirData with the application's Gson and
            // broadcasts it with the SEND_DATA action under the extra "data".
            ControlNonAirData data = new ControlNonAirData();
            data.cmdType = "97";
            data.tid = terminalModel.Id;
            data.node = terminalModel.NodeQrode;
            data.key = keyCode;
            data.flag = String.valueOf(keyFlag);
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * 红外学习控制
     */
    private void irStudyControl(String keyCode, int open) {
        LogUtil.i("AirCleanerActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("AirCleanerActivity/irStudyControl-->" + keyCode);
        LogUtil.i("AirCleanerActivity/irStudyControl-->" + open);
        // Sends a learned Key with the given Open value; both callers pass -1. The reply arrives
        // as code 6, where the control field decides what follows.
        FormBody body = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", keyCode)
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * Asks before deleting. The caller must set delPosition first, because confirm calls
     * irCommonStudyDel, which reads it.
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirm_tv = (TextView) dialog.findViewById(R.id.confirm_tv);
        message_tv.setText("是否删除此学习按键？");
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                irCommonStudyDel();
            }
        });
    }

    /**
     * Fills in the field only when position is not the trailing custom entry. The grid passes
     * exactly that index, so the field starts empty there.
     */
    private void showEditKeyNameDialog(int position) {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView title_tv = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText content_et = (EditText) cardView.findViewById(R.id.content_et);
        title_tv.setText("编辑学习按键");
        content_et.setHint("请输入按键名称");
        if (position != keys.size() - 1) {
            content_et.setText(keys.get(position));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        View cancel_tv = cardView.findViewById(R.id.cancel_tv);
        TextView confirm_tv = (TextView) cardView.findViewById(R.id.confirm_tv);
        confirm_tv.setText("学习");
        confirm_tv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = content_et.getText().toString().trim();
                // A blank name leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                dialog.dismiss();
                // The new Key is one more than the largest existing Key. For stored Keys "3", "7"
                // and "5", the max is 7 and the new Key is 8; with no records the max stays 0 and
                // the Key is 1.
                Integer[] array = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    array[i] = Integer.valueOf(studyCodes.get(i).Key);
                }
                int max = 0;
                if (array.length > 0) {
                    max = Collections.max(Arrays.asList(array));
                }
                LogUtil.i("AirCleanerActivity/onClick-->" + Arrays.toString(array));
                LogUtil.i("AirCleanerActivity/onClick-->" + max);
                flag = 0;
                express = true;
                irCommonStudy(content, max + 1);
            }
        });
    }

    /**
     * Bottom sheet listing the learned keys plus a custom entry. It rebuilds keys from studyCodes
     * each time so grid positions match list indices.
     */
    private void showMoreDialog() {
        //底部动作弹出框
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }
        keys.clear();
        for (InfraredStudyCode code : studyCodes) {
            keys.add(code.KeyName);
        }
        keys.add("自定义");
        GridView keyGridView = (GridView) view.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        keyGridView.setAdapter(adapter);
        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("AirCleanerActivity/onItemClick-->" + keys.get(position));
                // The last position is the custom entry and opens the name dialog instead of
                // sending a key.
                if (position == keys.size() - 1) {
                    dialog.dismiss();
                    showEditKeyNameDialog(position);
                    return;
                }
                // control = true makes the code 6 reply send only the key, without opening a
                // result dialog.
                control = true;
                irStudyControl(studyCodes.get(position).Key, -1);
            }

            @Override
            public void onLongClick(int position) {
                // Long-pressing the custom entry does nothing; any other position becomes
                // delPosition and opens the delete confirmation.
                if (position == keys.size() - 1) {
                    return;
                }
                dialog.dismiss();
                delPosition = position;
                showDeleteDialog();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Stretches the sheet to the full screen width at the bottom of the window.
        wl.width = ScreenUtil.getScreenWidth(this);
        window.setAttributes(wl);
        dialog.show();
    }

    /**
     * Information dialog with one acknowledge button; the cancel button and its separator are
     * hidden.
     */
    private void showStudyDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirm_tv = (TextView) dialog.findViewById(R.id.confirm_tv);
        View separate_view = dialog.findViewById(R.id.separate_view);
        message_tv.setText("即将进入学习模式，逐个点击按钮进行学习。");
        cancel_tv.setVisibility(View.GONE);
        separate_view.setVisibility(View.GONE);
        confirm_tv.setText("我知道了");
        confirm_tv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * On success it asks whether the device responded and offers cancel, retry and done. On
     * failure the done button is hidden, leaving cancel and retry.
     */
    private void showStudyResultDialog(boolean isSuccess) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView no_save_tv = (TextView) dialog.findViewById(R.id.no_save_tv);
        TextView save_exit_tv = (TextView) dialog.findViewById(R.id.save_exit_tv);
        message_tv.setText(isSuccess ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        no_save_tv.setText("重试");
        save_exit_tv.setText("完成");
        save_exit_tv.setVisibility(!isSuccess ? View.GONE : View.VISIBLE);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A study appends at the end, so the last index is the record from this attempt.
                // It is deleted only if this attempt actually added one.
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                if (studyAdded) {
                    irCommonStudyDel();
                }
            }
        });
        no_save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When a record was appended, a retry deletes it first. When the deletion succeeds,
                // code 4 studies the same name and Key again.
                mHandler.removeMessages(-2);
                if (!studyAdded) {
                    irCommonStudy(studyKeyName, studyKey);
                    return;
                }
                // Marks the deletion as part of a retry and targets the record just appended.
                retry = true;
                delPosition = studyCodes.size() - 1;
                irCommonStudyDel();
            }
        });
        save_exit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirms the record kept in studyCode. The timeout was already removed when this
                // dialog opened.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each device button is throttled by NoFastClickUtil and shows a toast instead of sending
        // when pressed too quickly.
        switch (v.getId()) {
            case R.id.study_tv:
                showMoreDialog();
                break;
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.switch_rel1:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // The animation and the speed image are updated before sending. KeyFlag is 1 when
                // turning on and 0 when turning off, and the icon is then set from the new open
                // value.
                if (!open) {
                    rotateAnim.start();
                    imageView2.setVisibility(View.VISIBLE);
                } else {
                    rotateAnim.cancel();
                    imageView2.setVisibility(View.INVISIBLE);
                }
                irControl("1", !open ? 1 : 0);
                open = !open;
                switchIV.setImageResource(!open ? R.mipmap.list_icon_chongqi : R.mipmap.icon_red_switch);
                break;
            case R.id.wind_speed_tv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                windSpeed++;
                LogUtil.i("AirCleanerActivity/onClick-->" + windSpeed % 3);
                switch (windSpeed % 3) {
                    case 0:
                        rotateAnim.setDuration(1000);
                        imageView2.setImageResource(R.mipmap.icon_fivespeeds_1);
                        break;
                    case 1:
                        rotateAnim.setDuration(800);
                        imageView2.setImageResource(R.mipmap.icon_fivespeeds_3);
                        break;
                    case 2:
                        rotateAnim.setDuration(500);
                        imageView2.setImageResource(R.mipmap.icon_fivespeeds_5);
                        break;
                }
                // Every speed press restarts the spin with the new duration, shows the speed image
                // and sends key "5" with flag 3, whatever the power state.
                rotateAnim.start();
                imageView2.setVisibility(View.VISIBLE);
                irControl("5", 3);
                break;
            case R.id.shake_btn: //摇头，自动
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("3", 3);
                break;
            case R.id.wind_type_btn: //风型，模式
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("9", 3);
                break;
            case R.id.sleep_btn: //睡眠，静音
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("15", 3);
                break;
            case R.id.timing_btn: //定时
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("7", 3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the terminal from the "args1" extra. It relabels the shared fan layout's buttons
        // for this device and wires every button to onClick.
        setContentView(R.layout.activity_fan);
        changeStatusBarTextColor(false);
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("AirCleanerActivity/onCreate-->" + terminalModel);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        TextView study_tv = (TextView) findViewById(R.id.study_tv);
        title_tv.setText(terminalModel.TerminalName);

        imageView1 = (ImageView) findViewById(R.id.icon_iv1);
        imageView2 = (ImageView) findViewById(R.id.icon_iv2);

        //实例化属性动画,0-359
        rotateAnim = ObjectAnimator.ofFloat(imageView1, "rotation", 0, 359);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1000);

        switchIV = (ImageView) findViewById(R.id.switch_iv);
        RelativeLayout switch_rel = (RelativeLayout) findViewById(R.id.switch_rel1);
        TextView wind_speed_tv = (TextView) findViewById(R.id.wind_speed_tv);
        Button shake_btn = (Button) findViewById(R.id.shake_btn); //摇头，自动
        Button wind_type_btn = (Button) findViewById(R.id.wind_type_btn); //风型，模式
        Button sleep_btn = (Button) findViewById(R.id.sleep_btn); //睡眠，静音
        Button timing_btn = (Button) findViewById(R.id.timing_btn); //定时

        wind_speed_tv.setText("风量");
        shake_btn.setText("自动");
        wind_type_btn.setText("模式");
        sleep_btn.setText("静音");

        String desc = "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习";
        // irCommonStudy and the handler use this dialog, so it must exist before any study can
        // start.
        mDialog = StudyLoadingDialog.showDialog(this, desc);

        back_iv.setOnClickListener(this);
        study_tv.setOnClickListener(this);
        switch_rel.setOnClickListener(this);
        wind_speed_tv.setOnClickListener(this);
        shake_btn.setOnClickListener(this);
        wind_type_btn.setOnClickListener(this);
        sleep_btn.setOnClickListener(this);
        timing_btn.setOnClickListener(this);

        // Both lists are created before the query so the handler and the key sheet never find them
        // null.
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();
        if (terminalModel != null) {
            irCommonStudyQuery();
        }
        // Registered last and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent pushEvent) {
        // When push code 81 arrives and a study record exists, its Key is sent with control =
        // false, so the code 6 reply opens the result dialog.
        switch (pushEvent.getCode()) {
            case 81:
                if (studyCode == null)
                    break;
                control = false;
                irStudyControl(studyCode.Key, -1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message also drops an armed -2 timeout, which would otherwise
        // show a dialog after the screen is gone.
        imageView2.clearAnimation();
        rotateAnim.cancel();
        rotateAnim = null;
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the spin on every resume whatever open holds; onStop cancels it.
        rotateAnim.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rotateAnim.cancel();
    }
}
