/*
 * Loads the unlock records of one lock, identified by the "args1" intent extra, and shows them in
 * a pull-to-refresh list. lockOpenRecord posts the lock id through OkHttpManager with mHandler and
 * code 0. handleMessage, running on the main thread, parses the "OpenLockList" array from that
 * reply and hands it to the adapter. Pull-to-refresh repeats the request, and the back button only
 * finishes the activity.
 */
package com.dalleren.zhihuichao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.DoorRecordAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.DoorRecordModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 门禁开门记录
 *
 */
public class DoorRecordActivity extends BaseActivity {

    /**
     * Set from the "args1" extra in onCreate before the first request, and sent as the lockid form
     * field.
     */
    private String lockId;


    /**
     * Replaced by each successful parse, and the adapter receives the new list through
     * setDoorRecordModels.
     */
    private List<DoorRecordModel> doorRecordModels;
    private DoorRecordAdapter adapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            LogUtil.i("DoorRecordActivity/onRefresh-->");
            lockOpenRecord();
            // Code -2 matches no case, but every message stops the refresh indicator first. This
            // acts as a 7-second timeout if no reply arrives.
            mHandler.sendEmptyMessageDelayed(-2,7000);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so any reply, failure or -2 message ends the refresh
            // animation.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case -1:        //请求失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:     //获取门禁开门记录
                    String result0 = (String) msg.obj;
                    LogUtil.i("DoorRecordActivity/handleMessage1-->" + result0);
                    // A status of 1 from parseJsonInt is treated as an error, and
                    // parseJsonString's text is shown in a toast.
                    if (JsonUtil.parseJsonInt(result0) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result0));
                        return;
                    }
                    doorRecordModels = JsonUtil.parseDataObject(result0, "OpenLockList", new TypeToken<List<DoorRecordModel>>() {
                    });
                    // A null parse result leaves the adapter showing the records it already had.
                    // doorRecordModels itself stays null until the next successful reply.
                    if (doorRecordModels != null) {
                        adapter.setDoorRecordModels(doorRecordModels);
                    }
                    break;
                case 1:
                    String result = (String) msg.obj;
                    LogUtil.i("DoorRecordActivity/handleMessage2-->" + result);
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    break;
            }
        }
    };

    /**
     * 获取门禁开门记录
     */
    private void lockOpenRecord() {
        LogUtil.i("DoorRecordActivity/lockOpenRecord-->" + lockId);
        FormBody formBody = new FormBody.Builder()
                .add("lockid", lockId).build();
        // The reply reaches mHandler with code 0.
        OkHttpManager.getInstance().post(formBody, URLSet.url_intelligencelock_LockOpenRecord, mHandler, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_record);
        changeStatusBarTextColor(false);

        //头部及返回按钮
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        //门禁记录布局
        doorRecordModels = new ArrayList<>();
        RecyclerView userRv = (RecyclerView) findViewById(R.id.user_rv);
        // The adapter starts with this empty list until the first reply arrives.
        adapter = new DoorRecordAdapter(this, doorRecordModels);
        userRv.setAdapter(adapter);
        //LinearLayoutManager要注意添加
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userRv.setLayoutManager(layoutManager);
        //添加recyclerview的分割线
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape1));
        userRv.addItemDecoration(divider);

        //获取智能锁的id
        lockId = getIntent().getStringExtra("args1");

        //获取门禁开门记录
        lockOpenRecord();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed -2 timeout, once the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
