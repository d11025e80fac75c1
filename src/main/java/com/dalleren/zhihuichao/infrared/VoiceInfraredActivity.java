/*
 * Shows one node, passed in the intent as a NodeModel, and lets the user edit it and its child
 * terminals. For series id 35, onCreate also fills each empty numbered slot with a placeholder
 * terminal. onCreate builds the slot map, sorts the terminals and gives them to an
 * EditDeviceAdapter. Item taps open EditChildDeviceActivity and the add button opens
 * SelectBrandActivity; onActivityResult merges their results back into nodeModel. Server requests
 * go through OkHttpManager, which reports back to mHandler with the code given at each call, and
 * mHandler then updates nodeModel and the adapter or closes the screen. mPosition, shared by
 * onDeleteClick and mHandler, records which terminal a pending delete targets.
 */
package com.dalleren.zhihuichao.infrared;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.EditChildDeviceActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.EditDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

public class VoiceInfraredActivity extends BaseActivity {

    private ImageView iconIV;
    private TextView nameTV, areaTV;
    private EditDeviceAdapter mAdapter;
    private ImageView addIV;
    private TextView settingTV;
    /**
     * The node being edited, deserialized from the "args2" extra. It is changed in place, passed
     * on to every child screen, and returned to the caller by backHandler when mType is 1.
     */
    private NodeModel nodeModel;
    /**
     * Maps a slot number to whether an existing terminal already occupies it. onCreate fills it
     * only to decide which placeholder terminals to add.
     */
    private Map<Integer, Boolean> map;
    /**
     * Adapter position of the terminal whose delete request is in flight, or -1 when none is
     * pending. It is set in onDeleteClick and cleared by mHandler after a code 3 reply or a -1
     * failure message.
     */
    private int mPosition = -1;
    /**
     * Launch mode read from the "args1" extra, with 0 as default. Value 1 hides the whole-node
     * delete button and makes backHandler return a result to the caller.
     */
    private int mType = -1;
    /**
     * Set to true only by a successful code 4 reply, and sent back to the caller as "args2" by
     * backHandler.
     */
    private boolean deleteNode = false;

