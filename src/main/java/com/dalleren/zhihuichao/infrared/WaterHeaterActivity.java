/*
 * Drives an infrared-controlled water heater screen. Button taps become key codes, sent either as
 * a server POST or, when online control is off, as a JSON broadcast to the socket sender, and a
 * study flow lets the user record custom remote keys. Every server reply arrives on mHandler,
 * keyed by the what value its request passed (0 control, 1 study, 2 query, 3 update, 4 delete, 6
 * learned-key send), and the handler updates the shared studyCodes list and the study flags. A
 * study runs in order: irCommonStudy posts and arms a 30-second timeout, its reply appends the new
 * code, push event 81 triggers a test send, and that reply opens a result dialog whose buttons
 * confirm, retry or discard the key.
 */
package com.dalleren.zhihuichao.infrared;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Acts as the one click listener for every control view registered in onCreate, dispatching on the
 * view id in onClick.
 */
public class WaterHeaterActivity extends BaseActivity implements View.OnClickListener {

    private WaveView mWaveView;
    private ImageView switchIV;
    private ImageView windSpeedIV;
    private TextView temperatureTV, modeTV;

    private boolean isOpen;
    private int windSpeed = 0;
    /**
     * Local on/off state of the heater switch; it starts false and is flipped on each accepted
     * switch tap, not taken from any device reply.
     */
    private boolean open;
    private boolean express = false;
    /**
     * Set by the result dialog's Retry button when the previous study was stored, so the delete
     * reply (what 4) starts a new study of the same key instead of only reporting deletion;
     * cleared on either outcome of that delete.
     */
    private boolean retry = false;
    /**
     * True when a learned key is sent from the key grid, false when the send comes from push event
     * 81; the what 6 reply opens the result dialog only when it is false.
     */
    private boolean control = false;
    /**
     * Whether the current study's reply appended a code to studyCodes; the result dialog uses it
     * to decide whether the last list entry must be deleted before cancelling or retrying.
     */
    private boolean studyAdded = false;
    /**
     * Name and key number of the study in progress, kept so Retry can restart it when nothing was
     * stored.
     */
    private String studyKeyName;
    private int studyKey;

    private KProgressHUD mDialog;
    private TerminalModel terminalModel;
    /**
     * Code returned by the latest study reply; push event 81 sends its Key and the Finish button
     * confirms its Id.
     */
    private InfraredStudyCode studyCode;
    /**
     * Labels shown in the key grid: the names of studyCodes in the same order plus a final 自定义
     * entry, so index i below size - 1 maps to studyCodes.get(i).
     */
    private List<String> keys;
    private List<InfraredStudyCode> studyCodes;
    /**
     * Index into studyCodes of the entry irCommonStudyDel removes; -1 means none has been chosen.
     */
    private int delPosition = -1;
    private TopRightPopupWindow popupWindow;
    /**
     * Sent as the Flag field of each study request; reset to 0 before a custom-key study.
     */
    private int flag = 0;

