/*
 * Edits a node or one of its child terminals, adds new terminals, and sends direct on/off, curtain
 * and infrared commands. onCreate reads the launch mode and models from the intent, then derives
 * the series id, slot, icon, name, area and linkage state. It also shows only the rows and buttons
 * that fit that series. Taps go through onClick. A tap either saves through one of the form-post
 * methods, or builds a command that is posted over HTTP when MainApplication.onlineControl is set
 * and otherwise broadcast as JSON to the socket SEND_DATA action. OkHttpManager posts carry
 * mHandler and a code, and mHandler's branch for that code parses the reply, updates views,
 * activity fields and the global place lists, or returns a result and finishes. Linkage binding,
 * smart-lock scene actions and lock sharing each run through a bottom-sheet dialog with its own
 * inner adapter. These adapters share linkageId, linknum, bindState, action, stids and the lock
 * ids with the handler.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.bean.HttpData;
import com.dalleren.zhihuichao.bean.UserNetWork;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlAirData;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.ControlNonAirData;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.MemberModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LifecycleOwner through mLifecycleRegistry, which onCreate creates and onDestroy
 * marks DESTROYED; getLifecycle is passed to UserNetWork for linkage-bind requests. The activity
 * also serves as the click listener for every row and button that onCreate wires up.
 */
public class EditChildDeviceActivity extends BaseActivity implements View.OnClickListener, LifecycleOwner {

    // 操作模式
    private int mType = 1;
    private ImageView iconIV;
    private TextView nameTV;
    private TextView areaTV;
    private TextView infoTV;
    private TextView sceneTV;
    private TextView linkageTV;
    private TextView lockTV;
    private TextView unlockTV;
    /**
     * Adapter of the open linkage dialog. distribute and handler case 6 call notifyDataSetChanged
     * on it, and both run after a bind started from this adapter. The long-press path nulls it
     * before switching to another terminal.
     */
    TerminalAdapter terminalAdapter;
    /**
     * Title of the linkage dialog, kept as a field so TerminalAdapter can replace its text with
     * the long-press hint once a star row is bound.
     */
    TextView titleTV;
    /**
     * Holds the linkage or scene-action dialog, which are the two bottom sheets not kept in
     * locals, so onDestroy and the long-press handler can dismiss it.
     */
    private Dialog mDialog;
    /**
     * Series id that nearly every branch tests. It is taken from nodeModel.SeriesId.Id and then
     * overridden by terminalModel.Sid when the terminal already has a non-empty Id.
     */
    private int sid = 0;
    /**
     * Comes from args5 in modes 4 and 5, or from the terminal when a saved slot is edited. A
     * non-zero value with sid 35, or any value with sid 15, selects the infrared icons, defaults
     * and commands.
     */
    private int deviceType = 0;
    /**
     * Slot number sent as No. It stays -1 when args3 is absent and no free slot is derived; then
     * the node's own picture, name and place are edited and every control button is hidden.
     */
    private int mPosition = -1;
    // 选择的设备图标
    private String devIcon = "0";
    /**
     * devName and devArea must both be non-empty, together with devIcon, or every save method
     * sends nothing.
     */
    private String devName;
    private String devArea;
    /**
     * Alarm text, used only for sid 12. appRFTerminalAdd refuses to save while it is empty.
     */
    private String info = "";
    /**
     * String "0" or "1" set for sids 34 and 35, from the node Mode ("light" gives "0") or from the
     * terminal's VoiceType. With "0" and deviceType 0, sid 35 follows the switch-series branches;
     * with "1" it follows the curtain branches.
     */
    private String voiceType = "0";
    /**
     * Link label of this terminal. It starts as the node UniqId or terminal NodeQrode and becomes
     * "NodeQrode:No" in onCreate; for example, node "N1" in slot 3 gives "N1:3". TerminalAdapter
     * sends it as LinkageId.
     */
    private String linkageId = "";
    private String tempId = "";
    private String sceneId = "";
    private String sceneName = "";
    private NodeModel nodeModel;
    private TerminalModel terminalModel;
    /**
     * Other users of the current application, appended by handler case 12 (the logged-in user is
     * skipped) and read by showShareDialog.
     */
    private List<MemberModel> memberModels;
    /**
     * Direction of the last linkage checkbox toggle, true for bind. distribute and handler case 6
     * read it to adjust linknum, local lists and the toast text.
     */
    private boolean bindState = false;
    private boolean finishFlag = false;
    private String lockId = "";
    private String lockActionId = "";
    private String unlockActionId = "";
    private String lockSceneId = "";
    private String unlockSceneId = "";
    /**
     * Lock-scene slot being edited: 0 when the unlock row was tapped, 1 for the lock row.
     * lockSceneAdd sends it, and SceneAdapter and handler case 11 read it to pick which ids and
     * label to change.
     */
    private int action = 0;
    /**
     * Number of terminals whose LinkageTid equals this terminal's label. getLinkNum seeds it and
     * distribute adjusts it. When a row is unchecked, TerminalAdapter reads it to decide whether
     * to unbind that row or this terminal itself.
     */
    private int linknum = 0;
    private SceneAdapter sceneAdapter;

    /**
     * Terminal ids already used by scene linkage, refilled by handler case 14. Rows with these ids
     * lose both selection controls and refuse clicks.
     */
    private List<String> stids;
    /**
     * Ids of users that already share the lock, refilled by handler case 13. showShareDialog marks
     * those members as already shared.
     */
    private List<String> userIds;
    /**
     * tids and nodes are rebuilt from every linked terminal each time the linkage dialog opens. A
     * row click adds to them, and an unbind reply in case 6 removes from them.
     */
    private List<String> tids;
    private List<String> nodes;
    private RelativeLayout relativeLayout;
    /**
     * String of the form "brand&model" from args6, split at its first '&'; for example, "B&M1"
     * gives BrandCn "B" and Model "M1".
     */
    private String model;
    private LifecycleRegistry mLifecycleRegistry;