    /**
     * Receives replies posted by OkHttpManager, keyed by the code passed as the last argument of
     * each post or delete call. Because it is created with no explicit looper during activity
     * construction, messages run on the main thread and can touch views directly. For every reply
     * code, JsonUtil.parseJsonInt returning 1 means an error reply: its message is shown and the
     * method returns without changing state.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            switch (msg.what) {
                // Code -1 means the request failed. Clearing mPosition lets the user try another
                // delete afterwards.
                case -1:
                    mPosition = -1;
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "数据获取失败，请稍后再试");
                    break;
                // Code 0 answers applicationNodeEdit. On success the add button is hidden.
                case 0://applicationNodeEdit
                    result = (String) msg.obj;
                    LogUtil.i("VoiceInfraredActivity/handleMessage1-->" + result);
                    if (1 == JsonUtil.parseJsonInt(result)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else {
                        addIV.setVisibility(View.GONE);
                    }
                    break;
                // Code 1 only acts on an error reply, by showing its message.
                case 1:
                    result = (String) msg.obj;
                    LogUtil.i("VoiceInfraredActivity/handleMessage2-->" + result);
                    if (1 == JsonUtil.parseJsonInt(result)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    break;
                // Code 2 answers applicationNodeDel. On success it raises MainApplication's
                // refresh flag and closes through backHandler, so a caller in mode 1 still gets
                // the node back.
                case 2://applicationNodeDel
                    result = (String) msg.obj;
                    LogUtil.i("VoiceInfraredActivity/handleMessage3-->" + result);
                    if (1 == JsonUtil.parseJsonInt(result)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else {
                        MainApplication.getInstance().isRefresh = true;
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                        backHandler();
                    }
                    break;
                // Code 3 answers both applicationTerminalDel and appIrDeviceDel. At this point
                // mPosition still points at the row whose terminal was removed on the server.
                case 3://applicationTerminalDel / appIrDeviceDel
                    result = (String) msg.obj;
                    LogUtil.i("VoiceInfraredActivity/handleMessage4-->" + result);
                    if (1 == JsonUtil.parseJsonInt(result)) {
                        mPosition = -1;
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else {
                        MainApplication.getInstance().isRefresh = true;
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                        // For series 35, a terminal with non-zero DeviceType was counted into
                        // MaxNum in onCreate, so it leaves the list and MaxNum drops by one. Any
                        // other terminal turns back into a placeholder for its slot. Example: a
                        // light node with MaxNum 4 (3 slots plus one extra); deleting the extra
                        // leaves MaxNum 3 and three rows.
                        TerminalModel terminalModel = nodeModel.ChildTerminal.get(mPosition);
                        if (35 == terminalModel.Sid && terminalModel.DeviceType != 0) {
                            nodeModel.MaxNum--;
                            nodeModel.ChildTerminal.remove(terminalModel);
                            mAdapter.setNodeModel(nodeModel);
                        } else {
                            // Resets the row to the values onCreate gives an empty slot: empty Id,
                            // default name and picture, State 1, Percent 100 and delState false.
                            // No is kept so the row stays in its slot position.
                            terminalModel.Id = "";
                            switch (terminalModel.Sid) {
                                case 35:
                                    if (nodeModel.Mode.equals("light")) {
                                        terminalModel.TerminalName = "灯-" + terminalModel.No;
                                        if (1 == terminalModel.No || 2 == terminalModel.No || 3 == terminalModel.No) {
                                            terminalModel.OnPicture = terminalModel.OffPicture = nodeModel.Picture;
                                        }
                                    } else if (nodeModel.Mode.equals("curtain")) {
                                        terminalModel.TerminalName = "窗帘/窗纱-" + terminalModel.No;
                                        if (1 == terminalModel.No) {
                                            terminalModel.OnPicture = terminalModel.OffPicture = nodeModel.Picture;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            terminalModel.ApplicationPlaceId = nodeModel.ApplicationPlaceId;
                            terminalModel.State = 1;
                            terminalModel.Percent = 100;
                            // Same rule as the placeholders in onCreate: series 7 gets a fixed Rgb
                            // string, and every other series gets an empty one.
                            terminalModel.Rgb = terminalModel.Sid == 7 ? "00FF7D" : "";
                            terminalModel.delState = false;
                            LogUtil.i("VoiceInfraredActivity/handleMessage-->" + nodeModel.MaxNum);
                            mAdapter.setNodeModel(nodeModel);
                        }
                        // Cleared only after the list has been updated, so the row read above is
                        // still the one that was tapped.
                        mPosition = -1;
                    }
                    break;
                // Code 4 answers appGatewayTerminalInform. Success marks deleteNode, so
                // backHandler reports the node as deleted to the caller.
                case 4://appGatewayTerminalInform
                    result = (String) msg.obj;
                    LogUtil.i("VoiceInfraredActivity/handleMessage5-->" + result);
                    if (1 == JsonUtil.parseJsonInt(result)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    } else {
                        deleteNode = true;
                        MainApplication.getInstance().isRefresh = true;
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                        backHandler();
                    }
                    break;
                // Codes 5 and 6 only show a toast and change no state.
                case 5:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络异常");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_infrared);
        changeStatusBarTextColor(false);
        // Both values come from the launching intent. nodeModel must be present, because its
        // fields are read right away starting with UniqId.
        mType = getIntent().getIntExtra("args1", 0);
        nodeModel = (NodeModel) getIntent().getSerializableExtra("args2");

        addIV = (ImageView) findViewById(R.id.add_iv);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("VoiceInfraredActivity/onClick-->" + mType);
                LogUtil.i("VoiceInfraredActivity/onClick-->" + nodeModel);
                backHandler();
            }
        });
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectInfraredDialog();
            }
        });

        RelativeLayout container = (RelativeLayout) findViewById(R.id.device_container_rel);
        iconIV = (ImageView) findViewById(R.id.icon_iv);
        nameTV = (TextView) findViewById(R.id.name_tv);
        areaTV = (TextView) findViewById(R.id.area_tv);
        TextView macTV = (TextView) findViewById(R.id.mac_tv);
        macTV.setText(nodeModel.UniqId);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.device_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration1 divider = new CommonItemDecoration1(this, 1);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape2));
        mRecyclerView.addItemDecoration(divider);

        TextView deleteTV = (TextView) findViewById(R.id.delete_tv);

        // Ensures a list exists, so the loops, the sort and the adapter below can use it without
        // null checks.
        if (nodeModel.ChildTerminal == null) {
            nodeModel.ChildTerminal = new ArrayList<>();
        }

        map = new HashMap<>();
        // Only series 35 gets fixed slots. Light mode gets slots 1 to 3 with MaxNum 3, and curtain
        // mode gets slot 1 with MaxNum 1. Any other series or mode leaves map empty, so no
        // placeholders are added.
        if (35 == nodeModel.SeriesId.Id) {
            if (nodeModel.Mode.equals("light")) {
                nodeModel.MaxNum = 3;
                map.put(1, false);
                map.put(2, false);
                map.put(3, false);
            } else if (nodeModel.Mode.equals("curtain")) {
                nodeModel.MaxNum = 1;
                map.put(1, false);
            }
        }

        // Marks the slot of each existing terminal as taken. For series 35, each terminal with
        // non-zero DeviceType also adds one to MaxNum. Example: a light node holding No 1
        // (DeviceType 0) and No 4 (DeviceType 5) ends with MaxNum 4 and map {1:true, 2:false,
        // 3:false, 4:true}.
        for (TerminalModel terminalModel : nodeModel.ChildTerminal) {
            if (35 == nodeModel.SeriesId.Id && terminalModel.DeviceType != 0)
                nodeModel.MaxNum++;
            terminalModel.delState = true;
            map.put(terminalModel.No, true);
        }

        // Each slot still marked false becomes a placeholder terminal with an empty Id, the node's
        // series and place, a default name and the node's picture. In the example above,
        // placeholders for No 2 and No 3 are added.
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (!entry.getValue()) {
                TerminalModel terminalModel = new TerminalModel();
                terminalModel.Id = "";
                terminalModel.Sid = nodeModel.SeriesId.Id;
                terminalModel.No = entry.getKey();
                if (terminalModel.Sid == 35) {
                    if (nodeModel.Mode.equals("light")) {
                        terminalModel.TerminalName = "灯-" + terminalModel.No;
                        if (1 == terminalModel.No || 2 == terminalModel.No || 3 == terminalModel.No) {
                            terminalModel.OnPicture = terminalModel.OffPicture = nodeModel.Picture;
                        }
                    } else if (nodeModel.Mode.equals("curtain")) {
                        terminalModel.TerminalName = "窗帘/窗纱-" + terminalModel.No;
                        if (1 == terminalModel.No) {
                            terminalModel.OnPicture = terminalModel.OffPicture = nodeModel.Picture;
                        }
                    }
                }
                terminalModel.ApplicationPlaceId = nodeModel.ApplicationPlaceId;
                terminalModel.State = 1;
                terminalModel.Percent = 100;
                terminalModel.Rgb = terminalModel.Sid == 7 ? "00FF7D" : "";
                terminalModel.delState = false;
                terminalModel.LinkageTid = "";
                nodeModel.ChildTerminal.add(terminalModel);
            }
        }

        // The order comes from TerminalModel's compareTo, which Collections.sort requires.
        if (nodeModel.ChildTerminal.size() > 0)
            Collections.sort(nodeModel.ChildTerminal);

        // Replaces the delState values set in the loops above. A row is flagged delState only when
        // at least one of Qrode and NodeQrode is non-null.
        for (int i = 0; i < nodeModel.ChildTerminal.size(); i++) {
            TerminalModel terminalModel = nodeModel.ChildTerminal.get(i);
            if (null == terminalModel.Qrode && null == terminalModel.NodeQrode)
                terminalModel.delState = false;
            else
                terminalModel.delState = true;
        }

        LogUtil.i("VoiceInfraredActivity/onCreate-->" + mType);
        LogUtil.i("VoiceInfraredActivity/onCreate-->" + nodeModel);
        mAdapter = new EditDeviceAdapter(this, nodeModel);
        mRecyclerView.setAdapter(mAdapter);

        // Tapping the node header opens EditChildDeviceActivity in mode 1 with terminal number -1.
        // The edited node comes back under request 0x1000.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VoiceInfraredActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 1);
                intent.putExtra("args2", nodeModel);
                intent.putExtra("args3", -1);
                startActivityForResult(intent, 0x1000);
            }
        });

        mAdapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("VoiceInfraredActivity/onItemClick-->" + nodeModel);
                TerminalModel terminal = null;
                int no = -1;
                try {
                    // If position is out of range the exception is swallowed, so no stays -1 and
                    // terminal stays null. The editor still opens under request 0x1001.
                    terminal = nodeModel.ChildTerminal.get(position);
                    no = terminal.No;
                } catch (Exception e) {

                }
                Intent intent = new Intent(VoiceInfraredActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 2);
                intent.putExtra("args2", nodeModel);
                intent.putExtra("args3", no);
                intent.putExtra("args4", terminal);
                startActivityForResult(intent, 0x1001);
            }

            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("VoiceInfraredActivity/onDeleteClick-->" + position);
                try {
                    TerminalModel terminal = nodeModel.ChildTerminal.get(position);
                    // A delete still awaiting its reply holds mPosition, so this tap waits.
                    if (mPosition != -1)
                        return;
                    // mPosition is recorded before the request is sent, so the code 3 reply can
                    // find the row. Terminals with DeviceType 10 go to the IR delete endpoint, all
                    // others to the terminal delete endpoint.
                    mPosition = position;
                    if (terminal.DeviceType == 10)
                        appIrDeviceDel(terminal.Id);
                    else
                        applicationTerminalDel(terminal.Id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(int position) {

            }

            @Override
            public void onSwitchClick(int position) {

            }
        });

        // The whole-node delete always asks for confirmation first, through showDeleteDialog.
        deleteTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });

        // Fills the header before the delete button is hidden for mode 1.
        updateView();
        if (1 == mType)
            deleteTV.setVisibility(View.GONE);
        LogUtil.i("VoiceInfraredActivity/onCreate-->" + nodeModel.MaxNum + "/" + nodeModel.Mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("VoiceInfraredActivity/onActivityResult-->" + requestCode);
        // Any result other than RESULT_OK, such as a cancelled child screen, leaves nodeModel
        // untouched.
        if (RESULT_OK != resultCode)
            return;
        // Request 0x1000 copies only the picture, name and place from the returned node. This
        // screen keeps its own terminal list and MaxNum.
        if (0x1000 == requestCode) {
            NodeModel model = (NodeModel) data.getSerializableExtra("args1");
            nodeModel.Picture = model.Picture;
            nodeModel.NodeName = model.NodeName;
            nodeModel.ApplicationPlaceId = model.ApplicationPlaceId;
            LogUtil.i("VoiceInfraredActivity/onActivityResult-->" + nodeModel);
            LogUtil.i("VoiceInfraredActivity/onActivityResult-->" + model);
            updateView();
        } else if (0x1001 == requestCode || 0x1002 == requestCode || 0x1003 == requestCode) {
            int type = data.getIntExtra("args1", 1);
            TerminalModel temp = (TerminalModel) data.getSerializableExtra("args2");
            LogUtil.i("VoiceInfraredActivity/onActivityResult-->" + type);
            LogUtil.i("VoiceInfraredActivity/onActivityResult-->" + temp);
            if (temp != null) {
                List<TerminalModel> dataList = nodeModel.ChildTerminal;
                if (dataList == null)
                    dataList = new ArrayList<>();
                // Type 1 removes any terminal with the same No, such as a placeholder, then
                // appends the returned one and counts a non-zero DeviceType into MaxNum. Example:
                // adding into slot 2 of a light node drops placeholder No 2 and appends the new
                // terminal. The break right after remove stops the for-each from reading the list
                // after it changed.
                if (1 == type) {
                    for (TerminalModel termialModel : dataList) {
                        if (termialModel.No == temp.No) {
                            dataList.remove(termialModel);
                            break;
                        }
                    }
                    dataList.add(temp);
                    if (0 != temp.DeviceType)
                        nodeModel.MaxNum++;
                    nodeModel.ChildTerminal = dataList;
                } else if (2 == type) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).Id.equals(temp.Id)) {
                            dataList.set(i, temp);
                            break;
                        }
                    }
                }
                LogUtil.i("VoiceInfraredActivity/onActivityResult-->" + nodeModel);
                // Re-sorts so an appended terminal moves to its slot position before the adapter
                // is refreshed.
                if (nodeModel.ChildTerminal.size() > 0)
                    Collections.sort(nodeModel.ChildTerminal);
                mAdapter.setNodeModel(nodeModel);
            }
        }
    }

    /**
     * Rows come from the voice_type string array. The tapped position maps to the "args1" code
     * passed to SelectBrandActivity: 0→1, 1→5, 2→6, 3→10, and any later row passes no "args1". The
     * result returns under 0x1002.
     */
    private void showSelectInfraredDialog() {
        CardView cv = (CardView) LayoutInflater.from(this).inflate(R.layout.select_infrared_dialog_cv, null);
        ListView infraredLV = (ListView) cv.findViewById(R.id.infrared_listview);
        String[] items = getResources().getStringArray(R.array.voice_type);
        infraredLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        setListViewHeight(infraredLV);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cv);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        infraredLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Intent intent = new Intent(VoiceInfraredActivity.this, SelectBrandActivity.class);
                if (0 == position) {
                    intent.putExtra("args1", 1);
                } else if (1 == position) {
                    intent.putExtra("args1", 5);
                } else if (2 == position) {
                    intent.putExtra("args1", 6);
                } else if (3 == position) {
                    intent.putExtra("args1", 10);
                }
                intent.putExtra("args2", nodeModel);
                startActivityForResult(intent, 0x1002);
            }
        });

    }

    /**
     * Gives the list a fixed height so the dialog wraps it: the first row's measured height times
     * the row count. Example: 48 px rows with 5 items give 240 px, and 12 items give 384 px.
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View view = null;
        View listItem = listAdapter.getView(0, view, listView);
        // 计算子项View的宽高
        listItem.measure(0, View.MeasureSpec.UNSPECIFIED);
        // 单个子项的高度，列表最多显示8项
        totalHeight = listItem.getMeasuredHeight();

        FrameLayout.LayoutParams params;
        int count = listAdapter.getCount();
        if (count <= 8) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, totalHeight * count);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, totalHeight * 8);
        }

        listView.setLayoutParams(params);
    }

    /**
     * The dialog is not cancelable, so only the two buttons close it. Confirm deletes the whole
     * node through applicationNodeDel, whose reply arrives as code 2.
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        messageTV.setText("若删除当前设备，所有绑定到此设备的终端将被删除。");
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
                applicationNodeDel(nodeModel.Id);
            }
        });
    }

    /**
     * Sends the three values as form fields. The reply reaches mHandler as code 4.
     */
    private void appGatewayTerminalInform(String qrCode, String nodeQrCode, String state) {
        LogUtil.i("VoiceInfraredActivity/appGatewayTerminalInform-->" + qrCode);
        LogUtil.i("VoiceInfraredActivity/appGatewayTerminalInform-->" + nodeQrCode);
        LogUtil.i("VoiceInfraredActivity/appGatewayTerminalInform-->" + state);
        FormBody body = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("State", state)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 4);
    }

    /**
     * Sends the node's current ids, place, name, picture and MaxNum as form fields. The reply
     * reaches mHandler as code 0.
     */
    private void applicationNodeEdit() {
        FormBody body = new FormBody.Builder()
                .add("Id", nodeModel.Id)
                .add("UniqId", nodeModel.UniqId)
                .add("ApplicationId", nodeModel.ApplicationId)
                .add("ApplicationGatewayId", nodeModel.ApplicationGatewayId)
                .add("PlaceId", nodeModel.ApplicationPlaceId)
                .add("Name", nodeModel.NodeName)
                .add("Picture", nodeModel.Picture)
                .add("MaxNum", String.valueOf(nodeModel.MaxNum))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_application_ApplicationNodeEdit, mHandler, 0);
    }

    /**
     * The node Id is appended to the URL as a path segment. The reply arrives as code 2.
     */
    private void applicationNodeDel(String Id) {
        LogUtil.i("VoiceInfraredActivity/applicationNodeDel-->" + Id);
        OkHttpManager.getInstance().delete(URLSet.url_application_ApplicationNodeDel + "/" + Id, mHandler, 2);
    }

    /**
     * Same path-segment form as applicationNodeDel. The reply arrives as code 3, where mPosition
     * selects the row.
     */
    private void applicationTerminalDel(String Id) {
        LogUtil.i("VoiceInfraredActivity/applicationTerminalDel-->" + Id);
        OkHttpManager.getInstance().delete(URLSet.url_application_ApplicationTerminalDel + "/" + Id, mHandler, 3);
    }

    /**
     * Uses the IR endpoint but shares reply code 3, so mHandler handles it like a terminal delete.
     */
    private void appIrDeviceDel(String Id) {
        LogUtil.i("VoiceInfraredActivity/appIrDeviceDel-->" + Id);
        OkHttpManager.getInstance().delete(URLSet.url_ir_AppIrDeviceDel + "/" + Id, mHandler, 3);
    }

    /**
     * Picture is parsed as an index into AppConfig.deviceIcons. A non-numeric or out-of-range
     * value falls back to icon 0. The area text is set only when a place with the same Id is
     * found, otherwise the old text stays.
     */
    private void updateView() {
        try {
            iconIV.setImageResource(AppConfig.deviceIcons[Integer.valueOf(nodeModel.Picture)]);
        } catch (Exception e) {
            iconIV.setImageResource(AppConfig.deviceIcons[0]);
        }
        nameTV.setText(nodeModel.NodeName);
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            if (placeModel.Id.equals(nodeModel.ApplicationPlaceId)) {
                areaTV.setText(String.format(getString(R.string.area_name), placeModel.PlaceName));
                break;
            }
        }
    }

    /**
     * Only mode 1 sets a result, carrying the node and deleteNode. In other modes the activity
     * finishes without one, so the caller sees RESULT_CANCELED.
     */
    private void backHandler() {
        if (1 == mType) {
            Intent intent = new Intent();
            intent.putExtra("args1", nodeModel);
            intent.putExtra("args2", deleteNode);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through backHandler so the result is set before finish. The super
        // call still runs after that.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backHandler();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued on mHandler, so replies waiting in the queue are not
        // handled after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
