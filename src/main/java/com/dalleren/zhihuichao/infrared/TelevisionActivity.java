/*
 * Android screen that works as a TV remote for the infrared device passed in the launching intent,
 * and lets the user teach, fire and delete extra learned keys. Fixed buttons go through irControl,
 * which either posts an HTTP form or, when online control is off, broadcasts a JSON command.
 * Learned keys are loaded once by a query, added by a learn request, fired by irStudyControl and
 * removed by a delete, and each HTTP reply returns to mHandler under a code that picks its
 * processing. A push event with code 81 makes the screen fire the key just learned, and the reply
 * to that test opens a dialog where the user confirms, retries or cancels. The fields studyCodes,
 * studyCode, delPosition, retry, control and studyAdded carry state between these asynchronous
 * steps.
 */
package com.dalleren.zhihuichao.infrared;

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
 * 电视遥控器
 */
public class TelevisionActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Loading indicator for a learn attempt: created once in onCreate, shown by irCommonStudy, and
     * dismissed by the timeout message -2 or by reply 6 when it answers a test fire.
     */
    private KProgressHUD mDialog;

    //红外控制的设备
    private TerminalModel terminalModel;

    //学习重试
    private boolean retry = false;
    //学习后控制
    private boolean control = false;
    //当前开关状态
    private boolean open = false;

    /**
     * Index into studyCodes of the entry the next delete targets, set by a long-press in the grid
     * or by the result dialog to the last index. It is read again when reply 4 arrives, so it must
     * still point at the same entry then.
     */
    private int delPosition = -1;
    /**
     * Sent as the Flag field of every learn request; the only assignment in this class sets it to
     * 0.
     */
    private int flag = 0;

    //学习按键名称
    private List<String> keys;
    //电视机学习码
    private InfraredStudyCode studyCode;
    //电视机学习码列表
    private List<InfraredStudyCode> studyCodes;
    //本次学习是否已添加学习码
    private boolean studyAdded = false;
    //本次学习的按键名称和按键值
    private String studyKeyName;
    /**
     * Saved with studyKeyName by irCommonStudy, so that a retry with no stored code can send the
     * same learn again.
     */
    private int studyKey;

    /**
     * 响应码
     * -2:学习超时
     * -1:请求失败
     * 0:红外控制
     * 1:学习
     * 2:查询
     * 3:更新
     * 4:删除
     * 6:学习按键控制
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Runs on the main thread, so it can touch views and fields directly. For each reply code,
        // a parsed status of 1 means failure: the reply's message text is toasted and the return
        // skips the rest of that case.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted with a 30000 ms delay by irCommonStudy. It fires only if no later step
                // removed it, and it then hides the loader and opens the failure dialog, which
                // offers retry.
                case -2:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;
                case -1:
                    // Handled the same way whichever request failed: only a toast, with no change
                    // to any field.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String result_0 = (String) msg.obj;
                    LogUtil.i("TelevisionActivity/handleMessage1-->" + result_0);
                    // A plain IR control reply has no effect beyond the error toast.
                    if (JsonUtil.parseJsonInt(result_0) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result_0));
                        return;
                    }
                    break;
                case 1:
                    String result_1 = (String) msg.obj;
                    LogUtil.i("TelevisionActivity/handleMessage2-->" + result_1);
                    if (JsonUtil.parseJsonInt(result_1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result_1));
                        return;
                    }
                    // The learned code comes from the "IrCommonStudyData" object. It is appended
                    // to the list and studyAdded is set, so cancel or retry in the result dialog
                    // know a stored entry must be deleted. A null parse also sets studyCode to
                    // null, and then push event 81 is ignored.
                    studyCode = JsonUtil.parseDataObject(result_1, "IrCommonStudyData", new TypeToken<InfraredStudyCode>() {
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
                    String result_2 = (String) msg.obj;
                    LogUtil.i("TelevisionActivity/handleMessage3-->" + result_2);
                    if (JsonUtil.parseJsonInt(result_2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result_2));
                        return;
                    }
                    // The query reply replaces the whole list; a null result becomes an empty list
                    // so the size checks and loops elsewhere can run.
                    studyCodes = JsonUtil.parseDataObject(result_2, "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>() {
                    });
                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }
                    for (InfraredStudyCode infraredStudyCode : studyCodes) {
                        LogUtil.i("TelevisionActivity/handleMessage-->" + infraredStudyCode.toString());
                    }
                    break;
                case 3:
                    String result_3 = (String) msg.obj;
                    LogUtil.i("TelevisionActivity/handleMessage4-->" + result_3);
                    if (JsonUtil.parseJsonInt(result_3) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result_3));
                        return;
                    }
                    // A successful update clears the pending learn timeout, so the failure dialog
                    // cannot appear afterwards.
                    mHandler.removeMessages(-2);
                    break;
                case 4:
                    String result_4 = (String) msg.obj;
                    LogUtil.i("TelevisionActivity/handleMessage6-->" + result_4);
                    if (JsonUtil.parseJsonInt(result_4) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result_4));
                        retry = false;
                        return;
                    }
                    // The entry is read before it is removed so that a retry can reuse its KeyName
                    // and Key, which must be decimal text. Example: with three entries, retry sets
                    // delPosition to 2, the new learn is sent with entry 2's name and key, then
                    // entry 2 is removed. The learn reply comes later as a separate message, so it
                    // is appended after this removal.
                    InfraredStudyCode infraredStudyCode = studyCodes.get(delPosition);
                    if (retry) {
                        retry = false;
                        // Clearing retry first means a later delete reply counts as a retry only
                        // if the result dialog sets the flag again.
                        irCommonStudy(infraredStudyCode.KeyName, Integer.valueOf(infraredStudyCode.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                    }
                    studyCodes.remove(delPosition);
                    break;
                case 6:
                    String result_6 = (String) msg.obj;
                    LogUtil.i("TelevisionActivity/handleMessage7-->" + result_6);
                    if (JsonUtil.parseJsonInt(result_6) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result_6));
                        return;
                    }
                    // control is true when the user tapped a learned key in the grid, and then the
                    // reply needs no further step. It is false after push event 81, and then this
                    // is the test fire of a new key: the timeout is cleared, the loader hidden and
                    // the user asked whether the device responded.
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
     * Reads the TerminalModel from the "args1" extra, binds the views, sends every button click to
     * onClick and starts the query for stored learned keys. EventBus registration comes last, so
     * push events reach onEventMainThread only once the screen is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_television_new);

        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("TelevisionActivity/onCreate-->" + terminalModel);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        TextView studyTv = (TextView) findViewById(R.id.study_tv);
        titleTv.setText(terminalModel.TerminalName);

        RelativeLayout switchContainerRel = (RelativeLayout) findViewById(R.id.switch_container_rel);
        RelativeLayout menuContainerRel = (RelativeLayout) findViewById(R.id.menu_container_rel);
        RelativeLayout tvavContainerRel = (RelativeLayout) findViewById(R.id.tvav_container_rel);
        RelativeLayout muteContainerRel = (RelativeLayout) findViewById(R.id.mute_container_rel);
        RelativeLayout numContainerRel = (RelativeLayout) findViewById(R.id.num_container_rel);
        RelativeLayout backContainerRel = (RelativeLayout) findViewById(R.id.back_container_rel);
        ImageButton plusVolumeBtn = (ImageButton) findViewById(R.id.plus_volume_btn);
        ImageButton lessVolumeBtn = (ImageButton) findViewById(R.id.less_volume_btn);
        ImageButton plusChannelBtn = (ImageButton) findViewById(R.id.plus_channel_btn);
        ImageButton lessChannelBtn = (ImageButton) findViewById(R.id.less_channel_btn);
        ImageButton upIv = (ImageButton) findViewById(R.id.up_iv);
        ImageButton downIv = (ImageButton) findViewById(R.id.down_iv);
        ImageButton leftIv = (ImageButton) findViewById(R.id.left_iv);
        ImageButton rightIv = (ImageButton) findViewById(R.id.right_iv);
        TextView okTv = (TextView) findViewById(R.id.ok_tv);

        // Built once and reused for every learn attempt; the text tells the user to point the
        // remote at the receiver and hold the key to learn.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习");
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();
        if (terminalModel != null) {
            // For Sid 34 or 35 the study entry is hidden, but stored learned keys are still
            // queried.
            if (terminalModel.Sid == 34 || terminalModel.Sid == 35) {
                studyTv.setVisibility(View.GONE);
            }
            irCommonStudyQuery();
        }

        backIv.setOnClickListener(this);
        studyTv.setOnClickListener(this);
        switchContainerRel.setOnClickListener(this);
        menuContainerRel.setOnClickListener(this);
        tvavContainerRel.setOnClickListener(this);
        muteContainerRel.setOnClickListener(this);
        numContainerRel.setOnClickListener(this);
        backContainerRel.setOnClickListener(this);
        plusVolumeBtn.setOnClickListener(this);
        lessVolumeBtn.setOnClickListener(this);
        plusChannelBtn.setOnClickListener(this);
        lessChannelBtn.setOnClickListener(this);
        upIv.setOnClickListener(this);
        downIv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Push code 81 arrives after a learn request. The key just learned is fired with control set
     * to false, so reply 6 opens the result dialog; the event is skipped when no learned code is
     * held.
     */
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

    /**
     * The response is handled as message 1. If appId is empty nothing is sent. The loader and
     * timeout armed first stay in place until the 30 s timeout fires.
     */
    private void irCommonStudy(String keyName, int key) {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The loader and this timeout are armed before the appId check, so they are in place even
        // when no request is sent.
        mHandler.sendEmptyMessageDelayed(-2, 30000);
        // Reset here so that only a successful reply 1 for this attempt marks a code as stored;
        // the name and key are kept for a later retry.
        studyAdded = false;
        studyKeyName = keyName;
        studyKey = key;
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("TelevisionActivity/irCommonStudy-->" + appId);
        if (TextUtils.isEmpty(appId))
            return;
        LogUtil.i("TelevisionActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("TelevisionActivity/irCommonStudy-->" + keyName);
        LogUtil.i("TelevisionActivity/irCommonStudy-->" + key);
        // Gateway, node and terminal identifiers come from terminalModel; Key is the new key
        // number and KeyName is the name the user typed.
        FormBody requestBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("GatewayUniqid", terminalModel.Qrode)//网关条形码
                .add("NodeId", terminalModel.ApplicationNodeId)//设备所属的设备节点的Id
                .add("NodeUniqid", terminalModel.NodeQrode)//设备节点条形码
                .add("Num", String.valueOf(terminalModel.DeviceType))//设备编号
                .add("TerminalId", terminalModel.Id)//终端设备Id
                .add("Brand", terminalModel.BrandCn)//品牌
                .add("Model", terminalModel.Model)//型号
                .add("Key", String.valueOf(key))//按键值
                .add("KeyName", keyName)//按键名称
                .add("Flag", String.valueOf(flag))
                .build();
        // The reply is handled as message 1, which stores the learned code.
        OkHttpManager.getInstance().post(requestBody, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * Deletes studyCodes[delPosition] with a DELETE to the endpoint followed by "/" and the
     * entry's Id, and the reply is handled as message 4. If building the call throws, for example
     * when delPosition is outside the list, retry is cleared so no later reply 4 starts a learn.
     */
    private void irCommonStudyDel() {
        if (terminalModel == null)
            return;
        try {
            LogUtil.i("TelevisionActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            retry = false;
            e.printStackTrace();
        }
    }

    /**
     * Fetches the stored learned keys for this gateway, node and terminal; the reply, message 2,
     * replaces studyCodes.
     */
    private void irCommonStudyQuery() {
        if (terminalModel == null)
            return;
        LogUtil.i("TelevisionActivity/irCommonStudyQuery-->" + terminalModel.Id);
        FormBody requestBody = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)//网关条形码
                .add("NodeUniqid", terminalModel.NodeQrode)//设备节点条形码
                .add("TerminalId", terminalModel.Id)//终端设备Id
                .add("Key", "")//按键值
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * Posts the learned code's Id as Sid together with a state, and the reply is message 3. The
     * only caller is the done button, which passes state 1.
     */
    private void irCommonStudyUpdate1(String sid, int state) {
        if (terminalModel == null)
            return;
        LogUtil.i("TelevisionActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("TelevisionActivity/irCommonStudyUpdate1-->" + state);
        FormBody requestBody = new FormBody.Builder()
                .add("Sid", sid)//主键
                .add("State", String.valueOf(state))//状态
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * Online, the key goes out as an HTTP form and the reply is message 0. Offline, a
     * ControlNonAirData with cmdType "97" is turned into JSON by the app's Gson and broadcast with
     * action SEND_DATA under the "data" extra. No reply to that broadcast reaches mHandler.
     */
    private void irControl(String key, int keyFlag) {
        LogUtil.i("TelevisionActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("TelevisionActivity/irControl-->" + key);
        LogUtil.i("TelevisionActivity/irControl-->" + keyFlag);
        if (MainApplication.getInstance().onlineControl) {
            FormBody requestBody = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))//设备编号
                    .add("QrCode", terminalModel.Qrode)//网关条形码
                    .add("NodeQrCode", terminalModel.NodeQrode)//设备节点条形码
                    .add("BrandCn", terminalModel.BrandCn)//品牌
                    .add("Model", terminalModel.Model)//型号
                    .add("IREnum", key)//按键值
                    .add("KeyFlag", String.valueOf(keyFlag))
                    .add("TerminalId", terminalModel.Id)//终端设备Id
                    .build();
            OkHttpManager.getInstance().post(requestBody, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            ControlNonAirData controlNonAirData = new ControlNonAirData();
            controlNonAirData.cmdType = "97";
            controlNonAirData.tid = terminalModel.Id;
            controlNonAirData.node = terminalModel.NodeQrode;
            controlNonAirData.key = key;
            controlNonAirData.flag = String.valueOf(keyFlag);
            Intent intentBroadCast = new Intent();
            intentBroadCast.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intentBroadCast.putExtra("data", MainApplication.getInstance().getGson().toJson(controlNonAirData));
            sendBroadcast(intentBroadCast);
        }
    }

    /**
     * Fires a stored learned key by its Key value; both callers here pass -1 as open. Reply 6 is
     * then read according to the control flag each caller sets first.
     */
    private void irStudyControl(String key, int open) {
        LogUtil.i("TelevisionActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("TelevisionActivity/irStudyControl-->" + key);
        LogUtil.i("TelevisionActivity/irStudyControl-->" + open);
        FormBody requestBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))//设备编号
                .add("QrCode", terminalModel.Qrode)//网关条形码
                .add("NodeQrCode", terminalModel.NodeQrode)//设备节点条形码
                .add("TerminalId", terminalModel.Id)//终端设备Id
                .add("Key", key)//按键值
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }


    /**
     * dialog
     */
    private void showDeleteDialog() {
        // Non-cancelable confirmation. Only confirm deletes, targeting delPosition as set before
        // the dialog opened; cancel just closes it and leaves delPosition as it is.
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTv = (TextView) baseDialog.findViewById(R.id.message_tv);
        messageTv.setText("是否删除此学习按键？");
        View cancelTv = baseDialog.findViewById(R.id.cancel_tv);
        View confirmTv = baseDialog.findViewById(R.id.confirm_tv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                irCommonStudyDel();
            }
        });
    }

    /**
     * dialog
     */
    private void showEditKeyNameDialog(int position) {
        // The only caller passes the index of the trailing custom entry, so the name field starts
        // empty; any other index would prefill it with that key's name.
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTv = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText contentEt = (EditText) cardView.findViewById(R.id.content_et);
        titleTv.setText("编辑学习按键");
        contentEt.setHint("请输入按键名称");
        if (position != keys.size() - 1)
            contentEt.setText(keys.get(position));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCancelable(true);

        View cancelTv = cardView.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) cardView.findViewById(R.id.confirm_tv);
        confirmTv.setText("学习");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name is ignored and the dialog stays open.
                String keyName = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(keyName))
                    return;
                alertDialog.dismiss();
                // The new key number is one above the largest stored Key, or 1 when none are
                // stored. Example: stored keys "1", "4", "2" give max 4, so the learn uses key 5.
                Integer[] ids = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    ids[i] = Integer.valueOf(studyCodes.get(i).Key);
                }
                int max = 0;
                if (ids.length > 0)
                    max = Collections.max(Arrays.asList(ids));
                LogUtil.i("TelevisionActivity/onClick-->" + Arrays.toString(ids));
                LogUtil.i("TelevisionActivity/onClick-->" + max);
                flag = 0;
                irCommonStudy(keyName, max + 1);
            }
        });
    }

    /**
     * dialog
     */
    private void showMoreDialog() {
        // Rebuilds keys from studyCodes on each opening and then appends the custom entry, so for
        // every index below studyCodes.size() the grid item and the stored code match. A tap on a
        // learned key fires it with control true, a tap on the last item opens the name dialog,
        // and a long-press on a learned key asks to delete it.
        final Dialog moreDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        if (studyCodes == null)
            studyCodes = new ArrayList<>();
        keys.clear();
        for (InfraredStudyCode infraredStudyCode : studyCodes) {
            keys.add(infraredStudyCode.KeyName);
        }
        keys.add("自定义");
        GridView gridView = (GridView) view.findViewById(R.id.key_gridview);
        final InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        gridView.setAdapter(adapter);

        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("TelevisionActivity/onItemClick-->" + keys.get(position));
                if (position == keys.size() - 1) {
                    moreDialog.dismiss();
                    showEditKeyNameDialog(position);
                } else {
                    control = true;
                    irStudyControl(studyCodes.get(position).Key, -1);
                }
            }

            @Override
            public void onLongClick(int position) {
                // A long-press on the trailing custom entry does nothing.
                if (position == keys.size() - 1) {
                } else {
                    moreDialog.dismiss();
                    delPosition = position;
                    showDeleteDialog();
                }
            }
        });

        moreDialog.setContentView(view);
        Window dialogWindow = moreDialog.getWindow();
        // Shown as a bottom sheet as wide as the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);
        moreDialog.show();
    }

    /**
     * dialog
     */
    private void showNumberDialog() {
        // Number pad of twelve labels in the same grid layout, with the title and separator
        // hidden.
        final Dialog moreDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        TextView tipTv = (TextView) view.findViewById(R.id.title_tv);
        View separateView = view.findViewById(R.id.separate_view);
        tipTv.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);

        final List<String> names = new ArrayList<>();
        names.add("1");
        names.add("2");
        names.add("3");
        names.add("4");
        names.add("5");
        names.add("6");
        names.add("7");
        names.add("8");
        names.add("9");
        names.add("-/--");
        names.add("0");
        names.add("回看");

        GridView gridView = (GridView) view.findViewById(R.id.key_gridview);
        final InfraredKeyAdapter adapter = new InfraredKeyAdapter(names, true);
        gridView.setAdapter(adapter);

        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(TelevisionActivity.this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // The last label, "回看", does nothing on tap.
                if (position == names.size() - 1) {
                } else {
                    // The key value is 15 plus twice the grid position. Example: position 0 (label
                    // "1") sends "15", position 9 ("-/--") sends "33" and position 10 ("0") sends
                    // "35".
                    String ir = String.valueOf(15 + (position * 2));
                    irControl(ir, 3);
                }
            }

            @Override
            public void onLongClick(int position) {
            }
        });

        moreDialog.setContentView(view);
        Window dialogWindow = moreDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);
        moreDialog.show();
    }

    /**
     * dialog
     */
    private void showStudyResultDialog(boolean isControl) {
        // Non-cancelable, so the user must choose. With isControl true it asks whether the device
        // responded and offers retry and done; with false it reports a failed learn and offers
        // retry and cancel only.
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.linkage_reminder_dialog_center, false).show();
        TextView messageTv = (TextView) baseDialog.findViewById(R.id.message_tv);
        TextView cancelTv = (TextView) baseDialog.findViewById(R.id.cancel_tv);
        TextView noSaveTv = (TextView) baseDialog.findViewById(R.id.no_save_tv);
        TextView saveExitTv = (TextView) baseDialog.findViewById(R.id.save_exit_tv);
        messageTv.setText(isControl ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        noSaveTv.setText("重试");
        saveExitTv.setText("完成");
        saveExitTv.setVisibility((isControl ? View.VISIBLE : View.GONE));

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                // Cancel discards the just-learned code, the last entry, if this learn added one.
                // It also drops the pending timeout so no second dialog appears.
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                if (studyAdded) {
                    irCommonStudyDel();
                }
            }
        });

        noSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                // Retry also deletes the last entry. The retry flag makes the delete response (4)
                // start a new learn with the same name and key. If this learn added no code, the
                // new learn starts at once.
                mHandler.removeMessages(-2);
                if (!studyAdded) {
                    irCommonStudy(studyKeyName, studyKey);
                    return;
                }
                retry = true;
                delPosition = studyCodes.size() - 1;
                irCommonStudyDel();
            }
        });

        saveExitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                // Done confirms the learned code by updating its Id to state 1, and reply 3 then
                // removes any pending timeout.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });
    }

    /**
     * Each IR button is throttled by NoFastClickUtil and otherwise sends a fixed key string with
     * KeyFlag 3; the power key is the exception. Back closes the screen, study opens the
     * learned-key grid and the number key opens the number pad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.study_tv:
                showMoreDialog();
                break;
            case R.id.switch_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // The power key alternates its flag using local state only: open starts false, so
                // the first tap sends 1, the next sends 0, and so on. The device's real state is
                // never read back.
                irControl("11", open ? 0 : 1);
                open = !open;
                break;
            case R.id.menu_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("5", 3);
                break;
            case R.id.tvav_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("37", 3);
                break;
            case R.id.mute_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("13", 3);
                break;
            case R.id.num_container_rel:
                showNumberDialog();
                break;
            case R.id.back_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("39", 3);
                break;
            case R.id.plus_volume_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("1", 3);
                break;
            case R.id.less_volume_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("9", 3);
                break;
            case R.id.plus_channel_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("3", 3);
                break;
            case R.id.less_channel_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("7", 3);
                break;
            case R.id.up_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("43", 3);
                break;
            case R.id.left_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("45", 3);
                break;
            case R.id.right_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("47", 3);
                break;
            case R.id.down_iv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("49", 3);
                break;
            case R.id.ok_tv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("41", 3);
                break;
        }
    }


    /**
     * Removing every pending message also drops a 30 s learn timeout, so no dialog is shown after
     * the screen is gone; the EventBus unregister matches the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