    private int temperature= 25;
    //控制热水器
    private void irControl(String key, int flag) {
        // key is the infrared key string and flag is sent as KeyFlag; the switch passes 1 or 0 and
        // the other buttons pass 3.
        LogUtil.i("WaterHeaterActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("WaterHeaterActivity/irControl-->" + key);
        LogUtil.i("WaterHeaterActivity/irControl-->" + flag);
        // onlineControl picks the path: a server POST whose reply lands in what 0, or a local
        // broadcast whose outcome is not handled here.
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", key)
                    .add("KeyFlag", String.valueOf(flag))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            // Offline path describes the same target by terminal id, node code, key and flag,
            // serialized with the application's Gson and broadcast under the socket send action.
            ControlNonAirData data = new ControlNonAirData();
            data.cmdType = "97";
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
     * Sends a stored, learned key to the device through the server; the form's Open field carries
     * flag, which both callers set to -1. The reply arrives as what 6, where the control flag
     * decides whether it counts as a study test.
     */
    private void irStudyControl(String key, int flag) {
        LogUtil.i("WaterHeaterActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("WaterHeaterActivity/irStudyControl-->" + key);
        LogUtil.i("WaterHeaterActivity/irStudyControl-->" + flag);

        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(flag))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * 学习
     */
    private void irCommonStudy(String keyName, int key) {
        // The HUD prompts the user to aim the remote and stays up until the what 6 reply or the
        // timeout dismisses it.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // Thirty-second study timeout: if still pending, message -2 closes the loading HUD and
        // offers a retry. It is removed by the test reply (case 6), by a successful update
        // (case 3), by the Cancel and Retry buttons of the result dialog, or by onDestroy.
        mHandler.sendEmptyMessageDelayed(-2, 30000);
        // Stored before the app-id check, so even when the request is skipped Retry can restart
        // with the same name and key; in that case only the timeout ends the wait.
        studyKeyName = keyName;
        studyKey = key;
        String currentAppId = MainApplication.getInstance().currentAppId;
        LogUtil.i("WaterHeaterActivity/irCommonStudy-->" + currentAppId);
        if (TextUtils.isEmpty(currentAppId)) {
            return;
        }

        LogUtil.i("WaterHeaterActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("WaterHeaterActivity/irCommonStudy-->" + keyName);
        LogUtil.i("WaterHeaterActivity/irCommonStudy-->" + key);

        // Key is sent as a number and KeyName as typed; the reply (what 1) carries the stored code
        // under IrCommonStudyData.
        FormBody formBody = new FormBody.Builder()
                .add("AppId", currentAppId)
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
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * 查询学习的按键
     */
    private void irCommonStudyQuery() {
        // Loads every studied key of this terminal, with Key left empty, into studyCodes through
        // the what 2 reply.
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("WaterHeaterActivity/irCommonStudyQuery-->" + terminalModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * 更新
     */
    private void irCommonStudyUpdate1(String sid, int state) {
        if (terminalModel == null) {
            return;
        }

        LogUtil.i("WaterHeaterActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("WaterHeaterActivity/irCommonStudyUpdate1-->" + state);

        // Marks the study identified by sid with the given state; the only caller passes state 1
        // from the Finish button, and a successful reply cancels the pending timeout.
        FormBody formBody = new FormBody.Builder()
                .add("Sid", sid)
                .add("State", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * 删除按键
     */
    private void irCommonStudyDel() {
        if (terminalModel == null) {
            return;
        }
        // Deletes by the Id of studyCodes[delPosition]; the local entry is removed only in the
        // what 4 reply. A failed lookup, such as delPosition -1 or an empty list, is caught and
        // printed and no request goes out.
        try {
            LogUtil.i("WaterHeaterActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/"
                    + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation for a long-pressed key; the grid has already set delPosition, and only Confirm
     * sends the delete.
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = dialog.findViewById(R.id.message_tv);
        messageTV.setText("是否删除此学习按键？");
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
     * Asks for a name for a new custom key and starts its study. position is the grid index; the
     * 自定义 entry is always last, so the field is prefilled only for other positions.
     */
    private void showEditKeyNameDialog(final int position) {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);

        final TextView titleTV = cardView.findViewById(R.id.title_tv);
        final EditText contentET = cardView.findViewById(R.id.content_et);
        titleTV.setText("编辑学习按键");
        contentET.setHint("请输入按键名称");
        if (position != keys.size() - 1) {
            contentET.setText(keys.get(position));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirmTV = cardView.findViewById(R.id.confirm_tv);
        confirmTV.setText("学习");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String keyName = contentET.getText().toString().trim();

                // An empty or blank name keeps the dialog open and starts nothing.
                if (TextUtils.isEmpty(keyName)) {
                    return;
                }

                dialog.dismiss();

                // The new key number is one above the largest stored Key, e.g. stored keys 1, 4
                // and 2 give 5, and an empty list gives 0 + 1 = 1; Integer.valueOf requires every
                // stored Key to be numeric text.
                Integer[] arr = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    arr[i] = Integer.valueOf(studyCodes.get(i).Key);
                }
                int max = 0;
                if (arr.length > 0) {
                    max = Collections.max(Arrays.asList(arr));
                }
                LogUtil.i("WaterHeaterActivity/onClick-->" + Arrays.toString(arr));
                LogUtil.i("WaterHeaterActivity/onClick-->" + max);
                // Clears per-study state so the result dialog treats only a code added by this new
                // study as removable.
                flag = 0;

                studyAdded = false;
                express = true;
                irCommonStudy(keyName, max + 1);
            }
        });
    }

    /**
     * Bottom sheet listing the studied keys plus the trailing 自定义 entry; keys is rebuilt from
     * studyCodes on each opening so grid indexes line up with the list.
     */
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);

        View view = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }
        keys.clear();
        for (InfraredStudyCode key : studyCodes) {
            keys.add(key.KeyName);
        }
        keys.add("自定义");
        GridView gridView = view.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        gridView.setAdapter(adapter);

        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("WaterHeaterActivity/onItemClick-->" + keys.get(position));
                // The last entry opens the naming dialog; any other tap sends that learned code
                // with control set, so its reply is not treated as a study test.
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
                // The 自定义 entry cannot be deleted; for the others the index is saved for
                // showDeleteDialog to use.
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
        // Places the sheet at the bottom edge stretched to the full screen width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * Receives every server reply on the main thread; msg.what is the code passed with the request
     * and msg.obj the response text. A parsed status of 1 shows the server message and ends that
     * case, -1 shows a generic failure toast, and -2 is the local study timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String info0 = (String) msg.obj;
                    LogUtil.i("WaterHeaterActivity/handleMessage1-->" + info0);
                    if (JsonUtil.parseJsonInt(info0) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(info0));
                        return;
                    }

                    break;
                case 1:
                    String info = (String) msg.obj;
                    LogUtil.i("WaterHeaterActivity/handleMessage2-->" + info);
                    if (JsonUtil.parseJsonInt(info) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(info));
                        return;
                    }
                    // On success the new code is appended and studyAdded set; the HUD and timeout
                    // stay active until the test reply or the timeout.
                    studyCode = JsonUtil.parseDataObject(info, "IrCommonStudyData", new TypeToken<InfraredStudyCode>() {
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
                    String info2 = (String) msg.obj;
                    LogUtil.i("WaterHeaterActivity/handleMessage3-->" + info2);
                    if (JsonUtil.parseJsonInt(info2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(info2));
                        return;
                    }
                    // Replaces the whole list; a missing data field leaves an empty list rather
                    // than null, because the grid and the key-number code iterate it.
                    studyCodes = JsonUtil.parseDataObject(info2, "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>() {
                    });

                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }
                    for (InfraredStudyCode key : studyCodes) {
                        LogUtil.i("WaterHeaterActivity/handleMessage-->" + key.toString());
                    }
                    break;
                case 3:
                    String info3 = (String) msg.obj;
                    LogUtil.i("WaterHeaterActivity/handleMessage4-->" + info3);
                    if (JsonUtil.parseJsonInt(info3) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(info3));
                        return;
                    }
                    // Finish was confirmed, so the timeout must not later open a failure dialog.
                    mHandler.removeMessages(-2);
                    break;
                case 4:
                    String info5 = (String) msg.obj;
                    LogUtil.i("WaterHeaterActivity/handleMessage6-->" + info5);
                    if (JsonUtil.parseJsonInt(info5) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(info5));
                        // A failed delete also cancels a pending retry, so a later delete does not
                        // restart a study.
                        retry = false;
                        return;
                    }
                    // This local shadows the studyCode field; it is read before removal because
                    // the retry needs its name and key.
                    InfraredStudyCode studyCode = studyCodes.get(delPosition);
                    if (retry) {
                        retry = false;
                        studyAdded = false;
                        // The same name and number are studied again; the new code is appended by
                        // a later what 1 reply, so the removal below still hits the old entry at
                        // delPosition.
                        irCommonStudy(studyCode.KeyName, Integer.valueOf(studyCode.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                    }
                    studyCodes.remove(delPosition);
                    break;
                case 6:
                    String info6 = (String) msg.obj;
                    LogUtil.i("WaterHeaterActivity/handleMessage7-->" + info6);
                    if (JsonUtil.parseJsonInt(info6) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(info6));
                        return;
                    }

                    // Only the send started by push event 81 reaches here; it ends the wait and
                    // asks whether the device responded.
                    if (!control) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        mHandler.removeMessages(-2);
                        showStudyResultDialog(true);
                    }
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case -2:
                    // Timeout: ends the wait and offers Retry with no Finish button.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;
            }
        }
    };

