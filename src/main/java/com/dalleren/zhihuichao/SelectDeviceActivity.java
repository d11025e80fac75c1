/*
 * Lets the user tick devices grouped by place and then, depending on the mode passed in as args1,
 * either posts the chosen ids to the server or returns them to the caller. The place list and
 * scene panels come from MainApplication, so selection state lives in shared objects. onCreate
 * clears every selected flag and gives the adapter the mode and the already-present ids, and the
 * confirm button later reads the flags back. Server replies arrive in mHandler, which shows an
 * error toast when the reply code is 1 and otherwise sets RESULT_OK and closes for the update
 * requests.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.adapter.SelectDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.AnimatedExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 选择设备页面
 */
public class SelectDeviceActivity extends BaseWhiteActivity {
    private SelectDeviceAdapter mAdapter;
    private AnimatedExpandableListView expandableListView;

    /**
     * Mode from args1, 0 when absent. Mode 1 posts to the place update, modes 2 and 3 return the
     * chosen devices with 3 allowing just one, and mode 4 posts to the security add. Any other
     * value does nothing once the checks on confirm pass.
     */
    private int type;
    /**
     * Ids from args2, never null after onCreate; in mode 4 they are removed from the selection
     * before posting.
     */
    private List<String> ids;
    /**
     * Taken from args3; sent as PlaceId in mode 1 and as AsId in mode 4.
     */
    private String placeId;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread; msg.what picks the branch and msg.obj carries the reply text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            switch (msg.what) {
                case -1:
                    // Only toasts a failure; the screen stays open.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;

                case 0: {
                    result = (String) msg.obj;
                    LogUtil.i("SelectDeviceActivity/handleMessage1-->" + result);
                    //提示错误
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                }
                break;

                case 1: {
                    result = (String) msg.obj;
                    LogUtil.i("SelectDeviceActivity/handleMessage2-->" + result);
                    //提示错误
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }

                    //刷新
                    SelectDeviceActivity.this.setResult(RESULT_OK);
                    finish();
                }
                break;

                case 2: {
                    result = (String) msg.obj;
                    LogUtil.i("SelectDeviceActivity/handleMessage3-->" + result);
                    //提示错误
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }

                    //刷新
                    SelectDeviceActivity.this.setResult(RESULT_OK);
                    finish();
                }
                break;

                case 3: {
                    result = (String) msg.obj;
                    LogUtil.i("SelectDeviceActivity/handleMessage4-->" + result);
                    //提示错误
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "常用设备设置成功，可前往首页中查看");
                }
                break;

                case 4: {
                    // Closes with RESULT_OK without reading msg.obj.
                    SelectDeviceActivity.this.setResult(RESULT_OK);
                    finish();
                }
                break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        //数据
        Intent intent = getIntent();
        type = intent.getIntExtra("args1", 0);
        if (intent.hasExtra("args2")) {
            ids = intent.getStringArrayListExtra("args2");
        }

        if (intent.hasExtra("args3")) {
            placeId = intent.getStringExtra("args3");
        }

        // Falls back to an empty list so the contains() checks and the adapter never get null.
        if (ids == null) ids = new ArrayList<>();

        LogUtil.i("SelectDeviceActivity/onCreate-->" + type);
        LogUtil.i("SelectDeviceActivity/onCreate-->" + placeId);
        LogUtil.i("SelectDeviceActivity/onCreate-->" + ids.toString());
        //先清空已经选择的设备
        List<PlaceModel> montageModels = MainApplication.getInstance().placeModels;
        for (PlaceModel floor : montageModels) {
            List<TerminalModel> devices = floor.Terminal;
            if (devices != null)
                for (TerminalModel deviceModel : devices) deviceModel.selected = false;
        }

        //控件
        ImageView back = (ImageView) findViewById(R.id.back_iv);
        TextView confirm = (TextView) findViewById(R.id.confirm_tv);
        SwipeRefreshLayout mAwl = (SwipeRefreshLayout) findViewById(R.id.device_srl);
        expandableListView = (AnimatedExpandableListView) findViewById(R.id.elv_device);

        // Turns off the swipe gesture, so no refresh can be started on this screen.
        mAwl.setEnabled(false);

        //数据
        mAdapter = new SelectDeviceAdapter(type, ids);
        expandableListView.setAdapter(mAdapter);
        //取消父ListItem分组图标
        expandableListView.setGroupIndicator(null);

        //事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDeviceActivity.this.finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the Id of every ticked terminal across all places; unticked ones go to
                // unIds.
                List<String> allIds = new ArrayList<>();
                List<String> unIds = new ArrayList<>();
                for (PlaceModel model : MainApplication.getInstance().placeModels) {
                    List<TerminalModel> terminals = model.Terminal;
                    if (terminals != null)
                        for (TerminalModel terminalModel : terminals) {
                            if (terminalModel.selected)
                                allIds.add(terminalModel.Id);
                            else
                                unIds.add(terminalModel.Id);
                        }
                }

                // Only mode 1 offers scene panels, so only then are their flags read.
                if (type == 1) {
                    for (TerminalModel scene : MainApplication.getInstance().scenePanels) {
                        if (scene.selected)
                            allIds.add(scene.Id);
                        else
                            unIds.add(scene.Id);
                    }
                }

                // Nothing ticked: toast and stay on the screen.
                if (allIds.size() == 0) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请选择设备添加");
                    return;
                }

                // Keeps the first occurrence of each id in order, e.g. [a, b, a] becomes [a, b].
                List<String> allIds2 = new ArrayList<>();
                for (String id : allIds) if (!allIds2.contains(id)) allIds2.add(id);


                if (type == 4) {
                    // Walks backwards so removing index i does not shift entries still to be
                    // checked. With ids [b] and a selection [a, b], only a is left to post.
                    for (int i = allIds2.size() - 1; i >= 0; i--) {
                        if (ids.contains(allIds2.get(i)))
                            allIds2.remove(i);
                    }

                    //全部已选，不需要添加了
                    if (allIds2.size() == 0) {
                        // Every ticked device is already present: return RESULT_OK with a null
                        // args1 extra and post nothing.
                        Intent intent = new Intent();
                        intent.putExtra("args1", (Serializable) null);
                        SelectDeviceActivity.this.setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }

                // Joins the ids into one string through StringUtil; the empty check below stops a
                // join that yields nothing.
                String allIds3 = StringUtil.listToString(allIds2);

                LogUtil.i("SelectDeviceActivity/onClick-->" + allIds3);

                if (TextUtils.isEmpty(allIds3)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请选择设备添加");
                    return;
                }

                if (type == 1) {
                    appTerminalPlaceUpdate(allIds3);
                } else if (type == 2 || type == 3) {
                    // Mode 3 accepts one device; two or more distinct ids are refused before
                    // anything is returned.
                    if (type == 3 && allIds2.size() > 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "只能添加一个触发源设备");
                        return;
                    }

                    // Looks up the full TerminalModel objects for the chosen ids in place order;
                    // scene panels are not searched, and modes 2 and 3 never tick them.
                    ArrayList<TerminalModel> selectedDevices = new ArrayList<>();
                    for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                        List<TerminalModel> terminals = placeModel.Terminal;
                        if (terminals != null)
                            for (TerminalModel terminalModel : terminals) {
                                if (allIds2.contains(terminalModel.Id)) selectedDevices.add(terminalModel);
                            }
                    }

                    for (TerminalModel terminalModel : selectedDevices) {
                        LogUtil.i("SelectDeviceActivity/onClick-->" + terminalModel.Id + "/" + terminalModel.TerminalName);
                    }

                    Intent intent = new Intent();
                    // The caller reads the chosen devices from the args1 extra.
                    intent.putExtra("args1", selectedDevices);
                    SelectDeviceActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else if (type == 4) {
                    appSecurityTerminalAdd(allIds3);
                }
            }
        });

        // After a 350 ms delay on the view's queue, expands each index from 0 up to the list's
        // getCount() at that moment.
        expandableListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int groups = expandableListView.getCount();
                LogUtil.i("SelectDeviceActivity/run-->" + groups);
                for (int i = 0; i < groups; i++) {
                    expandableListView.expandGroup(i);
                }
            }
        }, 350);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending messages so a late server reply cannot call setResult or finish on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 应用更改常用设备
     */
    private void appTerminalPlaceUpdate(String ids) {
        LogUtil.i("SelectDeviceActivity/appTerminalPlaceUpdate-->" + ids);
        LogUtil.i("SelectDeviceActivity/appTerminalPlaceUpdate-->" + placeId);
        FormBody body = new FormBody.Builder()
                .add("Tid", ids)
                .add("PlaceId", placeId)
                .build();
        // Passes mHandler with code 1, the value that case 1 of mHandler handles.
        OkHttpManager.getInstance().post(body, URLSet.url_application_AppTerminalPlaceUpdate, mHandler, 1);
    }

    /**
     * 安防分区增加设备
     */
    private void appSecurityTerminalAdd(String ids) {
        // Prefers tempAppId when it is non-empty and otherwise uses currentAppId.
        String appId = TextUtils.isEmpty(MainApplication.getInstance().tempAppId) ? MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId;
        LogUtil.i("SelectDeviceActivity/appSecurityTerminalAdd-->" + appId);

        // With no app id the request is skipped without any message, and the screen stays open.
        if (TextUtils.isEmpty(appId)) return;

        LogUtil.i("SelectDeviceActivity/appSecurityTerminalAdd-->" + appId);
        LogUtil.i("SelectDeviceActivity/appSecurityTerminalAdd-->" + placeId);
        LogUtil.i("SelectDeviceActivity/appSecurityTerminalAdd-->" + ids);
        FormBody body = new FormBody.Builder()
                .add("AppId", appId)
                .add("AsId", placeId)                //分区编号
                .add("AtId", ids)                   //设备编号
                .build();
        // Code 2 matches case 2 of mHandler.
        OkHttpManager.getInstance().post(body, URLSet.url_security_AppSecurityTerminalAdd, mHandler, 2);
    }
}