    /**
     * Created by the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it runs on the main looper and its branches may touch views. Each branch casts
     * msg.obj to the reply JSON string and keys on msg.what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            switch (msg.what) {
                // Code -1 carries no reply, so only a generic failure toast is shown.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0: // 编辑基础设备信息
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage1-->" + result);
                    // Any non-zero status shows the server message and returns, leaving the screen
                    // open so the user can retry.
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // Only picture, name and place are copied into the existing nodeModel. The
                    // caller therefore gets back its own node object with the three edited fields
                    // updated.
                    NodeModel updateNodeModel = JsonUtil.parseDataObject(result, "ApplicationNode", new TypeToken<NodeModel>() {
                    });
                    if (updateNodeModel != null) {
                        LogUtil.i("EditChildDeviceActivity/handleMessage-->" + nodeModel);
                        nodeModel.Picture = updateNodeModel.Picture;
                        nodeModel.NodeName = updateNodeModel.NodeName;
                        nodeModel.ApplicationPlaceId = updateNodeModel.ApplicationPlaceId;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("args1", nodeModel);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 1:
                case 2:
                case 3:
                // Replies to the ordinary add (1), edit (2), RF add (3) and infrared add (4)
                // requests share one path. Nothing happens when the reply has no
                // ApplicationTerminal object.
                case 4: // 添加, 编辑设备
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage2-->" + (String) msg.obj);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    TerminalModel terminalModel = JsonUtil.parseDataObject(result, "ApplicationTerminal", new TypeToken<TerminalModel>() {
                    });
                    if (terminalModel != null) {
                        // The returned terminal is flagged with delState before it goes back to
                        // the caller. isRefresh and the code-17 LocalEvent signal that place data
                        // should be reloaded.
                        terminalModel.delState = true;
                        MainApplication.getInstance().isRefresh = true;
                        LocalEvent event = new LocalEvent();
                        event.code = 17;
                        EventBus.getDefault().post(event);
                        Intent intent1 = new Intent();
                        // args1 reports the operation: 2 when this screen started with a terminal
                        // that already had an Id, 1 otherwise. For example, adding to an empty
                        // slot in mode 2 with no args4 leaves terminalModel null, so args1 is 1.
                        if (EditChildDeviceActivity.this.terminalModel == null)
                            intent1.putExtra("args1", 1);
                        else
                            intent1.putExtra("args1", !TextUtils.isEmpty(EditChildDeviceActivity.this.terminalModel.Id) ? 2 : 1);
                        intent1.putExtra("args2", terminalModel);
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                    break;
                case 5: // 情景面板绑定
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage6-->" + (String) msg.obj);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // An empty sceneName is treated as an unbind and gets its own toast. The label
                    // is always set to sceneName, so an unbind clears it.
                    if (TextUtils.isEmpty(sceneName))
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "情景面板解绑成功");
                    sceneTV.setText(sceneName);
                    break;
                case 6: // 设备绑定开关
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage7-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    TerminalModel terminalModel1 = JsonUtil.parseDataObject(result, "ApplicationTerminal", new TypeToken<TerminalModel>() {
                    });
                    if (terminalModel1 != null) {
                        // On unbind the terminal leaves tids. On bind, a non-empty LinkageTid from
                        // the server is copied into this screen's terminal, so later rows compare
                        // against the new label.
                        if (!bindState) {
                            if (tids.contains(terminalModel1.Id)) {
                                tids.remove(terminalModel1.Id);
                            }
                        } else {
                            if (!terminalModel1.LinkageTid.equals(""))
                                EditChildDeviceActivity.this.terminalModel.LinkageTid = terminalModel1.LinkageTid;
                        }
                        // Every copy of that terminal in the global place lists receives the
                        // server's LinkageTid, so other screens see the change. On unbind its node
                        // also leaves nodes.
                        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                            List<TerminalModel> terminalModels = placeModel.Terminal;
                            if (terminalModels != null) {
                                for (TerminalModel tm : terminalModels) {
                                    if (tm.Id.equals(terminalModel1.Id)) {
                                        tm.LinkageTid = terminalModel1.LinkageTid;
                                        if (!bindState) {
                                            if (nodes.contains(tm.NodeQrode))
                                                nodes.remove(tm.NodeQrode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // When finishFlag is set, the adapter refresh and toast are skipped.
                    if (finishFlag) {
                        return;
                    }
                    terminalAdapter.notifyDataSetChanged();
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, bindState ? "设备绑定成功" : "设备解绑成功");
                    break;
                case 7: // 获取智能门锁
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage8-->" + result);
                    // Like the other lock branches (codes 10 to 13), this one treats only status 1
                    // as failure; any other status goes on to parse data.
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = object.getJSONArray("LockMainInfo");
                        // Each lock whose node_qr_code equals this terminal's NodeQrode sets
                        // lockId and triggers the scene-action, user-list and shared-user queries
                        // (codes 10, 12 and 13). With several matches, the last match's id remains
                        // in lockId.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject lock = array.getJSONObject(i);
                            if (lock != null && lock.optString("node_qr_code").equals(EditChildDeviceActivity.this.terminalModel.NodeQrode)) {
                                lockId = lock.optString("Id");
                                LogUtil.i("EditChildDeviceActivity/handleMessage-->" + lockId);
                                lockSceneQuery();
                                appUserQuery();
                                getAppusers();
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.i("EditChildDeviceActivity/handleMessage-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 8: // 添加用户
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage9-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "分享成功");
                    break;
                case 9: // 智能门锁添加情景动作
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage10-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // The actions are queried again so the lock and unlock ids and labels come
                    // from the server rather than from the local add.
                    lockSceneQuery();
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "设置成功");
                    break;
                case 10: // 获取智能门锁情景动作
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage11-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = object.getJSONArray("LockAction");
                        // Action 0 fills the unlock ids and label, and Action 1 fills the lock
                        // ones. An action whose SceneId is missing from
                        // MainApplication.sceneModels changes nothing. The local action declared
                        // here hides the activity field.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject actionO = array.getJSONObject(i);
                            if (actionO != null) {
                                String actionId = actionO.optString("Id");
                                String id = actionO.optString("SceneId");
                                int action = actionO.optInt("Action");
                                for (SceneModel sceneModel : MainApplication.getInstance().sceneModels) {
                                    if (sceneModel.Id.equals(id)) {
                                        if (action == 0) {
                                            unlockActionId = actionId;
                                            unlockSceneId = id;
                                            unlockTV.setText(sceneModel.SceneName);
                                        }
                                        if (action == 1) {
                                            lockActionId = actionId;
                                            lockSceneId = id;
                                            lockTV.setText(sceneModel.SceneName);
                                        }
                                    }
                                }
                            }
                        }
                        if (sceneAdapter != null)
                            sceneAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        LogUtil.i("EditChildDeviceActivity/handleMessage-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 11: // 删除智能门锁情景动作
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage12-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // The field action, set when the dialog opened, decides which slot is cleared.
                    // The reply is checked only for status 1.
                    if (action == 0) {
                        unlockSceneId = "";
                        unlockActionId = "";
                        unlockTV.setText("");
                    }
                    if (action == 1) {
                        lockSceneId = "";
                        lockActionId = "";
                        lockTV.setText("");
                    }
                    break;
                case 12:
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage13-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    List<MemberModel> userList = JsonUtil.parseDataObject(result, "ApplicationUser", new TypeToken<List<MemberModel>>() {
                    });
                    // The list is created on first use, and entries are appended to whatever
                    // memberModels already holds.
                    if (memberModels == null)
                        memberModels = new ArrayList<>();
                    if (userList != null) {
                        for (MemberModel model : userList) {
                            // The logged-in user is skipped, so the share dialog never lists the
                            // account doing the sharing.
                            if (model.UserId.equals(MainApplication.getInstance().getUserInfo().uid))
                                continue;
                            memberModels.add(model);
                        }
                    }
                    break;
                case 13:
                    // userIds is cleared before the status check, so a failed reply leaves it
                    // empty and showShareDialog then marks no member as shared.
                    userIds.clear();
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage14-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = object.getJSONArray("LockAppUser");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject lock = array.getJSONObject(i);
                            if (lock != null) {
                                userIds.add(lock.optString("UserId"));
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.i("EditChildDeviceActivity/handleMessage-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 14: // 查询场景联动设备
                    result = (String) msg.obj;
                    LogUtil.i("EditChildDeviceActivity/handleMessage15-->" + (String) msg.obj);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    // stids is cleared only after a successful status, so a failed query keeps the
                    // previous scene-linked ids.
                    stids.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = object.getJSONArray("AppTerminalId");
                        for (int i = 0; i < array.length(); i++) {
                            String res = array.getString(i);
                            stids.add(res);
                        }
                    } catch (JSONException e) {
                        LogUtil.i("EditChildDeviceActivity/handleMessage-->" + e.getMessage());
                        e.printStackTrace();
                    }


                // Case 14 has no break and runs into default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * 设备控制
     */
    private void appArcControl(String data5, String data6) {
        // Sends a two-part command for an infrared terminal. When the terminal has no Id yet,
        // BrandCn and Model are split from model so an unsaved device can still be driven. Online
        // it posts the fields and only logs the reply; offline it broadcasts cmdType 96 JSON to
        // the socket SEND_DATA action.
        LogUtil.i("EditChildDeviceActivity/appArcControl-->" + terminalModel.Id);
        LogUtil.i("EditChildDeviceActivity/appArcControl-->" + terminalModel.Qrode);
        LogUtil.i("EditChildDeviceActivity/appArcControl-->" + terminalModel.NodeQrode);
        LogUtil.i("EditChildDeviceActivity/appArcControl-->" + data5);
        LogUtil.i("EditChildDeviceActivity/appArcControl-->" + data6);
        if (TextUtils.isEmpty(terminalModel.Id)) {
            terminalModel.Id = "";
            terminalModel.BrandCn = model.substring(0, model.indexOf("&"));
            terminalModel.Model = model.substring(model.indexOf("&") + 1, model.length());
        }
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("Atid", terminalModel.Id)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("FiveB", data5)
                    .add("SevenB", data6)
                    .build();
            Request request = new Request.Builder()
                    .url(URLSet.url_ir_AppArcControl)
                    .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                    .post(body)
                    .build();
            MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i("EditChildDeviceActivity/onFailure-->" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.i("EditChildDeviceActivity/onResponse-->" + response.protocol() + "/" + response.code() + "/" + response.message());
                    LogUtil.i("EditChildDeviceActivity/onResponse-->" + response.body().string());
                }
            });
        } else {
            ControlAirData data = new ControlAirData();
            data.cmdType = "96";
            data.tid = terminalModel.Id;
            data.node = terminalModel.NodeQrode;
            data.fiveB = data5;
            // Offline, only the part after the comma is sent; for example, "on_off,01" gives
            // sevenB "01". The string must contain a comma or indexing [1] throws.
            data.sevenB = data6.split(",")[1];
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * 情景面板绑定
     */
    private void appBindScenePanel(String Id, String gateway, String node, String SceneId, int SceneNum, int State) {
        // Posts with code 5, so handler case 5 shows the bind or unbind outcome and updates
        // sceneTV.
        LogUtil.i("EditChildDeviceActivity/appBindScenePanel-->" + Id);
        LogUtil.i("EditChildDeviceActivity/appBindScenePanel-->" + gateway);
        LogUtil.i("EditChildDeviceActivity/appBindScenePanel-->" + node);
        LogUtil.i("EditChildDeviceActivity/appBindScenePanel-->" + SceneId);
        LogUtil.i("EditChildDeviceActivity/appBindScenePanel-->" + SceneNum);
        LogUtil.i("EditChildDeviceActivity/appBindScenePanel-->" + State);

        FormBody body = new FormBody.Builder()
                .add("Id", Id)
                .add("GatewayMac", gateway)
                .add("SceneMac", node)
                .add("SceneId", SceneId)
                .add("SceneNum", String.valueOf(SceneNum))
                .add("State", String.valueOf(State))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_appscene_AppBindScenePanel, mHandler, 5);
    }

    /**
     * 窗帘控制
     */
    private void appCurtainControl(String gateway, String node, String order, String data, String tid, String sid) {
        // An empty gateway is sent as "0". Online posts use code 21, which has no case in
        // mHandler, so the handler ignores that reply.
        gateway = TextUtils.isEmpty(gateway) ? "0" : gateway;
        LogUtil.i("EditChildDeviceActivity/appCurtainControl-->" + gateway);
        LogUtil.i("EditChildDeviceActivity/appCurtainControl-->" + node);
        LogUtil.i("EditChildDeviceActivity/appCurtainControl-->" + order);
        LogUtil.i("EditChildDeviceActivity/appCurtainControl-->" + data);
        LogUtil.i("EditChildDeviceActivity/appCurtainControl-->" + sid);
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", gateway)
                    .add("NodeQrCode", node)
                    .add("Cmd", order)
                    .add("Percent", data)
                    .add("TerminalId", tid)
                    .add("Sid", sid)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_smartcontrol_AppCurtainControl, mHandler, 21);
        } else {
            LogUtil.d("on sendBroadcast");
            ControlData data1 = new ControlData();
            data1.mode = 0;
            data1.gateway = gateway;
            data1.node = node;
            data1.cmdType = "77";
            data1.cmd = order;
            // The offline sn depends on the numeric order: below 20 gives "1", otherwise "2". For
            // example, order "21" gives sn "2", and order "2" gives sn "1". A non-numeric order
            // throws here.
            data1.sn = Integer.valueOf(order) < 20 ? "1" : "2";
            data1.percent = data;
            data1.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data1));
            sendBroadcast(intent);
        }
    }

    /**
     * 添加红外电器
     */
    private void appIrDeviceAdd() {
        // Every value must be non-empty, including the current application id; otherwise the user
        // is asked to choose the area again. BrandCn and Model are split from model at its first
        // '&'.
        String id = MainApplication.getInstance().currentAppId;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(devIcon) && !TextUtils.isEmpty(devName) && !TextUtils.isEmpty(devArea)) {
            FormBody body = new FormBody.Builder()
                    .add("DeviceType", String.valueOf(deviceType))
                    .add("ApplicationId", id)
                    .add("ApplicationNodeId", nodeModel.Id)
                    .add("No", String.valueOf(mPosition))
                    .add("Name", devName)
                    .add("Picture1", devIcon)
                    .add("Picture2", devIcon)
                    .add("ApplicationGatewayId", nodeModel.ApplicationGatewayId)
                    .add("AreaId", devArea)
                    .add("BrandCn", model.substring(0, model.indexOf("&")))
                    .add("Model", model.substring(model.indexOf("&") + 1, model.length()))
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_ir_AppIrDeviceAdd, mHandler, 4);
        } else
            ToastUtil.showCenterToast(this, "请重新选择区域");
    }

    /**
     * 灯泡控制
     */
    private void appLampControl(String gateway, String node, String no, String onOff, String percentage, String rgb, String id) {
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + gateway);
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + node);
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + no);
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + onOff);
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + percentage);
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + rgb);
        LogUtil.i("EditChildDeviceActivity/appLampControl-->" + gateway);
        // The sid rewrites the slot or colour before sending. For sid 7, an empty rgb becomes
        // "00FF7D". Sids 8, 29 and 37 always send slot "2". Sids 9 and 30 keep "1" and turn any
        // other slot into "3"; for example, No "2" is sent as "3".
        if (sid == 7 && TextUtils.isEmpty(rgb)) {
            rgb = "00FF7D";
        } else if (sid == 8 || sid == 29 || sid == 37) {
            no = "2";
        } else if (sid == 9 || sid == 30) {
            no = no.equals("1") ? "1" : "3";
        }
        // The same cmdType "62" is used online and offline. Online posts use code 21, which
        // mHandler does not handle.
        String cmdType = "62";

        try {
            // The try block catches any exception from building or sending the command, so a
            // failed command only prints a stack trace.
            if (MainApplication.getInstance().onlineControl) {
                FormBody body = new FormBody.Builder()
                        .add("QrCode", gateway)
                        .add("NodeQrCode", node)
                        .add("Sn", no)
                        .add("TerminalId", id)
                        .add("CmdType", cmdType)
                        .add("Cmd", onOff)
                        .add("Delayed", "00:00:00")
                        .add("Percent", percentage)
                        .add("Rgb", rgb)
                        .build();
                OkHttpManager.getInstance().post(body, URLSet.url_smartcontrol_AppLampControl, mHandler, 21);
            } else {
                ControlData data1 = new ControlData();
                data1.mode = 1;
                data1.gateway = gateway;
                data1.node = node;
                data1.cmdType = cmdType;
                data1.cmd = onOff;
                data1.sn = no;
                data1.percent = percentage;
                data1.rgb = rgb;
                Intent intent = new Intent();
                intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
                intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data1));
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加设备(射频)
     */
    private void appRFTerminalAdd() {
        LogUtil.i("EditChildDeviceActivity/appRFTerminalAdd-->" + nodeModel);
        LogUtil.i("EditChildDeviceActivity/appRFTerminalAdd-->" + devIcon);
        LogUtil.i("EditChildDeviceActivity/appRFTerminalAdd-->" + devName);
        LogUtil.i("EditChildDeviceActivity/appRFTerminalAdd-->" + devArea);
        LogUtil.i("EditChildDeviceActivity/appRFTerminalAdd-->" + mPosition);
        LogUtil.i("EditChildDeviceActivity/appRFTerminalAdd-->" + info);
        // Nothing is sent while icon, name or area is empty. Once those are set, an empty alarm
        // text gets a toast instead. The reply comes back as code 3.
        if (!TextUtils.isEmpty(devIcon) && !TextUtils.isEmpty(devName) && !TextUtils.isEmpty(devArea)) {
            if (TextUtils.isEmpty(info)) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请填写报警信息");
                return;
            }
            FormBody body = new FormBody.Builder()
                    .add("agid", nodeModel.ApplicationGatewayId)
                    .add("anid", nodeModel.Id)
                    .add("No", String.valueOf(mPosition))
                    .add("Name", devName)
                    .add("PicName1", devIcon)
                    .add("PicName2", devIcon)
                    .add("AreaId", devArea)
                    .add("Info", info)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppRFTerminalAdd, mHandler, 3);
        }
    }

    /**
     * 查询场景联动设备
     */
    private void appSceneLinkageTerminalQuery() {
        // Without a current application id no query is made, and stids keeps its previous
        // contents.
        String id = MainApplication.getInstance().currentAppId;
        if (TextUtils.isEmpty(id))
            return;
        LogUtil.i("EditChildDeviceActivity/appSceneLinkageTerminalQuery-->" + id);
        FormBody body = new FormBody.Builder()
                .add("AppId", id)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_application_AppSceneLinkageTerminalQuery, mHandler, 14);
    }

    /**
     * 智能插座控制
     */
    private void appSocketControl(String gateway, String node, String cmd, String tid) {
        LogUtil.i("EditChildDeviceActivity/appSocketControl-->" + cmd);
        // Online posts use code 21, which mHandler ignores. Offline it broadcasts cmdType 74 for
        // slot "1" with empty percent and rgb.
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", gateway)
                    .add("NodeQrCode", node)
                    .add("Cmd", cmd)
                    .add("TerminalId", tid)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_smartcontrol_AppSocketControl, mHandler, 21);
        } else {
            ControlData data = new ControlData();
            data.mode = 0;
            data.gateway = gateway;
            data.node = node;
            data.cmdType = "74";
            data.cmd = cmd;
            data.sn = "1";
            data.percent = "";
            data.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * 用户查询
     */
    private void appUserQuery() {
        // No request is sent without a current application id. The reply in case 12 appends
        // members for the share dialog.
        String id = MainApplication.getInstance().currentAppId;
        LogUtil.i("EditChildDeviceActivity/appUserQuery-->" + id);
        if (TextUtils.isEmpty(id))
            return;
        FormBody body = new FormBody.Builder()
                .add("ApplicationId", id)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_right_AppUserQuery, mHandler, 12);
    }

    /**
     * 编辑终端设备（基础设备）
     */
    private void applicationNodeEdit(String id, String qrcode, String appId, String agId) {
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + id);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + qrcode);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + appId);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + agId);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + devArea);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + devName);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + devIcon);
        LogUtil.i("EditChildDeviceActivity/applicationNodeEdit-->" + sid);
        // MaxNum is sent unchanged from nodeModel. The reply in case 0 copies the edited fields
        // back and finishes with the node as the result.
        if (!TextUtils.isEmpty(devIcon) && !TextUtils.isEmpty(devName) && !TextUtils.isEmpty(devArea)) {
            FormBody body = new FormBody.Builder()
                    .add("Id", id)
                    .add("UniqId", qrcode)
                    .add("ApplicationId", appId)
                    .add("ApplicationGatewayId", agId)
                    .add("PlaceId", devArea)
                    .add("Name", devName)
                    .add("Picture", devIcon)
                    .add("MaxNum", String.valueOf(nodeModel.MaxNum))
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationNodeEdit, mHandler, 0);
        }

    }

    /**
     * 添加设备
     */
    private void applicationTerminalAdd() {
        LogUtil.i("EditChildDeviceActivity/applicationTerminalAdd-->" + nodeModel);
        if (!TextUtils.isEmpty(devIcon) && !TextUtils.isEmpty(devName) && !TextUtils.isEmpty(devArea)) {
            // The slot is rewritten by the node's series in the same way as appLampControl, so for
            // series 9 or 30 slot 2 is stored as 3.
            int no = mPosition;
            if (nodeModel.SeriesId.Id == 8 || nodeModel.SeriesId.Id == 29 || nodeModel.SeriesId.Id == 37)
                no = 2;
            else if (nodeModel.SeriesId.Id == 9 || nodeModel.SeriesId.Id == 30)
                no = mPosition == 1 ? 1 : 3;
            // linkageId is kept only when some terminal in the global place lists already has that
            // exact LinkageTid; otherwise an empty link is sent. For example, if linkageId is
            // "N1:2" and no terminal carries "N1:2", LinkageTid goes out as "".
            String id = linkageId;
            linkageId = "";
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                List<TerminalModel> terminalModels = placeModel.Terminal;
                if (terminalModels != null) {
                    for (TerminalModel tm : terminalModels) {
                        if (tm.LinkageTid.equals(id)) {
                            linkageId = tm.LinkageTid;
                            break;
                        }
                    }
                }
            }
            LogUtil.i("EditChildDeviceActivity/applicataionTerminalAdd-->" + nodeModel.Id);
            LogUtil.i("EditChildDeviceActivity/applicationTerminalAdd-->" + nodeModel.ApplicationId);
            LogUtil.i("EditChildDeviceActivity/applicationTerminalAdd-->" + linkageId);
            LogUtil.i("EditChildDeviceActivity/applicationTerminalAdd-->" + no);

            FormBody body = new FormBody.Builder()
                    .add("ApplicationNodeId", nodeModel.Id)
                    .add("ApplicationId", nodeModel.ApplicationId)
                    .add("No", String.valueOf(no))
                    .add("Name", devName)
                    .add("Picture1", devIcon)
                    .add("Picture2", devIcon)
                    .add("ApplicationGatewayId", nodeModel.ApplicationGatewayId)
                    .add("AreaId", devArea)
                    .add("State", "0")
                    .add("RelationScene", "0")
                    .add("VoiceType", voiceType)
                    .add("LinkageTid", linkageId)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationTerminalAdd, mHandler, 1);
        }
    }

    /**
     * 编辑设备
     */
    private void applicationTerminalEdit() {
        LogUtil.i("EditChildDeviceActivity/applicationTerminalEdit-->" + terminalModel);
        LogUtil.i("EditChildDeviceActivity/applicationTerminalEdit-->" + linkageId);
        if (!TextUtils.isEmpty(devIcon) && !TextUtils.isEmpty(devName) && !TextUtils.isEmpty(devArea)) {
            // Uses the same slot rewrite as applicationTerminalAdd, but keyed on the terminal's
            // own Sid.
            int no = mPosition;
            if (terminalModel.Sid == 8 || terminalModel.Sid == 29 || terminalModel.Sid == 37) {
                no = 2;
            } else if (terminalModel.Sid == 9 || terminalModel.Sid == 30) {
                no = mPosition == 1 ? 1 : 3;
            }

            // Sends the terminal's current State and LinkageTid rather than linkageId, so saving
            // here does not change linkage.
            FormBody body = new FormBody.Builder()
                    .add("Id", terminalModel.Id)
                    .add("ApplicationNodeId", terminalModel.ApplicationNodeId)
                    .add("ApplicationId", terminalModel.ApplicationId)
                    .add("No", String.valueOf(no))
                    .add("Name", devName)
                    .add("Picture1", devIcon)
                    .add("Picture2", devIcon)
                    .add("ApplicationGatewayId", terminalModel.ApplicationGatewayId)
                    .add("AreaId", devArea)
                    .add("State", String.valueOf(terminalModel.State))
                    .add("Info", info)
                    .add("RelationScene", "0")
                    .add("VoiceType", voiceType)
                    .add("LinkageTid", terminalModel.LinkageTid)
                    .build();
            LogUtil.d("state===" + terminalModel.State);
            OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationTerminalEdit, mHandler, 2);

        }

    }

    /**
     * 设备绑定开关
     */
    private void applicationTerminalLinkageBind(String id, String linkageTid, String State) {
        LogUtil.i("EditChildDeviceActivity/applicationTerminalLinkageBind-->" + id);
        LogUtil.i("EditChildDeviceActivity/applicationTerminalLinkageBind-->" + linkageTid);
        LogUtil.i("EditChildDeviceActivity/applicationTerminalLinkageBind-->" + State);
        // Posts with code 6, which handler case 6 uses to update tids, nodes and the global
        // terminal lists.
        FormBody body = new FormBody.Builder()
                .add("Tid", id)
                .add("LinkageId", linkageTid)
                .add("State", State)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationTerminalLinkageBind, mHandler, 6);
    }

    private void applicationTerminalLinkageBind_New(String id, String linkageTid, String state) {
        FormBody body = new FormBody.Builder()
                .add("Tid", id)
                .add("LinkageId", linkageTid)
                .add("State", state)
                .build();

        // Sends through UserNetWork with this activity's lifecycle provider instead of mHandler.
        // Data goes to distribute, and errors only show a network toast.
        new UserNetWork().postData(this::getLifecycle, URLSet.url_application_ApplicationTerminalLinkageBind, body, new Observer<HttpData>() {
            @Override
            public void onError(Throwable e) {
                LogUtil.d("e==" + e.getMessage());
                ToastUtil.showCenterToast(EditChildDeviceActivity.this, "网络异常");
            }

            @Override
            public void onNext(HttpData s) {
                distribute(s);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });

    }

    private void distribute(HttpData response) {


        // A non-zero status shows the data object's string form and stops, leaving linknum and
        // every LinkageTid unchanged.
        if (response.getStatus() != 0) {
            ToastUtil.showCenterToast(this, response.getData().toString());
            return;
        }

        // ex is the terminal the server just bound or unbound. currentLabel is its "NodeQrode:No"
        // label, and label is this screen's own label.
        TerminalModel ex = response.getData().getApplicationTerminal();

        String currentLabel = ex.NodeQrode + ":" + ex.No;
        String oldLabel = null;

        String label = terminalModel.NodeQrode + ":" + terminalModel.No;

        // linknum follows the toggle direction before any reset; for example, it goes from 2 to 3
        // on a bind and from 2 to 1 on an unbind.
        if (bindState) {
            linknum++;
        } else {
            linknum--;
        }

        boolean flag = false;

        // When the server changed this terminal itself, its LinkageTid is copied and remembered as
        // oldLabel. An empty value means it is no longer linked, so linknum restarts at 0.
        if (terminalModel.Id.equals(ex.Id)) {
            oldLabel = ex.LinkageTid;
            terminalModel.LinkageTid = oldLabel;
            if (ex.LinkageTid.equals("")) {
                linknum = 0;
            }
        }
        LogUtil.d(terminalModel.toString() + "---" + bindState);
        // On a bind, when this terminal is unlinked or already its own main switch, it becomes the
        // main switch: LinkageTid is set to its own label, and linknum gains one more when it was
        // unlinked. The flag then pushes that label into the global lists.
        if ((terminalModel.LinkageTid.equals(label) || terminalModel.LinkageTid.equals(""))
                && bindState) {
            LogUtil.d("jin  ru  if");
            flag = true;
            if (terminalModel.LinkageTid.equals("") && bindState) {
                linknum++;
            }
            terminalModel.LinkageTid = terminalModel.NodeQrode + ":" + terminalModel.No;

        }

        // Every global copy is updated. When this terminal was the changed one, terminals still
        // pointing at ex's label are moved to oldLabel, and ex's copies take the server's
        // LinkageTid.
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            List<TerminalModel> terminalModels = placeModel.Terminal;
            if (terminalModels != null) {
                for (TerminalModel tm : terminalModels) {
                    if (flag)
                        if (tm.Id.equals(terminalModel.Id)) {
                            tm.LinkageTid = terminalModel.LinkageTid;
                        }
                    if (oldLabel != null && tm.LinkageTid.equals(currentLabel)) {
                        tm.LinkageTid = oldLabel;
                    }
                    if (tm.Id.equals(ex.Id)) {
                        tm.LinkageTid = ex.LinkageTid;
                    }
                }
            }
        }

        LogUtil.d("linknum===" + linknum);

        terminalAdapter.notifyDataSetChanged();
        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, bindState ? "设备绑定成功" : "设备解绑成功");
    }

    /**
     * 添加分享用户
     */
    private void doorUserAdd(String Uid) {
        // Requires a logged-in uid; an empty application id returns silently. The overload of post
        // without a code is used, so no handler branch here processes the reply.
        UserInfo userInfo = MainApplication.getInstance().getUserInfo();
        String appid = MainApplication.getInstance().currentAppId;
        LogUtil.i("EditChildDeviceActivity/doorUserAdd-->" + appid);
        if (TextUtils.isEmpty(userInfo.uid)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "未登录，请重新登录");
            return;
        }
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        LogUtil.i("EditChildDeviceActivity/doorUserAdd-->" + Uid);
        LogUtil.i("EditChildDeviceActivity/doorUserAdd-->" + userInfo);
        FormBody body = new FormBody.Builder()
                .add("Uid", userInfo.uid)
                .add("ApplicationId", appid)
                .add("Mac", Uid)
                .add("Newphone", userInfo.phonenum)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_door_DoorUserAdd, mHandler);
    }


    /**
     * 获取门锁信息
     */
    private void getAppLock(String appid, String qrcode) {
        LogUtil.i("EditChildDeviceActivity/getAppLock-->" + appid);
        LogUtil.i("EditChildDeviceActivity/getAppLock-->" + qrcode);
        // Both ids must be non-empty. The reply in case 7 finds the lock id and starts the
        // follow-up lock queries.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(qrcode))
            return;
        FormBody body = new FormBody.Builder()
                .add("appid", appid)
                .add("qrcode", qrcode)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_GetAppLock, mHandler, 7);
    }

    /**
     * 获取获取用户信息
     */
    private void getAppusers() {
        LogUtil.i("EditChildDeviceActivity/getAppusers-->" + lockId);
        // Sends the current lockId, which stays empty until case 7 has matched a lock. The reply
        // refills userIds in case 13.
        FormBody body = new FormBody.Builder()
                .add("lockid", lockId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_GetAppusers, mHandler, 13);
    }

    private void getLinkNum() {
        // Counts every terminal in the global place lists whose LinkageTid equals this terminal's
        // label, including this terminal itself, and adds that to linknum. onCreate calls it only
        // when this terminal is its own main switch.
        String label = terminalModel.NodeQrode + ":" + terminalModel.No;

        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            List<TerminalModel> terminalModels = placeModel.Terminal;
            if (terminalModels != null) {
                for (TerminalModel tm : terminalModels) {
                    if (tm.LinkageTid.equals(label))
                        linknum++;
                }
            }
        }
        LogUtil.d("init==" + linknum);
    }

    /**
     * 设备控制
     */
    private void irControl(String deviceType, int power) {
        LogUtil.i("EditChildDeviceActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("EditChildDeviceActivity/irControl-->" + deviceType);
        LogUtil.i("EditChildDeviceActivity/irControl-->" + power);
        // An unsaved terminal takes DeviceType from the activity and BrandCn and Model from model,
        // so control works before the first save.
        if (TextUtils.isEmpty(terminalModel.Id)) {
            terminalModel.Id = "";
            terminalModel.DeviceType = this.deviceType;
            terminalModel.BrandCn = model.substring(0, model.indexOf("&"));
            terminalModel.Model = model.substring(model.indexOf("&") + 1, model.length());
        }
        // Online posts use the overload of post without a code, so no mHandler branch processes
        // the reply.
        if (MainApplication.getInstance().onlineControl) {
            FormBody body = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", deviceType)
                    .add("KeyFlag", String.valueOf(power))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_ir_IrControl, mHandler);
        } else {
            // Offline it broadcasts cmdType 97 with the key string and the power flag as text.
            ControlNonAirData data = new ControlNonAirData();
            data.cmdType = "97";
            data.tid = terminalModel.Id;
            data.node = terminalModel.NodeQrode;
            data.key = deviceType;
            data.flag = String.valueOf(power);
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(data));
            sendBroadcast(intent);
        }
    }

    /**
     * 智能门锁添加情景动作
     */
    private void lockSceneAdd(String id) {
        LogUtil.i("EditChildDeviceActivity/lockSceneAdd-->" + id);
        // Sends the current action slot with the chosen scene. The reply in case 9 re-queries so
        // both slot labels are refreshed.
        FormBody body = new FormBody.Builder()
                .add("LockId", lockId)
                .add("SceneId", id)
                .add("Action", String.valueOf(action))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_LockSceneAdd, mHandler, 9);
    }

    /**
     * 获取智能门锁情景动作
     */
    private void lockSceneQuery() {
        LogUtil.i("EditChildDeviceActivity/lockSceneQuery-->" + lockId);
        FormBody body = new FormBody.Builder()
                .add("LockId", lockId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_LockSceneQuery, mHandler, 10);
    }

    /**
     * 弹出情景面板对话框
     */
    private void showBindSceneDialog() {
        mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_scene_dialog_lin, null);
        TextView titleTV = view.findViewById(R.id.title_tv);
        titleTV.setText("联动情景");
        // Each slot lists every scene except the one held by the other slot, unless that same
        // scene is also this slot's own. For example, with unlock on S1 and lock on S2, the unlock
        // dialog lists everything except S2.
        List<SceneModel> sceneModels1 = new ArrayList<>();
        for (SceneModel sceneModel : MainApplication.getInstance().sceneModels) {
            if (action == 0) {
                if (unlockSceneId.equals(sceneModel.Id))
                    sceneModels1.add(sceneModel);
                else if (lockSceneId.equals(sceneModel.Id))
                    continue;
                else
                    sceneModels1.add(sceneModel);
            } else {
                if (lockSceneId.equals(sceneModel.Id))
                    sceneModels1.add(sceneModel);
                else if (unlockSceneId.equals(sceneModel.Id))
                    continue;
                else
                    sceneModels1.add(sceneModel);
            }
        }
        RecyclerView sceneRV = view.findViewById(R.id.scene_panel_rv);
        // sceneAdapter is kept in a field so handler case 10 can refresh the checks after the
        // server reports the actions.
        sceneAdapter = new SceneAdapter(sceneModels1);
        sceneRV.setAdapter(sceneAdapter);
        sceneRV.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape3));
        sceneRV.addItemDecoration(dividerItemDecoration);
        TextView cancelTV = view.findViewById(R.id.cancel_tv);
        TextView confirmTV = view.findViewById(R.id.confirm_tv);
        // Cancel and confirm are hidden because each row click already sends its request.
        cancelTV.setVisibility(View.INVISIBLE);
        confirmTV.setVisibility(View.INVISIBLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(lp);
        mDialog.show();
    }

    /**
     * 故障报警添加/编辑信息
     */
    private void showEditAlarmInfoDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = cardView.findViewById(R.id.title_tv);
        EditText contentET = cardView.findViewById(R.id.content_et);
        titleTV.setText("报警信息");
        contentET.setHint("请输入报警信息");
        // Input is limited to 16 characters and prefilled with the current text.
        contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        if (!TextUtils.isEmpty(info))
            contentET.setText(info);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cardView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info takes the trimmed text before the empty check. An empty entry therefore
                // clears info but keeps the dialog open and infoTV unchanged.
                String trim = contentET.getText().toString().trim();
                info = trim;
                if (TextUtils.isEmpty(info))
                    return;
                dialog.dismiss();
                infoTV.setText(info);
            }
        });
    }

    /**
     * 编辑设备名称
     */
    private void showEditNameDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = cardView.findViewById(R.id.title_tv);
        EditText contentET = cardView.findViewById(R.id.content_et);
        titleTV.setText("设备名称");
        contentET.setHint("请输入设备名称");
        contentET.setText(devName);
        LogUtil.i("EditChildDeviceActivity/showEditNameDialog-->" + devName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        // Names are limited to 16 characters. The text watcher reacts to nothing.
        contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cardView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty trimmed name is ignored and the dialog stays open. devName changes only
                // on a non-empty confirm.
                String trim = contentET.getText().toString().trim();
                if (TextUtils.isEmpty(trim))
                    return;
                dialog.dismiss();
                devName = trim;
                nameTV.setText(devName);
            }
        });
    }

    /**
     * 联动设备
     */
    private void showLinkageTerminalDialog() {
        mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_scene_dialog_lin, null);
        // stids is created empty if no scene query has filled it, so the adapter's contains checks
        // never meet null.
        if (stids == null)
            stids = new ArrayList<>();
        for (String s :
                stids) {
            LogUtil.i("EditChildDeviceActivity/showLinkageTerminalDialog-->" + s);
        }

        // tids and nodes start over from every terminal that has any LinkageTid, with each id and
        // each node listed once.
        tids = new ArrayList<>();
        nodes = new ArrayList<>();
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            List<TerminalModel> terminalModels = placeModel.Terminal;

            if (terminalModels != null) {
                for (TerminalModel terminalModel1 : terminalModels) {
                    LogUtil.i("EditChildDeviceActivity/showLinkageTerminalDialog-->" + terminalModel1.TerminalName + "/" + terminalModel1.LinkageTid);
                    if (TextUtils.isEmpty(terminalModel1.LinkageTid))
                        continue;
                    if (!tids.contains(terminalModel1.Id))
                        tids.add(terminalModel1.Id);
                    if (!nodes.contains(terminalModel1.NodeQrode))
                        nodes.add(terminalModel1.NodeQrode);
                }
            }
        }
        List<String> placeNames = new ArrayList<>();
        List<TerminalModel> terminalModels1 = new ArrayList<>();
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            List<TerminalModel> terminalModels = placeModel.Terminal;

            if (terminalModels != null) {
                for (TerminalModel tm : terminalModels) {
                    LogUtil.d("设备遍历----------------" + tm.Sid + " name=" + tm.TerminalName);
                    // Only series 8, 9, 10, 11, 29, 30, 31 and 37, plus sid 35 terminals with
                    // VoiceType 0 and DeviceType 0, are candidates.
                    if (tm.Sid != 8 && tm.Sid != 9 && tm.Sid != 10 && tm.Sid != 11 && tm.Sid != 29
                        && tm.Sid != 30&& tm.Sid!=37&&tm.Sid!=31&&!(tm.Sid==35&&tm.VoiceType== 0&&tm.DeviceType==0)) continue;
                    // With a node in hand, only terminals on the same gateway are offered.
                    if(nodeModel != null && !nodeModel.ApplicationGatewayId.equals(tm.ApplicationGatewayId))
                        continue;
                    // Series 8 to 11 and the group 29, 30, 31, 37 plus light-mode 35 are never
                    // mixed: each side drops the other side's terminals.
                    if(sid==8||sid==9||sid==10||sid==11){
                        if(tm.Sid==37||tm.Sid==29||tm.Sid==30||tm.Sid==31||(tm.Sid==35&&tm.VoiceType==0&&tm.DeviceType==0))
                            continue;
                    }
                    if(sid==29||sid==30||sid==37||sid==31||(sid==35&&voiceType.equals("0")&&deviceType==0)){
                        if(tm.Sid==8||tm.Sid==9||tm.Sid==10||tm.Sid==11){
                            LogUtil.d("node-------------"+tm);
                            continue;
                        }
                    }
                    // A main switch, whose LinkageTid is its own label, sees every candidate. A
                    // terminal linked elsewhere sees only terminals sharing its LinkageTid, and an
                    // unlinked one sees every candidate.
                    if (!terminalModel.LinkageTid.equals("")) {
                        String label = terminalModel.NodeQrode + ":" + terminalModel.No;
                        LogUtil.d("tarQrode===" + label + "----" + tm.LinkageTid);
                        if (terminalModel.LinkageTid.equals(label)) {
                            terminalModels1.add(tm);
                            placeNames.add(placeModel.PlaceName);
                        } else if (tm.LinkageTid.equals(terminalModel.LinkageTid)) {
                            terminalModels1.add(tm);
                            placeNames.add(placeModel.PlaceName);

                        }
                    } else {
                        terminalModels1.add(tm);
                        placeNames.add(placeModel.PlaceName);

                    }

                }
            }
        }
        titleTV = view.findViewById(R.id.title_tv);
        titleTV.setText("联动设备");
        RecyclerView placeRV = view.findViewById(R.id.scene_panel_rv);
        // placeNames runs parallel to terminalModels1, so row i shows the name of the place the
        // terminal came from.
        terminalAdapter = new TerminalAdapter(terminalModels1, placeNames);
        placeRV.setAdapter(terminalAdapter);
        placeRV.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape3));
        placeRV.addItemDecoration(dividerItemDecoration);
        TextView cancelTV = view.findViewById(R.id.cancel_tv);
        TextView confirmTV = view.findViewById(R.id.confirm_tv);
        cancelTV.setVisibility(View.INVISIBLE);
        confirmTV.setVisibility(View.INVISIBLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(lp);
        mDialog.show();
    }

    /**
     * Rows show each candidate terminal with its place. A checkbox toggles binding and a star
     * marks the main switch; long-press opens the main switch for editing. Every decision compares
     * "NodeQrode:No" labels with LinkageTid values of the edited terminal and of the row.
     */
    class TerminalAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private List<TerminalModel> terminalModels;
        private List<String> names;
        /**
         * The label is fixed when the adapter is built, while onBindViewHolder recomputes label
         * each time from the outer terminalModel.
         */
        private String terminalModelNo = terminalModel.NodeQrode + ":" + terminalModel.No;

        public TerminalAdapter(List<TerminalModel> terminalModels, List<String> names) {
            this.terminalModels = terminalModels;
            this.names = names;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_item_rel, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder recyclerViewHolder, int i) {
            String label = terminalModel.NodeQrode + ":" + terminalModel.No;

            RelativeLayout containerRel = (RelativeLayout) recyclerViewHolder.getChildView(R.id.scene_item_container_rel);
            TextView nameTV = (TextView) recyclerViewHolder.getChildView(R.id.tv_name);
            ImageView selectIV = (ImageView) recyclerViewHolder.getChildView(R.id.select_iv);
            CheckBox selectCB = (CheckBox) recyclerViewHolder.getChildView(R.id.select_cb);
            TerminalModel terminalModel1 = terminalModels.get(i);
            nameTV.setText(terminalModel1.TerminalName + "(" + names.get(i) + ")");
            String label2 = terminalModel1.NodeQrode + ":" + terminalModel1.No;

            // The row is red when it is the main switch of this terminal's group; this terminal's
            // own row is also red while unlinked. Other rows are black.
            if (terminalModel1.Id.equals(terminalModel.Id)) {
                if (terminalModel.LinkageTid.equals(label2) || terminalModel.LinkageTid.equals(""))
                    nameTV.setTextColor(Color.RED);

            } else {
                if (terminalModel.LinkageTid.equals(label2))
                    nameTV.setTextColor(Color.RED);
                else
                    nameTV.setTextColor(Color.BLACK);
            }
            // Rows already linked start with the star icon, and unlinked rows start with the
            // checkbox. The branches below refine this.
            if (!terminalModel1.LinkageTid.equals("")) {
                selectCB.setVisibility(View.GONE);
                selectIV.setVisibility(View.VISIBLE);
            } else {
                selectIV.setVisibility(View.GONE);
                selectCB.setVisibility(View.VISIBLE);
            }
            // When this terminal is the main switch, rows in its group get a checkbox and rows
            // linked to another switch get no control. For example, with main "N1:1", a row whose
            // LinkageTid is "N2:1" shows neither control.
            if (terminalModel.LinkageTid.equals(terminalModelNo)) {

                String otherLabel = terminalModel1.LinkageTid;

                if (terminalModel.LinkageTid.equals(otherLabel)) {
                    selectIV.setVisibility(View.GONE);
                    selectCB.setVisibility(View.VISIBLE);
                } else {
                    if (!terminalModel1.LinkageTid.equals("")) {
                        selectIV.setVisibility(View.GONE);
                        selectCB.setVisibility(View.GONE);
                    }
                }

            } else {
                // When this terminal is linked elsewhere, the star marks the row matching its
                // LinkageTid. A LinkageTid with a colon is matched against the row label, and one
                // without a colon against the row's NodeQrode.
                if (!terminalModel.LinkageTid.equals("")) {
                    if (terminalModel.LinkageTid.contains(":")) {
                        if (terminalModel.LinkageTid.equals(label2)) {
                            selectCB.setVisibility(View.GONE);
                            selectIV.setVisibility(View.VISIBLE);
                            selectIV.setImageResource(R.mipmap.list_icon_star);
                        }
                    } else {
                        if (terminalModel.LinkageTid.equals(terminalModel1.NodeQrode)) {
                            selectCB.setVisibility(View.GONE);
                            selectIV.setVisibility(View.VISIBLE);
                            selectIV.setImageResource(R.mipmap.list_icon_star);
                        }

                    }
                }
            }
            // An unlinked terminal shows no stars, and checked rows reflect whether the row is
            // linked.
            if (terminalModel.LinkageTid.equals("")) {
                selectIV.setVisibility(View.GONE);
            }
            if (selectCB.getVisibility() == View.VISIBLE) {
                selectCB.setChecked(!terminalModel1.LinkageTid.equals(""));
            }
            // Once any bound star is visible, the title switches to the long-press hint.
            if (selectIV.getVisibility() == View.VISIBLE) {
                titleTV.setText("联动设备(长按星号行进入绑定/解绑开关)");
            }
            // Terminals already used in scene linkage show no control. The click handler refuses
            // them.
            if (stids.contains(terminalModel1.Id)) {
                selectCB.setVisibility(View.GONE);
                selectIV.setVisibility(View.GONE);
            }

            containerRel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a star, long-press does nothing on the terminal's own row or while
                    // the terminal is unlinked, and returns true to consume the press.
                    if (selectIV.getVisibility() != View.VISIBLE) {
                        if (terminalModel.Id.equals(terminalModel1.Id))
                            return true;
                        if (terminalModel.LinkageTid.equals(""))
                            return true;
                    }
                    String label = terminalModel1.NodeQrode + ":" + terminalModel1.No;
                    // Long-pressing the group's main switch closes the dialog, opens a new edit
                    // screen in mode 3 for that terminal with its slot, and finishes this one.
                    if (terminalModel.LinkageTid.equals(label)) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        terminalAdapter = null;
                        Intent intent = new Intent(EditChildDeviceActivity.this, EditChildDeviceActivity.class);
                        TerminalModel terminalModel2 = terminalModels.get(i);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("args1", 3);
                        intent.putExtra("args2", terminalModel2);
                        intent.putExtra("args3", terminalModel2.No);
                        startActivity(intent);
                        finish();
                        return true;
                    } else {
                        if (selectIV.getVisibility() == View.VISIBLE) {
                            // A star row that is not the main switch only gets a hint. Otherwise
                            // false is returned, leaving the long-press unconsumed.
                            ToastUtil.showCenterToast(EditChildDeviceActivity.this, "长按星号进入原开关");
                            return true;
                        }

                    }
                    return false;
                }
            });
            containerRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("terminalModel==" + terminalModel);
                    String label1 = terminalModel1.NodeQrode + ":" + terminalModel1.No;

                    LogUtil.d("model====" + terminalModel1);
                    // Clicks are refused for scene-linked rows and for rows that show neither
                    // control, meaning the row is bound to another switch.
                    if (stids.contains(terminalModel1.Id)) {
                        ToastUtil.showCenterToast(EditChildDeviceActivity.this, "该设备已加入情景，请先解除情景");
                        return;
                    }
                    if (selectCB.getVisibility() != View.VISIBLE) {
                        if (selectIV.getVisibility() == View.GONE) {
                            ToastUtil.showCenterToast(EditChildDeviceActivity.this, "该设备已被其他设备绑定");
                            return;
                        }
                    }
                    // A row in this group whose label equals linkageId but that sits on a
                    // different gateway points the user to long-press instead of toggling.
                    if (terminalModel1.LinkageTid.equals(terminalModel.LinkageTid)) {
                        if (linkageId.equals(label1)) {
                            if (!terminalModel1.Qrode.equals(terminalModel.Qrode)) {
                                ToastUtil.showCenterToast(EditChildDeviceActivity.this, "长按进入" + terminalModel1.TerminalName + "编辑");
                                return;
                            }
                        }
                    }

                    // The clicked terminal and its node join tids and nodes before the toggle, so
                    // case 6 can remove them again on unbind.
                    if (!tids.contains(terminalModel1.Id))
                        tids.add(terminalModel1.Id);
                    if (!nodes.contains(terminalModel1.NodeQrode))
                        nodes.add(terminalModel1.NodeQrode);
                    if (selectCB.getVisibility() == View.VISIBLE) {
                        selectCB.setChecked(!selectCB.isChecked());
                        // bindState takes the new checkbox state, and distribute later uses it to
                        // count linknum.
                        bindState = selectCB.isChecked();
                        finishFlag = false;
                        // A terminal that has not been saved cannot be linked, so the check is
                        // reverted.
                        if (terminalModel.Id.equals("")) {
                            ToastUtil.showCenterToast(EditChildDeviceActivity.this, "请确定该设备已经保存到了服务器中");
                            selectCB.setChecked(false);
                            return;
                        }
                        // The terminal's own row can only be unchecked. That clears every
                        // LinkageTid equal to its label, in the dialog rows and in the global
                        // place lists.
                        if (terminalModel.Id.equals(terminalModel1.Id)) {
                            if (bindState) {
                                ToastUtil.showCenterToast(EditChildDeviceActivity.this, "不能绑定自己");
                                selectCB.setChecked(false);
                                return;
                            }
                            for (TerminalModel tm : terminalModels) {
                                LogUtil.d("==null");
                                if (tm.LinkageTid.equals(label)) {
                                    tm.LinkageTid = "";
                                }
                            }
                            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                List<TerminalModel> terminalModels2 = placeModel.Terminal;
                                if (terminalModels2 != null) {
                                    for (TerminalModel tm : terminalModels2) {
                                        if (tm.LinkageTid.equals(label)) {
                                            tm.LinkageTid = "";
                                        }
                                    }
                                }
                            }

                        }
                        LogUtil.d("name==" + terminalModel.TerminalName + ":" + terminalModel.No);
                        // Binds always target the clicked row. An unbind targets that row only
                        // while linknum is above 2; otherwise this terminal is unbound. For
                        // example, with linknum 2, unchecking a row sends State 0 for this
                        // terminal's own id.
                        if (linknum > 2 || bindState) {
                            applicationTerminalLinkageBind_New(terminalModel1.Id, linkageId, bindState ? "1" : "0");
                        } else {
                            applicationTerminalLinkageBind_New(terminalModel.Id, linkageId, "0");
                        }
                        // The row's LinkageTid is changed at once, before the server replies, so
                        // the redraw shows the new state immediately.
                        terminalModel1.LinkageTid = bindState ? linkageId : "";

                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showCenterToast(EditChildDeviceActivity.this, "已和其他设备绑定");
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return terminalModels.size();
        }
    }

    /**
     * Lists scenes for the lock or unlock slot chosen by action. A row click replaces or removes
     * that slot's scene action on the server.
     */
    class SceneAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private List<SceneModel> sceneModelList;

        public SceneAdapter(List<SceneModel> sceneModelList) {
            this.sceneModelList = sceneModelList;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_item_rel, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder recyclerViewHolder, int i) {
            RelativeLayout containerRel = (RelativeLayout) recyclerViewHolder.getChildView(R.id.scene_item_container_rel);
            TextView nameTV = (TextView) recyclerViewHolder.getChildView(R.id.tv_name);
            CheckBox checkBox = (CheckBox) recyclerViewHolder.getChildView(R.id.select_cb);
            SceneModel sceneModel = sceneModelList.get(i);
            nameTV.setText(sceneModel.SceneName);
            // A row is checked when its scene is the one stored for the current slot.
            if (action == 0 && unlockSceneId.equals(sceneModel.Id))
                checkBox.setChecked(true);
            else if (action == 1 && lockSceneId.equals(sceneModel.Id))
                checkBox.setChecked(true);
            else
                checkBox.setChecked(false);
            containerRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    // On check, any existing action in the slot is deleted (reply code 11) and the
                    // new scene is added (code 9), which in turn triggers a fresh query.
                    if (checkBox.isChecked()) {
                        if (action == 0 && !TextUtils.isEmpty(unlockActionId)) {
                            OkHttpManager.getInstance().delete(URLSet.url_intelligencelock_LockSceneDel + "/" + unlockActionId, mHandler, 11);
                        }
                        if (action == 1 && !TextUtils.isEmpty(lockActionId)) {
                            OkHttpManager.getInstance().delete(URLSet.url_intelligencelock_LockSceneDel + "/" + lockActionId, mHandler, 11);
                        }
                        lockSceneAdd(sceneModel.Id);
                        notifyDataSetChanged();
                    } else {
                        // On uncheck, only the slot's existing action is deleted. Nothing is sent
                        // when the slot had none.
                        if (action == 0 && !TextUtils.isEmpty(unlockActionId)) {
                            OkHttpManager.getInstance().delete(URLSet.url_intelligencelock_LockSceneDel + "/" + unlockActionId, mHandler, 11);
                        }
                        if (action == 1 && !TextUtils.isEmpty(lockActionId)) {
                            OkHttpManager.getInstance().delete(URLSet.url_intelligencelock_LockSceneDel + "/" + lockActionId, mHandler, 11);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return sceneModelList.size();
        }
    }

    /**
     * 弹出分享表界框
     */
    private void showShareDialog() {
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_scene_dialog_lin, null);
        if (userIds == null)
            userIds = new ArrayList<>();
        for (String s :
                userIds) {
            LogUtil.i("DoorUserKeyActivity/showAlarmSetDialog-->" + s);
        }
        if (memberModels == null)
            memberModels = new ArrayList<>();
        List<MemberModel> sceneModels1 = new ArrayList<>();
        for (MemberModel model : memberModels) {
            LogUtil.i("DoorUserKeyActivity/showAlarmSetDialog-->" + model.toString());
            // Every member starts unselected, and members listed in userIds are marked as already
            // shared so AccountAdapter shows them that way.
            if (userIds.contains(model.UserId)) {
                model.selected = false;
                model.ishare = true;
                sceneModels1.add(model);
            } else {
                model.ishare = false;
                model.selected = false;
                sceneModels1.add(model);
            }
        }
        ArrayList<String> selectedNames = new ArrayList<>();
        TextView titleTV = view.findViewById(R.id.title_tv);
        titleTV.setText("分享");
        RecyclerView accountRV = view.findViewById(R.id.scene_panel_rv);
        accountRV.setAdapter(new AccountAdapter(sceneModels1, selectedNames));
        accountRV.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape3));
        accountRV.addItemDecoration(dividerItemDecoration);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected ids are joined with trailing commas, and the last comma is cut before
                // sending; for example, "u1,u2," becomes "u1,u2".
                String ids = "";
                if (memberModels != null) {
                    for (MemberModel model : memberModels) {
                        if (model.selected)
                            ids += model.UserId + ",";
                    }
                }
                LogUtil.d("uid==" + ids);
                if (TextUtils.isEmpty(ids)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请选择用户");
                    return;
                }
                ids = ids.substring(0, ids.length() - 1);
                addAppusers(ids);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(lp);
        dialog.show();
    }

    private void addAppusers(String Uid) {
        LogUtil.i("EditChildDeviceActivity/addAppusers-->" + Uid);
        LogUtil.i("EditChildDeviceActivity/addAppusers-->" + lockId);
        // An empty list sends nothing. Otherwise the ids go with the current lockId, and case 8
        // reports success.
        if (TextUtils.isEmpty(Uid))
            return;
        FormBody body = new FormBody.Builder()
                .add("uid", Uid)
                .add("lockid", lockId)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_AddAppusers, mHandler, 8);

    }

    /**
     * names is stored but never read when rows are drawn.
     */
    class AccountAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private List<MemberModel> memberModels;
        private List<String> names;

        public AccountAdapter(List<MemberModel> places, List<String> names) {
            memberModels = places;
            this.names = names;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_item_rel, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder recyclerViewHolder, int i) {
            RelativeLayout containerRel = (RelativeLayout) recyclerViewHolder.getChildView(R.id.scene_item_container_rel);
            TextView nameTV = (TextView) recyclerViewHolder.getChildView(R.id.tv_name);
            CheckBox checkBox = (CheckBox) recyclerViewHolder.getChildView(R.id.select_cb);
            MemberModel member = memberModels.get(i);
            // Shared members get a hidden checkbox and the (已分享) suffix.
            if (memberModels.get(i).ishare) {
                checkBox.setVisibility(View.INVISIBLE);
                nameTV.setText(member.NickName + "(已分享)");
            } else {
                nameTV.setText(member.NickName);
            }

            containerRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    // Tapping a shared member still flips the hidden checkbox but never marks it
                    // selected, so confirm skips it.
                    if (memberModels.get(i).ishare == false)
                        member.selected = checkBox.isChecked();
                }
            });
        }

        @Override
        public int getItemCount() {
            return memberModels.size();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("EditChildDeviceActivity/onActivityResult-->" + requestCode);
        // 4097 is the request code used for the lock user list, so returning from it refreshes
        // userIds.
        if (requestCode == 4097) {
            getAppusers();
        }

    }

    @Override
    public void onClick(View v) {
        // order stays empty for taps that only open dialogs or save; such taps return before any
        // command is built.
        String order = "";
        String data = "";
        switch (v.getId()) {
            case R.id.back_iv:
                mHandler.removeCallbacks(null);
                finish();
                break;
            case R.id.save_tv:
                LogUtil.i("EditChildDeviceActivity/onClick-->" + mType);
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Saving dispatches on mType. 1 edits the node. 2 adds through the RF path for sid
                // 12, otherwise the ordinary path, or edits when the terminal has an Id. 3 edits
                // and 4 adds an infrared device; mType 5 sends nothing here.
                if (mType == 1)
                    applicationNodeEdit(nodeModel.Id, nodeModel.UniqId, nodeModel.ApplicationId, nodeModel.ApplicationGatewayId);
                else if (mType == 2) {
                    if (terminalModel == null) {
                        if (sid == 12)
                            appRFTerminalAdd();
                        else
                            applicationTerminalAdd();
                    } else {
                        if (TextUtils.isEmpty(terminalModel.Id))
                            applicationTerminalAdd();
                        else
                            applicationTerminalEdit();
                    }
                } else if (mType == 3)
                    applicationTerminalEdit();
                else if (mType == 4)
                    appIrDeviceAdd();
                break;
            case R.id.iv_device_icon:
                // Infrared icons are offered for sid 15 and non-zero sid 35 devices in modes 2 to
                // 4; all others get the device icon grid.
                if ((sid == 15 || (sid == 35 && deviceType != 0)) && (mType == 2 || mType == 3 || mType == 4))
                    showSelectIconDialog(6);
                else showSelectIconDialog(2);
                break;
            case R.id.name_container_rel:
                showEditNameDialog();
                break;
            case R.id.area_container_rel:
                showSelectIconDialog(5);
                break;
            case R.id.bind_container_rel:
                break;
            case R.id.alarm_container_rel:
                showEditAlarmInfoDialog();
                break;
            case R.id.linkage_device_rel:
                // The linkage dialog needs a terminal, so it is refused when none was passed in or
                // created.
                if (terminalModel == null)
                    ToastUtil.showCenterToast(this, "请确定该设备已经保存到了服务器中");
                else
                    showLinkageTerminalDialog();
                break;
            // action selects the slot before the dialog is built, and every scene filter and
            // request in it reads that value.
            case R.id.unlock_scene_rel:
                action = 0;
                showBindSceneDialog();
                break;
            case R.id.lock_scene_rel:
                action = 1;
                showBindSceneDialog();
                break;
            case R.id.users_list_rel:
                // The lock screens need the lockId found by handler case 7.
                if (TextUtils.isEmpty(lockId)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "智能门锁数据不存在");
                    return;
                } else {
                    Intent intent1 = new Intent(this, DoorUserActivity.class);
                    intent1.putExtra("args1", lockId);
                    startActivityForResult(intent1, 4097);
                }
                break;
            case R.id.door_record_rel:
                Intent intent2 = new Intent(this, DoorRecordActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("args1", lockId);
                startActivity(intent2);
                break;
            case R.id.alarm_record_rel:
                Intent intent4 = new Intent(this, DoorAlarmRecordActivity.class);
                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent4.putExtra("args1", lockId);
                startActivity(intent4);
                break;
            case R.id.about_door_rel:
                Intent intent5 = new Intent(this, AboutDoorActivity.class);
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent5.putExtra("args1", terminalModel.ApplicationId);
                intent5.putExtra("args2", terminalModel.Qrode);
                intent5.putExtra("args3", terminalModel.NodeQrode);
                intent5.putExtra("args4", terminalModel.TerminalName);
                intent5.putExtra("args5", terminalModel.State);
                startActivity(intent5);
                break;
            case R.id.share_container_rel:
                showShareDialog();
                break;
            case R.id.open_tv:
                // Switch-like series use "2" to open and "1" to close. Curtain-like series use
                // "1", pause "2" and "3". Infrared uses "2" and "1". Sid 36 always sends "4" with
                // 100 or 0 as data.
                if (sid == 7 || sid == 8 || sid == 9 || sid == 37 || sid == 10 || sid == 11 || sid == 13
                        || sid == 14 || sid == 28 || sid == 29 || sid == 30 || sid == 31
                        || (sid == 35 && deviceType == 0 && voiceType.equals("0"))) {
                    order = "2";
                } else if (sid == 16 || sid == 32 || sid == 33 || (sid == 35 && deviceType == 0 && voiceType.equals("1"))) {
                    order = "1";
                } else if (sid == 15 || (sid == 35 && deviceType != 0)) {
                    order = "2";
                } else if (sid == 36) {
                    order = "4";
                    data = "100";
                }
                break;
            case R.id.pause_tv:
                order = "2";
                break;
            case R.id.close_tv:
                if (sid == 7 || sid == 8 || sid == 9 || sid == 37 || sid == 10 || sid == 11 || sid == 13
                        || sid == 14 || sid == 28 || sid == 29 || sid == 30 || sid == 31
                        || (sid == 35 && deviceType == 0 && voiceType.equals("0"))) {
                    order = "1";
                } else if (sid == 16 || sid == 32 || sid == 33 || (sid == 35 && deviceType == 0 && voiceType.equals("1"))) {
                    order = "3";
                } else if (sid == 15 || (sid == 35 && deviceType != 0)) {
                    order = "1";
                } else if (sid == 36) {
                    order = "4";
                    data = "0";
                }
                break;
            default:
                break;
        }

        // Taps that produced no order end here, so the command code below runs only for the open,
        // pause and close buttons.
        if (TextUtils.isEmpty(order)) {
            return;
        }

        // Without a terminal, only infrared nodes (sid 15, or sid 35 with a deviceType other than
        // 0 or 11) get a placeholder terminal. Its Qrode is the gateway UniqId, or the node UniqId
        // when no gateway matches.
        if (terminalModel == null) {
            if (sid != 15 && sid != 35)
                return;
            if (sid == 35 && (deviceType == 0 || deviceType == 11))
                return;
            terminalModel = new TerminalModel();
            terminalModel.Id = "";
            terminalModel.Qrode = nodeModel.UniqId;
            for (GatewayModel gm : MainApplication.getInstance().gatewayModels) {
                if (gm.Id.equals(nodeModel.ApplicationGatewayId)) {
                    terminalModel.Qrode = gm.UniqId;
                    break;
                }
            }
        }

        // Unsaved terminals take the gateway UniqId as Qrode and the node UniqId as NodeQrode, so
        // commands address the physical node.
        if (TextUtils.isEmpty(terminalModel.Id)) {
            for (GatewayModel gm : MainApplication.getInstance().gatewayModels) {
                if (gm.Id.equals(nodeModel.ApplicationGatewayId)) {
                    terminalModel.Qrode = gm.UniqId;
                    break;
                }
            }
            terminalModel.NodeQrode = nodeModel.UniqId;
        }
        if (sid == 7 || sid == 8 || sid == 9 || sid == 10 || sid == 11 || sid == 37 || sid == 13
                || sid == 14 || sid == 28 || sid == 29 || sid == 30 || sid == 31 ||
                (sid == 35 && deviceType == 0 && voiceType.equals("0"))) {
            // Sid 7 sends percent 99 with the stored colour, and sockets use the socket command.
            // Sid 28 goes with gateway "0".
            if (sid == 7) {
                appLampControl(terminalModel.Qrode, terminalModel.NodeQrode, String.valueOf(terminalModel.No), order, "99", terminalModel.Rgb, terminalModel.Id);
            } else if (sid == 13 || sid == 14 || sid == 28) {
                appSocketControl(sid == 28 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode, order, "");
            } else if (sid == 29 || sid == 30 || sid == 31 || sid == 37 || (sid == 35 && deviceType == 0 && voiceType.equals("0"))) {
                appLampControl("0", terminalModel.NodeQrode, String.valueOf(terminalModel.No), order, "0", "", terminalModel.Id);
            } else {
                appLampControl(terminalModel.Qrode, terminalModel.NodeQrode, String.valueOf(terminalModel.No), order, "0", "", terminalModel.Id);
            }
        } else if (sid == 16 || sid == 32 || sid == 33 || (sid == 35 && deviceType == 0 && voiceType.equals("1"))) {
            // Sid 33 turns the order into a slot-specific code; for example, open (order "1") on
            // slot 1 sends "11", and on slot 2 sends "21".
            if (sid == 33) {
                if (order.equals("1")) {
                    appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No == 1 ? "11" : "21", "100", "", String.valueOf(sid));
                } else if (order.equals("2")) {
                    appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No == 1 ? "10" : "20", "100", "", String.valueOf(sid));
                } else {
                    appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No == 1 ? "12" : "22", "100", "", String.valueOf(sid));
                }
            } else {
                appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, order, "100", "", String.valueOf(sid));
            }
        } else if (sid == 15 || (sid == 35 && deviceType != 0)) {
            // Infrared commands are debounced here.
            if (NoFastClickUtil.isFastClick()) {
                ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                return;
            }
            LogUtil.i("EditChildDeviceActivity/onClick-->" + order + "/" + deviceType);
            // The == check compares references, which works because order is only ever assigned
            // string literals, and Java interns those. Open ("2") sends flag 1, and close sends 0.
            if (deviceType == 1 || deviceType == 4 || deviceType == 5) {
                irControl("1", order == "2" ? 1 : 0);
            } else if (deviceType == 6) {
                irControl("11", order == "2" ? 1 : 0);
            } else if (deviceType == 10) {
                appArcControl("01", order == "2" ? "on_off,01" : "on_off,00");
            }
        } else if (sid == 36) {
            appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode, order, data, "", String.valueOf(sid));
        }
    }

    /**
     * 弹出图标选择/区域对话框
     */
    private void showSelectIconDialog(int type) {
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView iconRV = view.findViewById(R.id.icon_rv);
        IconAdapter adapter = new IconAdapter(type);
        iconRV.setAdapter(adapter);
        // Type 1 uses a list with a divider; every other type uses a four-column grid.
        iconRV.setLayoutManager(type == 1 ? new LinearLayoutManager(this) : new GridLayoutManager(this, 4));
        if (type == 1) {
            CommonItemDecoration dividerItemDecoration = new CommonItemDecoration(this, LinearLayoutManager.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape));
            iconRV.addItemDecoration(dividerItemDecoration);
        }
        iconRV.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // Type 2 picks a device icon and type 6 an infrared icon, each by grid position.
                // Type 5 takes the place at the same position in MainApplication.placeModels as
                // the new area.
                if (type == 2) {
                    devIcon = String.valueOf(position);
                    iconIV.setImageResource(AppConfig.deviceIcons1[position]);
                } else if (type == 5) {
                    devArea = MainApplication.getInstance().placeModels.get(position).Id;
                    for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                        if (placeModel.Id.equals(devArea)) {
                            areaTV.setText(placeModel.PlaceName);
                            break;
                        }
                    }
                } else if (type == 6) {
                    devIcon = String.valueOf(position);
                    iconIV.setImageResource(AppConfig.infraredIcons1[position]);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_child_device);
        // The registry must exist before any linkage bind, because
        // applicationTerminalLinkageBind_New hands out getLifecycle.
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);

        changeStatusBarTextColor(false);
        ImageView backIV = findViewById(R.id.back_iv);
        TextView saveTV = findViewById(R.id.save_tv);
        iconIV = findViewById(R.id.iv_device_icon);
        nameTV = findViewById(R.id.name_tv);
        areaTV = findViewById(R.id.area_tv);
        infoTV = findViewById(R.id.alarm_info_tv);
        getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {

            }
        });
        RelativeLayout nameRel = findViewById(R.id.name_container_rel);
        RelativeLayout areaRel = findViewById(R.id.area_container_rel);
        RelativeLayout bindRel = findViewById(R.id.bind_container_rel);
        RelativeLayout alarmRel = findViewById(R.id.alarm_container_rel);
        RelativeLayout linkageRel = findViewById(R.id.linkage_device_rel);
        RelativeLayout unlockRel = findViewById(R.id.unlock_scene_rel);
        RelativeLayout lockRel = findViewById(R.id.lock_scene_rel);
        View relationSV = findViewById(R.id.relation_separate_view);
        unlockTV = findViewById(R.id.unlock_relation_tv);
        lockTV = findViewById(R.id.lock_relation_tv);

        RelativeLayout usersRel = findViewById(R.id.users_list_rel);
        RelativeLayout recordRel = findViewById(R.id.door_record_rel);
        RelativeLayout alarmRecordRel = findViewById(R.id.alarm_record_rel);
        RelativeLayout aboutRel = findViewById(R.id.about_door_rel);
        View doorSV1 = findViewById(R.id.door_separate_view1);
        View doorSV2 = findViewById(R.id.door_separate_view2);
        View doorSV3 = findViewById(R.id.door_separate_view3);
        RelativeLayout shareRel = findViewById(R.id.share_container_rel);
        relativeLayout = findViewById(R.id.activity_doorvoice_rv);
        //情景
        sceneTV = (TextView) findViewById(R.id.scene_name_tv);
        //联动
        linkageTV = findViewById(R.id.linkage_tv);
        View separateView = findViewById(R.id.separate_view);
        TextView openTV = findViewById(R.id.open_tv);
        TextView pauseTV = findViewById(R.id.pause_tv);
        TextView closeTV = findViewById(R.id.close_tv);
        Intent intent = getIntent();
        // The launch mode defaults to 1 (node edit), and the slot defaults to -1.
        mType = intent.getIntExtra("args1", 1);
        mPosition = intent.getIntExtra("args3", -1);
        // Modes 1, 2, 4 and 5 receive a NodeModel in args2 and start with its first child
        // terminal, if any. Modes 2, 4 and 5 then replace that with args4, which may be null. Mode
        // 3 receives only a TerminalModel, so nodeModel stays null.
        if (mType == 1 || mType == 2 || mType == 4 || mType == 5) {
            nodeModel = (NodeModel) intent.getSerializableExtra("args2");
            List<TerminalModel> terminalModels = nodeModel.ChildTerminal;
            if (terminalModels != null && terminalModels.size() > 0)
                terminalModel = nodeModel.ChildTerminal.get(0);
        }
        if (mType == 2 || mType == 4 || mType == 5) {
            terminalModel = (TerminalModel) intent.getSerializableExtra("args4");
        } else if (mType == 3) {
            terminalModel = (TerminalModel) intent.getSerializableExtra("args2");
            // Sid 37 terminals are edited as slot 2, the same slot the save methods send for that
            // series.
            if (terminalModel.Sid == 37)
                terminalModel.No = 2;
        }
        if (mType == 4 || mType == 5) {
            deviceType = intent.getIntExtra("args5", 0); // 设备类型
            model = intent.getStringExtra("args6");
        }
        // A saved terminal overrides the node's sid and link base, so an existing terminal's own
        // Sid decides the branches.
        if (nodeModel != null) {
            sid = nodeModel.SeriesId.Id;
            linkageId = nodeModel.UniqId;
        }
        if (terminalModel != null && !TextUtils.isEmpty(terminalModel.Id)) {
            sid = terminalModel.Sid;
            linkageId = terminalModel.NodeQrode;
        }

        // With no slot and no terminal, the node is edited. A terminal with no slot still shows
        // the node's fields; otherwise the terminal's slot, icon, name, place and deviceType are
        // used.
        if (mPosition == -1 && terminalModel == null) {
            devIcon = nodeModel.Picture;
            devName = nodeModel.NodeName;
            devArea = nodeModel.ApplicationPlaceId;
        } else {
            if (terminalModel != null) {
                if (mPosition == -1) {
                    devIcon = nodeModel.Picture;
                    devName = nodeModel.NodeName;
                    devArea = nodeModel.ApplicationPlaceId;
                } else {
                    mPosition = terminalModel.No;
                    devIcon = terminalModel.OnPicture;
                    devName = terminalModel.TerminalName;
                    devArea = terminalModel.ApplicationPlaceId;
                    deviceType = terminalModel.DeviceType;
                }
            } else { // 添加
                // For a new terminal, mode 1 starts at MaxNum and other modes keep args3.
                if (mType == 1)
                    mPosition = nodeModel.MaxNum;
                List<TerminalModel> terminalModels = nodeModel.ChildTerminal;
                if (terminalModels != null && terminalModels.size() > 0 && sid != 12) {
                    // Non-sid-12 nodes that have children take the first free slot from 1 to
                    // MaxNum; for example, children in slots 1 and 3 with MaxNum 4 give slot 2.
                    // When every slot is taken, mPosition keeps its earlier value.
                    List<Integer> list = new ArrayList<>();
                    for (TerminalModel tm :
                            nodeModel.ChildTerminal) {
                        list.add(tm.No);
                    }
                    // 取第一个未被占用的位置
                    for (int i = 1; i <= nodeModel.MaxNum; i++) {
                        if (!list.contains(i)) {
                            mPosition = i;
                            break;
                        }
                    }
                }
                LogUtil.i("EditChildDeviceActivity/onCreate4-->" + mPosition);
                devIcon = nodeModel.Picture;
                if (mType == 2 || mType == 4) {
                    // The default name is the node name plus the slot, for example "Panel-2". Sid
                    // 35 resets the icon to "0", and sid 15 with deviceType 11 uses the fixed
                    // 万能遥控器 prefix.
                    devName = nodeModel.NodeName + "-" + mPosition;
                    if (sid == 35) {
                        devIcon = "0";
                    } else if (sid == 15 && deviceType == 11) {
                        devName = "万能遥控器" + "-" + mPosition;
                    }
                } else {
                    devName = nodeModel.NodeName;
                }
                devArea = nodeModel.ApplicationPlaceId;
            }
        }
        if (sid == 34 || sid == 35) {
            if (nodeModel != null) {
                voiceType = nodeModel.Mode.equals("light") ? "0" : "1";
            } else {
                voiceType = String.valueOf(terminalModel.VoiceType);
            }
        }
        LogUtil.i("EditChildDeviceActivity/onCreate2-->" + devArea + "/" + voiceType);
        // New terminals must belong to the current application, with tempAppId taking precedence.
        // A place outside it is replaced by that application's First place; for example, devArea
        // "p9" with current place "p1" marked First gives "p1".
        if (terminalModel == null) {
            String id;
            if (TextUtils.isEmpty(MainApplication.getInstance().tempAppId))
                id = MainApplication.getInstance().currentAppId;
            else
                id = MainApplication.getInstance().tempAppId;
            String placeId = "";
            boolean state = false;
            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                if (placeModel.ApplicationId.equals(id)) {
                    if (placeModel.Id.equals(devArea))
                        state = true;
                    if (placeModel.First == 1)
                        placeId = placeModel.Id;
                }
            }
            LogUtil.i("EditChildDeviceActivity/onCreate5-->" + state + "/" + placeId);
            if (!state) {
                devArea = placeId;
            }
        }
        // A second pass over every place applies the same fallback. When no place is marked First
        // and devArea matches none, devArea becomes "", which blocks every save method.
        boolean flag = false;
        String placeId = "";
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            if (devArea.equals(placeModel.Id))
                flag = true;
            if (placeModel.First == 1)
                placeId = placeModel.Id;
        }
        if (!flag)
            devArea = placeId;
        if (TextUtils.isEmpty(devIcon))
            devIcon = "0";
        // Unsaved infrared terminals get a default icon index by deviceType; other deviceTypes
        // keep the icon chosen above.
        if (sid == 15 || (sid == 35 && deviceType != 0)) {
            if (terminalModel == null || terminalModel != null && TextUtils.isEmpty(terminalModel.Id)) {
                LogUtil.i("EditChildDeviceActivity/onCreateeeeee-->" + deviceType);
                if (deviceType == 1)
                    devIcon = "7";
                else if (deviceType == 4)
                    devIcon = "2";
                else if (deviceType == 5)
                    devIcon = "6";
                else if (deviceType == 6)
                    devIcon = "1";
                else if (deviceType == 10)
                    devIcon = "0";
                else if (deviceType == 11)
                    devIcon = "10";
            }
        }
        // With a slot and terminal, State 2 picks deviceIcons or infraredIcons, and any other
        // state picks the arrays ending in 1. Without them, the arrays without that suffix are
        // used. Infrared arrays apply only outside mode 1.
        if (mPosition != -1 && terminalModel != null) {
            try {
                iconIV.setImageResource((sid == 15 || (sid == 35 && deviceType != 0)) && mType != 1 ? terminalModel.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(devIcon)] : AppConfig.infraredIcons1[Integer.valueOf(devIcon)] : terminalModel.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(devIcon)] : AppConfig.deviceIcons1[Integer.valueOf(devIcon)]);
            } catch (Exception e) {
                iconIV.setImageResource((sid == 15 || (sid == 35 && deviceType != 0)) && mType != 1 ? terminalModel.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0] : terminalModel.State == 2 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0]);
            }
        } else {
            try {
                iconIV.setImageResource((sid == 15 || (sid == 35 && deviceType != 0)) && mType != 1 ? AppConfig.infraredIcons[Integer.valueOf(devIcon)] : AppConfig.deviceIcons[Integer.valueOf(devIcon)]);
            } catch (Exception e) {
                iconIV.setImageResource((sid == 15 || (sid == 35 && deviceType != 0)) && mType != 1 ? AppConfig.infraredIcons[0] : AppConfig.deviceIcons[0]);
            }
        }
        nameTV.setText(devName);
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            if (placeModel.Id.equals(devArea)) {
                areaTV.setText(placeModel.PlaceName);
                break;
            }
        }
        // The alarm row appears only for sid 12 slots, and its text comes from the terminal when
        // one exists.
        if (sid == 12 && mPosition != -1) {

            alarmRel.setVisibility(View.VISIBLE);
        }
        if (terminalModel != null && sid == 12) {
            info = terminalModel.Info;
        }
        infoTV.setText(info);
        // The linkage row is limited to the switch-like series with a slot.
        if ((sid == 8 || sid == 9 || sid == 10 || sid == 11 || sid == 29 || sid == 30 || sid == 31 || (sid == 35 && voiceType.equals("0") && deviceType == 0)) && mPosition != -1) {
            linkageRel.setVisibility(View.VISIBLE);
            // A LinkageTid containing a colon becomes linkageId. If it names another terminal,
            // that terminal and its place are shown as the binder.
            if (terminalModel != null && !TextUtils.isEmpty(terminalModel.LinkageTid) && terminalModel.LinkageTid.indexOf(":") != -1) {
                linkageId = terminalModel.LinkageTid;
                if (!linkageId.equals(terminalModel.NodeQrode + ":" + terminalModel.No)) {

                    for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                        List<TerminalModel> terminalModels = placeModel.Terminal;
                        if (terminalModels != null) {
                            for (TerminalModel tm : terminalModels) {
                                if (tm.NodeQrode.equals(linkageId.substring(0, linkageId.indexOf(":")))) {
                                    if (tm.No == Integer.valueOf(linkageId.substring(linkageId.indexOf(":") + 1))) {

                                        SpannableString spannableString = new SpannableString("已被 " + tm.TerminalName + "(" + placeModel.PlaceName + ") 绑定");
                                        // Colour runs from index 2 to two before the end, covering
                                        // the name part; for example, "已被 Lamp(Hall) 绑定" colours "
                                        // Lamp(Hall) ".
                                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c17BE9A)), 2, spannableString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        linkageTV.setText(spannableString);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // A terminal linked to its own label is the main switch, so the members pointing
                // at it are counted.
                if (terminalModel.LinkageTid.equals(terminalModel.NodeQrode + ":" + terminalModel.No)) {
                    SpannableString spannableString = new SpannableString("(主开关)");
                    linkageTV.setText(spannableString);
                    linkageTV.setTextColor(Color.BLUE);
                    getLinkNum();
                }
            } else
                linkageId += ":" + (terminalModel != null ? terminalModel.No : mPosition);
            // Unlinked terminals, including new ones, show the grey unbound label. The scene query
            // marks scene-linked terminals before the dialog opens.
            if (terminalModel == null || terminalModel.LinkageTid.equals("")) {
                linkageRel.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString("(未绑定)");
                linkageTV.setText(spannableString);
                linkageTV.setTextColor(Color.GRAY);
            }
            stids = new ArrayList<>();
            appSceneLinkageTerminalQuery();
        }
        LogUtil.i("EditChildDeviceActivity/onCreate3-->" + terminalModel + "---" + linkageId);
        // Without a slot the node itself is edited, so no control buttons appear.
        if (mPosition == -1) {
            openTV.setVisibility(View.GONE);
            pauseTV.setVisibility(View.GONE);
            closeTV.setVisibility(View.GONE);
        } else {

            if (sid == 7 || sid == 8 || sid == 9 || sid == 10 || sid == 11 || sid == 13 || sid == 14
                    || sid == 28 || sid == 29 || sid == 37 || sid == 30 || sid == 31 ||
                    (sid == 35 && deviceType == 0 && voiceType.equals("0"))) {
                openTV.setVisibility(View.VISIBLE);
                pauseTV.setVisibility(View.GONE);
                closeTV.setVisibility(View.VISIBLE);

            } else if (sid == 15 && deviceType != 11 || (sid == 35 && deviceType != 0 && deviceType != 11)) {
                openTV.setVisibility(View.VISIBLE);
                pauseTV.setVisibility(View.GONE);
                closeTV.setVisibility(View.VISIBLE);
            } else if (sid == 16 || sid == 32 || sid == 33 || (sid == 35 && deviceType == 0 && voiceType.equals("1"))) {
                openTV.setVisibility(View.VISIBLE);
                pauseTV.setVisibility(View.VISIBLE);
                closeTV.setVisibility(View.VISIBLE);
            } else if (sid == 36) {
                openTV.setVisibility(View.VISIBLE);
                pauseTV.setVisibility(View.GONE);
                closeTV.setVisibility(View.VISIBLE);
            } else {
                openTV.setVisibility(View.GONE);
                pauseTV.setVisibility(View.GONE);
                closeTV.setVisibility(View.GONE);
            }
            // A new sid 35 terminal hides every button, then shows open and close only for
            // deviceTypes other than 0 and 11.
            if (terminalModel == null && sid == 35) {
                openTV.setVisibility(View.GONE);
                pauseTV.setVisibility(View.GONE);
                closeTV.setVisibility(View.GONE);
            }
            if (terminalModel == null && sid == 35) {
                if (deviceType != 0 && deviceType != 11) {
                    openTV.setVisibility(View.VISIBLE);
                    pauseTV.setVisibility(View.GONE);
                    closeTV.setVisibility(View.VISIBLE);
                }
            }
        }
        userIds = new ArrayList<>();
        String appId = "";
        String qrcode = "";
        // Lock rows for sids 17 and 18 appear only for saved terminals, and only then is the lock
        // id requested.
        if (mPosition != -1 && (sid == 17 || sid == 18)) {
            if (terminalModel != null && !TextUtils.isEmpty(terminalModel.Id)) {
                unlockRel.setVisibility(View.VISIBLE);
                lockRel.setVisibility(View.VISIBLE);
                relationSV.setVisibility(View.VISIBLE);
                usersRel.setVisibility(View.VISIBLE);
                recordRel.setVisibility(View.VISIBLE);
                alarmRecordRel.setVisibility(View.VISIBLE);
                aboutRel.setVisibility(View.VISIBLE);
                doorSV1.setVisibility(View.VISIBLE);
                doorSV2.setVisibility(View.VISIBLE);
                doorSV3.setVisibility(View.VISIBLE);
                shareRel.setVisibility(View.VISIBLE);
                appId = terminalModel.ApplicationId;
                qrcode = terminalModel.Qrode;
            }
            if ((!TextUtils.isEmpty(appId)) && (!TextUtils.isEmpty(qrcode))) {
                getAppLock(appId, qrcode);
            }
        }
        // Only sid 17 gets the door-voice settings row.
        if (sid == 17) {
            findViewById(R.id.doorvoice_div).setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EditChildDeviceActivity.this,SettingDoorVoiceActivity.class));
                }
            });
        }
        // Every row and button shares onClick, which dispatches on the view id.
        backIV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        iconIV.setOnClickListener(this);
        nameRel.setOnClickListener(this);
        areaRel.setOnClickListener(this);
        bindRel.setOnClickListener(this);
        alarmRel.setOnClickListener(this);
        linkageRel.setOnClickListener(this);
        unlockRel.setOnClickListener(this);
        lockRel.setOnClickListener(this);
        usersRel.setOnClickListener(this);
        recordRel.setOnClickListener(this);
        alarmRecordRel.setOnClickListener(this);
        aboutRel.setOnClickListener(this);
        shareRel.setOnClickListener(this);
        openTV.setOnClickListener(this);
        pauseTV.setOnClickListener(this);
        closeTV.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped so replies that arrive late do not touch this
        // closed screen.
        mHandler.removeCallbacksAndMessages(null);
        LocalEvent event = new LocalEvent();
        event.code = 17;
        EventBus.getDefault().post(event);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        LogUtil.d("onDestroy");
        // Marking DESTROYED ends the lifecycle that was handed to UserNetWork.
        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }
}
