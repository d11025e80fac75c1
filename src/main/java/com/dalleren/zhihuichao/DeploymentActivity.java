/*
 * Shows the list of SecurityModel entries for the current app id, lets the user add, edit, delete
 * and switch entries, and keeps the list in step with the server. onCreate builds the RecyclerView
 * from an optional list passed in the intent, then queries the server. Each request posts its
 * reply to mHandler under a what code (0 switch, 1 delete, 2 query), and handleMessage updates
 * securityModels, the adapter and the application's active entry. mPosition carries the tapped row
 * to the dialog, the delete reply and onActivityResult, so those steps rely on it still naming the
 * same row.
 */
package com.dalleren.zhihuichao;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.DeploymentAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.SecurityModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class DeploymentActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private List<SecurityModel> securityModels;
    private DeploymentAdapter adapter;
    /**
     * visible tracks whether the one-key button is shown; distance sums scroll dy in the direction
     * that would flip it and is reset to 0 on each flip.
     */
    private boolean visible = true;
    private int distance;
    /**
     * Row index of the last tap, switch or delete; -1 until one happens.
     */
    private int mPosition = -1;

    /**
     * Id and requested IsUse of the entry whose switch request was sent last; the what 0 reply
     * applies to that entry by Id.
     */
    private String mSwitchId;
    private int mSwitchIsUse;

    /**
     * Set after any local change so the back button returns RESULT_OK to the caller.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deployment);

        changeStatusBarTextColor(false);

        getIntent().getIntExtra("args1", 0);

        ImageView back = findViewById(R.id.back_iv);
        ImageView add = findViewById(R.id.add_iv);
        TextView onekey = findViewById(R.id.onekey_tv);
        mSwipeRefreshLayout = findViewById(R.id.deployment_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        // A list may arrive under args1; without one the screen starts empty until the query reply
        // arrives.
        securityModels = (List<SecurityModel>) getIntent().getSerializableExtra("args1");
        if (securityModels == null) securityModels = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.deployment_rv);
        adapter = new DeploymentAdapter(securityModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration1 divider = new CommonItemDecoration1(this, 1);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape2));
        recyclerView.addItemDecoration(divider);

        back.setOnClickListener(this);
        add.setOnClickListener(this);
        onekey.setOnClickListener(this);

        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onLongClick(int position) {
                LogUtil.i("DeploymentActivity/onLongClick-->" + position);
            }

            @Override
            public void onDeleteClick(int position) {
                mPosition = position;
                showDeleteDialog();
            }

            @Override
            public void onItemClick(int position) {
                LogUtil.i("DeploymentActivity/onItemClick-->" + position);
                mPosition = position;
                Intent intent = new Intent(DeploymentActivity.this, EditDeploymentActivity.class);
                // The selected entry goes to the editor; request code 4097 routes its result to
                // the edit branch of onActivityResult.
                intent.putExtra("args1", (Serializable) securityModels.get(mPosition));
                startActivityForResult(intent, 4097);
            }

            @Override
            public void onSwitchClick(int position) {
                LogUtil.i("DeploymentActivity/onSwitchClick-->" + position);
                SecurityModel securityModel = securityModels.get(position);
                LogUtil.i("DeploymentActivity/onSwitchClick-->" + securityModel.IsUse);
                mPosition = position;
                mSwitchId = securityModel.Id;
                // The requested value inverts the current one: 0 becomes 1 and any other value
                // becomes 0; it is kept so the what 0 reply can be applied by Id.
                mSwitchIsUse = securityModel.IsUse == 0 ? 1 : 0;
                appSecurityOnOrOff(securityModel.Id, securityModel.State,
                        securityModel.IsUse == 0 ? "1" : "0");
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
                // The check runs before dy is added. With a slop of 8, two downward scrolls of 5
                // while the button is shown bring distance to 10; the next call sees 10 > 8, hides
                // the button and resets distance to 0.
                if (distance < -ViewConfiguration.getTouchSlop() && !visible) {
                    showFABAnimation(onekey);
                    distance = 0;
                    visible = true;
                } else if (distance > ViewConfiguration.getTouchSlop() && visible) {
                    hideFABAnimation(onekey);
                    distance = 0;
                    visible = false;
                }
                // Only movement toward the other state is counted: downward while shown, upward
                // while hidden.
                if ((dy > 0 && visible) || (dy < 0 && !visible)) {
                    distance += dy;
                }
            }
        });

        appSecurityQuery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4096) {
                // The returned entry is appended only after every existing entry is set to IsUse
                // 0.
                for (SecurityModel model : securityModels) model.IsUse = 0;
                SecurityModel model = (SecurityModel) data.getSerializableExtra("args1");
                securityModels.add(model);
            } else if (requestCode == 4097) {
                // A result with data is an edit: only Sname and State are copied onto the existing
                // object at mPosition. A result without data is taken as removal of that row.
                if (data != null) {
                    SecurityModel model = securityModels.get(mPosition);
                    SecurityModel model1 = (SecurityModel) data.getSerializableExtra("args1");
                    model.Sname = model1.Sname;
                    model.State = model1.State;

                    // If the edit marks the entry in use, the list's own object, not the returned
                    // copy, becomes the application's active entry.
                    if (model1.IsUse == 1)
                        MainApplication.getInstance().securityModel = model;
                } else {
                    securityModels.remove(mPosition);
                }
            }
            refresh = true;
            adapter.setSecurityModels(securityModels);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies and the delayed -2 message so the handler does not touch views
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                if (refresh) setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.add_iv:
                // Adding is blocked while the application's isAvailable flag is false.
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                startActivityForResult(new Intent(this, EditDeploymentActivity.class), 4096);
                break;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("DeploymentActivity/onRefresh-->");
            appSecurityQuery();
            //超过时间后根据情况判断是否关闭刷新状态
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };

    /**
     * 获取布防
     */
    private void appSecurityQuery() {
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("DeploymentActivity/appSecurityQuery-->" + appId);
        // Without a current app id no request is made, and the list keeps what it had.
        if (TextUtils.isEmpty(appId)) return;
        FormBody formBody = new FormBody.Builder()
                .add("AppId", appId)
                .build();
        // The reply is delivered to mHandler with what 2.
        OkHttpManager.getInstance().post(formBody, URLSet.url_security_AppSecurityQuery, mHandler, 2);
    }

    private void appSecurityOnOrOff(String securityId, int state, String isUse) {
        LogUtil.i("DeploymentActivity/appSecurityOnOrOff-->" + securityId);
        LogUtil.i("DeploymentActivity/appSecurityOnOrOff-->" + state);
        LogUtil.i("DeploymentActivity/appSecurityOnOrOff-->" + isUse);
        FormBody formBody = new FormBody.Builder()
                .add("Id", securityId)
                .add("State", String.valueOf(state))
                .add("IsUse", isUse)
                .build();
        // State is sent unchanged alongside the new IsUse; the reply is delivered as what 0.
        OkHttpManager.getInstance().post(formBody, URLSet.url_security_AppSecurityOnOrOff, mHandler, 0);
    }

    /**
     * 删除布防
     */
    private void appSecurityDelete() {
        LogUtil.i("DeploymentActivity/appSecurityDelete-->" + securityModels.get(mPosition).Id);
        // The entry Id is appended to the delete URL path; the what 1 reply removes the row at
        // mPosition, so mPosition must not change before then.
        OkHttpManager.getInstance().delete(URLSet.url_security_AppSecurityDelete + "/"
                + securityModels.get(mPosition).Id, mHandler, 1);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, including the delayed -2, ends the pull-to-refresh spinner; -2 does
            // nothing else, so it only stops a spinner still running 7 seconds after a pull.
            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case -2:
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0: //切换布防
                    String json = (String) msg.obj;
                    LogUtil.i("DeploymentActivity/handleMessage1-->" + json);
                    // A code of 1 is treated as failure: the message text is shown and the list is
                    // left unchanged.
                    if (JsonUtil.parseJsonInt(json) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                        return;
                    }
                    // On success the tapped entry takes the requested value, and every entry with a
                    // different Id is set to unused, keeping at most one active.
                    for (SecurityModel securityModel : securityModels) {
                        securityModel.IsUse = securityModel.Id.equals(mSwitchId) ? mSwitchIsUse : 0;
                    }
                    refresh = true;
                    adapter.setSecurityModels(securityModels);
                    break;
                case 1: //删除布防
                    String json1 = (String) msg.obj;
                    LogUtil.i("DeploymentActivity/handleMessage2-->" + json1);
                    if (JsonUtil.parseJsonInt(json1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json1));
                        return;
                    }
                    // If the deleted entry was the active one, the application's active entry is
                    // cleared before the row is removed.
                    if (securityModels.get(mPosition).IsUse == 1)
                        MainApplication.getInstance().securityModel = null;
                    refresh = true;
                    securityModels.remove(mPosition);
                    adapter.setSecurityModels(securityModels);
                    break;
                case 2: //获取布防
                    String json2 = (String) msg.obj;
                    LogUtil.i("DeploymentActivity/handleMessage3-->" + json2);
                    // Code 1 shows the message and stops; -1 shows the message and falls back to
                    // the cached AppSecurity JSON; 0 stores the fresh JSON in the cache through
                    // CacheService. Any other code is parsed as received.
                    if (JsonUtil.parseJsonInt(json2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json2));
                        return;
                    } else if (JsonUtil.parseJsonInt(json2) == -1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json2));
                        json2 = MainApplication.getInstance().getCacheManager().getAsString("AppSecurity");
                    } else if (JsonUtil.parseJsonInt(json2) == 0) {
                        CacheService.startActionCache(DeploymentActivity.this, "AppSecurity", json2);
                    }
                    // The list is replaced by a new object, then handed to the adapter below.
                    securityModels = JsonUtil.parseDataObject(json2, "AppSecurity", new TypeToken<List<SecurityModel>>() {
                    });
                    if (securityModels == null) securityModels = new ArrayList<>();
                    // The first entry with IsUse 1 becomes the application's active entry; if none
                    // has it, the previous active entry stays in place.
                    for (SecurityModel securityModel : securityModels) {
                        if (securityModel.IsUse == 1) {
                            MainApplication.getInstance().securityModel = securityModel;
                            break;
                        }
                    }
                    adapter.setSecurityModels(securityModels);
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        // The dialog closes only through its cancel or confirm buttons.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView message = dialog.findViewById(R.id.message_tv);
        message.setText("删除该布防？");

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is requested only on confirm; the row is removed when the what 1 reply
                // succeeds.
                dialog.dismiss();
                appSecurityDelete();
            }
        });
    }
}
