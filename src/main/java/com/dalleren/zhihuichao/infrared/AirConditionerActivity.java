/*
 * Drives the remote-control screen for one infrared air conditioner. It reads a TerminalModel from
 * the launching intent, queries the current settings and the learned keys, and sends power, mode,
 * wind, direction and temperature commands. Commands go out as form posts, or as a local broadcast
 * when online control is off. Replies come back to mHandler as messages whose what code picks the
 * branch that parses them, so the labels are redrawn from server data rather than from the click.
 * A second flow learns custom keys: start learning with a 30-second timeout message, append the
 * returned code, test it when push code 80 arrives, then confirm, retry or delete it through a
 * result dialog. Because mode, hand, fiveB, studyCode, retry, control and delPosition are shared
 * across these callbacks, the order of calls matters.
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
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ArcCodeModel;
import com.dalleren.zhihuichao.model.ControlAirData;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空调 控制页面
 */
public class AirConditionerActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Labels redrawn by updateView; click handlers never write to them directly.
     */
    private TextView temperatureTV, modeTV, windSpeedTV, directionTV;
    /**
     * onOff is set to true by most clicks before the command is sent and is overwritten by
     * updateView; isAuto is true when the model's AutoWind is "01".
     */
    private boolean onOff = false, isAuto = true;
    private TerminalModel terminalModel;
    /**
     * Settings parsed from the init reply; only the first element is ever shown or changed.
     */
    private List<ArcCodeModel> arcCodeModels;

    /**
     * Learned keys in the order the server returned them, with each newly learned code appended at
     * the end, so the result dialog can treat the last index as the key just learned.
     */
    private List<InfraredStudyCode> studyCodes;
    /**
     * Code returned by the current learning attempt; when non-null, push code 80 tests it and the
     * cancel button deletes it.
     */
    private InfraredStudyCode studyCode;
    private BaseDialog resultDialog;
    /**
     * Default until updateView parses the model's Temper value.
     */
    private int temperature = 25;
    /**
     * modeStr and modes are parallel arrays: index i labels code modes[i], and updateView maps
     * code "0k" to index k-1, so "02" gives index 1, "制冷".
     */
    private String[] modeStr = new String[]{"自动", "制冷", "抽湿", "送风", "制热"};
    private String[] modes = new String[]{"01", "02", "03", "04", "05"};
    /**
     * Mode index that clicks increment without wrapping; every read uses mode % 5, so index 4
     * becomes 5 and selects modes[0], "01".
     */
    private int mode = 2;
    private String[] windSpeedStr = new String[]{"自动", "弱风", "中风", "强风"};
    private String[] windSpeeds = new String[]{"01", "02", "03", "04"};
    /**
     * Wind-speed index into windSpeedStr and windSpeeds; clicks increment it and read windSpeed %
     * 4.
     */
    private int windSpeed = 0;
    private String[] windDirection = new String[]{"向上", "中间", "向下"};
    private String[] handWind = new String[]{"01", "02", "03"};
    /**
     * Manual direction index into windDirection and handWind; manualSpeed increments it and reads
     * hand % 3.
     */
    private int hand = 1;
    private KProgressHUD mDialog;
    /**
     * retry is set by the retry button so that the delete reply re-learns the same key; control is
     * true while the user tests an existing key, which keeps the control reply from opening the
     * result dialog.
     */
    private boolean retry = false, control = false;
    /**
     * delPosition is the studyCodes index for the next delete and is -1 until one is chosen; flag
     * is sent as the Flag field of a learning request and is reset to 0 before each new key.
     */
    private int delPosition = -1, flag = 0;
    /**
     * Command group code, set just before each appArcControl call and read inside it on both the
     * online and the offline path.
     */
    private String fiveB;
    /**
     * Grid labels: one per learned key, then a trailing "自定义" entry.
     */
    private List<String> keys;
    /**
     * Name and key of the last learning attempt, kept so that a retry with no appended code can
     * repeat the same request.
     */
    private String studyKeyName;
    private int studyKey;

    /**
     * The handler is created while the activity is built on the main thread, so every branch runs
     * there and may touch views, including results posted from OkHttp callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Learning timeout, scheduled 30 s after appIrArcStudy unless a later branch or a
                // dialog button removes it; it hides the loading view and offers a retry.
                case -2:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showStudyResultDialog(false);
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0://控制台初始化
                    String init = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage1-->" + init);
                    // In every reply branch, status 1 means the server rejected the request and
                    // its message is shown as a toast.
                    if (JsonUtil.parseJsonInt(init) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(init));
                    } else {
                        // Status -1 falls back to the settings cached under "AppArcCode"; status 0
                        // stores the fresh reply there so a later -1 has data to show.
                        if (JsonUtil.parseJsonInt(init) == -1) {
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(init));
                            //从本地缓存中拿到数据
                            init = MainApplication.getInstance().getCacheManager().getAsString("AppArcCode");
                        } else if (JsonUtil.parseJsonInt(init) == 0) {
                            CacheService.startActionCache(AirConditionerActivity.this, "AppArcCode", init);
                        }
                        // A missing or unparsable list becomes empty, and an empty list leaves the
                        // labels as they were.
                        arcCodeModels = JsonUtil.parseDataObject(init, "AppArcCode", new TypeToken<List<ArcCodeModel>>() {
                        });
                        if (arcCodeModels == null) {
                            arcCodeModels = new ArrayList<>();
                        }
                        for (ArcCodeModel model : arcCodeModels) {
                            LogUtil.i("AirConditionerActivity/handleMessage-->" + model.toString());
                        }
                        if (arcCodeModels.size() > 0) {
                            updateView(arcCodeModels.get(0));
                        }
                    }
                    break;
                case 1://红外转发控制
                    String forward = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage2-->" + forward);
                    // A successful command does not redraw from local state; it re-queries the
                    // settings, so the labels show what the server reports after case 0 runs.
                    if (JsonUtil.parseJsonInt(forward) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(forward));
                    } else {
                        appArcControlInit();
                    }
                    break;
                case 2://红外学习数据添加

                    String study = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage3-->" + study);
                    if (JsonUtil.parseJsonInt(study) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(study));

                    } else {
                        // The code just learned is appended, so it is the last entry when the
                        // result dialog reads studyCodes.size() - 1.
                        studyCode = JsonUtil.parseDataObject(study, "ArcStudyData", new TypeToken<InfraredStudyCode>() {
                        });
                        if (studyCode != null) {
                            if (studyCodes == null)
                                studyCodes = new ArrayList<>();
                            studyCodes.add(studyCode);
                        }
                    }
                    break;
                case 3://红外学习数据查询
                    String query = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage4-->" + query);
                    if (JsonUtil.parseJsonInt(query) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(query));
                    } else {
                        // The query replaces the whole list rather than merging it into the
                        // existing one.
                        studyCodes = JsonUtil.parseDataObject(query, "ArcStudyData", new TypeToken<List<InfraredStudyCode>>() {
                        });
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }
                        for (InfraredStudyCode code : studyCodes) {
                            LogUtil.i("AirConditionerActivity/handleMessage-->" + code.toString());
                        }
                    }
                    break;
                case 4://红外学习添加成功标记
                    String update1 = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage5-->" + update1);
                    if (JsonUtil.parseJsonInt(update1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(update1));
                    } else {
                        // Confirming a learned key cancels the pending timeout so the failure
                        // dialog does not appear afterwards.
                        mHandler.removeMessages(-2);
                    }
                    break;
                case 5://红外学习数据删除
                    String del = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage6-->" + del);
                    if (JsonUtil.parseJsonInt(del) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(del));
                    } else {
                        try {
                            // The entry is read before it is removed so a retry can reuse its
                            // KeyName and Key; with delPosition still -1 the get throws into the
                            // catch and the list stays unchanged.
                            InfraredStudyCode study1 = studyCodes.get(delPosition);
                            if (retry) {
                                // The retry path re-learns the deleted key under the same name and
                                // number, which restarts the loading view and the 30 s timeout.
                                appIrArcStudy(study1.KeyName, Integer.valueOf(study1.Key));
                            } else {
                                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                            }
                            studyCodes.remove(delPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6://发送控制
                    String appCommon = (String) msg.obj;
                    LogUtil.i("AirConditionerActivity/handleMessage7-->" + appCommon);
                    if (JsonUtil.parseJsonInt(appCommon) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(appCommon));
                    } else {
                        // control is false only when the push-triggered test of a newly learned
                        // key sent this command; user taps on existing keys set it to true and
                        // stop here.
                        if (!control) {
                            mHandler.removeMessages(-2);
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // The result dialog is opened only if one is not already showing, so
                            // repeated control replies do not stack dialogs.
                            if (resultDialog != null && resultDialog.isShowing()) {

                            } else {
                                showStudyResultDialog(true);
                            }

                        }
                    }
                    break;
                case 31://智能终端直接控制（非计划）
                    // The message is split on "&" into three "name=value" parts and only the text
                    // after each "=" is kept; for "a=01&b=02&c=04" this gives 01, 02 and 04. Fewer
                    // than three parts throws an index exception here, which nothing catches.
                    String[] datas = String.valueOf(msg.obj).split("&");
                    String onOrOff = datas[0].substring(datas[0].indexOf("=") + 1);
                    // The branch below is chosen by the command group parsed from the report.
                    String fiveB = datas[1].substring(datas[1].indexOf("=") + 1);
                    String data = datas[2].substring(datas[2].indexOf("=") + 1);
                    LogUtil.i("AirConditionerActivity/handleMessage32-->" + onOrOff + "/" + fiveB);
                    // The local fiveB declared above shadows the field, so this line logs the
                    // field's value from the last click, not the reported group.
                    LogUtil.i("AirConditionerActivity/handleMessage32-->" + AirConditionerActivity.this.fiveB + "/" + data);
                    ArcCodeModel code;
                    // The first stored model is changed in place, so successive reports build on
                    // each other; with no model a default one with Id "-1" is built.
                    if (arcCodeModels != null && arcCodeModels.size() > 0) {
                        code = arcCodeModels.get(0);
                    } else {
                        code = new ArcCodeModel();
                        code.Id = "-1";
                        code.Temper = "25";
                        code.Wind = "01";
                        code.HandWind = "02";
                        code.AutoWind = "01";
                        code.OnOff = "00";
                        code.Type = "01";
                        code.Mode = "02";
                    }
                    // Each group code writes one field; 06 and 07 both set the temperature,
                    // matching the codes the plus and minus buttons send. With group 02 and data
                    // 04, Mode becomes "04" and updateView shows index 3, "送风".
                    if (fiveB.equals("01")) {//开关
                        code.OnOff = data;
                    } else if (fiveB.equals("02")) {//模式
                        code.Mode = data;
                    } else if (fiveB.equals("03")) {//风速
                        code.Wind = data;
                    } else if (fiveB.equals("04")) {//风向
                        code.HandWind = data;
                    } else if (fiveB.equals("05")) {//自动风向
                        code.AutoWind = data;
                    } else if (fiveB.equals("06") || fiveB.equals("07")) {//温度
                        code.Temper = data;
                    }
                    updateView(code);
                    break;
            }
        }
    };

    /**
     * 应用空调调节
     */
    private void appArcControl(String sevenB, final boolean callManualSpeed) {
        // terminalModel is read without a null check here, so this must only run after onCreate
        // received a terminal.
        LogUtil.i("AirConditionerActivity/appArcControl-->" + terminalModel.Id);
        LogUtil.i("AirConditionerActivity/appArcControl-->" + terminalModel.Qrode);
        LogUtil.i("AirConditionerActivity/appArcControl-->" + terminalModel.NodeQrode);
        LogUtil.i("AirConditionerActivity/appArcControl-->" + fiveB);
        LogUtil.i("AirConditionerActivity/appArcControl-->" + sevenB);
        // Online mode posts the command with OkHttp; otherwise it is broadcast as JSON for a
        // socket sender to pick up.
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody
                    .Builder()
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("Atid", terminalModel.Id)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("FiveB", fiveB)
                    .add("SevenB", sevenB)
                    .build();
            Request request = new Request
                    .Builder()
                    .url(URLSet.url_ir_AppArcControl)
                    .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                    .post(body)
                    .build();
            okhttp3.Call call = MainApplication.getInstance().okHttpClient.newCall(request);
            // enqueue runs the callback on an OkHttp worker thread, so the result is posted to
            // mHandler and not applied to views here.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    LogUtil.i("AirConditionerActivity/onFailure-->" + e.getMessage());
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    LogUtil.i("AirConditionerActivity/onResponse-->" + response.protocol() + "/" + response.code() + "/" + response.message());
                    // Only HTTP 200 leads anywhere; other codes and transport failures are only
                    // logged, and the labels keep their last values.
                    if (response.code() == 200) {
                        // When requested, the manual direction command is sent after the
                        // auto-wind-off command succeeds, so the two commands are chained; this
                        // call runs on the worker thread.
                        if (callManualSpeed) {
                            manualSpeed();
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        // The body is read on the worker thread and passed as the message object
                        // for case 1.
                        message.obj = response.body().string();
                        mHandler.sendMessage(message);
                    }
                }
            });
        } else {
            ControlAirData data = new ControlAirData();
            data.cmdType = "96";
            data.tid = terminalModel.Id;
            data.node = terminalModel.NodeQrode;
            data.fiveB = fiveB;
            // Only the value after the comma is sent, so "mode,03" becomes "03"; callManualSpeed
            // is ignored on this path and no re-query follows.
            data.sevenB = sevenB.split(",")[1];
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * 应用查询空调当前设置
     */
    private void appArcControlInit() {
        LogUtil.i("AirConditionerActivity/appArcControlInit-->" + terminalModel.Id);
        // Without availability the query is skipped and the labels keep their defaults.
        if (!MainApplication.getInstance().isAvailable) {
            return;
        }
        FormBody body = new FormBody
                .Builder()
                .add("atid", terminalModel.Id)
                .build();
        // Reply handled as what 0, which parses and shows the settings.
        OkHttpManager.getInstance().post(body, URLSet.url_ir_AppArcControlInit, mHandler, 0);
    }

    /**
     * 应用红外学习
     */
    private void appIrArcStudy(String keyName, int key) {
        // The loading view and the 30 s timeout start before the null checks, so even when no
        // request is sent the failure dialog appears 30 s later.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        mHandler.sendEmptyMessageDelayed(-2, 30000);
        if (terminalModel == null) {
            return;
        }
        // studyCode stays null until case 2 appends the code of this attempt.
        studyCode = null;
        studyKeyName = keyName;
        studyKey = key;
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("AirConditionerActivity/appIrArcStudy-->" + appId);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("AirConditionerActivity/appIrArcStudy-->" + terminalModel.Id);
        LogUtil.i("AirConditionerActivity/appIrArcStudy-->" + terminalModel.Qrode);
        LogUtil.i("AirConditionerActivity/appIrArcStudy-->" + terminalModel.NodeQrode);
        LogUtil.i("AirConditionerActivity/appIrArcStudy-->" + keyName + "/" + key);
        FormBody body = new FormBody
                .Builder()
                .add("AppId", appId)
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeId", terminalModel.ApplicationNodeId)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Brand", terminalModel.BrandCn)
                .add("Model", terminalModel.Model)
                .add("Key", String.valueOf(key))
                .add("KeyName", keyName)
                .add("Flag", String.valueOf(flag))
                .build();
        // Reply handled as what 2, which appends the learned code.
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_AppIrArcStudy, mHandler, 2);
    }

    /**
     * 应用红外学习删除
     */
    private void appIrArcStudyDel() {
        // Deletes the studyCodes entry at delPosition by its Id; the list itself is only trimmed
        // when case 5 gets a success reply.
        if (terminalModel == null) {
            return;
        }
        try {
            LogUtil.i("AirConditionerActivity/appIrArcStudyDel-->" + studyCodes.get(delPosition).Id);
            // A bad delPosition throws in get and the catch skips the request.
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_AppIrArcStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用红外学习查询
     */
    private void appIrArcStudyQuery() {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("AirConditionerActivity/appIrArcStudyQuery-->" + terminalModel.Id);
        FormBody body = new FormBody
                .Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        // Reply handled as what 3, which replaces studyCodes.
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_AppIrArcStudyQuery, mHandler, 3);
    }

    /**
     * 应用红外学习修改标志
     */
    private void appIrArcStudyUpdate1(String Sid, int State) {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("AirConditionerActivity/appIrArcStudyUpdate1-->" + Sid);
        LogUtil.i("AirConditionerActivity/appIrArcStudyUpdate1-->" + State);
        FormBody body = new FormBody
                .Builder()
                .add("Sid", Sid)
                .add("State", String.valueOf(State))
                .build();
        // Reply handled as what 4, whose success cancels the learning timeout.
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_AppIrArcStudyUpdate1, mHandler, 4);
    }

    /**
     * 红外学习按键控制
     */
    private void irStudyControl(String key, int open) {
        // Sends a learned key; terminalModel is used without a null check, and both callers pass
        // -1 for Open.
        LogUtil.i("AirConditionerActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("AirConditionerActivity/irStudyControl-->" + key);
        LogUtil.i("AirConditionerActivity/irStudyControl-->" + open);
        FormBody body = new FormBody
                .Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(open))
                .build();
        // Reply handled as what 6, which opens the result dialog only when control is false.
        OkHttpManager.getInstance().post(body, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * 切换到下一个手动风向
     */
    private void manualSpeed() {
        LogUtil.i("AirConditionerActivity/manualSpeed-->");
        // With HandWind "02", updateView sets hand to 1, so this step makes it 2 and sends
        // handWind[2], "03"; from 2 it wraps to handWind[0].
        hand++;
        fiveB = "04";
        appArcControl("hand_wind," + handWind[hand % 3], false);
    }

    /**
     * 删除学习按键dialog
     */
    private void showDeleteDialog() {
        // Confirmation dialog that cannot be dismissed by back; the target index is already in
        // delPosition when it opens.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false)
              .show();
        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);//提示
        TextView cancelTV = (TextView) dialog.findViewById(R.id.cancel_tv);//取消
        TextView confirmTV = (TextView) dialog.findViewById(R.id.confirm_tv);//确定
        messageTV.setText("是否删除此学习按键？");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The delete request runs with retry left at false, so case 5 only shows the
                // success toast.
                appIrArcStudyDel();
            }
        });
    }

    /**
     * 编辑按键名称dialog
     */
    private void showEditKeyNameDialog(final int position) {
        // Asks for a name for a new key and starts learning it under the next free key number.
        final CardView layout = (CardView) LayoutInflater
                .from(this)
                .inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = (TextView) layout.findViewById(R.id.title_tv);
        final EditText contentET = (EditText) layout.findViewById(R.id.content_et);
        titleTV.setText("编辑学习按键");
        contentET.setHint("请输入按键名称");
        // The more dialog only calls this with the last position, the custom entry, so the field
        // starts empty there.
        if (position != keys.size() - 1) {
            contentET.setText(keys.get(position));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        TextView confirmTV = (TextView) layout.findViewById(R.id.confirm_tv);
        confirmTV.setText("学习");
        confirmTV.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        layout.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rename = contentET.getText().toString().trim();
                if (!TextUtils.isEmpty(rename)) {
                    dialog.dismiss();
                    // The new key number is the largest existing Key plus one: keys 3 and 7 give
                    // 8, and an empty list gives 1. A Key that is not a decimal integer makes
                    // Integer.valueOf throw.
                    Integer[] keys = new Integer[studyCodes.size()];
                    for (int i = 0; i < studyCodes.size(); i++) {
                        keys[i] = Integer.valueOf(studyCodes.get(i).Key);
                    }
                    int key = 0;
                    if (keys.length > 0) {
                        key = Collections.max(Arrays.asList(keys));
                    }
                    LogUtil.i("AirConditionerActivity/onClick-->" + Arrays.toString(keys));
                    LogUtil.i("AirConditionerActivity/onClick-->" + key);
                    // Flag is reset to 0 for a fresh learning request.
                    flag = 0;
                    appIrArcStudy(rename, key + 1);
                }
            }
        });
    }


    /**
     * 更多按钮对应的 对话框
     */
    private void showMoreDialog() {
        // Bottom sheet listing the learned keys; tapping one sends it, and long-pressing one
        // offers to delete it.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);
        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }
        // Labels are rebuilt from studyCodes each time, so grid position i matches studyCodes
        // index i for every entry except the trailing custom one.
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
                LogUtil.i("AirConditionerActivity/onItemClick-->" + keys.get(position));
                // The last position is always the custom entry appended above, not a learned key.
                if (position == keys.size() - 1) {//自定义
                    dialog.dismiss();
                    showEditKeyNameDialog(position);
                } else {
                    // Marks this as a user test so the control reply does not open the learning
                    // result dialog.
                    control = true;
                    irStudyControl(studyCodes.get(position).Key, -1);
                }
            }

            @Override
            public void onLongClick(int position) {
                // Long-pressing the custom entry does nothing.
                if (position == keys.size() - 1) {

                } else {
                    dialog.dismiss();
                    delPosition = position;
                    showDeleteDialog();
                }
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(params);
        dialog.show();
    }

    /**
     * 学习按键结果dialog
     */
    private void showStudyResultDialog(boolean isSuccess) {
        // A new dialog replaces resultDialog on each call; case 6 checks it to avoid opening a
        // second one.
        resultDialog = new BaseDialog(this);
        resultDialog.setCancelable(false);
        resultDialog.config(R.layout.linkage_reminder_dialog_center, false)
                    .show();
        TextView messageTV = (TextView) resultDialog.findViewById(R.id.message_tv);
        TextView cancelTV = (TextView) resultDialog.findViewById(R.id.cancel_tv);
        TextView noSaveTV = (TextView) resultDialog.findViewById(R.id.no_save_tv);
        TextView saveExitTV = (TextView) resultDialog.findViewById(R.id.save_exit_tv);
        // The success form asks whether the device reacted and shows the finish button; the
        // failure form only offers cancel and retry.
        messageTV.setText(isSuccess ? "设备是否控制成功？" : "学习按键失败，是否重试？");
        noSaveTV.setText("重试");
        saveExitTV.setText("完成");
        saveExitTV.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        // Cleared so that only an explicit retry makes the next delete reply re-learn.
        retry = false;
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // Cancel discards the attempt by deleting the last studyCodes entry, the code
                // appended by case 2, but only if this attempt produced one.
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                if (studyCode != null) {
                    appIrArcStudyDel();
                }
            }
        });
        noSaveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                mHandler.removeMessages(-2);
                if (studyCode == null) {
                    // Nothing was appended for this attempt, so the same key is learned again
                    // without a delete.
                    appIrArcStudy(studyKeyName, studyKey);
                    return;
                }
                // With a code appended, retry first deletes it and case 5 then re-learns the same
                // key because retry is true.
                retry = true;
                delPosition = studyCodes.size() - 1;
                appIrArcStudyDel();
            }
        });
        saveExitTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                mHandler.removeMessages(-2);
                // Finish marks the learned code with state 1; studyCode is set here because only a
                // push event with a non-null studyCode leads to this form.
                appIrArcStudyUpdate1(studyCode.Id, 1);
            }
        });

    }

    /**
     * 更新view
     *
     * @param model 空调当前设置
     */
    private void updateView(ArcCodeModel model) {
        try {
            // If any one field is empty, all six are reset to the defaults together, so a partial
            // model is never mixed with defaults.
            if (TextUtils.isEmpty(model.OnOff) || TextUtils.isEmpty(model.Mode) || TextUtils.isEmpty(model.Wind) || TextUtils.isEmpty(model.Temper) || TextUtils.isEmpty(model.HandWind) || TextUtils.isEmpty(model.AutoWind)) {
                model.OnOff = "00";
                model.Mode = "02";
                model.Wind = "01";
                model.Temper = "25";
                model.HandWind = "02";
                model.AutoWind = "01";
            }
            onOff = "01".equals(model.OnOff);
            LogUtil.i("AirConditionerActivity/updateView-->" + onOff);
            LogUtil.i("AirConditionerActivity/updateView-->" + Integer.valueOf(model.Mode));
            // Codes are one-based and become array indexes by subtracting 1: Mode "05" gives index
            // 4, "制热", and Wind "01" gives 0, "自动". A non-numeric or out-of-range code throws into
            // the catch and leaves the later labels unchanged.
            temperature = Integer.valueOf(model.Temper);
            temperatureTV.setText("" + temperature);
            mode = Integer.valueOf(model.Mode) - 1;
            modeTV.setText(modeStr[mode]);
            windSpeed = Integer.valueOf(model.Wind) - 1;
            windSpeedTV.setText(windSpeedStr[windSpeed]);
            // When auto direction is on, the direction label shows "自动" and hand is still updated
            // for the next manual step.
            isAuto = model.AutoWind.equals("01");
            hand = Integer.valueOf(model.HandWind) - 1;
            directionTV.setText(isAuto ? "自动" : windDirection[hand]);
            // The colours follow the local onOff flag, taken from model.OnOff above.
            modeTV.setTextColor(onOff ? ContextCompat.getColor(AirConditionerActivity.this, R.color.c17BE9A) : ContextCompat.getColor(AirConditionerActivity.this, R.color.c646464));
            windSpeedTV.setTextColor(onOff ? ContextCompat.getColor(AirConditionerActivity.this, R.color.c17BE9A) : ContextCompat.getColor(AirConditionerActivity.this, R.color.c646464));
            directionTV.setTextColor(onOff ? ContextCompat.getColor(AirConditionerActivity.this, R.color.c17BE9A) : ContextCompat.getColor(AirConditionerActivity.this, R.color.c646464));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click branches only send commands and change local indexes; the labels are redrawn when
     * the reply or a device report arrives.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                AirConditionerActivity.this.finish();
                break;
            case R.id.study_tv:
                showMoreDialog();
                break;
            case R.id.mode_container_rel://模式点击事件
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    onOff = true;
                    // mode is advanced before sending, so from index 1 ("02") the click sends
                    // modes[2], "03".
                    mode++;
                    fiveB = "02";
                    appArcControl("mode," + modes[mode % 5], false);
                }

                break;
            case R.id.plus_temperature_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    // The limits are checked by equality, so counting up from 29 sends 30 and a
                    // press at 30 sends nothing; in auto mode (mode % 5 == 0) the value is forced
                    // to 25 before it is sent.
                    if (temperature != 30) {
                        onOff = true;
                        temperature += 1;
                        //自动模式时温度固定为25度
                        if (mode % 5 == 0) {
                            temperature = 25;
                        }
                        fiveB = "06";
                        appArcControl("temper," + temperature, false);
                    }
                }
                break;
            case R.id.less_temperature_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    // Same rule downward: a press at 16 sends nothing, and auto mode forces 25.
                    if (temperature != 16) {
                        onOff = true;
                        temperature -= 1;
                        //自动模式时温度固定为25度
                        if (mode % 5 == 0) {
                            temperature = 25;
                        }
                        fiveB = "07";
                        appArcControl("temper," + temperature, false);
                    }
                }

                break;
            case R.id.automatic_wind_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    onOff = true;
                    fiveB = "05";
                    // The command requests the opposite of isAuto; the flag itself is not changed
                    // here and is only updated from the refreshed model.
                    appArcControl(!isAuto ? "auto_wind,01" : "auto_wind,00", false);
                }


                break;
            case R.id.windspeed_container_rel:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    onOff = true;
                    // From windSpeed 3 the click sends windSpeeds[0], "01".
                    windSpeed++;
                    fiveB = "03";
                    appArcControl("wind," + windSpeeds[windSpeed % 4], false);
                }


                break;
            case R.id.switch_btn:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    //发送命令

                    fiveB = "01";
                    // Sends the opposite of the current power state, then flips the local flag at
                    // once without waiting for the reply.
                    appArcControl(onOff ? "on_off,00" : "on_off,01", false);
                    onOff = !onOff;
                }

                break;
            case R.id.direction_container_rel://风向点击事件
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(AirConditionerActivity.this, "亲！您的操作太快了，慢点...");
                } else {
                    //风向为自动时先关闭自动风向，否则切换手动风向
                    LogUtil.i("AirConditionerActivity/onClick-->" + isAuto);
                    onOff = true;
                    // From auto, only the auto-off command is sent here, and the manual step
                    // follows in the HTTP callback; isAuto is cleared at once so the next click
                    // goes straight to manualSpeed.
                    if (isAuto) {
                        fiveB = "05";
                        appArcControl("auto_wind,00", isAuto);
                        isAuto = false;
                    } else {
                        manualSpeed();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_conditioner_new);
        // The terminal comes from the "args1" extra; when it is absent no query runs and later
        // commands that read it without a check will fail.
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("AirConditionerActivity/onCreate-->" + terminalModel);
        TextView tv_title = (TextView) findViewById(R.id.title_tv);
        ImageView back = (ImageView) findViewById(R.id.back_iv);
        TextView studyTV = (TextView) findViewById(R.id.study_tv);
        temperatureTV = (TextView) findViewById(R.id.temperature_tv);
        modeTV = (TextView) findViewById(R.id.mode_tv);
        windSpeedTV = (TextView) findViewById(R.id.windspeed_tv);
        directionTV = (TextView) findViewById(R.id.direction_tv);
        RelativeLayout modeRel = (RelativeLayout) findViewById(R.id.mode_container_rel);
        RelativeLayout windSpeedRel = (RelativeLayout) findViewById(R.id.windspeed_container_rel);
        RelativeLayout directionRel = (RelativeLayout) findViewById(R.id.direction_container_rel);
        ImageButton switchBtn = (ImageButton) findViewById(R.id.switch_btn);
        ImageButton plusBtn = (ImageButton) findViewById(R.id.plus_temperature_btn);
        ImageButton lessBtn = (ImageButton) findViewById(R.id.less_temperature_btn);
        // The loading view is created once here and reused by every learning attempt.
        mDialog = StudyLoadingDialog.showDialog(this, "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习");
        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();
        if (terminalModel != null) {
            tv_title.setText(terminalModel.TerminalName);
            // For these two Sid values the learning entry button is hidden.
            if (terminalModel.Sid == 34 || terminalModel.Sid == 35) {
                studyTV.setVisibility(View.GONE);
            }
            // Settings and learned keys are queried in parallel, and their replies arrive as what
            // 0 and what 3 in any order.
            appArcControlInit();
            appIrArcStudyQuery();
        }
        back.setOnClickListener(this);
        studyTV.setOnClickListener(this);
        modeRel.setOnClickListener(this);
        windSpeedRel.setOnClickListener(this);
        directionRel.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        plusBtn.setOnClickListener(this);
        lessBtn.setOnClickListener(this);
        findViewById(R.id.automatic_wind_btn).setOnClickListener(this);
        // Registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pending messages, including the 30 s learning timeout, are dropped so they do not open
        // dialogs on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 推送事件处理
     *
     * @param pushEvent 推送事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent pushEvent) {
        LogUtil.i("AirConditionerActivity/onEventMainThread-->" + pushEvent);
        // Code 80 is acted on only while a learned code exists; it tests that code with control
        // false, so the reply opens the result dialog.
        if (pushEvent.getCode() == 80 && studyCode != null) {//学习按键控制
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + "1235");
            control = false;
            irStudyControl(studyCode.Key, -1);
        } else if (pushEvent.getCode() == 72 || pushEvent.getCode() == 83) {
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + onOff);
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + mode);
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + temperature);
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + windSpeed);
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + isAuto);
            LogUtil.i("AirConditionerActivity/onEventMainThread-->" + hand);
        }
    }

    /**
     * 智能终端直接控制（非计划）
     *
     * @param localEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalEvent localEvent) {
        LogUtil.i("AirConditionerActivity/onEventMainThread-->" + localEvent);
        // Only code 22 messages containing "IREnum" are forwarded as what 31, which parses them
        // and redraws the labels.
        if (localEvent.code == 22) {
            if (localEvent.message.indexOf("IREnum") != -1) {
                Message msg = new Message();
                msg.what = 31;
                msg.obj = localEvent.message;
                mHandler.sendMessage(msg);
            }

        }
    }
}
