/*
 * Lists an application's places in a pull-to-refresh RecyclerView and lets the user add, edit,
 * delete and switch them, with every server reply passing through one Handler. Queries and deletes
 * go out through OkHttpManager together with mHandler and a code, and handleMessage branches on
 * that code: 0 for the place list, 1 for a deletion, -1 and 6 for failures. placeModels is the
 * same list the adapter shows and the handler rewrites. A long click must set mPosition before the
 * delete dialog runs, because both the request and its reply read that index. Additions and edits
 * come back through onActivityResult, which queries the list again.
 */
package com.dalleren.zhihuichao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.AreaManagerAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemSwitchListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class AreaManagerActivity extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * Row index chosen for deletion. It stays -1 until a long click sets it, and it is read again
     * when the delete reply arrives, so it must not change in between.
     */
    private int mPosition;
    private AreaManagerAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter holds this same instance and the handler clears and refills it, so it is created
     * once in onCreate and never replaced.
     */
    private List<PlaceModel> placeModels;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private Handler mHandler;

    public AreaManagerActivity() {
        this.mPosition = -1;
        this.refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.i("AreaManagerActivity/onRefresh-->");
                AreaManagerActivity.this.applicationPlaceQuery();
                // Code -2 matches no case in handleMessage. Seven seconds later it only ends the
                // spinner, which covers the case where no query reply ever comes.
                AreaManagerActivity.this.mHandler.sendEmptyMessageDelayed(-2, 7000);
            }
        };
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message ends the refresh spinner first, whatever its code.
                if (AreaManagerActivity.this.mSwipeRefreshLayout.isRefreshing()) {
                    AreaManagerActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                }
                switch (msg.what) {
                    case -1:
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, AreaManagerActivity.this.getString(R.string.data_acquisition_failed));
                        return;
                    case 0:
                        String result1 = (String) msg.obj;
                        LogUtil.i("AreaManagerActivity/handleMessage1-->" + result1);
                        // A status of 1 is only shown as a toast and leaves the list untouched.
                        if (JsonUtil.parseJsonInt(result1) == 1) {
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                        } else {
                            List<PlaceModel> placeModels;
                            String json = result1;
                            // On status -1 the server text is shown and the last cached place list
                            // is used instead. On 0 the fresh reply is first handed to
                            // CacheService under the same key.
                            if (JsonUtil.parseJsonInt(result1) == -1) {
                                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                                json = MainApplication.getInstance().getCacheManager().getAsString("ApplicationPlace");
                            } else if (JsonUtil.parseJsonInt(result1) == 0) {
                                CacheService.startActionCache(AreaManagerActivity.this, "ApplicationPlace", json);
                            }
                            // If parsing yields null, for example when nothing is cached yet, the
                            // current list stays as it is.
                            if ((placeModels = (List<PlaceModel>) JsonUtil.parseDataObject(json, "ApplicationPlace", new TypeToken<List<PlaceModel>>() {
                            })) != null) {
                                AreaManagerActivity.this.placeModels.clear();
                                // Places with First == 1 are inserted at the front, so the default
                                // place ends up at index 0; the click handlers rely on this to
                                // block editing or deleting row 0. Example: [A, B(First=1), C]
                                // becomes [B, A, C].
                                for (PlaceModel model1 : placeModels) {
                                    if (model1.First == 1) {
                                        AreaManagerActivity.this.placeModels.add(0, model1);
                                    } else {
                                        AreaManagerActivity.this.placeModels.add(model1);
                                    }
                                }
                                AreaManagerActivity.this.adapter.setPlaceModels(AreaManagerActivity.this.placeModels);
                                return;
                            }
                            return;
                        }
                        return;
                    case 1:
                        String result2 = (String) msg.obj;
                        LogUtil.i("AreaManagerActivity/handleMessage2-->" + result2);
                        if (JsonUtil.parseJsonInt(result2) == 1) {
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result2));
                            return;
                        }
                        PlaceModel cacheModel = null;
                        // Walks the app-wide list from the end so that remove(i) never shifts an
                        // entry not yet visited. Because of this order, the deleted place's
                        // terminals move only to a default place that sits before it in that list.
                        for (int i = MainApplication.getInstance().placeModels.size() - 1; i >= 0; --i) {
                            PlaceModel model = MainApplication.getInstance().placeModels.get(i);
                            if (model.Id.equals(AreaManagerActivity.this.placeModels.get(AreaManagerActivity.this.mPosition).Id)) {
                                cacheModel = MainApplication.getInstance().placeModels.remove(i);
                            } else if (model.First == 1 && cacheModel != null) {
                                List<TerminalModel> terminalModels;
                                // A deleted place with no terminals leaves the default place
                                // unchanged.
                                if (cacheModel.Terminal == null || (terminalModels = cacheModel.Terminal).size() <= 0) {
                                    continue;
                                }
                                model.Terminal.addAll(terminalModels);
                            }
                        }
                        // Removes the row locally instead of querying again, and sets isRefresh so
                        // that code reading the app-wide list can see it was changed.
                        AreaManagerActivity.this.placeModels.remove(AreaManagerActivity.this.mPosition);
                        AreaManagerActivity.this.adapter.setPlaceModels(AreaManagerActivity.this.placeModels);
                        MainApplication.getInstance().isRefresh = true;
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                        return;
                    default:
                        // Code 6 shows a timeout toast; any other code, including -2, only ends
                        // the spinner above.
                        if (msg.what == 6) {
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                            return;
                        }
                        return;
                }
            }
        };
    }

    /**
     * Deletes the place at mPosition with code 1, so case 1 of the handler finishes the removal.
     */
    private void applicationPlaceDel() {
        LogUtil.i("EditAreaActivity/applicationPlaceDel-->" + this.placeModels.get(this.mPosition));
        String url = URLSet.url_application_ApplicationPlaceDel + "/" + this.placeModels.get(this.mPosition).Id;
        OkHttpManager.getInstance().delete(url, this.mHandler, 1);
    }

    /**
     * tempAppId takes priority over currentAppId. If both are empty nothing is sent, and the
     * spinner is cleared later by the delayed -2 message.
     */
    private void applicationPlaceQuery() {
        String appId;
        if (TextUtils.isEmpty(MainApplication.getInstance().tempAppId)) {
            appId = MainApplication.getInstance().currentAppId;
        } else {
            appId = MainApplication.getInstance().tempAppId;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        FormBody formBody = new FormBody.Builder().add("ApplicationId", appId).build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationPlaceQuery, this.mHandler, 0);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Cancel only closes it;
     * confirm closes it and then sends the delete.
     */
    private void showDeleteDialog() {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCancelable(false);
        baseDialog.config(R.layout.common_dialog_center, false).show();
        ((TextView) baseDialog.findViewById(R.id.message_tv)).setText("是否删除区域？");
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
                AreaManagerActivity.this.applicationPlaceDel();
            }
        });
    }

    /**
     * open is 1 to switch a place on and 0 to switch it off. When onlineControl is set, the state
     * is posted to the server with no reply code. Otherwise a ControlData carrying the place id
     * and cmdType "94" is sent as JSON in a SEND_DATA broadcast.
     */
    public void appPlaceControl(String placeId, int open) {
        final String appId = MainApplication.getInstance().currentAppId;
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("EditAreaActivity/appPlaceControl-->" + appId);
        LogUtil.i("EditAreaActivity/appPlaceControl-->" + placeId);
        LogUtil.i("EditAreaActivity/appPlaceControl-->" + open);
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder().
                    add("AppId", appId).
                    add("AppPlaceId", placeId).
                    add("Open", String.valueOf(open)).
                    build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_appplace_AppPlaceControl, this.mHandler);
        } else {
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = "";
            controlData.node = "";
            controlData.cmdType = "94";
            controlData.cmd = String.valueOf(open);
            controlData.sn = "";
            controlData.percent = "";
            controlData.rgb = "";
            controlData.placeId = placeId;
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            serviceIntent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            sendBroadcast(serviceIntent);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096 comes from the add button and 4097 from editing a row. The list is reloaded only
        // when the child returns RESULT_OK.
        if (resultCode == RESULT_OK && (requestCode == 4096 || requestCode == 4097)) {
            this.applicationPlaceQuery();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_area_manager:
                finish();
                break;
            case R.id.iv_area_manager_add:
                // When isAvailable is false, the add screen is never opened.
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                this.startActivityForResult(new Intent(this, EditAreaActivity.class), 4096);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_manager);
        ImageView backImageView = (ImageView) this.findViewById(R.id.back_area_manager);
        ImageView addImageView = (ImageView) this.findViewById(R.id.iv_area_manager_add);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.area_srl);
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        this.mSwipeRefreshLayout.setOnRefreshListener(this.refreshListener);
        this.placeModels = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.area_rv);
        this.adapter = new AreaManagerAdapter(this.placeModels);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonItemDecoration divider = new CommonItemDecoration(this, 1);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape));
        recyclerView.addItemDecoration(divider);
        this.adapter.setOnItemListener(new OnItemSwitchListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("AreaManagerActivity/onItemClick-->" + position);
                // Row 0 is the default place, because the handler sorts it to the front.
                if (position == 0) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "默认区域不可编辑");
                } else {
                    Intent intent = new Intent(AreaManagerActivity.this, EditAreaActivity.class);
                    // The selected PlaceModel goes to the edit screen as the Serializable extra
                    // "args1".
                    intent.putExtra("args1", (Serializable) AreaManagerActivity.this.placeModels.get(position));
                    AreaManagerActivity.this.startActivityForResult(intent, 4097);
                }
            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("AreaManagerActivity/onLongClick-->" + position);
                if (position == 0) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "默认区域不可删除");
                } else {
                    // Stores the row so that the confirm button and the delete reply both act on
                    // it.
                    AreaManagerActivity.this.mPosition = position;
                    AreaManagerActivity.this.showDeleteDialog();
                }
            }

            @Override
            public void onSwitchClick(int position, boolean flag) {
                LogUtil.i("AreaManagerActivity/onSwitchClick-->" + position);
                LogUtil.i("AreaManagerActivity/onSwitchClick-->" + flag);
                // A switch state of true is sent as 1 and false as 0.
                AreaManagerActivity.this.appPlaceControl(AreaManagerActivity.this.placeModels.get(position).Id, !flag ? 0 : 1);
            }
        });
        // Shows the spinner about 100 ms after setup and calls the listener directly, because
        // setRefreshing(true) does not fire onRefresh by itself.
        this.mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AreaManagerActivity.this.mSwipeRefreshLayout.setRefreshing(true);
                AreaManagerActivity.this.refreshListener.onRefresh();
            }
        }, 100L);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Movement flags allow dragging up and down and give no swipe directions, which is
                // why onSwiped is empty.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if (AreaManagerActivity.this.adapter != null) {
                    // Passes the dragged and target adapter positions to the adapter and returns
                    // true to accept the move.
                    AreaManagerActivity.this.adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                }
                return true;
            }

            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Vibrates for 100 ms whenever an item enters a non-idle state, such as being
                // picked up for a drag.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    Vibrator vib = (Vibrator) AreaManagerActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(100);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        backImageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including the delayed -2, so the handler never touches views
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        super.onResume();
    }
}
