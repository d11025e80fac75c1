/*
 * Edits one linkage, a named rule with one trigger device and a list of action devices that are
 * stored on a server. Each server call goes through OkHttpManager with a reply code. mHandler runs
 * on the main thread and dispatches on that code: it saves the linkage, reloads its terminals, or,
 * for a device-control reply, takes the returned Cmd and stores it as a linkage terminal. A group
 * of fields (terminalModel, sceneTerminalId, source, action, onoff, delayed) holds the terminal
 * being edited. Click handlers and dialogs fill these fields before a control request, and the
 * reply handler reads them afterwards; an empty sceneTerminalId means add, anything else means
 * edit. When several action devices are picked at once, a single background thread sends them one
 * at a time, and each waits on a semaphore that the reply handler releases.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.dalleren.zhihuichao.adapter.SceneDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.LinkageModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceceBeen;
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
import com.dalleren.zhihuichao.widget.IncDecView;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;
import com.dalleren.zhihuichao.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every clickable view registered in onCreate and switches on the view id,
 * so a new button must be registered there and given a case here.
 */
public class EditLinkageActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView triggerAdd, triggerIcon;
    private LinearLayout triggerLin;
    private EditText nameET;
    private TextView triggerName, triggerArea, triggerStatus, triggerOnOff;
    private View separateView1, separateView2, separateView3, separateView4, separateView5;
    private RecyclerView recyclerView;
    /**
     * Holds only the action terminals of the linkage. The trigger terminal is kept apart in
     * triggerTerminal. The adapter gets this same list instance, so clearing or filling it changes
     * what the adapter shows once setSceneTerminals is called.
     */
    private List<SceneTerminal> sceneTerminals;
    private List<SceneTimer> sceneTimers;
    private RelativeLayout triggerRel, deviceRel;

    private boolean visible = true;
    private LinkageModel linkageModel;
    /**
     * Form values for the terminal being edited, sent as strings. source "1" marks the trigger and
     * "0" an action device. action is sent only when source is "1". onResume resets action, onoff
     * and delayed to these defaults.
     */
    private String source = "0", action = "1",
            onoff = "0", delayed = "0";
    /**
     * The terminal whose Source is 1 in the last query reply, or null when the linkage has no
     * trigger yet. Adding action devices is refused while it is null.
     */
    private SceneTerminal triggerTerminal;
    /**
     * Row to delete in sceneTerminals. The value -1 means the trigger terminal.
     * appLinkageTerminalDel and the reply for code 6 both branch on it.
     */
    private int delPosition = -1;
    /**
     * Server id of the linkage terminal being edited. The control-reply branch of mHandler reads
     * it: empty leads to an add request, any other value to an edit request.
     */
    private String sceneTerminalId = "";
    /**
     * Device currently being configured. The main thread writes it, and so does the worker thread
     * in the multi-device flow, while the control-reply branch reads it.
     */
    private TerminalModel terminalModel;
    private SceneDeviceAdapter adapter;
    private AlertDialog alertDialog;
    private Dialog mDialog;
    private int distance;
    /**
     * Curtain position in percent. The curtain dialog's seek bar writes it, and the confirm button
     * sends it.
     */
    private int percent = 100;
    /**
     * Set after a trigger device is picked, so that the add reply (code 4) reloads the terminal
     * list once and then clears the flag. The add replies for action devices leave the flag false
     * and reload later through code -3.
     */
    private boolean addTrigger = false;
    private SwipeMenuLayout swipeMenuLayout;
    private KProgressHUD loadDialog;
    private ExecutorService singleThreadExecutor;
    /**
     * Starts with zero permits. The worker thread blocks on it after sending each control request,
     * and the control-reply branch of mHandler releases one permit per reply.
     */
    private final Semaphore replyLock = new Semaphore(0);
    /**
     * Maps a terminal Id to a comma-joined list of "Key-KeyName" pairs. The code-14 reply fills
     * it, and appSceneIrStudyControl reads it.
     */
    private Map<String, String> studyKey;

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * every handleMessage runs on that thread and never overlaps with click handlers or lifecycle
     * callbacks.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String ret;
            // msg.what is the reply code passed to OkHttpManager with each request. The codes 0,
            // 1, 4, 5, 6, 7 and 14 belong to linkage and study calls, and the grouped codes 2 to
            // 15 belong to device-control calls. The negative codes carry no body.
            switch (msg.what) {
                case 0:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage1-->" + ret);
                    // Throughout this handler, a status other than 1 counts as success. A status
                    // of 1 shows the reply's message text as a toast and changes nothing.
                    if (JsonUtil.parseJsonInt(ret) != 1) {

                        // Reply to appLinkageAdd. The created linkage arrives under the key
                        // "AppLinkage". Storing it switches the screen from new-linkage mode to
                        // edit mode, because updateView and later saves branch on linkageModel
                        // being non-null.
                        linkageModel = JsonUtil.<LinkageModel>parseDataObject(ret, "AppLinkage", new TypeToken<LinkageModel>() {
                        });
                        if (linkageModel != null) {
                            LogUtil.i("EditLinkageActivity/handleMessage-->" + String.valueOf(linkageModel));
                            updateView();
                            LocalEvent localEvent = new LocalEvent();
                            localEvent.code = 19;
                            // Posts a LocalEvent with code 19 on the default EventBus, for any
                            // subscriber, after the linkage has been created.
                            EventBus.getDefault().post(localEvent);
                        }
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case 1:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage1-->" + ret);
                    // Reply to appLinkageEdit. On success it posts the same code-19 event and
                    // closes the screen, so saving an existing linkage always ends the editing
                    // session.
                    if (JsonUtil.parseJsonInt(ret) != 1) {

                        LocalEvent localEvent = new LocalEvent();
                        localEvent.code = 19;
                        EventBus.getDefault().post(localEvent);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case 5:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage5-->" + ret);
                    if (JsonUtil.parseJsonInt(ret) != 1) {

                        // Reply to appLinkageTerminalQuery. A missing list is treated as empty, so
                        // the loop below still runs and the trigger and list views are refreshed.
                        List<SceneTerminal> terminals = JsonUtil.<List<SceneTerminal>>parseDataObject(ret, "AppLinkageTerminal", new TypeToken<List<SceneTerminal>>() {
                        });
                        if (terminals == null) {
                            terminals = new ArrayList<>();
                        }
                        // The list is rebuilt from scratch each time, so duplicate rows do not
                        // build up across reloads. triggerTerminal is not cleared here; it is only
                        // overwritten when a Source 1 terminal is present.
                        sceneTerminals.clear();

                        for (SceneTerminal terminal : terminals) {
                            // Command is a comma-separated string. Each Sid family below reads its
                            // state from fixed positions in it. When a position is missing or not
                            // numeric, the catch blocks fall back to the defaults OnOff 1 and
                            // Percent 100.
                            String[] cmds = terminal.Command.split(",");
                            // Example for Sid 7: with fields 4, 6 and 7 equal to "2", "60" and
                            // "FF8800", OnOff becomes 2, Percent 60 and Rgb "FF8800". Any parse
                            // failure gives OnOff 1, Percent 100 and the default colour "00FF7D".
                            if (terminal.TerminalId.Sid == 7) {
                                try {
                                    terminal.OnOff = Integer.valueOf(cmds[4]);
                                    terminal.Rgb = cmds[7];
                                    terminal.Percent = Integer.valueOf(cmds[6]);
                                } catch (Exception e) {
                                    terminal.OnOff = 1;
                                    terminal.Percent = 100;
                                    terminal.Rgb = "00FF7D";
                                }
                            }
                            // For these multi-channel switches, the channel number is read from
                            // field 3, or from field 2 if field 3 does not parse. OnOff is taken
                            // from field 4 only when that channel equals the terminal's own No.
                            // Example: with No 2 and fields 3 and 4 equal to "2" and "1", OnOff
                            // becomes 1; with field 3 equal to "1", OnOff keeps its value.
                            if (terminal.TerminalId.Sid == 8 ||
                                    terminal.TerminalId.Sid == 9 ||
                                    terminal.TerminalId.Sid == 10 ||
                                    terminal.TerminalId.Sid == 11 ||
                                    terminal.TerminalId.Sid == 29 ||
                                    terminal.TerminalId.Sid == 30 ||
                                    terminal.TerminalId.Sid == 31 ||
                                    (terminal.TerminalId.Sid == 35 && terminal.TerminalId.DeviceType == 0 && terminal.TerminalId.VoiceType == 0)) {
                                int num = 1;
                                try {
                                    num = Integer.valueOf(cmds[3]);
                                } catch (Exception e) {
                                    num = Integer.valueOf(cmds[2]);
                                }
                                if (terminal.TerminalId.No == num) {
                                    try {
                                        terminal.OnOff = Integer.valueOf(cmds[4]);
                                    } catch (Exception e) {
                                        terminal.OnOff = 1;
                                    }
                                }
                            }
                            if (terminal.TerminalId.Sid == 12) {
                                try {
                                    terminal.OnOff = Integer.valueOf(cmds[4]);
                                } catch (Exception e) {
                                    terminal.OnOff = 1;
                                }
                            }
                            // These Sids keep their state one field earlier, in field 3, than the
                            // Sid 12 case above.
                            if (terminal.TerminalId.Sid == 13 || terminal.TerminalId.Sid == 14 || terminal.TerminalId.Sid == 28) {
                                try {
                                    terminal.OnOff = Integer.valueOf(cmds[3]);
                                } catch (Exception e) {
                                    terminal.OnOff = 1;
                                }
                            }
                            // For infrared-style terminals the state position depends on
                            // DeviceType. Types 2, 4, 5, 6, 7 and 8 read field 7, type 11 reads
                            // field 8, and every other type reads field 4. The closing brace is
                            // stripped because the last fields may end the command text.
                            if (terminal.TerminalId.Sid == 15 ||
                                    (terminal.TerminalId.Sid == 35 && terminal.TerminalId.DeviceType != 0)) {
                                try {
                                    if (terminal.TerminalId.DeviceType == 5 ||
                                            terminal.TerminalId.DeviceType == 6 ||
                                            terminal.TerminalId.DeviceType == 4 ||
                                            terminal.TerminalId.DeviceType == 2 ||
                                            terminal.TerminalId.DeviceType == 7 ||
                                            terminal.TerminalId.DeviceType == 8) {
                                        // Example: a field 7 of "0}" becomes "0", so OnOff is 0.
                                        terminal.OnOff = Integer.valueOf(cmds[7].replace("}", ""));
                                    } else {
                                        if (terminal.TerminalId.DeviceType == 11) {
                                            terminal.OnOff = Integer.valueOf(cmds[8].replace("}", ""));
                                        } else {
                                            terminal.OnOff = Integer.valueOf(cmds[4]);
                                        }
                                    }
                                } catch (Exception e) {
                                    terminal.OnOff = 1;
                                }
                            }
                            if (terminal.TerminalId.Sid == 16 ||
                                    terminal.TerminalId.Sid == 32 ||
                                    terminal.TerminalId.Sid == 33 ||
                                    (terminal.TerminalId.Sid == 35 && terminal.TerminalId.DeviceType == 0 && terminal.TerminalId.VoiceType == 1) ||
                                    terminal.TerminalId.Sid == 36) {
                                try {
                                    terminal.OnOff = Integer.valueOf(cmds[3]);
                                    // An empty field 4 means Percent 0 rather than the fallback
                                    // 100. A missing field 4 throws, and the catch then sets OnOff
                                    // 1 and Percent 100.
                                    terminal.Percent = cmds[4].equals("") ? 0 : Integer.valueOf(cmds[4]);
                                } catch (Exception e) {
                                    terminal.OnOff = 1;
                                    terminal.Percent = 100;
                                }
                            }
                            if (terminal.TerminalId.Sid == 17) {
                                try {
                                    terminal.OnOff = Integer.valueOf(cmds[3]);
                                } catch (Exception e) {
                                    terminal.OnOff = 1;
                                }
                            }
                            // The terminal with Source 1 becomes the trigger and is kept out of
                            // the action list.
                            if (terminal.Source == 1) {
                                triggerTerminal = terminal;
                                // Marks the matching device in the application-wide place list as
                                // a trigger source. Only the first match in each place is marked,
                                // because of the break. The code-6 branch clears the mark when the
                                // trigger is deleted.
                                for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                    if (placeModel.Terminal != null) {
                                        for (TerminalModel terminalModel : placeModel.Terminal) {
                                            if (triggerTerminal.TerminalId.Id.equals(terminalModel.Id)) {
                                                terminalModel.triggerSource = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogUtil.i("EditLinkageActivity/handleMessage-->" + terminal.TerminalId.Id + "/" + terminal.TerminalId.TerminalName);
                                sceneTerminals.add(terminal);
                            }
                        }
                        // updateDeviceView reads sceneTerminals.size() to decide whether
                        // separateView5 is shown, so the list must be filled before this call.
                        updateDeviceView();
                        adapter.setSceneTerminals(sceneTerminals);
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case 7:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage8-->" + ret);
                    // Reply to appLinkageTerminalEdit. On success the whole terminal list is
                    // reloaded, so the row shows the state the server stored.
                    if (JsonUtil.parseJsonInt(ret) != 1) {
                        appLinkageTerminalQuery();
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case 6:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage7-->" + ret);
                    if (JsonUtil.parseJsonInt(ret) != 1) {
                        // Reply to appLinkageTerminalDel. delPosition still holds the row
                        // confirmed in showDeleteDialog: a row index removes that action row
                        // locally, and -1 clears the trigger, both its global trigger-source mark
                        // and the field.
                        if (delPosition != -1) {
                            sceneTerminals.remove(delPosition);
                            adapter.setSceneTerminals(sceneTerminals);
                        } else {
                            LogUtil.i("EditLinkageActivity/handleMessage-->" + triggerTerminal.TerminalId);
                            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                if (placeModel.Terminal != null) {
                                    for (TerminalModel terminalModel : placeModel.Terminal) {
                                        if (triggerTerminal.TerminalId.Id.equals(terminalModel.Id)) {
                                            terminalModel.triggerSource = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            triggerTerminal = null;
                        }
                        updateDeviceView();
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;

                case 4:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage4-->" + ret);
                    if (JsonUtil.parseJsonInt(ret) != 1) {
                        // Reply to appLinkageTerminalAdd. Only the trigger flow reloads here. For
                        // action devices, addTrigger is false, and the reload happens once,
                        // through code -3, after the last device.
                        if (addTrigger) {
                            appLinkageTerminalQuery();
                            addTrigger = false;
                        }
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case 2:
                case 3:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 15:
                    ret = (String) msg.obj;
                    // Copies the current terminal before releasing the semaphore. In the
                    // multi-device flow, a release lets the worker thread go on to the next device
                    // and reassign terminalModel, and the stored terminal must be the one this
                    // reply answers.
                    TerminalModel target = terminalModel;
                    // Released before the status check and the parsing, so a failed or empty reply
                    // still unblocks the waiting worker thread and the batch moves on.
                    replyLock.release();
                    LogUtil.i("EditLinkageActivity/handleMessage3-->" + ret);
                    if (JsonUtil.parseJsonInt(ret) != 1) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            String data = "";
                            if (jsonObject.has("data")) {
                                data = jsonObject.getString("data");
                            }
                            // A reply without data or without Cmd ends handling here, and nothing
                            // is stored for that device. The permit has already been released
                            // above.
                            if (TextUtils.isEmpty(data)) {
                                return;
                            }
                            JSONObject jsonObjectData = new JSONObject(data);
                            String cmd = jsonObjectData.getString("Cmd");
                            if (TextUtils.isEmpty(cmd)) {
                                return;
                            }
                            //判断是添加还是编辑
                            if (TextUtils.isEmpty(sceneTerminalId)) {
                                // An add is answered under code 4 and an edit under code 7. Both
                                // use the source, action and delayed values still held in the
                                // fields.
                                appLinkageTerminalAdd(target, cmd);
                            } else {
                                appLinkageTerminalEdit(target, cmd);
                            }

                        } catch (JSONException e) {
                            LogUtil.i("EditLinkageActivity/JSONException-->" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case -3:
                    LogUtil.i("EditLinkageActivity/handleMessage9-->设备执行状态设置完成");
                    // Posted by the worker thread after the last selected device. It closes the
                    // loading dialog and reloads the list once for the whole batch.
                    if (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    appLinkageTerminalQuery();
                    break;
                case 14:
                    ret = (String) msg.obj;
                    LogUtil.i("EditLinkageActivity/handleMessage15-->" + ret);
                    if (JsonUtil.parseJsonInt(ret) != 1) {
                        // Reply to appIrArcStudyQuery. It builds "Key-KeyName," for each learned
                        // code. Example: codes (5, A) and (6, B) give "5-A,6-B,". The trailing
                        // comma is cut before the text is stored for the current terminal.
                        List<InfraredStudyCode> codes = JsonUtil.<List<InfraredStudyCode>>parseDataObject(ret, "ArcStudyData", new TypeToken<List<InfraredStudyCode>>() {
                        });
                        String studyCodes = "";
                        if (codes != null) {
                            for (InfraredStudyCode code : codes) {
                                studyCodes = studyCodes + code.Key + "-" + code.KeyName;
                                studyCodes = studyCodes + ",";
                            }
                        }
                        LogUtil.i("EditLinkageActivity/handleMessage15-->" + studyCodes);
                        if (!TextUtils.isEmpty(studyCodes)) {
                            studyKey.put(terminalModel.Id, studyCodes.substring(0, studyCodes.length() - 1));
                        }
                        // Sends the study-control request with open 1 only when an entry exists
                        // for the current terminal and that entry is not empty.
                        for (Map.Entry<String, String> entry : studyKey.entrySet()) {
                            LogUtil.i("EditLinkageActivity/handleMessage-->" + entry.getKey() + "=" + entry.getValue());
                            if (entry.getKey().equals(terminalModel.Id) && !TextUtils.isEmpty(entry.getValue())) {
                                appSceneIrStudyControl(terminalModel, "1", 1);
                                break;
                            }
                        }
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(ret));
                    }
                    break;
                case -1:
                    // Code -1 has no body; it only shows the data-acquisition-failed text.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case -2:
                    // Code -2 has no body; it shows a fixed toast and leaves the screen state
                    // unchanged.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    /**
     * Creates a new linkage from the typed name. It returns without a request when there is no
     * current app id or the trimmed name is empty, so tapping save then does nothing visible.
     * Icon1 is sent as "34", and the reply is handled under code 0.
     */
    private void appLinkageAdd() {
        String appId = MainApplication.getInstance().currentAppId;
        String linkageName = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(linkageName)) {
            return;
        }
        LogUtil.i("EditLinkageActivity/appLinkageAdd-->" + appId);
        LogUtil.i("EditLinkageActivity/appLinkageAdd-->" + linkageName);
        FormBody formBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("LinkageName", linkageName)
                .add("Icon1", "34")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_applinkage_AppLinkageAdd, mHandler, 0);
    }

    /**
     * Saves the name of an existing linkage. The icon comes from the trigger device's OnPicture,
     * and "34" is used when there is no trigger or OnPicture is empty. AppId and Sequence are sent
     * empty. linkageModel must be non-null, which onClick ensures.
     */
    private void appLinkageEdit() {
        String linkageName = nameET.getText().toString().trim();
        String pic = "34";
        if (triggerTerminal != null) {
            pic = triggerTerminal.TerminalId.OnPicture;
        }
        LogUtil.i("EditLinkageActivity/appLinkageEdit-->" + linkageModel);
        LogUtil.i("EditLinkageActivity/appLinkageEdit-->" + pic);
        LogUtil.i("EditLinkageActivity/appLinkageEdit-->" + linkageName);
        if (TextUtils.isEmpty(pic)) {
            pic = "34";
        }
        FormBody formBody = new FormBody.Builder()
                .add("Id", linkageModel.Id)
                .add("AppId", "")
                .add("LinkageName", linkageName)
                .add("Icon1", pic)
                .add("Sequence", "")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_applinkage_AppLinkageEdit, mHandler, 1);
    }

    /**
     * Derives CmdType from the device family. It starts at "62" and each block may overwrite it.
     * The Sid conditions do not overlap, so at most one block applies. Example: Sid 15 with
     * DeviceType 10 gives "75", Sid 35 with DeviceType 0 and VoiceType 1 gives "77", and Sid 7
     * keeps "62".
     */
    private void appLinkageTerminalAdd(TerminalModel terminalModel, String cmd) {
        String cmdType = "62";
        if (terminalModel.Sid == 12) {
            cmdType = "71";
        }
        if (terminalModel.Sid == 13 ||
                terminalModel.Sid == 14 ||
                terminalModel.Sid == 28) {
            cmdType = "74";
        }
        if (terminalModel.Sid == 15 ||
                (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
            if (terminalModel.DeviceType == 10) {
                cmdType = "75";
            } else {
                cmdType = "72";
            }
        }
        if (terminalModel.Sid == 16 ||
                terminalModel.Sid == 32 ||
                terminalModel.Sid == 33 ||
                (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1) ||
                terminalModel.Sid == 36) {
            cmdType = "77";
        }
        if (terminalModel.Sid == 17) {
            cmdType = "92";
        }
        // IsWifi is "1" unless Qrode is non-empty and not "0". Example: Qrode "0" or "" gives "1",
        // and any other value gives "0".
        String isWifi = "1";
        if (!TextUtils.isEmpty(terminalModel.Qrode) && !terminalModel.Qrode.equals("0")) {
            isWifi = "0";
        }
        LogUtil.i("EditLinkageActivity/appLinkageTerminalAdd-->" + linkageModel.Id);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalAdd-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalAdd-->" + cmdType);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalAdd-->" + delayed);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalAdd-->" + cmd);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalAdd-->" + source + "/" + action);
        FormBody formBody;
        // Only a trigger (source "1") carries the Action field; otherwise the two forms are the
        // same. Cmd is the command the device's control reply returned.
        if (source.equals("1")) {
            formBody = new FormBody.Builder()
                    .add("LinkageId", linkageModel.Id)
                    .add("IsWifi", isWifi)
                    .add("IsCamera", "0")
                    .add("GatewayUniqid", terminalModel.Qrode)
                    .add("NodeId", terminalModel.ApplicationNodeId)
                    .add("NodeUniqid", terminalModel.NodeQrode)
                    .add("TerminalId", terminalModel.Id)
                    .add("Source", source)
                    .add("Delayed", delayed)
                    .add("CmdType", cmdType)
                    .add("Cmd", cmd)
                    .add("Action", action)
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("LinkageId", linkageModel.Id)
                    .add("IsWifi", isWifi)
                    .add("IsCamera", "0")
                    .add("GatewayUniqid", terminalModel.Qrode)
                    .add("NodeId", terminalModel.ApplicationNodeId)
                    .add("NodeUniqid", terminalModel.NodeQrode)
                    .add("TerminalId", terminalModel.Id)
                    .add("Source", source)
                    .add("Delayed", delayed)
                    .add("CmdType", cmdType)
                    .add("Cmd", cmd)
                    .build();
        }
        OkHttpManager.getInstance().post(formBody, URLSet.url_applinkage_AppLinkageTerminalAdd, mHandler, 4);
    }

    /**
     * Same CmdType and IsWifi rules as appLinkageTerminalAdd, plus the Id of the existing linkage
     * terminal from sceneTerminalId. The reply is handled under code 7, which reloads the list.
     * Changes to the CmdType mapping must be made in both methods.
     */
    private void appLinkageTerminalEdit(TerminalModel terminalModel, String cmd) {
        String cmdType = "62";
        if (terminalModel.Sid == 12) {
            cmdType = "71";
        }
        if (terminalModel.Sid == 13 ||
                terminalModel.Sid == 14 ||
                terminalModel.Sid == 28) {
            cmdType = "74";
        }
        if (terminalModel.Sid == 15 ||
                (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
            if (terminalModel.DeviceType == 10) {
                cmdType = "75";
            } else {
                cmdType = "72";
            }
        }
        if (terminalModel.Sid == 16 ||
                terminalModel.Sid == 32 ||
                terminalModel.Sid == 33 ||
                (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1) ||
                terminalModel.Sid == 36) {
            cmdType = "77";
        }
        if (terminalModel.Sid == 17) {
            cmdType = "92";
        }
        String isWifi = "1";
        if (!TextUtils.isEmpty(terminalModel.Qrode) && !terminalModel.Qrode.equals("0")) {
            isWifi = "0";
        }
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + sceneTerminalId);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + linkageModel.Id);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + delayed);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + cmdType);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + cmd);
        LogUtil.i("EditLinkageActivity/appLinkageTerminalEdit-->" + source + "/" + action);
        FormBody formBody;
        if (source.equals("1")) {
            formBody = new FormBody.Builder()
                    .add("Id", sceneTerminalId)
                    .add("LinkageId", linkageModel.Id)
                    .add("IsWifi", isWifi)
                    .add("IsCamera", "0")
                    .add("GatewayUniqid", terminalModel.Qrode)
                    .add("NodeId", terminalModel.ApplicationNodeId)
                    .add("NodeUniqid", terminalModel.NodeQrode)
                    .add("TerminalId", terminalModel.Id)
                    .add("Source", source)
                    .add("Delayed", delayed)
                    .add("CmdType", cmdType)
                    .add("Cmd", cmd)
                    .add("Action", action)
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("Id", sceneTerminalId)
                    .add("LinkageId", linkageModel.Id)
                    .add("IsWifi", isWifi)
                    .add("IsCamera", "0")
                    .add("GatewayUniqid", terminalModel.Qrode)
                    .add("NodeId", terminalModel.ApplicationNodeId)
                    .add("NodeUniqid", terminalModel.NodeQrode)
                    .add("TerminalId", terminalModel.Id)
                    .add("Source", source)
                    .add("Delayed", delayed)
                    .add("CmdType", cmdType)
                    .add("Cmd", cmd)
                    .build();
        }
        OkHttpManager.getInstance().post(formBody, URLSet.url_applinkage_AppLinkageTerminalEdit, mHandler, 7);
    }

    /**
     * Picks the server id from delPosition: a row index uses that action terminal, and -1 uses the
     * trigger. The id is appended to the URL path of a DELETE request, and the reply is handled
     * under code 6.
     */
    private void appLinkageTerminalDel() {
        String id;
        if (delPosition != -1) {
            id = sceneTerminals.get(delPosition).Id;
        } else {
            id = triggerTerminal.Id;
        }
        LogUtil.i("EditLinkageActivity/appLinkageTerminalDel-->" + id);
        OkHttpManager.getInstance().delete(URLSet.url_applinkage_AppLinkageTerminalDel + "/" + id, mHandler, 6);
    }

    /**
     * Requests every terminal of the current linkage, with an empty id and lid set to the linkage
     * id. linkageModel must be non-null. The reply is parsed under code 5.
     */
    private void appLinkageTerminalQuery() {
        LogUtil.i("EditLinkageActivity/appLinkageTerminalQuery-->" + linkageModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("id", "")
                .add("lid", linkageModel.Id)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_applinkage_AppLinkageTerminalQuery, mHandler, 5);
    }

    /**
     * Sends an infrared command with Num set to the DeviceType and the brand and model of the
     * device. dig and keyflag select the key. The reply goes through the shared control branch
     * under code 3.
     */
    private void appSceneIrControl(TerminalModel terminalModel, String dig, int keyflag) {

        LogUtil.i("EditLinkageActivity/appSceneIrControl-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appSceneIrControl-->" + dig);
        LogUtil.i("EditLinkageActivity/appSceneIrControl-->" + keyflag);
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("BrandCn", terminalModel.BrandCn)
                .add("Model", terminalModel.Model)
                .add("IREnum", dig)
                .add("KeyFlag", String.valueOf(keyflag))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneIrControl, mHandler, 3);
    }

    private void appSceneSocketControl(TerminalModel terminalModel, String cmd) {
        LogUtil.i("EditLinkageActivity/appSceneSocketControl-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appSceneSocketControl-->" + cmd);
        String qrode = terminalModel.Qrode;
        // Sid 28 is addressed with QrCode "0" instead of its own Qrode. The reply is handled under
        // code 8.
        if (terminalModel.Sid == 28) {
            qrode = "0";
        }
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneSocketControl, mHandler, 8);
    }

    /**
     * Sends a lamp command. The same request covers colour lamps and multi-channel switches.
     * Delayed is fixed at "00:00:00" here, because the linkage delay is sent later, with the
     * stored terminal. The reply is handled under code 2.
     */
    private void appSceneLampControl(TerminalModel terminalModel, String cmd) {
        LogUtil.i("EditLinkageActivity/appSceneLampControl-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appSceneLampControl-->" + cmd);
        String qrode = terminalModel.Qrode;
        // Sids 29, 30, 31 and 35 are addressed with QrCode "0".
        if (terminalModel.Sid == 29 || terminalModel.Sid == 30
                || terminalModel.Sid == 31 || terminalModel.Sid == 35) {
            qrode = "0";
        }
        if (terminalModel.Sid == 7 && TextUtils.isEmpty(terminalModel.Rgb)) {
            terminalModel.Rgb = "00FF7D";
        }
        // Rewrites No on the model object itself, so the change stays on the terminal afterwards.
        // Sids 8 and 29 always get 2; Sids 9 and 30 keep 1 and turn any other value into 3.
        // Example: Sid 9 with No 2 sends Sn 3.
        if (terminalModel.Sid == 8 || terminalModel.Sid == 29) {
            terminalModel.No = 2;
        } else if (terminalModel.Sid == 9 || terminalModel.Sid == 30) {
            if (terminalModel.No == 1) {
                terminalModel.No = 1;
            } else {
                terminalModel.No = 3;
            }
        }
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("Sn", String.valueOf(terminalModel.No))
                .add("CmdType", "62")
                .add("Cmd", cmd)
                .add("Delayed", "00:00:00")
                .add("Percent", String.valueOf(terminalModel.Percent))
                .add("Rgb", terminalModel.Rgb)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneLampControl, mHandler, 2);
    }

    /**
     * Finds the learned key name for on or off in studyKey and sends it. The terminal's Id must
     * already have an entry, because the lookup result is split directly. The reply is handled
     * under code 15.
     */
    private void appSceneIrStudyControl(TerminalModel terminalModel, String key, int open) {
        String keyName = key;
        // Takes the first pair that contains the on character (for open 1) or the off character
        // (for open 0) and keeps the text before that character. If no pair matches, the key
        // argument is used as it stands.
        for (String kn : studyKey.get(terminalModel.Id).split(",")) {
            if (open == 1 && kn.indexOf("开") != -1) {
                keyName = kn.substring(0, kn.indexOf("开"));
                break;
            } else if (open == 0 && kn.indexOf("关") != -1) {
                keyName = kn.substring(0, kn.indexOf("关"));
                break;
            }
        }
        // Drops the last character of the found text. Example: the pair "5-开" gives "5-", then
        // "5". When nothing matched and the key is "1", the result is empty, so a toast asks the
        // user to learn the key and no request is sent.
        String keyName1 = keyName.substring(0, keyName.length() - 1);
        LogUtil.i("EditLinkageActivity/appSceneIrStudyControl-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appSceneIrStudyControl-->" + keyName1);
        LogUtil.i("EditLinkageActivity/appSceneIrStudyControl-->" + open);
        if (TextUtils.isEmpty(keyName1)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请学习此终端设备的开关按键");
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", keyName1)
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneIrStudyControl, mHandler, 15);
    }

    /**
     * Sends an on or off request by key name for DeviceType 11 terminals. The reply is handled
     * under code 9, the same code that appSceneArcControl uses.
     */
    private void appSceneInfraredStudyControl(TerminalModel terminalModel, String keyName, int open) {
        LogUtil.i("EditLinkageActivity/appSceneInfraredStudyControl-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appSceneInfraredStudyControl-->" + keyName);
        LogUtil.i("EditLinkageActivity/appSceneInfraredStudyControl-->" + open);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("KeyName", keyName)
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneInfraredStudyControl, mHandler, 9);
    }

    /**
     * Sends a command to a DeviceType 10 terminal with its brand and model. num goes in FiveB and
     * cmd in SevenB, for example "01" and "on_off,01" for on.
     */
    private void appSceneArcControl(TerminalModel terminalModel, String num, String cmd) {
        LogUtil.i("EditLinkageActivity/appSceneArcControl-->" + terminalModel);
        LogUtil.i("EditLinkageActivity/appSceneArcControl-->" + num);
        LogUtil.i("EditLinkageActivity/appSceneArcControl-->" + cmd);
        LogUtil.i("EditLinkageActivity/appSceneArcControl-->" + terminalModel.BrandCn);
        LogUtil.i("EditLinkageActivity/appSceneArcControl-->" + terminalModel.Model);
        LogUtil.i("EditLinkageActivity/appSceneArcControl-->" + terminalModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("Atid", terminalModel.Id)
                .add("BrandCn", terminalModel.BrandCn)
                .add("Model", terminalModel.Model)
                .add("FiveB", num)
                .add("SevenB", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneArcControl, mHandler, 9);
    }

    /**
     * Sends a curtain command with a percentage. The callers choose the QrCode: some families pass
     * "0" instead of the device's Qrode. The reply is handled under code 11.
     */
    private void appSceneCurtainControl(String qrode, String nodeQrode, String cmd, String percent) {
        LogUtil.i("EditLinkageActivity/appSceneCurtainControl-->" + qrode);
        LogUtil.i("EditLinkageActivity/appSceneCurtainControl-->" + nodeQrode);
        LogUtil.i("EditLinkageActivity/appSceneCurtainControl-->" + cmd);
        LogUtil.i("EditLinkageActivity/appSceneCurtainControl-->" + percent);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrode)
                .add("NodeQrCode", nodeQrode)
                .add("Cmd", cmd)
                .add("Percent", String.valueOf(percent))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneCurtainControl, mHandler, 11);
    }

    /**
     * Sends an on or off command to a Sid 17 device. The reply is handled under code 10.
     */
    private void sceneSongMuControl(String qrode, String nodeQrode, String cmd) {
        LogUtil.i("EditLinkageActivity/sceneSongMuControl-->" + qrode);
        LogUtil.i("EditLinkageActivity/sceneSongMuControl-->" + nodeQrode);
        LogUtil.i("EditLinkageActivity/sceneSongMuControl-->" + cmd);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrode)
                .add("NodeQrCode", nodeQrode)
                .add("Cmd", cmd)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_SceneSongMuControl, mHandler, 10);
    }

    /**
     * Sends the trigger-side command with the channel number as Num. The reply is handled under
     * code 12, which stores the returned Cmd with the current source and action.
     */
    private void appRfAlarmControl(String qrode, String nodeQrode, int num, String onoff) {
        LogUtil.i("EditLinkageActivity/appRfAlarmControl-->" + qrode);
        LogUtil.i("EditLinkageActivity/appRfAlarmControl-->" + nodeQrode);
        LogUtil.i("EditLinkageActivity/appRfAlarmControl-->" + num);
        LogUtil.i("EditLinkageActivity/appRfAlarmControl-->" + onoff);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrode)
                .add("NodeQrCode", nodeQrode)
                .add("Num", String.valueOf(num))
                .add("Cmd", onoff)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppRfAlarmControl, mHandler, 12);
    }

    /**
     * Asks for the learned codes of the current terminal with an empty Key. The reply is handled
     * under code 14, which fills studyKey.
     */
    private void appIrArcStudyQuery() {
        LogUtil.i("EditLinkageActivity/appIrArcStudyQuery-->" + terminalModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_AppIrArcStudyQuery, mHandler, 14);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The add-trigger, add-device and edit-trigger cases set the shared edit fields before
        // starting a picker or a dialog, because the control reply reads those fields later.
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.save_tv:
                //快速重复点击限制
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // A null linkageModel means the linkage has not been created yet, so save creates
                // it; afterwards save renames it and closes the screen.
                if (linkageModel == null) {
                    appLinkageAdd();
                } else {
                    appLinkageEdit();
                }
                break;
            case R.id.add_trigger_iv:
                // Empty sceneTerminalId plus source "1" makes the coming control reply add a new
                // trigger terminal.
                sceneTerminalId = "";
                source = "1";
                ArrayList<String> ids1 = new ArrayList<>();
                for (SceneTerminal sceneTerminal : sceneTerminals) {
                    ids1.add(sceneTerminal.TerminalId.Id);
                }
                LogUtil.i("EditLinkageActivity/onClick-->" + ids1.toString());
                intent = new Intent(this, SelectDeviceActivity.class);
                intent.putExtra("args1", 3);
                intent.putStringArrayListExtra("args2", ids1);
                // The ids of the action devices already in the list are passed, along with mode 3
                // under args1, so the picker can leave them out. The result returns with request
                // code 4096.
                startActivityForResult(intent, 4096);
                break;
            case R.id.trigger_device_container_rel:
                // Loads the existing trigger into the edit fields, so the dialog starts from its
                // stored action and the reply edits it instead of adding it. triggerTerminal is
                // non-null, because this row is only visible when a trigger exists.
                sceneTerminalId = triggerTerminal.Id;
                terminalModel = triggerTerminal.TerminalId;
                source = String.valueOf(triggerTerminal.Source);
                action = String.valueOf(triggerTerminal.Action);
                onoff = String.valueOf(triggerTerminal.OnOff);
                delayed = String.valueOf(triggerTerminal.Delayed);
                showTriggerSetDialog();
                break;
            case R.id.delete_btn:
                // -1 marks the trigger for showDeleteDialog and for the code-6 reply.
                delPosition = -1;
                showDeleteDialog(delPosition);
                break;
            case R.id.add_device_iv:
                // Action devices can only be added after a trigger exists.
                if (triggerTerminal == null) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请添加触发源设备");
                    return;
                }
                // Empty id plus source "0" makes each control reply add a new action terminal. The
                // trigger and the current devices are excluded from the picker, which is opened in
                // mode 2 with request code 4097.
                sceneTerminalId = "";
                source = "0";
                ArrayList<String> ids = new ArrayList<>();
                ids.add(triggerTerminal.TerminalId.Id);
                for (SceneTerminal sceneTerminal : sceneTerminals) {
                    ids.add(sceneTerminal.TerminalId.Id);
                }
                intent = new Intent(this, SelectDeviceActivity.class);
                intent.putExtra("args1", 2);
                intent.putStringArrayListExtra("args2", ids);
                startActivityForResult(intent, 4097);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_linkage);
        // A LinkageModel passed under args1 opens an existing linkage; no extra means a new
        // linkage, and the trigger and device sections stay hidden until it is saved.
        linkageModel = (LinkageModel) getIntent().getSerializableExtra("args1");
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        TextView saveTv = (TextView) findViewById(R.id.save_tv);
        nameET = (EditText) findViewById(R.id.name_et);
        triggerRel = (RelativeLayout) findViewById(R.id.trigger_container_rel);
        triggerLin = (LinearLayout) findViewById(R.id.trigger_container_lin);
        RelativeLayout triggerRel1 = (RelativeLayout) findViewById(R.id.trigger_device_container_rel);
        deviceRel = (RelativeLayout) findViewById(R.id.device_container_rel);
        separateView1 = findViewById(R.id.separate_view1);
        separateView3 = findViewById(R.id.separate_view3);
        separateView4 = findViewById(R.id.separate_view4);
        separateView5 = findViewById(R.id.separate_view5);
        triggerAdd = (ImageView) findViewById(R.id.add_trigger_iv);
        triggerIcon = (ImageView) findViewById(R.id.trigger_icon_iv);
        triggerName = (TextView) findViewById(R.id.trigger_name_tv);
        triggerArea = (TextView) findViewById(R.id.area_name_tv);
        triggerStatus = (TextView) findViewById(R.id.status_tv);
        triggerOnOff = (TextView) findViewById(R.id.switch_tv);
        swipeMenuLayout = (SwipeMenuLayout) findViewById(R.id.trigger_device_container_sml);
        Button deleteBtn = (Button) findViewById(R.id.delete_btn);
        ImageView addDeviceIv = (ImageView) findViewById(R.id.add_device_iv);
        sceneTerminals = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.device_rv);
        // The adapter shares sceneTerminals with this activity, so a row position from the adapter
        // indexes straight into the list.
        adapter = new SceneDeviceAdapter(this, 1, sceneTerminals);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape1));
        recyclerView.addItemDecoration(decoration);
        // updateView runs before the query, so the sections show at once. The trigger row and the
        // list fill in when the code-5 reply arrives.
        updateView();
        if (linkageModel != null) {
            appLinkageTerminalQuery();
        }
        backIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        triggerAdd.setOnClickListener(this);
        triggerLin.setOnClickListener(this);
        triggerRel1.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        addDeviceIv.setOnClickListener(this);
        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("EditLinkageActivity/onItemClick-->" + position);
                // Copies the tapped row into the edit fields; the dialog's confirm then sends a
                // control request, and the reply edits this terminal through its Id.
                SceneTerminal sceneTerminal = sceneTerminals.get(position);
                LogUtil.i("EditLinkageActivity/onItemClick-->" + sceneTerminal);
                sceneTerminalId = sceneTerminal.Id;
                terminalModel = sceneTerminal.TerminalId;
                source = String.valueOf(sceneTerminal.Source);
                delayed = String.valueOf(sceneTerminal.Delayed);
                onoff = String.valueOf(sceneTerminal.OnOff);
                // Chooses the dialog by device family: Sid 7 opens the colour dialog, the switch,
                // socket and infrared families open the on/off dialog, and the curtain family
                // opens the curtain dialog. Any other Sid opens nothing.
                if (terminalModel.Sid == 7) {
                    terminalModel.Percent = sceneTerminal.Percent;
                    terminalModel.Rgb = sceneTerminal.Rgb;
                    if (TextUtils.isEmpty(terminalModel.Rgb)) {
                        terminalModel.Rgb = "00FF7D";
                    }
                    showSetRGBDialog();
                } else if (terminalModel.Sid == 8 ||
                        terminalModel.Sid == 9 ||
                        terminalModel.Sid == 10 ||
                        terminalModel.Sid == 11 ||
                        terminalModel.Sid == 13 ||
                        terminalModel.Sid == 14 ||
                        terminalModel.Sid == 17 ||
                        terminalModel.Sid == 18 ||
                        terminalModel.Sid == 28 ||
                        terminalModel.Sid == 29 ||
                        terminalModel.Sid == 30 ||
                        terminalModel.Sid == 31 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
                    showSetOnOffDialog();
                } else if (terminalModel.Sid == 15 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                    showSetOnOffDialog();
                } else if (terminalModel.Sid == 16 ||
                        terminalModel.Sid == 32 ||
                        terminalModel.Sid == 33 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1) ||
                        terminalModel.Sid == 36) {
                    // The stored percentage becomes the curtain dialog's starting position.
                    percent = sceneTerminal.Percent;
                    showSetCurtainDialog();
                }
            }

            @Override
            public void onSwitchClick(int position) {

            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("EditLinkageActivity/onLongClick-->" + position);
            }

            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("EditLinkageActivity/onDeleteClick-->" + position);
                showDeleteDialog(position);
            }
        });
        // On finger up, any open swipe menu is closed. Returning false lets the RecyclerView still
        // handle the touch for scrolling and clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SwipeMenuLayout mViewCache = SwipeMenuLayout.getViewCache();
                    if (mViewCache != null) {
                        mViewCache.smoothClose();
                    }
                }
                return false;
            }
        });
    }

    /**
     * position -1 deletes the trigger, and any other value the action row at that index. The
     * dialog cannot be cancelled by tapping outside, so only its two buttons close it.
     */
    private void showDeleteDialog(final int position) {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false)
                .show();
        TextView message = (TextView) baseDialog.findViewById(R.id.message_tv);
        message.setText(position == -1 ? "是否删除触发源设备" : "是否删除此设备？");
        baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        baseDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                delPosition = position;
                appLinkageTerminalDel();
            }
        });
    }

    private void showTriggerSetDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.trigger_set_dialog_lin, null);
        final CheckBox switchCb = (CheckBox) inflate.findViewById(R.id.switch_cb);
        LogUtil.i("EditLinkageActivity/showTriggerSetDialog-->" + action);
        LogUtil.i("EditLinkageActivity/showTriggerSetDialog-->" + onoff);
        // The switch starts from action, "1" meaning checked, which is the trigger's stored action
        // or the onResume default.
        switchCb.setChecked(action.equals("1"));
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The chosen action is saved before the request, because the code-12 reply sends
                // this action field with the trigger terminal.
                action = switchCb.isChecked() ? "1" : "0";
                appRfAlarmControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No, switchCb.isChecked() ? "1" : "0");
            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();  //获取dialog的窗口参数
        params.width = ScreenUtil.getScreenWidth(this);

        dialogWindow.setAttributes(params);

        dialog.show();
    }

    private void showSetRGBDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.set_rgb_dialog_lin, null);
        final CheckBox onCb = (CheckBox) inflate.findViewById(R.id.on_cb);
        final CheckBox offCb = (CheckBox) inflate.findViewById(R.id.off_cb);
        HorizontalColorPickerView1 colorPickerView = (HorizontalColorPickerView1) inflate.findViewById(R.id.color_picker_view);
        final ImageView rgbIv = (ImageView) inflate.findViewById(R.id.rgb_iv);
        AppCompatSeekBar brightnessSb = (AppCompatSeekBar) inflate.findViewById(R.id.brightness_seekbar);
        final TextView brightnessTv = (TextView) inflate.findViewById(R.id.brightness_tv);
        final IncDecView delayIdv = (IncDecView) inflate.findViewById(R.id.delay_idv);

        // Starts from the terminal's stored Percent and Rgb; Rgb must be six hex digits, or
        // parseColor throws. The on box is checked for onoff "2" and the off box for "1".
        brightness = terminalModel.Percent;
        originalColor = Color.parseColor("#" + terminalModel.Rgb);
        onCb.setChecked(onoff.equals("2"));
        offCb.setChecked(onoff.equals("1"));
        rgbIv.setBackgroundColor(originalColor);
        brightnessSb.setProgress(brightness);
        brightnessTv.setText(brightness + "%");
        delayIdv.setStartCounterValue(delayed);

        colorPickerView.setOnColorPickerChangeListener(new HorizontalColorPickerView1.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(HorizontalColorPickerView1 picker, int color) {

            }

            @Override
            public void onStartTrackingTouch(HorizontalColorPickerView1 picker) {

            }

            @Override
            public void onStopTrackingTouch(HorizontalColorPickerView1 picker) {
                LogUtil.i("EditLinkageActivity/onStopTrackingTouch-->" + picker);
                originalColor = picker.getColor();
                rgbIv.setBackgroundColor(originalColor);
            }
        });

        brightnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness = progress;
                brightnessTv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each listener sets the partner to the opposite value. That triggers the partner's
        // listener, which sets this box to the value it already has, and setChecked does nothing
        // on an unchanged state, so the chain stops. After any tap, exactly one box is checked.
        onCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCb.setChecked(isChecked);
                offCb.setChecked(!isChecked);
            }
        });

        offCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCb.setChecked(!isChecked);
                offCb.setChecked(isChecked);
            }
        });

        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayIdv.onDestroyView();
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayIdv.onDestroyView();
                dialog.dismiss();
                int red = Color.red(originalColor);
                int green = Color.green(originalColor);
                int blue = Color.blue(originalColor);
                // Scales each channel by brightness in percent, using integer division. Example:
                // the colour (200, 100, 50) at brightness 50 becomes (100, 50, 25).
                int rgb = Color.rgb(red * brightness / 100, green * brightness / 100, blue * brightness / 100);
                String rgbstr = ColorUtil.int2Hex(rgb);
                // Drops the first character of the hex text before it is stored as Rgb. The scaled
                // colour and the brightness both stay on the model for the control request and for
                // reopening the dialog.
                terminalModel.Rgb = rgbstr.substring(1, rgbstr.length());
                terminalModel.Percent = brightness;
                delayed = delayIdv.getCounterValue();
                LogUtil.i("EditLinkageActivity/showSetRGBDialog-->" + rgbstr + "/" + originalColor);
                LogUtil.i("EditLinkageActivity/showSetRGBDialog-->" + brightness);
                LogUtil.i("EditLinkageActivity/showSetRGBDialog-->" + delayed);
                // The on box maps to command "2" and off to "1", the same encoding used to
                // pre-check the boxes.
                appSceneLampControl(terminalModel, onCb.isChecked() ? "2" : "1");
            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();  //获取dialog的窗口参数
        params.width = ScreenUtil.getScreenWidth(this);

        dialogWindow.setAttributes(params);

        dialog.show();
    }

    /**
     * Shared between the colour dialog and its listeners. The picker's stop-tracking callback and
     * the seek bar update them, and confirm reads them.
     */
    private int originalColor = 0;
    private int brightness = 100;
    private int saturation = 100;

    private void showSetOnOffDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.set_onoff_dialog_lin, null);
        final CheckBox onCb = (CheckBox) inflate.findViewById(R.id.on_cb);
        final CheckBox offCb = (CheckBox) inflate.findViewById(R.id.off_cb);
        final IncDecView delayIdv = (IncDecView) inflate.findViewById(R.id.delay_idv);

        // Pre-checks the boxes from onoff, whose encoding depends on the family. Switches and
        // sockets use "2" for on and "1" for off. Infrared type 3 uses "1" and "3", the other
        // listed types and Sid 17 use "1" and "0". Other combinations leave both boxes unchecked.
        if (terminalModel.Sid == 8 ||
                terminalModel.Sid == 9 ||
                terminalModel.Sid == 10 ||
                terminalModel.Sid == 11 ||
                terminalModel.Sid == 29 ||
                terminalModel.Sid == 30 ||
                terminalModel.Sid == 31 ||
                (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
            onCb.setChecked(onoff.equals("2"));
            offCb.setChecked(onoff.equals("1"));
        } else if (terminalModel.Sid == 13 || terminalModel.Sid == 14 || terminalModel.Sid == 28) {
            onCb.setChecked(onoff.equals("2"));
            offCb.setChecked(onoff.equals("1"));
        } else if (terminalModel.Sid == 15 ||
                (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
            if (terminalModel.DeviceType == 3) {
                onCb.setChecked(onoff.equals("1"));
                offCb.setChecked(onoff.equals("3"));
            } else if (terminalModel.DeviceType == 1 ||
                    terminalModel.DeviceType == 2 ||
                    terminalModel.DeviceType == 4 ||
                    terminalModel.DeviceType == 5 ||
                    terminalModel.DeviceType == 6 ||
                    terminalModel.DeviceType == 7 ||
                    terminalModel.DeviceType == 8 ||
                    terminalModel.DeviceType == 10 ||
                    terminalModel.DeviceType == 11) {
                onCb.setChecked(onoff.equals("1"));
                offCb.setChecked(onoff.equals("0"));
            }
        } else if (terminalModel.Sid == 17) {
            onCb.setChecked(onoff.equals("1"));
            offCb.setChecked(onoff.equals("0"));
        }
        delayIdv.setStartCounterValue(delayed);
        onCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCb.setChecked(isChecked);
                offCb.setChecked(!isChecked);
            }
        });

        offCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCb.setChecked(!isChecked);
                offCb.setChecked(isChecked);
            }
        });

        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayIdv.onDestroyView();
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayIdv.onDestroyView();
                dialog.dismiss();
                delayed = delayIdv.getCounterValue();
                LogUtil.i("EditLinkageActivity/onClick-->" + delayed);
                // Sends the matching control request for the chosen state. The reply, whatever its
                // code, goes through the shared control branch, which saves the returned Cmd with
                // the delay read just above.
                if (terminalModel.Sid == 8 ||
                        terminalModel.Sid == 9 ||
                        terminalModel.Sid == 10 ||
                        terminalModel.Sid == 11 ||
                        terminalModel.Sid == 29 ||
                        terminalModel.Sid == 30 ||
                        terminalModel.Sid == 31 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
                    appSceneLampControl(terminalModel, onCb.isChecked() ? "2" : "1");
                } else if (terminalModel.Sid == 13 ||
                        terminalModel.Sid == 14 ||
                        terminalModel.Sid == 28) {
                    appSceneSocketControl(terminalModel, onCb.isChecked() ? "2" : "1");
                } else if (terminalModel.Sid == 15 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                    if (terminalModel.DeviceType == 10) {
                        appSceneArcControl(terminalModel, "01", onCb.isChecked() ? "on_off,01" : "on_off,00");
                    } else if (terminalModel.DeviceType == 11) {
                        appSceneInfraredStudyControl(terminalModel, onCb.isChecked() ? "开" : "关", onCb.isChecked() ? 1 : 0);
                    } else {
                        // Builds the infrared key. It is "1" by default. DeviceType 3 sends "1"
                        // for on and "3" for off, and types 6 and 7 always send "11", with keyflag
                        // 1 or 0 giving the direction.
                        String dig = "1";
                        if (terminalModel.DeviceType == 3) {
                            dig = onCb.isChecked() ? "1" : "3";
                        } else if (terminalModel.DeviceType == 6 || terminalModel.DeviceType == 7) {
                            dig = "11";
                        }
                        appSceneIrControl(terminalModel, dig, onCb.isChecked() ? 1 : 0);
                    }
                } else if (terminalModel.Sid == 17) {
                    sceneSongMuControl(terminalModel.Qrode, terminalModel.NodeQrode, onCb.isChecked() ? "1" : "0");
                }
            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();  //获取dialog的窗口参数
        params.width = ScreenUtil.getScreenWidth(this);

        dialogWindow.setAttributes(params);

        dialog.show();
    }

    private void showSetCurtainDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.set_curtain_dialog_lin, null);
        final CheckBox onCb = (CheckBox) inflate.findViewById(R.id.on_cb);
        final CheckBox offCb = (CheckBox) inflate.findViewById(R.id.off_cb);
        final AppCompatSeekBar percentSb = (AppCompatSeekBar) inflate.findViewById(R.id.percent_sb);
        RelativeLayout onContainerRel = (RelativeLayout) inflate.findViewById(R.id.on_container_rel1);
        RelativeLayout offContainerRel = (RelativeLayout) inflate.findViewById(R.id.off_container_rel1);
        LinearLayout percentLin = (LinearLayout) inflate.findViewById(R.id.percent_container_lin1);
        final IncDecView delayIdv = (IncDecView) inflate.findViewById(R.id.delay_idv);

        // Sid 36 is set by percentage only, so the on/off rows are hidden; other curtains are set
        // by direction only, so the seek bar is hidden.
        if (terminalModel.Sid == 36) {
            onContainerRel.setVisibility(View.GONE);
            offContainerRel.setVisibility(View.GONE);
            percentLin.setVisibility(View.VISIBLE);
        } else {
            onContainerRel.setVisibility(View.VISIBLE);
            offContainerRel.setVisibility(View.VISIBLE);
            percentLin.setVisibility(View.GONE);
        }

        // Sid 33 encodes the channel in the command: channel 1 uses "11" for on and "12" for off,
        // and other channels use "21" and "22". Other curtains use "1" and "3".
        if (terminalModel.Sid == 33) {
            onCb.setChecked(onoff.equals(terminalModel.No == 1 ? "11" : "21"));
            offCb.setChecked(onoff.equals(terminalModel.No == 1 ? "12" : "22"));
        } else {
            onCb.setChecked(onoff.equals("1"));
            offCb.setChecked(onoff.equals("3"));
        }
        percentSb.setProgress(percent);

        delayIdv.setStartCounterValue(delayed);
        // Same mutual-exclusion pattern as the other dialogs. Checking on restores the bar to
        // percent, and checking off moves the bar to 0.
        onCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCb.setChecked(isChecked);
                offCb.setChecked(!isChecked);
                percentSb.setProgress(percent);
            }
        });

        offCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCb.setChecked(!isChecked);
                offCb.setChecked(isChecked);
                percentSb.setProgress(0);
            }
        });

        percentSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percent = progress;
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
            public void onClick(View v) {
                delayIdv.onDestroyView();
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayIdv.onDestroyView();
                dialog.dismiss();
                delayed = delayIdv.getCounterValue();
                LogUtil.i("EditLinkageActivity/onClick-->" + delayed + "/" + percent);
                if (terminalModel.Sid == 36) {
                    appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, "4", String.valueOf(percent));
                } else if (terminalModel.Sid == 33) {
                    if (terminalModel.No == 1) {
                        appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, onCb.isChecked() ? "11" : "12", String.valueOf(percent));
                    } else {
                        appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, onCb.isChecked() ? "21" : "22", String.valueOf(percent));
                    }
                } else {
                    // For the remaining curtains, Sids 32 and 35 are addressed with QrCode "0".
                    // The percentage is sent only with "1"; "3" always sends "0".
                    appSceneCurtainControl(terminalModel.Sid == 32 || terminalModel.Sid == 35 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode, onCb.isChecked() ? "1" : "3", onCb.isChecked() ? String.valueOf(percent) : "0");
                }
            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();  //获取dialog的窗口参数
        params.width = ScreenUtil.getScreenWidth(this);

        dialogWindow.setAttributes(params);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.i("EditLinkageActivity/onActivityResult-->" + requestCode);
        // Anything but RESULT_OK, including a cancelled picker, leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4096) {
                // Only the first picked device becomes the trigger, even if several are returned.
                List<TerminalModel> terminals = (List<TerminalModel>) data.getSerializableExtra("args1");
                terminalModel = terminals.get(0);
                LogUtil.i("EditLinkageActivity/onActivityResult-->" + terminalModel.toString());
                // Sends an initial on command for the picked family, so its reply returns the Cmd
                // that is saved as the trigger. Example: Sid 16 sends curtain command "1" at
                // "100", and Sid 12 sends RF command "1" on its channel.
                if (terminalModel.Sid == 7) {
                    appSceneLampControl(terminalModel, "2");
                } else if (terminalModel.Sid == 8 ||
                        terminalModel.Sid == 9 ||
                        terminalModel.Sid == 10 ||
                        terminalModel.Sid == 11 ||
                        terminalModel.Sid == 29 ||
                        terminalModel.Sid == 30 ||
                        terminalModel.Sid == 31 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
                    appSceneLampControl(terminalModel, "2");
                } else if (terminalModel.Sid == 12) {
                    appRfAlarmControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No, "1");
                } else if (terminalModel.Sid == 13 ||
                        terminalModel.Sid == 14 ||
                        terminalModel.Sid == 28) {
                    appSceneSocketControl(terminalModel, "2");
                } else if (terminalModel.Sid == 16 ||
                        terminalModel.Sid == 32 ||
                        terminalModel.Sid == 33 ||
                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1)) {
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
                }
                // Safe to set after the request: the reply is handled on the main thread, which
                // cannot run it until this method returns. onResume, which runs after this, resets
                // action to "1" and delayed to "0" before that reply is stored.
                addTrigger = true;
            } else if (requestCode == 4097) {
                // The loading dialog is created once and reused. It stays up until code -3
                // dismisses it.
                if (loadDialog == null) {
                    loadDialog = LoadingDialog.showDialog(this, "");
                }
                loadDialog.show();
                // A single-thread executor runs the submitted tasks one at a time, in submission
                // order, so requests for the picked devices never overlap.
                if (singleThreadExecutor == null) {
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
                // Each task reads its own device by index from this list, which the closures
                // capture.
                final List<TerminalModel> selected = (List<TerminalModel>) data.getSerializableExtra("args1");
                for (int i = 0; i < selected.size(); i++) {
                    final int position = i;
                    // Devices are triggered one after another, one second apart
                    singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Clears leftover permits, for example from a reply that arrived
                                // after an earlier task timed out, so this task waits only for its
                                // own reply. A reply that comes before tryAcquire still leaves its
                                // permit.
                                replyLock.drainPermits();
                                // Written from the worker thread; the control-reply branch copies
                                // this field when the reply arrives.
                                terminalModel = selected.get(position);
                                LogUtil.i("EditLinkageActivity/run-->" + position + "/" + terminalModel.TerminalName + "/" + terminalModel.Id);
                                if (terminalModel.Sid == 15 ||
                                        (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                                    if (terminalModel.DeviceType == 10) {
                                        appSceneArcControl(terminalModel, "01", "on_off,01");
                                    } else if (terminalModel.DeviceType == 11) {
                                        appSceneInfraredStudyControl(terminalModel, "开", 1);
                                    } else {
                                        String dig = "1";
                                        if (terminalModel.DeviceType == 6 || terminalModel.DeviceType == 7) {
                                            dig = "11";
                                        }
                                        appSceneIrControl(terminalModel, dig, 1);
                                    }
                                } else if (terminalModel.Sid == 13 ||
                                        terminalModel.Sid == 14 ||
                                        terminalModel.Sid == 28) {
                                    appSceneSocketControl(terminalModel, "2");
                                } else if (terminalModel.Sid == 7) {
                                    appSceneLampControl(terminalModel, "2");
                                } else if (terminalModel.Sid == 8 ||
                                        terminalModel.Sid == 9 ||
                                        terminalModel.Sid == 10 ||
                                        terminalModel.Sid == 11 ||
                                        terminalModel.Sid == 29 ||
                                        terminalModel.Sid == 30 ||
                                        terminalModel.Sid == 31 ||
                                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
                                    appSceneLampControl(terminalModel, "2");
                                } else if (terminalModel.Sid == 16 ||
                                        terminalModel.Sid == 32 ||
                                        terminalModel.Sid == 33 ||
                                        (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1)) {
                                    if (terminalModel.Sid == 33) {
                                        appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No == 1 ? "11" : "21", "0");
                                    } else {
                                        appSceneCurtainControl(terminalModel.Sid == 32 || terminalModel.Sid == 35 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode, "1", "0");
                                    }
                                } else if (terminalModel.Sid == 36) {
                                    appSceneCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, "4", "100");
                                } else if (terminalModel.Sid == 17) {
                                    sceneSongMuControl(terminalModel.Qrode, terminalModel.NodeQrode, "1");
                                } else {
                                    // No request is sent for an unlisted family, so the task
                                    // releases a permit itself and does not wait for the timeout.
                                    replyLock.release();
                                }
                                // Each device waits for its reply, at most the client's 30 s of
                                // timeouts. The last device does not sleep. It schedules message
                                // -3 one second later, which closes the loading dialog and
                                // reloads the list.
                                replyLock.tryAcquire(30, TimeUnit.SECONDS);
                                if (position == selected.size() - 1) {
                                    mHandler.sendEmptyMessageDelayed(-3, 1000);
                                } else {
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, including after a picker, so each new
        // add starts with action "1", no delay and onoff "0".
        action = "1";
        delayed = "0";
        onoff = "0";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (singleThreadExecutor != null) {
            // shutdownNow interrupts a task blocked in tryAcquire or sleep; its catch block
            // swallows the interruption, and queued tasks are dropped.
            singleThreadExecutor.shutdownNow();
            singleThreadExecutor = null;
        }
        // Removes pending messages, including a delayed -3, so no handler code runs against the
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A null linkage shows only the name section. Otherwise the trigger and device sections are
     * shown and the name field is filled from the model, which overwrites any typed text.
     */
    private void updateView() {
        if (linkageModel == null) {
            separateView1.setVisibility(View.VISIBLE);
            separateView3.setVisibility(View.GONE);
            separateView4.setVisibility(View.GONE);
            separateView5.setVisibility(View.GONE);
            triggerRel.setVisibility(View.GONE);
            triggerLin.setVisibility(View.GONE);
            deviceRel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            separateView1.setVisibility(View.GONE);
            separateView3.setVisibility(View.VISIBLE);
            separateView4.setVisibility(View.VISIBLE);
            triggerRel.setVisibility(View.VISIBLE);
            if (triggerTerminal != null) {
                separateView3.setVisibility(View.VISIBLE);
                triggerLin.setVisibility(View.VISIBLE);
            }
            deviceRel.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // The separator below the list only appears once there is at least one action device.
            if (sceneTerminals.size() > 0) {
                separateView5.setVisibility(View.VISIBLE);
            }
            nameET.setText(linkageModel.LinkageName);
        }
    }

    /**
     * Fills the trigger row, or shows the add-trigger button when there is none, and sets the list
     * separator from the current list size.
     */
    private void updateDeviceView() {
        if (triggerTerminal != null) {
            triggerAdd.setVisibility(View.GONE);
            try {
                // OnPicture indexes AppConfig.deviceIcons. A non-numeric value or an index out of
                // range falls back to icon 0, because the catch takes any Exception.
                triggerIcon.setImageResource(AppConfig.deviceIcons[Integer.valueOf(triggerTerminal.TerminalId.OnPicture)]);
            } catch (Exception e) {
                triggerIcon.setImageResource(AppConfig.deviceIcons[0]);
            }
            triggerName.setText(triggerTerminal.TerminalId.TerminalName);
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.Id.equals(triggerTerminal.TerminalId.ApplicationPlaceId)) {
                    triggerArea.setText(placeModel.PlaceName);
                    break;
                }
            }
            // State 0 shows the offline text, any other value the online text. Action 1 shows the
            // on character, any other value the off character.
            triggerStatus.setText(triggerTerminal.TerminalId.State == 0 ? "离线" : "在线");
            triggerOnOff.setText(triggerTerminal.Action == 1 ? "开" : "关");
            triggerLin.setVisibility(View.VISIBLE);
            // Closes the swipe menu, so a trigger row refilled after an edit or a reload does not
            // stay open with its delete button showing.
            swipeMenuLayout.quickClose();
        } else {
            triggerAdd.setVisibility(View.VISIBLE);
            separateView3.setVisibility(View.GONE);
            triggerLin.setVisibility(View.GONE);
        }
        // Reached in both branches, so deleting the last action row also hides the separator.
        separateView5.setVisibility(sceneTerminals.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the percent_item_tv layout for each row. The list passed to the constructor is not
     * kept, and binding only tags the item view with its position.
     */
    class PercentAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        public PercentAdapter(List<SceceBeen> sceceBeens) {

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
            holder.itemView.setTag(position);
            TextView percentTv = (TextView) holder.getChildView(R.id.percent_tv);
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.percent_item_tv, parent, false);
            return new RecyclerViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // The row count is fixed at 20 and does not depend on any list.
            return 20;
        }
    }
}