    private void showStudyDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = dialog.findViewById(R.id.message_tv);
        TextView cancelTV = dialog.findViewById(R.id.cancel_tv);
        TextView okTV = dialog.findViewById(R.id.confirm_tv);
        View separateView = dialog.findViewById(R.id.separate_view);
        messageTV.setText("即将进入学习模式，逐个点击按钮进行学习。");
        cancelTV.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        okTV.setText("我知道了");
        okTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * success true asks whether the device responded and shows Finish; false reports failure.
     * Cancel and Retry both drop the last stored code when this study stored one, since the study
     * reply appended it at the end of studyCodes.
     */
    private void showStudyResultDialog(boolean success) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();

        TextView messageTV = dialog.findViewById(R.id.message_tv);
        TextView cancelTV = dialog.findViewById(R.id.cancel_tv);
        TextView noSaveTV = dialog.findViewById(R.id.no_save_tv);
        TextView saveExitTV = dialog.findViewById(R.id.save_exit_tv);
        messageTV.setText(success ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        noSaveTV.setText("重试");
        saveExitTV.setText("完成");
        saveExitTV.setVisibility(success ? View.VISIBLE : View.GONE);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cancel with a stored code deletes that last entry; retry stays false, so the
                // delete reply only reports success.
                if (!studyAdded) {
                    return;
                }
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                irCommonStudyDel();
            }
        });
        noSaveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (!studyAdded) {
                    // Nothing was stored for this study, so the same key is studied again at once.
                    irCommonStudy(studyKeyName, studyKey);
                    return;
                }
                // The delete reply sees retry and starts the new study itself, so the old code is
                // removed before the new one is stored.
                retry = true;
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                irCommonStudyDel();
            }
        });
        saveExitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finish confirms the stored code with state 1; studyCode is the field set by the
                // last what 1 reply.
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
            case R.id.study_tv:
                showMoreDialog();
                break;
            case R.id.switch_rel:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                // Sends flag 1 to turn on when the local state is off and 0 otherwise, then flips
                // the state and icon without waiting for a reply.
                irControl("1", open == false ? 1 : 0);

                open = !open;
                switchIV.setImageResource(open == false ? R.mipmap.list_icon_chongqi : R.mipmap.icon_red_switch);
                break;
            case R.id.mode_tv:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                windSpeed = windSpeed + 1;
                irControl("9", 3);
                break;
            case R.id.temperature_add_btn:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("5", 3);
                break;
            case R.id.temperature_minus_btn:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("7", 3);
                break;
            case R.id.wind_speed_btn://预约
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("15", 3);
                break;
            case R.id.automatic_wind_btn://保温
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("19", 3);
                break;
            case R.id.hand_wind_btn://时间
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("17", 3);
                break;
            case R.id.setting_btn:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("3", 3);
                break;
            case R.id.confirm_btn:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("11", 3);
                break;
            case R.id.timing_btn:
                if (NoFastClickUtil.isFastClick()){
                    ToastUtil.showCenterToast(this,"亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("13", 3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_heater);
        changeStatusBarTextColor(false);

        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("WaterHeaterActivity/onCreate-->" + terminalModel);

        TextView titleTV = findViewById(R.id.title_tv);
        ImageView backIV = findViewById(R.id.back_iv);
        TextView studyTV = findViewById(R.id.study_tv);
        titleTV.setText(terminalModel.TerminalName);

        switchIV = findViewById(R.id.switch_iv);
        temperatureTV = findViewById(R.id.temperature_tv);
        modeTV = findViewById(R.id.mode_tv);

        RelativeLayout switchRel = findViewById(R.id.switch_rel);
        TextView modeTV = findViewById(R.id.mode_tv);
        ImageButton temperatureAddBtn = findViewById(R.id.temperature_add_btn);
        ImageButton temperatureMinusBtn = findViewById(R.id.temperature_minus_btn);

        Button windSpeedBtn = findViewById(R.id.wind_speed_btn);
        Button automaticWindBtn = findViewById(R.id.automatic_wind_btn);
        Button handWindBtn = findViewById(R.id.hand_wind_btn);
        Button settingBtn = findViewById(R.id.setting_btn);
        Button confirmBtn = findViewById(R.id.confirm_btn);
        Button timingBtn = findViewById(R.id.timing_btn);
        LinearLayout waterHeaterRel = findViewById(R.id.water_heater_rel);
        // The layout's water heater panel is made visible and three buttons are relabelled 预约, 保温
        // and 时间.
        waterHeaterRel.setVisibility(View.VISIBLE);
        windSpeedBtn.setText("预约");
        automaticWindBtn.setText("保温");
        handWindBtn.setText("时间");

        // The wave animation runs 5-second cycles and is stopped after 10 seconds by a posted
        // runnable.
        mWaveView = (WaveView) findViewById(R.id.switch_wv);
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
        // The study HUD is built once here and reused by every irCommonStudy call.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习");

        backIV.setOnClickListener(this);
        studyTV.setOnClickListener(this);
        switchRel.setOnClickListener(this);
        modeTV.setOnClickListener(this);
        temperatureAddBtn.setOnClickListener(this);
        temperatureMinusBtn.setOnClickListener(this);
        windSpeedBtn.setOnClickListener(this);
        automaticWindBtn.setOnClickListener(this);
        handWindBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        timingBtn.setOnClickListener(this);

        // Both lists exist before the query, so the grid and the key-number code do not meet null
        // even if the reply fails.
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();
        if (terminalModel != null) {
            irCommonStudyQuery();
        }
        // Registered last, so push events arrive only once views and lists are ready; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending -2 timeout and any queued replies, so no dialog is shown for a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        switch (event.getCode()) {
            case 81:
                if (studyCode == null)
                    break;
                control = false;
                irStudyControl(studyCode.Key, -1);
                break;
        }
    }
}
