/*
 * Lists the gateways of the current application in a RecyclerView. They are loaded from the server
 * on start and on pull-to-refresh, and a cached copy is used when the request reports status -1.
 * Tapping an item or the add icon opens EditGatewayActivity for a result. onActivityResult then
 * updates, removes or adds entries in gatewayModels and hands the list back to the adapter.
 * mPosition links an item click to its later result, so the click must come first.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.GatewayManagerAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 网关管理
 */
public class GatewayManagerActivity extends BaseWhiteActivity implements View.OnClickListener {
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message stops the refresh spinner, including the delayed -2 that onRefresh
            // posts. Since -2 matches no case below, its only effect is to end a refresh that got
            // no reply within 7 seconds.
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case -1://请求超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String date1 = (String) msg.obj;
                    LogUtil.i("GatewayManagerActivity/handleMessage1-->" + date1);
                    if (JsonUtil.parseJsonInt(date1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(date1));
                        return;
                    }
                    // Status -1 shows the server message and then parses the string cached under
                    // "ApplicationGateway". Status 0 hands the fresh response to CacheService
                    // under the same key. Other statuses are parsed without caching.
                    if (JsonUtil.parseJsonInt(date1) == -1) {
                        // 请求失败时改用缓存的网关数据
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(date1));
                        date1 = MainApplication.getInstance().getCacheManager().getAsString("ApplicationGateway");
                    } else if (JsonUtil.parseJsonInt(date1) == 0)
                        CacheService.startActionCache(GatewayManagerActivity.this, "ApplicationGateway", date1);
                    // Whichever string was chosen is parsed for its "ApplicationGateway" list; a
                    // null result becomes an empty list, so the adapter always receives a list.
                    gatewayModels = JsonUtil.parseDataObject(date1, "ApplicationGateway", new TypeToken<List<GatewayModel>>() {
                    });
                    if (gatewayModels == null)
                        gatewayModels = new ArrayList<>();
                    adapter.setGatewayModels(gatewayModels);
                    break;
                case 6://请求连接超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private GatewayManagerAdapter adapter;
    private List<GatewayModel> gatewayModels;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.add_iv:
                // The add screen opens only when MainApplication reports the network as available.
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                startActivityForResult(new Intent(this, EditGatewayActivity.class), 4096);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_manager);
        ImageView backIV = (ImageView) findViewById(R.id.back_iv);
        ImageView addIV = (ImageView) findViewById(R.id.add_iv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.gateway_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        gatewayModels = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.gateway_rv);
        // The adapter starts with this empty list. The handler later replaces the field with a new
        // list, so every change is pushed again through setGatewayModels.
        adapter = new GatewayManagerAdapter(this, gatewayModels);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration itemDecoration = new CommonItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape));
        mRecyclerView.addItemDecoration(itemDecoration);
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("GatewayManagerActivity/onItemClick-->" + position);
                // The tapped index is kept so that onActivityResult can find the same entry when
                // request 4097 returns.
                mPosition = position;
                Intent intent = new Intent(GatewayManagerActivity.this, EditGatewayActivity.class);
                intent.putExtra("args1", (Serializable) gatewayModels.get(mPosition));
                startActivityForResult(intent, 4097);
            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("GatewayManagerActivity/onLongClick-->" + position);
            }
        });
        applicationGatewayQuery();
        backIV.setOnClickListener(this);
        addIV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending refresh timeouts and queued replies so the handler never touches the
        // spinner or adapter after the page is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("GatewayManagerActivity/onRefresh-->");
            applicationGatewayQuery();
            // Posts -2 after 7000 ms so the spinner stops even when no reply comes, for example
            // when applicationGatewayQuery returns early without an application id.
            mHandler.sendEmptyMessageDelayed(-2, 7000L);
        }
    };

    private int mPosition = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results change nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 4096) {
            // Request 4096 appends the model returned under "args1".
            GatewayModel gatewayModel = (GatewayModel) data.getSerializableExtra("args1");
            gatewayModels.add(gatewayModel);
        } else if (requestCode == 4097) {
            // For request 4097, a result with data renames the entry and sets its place id from
            // "args1" and "args2". A result without data removes the entry, so returning from
            // editing item 2 with no intent drops index 2.
            if (data != null) {
                gatewayModels.get(mPosition).GatewayName = data.getStringExtra("args1");
                gatewayModels.get(mPosition).ApplicationPlaceId = data.getStringExtra("args2");
            } else {
                gatewayModels.remove(mPosition);
            }
        }
        adapter.setGatewayModels(gatewayModels);
    }

    /**
     * 获取网关列表
     */
    private void applicationGatewayQuery() {
        String applicationId = "";
        // tempAppId is used when set, otherwise currentAppId; if both are empty no request is sent
        // and the list keeps its contents.
        if (TextUtils.isEmpty(MainApplication.getInstance().tempAppId))
            applicationId = MainApplication.getInstance().currentAppId;
        else
            applicationId = MainApplication.getInstance().tempAppId;
        if (TextUtils.isEmpty(applicationId))
            return;
        LogUtil.i("GatewayManagerActivity/applicationGatewayQuery-->" + applicationId);
        FormBody formBody = new FormBody.Builder()
                .add("ApplicationId", applicationId)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationGatewayQuery, mHandler, 0);
    }
}
