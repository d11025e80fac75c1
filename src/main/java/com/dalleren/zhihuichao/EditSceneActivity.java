/*
 * Screen for creating or editing a scene: its name and icon, the scene panel bound to it, its
 * timers and the terminals it drives, each with a stored command. Each server call is a form POST,
 * or for deleting a terminal a DELETE, made through OkHttpManager, and the reply comes back to
 * mHandler under its own message code. handleMessage parses the JSON, shows the server's message
 * when status is 1, and otherwise updates the lists, the adapter or the panel fields. Adding or
 * changing a terminal takes two steps: a control request goes to the device first, and the Cmd in
 * its reply is then saved to the scene by appSceneTerminalAdd or appSceneTerminalEdit.
 * terminalModel, sceneTerminalId, onoff and percent are shared state that a click, a dialog or a
 * background add task sets before a request or reply reads it.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.adapter.SceneDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.SceneTerminal;
import com.dalleren.zhihuichao.model.SceneTimer;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.ColorUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.HorizontalColorPickerView1;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;
import com.dalleren.zhihuichao.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSceneActivity extends BaseWhiteActivity implements View.OnClickListener {

    private boolean visible = true;
    private int distance;
    private ImageView iconIV;
    /**
     * Index into AppConfig.sceneIcons, chosen in the icon dialog and loaded from PicNameOne when
     * editing. It is sent as both Icon1 and Icon2 only when the scene is saved.
     */
    private int pic = 0;
    private EditText nameET;
    private String sceneName = "";
    private List<SceneTerminal> sceneTerminals;
    private List<SceneTimer> sceneTimers;
    private SceneDeviceAdapter adapter;
    /**
     * Adapter position of the terminal whose deletion was confirmed. It is set just before the
     * DELETE and read again when the reply (code 6) removes that row from the local list.
     */
    private int delPosition = -1;
    /**
     * On/off state of the tapped terminal as text, taken from SceneTerminal.OnOff. The dialogs
     * compare it with the state codes each device group uses to decide whether On or Off starts
     * checked. onResume resets it to "0".
     */
    private String onoff = "0";
    /**
     * Curtain position used by the curtain dialog. It is loaded from the tapped terminal, changed
     * live by the seek bar and sent on confirm.
     */
    private int percent = 100;
    private KProgressHUD loadDialog;
    /**
     * BindId of the panel picked in the bind dialog. Empty means the user unchecked it, which
     * makes the confirm send State 2 instead of 1.
     */
    private String bindId = "";
    private String bindSceneName = "";
    /**
     * No of the picked panel. While it is 0 the bind dialog's confirm closes without sending
     * anything.
     */
    private int scenePanelNum = 0;
    private TextView sceneNameTV;
    /**
     * Gateway and node codes of the picked panel, sent as GatewayMac and SceneMac with every bind
     * or unbind request.
     */
    private String qrode = "";
    private String nodeQrode = "";
    /**
     * Holds the bind or timing bottom sheet so that nested listeners can close it: the takeover
     * confirm and the timer row tap both dismiss it.
     */
    private Dialog mDialog;
    /**
     * Set when the user agrees to take a panel from another scene. The first reply (code 16) then
     * only frees the panel, and the handler clears this flag and sends the second request that
     * binds the panel here.
     */
    private boolean replaceBind = false;
    /**
     * Id of the scene terminal being changed. It is empty while adding, and that makes the control
     * reply go to appSceneTerminalAdd instead of appSceneTerminalEdit.
     */
    private String sceneTerminalId = "";
    /**
     * Scene being edited, or null while creating. The create reply fills it, and every later
     * request takes its Id from it.
     */
    private SceneModel sceneModel;
    /**
     * Terminal that the open dialog or current request concerns. The item click writes it on the
     * UI thread and the add tasks write it on the worker thread. The control reply reads it to
     * build the save request.
     */
    private TerminalModel terminalModel;
    private RelativeLayout bindRel;
    private RelativeLayout timingRel;
    private RelativeLayout deviceRel;
    private View separateView1;
    private View separateView2;
    private RecyclerView recyclerView;
    /**
     * Created on the first add of terminals, so the selected terminals are processed strictly one
     * at a time. onDestroy shuts it down.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * One latch per add task, counted down by the control reply so the worker can start the next
     * terminal. It is volatile because the worker thread assigns it and the main thread counts it
     * down.
     */
    private volatile CountDownLatch replyLatch;
    /**
     * Maps a terminal Id to its learned keys, stored as "Key-KeyName" pairs joined by commas. The
     * learning-query reply (code 14) fills it and appSceneIrStudyControl reads it.
     */
    private Map<String, String> studyKey;

    /**
     * Every request in this class passes this handler and a code. msg.what carries that code and
     * msg.obj the response text. Negative codes -1 and -2 only show toasts, and -3 is posted by
     * the last add task.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = null;
            String cmd = "";
            switch (msg.what) {
                case 0://创建情景
                case 1://编辑情景
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage1-->" + result);
                    int status5 = JsonUtil.parseJsonInt(result);
                    if (status5 == 1) {
                        String errorMsg5 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg5);
                    } else {
                        // Create and edit share this branch. A parsed AppScene means success, and
                        // event code 18 is posted on EventBus so other screens can refresh their
                        // scene lists.
                        SceneModel sceneModel = JsonUtil.parseDataObject(result, "AppScene", new TypeToken<SceneModel>() {
                        });
                        if (sceneModel != null) {
                            LogUtil.i("EditSceneActivity/handleMessage-->" + sceneModel);
                            LocalEvent localEvent = new LocalEvent();
                            localEvent.code = 18;
                            EventBus.getDefault().post(localEvent);
                            // The check comes before any assignment. Null here means this was a
                            // create: the new scene is kept and updateView reveals the panel,
                            // timer and terminal sections, which all need its Id. A successful
                            // edit closes the screen instead.
                            if (EditSceneActivity.this.sceneModel == null) {
                                EditSceneActivity.this.sceneModel = sceneModel;
                                updateView();
                            } else {
                                finish();
                            }
                        }
                    }
                    break;
                // Replies to all device control requests (codes 2, 3, 10 to 13 and 15) arrive
                // here. Each returns the command the device accepted, and that command is then
                // saved to the scene.
                case 2://智能灯控制
                case 3://红外设备控制
                case 10:
                case 11:
                case 12://窗帘控制
                case 13:
                case 15://红外学习控制
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage2-->" + result);
                    // Captured before the latch is released. Once countDown runs, the worker may
                    // move terminalModel to the next terminal, and the command must be saved for
                    // the terminal that was actually controlled.
                    TerminalModel replyModel = terminalModel;
                    // Released before any early return, so a waiting add task continues even when
                    // the reply is empty, an error or not valid JSON.
                    if (replyLatch != null) {
                        replyLatch.countDown();
                    }
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    int status3 = JsonUtil.parseJsonInt(result);
                    if (status3 == 1) {
                        String errorMsg3 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg3);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            String data = "";
                            if (jsonObject.has("data")) {
                                data = jsonObject.getString("data");
                            }
                            if (TextUtils.isEmpty(data)) {
                                return;
                            }
                            // The command comes back as data.Cmd. That comma-separated string is
                            // what the scene stores, and the list reply (code 9) later splits it
                            // to show each terminal's state.
                            cmd = new JSONObject(data).getString("Cmd");
                            if (TextUtils.isEmpty(sceneTerminalId)) {
                                appSceneTerminalAdd(replyModel, cmd);
                            } else {
                                appSceneTerminalEdit(replyModel, cmd);
                            }
                        } catch (JSONException e) {
                            LogUtil.i("EditSceneActivity/JSONException-->" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4://创建场景设备
                    // On success nothing is updated here. The list is reloaded once, by the -3
                    // message after the last add task, not after each terminal.
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage7-->" + result);
                    int status4 = JsonUtil.parseJsonInt(result);
                    if (status4 == 1) {
                        String errorMsg4 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg4);
                    }
                    break;
                case 5://编辑情景设备
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage6-->" + result);
                    int status2 = JsonUtil.parseJsonInt(result);
                    if (status2 == 1) {
                        String errorMsg2 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg2);
                    } else {
                        // After a successful edit the whole terminal list is fetched again, so the
                        // row shows the state parsed from the new Cmd.
                        appSceneTerminalQuery();
                    }
                    break;
                case 6://删除情景设备
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage7-->" + result);
                    int status6 = JsonUtil.parseJsonInt(result);
                    if (status6 == 1) {
                        String errorMsg6 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg6);
                    } else {
                        // The row is removed locally by the position confirmed in the delete
                        // dialog, without reloading the list.
                        sceneTerminals.remove(delPosition);
                        adapter.setSceneTerminals(sceneTerminals);
                    }
                    break;
                case 7://查询情景定时
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage8-->" + result);
                    int status7 = JsonUtil.parseJsonInt(result);
                    if (status7 == 1) {
                        String errorMsg7 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg7);
                    } else {
                        // A missing or unreadable list becomes an empty one, so TimingAdapter and
                        // onActivityResult can always use sceneTimers.
                        sceneTimers = JsonUtil.parseDataObject(result, "AppSceneTimer", new TypeToken<List<SceneTimer>>() {
                        });
                        if (sceneTimers == null) {
                            sceneTimers = new ArrayList<>();
                        }
                        for (SceneTimer sceneTimer : sceneTimers) {
                            LogUtil.i("EditSceneActivity/handleMessage-->" + sceneTimer);
                        }
                    }
                    break;
                case 8://情景定时操作
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage9-->" + result);
                    int status8 = JsonUtil.parseJsonInt(result);
                    if (status8 == 1) {
                        String errorMsg8 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg8);
                    } else {
                        SceneTimer sceneTimer = JsonUtil.parseDataObject(result, "AppSceneTimer", new TypeToken<SceneTimer>() {
                        });
                        if (sceneTimer != null) {
                            LogUtil.i("EditSceneActivity/handleMessage-->" + sceneTimer);
                            // Only State is copied onto the matching timer, found by Id. The row's
                            // check box already shows the user's choice, so no redraw is
                            // requested.
                            for (SceneTimer sceneTimer2 : sceneTimers) {
                                if (sceneTimer2.Id.equals(sceneTimer.Id)) {
                                    sceneTimer2.State = sceneTimer.State;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 9://查询情景设备
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage10-->" + result);
                    int status1 = JsonUtil.parseJsonInt(result);
                    if (status1 == 1) {
                        String errorMsg1 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg1);
                    } else {
                        // Each terminal's Cmd is split on commas. Which field holds the state,
                        // percent or colour depends on Sid and, for Sid 15 and 35, on DeviceType
                        // and VoiceType. A parse failure falls back to 1, 100 or a default colour
                        // so the row still shows.
                        sceneTerminals = JsonUtil.parseDataObject(result, "AppSceneTerminal", new TypeToken<List<SceneTerminal>>() {
                        });
                        if (sceneTerminals == null) {
                            sceneTerminals = new ArrayList<>();
                        }
                        for (SceneTerminal sceneTerminal : sceneTerminals) {
                            LogUtil.i("EditSceneActivity/handleMessage-->" + sceneTerminal.Cmd);
                            String[] split = sceneTerminal.Cmd.split(",");
                            // Sid 7 reads three fields. Example: fields 4, 6 and 7 of 2, 50 and
                            // 7F4020 give OnOff 2, Percent 50 and Rgb 7F4020.
                            if (sceneTerminal.TerminalId.Sid == 7) {
                                try {
                                    sceneTerminal.OnOff = Integer.valueOf(split[4]);
                                    sceneTerminal.Percent = Integer.valueOf(split[6]);
                                    sceneTerminal.Rgb = split[7];
                                } catch (Exception e) {
                                    sceneTerminal.OnOff = 1;
                                    sceneTerminal.Percent = 100;
                                    sceneTerminal.Rgb = "00FF7D";
                                }
                            }
                            TerminalModel model = sceneTerminal.TerminalId;
                            // For these Sids the number in field 3 (or in field 2 when field 3 is
                            // not a number) is compared with the terminal's No. OnOff is read from
                            // field 4 only on a match; otherwise it keeps the value the server
                            // sent.
                            if (model.Sid == 8 || model.Sid == 9 || model.Sid == 10 || model.Sid == 11
                                    || model.Sid == 29 || model.Sid == 30 || model.Sid == 31
                                    || (model.Sid == 35 && model.DeviceType == 0 && model.VoiceType == 0)) {
                                int no = 0;
                                try {
                                    no = Integer.valueOf(split[3]);
                                } catch (Exception e) {
                                    no = Integer.valueOf(split[2]);
                                }
                                if (sceneTerminal.TerminalId.No == no) {
                                    try {
                                        sceneTerminal.OnOff = Integer.valueOf(split[4]);
                                    } catch (Exception e) {
                                        sceneTerminal.OnOff = 1;
                                    }
                                }
                            }
                            // Sids 13, 14 and 28 keep their state in field 3.
                            if (sceneTerminal.TerminalId.Sid == 13
                                    || sceneTerminal.TerminalId.Sid == 14
                                    || sceneTerminal.TerminalId.Sid == 28) {
                                try {
                                    sceneTerminal.OnOff = Integer.valueOf(split[3]);
                                } catch (Exception e) {
                                    sceneTerminal.OnOff = 1;
                                }
                            }
                            // For DeviceTypes 2 and 4 to 8 the state is field 7, and for
                            // DeviceType 11 it is field 8. The "}" is stripped first because that
                            // field can end the command. Example: a field of "1}" gives OnOff 1.
                            // Other DeviceTypes use field 4.
                            if (sceneTerminal.TerminalId.Sid == 15
                                    || (model.Sid == 35 && model.DeviceType != 0)) {
                                try {
                                    if (sceneTerminal.TerminalId.DeviceType == 5
                                            || sceneTerminal.TerminalId.DeviceType == 6
                                            || sceneTerminal.TerminalId.DeviceType == 4
                                            || sceneTerminal.TerminalId.DeviceType == 2
                                            || sceneTerminal.TerminalId.DeviceType == 7
                                            || sceneTerminal.TerminalId.DeviceType == 8
                                    ) {
                                        sceneTerminal.OnOff = Integer.valueOf(split[7].replace("}", ""));
                                    } else if (sceneTerminal.TerminalId.DeviceType == 11) {
                                        sceneTerminal.OnOff = Integer.valueOf(split[8].replace("}", ""));
                                    } else {
                                        sceneTerminal.OnOff = Integer.valueOf(split[4]);
                                    }
                                } catch (Exception e) {
                                    sceneTerminal.OnOff = 1;
                                }
                            }
                            // This group keeps the state in field 3 and the percent in field 4. An
                            // empty percent field counts as 0 rather than failing the parse.
                            if (sceneTerminal.TerminalId.Sid == 16
                                    || sceneTerminal.TerminalId.Sid == 32
                                    || sceneTerminal.TerminalId.Sid == 33
                                    || (model.Sid == 35 && model.DeviceType == 0 && model.VoiceType == 1)
                                    || sceneTerminal.TerminalId.Sid == 36) {
                                try {
                                    sceneTerminal.OnOff = Integer.valueOf(split[3]);
                                    sceneTerminal.Percent = split[4].equals("") ? 0
                                            : Integer.valueOf(split[4]);
                                } catch (Exception e) {
                                    sceneTerminal.OnOff = 1;
                                    sceneTerminal.Percent = 100;
                                }
                            }
                            if (sceneTerminal.TerminalId.Sid == 17) {
                                try {
                                    sceneTerminal.OnOff = Integer.valueOf(split[3]);
                                } catch (Exception e) {
                                    sceneTerminal.OnOff = 1;
                                }
                            }
                        }
                        // The adapter gets the freshly parsed list, replacing the one it was
                        // created with in onCreate.
                        adapter.setSceneTerminals(sceneTerminals);
                    }
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case -2:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
                case -3:
                    LogUtil.i("EditSceneActivity/handleMessage11-->设备执行状态设置完成");
                    // Closes the loading dialog opened when the terminals were picked, then
                    // reloads the list so the saved terminals appear with their parsed states.
                    if (EditSceneActivity.this.loadDialog.isShowing()) {
                        EditSceneActivity.this.loadDialog.dismiss();
                    }
                    appSceneTerminalQuery();
                    break;
                case 14://查询学习信息
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage15-->" + result);
                    int status9 = JsonUtil.parseJsonInt(result);
                    if (status9 == 1) {
                        String errorMsg10 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg10);
                    } else {
                        // Builds "Key-KeyName" pairs from the learned keys, appended to cmd, which
                        // starts out empty for each message. Example: keys (A1, 开) and (B2, 关)
                        // give "A1-开,B2-关," and the trailing comma is cut when the value is
                        // stored.
                        List<InfraredStudyCode> infraredStudyCodes = JsonUtil.parseDataObject(result, "ArcStudyData", new TypeToken<List<InfraredStudyCode>>() {
                        });
                        if (infraredStudyCodes != null) {
                            for (InfraredStudyCode model : infraredStudyCodes) {
                                cmd += model.Key + "-" + model.KeyName;
                                cmd += ",";
                            }
                        }
                        LogUtil.i("EditSceneActivity/handleMessage15-->" + cmd);
                        if (!TextUtils.isEmpty(cmd)) {
                            studyKey.put(terminalModel.Id, cmd.substring(0, cmd.length() - 1));
                        }
                        // This loop only checks that terminalModel now has a non-empty entry; if
                        // so, the learned "on" key is sent. Its reply comes back as code 15 and
                        // saves the command like any other control reply.
                        Iterator<Map.Entry<String, String>> iterator = studyKey.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            LogUtil.i("EditSceneActivity/handleMessage-->" + entry.getKey() + "=" + entry.getValue());
                            if (entry.getKey().equals(terminalModel.Id) && !TextUtils.isEmpty(entry.getValue())) {
                                appSceneIrStudyControl(terminalModel, "1", 1);
                                break;
                            }
                        }
                    }
                    break;
                case 16://绑定情景面板
                    result = (String) msg.obj;
                    LogUtil.i("EditSceneActivity/handleMessage17-->" + result);
                    int status10 = JsonUtil.parseJsonInt(result);
                    if (status10 == 1) {
                        String errorMsg7 = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg7);
                    } else {
                        // The first reply of a takeover only freed the panel from the other scene.
                        // This request binds it to the current scene; because bindId is set, it
                        // sends State 1.
                        if (replaceBind) {
                            replaceBind = false;
                            appBindScenePanel(sceneModel.Id, qrode, nodeQrode, bindId, scenePanelNum, bindId.equals("") ? 2 : 1);
                            return;
                        }
                        LocalEvent localEvent = new LocalEvent();
                        localEvent.code = 18;
                        EventBus.getDefault().post(localEvent);
                        // An empty bindId means the panel was unchecked, so the local scene loses
                        // its panel fields. Otherwise they take the picked panel, and the next
                        // bind dialog opens with it checked.
                        if (TextUtils.isEmpty(bindId)) {
                            if (EditSceneActivity.this.sceneModel != null) {
                                EditSceneActivity.this.sceneModel.SceneId = "";
                                EditSceneActivity.this.sceneModel.SceneMac = "";
                                EditSceneActivity.this.sceneModel.SceneNum = 0;
                            }
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "情景面板解绑成功");
                        } else {
                            if (EditSceneActivity.this.sceneModel != null) {
                                EditSceneActivity.this.sceneModel.SceneId = bindId;
                                EditSceneActivity.this.sceneModel.SceneMac = nodeQrode;
                                EditSceneActivity.this.sceneModel.SceneNum = scenePanelNum;
                            }
                        }
                        // Shows the panel's name, or an empty label after an unbind, because
                        // unchecking a row cleared bindSceneName.
                        sceneNameTV.setText(bindSceneName);
                    }
                    break;
            }
        }
    };
    /**
     * Colour picked in the RGB dialog at full brightness. Brightness is applied to it only when
     * the dialog is confirmed.
     */
    private int originalColor = 0;
    private int brightness = 100;
    private int saturation = 100;
    private String[] modeStr = {"自动", "制冷", "抽湿", "送风", "制热"};
    private String[] modes = {"01", "02", "03", "04", "05"};
    private int mode = 0;
    private int temperature = 16;
    private String fiveB = "01";
    private String sevenB = "on_off,01";
    private String[] scenePanels;

    /**
     * Binds (oper 1) or unbinds (oper 2) a panel for the scene with the given id; the reply is
     * code 16. Callers pass 2 when bindId is empty or when freeing a panel from another scene, and
     * 1 otherwise.
     */
    private void appBindScenePanel(String id, String qrCode, String nodeQrCode, String sceneId, int scene, int oper) {
        LogUtil.i("EditSceneActivity/appBindScenePanel-->" + id);
        LogUtil.i("EditSceneActivity/appBindScenePanel-->" + qrCode);
        LogUtil.i("EditSceneActivity/appBindScenePanel-->" + nodeQrCode);
        LogUtil.i("EditSceneActivity/appBindScenePanel-->" + sceneId);
        LogUtil.i("EditSceneActivity/appBindScenePanel-->" + scene);
        LogUtil.i("EditSceneActivity/appBindScenePanel-->" + oper);
        FormBody formBody = new FormBody.Builder()
                .add("Id", id)
                .add("GatewayMac", qrCode)
                .add("SceneMac", nodeQrCode)
                .add("SceneId", sceneId)
                .add("SceneNum", String.valueOf(scene))
                .add("State", String.valueOf(oper))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppBindScenePanel, mHandler, 16);
    }

    /**
     * Asks for the keys learned for terminalModel. The reply (code 14) stores them in studyKey
     * and, when there are any, sends the learned "on" key.
     */
    private void appIrArcStudyQuery() {
        LogUtil.i("EditSceneActivity/appIrArcStudyQuery-->" + terminalModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_AppIrArcStudyQuery, mHandler, 14);
    }

    /**
     * Creates the scene, with reply code 0. It returns without a request or a message when there
     * is no current app id or the trimmed name is empty.
     */
    private void appSceneAdd() {
        String currentAppId = MainApplication.getInstance().currentAppId;
        sceneName = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(currentAppId) || TextUtils.isEmpty(sceneName)) {
            return;
        }
        LogUtil.i("EditSceneActivity/appSceneAdd-->" + currentAppId);
        LogUtil.i("EditSceneActivity/appSceneAdd-->" + pic);
        LogUtil.i("EditSceneActivity/appSceneAdd-->" + sceneName);
        FormBody formBody = new FormBody.Builder()
                .add("AppId", currentAppId)
                .add("SceneName", sceneName)
                .add("Icon1", String.valueOf(pic))
                .add("Icon2", String.valueOf(pic))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneAdd, mHandler, 0);
    }

    /**
     * The reply, code 11, goes through the shared control branch, so the returned Cmd is saved for
     * the terminal.
     */
    private void appSceneArcControl(TerminalModel model, String fiveB, String sevenB) {
        LogUtil.i("EditSceneActivity/appSceneArcControl-->" + model);
        LogUtil.i("EditSceneActivity/appSceneArcControl-->" + fiveB);
        LogUtil.i("EditSceneActivity/appSceneArcControl-->" + sevenB);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", model.Qrode)
                .add("NodeQrCode", model.NodeQrode)
                .add("Atid", model.Id)
                .add("BrandCn", model.BrandCn)
                .add("Model", model.Model)
                .add("FiveB", fiveB)
                .add("SevenB", sevenB)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneArcControl, mHandler, 11);
    }

    /**
     * Callers pass the gateway, node, command and percent themselves, because the values differ by
     * Sid. The reply is code 12.
     */
    private void appSceneCurtainControl(String qrCode, String nodeQrCode, String cmd, String percent) {
        LogUtil.i("EditSceneActivity/appSceneCurtainControl-->" + qrCode);
        LogUtil.i("EditSceneActivity/appSceneCurtainControl-->" + nodeQrCode);
        LogUtil.i("EditSceneActivity/appSceneCurtainControl-->" + cmd);
        LogUtil.i("EditSceneActivity/appSceneCurtainControl-->" + percent);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("Cmd", cmd)
                .add("Percent", percent)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneCurtainControl, mHandler, 12);
    }

    /**
     * Edits the scene's name and icon, with reply code 1. It needs a non-null sceneModel, which
     * onClick ensures by calling appSceneAdd while sceneModel is null. An empty name returns
     * quietly.
     */
    private void appSceneEdit() {
        sceneName = nameET.getText().toString().trim();
        LogUtil.i("EditSceneActivity/appSceneEdit-->" + sceneModel.Id);
        LogUtil.i("EditSceneActivity/appSceneEdit-->" + pic);
        LogUtil.i("EditSceneActivity/appSceneEdit-->" + sceneName);
        if (TextUtils.isEmpty(sceneName)) {
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("Id", sceneModel.Id)
                .add("SceneName", sceneName)
                .add("Icon1", String.valueOf(pic))
                .add("Icon2", String.valueOf(pic))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneEdit, mHandler, 1);
    }

    /**
     * Sends a key by name for DeviceType 11 terminals. The on/off dialog and the add task pass "开"
     * or "关" with 1 or 0. The reply is code 3.
     */
    private void appSceneInfraredStudyControl(TerminalModel model, String key, int state) {
        LogUtil.i("EditSceneActivity/appSceneInfraredStudyControl-->" + model);
        LogUtil.i("EditSceneActivity/appSceneInfraredStudyControl-->" + key);
        LogUtil.i("EditSceneActivity/appSceneInfraredStudyControl-->" + state);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", model.Qrode)
                .add("NodeQrCode", model.NodeQrode)
                .add("TerminalId", model.Id)
                .add("KeyName", key)
                .add("Open", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneInfraredStudyControl, mHandler, 3);
    }

    /**
     * Num carries the terminal's DeviceType, irEnum the key and KeyFlag the on (1) or off (0)
     * state. The reply is code 3.
     */
    private void appSceneIrControl(TerminalModel model, String irEnum, int state) {
        LogUtil.i("EditSceneActivity/appSceneIrControl-->" + model);
        LogUtil.i("EditSceneActivity/appSceneIrControl-->" + irEnum);
        LogUtil.i("EditSceneActivity/appSceneIrControl-->" + state);
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(model.DeviceType))
                .add("QrCode", model.Qrode)
                .add("NodeQrCode", model.NodeQrode)
                .add("BrandCn", model.BrandCn)
                .add("Model", model.Model)
                .add("IREnum", irEnum)
                .add("KeyFlag", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneIrControl, mHandler, 3);
    }

    /**
     * Looks up the learned pairs for the terminal and takes the first that contains 开 (state 1) or
     * 关 (state 0). Its text before that character loses its last character, the "-". Example:
     * "A1-开,B2-关" with state 1 gives "A1-", then key "A1".
     */
    private void appSceneIrStudyControl(TerminalModel model, String key, int state) {
        String keyStr = studyKey.get(model.Id);
        String[] split = keyStr.split(",");
        for (String value : split) {
            if (state == 1 && value.indexOf("开") != -1) {
                key = value.substring(0, value.indexOf("开"));
                break;
            } else if (state == 0 && value.indexOf("关") != -1) {
                key = value.substring(0, value.indexOf("关"));
                break;
            }
        }
        // With no matching pair, key keeps the caller's value minus one character. The only call
        // passes "1", which leaves an empty key, so the toast asking the user to learn the keys is
        // shown.
        key = key.substring(0, key.length() - 1);
        LogUtil.i("EditSceneActivity/appSceneIrStudyControl-->" + model);
        LogUtil.i("EditSceneActivity/appSceneIrStudyControl-->" + key);
        LogUtil.i("EditSceneActivity/appSceneIrStudyControl-->" + state);
        if (!TextUtils.isEmpty(key)) {
            FormBody formBody = new FormBody.Builder()
                    .add("Num", String.valueOf(model.DeviceType))
                    .add("QrCode", model.Qrode)
                    .add("NodeQrCode", model.NodeQrode)
                    .add("TerminalId", model.Id)
                    .add("Key", key)
                    .add("Open", String.valueOf(state))
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneIrStudyControl, mHandler, 15);
        } else {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请学习此终端设备的开关按键");
        }
    }

    /**
     * Sids 29, 30, 31 and 35 send QrCode "0". Sids 8 and 29 force No to 2. Sids 9 and 30 keep No 1
     * and turn any other No into 3. These writes change the shared model, so later requests for it
     * use the new No. The reply is code 2.
     */
    private void appSceneLampControl(TerminalModel model, String cmd) {
        LogUtil.i("EditSceneActivity/appSceneLampControl-->" + model);
        LogUtil.i("EditSceneActivity/appSceneLampControl-->" + cmd);
        String qrCode = model.Qrode;
        if (model.Sid == 29 || model.Sid == 30 || model.Sid == 31 || model.Sid == 35) {
            qrCode = "0";
        }
        // A Sid 7 lamp with no colour gets 00FF7D, so Rgb is never empty in the form.
        if (model.Sid == 7) {
            if (TextUtils.isEmpty(model.Rgb)) {
                model.Rgb = "00FF7D";
            }
        }
        if (model.Sid == 8 || model.Sid == 29) {
            model.No = 2;
        } else if (model.Sid == 9 || model.Sid == 30) {
            model.No = model.No == 1 ? 1 : 3;
        }
        LogUtil.i("EditSceneActivity/appSceneLampControl-->" + qrCode);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", model.NodeQrode)
                .add("Sn", String.valueOf(model.No))
                .add("CmdType", "62")
                .add("Cmd", cmd)
                .add("Delayed", "00:00:00")
                .add("Percent", String.valueOf(model.Percent))
                .add("Rgb", model.Rgb)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneLampControl, mHandler, 2);
    }

    /**
     * Sid 28 sends QrCode "0"; other socket Sids send their gateway code. The reply is code 10.
     */
    private void appSceneSocketControl(TerminalModel model, String cmd) {
        LogUtil.i("EditSceneActivity/appSceneSocketControl-->" + model);
        LogUtil.i("EditSceneActivity/appSceneSocketControl-->" + cmd);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", model.Sid == 28 ? "0" : model.Qrode)
                .add("NodeQrCode", model.NodeQrode)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneSocketControl, mHandler, 10);
    }

    /**
     * Saves cmd as a new terminal of the scene, with reply code 4. CmdType is 62 unless the
     * terminal falls into one of the groups below; the groups cannot overlap, so at most one of
     * them applies.
     */
    private void appSceneTerminalAdd(TerminalModel model, String cmd) {
        String cmdType = "62";
        if (model.Sid == 13 || model.Sid == 14 || model.Sid == 28) {
            cmdType = "74";
        }
        if (model.Sid == 15 || (model.Sid == 35 && model.DeviceType != 0)) {
            if (model.DeviceType == 10) {
                cmdType = "75";
            } else {
                cmdType = "72";
            }
        }
        if (model.Sid == 16 || model.Sid == 32 || model.Sid == 33
                || (model.Sid == 35 && model.DeviceType == 0 && model.VoiceType == 1)
                || model.Sid == 36) {
            cmdType = "77";
        }
        if (model.Sid == 17) {
            cmdType = "92";
        }
        // IsWifi is "1" when the terminal has no gateway code or the code "0", and "0" otherwise.
        String isWifi = TextUtils.isEmpty(model.Qrode) || model.Qrode.equals("0") ? "1" : "0";
        LogUtil.i("EditSceneActivity/appSceneTerminalAdd-->" + sceneModel.Id);
        LogUtil.i("EditSceneActivity/appSceneTerminalAdd-->" + model);
        LogUtil.i("EditSceneActivity/appSceneTerminalAdd-->" + cmdType);
        LogUtil.i("EditSceneActivity/appSceneTerminalAdd-->" + cmd);
        FormBody formBody = new FormBody.Builder()
                .add("SceneId", sceneModel.Id)
                .add("IsWifi", isWifi)
                .add("IsCamera", "0")
                .add("GatewayUniqid", model.Qrode)
                .add("NodeId", model.ApplicationNodeId)
                .add("NodeUniqid", model.NodeQrode)
                .add("TerminalId", model.Id)
                .add("CmdType", cmdType)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneTerminalAdd, mHandler, 4);
    }

    /**
     * Deletes the scene terminal at delPosition by putting its Id in the URL path. The reply is
     * code 6.
     */
    private void appSceneTerminalDel() {
        LogUtil.i("EditSceneActivity/appSceneTerminalDel-->" + sceneTerminals.get(delPosition).Id);
        OkHttpManager.getInstance().delete(URLSet.url_appscene_AppSceneTerminalDel + "/" + sceneTerminals.get(delPosition).Id, mHandler, 6);
    }

    /**
     * Updates the scene terminal sceneTerminalId with the new command, with reply code 5. CmdType
     * and IsWifi are chosen exactly as in appSceneTerminalAdd.
     */
    private void appSceneTerminalEdit(TerminalModel model, String cmd) {
        String cmdType = "62";
        if (model.Sid == 13 || model.Sid == 14 || model.Sid == 28) {
            cmdType = "74";
        } else if (model.Sid == 15 || (model.Sid == 35 && model.DeviceType != 0)) {
            if (model.DeviceType == 10) {
                cmdType = "75";
            } else {
                cmdType = "72";
            }
        } else if (model.Sid == 16 || model.Sid == 32 || model.Sid == 33
                || (model.Sid == 35 && model.DeviceType == 0 && model.VoiceType == 1)) {
            cmdType = "77";
        } else if (model.Sid == 36) {
            cmdType = "77";
        } else if (model.Sid == 17) {
            cmdType = "92";
        }
        String isWifi = TextUtils.isEmpty(model.Qrode) || model.Qrode.equals("0") ? "1" : "0";
        LogUtil.i("EditSceneActivity/appSceneTerminalEdit-->" + sceneTerminalId);
        LogUtil.i("EditSceneActivity/appSceneTerminalEdit-->" + model);
        LogUtil.i("EditSceneActivity/appSceneTerminalEdit-->" + cmdType);
        LogUtil.i("EditSceneActivity/appSceneTerminalEdit-->" + cmd);
        FormBody formBody = new FormBody.Builder()
                .add("Id", sceneTerminalId)
                .add("IsWifi", isWifi)
                .add("IsCamera", "0")
                .add("GatewayUniqid", model.Qrode)
                .add("NodeId", model.ApplicationNodeId)
                .add("NodeUniqid", model.NodeQrode)
                .add("TerminalId", model.Id)
                .add("CmdType", cmdType)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneTerminalEdit, mHandler, 5);
    }

    /**
     * Lists every terminal of the scene, filtering only by SceneId. The reply is code 9.
     */
    private void appSceneTerminalQuery() {
        LogUtil.i("EditSceneActivity/appSceneTerminalQuery-->" + sceneModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("Id", "")
                .add("SceneId", sceneModel.Id)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneTerminalQuery, mHandler, 9);
    }

    /**
     * Turns one timer on or off. Only Id and State carry values, and the other fields are sent
     * empty. The reply is code 8.
     */
    private void appSceneTimerEdit(String id, int state) {
        LogUtil.i("EditSceneActivity/appSceneTimerEdit-->" + id);
        FormBody formBody = new FormBody.Builder()
                .add("Id", id)
                .add("AppId", "")
                .add("SceneId", "")
                .add("Genre", "")
                .add("Name", "")
                .add("Repeat", "")
                .add("Time", "")
                .add("Isflag", "")
                .add("State", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneTimerEdit, mHandler, 8);
    }

    /**
     * Lists every timer of the scene, with reply code 7.
     */
    private void appSceneTimerQuery() {
        LogUtil.i("EditSceneActivity/appSceneTimerQuery-->" + sceneModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("Id", "")
                .add("Name", "")
                .add("AppId", "")
                .add("SceneId", sceneModel.Id)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneTimerQuery, mHandler, 7);
    }

    /**
     * Used only for Sid 17, with command "1" for on and "0" for off. The reply is code 13.
     */
    private void sceneSongMuControl(String qrCode, String nodeQrCode, String cmd) {
        LogUtil.i("EditSceneActivity/sceneSongMuControl-->" + qrCode);
        LogUtil.i("EditSceneActivity/sceneSongMuControl-->" + nodeQrCode);
        LogUtil.i("EditSceneActivity/sceneSongMuControl-->" + cmd);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_SceneSongMuControl, mHandler, 13);
    }

    /**
     * Shows every scene panel with a check box. bindId and scenePanelNum start from the scene's
     * current binding and are changed by row taps. Confirm either asks to take a panel held by
     * another scene or sends the bind or unbind.
     */
    private void showBindSceneDialog() {
        mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.bind_scene_dialog_lin, null);
        // Maps each SceneId already used by a scene to that scene's name. Rows use it to show who
        // holds a panel, and confirm uses it to detect a takeover.
        final HashMap<String, String> sceneNameMap = new HashMap<>();
        for (SceneModel sceneModel : MainApplication.getInstance().sceneModels) {
            LogUtil.i("EditSceneActivity/showBindSceneDialog-->" + sceneModel.Id + "/" + sceneModel.SceneId);
            if (!TextUtils.isEmpty(sceneModel.SceneId)) {
                sceneNameMap.put(sceneModel.SceneId, sceneModel.SceneName);
            }
        }
        List<TerminalModel> terminalModelList = new ArrayList<>();
        for (TerminalModel model : MainApplication.getInstance().scenePanels) {
            terminalModelList.add(model);
        }
        // Reset before every opening, so the selection left by an earlier cancelled dialog is
        // dropped. Scenes that are not yet bound start with nothing picked.
        bindId = "";
        scenePanelNum = 0;
        if (sceneModel != null) {
            bindId = sceneModel.SceneId;
            scenePanelNum = sceneModel.SceneNum;
        }
        replaceBind = false;
        RecyclerView sceneRV = (RecyclerView) inflate.findViewById(R.id.scene_panel_rv);
        sceneRV.setAdapter(new ScenePanelAdapter(terminalModelList, sceneNameMap));
        sceneRV.setLayoutManager(new LinearLayoutManager(EditSceneActivity.this));
        DividerItemDecoration decoration = new DividerItemDecoration(EditSceneActivity.this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(EditSceneActivity.this, R.drawable.common_recycleview_divider_shape3));
        sceneRV.addItemDecoration(decoration);
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Cancel undoes the row taps by reloading the selection fields from the panel
                // whose BindId matches the scene's SceneId.
                if (sceneModel != null && !TextUtils.isEmpty(sceneModel.SceneMac)) {
                    for (TerminalModel model : MainApplication.getInstance().scenePanels) {
                        if (model.BindId.equals(sceneModel.SceneId)) {
                            LogUtil.i("EditSceneActivity/onClick-->" + model);
                            qrode = model.Qrode;
                            nodeQrode = model.NodeQrode;
                            bindId = model.BindId;
                            bindSceneName = model.TerminalName;
                            scenePanelNum = model.No;
                            sceneNameTV.setText(bindSceneName);
                            break;
                        }
                    }
                }
            }
        });
        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("EditSceneActivity/onClick-->" + qrode);
                LogUtil.i("EditSceneActivity/onClick-->" + nodeQrode);
                LogUtil.i("EditSceneActivity/onClick-->" + scenePanelNum);
                LogUtil.i("EditSceneActivity/onClick-->" + sceneModel.Id);
                LogUtil.i("EditSceneActivity/onClick-->" + bindId);
                // The picked BindId belongs to some scene, and it is not this one, so the user is
                // asked before it is taken over.
                if (sceneNameMap.containsKey(bindId) && sceneModel != null && !sceneModel.SceneId.equals(bindId)) {//选中的面板已绑定其它情景
                    LogUtil.i("EditSceneActivity/onClick-->852");
                    showUnbindSceneDialog(bindId);
                } else {
                    mDialog.dismiss();
                    // Nothing was picked. Unchecking a row keeps scenePanelNum, so an unbind still
                    // gets past this check.
                    if (scenePanelNum == 0) {
                        return;
                    }
                    // Picking the panel that is already bound needs no request.
                    if (sceneModel != null && !TextUtils.isEmpty(bindId) && sceneModel.SceneId.equals(bindId)) {
                        return;
                    }
                    appBindScenePanel(sceneModel.Id, qrode, nodeQrode, bindId, scenePanelNum, bindId.equals("") ? 2 : 1);
                }
            }
        });
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        // The sheet spans the full width and half the screen height.
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * The confirm listener captures the position. delPosition is written only on confirm, so
     * cancelling leaves it untouched.
     */
    private void showDeleteDialog(int position) {
        BaseDialog baseDialog = new BaseDialog(EditSceneActivity.this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView textView = (TextView) baseDialog.findViewById(R.id.message_tv);
        textView.setText("是否删除此设备？");
        baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
        baseDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
                delPosition = position;
                appSceneTerminalDel();
            }
        });
    }

    /**
     * Tapping an icon stores its position as pic and shows it at once. The icon reaches the server
     * only when save is pressed.
     */
    private void showSelectIconDialog() {
        Dialog mDialog = new Dialog(EditSceneActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.icon_rv);
        IconAdapter adapter = new IconAdapter(3);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(EditSceneActivity.this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                mDialog.dismiss();
                pic = position;
                iconIV.setImageResource(AppConfig.sceneIcons[pic]);
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(EditSceneActivity.this);
        lp.height = ScreenUtil.getScreenHeight(EditSceneActivity.this) / 2;
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    private void showSetAirConditionerDialog() {
        Dialog mDialog = new Dialog(EditSceneActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.set_air_conditioner_dialog_lin, null);
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(EditSceneActivity.this);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * Edits a curtain-type terminal. Sid 36 shows only the percent bar, and the others show only
     * On and Off. Confirm sends a command whose reply (code 12) saves it for the terminal.
     */
    private void showSetCurtainDialog() {
        Dialog mDialog = new Dialog(EditSceneActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.set_curtain_dialog_lin, null);
        CheckBox onCB = (CheckBox) inflate.findViewById(R.id.on_cb);
        CheckBox offCB = (CheckBox) inflate.findViewById(R.id.off_cb);
        AppCompatSeekBar percentSB = (AppCompatSeekBar) inflate.findViewById(R.id.percent_sb);
        RelativeLayout onContainerRel = (RelativeLayout) inflate.findViewById(R.id.on_container_rel1);
        RelativeLayout offContainerRel = (RelativeLayout) inflate.findViewById(R.id.off_container_rel1);
        LinearLayout percentContainerLin = (LinearLayout) inflate.findViewById(R.id.percent_container_lin1);
        RelativeLayout delayContainerRel = (RelativeLayout) inflate.findViewById(R.id.delay_container_rel);
        if (terminalModel.Sid == 36) {
            onContainerRel.setVisibility(View.GONE);
            offContainerRel.setVisibility(View.GONE);
            percentContainerLin.setVisibility(View.VISIBLE);
        } else {
            onContainerRel.setVisibility(View.VISIBLE);
            offContainerRel.setVisibility(View.VISIBLE);
            percentContainerLin.setVisibility(View.GONE);
        }
        // Sid 33 uses codes paired by No: 11 and 12 for No 1, 21 and 22 otherwise. The other Sids
        // treat 1 or 4 as on and 3 as off.
        if (terminalModel.Sid == 33) {
            onCB.setChecked(onoff.equals(terminalModel.No == 1 ? "11" : "21"));
            offCB.setChecked(onoff.equals(terminalModel.No == 1 ? "12" : "22"));
        } else {
            onCB.setChecked(onoff.equals("1") || onoff.equals("4"));
            offCB.setChecked(onoff.equals("3"));
        }
        percentSB.setProgress(percent);
        delayContainerRel.setVisibility(View.INVISIBLE);
        // Checking one box sets the other to the opposite. That fires the other box's listener,
        // which sets this box to the state it already has, so the exchange stops after one round.
        // Choosing Off moves the bar to 0, which also sets percent to 0.
        onCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCB.setChecked(b);
                offCB.setChecked(!b);
                percentSB.setProgress(percent);
            }
        });
        offCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCB.setChecked(!b);
                offCB.setChecked(b);
                percentSB.setProgress(0);
            }
        });
        percentSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Updated on every move, including the moves made by the check-box listeners, so
                // confirm always sends the bar's last value.
                percent = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // Sid 36 sends command 4 with the bar value. Sid 33 sends 11/12 or 21/22 by No. The others
        // send 1 with the percent for on, or 3 with 0 for off, and Sids 32 and 35 use gateway code
        // "0".
        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                LogUtil.i("EditSceneActivity/onClick-->" + percent);
                if (terminalModel.Sid == 36) {
                    appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, "4", String.valueOf(percent));
                } else {
                    if (terminalModel.Sid == 33) {
                        if (terminalModel.No == 1) {
                            appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, onCB.isChecked() ? "11" : "12", String.valueOf(percent));
                        } else {
                            appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, onCB.isChecked() ? "21" : "22", String.valueOf(percent));
                        }
                    } else {
                        appSceneCurtainControl(terminalModel.Sid == 32 || terminalModel.Sid == 35 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode, onCB.isChecked() ? "1" : "3", onCB.isChecked() ? String.valueOf(percent) : "0");
                    }
                }
            }
        });
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(EditSceneActivity.this);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * Edits an on/off terminal. Lamps and sockets use 2 for on and 1 for off. Sid 15 and 35
     * remotes, and Sid 17, use 1 and 0, except DeviceType 3, which uses 3 for off. Confirm sends
     * the matching control request.
     */
    private void showSetOnOffDialog() {
        Dialog mDialog = new Dialog(EditSceneActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.set_onoff_dialog_lin, null);
        CheckBox onCB = (CheckBox) inflate.findViewById(R.id.on_cb);
        CheckBox offCB = (CheckBox) inflate.findViewById(R.id.off_cb);
        RelativeLayout delayContainerRel = (RelativeLayout) inflate.findViewById(R.id.delay_container_rel);
        delayContainerRel.setVisibility(View.GONE);
        if (terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10
                || terminalModel.Sid == 11 || terminalModel.Sid == 29 || terminalModel.Sid == 30
                || terminalModel.Sid == 31 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0
                && terminalModel.VoiceType == 0)) {
            onCB.setChecked(onoff.equals("2"));
            offCB.setChecked(onoff.equals("1"));
        } else if (terminalModel.Sid == 13 || terminalModel.Sid == 14
                || terminalModel.Sid == 28) {
            onCB.setChecked(onoff.equals("2"));
            offCB.setChecked(onoff.equals("1"));
        } else if (terminalModel.Sid == 15
                || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
            if (terminalModel.DeviceType == 10) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 11) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 1) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 2) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 3) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("3"));
            } else if (terminalModel.DeviceType == 4) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 5) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 6) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 7) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            } else if (terminalModel.DeviceType == 8) {
                onCB.setChecked(onoff.equals("1"));
                offCB.setChecked(onoff.equals("0"));
            }
        } else if (terminalModel.Sid == 17) {
            onCB.setChecked(onoff.equals("1"));
            offCB.setChecked(onoff.equals("0"));
        }
        onCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCB.setChecked(b);
                offCB.setChecked(!b);
            }
        });
        offCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCB.setChecked(!b);
                offCB.setChecked(b);
            }
        });
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // Each branch sends one control request. Its reply returns the command that is then saved,
        // as an add or an edit depending on sceneTerminalId.
        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10
                        || terminalModel.Sid == 11 || terminalModel.Sid == 29 || terminalModel.Sid == 30
                        || terminalModel.Sid == 31 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0
                                && terminalModel.VoiceType == 0)) {
                    appSceneLampControl(terminalModel, !onCB.isChecked() ? "1" : "2");
                } else if (terminalModel.Sid == 13 || terminalModel.Sid == 14
                        || terminalModel.Sid == 28) {
                    appSceneSocketControl(terminalModel, !onCB.isChecked() ? "1" : "2");
                } else if (terminalModel.Sid == 15
                        || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                    if (terminalModel.DeviceType == 10) {
                        appSceneArcControl(terminalModel, "01", onCB.isChecked() ? "on_off,01" : "on_off,00");
                    } else if (terminalModel.DeviceType == 11) {
                        // DeviceType 11 sends the key name "开" or "关" instead of a key number.
                        appSceneInfraredStudyControl(terminalModel, onCB.isChecked() ? "开" : "关", onCB.isChecked() ? 1 : 0);
                    } else {
                        String irEnum = "1";
                        if (terminalModel.DeviceType == 1) {
                            irEnum = "1";
                        } else if (terminalModel.DeviceType == 2) {
                            irEnum = "1";
                        } else if (terminalModel.DeviceType == 3) {
                            // DeviceType 3 is the only type that sends a different IREnum for off.
                            // The others send the same key and carry the state in KeyFlag.
                            irEnum = onCB.isChecked() ? "1" : "3";
                        } else if (terminalModel.DeviceType == 4) {
                            irEnum = "1";
                        } else if (terminalModel.DeviceType == 5) {
                            irEnum = "1";
                        } else if (terminalModel.DeviceType == 6) {
                            irEnum = "11";
                        } else if (terminalModel.DeviceType == 7) {
                            irEnum = "11";
                        } else if (terminalModel.DeviceType == 8) {
                            irEnum = "1";
                        }
                        appSceneIrControl(terminalModel, irEnum, onCB.isChecked() ? 1 : 0);
                    }
                } else if (terminalModel.Sid == 17) {
                    sceneSongMuControl(terminalModel.Qrode, terminalModel.NodeQrode, !onCB.isChecked() ? "0" : "1");
                }
            }
        });
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(EditSceneActivity.this);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * Edits a Sid 7 lamp: on or off, colour and brightness. The dialog starts from the terminal's
     * Percent and Rgb, which the item click copied from the parsed list.
     */
    private void showSetRGBDialog() {
        Dialog mDialog = new Dialog(EditSceneActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.set_rgb_dialog_lin, null);
        final CheckBox onCB = (CheckBox) inflate.findViewById(R.id.on_cb);
        final CheckBox offCB = (CheckBox) inflate.findViewById(R.id.off_cb);
        final HorizontalColorPickerView1 hsvCP1 = (HorizontalColorPickerView1) inflate.findViewById(R.id.color_picker_view);
        final ImageView rgbIV = (ImageView) inflate.findViewById(R.id.rgb_iv);
        SeekBar brightnessSB = (AppCompatSeekBar) inflate.findViewById(R.id.brightness_seekbar);
        final TextView brightnessTV = (TextView) inflate.findViewById(R.id.brightness_tv);
        RelativeLayout delayContainerRel = (RelativeLayout) inflate.findViewById(R.id.delay_container_rel);
        brightness = terminalModel.Percent;
        originalColor = Color.parseColor("#" + terminalModel.Rgb);
        // Rgb holds the colour already scaled by Percent. The dialog starts from it at full
        // brightness, rounding up, so that confirming it unchanged stores the same Rgb again.
        if (brightness > 0) {
            // Example: stored 7F4020 at 50 gives (127*100+49)/50 = 254, 128 and 64, which is
            // FE8040. Confirming at 50 again gives 7F4020. A Percent of 0 skips this step, which
            // would otherwise divide by zero.
            originalColor = Color.rgb(Math.min(255, (Color.red(originalColor) * 100 + brightness - 1) / brightness),
                    Math.min(255, (Color.green(originalColor) * 100 + brightness - 1) / brightness),
                    Math.min(255, (Color.blue(originalColor) * 100 + brightness - 1) / brightness));
        }
        // The lamp codes are 2 for on and 1 for off.
        onCB.setChecked(onoff.equals("2"));
        offCB.setChecked(onoff.equals("1"));
        rgbIV.setBackgroundColor(originalColor);
        brightnessSB.setProgress(brightness);
        brightnessTV.setText(brightness + "%");
        delayContainerRel.setVisibility(View.GONE);
        hsvCP1.setOnColorPickerChangeListener(new HorizontalColorPickerView1.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(HorizontalColorPickerView1 picker, int color) {
            }

            @Override
            public void onStartTrackingTouch(HorizontalColorPickerView1 picker) {
            }

            // The colour is taken only when the drag ends, and intermediate changes are ignored.
            @Override
            public void onStopTrackingTouch(HorizontalColorPickerView1 picker) {
                LogUtil.i("EditSceneActivity/onStopTrackingTouch-->" + picker);
                originalColor = picker.getColor();
                rgbIV.setBackgroundColor(originalColor);
            }
        });
        brightnessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the local value and its label change here. The terminal's Percent is
                // written on confirm.
                brightness = i;
                brightnessTV.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        onCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCB.setChecked(b);
                offCB.setChecked(!b);
            }
        });
        offCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCB.setChecked(!b);
                offCB.setChecked(b);
            }
        });
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Brightness is baked into the colour by scaling each channel with integer
                // division, so FF8040 at 50 % becomes 7F4020. The scaled colour is what gets
                // stored in Rgb, and the next open of this dialog scales it back up.
                int color4 = Color.rgb(Color.red(originalColor) * brightness / 100, Color.green(originalColor) * brightness / 100, Color.blue(originalColor) * brightness / 100);
                String hexColor = ColorUtil.int2Hex(color4);
                // Rgb keeps int2Hex's result without its first character. The dialog puts "#" in
                // front again before parsing it.
                terminalModel.Rgb = hexColor.substring(1, hexColor.length());
                terminalModel.Percent = brightness;
                LogUtil.i("EditSceneActivity/showSetRGBDialog-->" + hexColor + "/" + originalColor);
                LogUtil.i("EditSceneActivity/showSetRGBDialog-->" + brightness);
                // Percent and Rgb are written to the model first because appSceneLampControl reads
                // them from the model to build the form.
                appSceneLampControl(terminalModel, onCB.isChecked() ? "2" : "1");
            }
        });
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(EditSceneActivity.this);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * Lists the scene's timers. Create opens CreateTimingActivity in mode 1 with the scene Id, and
     * the new timer returns through request 0x1000.
     */
    private void showSetTimingDialog() {
        mDialog = new Dialog(EditSceneActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(EditSceneActivity.this).inflate(R.layout.set_timing_dialog_lin, null);
        RecyclerView timingRV = (RecyclerView) inflate.findViewById(R.id.timing_rv);
        timingRV.setAdapter(new TimingAdapter());
        timingRV.setLayoutManager(new LinearLayoutManager(EditSceneActivity.this));
        DividerItemDecoration decoration = new DividerItemDecoration(EditSceneActivity.this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(EditSceneActivity.this, R.drawable.common_recycleview_divider_shape3));
        timingRV.addItemDecoration(decoration);
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.create_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent intent = new Intent(EditSceneActivity.this, CreateTimingActivity.class);
                intent.putExtra("args1", 1);
                intent.putExtra("args2", sceneModel.Id);
                EditSceneActivity.this.startActivityForResult(intent, 0x1000);
            }
        });
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(EditSceneActivity.this);
        lp.height = ScreenUtil.getScreenHeight(EditSceneActivity.this) / 2;
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    /**
     * Frees the panel from the scene whose SceneId equals id by sending State 2 for that scene.
     * replaceBind makes the reply go on to bind the panel here.
     */
    private void showUnbindSceneDialog(String id) {
        BaseDialog baseDialog = new BaseDialog(EditSceneActivity.this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        TextView textView = (TextView) baseDialog.findViewById(R.id.message_tv);
        textView.setText("选中的情景终端已被其它情景绑定，是否绑定到当前编辑的情景？");
        baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
        baseDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
                mDialog.dismiss();
                replaceBind = true;
                // When no scene has that SceneId, nothing is sent. replaceBind stays set until
                // showBindSceneDialog clears it the next time it opens.
                for (SceneModel sceneModel : MainApplication.getInstance().sceneModels) {
                    if (sceneModel.SceneId.equals(id)) {
                        appBindScenePanel(sceneModel.Id, qrode, nodeQrode, id, scenePanelNum, 2);
                        break;
                    }
                }
            }
        });
    }

    /**
     * The panel, timer and terminal sections, with their separators, are shown only once a scene
     * exists, because all of their requests need sceneModel.Id.
     */
    private void updateView() {
        if (sceneModel == null) {
            bindRel.setVisibility(View.GONE);
            timingRel.setVisibility(View.GONE);
            deviceRel.setVisibility(View.GONE);
            separateView1.setVisibility(View.GONE);
            separateView2.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            bindRel.setVisibility(View.VISIBLE);
            timingRel.setVisibility(View.VISIBLE);
            deviceRel.setVisibility(View.VISIBLE);
            separateView1.setVisibility(View.VISIBLE);
            separateView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("EditSceneActivity/onActivityResult-->" + requestCode);
        // Only successful results are handled. 0x1000 adds a timer, 0x1001 edits or deletes one,
        // and 0x1002 adds terminals.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x1000://添加情景定时
                    SceneTimer addSceneTimer = (SceneTimer) data.getSerializableExtra("args2");
                    sceneTimers.add(addSceneTimer);
                    break;
                case 0x1001://编辑情景定时
                    // Operation 1 replaces the timer with the same Id. Operation 2 removes the
                    // timer whose Id comes back as args2.
                    int operation = data.getIntExtra("args1", 0);
                    if (operation == 1) {
                        SceneTimer editSceneTimer = (SceneTimer) data.getSerializableExtra("args2");
                        for (int i = 0; i < sceneTimers.size(); i++) {
                            if (sceneTimers.get(i).Id.equals(editSceneTimer.Id)) {
                                sceneTimers.set(i, editSceneTimer);
                                break;
                            }
                        }
                    } else if (operation == 2) {
                        String delId = data.getStringExtra("args2");
                        for (int i = sceneTimers.size() - 1; i >= 0; i--) {
                            if (sceneTimers.get(i).Id.equals(delId)) {
                                sceneTimers.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                case 0x1002://添加情景终端
                    if (loadDialog == null) {
                        loadDialog = LoadingDialog.showDialog(EditSceneActivity.this, "");
                    }
                    loadDialog.show();
                    if (singleThreadExecutor == null) {
                        singleThreadExecutor = Executors.newSingleThreadExecutor();
                    }
                    // Each selected terminal is sent a default "on" command, one after another on
                    // a single worker thread. The reply handler reads terminalModel to store the
                    // returned Cmd, so each task sets it before its request and waits for the
                    // reply, at most the client's 30 s of timeouts, before the next task replaces
                    // it.
                    final List<TerminalModel> models = (List<TerminalModel>) data.getSerializableExtra("args1");
                    // Example: three picked terminals make three tasks. The first two wait for
                    // their replies, and the third schedules -3.
                    for (int i = 0; i < models.size(); i++) {
                        final int position = i;
                        singleThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A fresh latch is made before the request, so the reply
                                    // counts down the latch that belongs to this terminal.
                                    replyLatch = new CountDownLatch(1);
                                    terminalModel = models.get(position);
                                    LogUtil.i("EditSceneActivity/run-->" + position + "/" + terminalModel.TerminalName + "/" + terminalModel.Id);
                                    // Each group gets a default "on" command. Remotes with
                                    // DeviceType 10 get on_off,01 and DeviceType 11 gets the
                                    // learned-name "开". DeviceTypes 6 and 7 get IREnum 11 and the
                                    // other DeviceTypes 1. Sockets and lamps get "2", and curtains
                                    // get Sid-specific codes.
                                    if (terminalModel.Sid == 15
                                            || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                                        if (terminalModel.DeviceType == 10) {
                                            appSceneArcControl(terminalModel, "01", "on_off,01");
                                        } else if (terminalModel.DeviceType == 11) {
                                            appSceneInfraredStudyControl(terminalModel, "开", 1);
                                        } else {
                                            String irEnum = "1";
                                            if (terminalModel.DeviceType == 1) {
                                                irEnum = "1";
                                            } else if (terminalModel.DeviceType == 2) {
                                                irEnum = "1";
                                            } else if (terminalModel.DeviceType == 3) {
                                                irEnum = "1";
                                            } else if (terminalModel.DeviceType == 4) {
                                                irEnum = "1";
                                            } else if (terminalModel.DeviceType == 5) {
                                                irEnum = "1";
                                            } else if (terminalModel.DeviceType == 6) {
                                                irEnum = "11";
                                            } else if (terminalModel.DeviceType == 7) {
                                                irEnum = "11";
                                            } else if (terminalModel.DeviceType == 8) {
                                                irEnum = "1";
                                            }
                                            appSceneIrControl(terminalModel, irEnum, 1);
                                        }
                                    } else if (terminalModel.Sid == 13 || terminalModel.Sid == 14
                                            || terminalModel.Sid == 28) {
                                        appSceneSocketControl(terminalModel, "2");
                                    } else if (terminalModel.Sid == 7) {
                                        appSceneLampControl(terminalModel, "2");
                                    } else if (terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10
                                            || terminalModel.Sid == 11 || terminalModel.Sid == 29 || terminalModel.Sid == 30
                                            || terminalModel.Sid == 31 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0
                                            && terminalModel.VoiceType == 0)) {
                                        appSceneLampControl(terminalModel, "2");
                                    } else if (terminalModel.Sid == 16 || terminalModel.Sid == 32 || terminalModel.Sid == 33
                                            || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1)) {
                                        if (terminalModel.Sid == 16) {
                                            appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, "1", "100");
                                        } else if (terminalModel.Sid == 33) {
                                            appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No == 1 ? "11" : "21", "0");
                                        } else {
                                            appSceneCurtainControl(terminalModel.Sid == 32 || terminalModel.Sid == 35 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode, "1", "0");
                                        }
                                    } else if (terminalModel.Sid == 36) {
                                        appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, "4", "100");
                                    } else if (terminalModel.Sid == 17) {
                                        sceneSongMuControl(terminalModel.Qrode, terminalModel.NodeQrode, "1");
                                    } else {
                                        // No request is sent for an unmatched Sid and nothing is
                                        // saved for it. The latch is released here, so the task
                                        // does not wait.
                                        replyLatch.countDown();
                                    }
                                    // The last task does not wait; instead -3 is posted 1 s later
                                    // to close the loading dialog and reload the scene's
                                    // terminals.
                                    if (position == models.size() - 1) {
                                        mHandler.sendEmptyMessageDelayed(-3, 1000);
                                    } else {
                                        // The result of await is ignored, so a reply that never
                                        // comes only delays the next terminal.
                                        replyLatch.await(30, TimeUnit.SECONDS);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Save is throttled by NoFastClickUtil. With no scene yet it creates one; otherwise it
        // edits the existing one.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.save_tv:
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(EditSceneActivity.this, "亲！您的操作太快了，慢点...");
                    return;
                }
                if (sceneModel == null) {
                    appSceneAdd();
                } else {
                    appSceneEdit();
                }
                break;
            case R.id.icon_iv:
                showSelectIconDialog();
                break;
            case R.id.bind_container_rel:
                // The bind dialog needs at least one panel in the app-wide list.
                if (MainApplication.getInstance().scenePanels.size() == 0) {
                    ToastUtil.showCenterToast(EditSceneActivity.this, "请您先添加情景面板设备");
                    return;
                } else {
                    showBindSceneDialog();
                }
                break;
            case R.id.timing_container_rel:
                showSetTimingDialog();
                break;
            case R.id.add_device_iv:
                // Cleared so the control replies for the new terminals go to appSceneTerminalAdd.
                // The Ids already in the scene are passed along as args2.
                sceneTerminalId = "";
                List<String> terminalIds = new ArrayList<>();
                for (SceneTerminal sceneTerminal : sceneTerminals) {
                    terminalIds.add(sceneTerminal.TerminalId.Id);
                }
                LogUtil.i("EditSceneActivity/onClick-->" + terminalIds.toString());
                Intent intent = new Intent(EditSceneActivity.this, SelectDeviceActivity.class);
                intent.putExtra("args1", 2);
                intent.putStringArrayListExtra("args2", (ArrayList<String>) terminalIds);
                EditSceneActivity.this.startActivityForResult(intent, 0x1002);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        sceneModel = (SceneModel) getIntent().getSerializableExtra("args1");
        if (sceneModel != null) {
            LogUtil.i("EditSceneActivity/onCreate-->" + sceneModel);
            // PicNameOne is parsed as the icon index, so it must be a number within
            // AppConfig.sceneIcons.
            pic = Integer.valueOf(sceneModel.PicNameOne);
            sceneName = sceneModel.SceneName;
        }
        ImageView backIV = (ImageView) findViewById(R.id.back_iv);
        TextView saveTV = (TextView) findViewById(R.id.save_tv);
        iconIV = (ImageView) findViewById(R.id.icon_iv);
        nameET = (EditText) findViewById(R.id.name_et);
        bindRel = (RelativeLayout) findViewById(R.id.bind_container_rel);
        timingRel = (RelativeLayout) findViewById(R.id.timing_container_rel);
        deviceRel = (RelativeLayout) findViewById(R.id.device_container_rel);
        sceneNameTV = (TextView) findViewById(R.id.scene_name_tv);
        separateView1 = (View) findViewById(R.id.separate_view1);
        separateView2 = (View) findViewById(R.id.separate_view2);
        ImageView addDeviceIV = (ImageView) findViewById(R.id.add_device_iv);
        iconIV.setImageResource(AppConfig.sceneIcons[pic]);
        if (!TextUtils.isEmpty(sceneName)) {
            nameET.setText(sceneName);
        }
        // The adapter starts with an empty list. The list reply (code 9) later hands it a
        // replacement list.
        sceneTerminals = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.device_rv);
        adapter = new SceneDeviceAdapter(EditSceneActivity.this, 0, sceneTerminals);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(EditSceneActivity.this));
        DividerItemDecoration decoration = new DividerItemDecoration(EditSceneActivity.this, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(EditSceneActivity.this, R.drawable.common_recycleview_divider_shape1));
        recyclerView.addItemDecoration(decoration);
        updateView();
        sceneTimers = new ArrayList<>();
        // Only an existing scene has terminals and timers to load.
        if (sceneModel != null) {
            appSceneTerminalQuery();
            appSceneTimerQuery();
        }
        studyKey = new HashMap<>();
        backIV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        iconIV.setOnClickListener(this);
        bindRel.setOnClickListener(this);
        timingRel.setOnClickListener(this);
        addDeviceIV.setOnClickListener(this);
        // For a scene with a bound panel, the panel whose BindId equals the scene's SceneId fills
        // the selection fields and the label. The bind dialog's cancel and confirm rely on these
        // fields.
        if (sceneModel != null && !TextUtils.isEmpty(sceneModel.SceneMac)) {
            for (TerminalModel model : MainApplication.getInstance().scenePanels) {
                if (model.BindId.equals(sceneModel.SceneId)) {
                    LogUtil.i("EditSceneActivity/onCreate258-->" + model);
                    qrode = model.Qrode;
                    nodeQrode = model.NodeQrode;
                    bindId = model.BindId;
                    bindSceneName = model.TerminalName;
                    scenePanelNum = model.No;
                    sceneNameTV.setText(bindSceneName);
                    break;
                }
            }
        }
        // Names are limited to 16 characters.
        nameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("EditSceneActivity/onItemClick-->" + position);
                SceneTerminal sceneTerminal = sceneTerminals.get(position);
                LogUtil.i("EditSceneActivity/onItemClick-->" + sceneTerminal);
                // Setting sceneTerminalId makes the dialog's control reply edit this scene
                // terminal rather than add a new one.
                sceneTerminalId = sceneTerminal.Id;
                terminalModel = sceneTerminal.TerminalId;
                onoff = String.valueOf(sceneTerminal.OnOff);
                // For Sid 7 the parsed Percent and Rgb are copied onto the terminal model, with
                // 00FF7D when no colour was parsed, because the RGB dialog and the lamp request
                // read them from the model.
                if (terminalModel.Sid == 7) {
                    terminalModel.Percent = sceneTerminal.Percent;
                    terminalModel.Rgb = sceneTerminal.Rgb;
                    if (TextUtils.isEmpty(terminalModel.Rgb)) {
                        terminalModel.Rgb = "00FF7D";
                    }
                    showSetRGBDialog();
                } else if (terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10
                        || terminalModel.Sid == 11 || terminalModel.Sid == 13 || terminalModel.Sid == 14
                        || terminalModel.Sid == 17 || terminalModel.Sid == 18 || terminalModel.Sid == 28
                        || terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31
                        || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0
                        && terminalModel.VoiceType == 0)) {
                    showSetOnOffDialog();
                } else if (terminalModel.Sid == 15
                        || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                    showSetOnOffDialog();
                } else if (terminalModel.Sid == 16 || terminalModel.Sid == 32 || terminalModel.Sid == 33
                        || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1)
                        || terminalModel.Sid == 36) {
                    // The curtain dialog starts its bar from the stored percent.
                    percent = sceneTerminal.Percent;
                    showSetCurtainDialog();
                }
            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("EditSceneActivity/onLongClick-->" + position);
            }

            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("EditSceneActivity/onDeleteClick-->" + position);
                showDeleteDialog(position);
            }

            @Override
            public void onSwitchClick(int position) {

            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the finger lifts, any open swipe menu closes. Returning false leaves the
                // touch to the RecyclerView.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (null != viewCache) {
                        viewCache.smoothClose();
                    }
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        for (SceneModel model : MainApplication.getInstance().sceneModels) {
            LogUtil.i("EditSceneActivity/onCreate-->" + model.Id + "/" + model.SceneId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdown();
            singleThreadExecutor = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume. The item click sets it again before any dialog opens.
        onoff = "0";
    }

    /**
     * Rows of the bind dialog. A panel whose BindId is held by a scene with a different name shows
     * that scene's name. The row whose BindId equals bindId is checked.
     */
    class ScenePanelAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private List<TerminalModel> terminalModels;
        private HashMap<String, String> sceneNames;

        public ScenePanelAdapter(List<TerminalModel> terminalModels, HashMap<String, String> sceneNames) {
            this.terminalModels = terminalModels;
            this.sceneNames = sceneNames;
        }

        @Override
        public int getItemCount() {
            return terminalModels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            RelativeLayout containerRel = (RelativeLayout) holder.getChildView(R.id.scene_item_container_rel);
            TextView nameTV = (TextView) holder.getChildView(R.id.tv_name);
            CheckBox selectCB = (CheckBox) holder.getChildView(R.id.select_cb);
            final TerminalModel terminal = terminalModels.get(position);
            LogUtil.i("EditSceneActivity/onBindViewHolder-->" + sceneNames.containsKey(terminal.BindId));
            if (sceneNames.containsKey(terminal.BindId)) {
                // A panel counts as this scene's own by scene name, not by Id, so another scene
                // with the same name shows no note.
                if (sceneModel != null && sceneNames.get(terminal.BindId).equals(sceneModel.SceneName)) {
                    nameTV.setText(terminal.TerminalName);
                } else {
                    nameTV.setText(terminal.TerminalName + " (已被情景 " + sceneNames.get(terminal.BindId) + " 绑定)");
                }
            } else {
                nameTV.setText(terminal.TerminalName);
            }
            selectCB.setChecked(!TextUtils.isEmpty(bindId) && terminal.BindId.equals(bindId));
            containerRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking a row takes its panel fields. Unchecking clears only bindId and the
                    // name but keeps the number and codes, so confirm then sends an unbind (State
                    // 2) for that panel. The full redraw leaves only one row checked.
                    selectCB.setChecked(!selectCB.isChecked());
                    if (selectCB.isChecked()) {
                        bindId = terminal.BindId;
                        bindSceneName = terminal.TerminalName;
                        scenePanelNum = terminal.No;
                        qrode = terminal.Qrode;
                        nodeQrode = terminal.NodeQrode;
                    } else {
                        bindId = "";
                        bindSceneName = "";
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_rel, parent, false);
            return new RecyclerViewHolder(inflate);
        }
    }

    /**
     * Rows of the timing dialog, read straight from sceneTimers. Each shows the name, the start
     * time cut at its last colon, and the weekdays sorted by Id.
     */
    class TimingAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            return sceneTimers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            holder.itemView.setTag(position);
            TextView nameTV = (TextView) holder.getChildView(R.id.name_tv);
            TextView timeTV = (TextView) holder.getChildView(R.id.time_tv);
            TextView weekTV = (TextView) holder.getChildView(R.id.week_tv);
            CheckBox selectCB = (CheckBox) holder.getChildView(R.id.select_cb);
            SceneTimer sceneTimer = sceneTimers.get(position);
            nameTV.setText(sceneTimer.TimerName);
            String beginTime = sceneTimer.BeginTime;
            // Example: "07:30:00" is shown as "07:30".
            timeTV.setText(beginTime.substring(0, beginTime.lastIndexOf(":")));
            List<SceneTimer.TimeList> timeLists = sceneTimer.TimeList;
            String weeks = "";
            String weekIds = "";
            if (timeLists != null) {
                Collections.sort(timeLists, new Comparator<SceneTimer.TimeList>() {
                    @Override
                    public int compare(SceneTimer.TimeList tl1, SceneTimer.TimeList tl2) {
                        // Weekdays are sorted by Id so the names read in order. The sort changes
                        // the timer's own list.
                        return (tl1.Wk.Id - tl2.Wk.Id);
                    }
                });
                for (int i = 0; i < timeLists.size(); i++) {
                    weeks += timeLists.get(i).Wk.Cname + " ";
                    weekIds += timeLists.get(i).Wk.Id + ",";
                }
            }
            // Repeat 1 shows a fixed label instead of the day names.
            weekTV.setText(sceneTimer.Repeat == 1 ? "单次" : weeks.trim());
            if (!TextUtils.isEmpty(weekIds)) {
                // weekId becomes the sorted Ids joined by commas. Example: days 1, 3 and 5 give
                // "1,3,5".
                sceneTimer.weekId = weekIds.substring(0, weekIds.length() - 1);
            }
            LogUtil.i("EditSceneActivity/onBindViewHolder-->" + weekIds);
            selectCB.setChecked(sceneTimer.State == 1);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing opens CreateTimingActivity in mode 3 with the timer. The result
                    // returns through request 0x1001.
                    mDialog.dismiss();
                    LogUtil.i("EditSceneActivity/onClick-->" + position);
                    LogUtil.i("EditSceneActivity/onClick-->" + sceneTimers.get(position));
                    Intent intent = new Intent(EditSceneActivity.this, CreateTimingActivity.class);
                    intent.putExtra("args1", 3);
                    intent.putExtra("args2", sceneModel.Id);
                    intent.putExtra("args3", sceneTimers.get(position));
                    EditSceneActivity.this.startActivityForResult(intent, 0x1001);
                }
            });
            selectCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("EditSceneActivity/onClick-->" + position);
                    // The box has already toggled when this runs, so its new state is sent as 1 or
                    // 0. The reply (code 8) copies State onto the matching timer.
                    appSceneTimerEdit(sceneTimers.get(position).Id, selectCB.isChecked() ? 1 : 0);
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.timing_item_rel, parent, false);
            return new RecyclerViewHolder(inflate);
        }
    }
}
