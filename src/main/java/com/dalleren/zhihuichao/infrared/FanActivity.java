/*
 * Drives one infrared fan terminal. Four fixed buttons send preset IR key codes, either as an HTTP
 * post or, when online control is off, as a JSON broadcast. Learned keys are queried, learned,
 * tested, confirmed and deleted through server calls whose replies all return to mHandler, tagged
 * by what code. Learning shows a loading dialog and queues a 30 s timeout. Push event 81 then
 * tests the new key, and the test reply or the timeout opens a result dialog offering cancel,
 * retry or finish. studyCodes, delPosition, retry, control and studyAdded carry state between
 * these steps.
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

public class FanActivity extends BaseWhiteActivity implements View.OnClickListener {

    private static final String[] fans = new String[]{
            "开关","开/风速","摇头","风类(模式）",
            "定时","灯光","负离子","1","2","3",
            "4","5","6","7","8","9","睡眠","制冷","风量","低速","中速","高速"};

    /**
     * Record returned by the last successful learning reply (what 1); push 81 tests it and the
     * finish button confirms it. Only what 1 assigns it, so it keeps the previous record until
     * another attempt succeeds.
     */
    private InfraredStudyCode studyCode;
    /**
     * Learned keys as this screen knows them: what 2 replaces the list, what 1 appends and what 4
     * removes. onCreate, what 2 and showMoreDialog each leave it non-null.
     */
    private List<InfraredStudyCode> studyCodes;
    private TerminalModel terminalModel;
    /**
     * Sheet labels: one per studyCodes entry in the same order, plus "自定义" last, so any position
     * below size - 1 indexes studyCodes directly.
     */
    private List<String> keys;
    private KProgressHUD mDialog;
    private TextView windSpeedTV, shakeTV;
    /**
     * Counts wind-speed presses; only windSpeed % 3 is shown, so 0, 3 and 6 read 弱风 and 4 reads
     * 中风.
     */
    private int windSpeed = 0;
    /**
     * Set by the retry button; what 4 reads it to restart learning after the old entry is deleted,
     * and clears it then or on a code 1 reply.
     */
    private boolean retry = false;
    /**
     * True after tapping a learned key in the sheet, false after push 81; what 6 opens a result
     * dialog only when it is false.
     */
    private boolean control = false;
    /**
     * Fan state as this screen assumes it; each tap flips it right after sending, without waiting
     * for any reply.
     */
    private boolean open = false;
    private boolean shake = false;
    /**
     * Index in studyCodes of the entry to delete; irCommonStudyDel sends that entry and what 4
     * removes the same index, so it must not change between the two.
     */
    private int delPosition = -1;
    /**
     * Sent as Flag with each learning request; set to 0 before a new key is learned.
     */
    private int flag = 0;
    /**
     * True only when what 1 appended an entry during the current attempt; cancel and retry in the
     * result dialog delete that last entry only then.
     */
    private boolean studyAdded = false;
    /**
     * Name and key of the current attempt, kept so retry can learn them again when nothing was
     * appended.
     */
    private String studyKeyName;
    private int studyKey;

    /**
     * Created on the thread that builds the activity, so every reply is handled on the main
     * thread, one at a time. Each what value is the tag passed to OkHttpManager; msg.obj is the
     * JSON reply, and a code of 1 shows the reply's message as a toast and leaves the case. -2 is
     * the local learning timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Reply to irControl over HTTP; only a code 1 reply is acted on.
                case 0:
                    String response0 = (String) msg.obj;
                    LogUtil.i("FanActivity/handleMessage1-->" + response0);
                    int code0 = JsonUtil.parseJsonInt(response0);
                    if (code0 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response0));
                        return;
                    }

                    break;

                case 1:
                    String response1 = (String) msg.obj;
                    LogUtil.i("FanActivity/handleMessage2-->" + response1);
                    int code1 = JsonUtil.parseJsonInt(response1);
                    if (code1 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response1));
                        return;
                    }

                    // The new record goes to the end of the list, which the result dialog relies
                    // on. The -2 timeout stays queued, so the wait goes on until push 81 leads to
                    // what 6 or the timeout fires.
                    studyCode = JsonUtil.parseDataObject(response1, "IrCommonStudyData", new TypeToken<InfraredStudyCode>() {
                    });

                    if (studyCode != null) {
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }

                        studyCodes.add(studyCode);
                        studyAdded = true;
                    }

                    break;

                case 2:
                    String response2 = (String) msg.obj;
                    LogUtil.i("FanActivity/handleMessage3-->" + response2);
                    int code2 = JsonUtil.parseJsonInt(response2);
                    if (code2 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response2));
                        return;
                    }


                    // The query replaces the whole list; a missing list becomes empty so later
                    // size() and get() calls still work.
                    studyCodes = JsonUtil.parseDataObject(response2, "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>() {
                    });

                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }

                    for (InfraredStudyCode infraredStudyCode : studyCodes) {
                        LogUtil.i("FanActivity/handleMessage-->" + infraredStudyCode.toString());
                    }

                    break;

                case 3:
                    String response3 = (String) msg.obj;
                    LogUtil.i("FanActivity/handleMessage4-->" + response3);
                    int code3 = JsonUtil.parseJsonInt(response3);
                    if (code3 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response3));
                        return;
                    }


                    // Reply to the finish button's confirm call; any timeout still queued is
                    // dropped.
                    this.removeMessages(-2);
                    break;

                case 4:
                    String response4 = (String) msg.obj;
                    LogUtil.i("FanActivity/handleMessage6-->" + response4);
                    int code4 = JsonUtil.parseJsonInt(response4);
                    if (code4 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response4));
                        retry = false;
                        return;
                    }

                    // Read before removal so a retry can reuse the deleted entry's name and key;
                    // Key is stored as decimal text. Learning restarts before the removal below,
                    // but its record arrives later in its own what 1 and is appended after this
                    // entry is gone.
                    InfraredStudyCode infraredStudyCode = studyCodes.get(delPosition);

                    if (retry) {
                        retry = false;
                        irCommonStudy(infraredStudyCode.KeyName, Integer.valueOf(infraredStudyCode.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                    }

                    studyCodes.remove(delPosition);

                    break;

                case 6:
                    String response6 = (String) msg.obj;
                    LogUtil.i("FanActivity/handleMessage7-->" + response6);
                    int code6 = JsonUtil.parseJsonInt(response6);
                    if (code6 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(response6));
                        return;
                    }

                    // control is true when the user tapped a learned key in the sheet, and then no
                    // dialog is shown. It is false only after push 81. The -2 timeout is removed
                    // here, so it cannot open a second result dialog.
                    if (!control) {
                        this.removeMessages(-2);
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        showStudyResultDialog(true);
                    }

                    break;

                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;

                // 学习超时
                case -2:
                    // Fires 30 s after irCommonStudy began; opens the failure form of the result
                    // dialog, which hides the finish button.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 按键学习
     */
    private void irCommonStudy(String keyName, int key) {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The 30 000 ms timeout is queued before the request. If this method returns early, the
        // failure dialog still appears after 30 s.
        mHandler.sendEmptyMessageDelayed(-2, 30000);
        // Reset so the result dialog only deletes an entry appended by this attempt; name and key
        // are kept for a retry when none was appended.
        studyAdded = false;
        studyKeyName = keyName;
        studyKey = key;
        String appid = MainApplication.getInstance().currentAppId;
        LogUtil.i("FanActivity/irCommonStudy-->" + appid);
        // Without an AppId nothing is sent. The -2 timeout queued above then reports
        // failure.
        if (TextUtils.isEmpty(appid)) {
            return;
        }

        LogUtil.i("FanActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("FanActivity/irCommonStudy-->" + keyName);
        LogUtil.i("FanActivity/irCommonStudy-->" + key);

        // Gateway, node and terminal fields come from terminalModel, with the key number and name
        // to learn; the reply arrives as what 1.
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
                .add("KeyName", keyName)
                .add("Flag", String.valueOf(flag))
                .build();

        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * 删除 delPosition 处的学习按键
     */
    private void irCommonStudyDel() {
        // Without a terminal nothing is sent and no what 4 follows.
        if (terminalModel == null) {
            return;
        }

        // A delPosition outside the list, such as the initial -1, makes get throw; it is caught
        // and logged, no request is sent and no what 4 follows. The entry's Id is appended as a
        // path segment of the DELETE URL.
        try {
            LogUtil.i("FanActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 一进入页面查询已学习的按键
     */
    private void irCommonStudyQuery() {
        if (terminalModel == null) {
            return;
        }

        LogUtil.i("FanActivity/irCommonStudyQuery-->" + terminalModel.Id);
        // Key is sent empty; the reply, read as a list, arrives as what 2.
        FormBody body = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * 按键学习成功后调用此接口
     */
    private void irCommonStudyUpdate1(String sid, int state) {
        if (terminalModel == null) {
            return;
        }

        LogUtil.i("FanActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("FanActivity/irCommonStudyUpdate1-->" + state);
        // Sid is a learned record's Id; the finish button passes state 1, and the reply arrives as
        // what 3.
        FormBody body = new FormBody.Builder()
                .add("Sid", sid)
                .add("State", String.valueOf(state))
                .build();

        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * IR 按键控制
     */
    private void irControl(String key, int i) {
        LogUtil.i("FanActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("FanActivity/irControl-->" + key);
        LogUtil.i("FanActivity/irControl-->" + i);

        // key is an IR key number as text and i goes out as KeyFlag. onlineControl picks the path:
        // an HTTP post answered as what 0, or a broadcast to the SEND_DATA action, which brings no
        // reply to mHandler.
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", key)
                    .add("KeyFlag", String.valueOf(i))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            // Terminal Id, node code, key and flag go out with cmdType "97", serialized by the
            // application's Gson.
            ControlNonAirData data = new ControlNonAirData();
            data.cmdType = "97";
            data.tid = terminalModel.Id;
            data.node = terminalModel.NodeQrode;
            data.key = key;
            data.flag = String.valueOf(i);

            Intent intent = new Intent();
            //设置intent的Action属性
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            //传递参数
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * IR 学习设备控制
     */
    private void irStudyControl(String key, int i) {
        LogUtil.i("FanActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("FanActivity/irStudyControl-->" + key);
        LogUtil.i("FanActivity/irStudyControl-->" + i);

        // Sends a learned key's number to the device; both callers pass -1 as Open. The reply
        // arrives as what 6.
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(i))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    private void showDeleteDialog() {
        // Not cancelable, so the user must choose; confirm deletes the entry at delPosition, which
        // the long-press set before opening this dialog.
        BaseDialog deleteDialog = new BaseDialog(this);
        deleteDialog.setCancelable(false);
        deleteDialog.config(R.layout.common_dialog_center, false)
                .show();

        TextView messageTv = (TextView) deleteDialog.findViewById(R.id.message_tv);
        messageTv.setText("是否删除此学习按键？");

        deleteDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                irCommonStudyDel();
            }
        });
    }

    private void showEditKeyNameDialog(final int position) {
        CardView inputLinear = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTv = (TextView) inputLinear.findViewById(R.id.title_tv);
        final EditText contentEt = (EditText) inputLinear.findViewById(R.id.content_et);

        titleTv.setText("编辑学习按键");
        contentEt.setHint("请输入按键名称");
        // The sheet passes only the custom slot, the last position, so the name field starts
        // empty; any other position would prefill its label.
        if (position != keys.size() - 1) {
            contentEt.setText(keys.get(position));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(FanActivity.this);
        builder.setView(inputLinear);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        TextView confirmTv = (TextView) inputLinear.findViewById(R.id.confirm_tv);
        confirmTv.setText("学习");
        confirmTv.setTextColor(ContextCompat.getColor(FanActivity.this, R.color.c17BE9A));

        inputLinear.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyName = contentEt.getText().toString().trim();
                // An empty name keeps the dialog open and sends nothing.
                if (TextUtils.isEmpty(keyName)) {
                    return;
                }

                dialog.dismiss();

                // 新按键号为已有最大按键号加一
                int keyIndex = 0;
                // Each Key must parse as an integer. Example: Keys "3", "7" and "5" give a max of
                // 7, so the new key is 8; an empty list keeps keyIndex 0 and the new key is 1.
                Integer[] keyInts = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    keyInts[i] = Integer.valueOf(studyCodes.get(i).Key);
                }

                if (keyInts.length > 0) {
                    keyIndex = Collections.max(Arrays.asList(keyInts));
                }

                LogUtil.i("FanActivity/onClick-->" + Arrays.toString(keyInts));
                LogUtil.i("FanActivity/onClick-->" + keyIndex);

                flag = 0;
                irCommonStudy(keyName, keyIndex + 1);

            }
        });
    }

    private void showMoreDialog() {
        final Dialog mActionSheetDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View customView = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);

        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }

        // Rebuilt on every open so the labels follow studyCodes after queries, learning and
        // deletes.
        keys.clear();
        for (InfraredStudyCode infraredStudyCode : studyCodes) {
            keys.add(infraredStudyCode.KeyName);
        }
        keys.add("自定义");

        GridView gridView = (GridView) customView.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        gridView.setAdapter(adapter);

        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("FanActivity/onItemClick-->" + keys.get(position));
                // The last tile is the custom slot: it closes the sheet and asks for a name to
                // learn.
                if (position == keys.size() - 1) {
                    mActionSheetDialog.dismiss();
                    showEditKeyNameDialog(position);
                } else {
                    control = true;
                    // position matches studyCodes because keys mirrors it below the custom slot.
                    irStudyControl(studyCodes.get(position).Key, -1);
                }
            }

            @Override
            public void onLongClick(int position) {
                // The custom slot cannot be deleted.
                if (position == keys.size() - 1) {
                    return;
                }

                mActionSheetDialog.dismiss();
                // Saved for irCommonStudyDel and for what 4, which removes this index.
                delPosition = position;
                showDeleteDialog();
            }
        });

        mActionSheetDialog.setContentView(customView);
        // Bottom-aligned and as wide as the screen, so the sheet sits like an action sheet.
        Window dialogWindow = mActionSheetDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);
        mActionSheetDialog.show();
    }

    /**
     * controlResult is true when what 6 follows a device test and false when the -2 timeout fires.
     * Left cancels, center retries, and right, shown only for true, confirms studyCode on the
     * server.
     */
    private void showStudyResultDialog(boolean controlResult) {
        final BaseDialog studyDialog = new BaseDialog(this);
        studyDialog.setCancelable(false);
        studyDialog.config(R.layout.linkage_reminder_dialog_center, false)
                .show();

        TextView messageTv = (TextView) studyDialog.findViewById(R.id.message_tv);
        TextView leftTv = (TextView) studyDialog.findViewById(R.id.cancel_tv);
        TextView centerTv = (TextView) studyDialog.findViewById(R.id.no_save_tv);
        TextView rightTv = (TextView) studyDialog.findViewById(R.id.save_exit_tv);

        messageTv.setText(controlResult ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        centerTv.setText("重试");
        rightTv.setText("完成");
        rightTv.setVisibility(controlResult ? View.VISIBLE : View.GONE);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studyDialog.dismiss();

                // When what 1 appended a key in this attempt, it is the last entry. Cancelling
                // deletes it on the server and, in what 4, from the list. Removing -2 first stops
                // the timeout from opening a second result dialog.
                mHandler.removeMessages(-2);
                if (studyAdded) {
                    delPosition = studyCodes.size() - 1;
                    irCommonStudyDel();
                }
            }
        });

        centerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studyDialog.dismiss();

                // Retry first deletes that same last entry. what 4 then sees retry and starts
                // learning again with the deleted entry's name and key. Without such an entry,
                // the same name and key are learned again directly.
                mHandler.removeMessages(-2);
                if (studyAdded) {
                    retry = true;
                    delPosition = studyCodes.size() - 1;
                    irCommonStudyDel();
                } else {
                    irCommonStudy(studyKeyName, studyKey);
                }
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studyDialog.dismiss();
                // Confirms the record from the last what 1 with state 1; the reply is what 3.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });

    }

    private void updateView() {
        // Example: windSpeed 5 gives 5 % 3 = 2, shown as 强风.
        switch (windSpeed % 3) {
            case 0:
                windSpeedTV.setText("弱风");
                break;

            case 1:
                windSpeedTV.setText("中风");
                break;

            case 2:
                windSpeedTV.setText("强风");
                break;

            default:
                break;
        }

        // A closed fan is not shown as shaking, so shake is cleared; this also undoes a shake tap
        // made while closed.
        if (!open) {
            shake = false;
        }

        //未开启时按钮置灰
        windSpeedTV.setTextColor(ContextCompat.getColor(this, open ? R.color.c17BE9A : R.color.c646464));
        shakeTV.setTextColor(ContextCompat.getColor(this, shake ? R.color.c17BE9A : R.color.c646464));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;

            case R.id.study_tv:
                showMoreDialog();
                break;

            case R.id.switch_container_rel:
                // Every control button rejects rapid taps with a toast before anything is sent.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Sends flag 0 when the screen believes the fan is on and 1 when off; the local
                // state flips right after, whatever the reply.
                irControl("1", open ? 0 : 1);
                open = !open;
                updateView();

                break;

            case R.id.windspeed_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Sends key 37 with flag 3, then advances the local counter: 2 becomes 3, which
                // reads 弱风 again.
                irControl("37", 3);

                windSpeed++;
                LogUtil.i("FanActivity/onClick-->" + windSpeed % 3);
                updateView();
                break;

            case R.id.timing_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Timing keeps no local state, so the view is not updated.
                irControl("9", 3);
                break;

            case R.id.shake_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("5", 3);

                // Toggled even while closed; updateView then forces it back to false, so the shake
                // label stays grey while the fan is off.
                shake = !shake;
                updateView();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_new);
        // Terminal passed by the caller under "args1"; the query, delete and confirm requests
        // check it for null before sending.
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("FanActivity/onCreate-->" + terminalModel);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        ImageView backIV = (ImageView) findViewById(R.id.back_iv);
        TextView studyTV = (TextView) findViewById(R.id.study_tv);
        titleTV.setText(terminalModel.TerminalName);

        RelativeLayout switchRL = (RelativeLayout) findViewById(R.id.switch_container_rel);
        RelativeLayout windSpeedRL = (RelativeLayout) findViewById(R.id.windspeed_container_rel);
        RelativeLayout timingRL = (RelativeLayout) findViewById(R.id.timing_container_rel);
        RelativeLayout shakeRL = (RelativeLayout) findViewById(R.id.shake_container_rel);

        windSpeedTV = (TextView) findViewById(R.id.windspeed_tv);
        shakeTV = (TextView) findViewById(R.id.shake_tv);

        // One loading dialog for the whole screen: irCommonStudy shows it, what 6 and the timeout
        // dismiss it.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习");
        // Both lists exist before the query so the sheet and handler can use them before what 2
        // arrives.
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();
        if (terminalModel != null) {
            irCommonStudyQuery();
        }

        backIV.setOnClickListener(this);
        studyTV.setOnClickListener(this);
        switchRL.setOnClickListener(this);
        windSpeedRL.setOnClickListener(this);
        timingRL.setOnClickListener(this);
        shakeRL.setOnClickListener(this);

        // Registration lets push 81 reach onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued message, including a pending -2 timeout, so it cannot open a dialog
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread like mHandler, so both read and write studyCode and control without
     * overlapping.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        switch (event.getCode()) {
            case 81:
                // Before any successful what 1 there is no record to test.
                if (studyCode == null)
                    break;
                // Cleared so that what 6 removes the timeout and opens the result dialog for this
                // test.
                control = false;
                irStudyControl(studyCode.Key, -1);
                break;

            default:
                break;
        }
    }
}
