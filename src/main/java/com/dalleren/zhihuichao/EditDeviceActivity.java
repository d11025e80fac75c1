/*
 * Shows one node and its numbered child terminal slots, and lets the user edit the node or a
 * terminal through EditChildDeviceActivity or delete a terminal or the whole node over HTTP. Every
 * request hands its reply to mHandler with a message code, and that code picks how the response
 * JSON is handled. Successful deletions also update the terminal lists in MainApplication's
 * placeModels, including clearing linkage bindings that point at removed terminals. onDeleteClick
 * must set mPosition before a terminal delete request, because the reply handler reads it.
 * backHandler closes the screen and, when mType is 1, returns the node and whether it was deleted.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.adapter.EditDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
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

public class EditDeviceActivity extends BaseActivity {
    /**
     * Node passed in as args2; it is edited in place, shown by the adapter and returned by
     * backHandler.
     */
    private NodeModel nodeModel;
    /**
     * Index into nodeModel.ChildTerminal of the terminal whose delete request is pending; written
     * by onDeleteClick and read by reply case 1.
     */
    private int mPosition = -1;
    private int mType = 1;//1:返回时回传结果，并隐藏删除按钮
    /**
     * Becomes true only after a successful node deletion reply, and is returned to the caller as
     * args2.
     */
    private boolean deleteNode = false;
    /**
     * Maps a terminal number to whether a terminal with that number already exists; onCreate uses
     * it to decide which empty slots to add.
     */
    private Map<Integer, Boolean> map;
    private ImageView iconIV;
    private TextView nameTV;
    private TextView areaTV;
    private TextView deleteTV;
    private EditDeviceAdapter adapter;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so these
     * branches run on the main thread. msg.what selects the request kind, and msg.obj carries the
     * response text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1://失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 1://删除单个终端数据
                    String text1 = (String) msg.obj;
                    LogUtil.i("EditDeviceActivity/handleMessage2-->" + text1);
                    // A code of 1 means the server refused and its message is shown; any other
                    // code is treated as success.
                    int errcode = JsonUtil.parseJsonInt(text1);
                    if (errcode == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(text1));
                    } else {
                        MainApplication.getInstance().isRefresh = true;
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");

                        // Read through mPosition, which was stored just before the request; the
                        // same object stays in the list and is reset below, so its slot remains.
                        TerminalModel deleteTerminalModel = nodeModel.ChildTerminal.get(mPosition);

                        // Removes the terminal with the same Id from each place's list; the break
                        // right after the removal stops iterating a list that was just changed,
                        // which would otherwise throw ConcurrentModificationException.
                        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                            List<TerminalModel> terminalModels = placeModel.Terminal;
                            if (null == terminalModels) continue;

                            for (TerminalModel terminalModel : terminalModels) {
                                if (terminalModel.Id.equals(deleteTerminalModel.Id)) {
                                    terminalModels.remove(terminalModel);
                                    break;
                                }

                            }
                        }

                        // After the removal, clears linkage bindings that depended on the deleted
                        // terminal.
                        String LinkageTid = deleteTerminalModel.LinkageTid;
                        if(!TextUtils.isEmpty(LinkageTid)){
                            if(LinkageTid.contains(deleteTerminalModel.NodeQrode)){//如果联动虚节点的二维码包含当前删除的节点的二维码，则将所有绑定到此联动虚拟节点的终端的LinkageTid置为空
                                for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                    List<TerminalModel> terminalModels = placeModel.Terminal;
                                    if (null == terminalModels) continue;
                                    for (TerminalModel terminalModel : terminalModels) {
                                        if(terminalModel.LinkageTid.equals(LinkageTid)){
                                            terminalModel.LinkageTid = "";
                                        }
                                    }
                                }
                            }else {//如果有两个或以上的终端绑定到同一个联动虚节点上，则不操作
                                // The deleted terminal was already removed from the place lists
                                // above, so only its remaining partners are collected. Example: A
                                // and B are bound to linkage L and A is deleted; the list holds
                                // only B.
                                List<TerminalModel> terminalModelList = new ArrayList<>();
                                for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                    List<TerminalModel> terminalModels = placeModel.Terminal;
                                    if (null == terminalModels) continue;

                                    for (TerminalModel terminalModel : terminalModels) {
                                        if(terminalModel.LinkageTid.equals(LinkageTid)){
                                            terminalModelList.add(terminalModel);
                                        }
                                    }
                                }

                                LogUtil.i("EditDeviceActivity/handleMessage852-->" + terminalModelList.size());
                                // With exactly one partner left, that partner is unbound locally
                                // and on the server with State "0", and the reply arrives as case
                                // 3. With two or more left, nothing is changed.
                                if(terminalModelList.size() == 1){
                                    terminalModelList.get(0).LinkageTid = "";
                                    applicationTerminalLinkageBind(terminalModelList.get(0).Id, LinkageTid, "0");
                                }
                            }

                        }

                        // Turns the deleted terminal back into an empty slot with the same
                        // defaults onCreate gives to new slots; the empty Id and a delState of
                        // false mark it as not yet created.
                        deleteTerminalModel.Id = "";
                        deleteTerminalModel.TerminalName = nodeModel.NodeName + "-" + deleteTerminalModel.No;
                        deleteTerminalModel.OnPicture = deleteTerminalModel.OffPicture = nodeModel.Picture;//图标
                        deleteTerminalModel.ApplicationPlaceId = nodeModel.ApplicationPlaceId;//区域
                        deleteTerminalModel.State = 1;//开关状态
                        deleteTerminalModel.Percent = 100;//终端功率
                        if (deleteTerminalModel.Sid == 7) {
                            deleteTerminalModel.Rgb = "00FF7D";
                        } else {
                            deleteTerminalModel.Rgb = "";
                        }
                        deleteTerminalModel.BindId = "";//默认空串
                        deleteTerminalModel.LinkageTid = "";//默认空串
                        deleteTerminalModel.VoiceType = 0;//默认0
                        deleteTerminalModel.delState = false;//true:可删除；false：不可删除
                        LogUtil.i("EditDeviceActivity/handleMessage-->" + deleteTerminalModel);
                        // Refreshes the list so the reset slot is shown.
                        adapter.setNodeModel(nodeModel);
                    }
                    break;
                // Code 0 comes from the gateway inform request, and code 2 from the node delete
                // and door user delete requests; both share this handling, where only 0 counts as
                // success.
                case 0:
                case 2://删除节点数据
                    String text2 = (String) msg.obj;
                    LogUtil.i("EditDeviceActivity/handleMessage1-->" + text2);
                    int code2 = JsonUtil.parseJsonInt(text2);

                    if (code2 != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(text2));
                    } else {
                        // Setting deleteNode before backHandler runs below lets the caller learn
                        // the node is gone.
                        deleteNode = true;
                        MainApplication.getInstance().isRefresh = true;

                        List<TerminalModel> terminalModelList = nodeModel.ChildTerminal;
                        if (null != terminalModelList) {
                            Map<String, Boolean> map_delLink = new HashMap<>();//保存所有删除的联动虚拟节点的Tid
                            Map<String, String > map_delTerminal = new HashMap<>();//保存所有删除节点包含的删除的联动虚拟节点的Tid --> 将所有相应绑定到虚拟联动节点上的终端的LinkageTid置为空
                            for (TerminalModel terminalModel : terminalModelList) {
                                // Only terminals that exist on the server (non-empty Id) and are
                                // bound to a linkage take part.
                                if(null != terminalModel && !TextUtils.isEmpty(terminalModel.Id) && !TextUtils.isEmpty(terminalModel.LinkageTid)){
                                    String linkageTid = terminalModel.LinkageTid;
                                    // The value is true when the linkage id contains this
                                    // terminal's NodeQrode. If two terminals share a linkage id,
                                    // the later terminal's value replaces the earlier one.
                                    map_delLink.put(linkageTid, linkageTid.contains(terminalModel.NodeQrode));
                                    map_delTerminal.put(terminalModel.Id, terminalModel.LinkageTid);
                                }
                            }
                            //删除虚拟联动节点包含当前节点的--->应该将所有绑定到该联动虚拟节点的终端的LinkageTid置为空
                            for (Map.Entry<String, Boolean> entry : map_delLink.entrySet()) {
                                LogUtil.i("EditDeviceActivity/handleMessage-->" + entry.getKey()+"/"+entry.getValue());
                                if(entry.getValue()){//确定删除的是虚拟联动终端
                                    // Clears every place terminal bound to a linkage that is
                                    // flagged true.
                                    for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                        List<TerminalModel> terminalModels = placeModel.Terminal;
                                        if (null == terminalModels) continue;
                                        for (TerminalModel terminalModel : terminalModels) {
                                            if(terminalModel.LinkageTid.equals(entry.getKey())){
                                                LogUtil.i("EditDeviceActivity/handleMessage-->" + terminalModel.TerminalName);
                                                terminalModel.LinkageTid = "";
                                            }
                                        }
                                    }
                                }
                            }
                            //非虚拟联动节点的终端置为空(注意：涉及到多个终端绑定到同一个虚拟联动节点的情况)
                            for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                                List<TerminalModel> terminalModels = placeModel.Terminal;
                                if (null == terminalModels) continue;
                                for (TerminalModel terminalModel : terminalModels) {
                                    if (TextUtils.isEmpty(terminalModel.LinkageTid)) continue;
                                    // Clears place terminals whose own Id was recorded with that
                                    // same linkage. Example: the map holds {"a": "L"}; a place
                                    // terminal with Id "a" and linkage "L" is cleared, while one
                                    // with Id "b" bound to "L" gets null from the map and is kept
                                    // unless "L" was flagged above.
                                    if(terminalModel.LinkageTid.equals(map_delTerminal.get(terminalModel.Id))){
                                        LogUtil.i("EditDeviceActivity/handleMessage-->" + terminalModel.TerminalName);
                                        terminalModel.LinkageTid = "";
                                    }
                                }
                            }

                            // Applies the same rule to the node's own list, so the node returned
                            // by backHandler carries no stale linkage ids.
                            for (TerminalModel terminalModel : terminalModelList) {
                                if (TextUtils.isEmpty(terminalModel.LinkageTid)) continue;
                                if(terminalModel.LinkageTid.equals(map_delTerminal.get(terminalModel.Id))){
                                    LogUtil.i("EditDeviceActivity/handleMessage-->" + terminalModel.TerminalName);
                                    terminalModel.LinkageTid = "";
                                }
                            }
                        }

                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                        // Closes the screen; when mType is 1 it also returns the node with
                        // deleteNode set.
                        backHandler();
                    }
                    break;
                case 3://联动绑定/解绑结果
                    String text3 = (String) msg.obj;
                    LogUtil.i("EditDeviceActivity/handleMessage4-->" + text3);
                    int code4 = JsonUtil.parseJsonInt(text3);
                    // Only a code of 1 is reported; any other result of a bind or unbind is
                    // silent.
                    if (code4 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(text3));
                    }
                    break;
                case 4:
                    // Code 4 shows a network timeout message.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    /*删除某个终端*/
    private void applicationTerminalDel(String id){
        // Appends the terminal Id to the URL path and sends a DELETE; the reply arrives as code 1.
        LogUtil.i("EditDeviceActivity/applicationTerminalDel-->"+id);
        String url = URLSet.url_application_ApplicationTerminalDel + "/" + id;
        OkHttpManager.getInstance().delete(url, mHandler, 1);
    }

    /*删除节点*/
    private void applicationNodeDel(String id) {
        // The node Id goes in the URL path; the reply arrives as code 2 and is handled as a node
        // deletion.
        LogUtil.i("EditDeviceActivity/applicationNodeDel-->"+id);
        String url = URLSet.url_application_ApplicationNodeDel + "/" + id;
        OkHttpManager.getInstance().delete(url, mHandler, 2);
    }

    /*设置终端与联动节点的绑定状态*/
    private void applicationTerminalLinkageBind(String terminalId, String linkageId, String isBind){
        // Posts Tid, LinkageId and State; this class passes "0" for unbinding, and the reply
        // arrives as code 3.
        LogUtil.i("EditDeviceActivity/applicationTerminalLinkageBind-->" + terminalId);
        LogUtil.i("EditDeviceActivity/applicationTerminalLinkageBind-->" + linkageId);
        LogUtil.i("EditDeviceActivity/applicationTerminalLinkageBind-->" + isBind);

        FormBody.Builder build = new FormBody.Builder()
                .add("Tid", terminalId)
                .add("LinkageId", linkageId)
                .add("State", isBind);

        FormBody formBody = build.build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationTerminalLinkageBind, mHandler, 3);
    }

    /*通知网关节点状态*/
    private void appGatewayTerminalInform(String gatewayMac, String mac, String state) {
        // Posts the gateway QR code, the node QR code and a state; the reply arrives as code 0,
        // which shares the node deletion handling.
        LogUtil.i("EditDeviceActivity/appGatewayTerminalInform-->" + gatewayMac);
        LogUtil.i("EditDeviceActivity/appGatewayTerminalInform-->" + mac);
        LogUtil.i("EditDeviceActivity/appGatewayTerminalInform-->" + state);

        FormBody.Builder build = new FormBody.Builder()
                .add("QrCode", gatewayMac)
                .add("NodeQrCode", mac)
                .add("State", state);

        FormBody formBody = build.build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 0);
    }

    /*删除门锁的所有用户*/
    private void doorUserClear(String mac) {
        // Uid comes from the signed-in user; this overload of post is given no message code.
        UserInfo userInfo = MainApplication.getInstance().getUserInfo();
        LogUtil.i("EditDeviceActivity/doorUserClear-->" + userInfo);
        LogUtil.i("EditDeviceActivity/doorUserClear-->" + mac);

        FormBody.Builder build = new FormBody.Builder()
                .add("Mac", mac)
                .add("Uid", userInfo.uid);

        FormBody formBody = build.build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_door_DoorUserClear, mHandler);
    }

    /*删除门锁的某个用户*/
    private void doorUserDel(String mac, String deluid) {
        // Sends nothing when no current application id is set. The reply arrives as code 2, so
        // success counts as a node deletion.
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("EditDeviceActivity/doorUserDel-->" + appId);
        if(TextUtils.isEmpty(appId)) return;

        LogUtil.i("EditDeviceActivity/doorUserDel-->" + mac);
        LogUtil.i("EditDeviceActivity/doorUserDel-->" + deluid);

        FormBody.Builder build = new FormBody.Builder()
                .add("ApplicationId", appId)
                .add("Mac", mac)
                .add("DelUid", deluid);

        FormBody formBody = build.build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_door_DoorUserDel, mHandler, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the node untouched.
        if (resultCode != RESULT_OK) return;

        // Reply from editing the node itself. Only picture, name and place are copied into the
        // existing object, so ChildTerminal and other state are kept.
        if (requestCode == 4096) {//编辑节点结果
            NodeModel nodeModelNew = (NodeModel) data.getSerializableExtra("args1");
            nodeModel.Picture = nodeModelNew.Picture;
            nodeModel.NodeName = nodeModelNew.NodeName;
            nodeModel.ApplicationPlaceId = nodeModelNew.ApplicationPlaceId;
            LogUtil.i("EditDeviceActivity/onActivityResult1-->" + nodeModel);

            updateView();
        } else if (requestCode == 4097) {//编辑终端结果或新增终端结果
            // 1 means add or update by terminal number and 2 means edit by Id; a missing extra
            // counts as 1.
            int type = data.getIntExtra("args1", 1);//根据此结果来判断是添加终端结果还是编辑终端结果
            TerminalModel status = (TerminalModel) data.getSerializableExtra("args2");
            LogUtil.i("EditDeviceActivity/onActivityResult2-->" + type);
            LogUtil.i("EditDeviceActivity/onActivityResult2-->" + status);
            LogUtil.i("EditDeviceActivity/onActivityResult2-->" + nodeModel);
            if (status == null) return;

            List<TerminalModel> terminalModels = nodeModel.ChildTerminal;
            // A new list is stored back on the node only in the type 1 branch.
            if (null == terminalModels) {
                terminalModels = new ArrayList<>();
            }

            if (type == 1) {//添加/更新
                //先从terminalModels中查找是否已经存在同一个No
                int index = -1;
                // Matches by terminal number. Example: a returned terminal with No 2 replaces slot
                // 2, whether that slot is an empty one or a real one, by removing it and appending
                // the new one. The sort below restores the order.
                for (TerminalModel childNode : terminalModels) {
                    if (childNode.No == status.No) {
                        index = terminalModels.indexOf(childNode);
                        break;
                    }
                }
                //如果已经添加了,则更新原来的值
                if (index != -1) {
                    terminalModels.remove(index);
                }

                terminalModels.add(status);
                nodeModel.ChildTerminal = terminalModels;
            } else if (type == 2) {//编辑，遍历更新相应的数据项

                // Replaces the first entry with the same Id; if none matches, the list is
                // unchanged.
                for (int i = 0; i < terminalModels.size(); i++) {
                    TerminalModel terminalModelOld = terminalModels.get(i);
                    if (!terminalModelOld.Id.equals(status.Id)) continue;
                    terminalModels.set(i, status);
                    break;
                }
            }
            LogUtil.i("EditDeviceActivity/onActivityResult3-->" + nodeModel);
            // Orders by TerminalModel's natural ordering before the adapter is refreshed.
            if (nodeModel.ChildTerminal.size() > 0) {
                Collections.sort(nodeModel.ChildTerminal);
            }
            adapter.setNodeModel(nodeModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        changeStatusBarTextColor(false);

        // Defaults to 0 when the extra is missing, which replaces the field's initial value of 1.
        mType = getIntent().getIntExtra("args1", 0);
        // Must be present, because the code below reads its fields directly.
        nodeModel = (NodeModel) getIntent().getSerializableExtra("args2");

        LogUtil.i("EditDeviceActivity/onCreate-->" + nodeModel);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("EditDeviceActivity/onClick-->" + mType);
                LogUtil.i("EditDeviceActivity/onClick-->" + nodeModel);
                backHandler();
            }
        });

        RelativeLayout deviceContainerRel = (RelativeLayout) findViewById(R.id.device_container_rel);
        iconIV = (ImageView) findViewById(R.id.icon_iv);
        nameTV = (TextView) findViewById(R.id.name_tv);
        areaTV = (TextView) findViewById(R.id.area_tv);

        TextView macTV = (TextView) findViewById(R.id.mac_tv);
        macTV.setText(nodeModel.UniqId);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.device_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration1 itemDecoration = new CommonItemDecoration1(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape2));
        recyclerView.addItemDecoration(itemDecoration);
        deleteTV = (TextView) findViewById(R.id.delete_tv);

        //记录每个子终端编号是否已存在
        map = new HashMap<>();
        // Collects the numbers of slots this series offers. Example: with MaxNum 3, the default
        // branch gives {1, 2, 3}, series 9 or 30 give {1, 3}, series 8 or 29 give {2}, and series
        // 37 gives {1} already marked as taken. With MaxNum 0 the map stays empty.
        for (int i = 1; i <= nodeModel.MaxNum; i++) {
            switch (nodeModel.SeriesId.Id) {
                case 8:
                case 29:
                    map.put(2, false);
                    break;
                case 9:
                case 30:
                    map.put((i == 1) ? 1 : 3, false);
                    break;
                case 37:
                    map.put(1, true);
                    break;
                default:
                    map.put(i, false);
                    break;
            }
        }

        if (null == nodeModel.ChildTerminal) {
            nodeModel.ChildTerminal = new ArrayList<>();
        }
        if (nodeModel.ChildTerminal.size() > 0) {

            // Existing terminals become deletable and their numbers are marked taken. A number
            // outside the keys above is added as taken, so it gets no empty slot.
            for (TerminalModel terminalModel : nodeModel.ChildTerminal) {
                terminalModel.delState = true;
                map.put(terminalModel.No, true);
            }
        }

        // Adds an empty slot for each untaken number. HashMap order is unspecified, which is why
        // the list is sorted afterwards.
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (!entry.getValue()) {//添加新的终端数据，默认数据如下
                TerminalModel terminalModel = new TerminalModel();
                terminalModel.Id = "";
                terminalModel.Sid = nodeModel.SeriesId.Id;//所属节点的sid
                terminalModel.No = entry.getKey();
                terminalModel.TerminalName = nodeModel.NodeName + "-" + terminalModel.No;
                terminalModel.OnPicture = terminalModel.OffPicture = nodeModel.Picture;//图标
                terminalModel.ApplicationPlaceId = nodeModel.ApplicationPlaceId;//区域
                terminalModel.State = 1;//开关状态
                terminalModel.Percent = 100;//终端功率
                if (terminalModel.Sid == 7) {
                    terminalModel.Rgb = "00FF7D";
                } else {
                    terminalModel.Rgb = "";
                }
                terminalModel.delState = false;
                terminalModel.LinkageTid = "";
                nodeModel.ChildTerminal.add(terminalModel);
            }
        }

        if (nodeModel.ChildTerminal.size() > 0) {
            Collections.sort(nodeModel.ChildTerminal);
        }

        LogUtil.d("EditDeviceAdapter nodeModel===" + nodeModel);

        adapter = new EditDeviceAdapter(this, nodeModel);
        recyclerView.setAdapter(adapter);

        // Tapping the header opens node editing (args1 1, no terminal number), and the result
        // returns under request code 4096.
        deviceContainerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("EditDeviceActivity/onClick-->" + nodeModel);
                Intent intent = new Intent(EditDeviceActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 1);
                intent.putExtra("args2", nodeModel);
                intent.putExtra("args3", -1);
                startActivityForResult(intent, 4096);
            }
        });
        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("EditDeviceActivity/onItemClick1-->" + position);
                // If position is past the end of the list, the fallback uses position + 1 as the
                // number and sends a null terminal.
                TerminalModel terminalModel = null;
                int no;
                try {
                    terminalModel = nodeModel.ChildTerminal.get(position);
                    no = terminalModel.No;
                } catch (Exception e) {
                    no = position + 1;
                }
                LogUtil.i("EditDeviceActivity/onItemClick3-->" + no);

                Intent intent = new Intent(EditDeviceActivity.this, EditChildDeviceActivity.class);
                // Terminal editing mode; the result returns under 4097 and is merged by
                // onActivityResult.
                intent.putExtra("args1", 2);
                intent.putExtra("args2", nodeModel);
                intent.putExtra("args3", no);
                intent.putExtra("args4", terminalModel);
                startActivityForResult(intent, 4097);
            }

            @Override
            public void onDeleteClick(final int position) {
                LogUtil.i("EditDeviceActivity/onDeleteClick-->" + position);
                // mPosition is set before the request so the reply can find the slot; a bad
                // position is only printed, and no request is sent.
                try {
                    TerminalModel terminalModel = nodeModel.ChildTerminal.get(position);
                    mPosition = position;
                    applicationTerminalDel(terminalModel.Id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSwitchClick(int position) {

            }

            @Override
            public void onLongClick(int position) {

            }
        });

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.i("EditDeviceActivity/onClick-->" + nodeModel);
                showDeleteDialog();
            }
        });

        updateView();
        // Runs after updateView because updateView always makes the delete button visible; in mode
        // 1 it is hidden again here.
        switch (mType) {
            case 1:
                deleteTV.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so that no late response touches a finished activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also returns the result; super still gets the event after finish has been
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHandler();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backHandler() {
        LogUtil.i("EditDeviceActivity/backHandler-->" + mType + "/" + deleteNode);
        // In mode 1 the node and the deletion flag go back to the caller; in any other mode the
        // screen just closes.
        switch (mType) {
            case 1://需要返回结果
                Intent intent = new Intent();
                intent.putExtra("args1", nodeModel);
                intent.putExtra("args2", deleteNode);
                setResult(RESULT_OK, intent);
                break;
        }

        finish();
    }

    private void updateView() {
        try {
            // Series 37 picks an icon by parsing Picture as an index. A non-numeric or
            // out-of-range value throws, and the catch falls back to the first icon; every other
            // series always uses the first icon.
            if(nodeModel.SeriesId.Id!=37) {
                iconIV.setImageResource(AppConfig.deviceIcons[0]);
            }else{
                iconIV.setImageResource(AppConfig.deviceIcons[Integer.valueOf(nodeModel.Picture)]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            iconIV.setImageResource(AppConfig.deviceIcons[0]);
        }
        nameTV.setText(nodeModel.NodeName);

        // Shows the place whose Id matches the node's place; if none matches, the label keeps its
        // earlier text.
        for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
            if (placeModel.Id.equals(nodeModel.ApplicationPlaceId)) {
                areaTV.setText(String.format(getString(R.string.area_name), placeModel.PlaceName));
                break;
            }
        }
        adapter.setNodeModel(nodeModel);
        deleteTV.setVisibility(View.VISIBLE);
    }

    private void showDeleteDialog() {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        // Not cancelable, so the dialog closes only through the two buttons below.
        baseDialog.config(R.layout.common_dialog_center, false).show();

        TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
        messageTV.setText("若删除当前设备，所有绑定到此设备的终端将被删除。");

        //取消
        baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        //确定
        baseDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                baseDialog.dismiss();
                LogUtil.d("nodemode===" + nodeModel.SeriesId.Id);
                // The node's series decides which request deletes it, and each request's reply
                // leads to the node deletion branch of the handler.
                switch (nodeModel.SeriesId.Id) {
                    case 18:
                        //删除门锁中的当前用户
                        doorUserDel(nodeModel.UniqId, MainApplication.getInstance().getUserInfo().uid);
                        break;
                    case 19:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 34:
                    case 35:
                    case 37:
                        applicationNodeDel(nodeModel.Id);
                        break;
                    default://其他
                        //遍历网关集合，获取二维码
                        for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels) {
                            LogUtil.i("EditDeviceActivity/onClick-->" + gatewayModel.Id);
                            LogUtil.i("EditDeviceActivity/onClick-->" + nodeModel.ApplicationGatewayId);
                            if (gatewayModel.Id.equals(nodeModel.ApplicationGatewayId)) {
                                appGatewayTerminalInform(gatewayModel.UniqId, nodeModel.UniqId, "2");
                                break;
                            }
                        }
                        break;
                }
            }
        });
    }
}
