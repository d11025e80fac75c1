/*
 * Shows the user's scenes and linkages on two swipeable tabs, and lets the user run, add, edit and
 * delete them. Tab 0 reads scenes from MainApplication.sceneModels, and tab 1 shows linkageModels
 * loaded by appLinkageQuery. Each network reply and delayed timer comes back through mHandler
 * under an integer code, and every message first stops the pull-down spinner. mPosition, the
 * selected tab, decides which list a refresh, add, edit or delete acts on. delPosition carries the
 * chosen row from the long-press dialog to the delete request.
 */
package com.dalleren.zhihuichao.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.EditLinkageActivity;
import com.dalleren.zhihuichao.EditSceneActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.LinkageAdapter;
import com.dalleren.zhihuichao.adapter.SceneAdapter;
import com.dalleren.zhihuichao.base.BaseFragment;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.LinkageModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.SceneTerminal;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 类别：碎片
 * 功能：情景
 */
public class SceneFragment extends BaseFragment {

    /**
     * Host context saved in onAttach; used to build intents, dialogs, adapters and the local
     * control broadcast.
     */
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新组件
    private SceneAdapter sceneAdapter;//情景列表适配器
    private LinkageAdapter linkageAdapter;//联动情景列表适配器
    private String[] mTitles = {"情景", "联动"};//选项卡标题数组
    /**
     * Selected tab: 0 is scenes, 1 is linkages. It is updated in onPageSelected and read by the
     * add button, refresh, dialogs and updateView.
     */
    private int mPosition = 0;//当前位置索引值
    /**
     * Row chosen for deletion. It is set in the operate dialog before the confirm dialog opens,
     * and appSceneDel or appLinkageDel read it after confirmation.
     */
    private int delPosition = -1;//要删除的情景索引值
    /**
     * Touch-down point kept between ACTION_DOWN and later ACTION_MOVE events to tell horizontal
     * from vertical drags.
     */
    private float startX, startY;
    /**
     * Linkage list parsed from the latest query reply or from the cache. It is null until the
     * first reply, and updateView or the reply handler replace null with an empty list.
     */
    private List<LinkageModel> linkageModels;
    private Map<Integer, Long> orders;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the fragment container are not applied
        // to the root view.
        View view = inflater.inflate(R.layout.fragment_scene, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.scene_srl);
        swipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.scene_viewpager);
        viewPager.setAdapter(new ScenePagerAdapter());
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.scene_tab);
        for (int i = 0; i < mTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(mTitles[i]));
        }
        // setupWithViewPager links tab clicks and pager swipes, and it takes the tab labels from
        // ScenePagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        view.findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the add screen is not opened; only a toast is shown.
                if (!MainApplication.getInstance().isAvailable) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                    return;
                }
                Intent intent;
                // The selected tab decides the editor: scenes use EditSceneActivity and linkages
                // use EditLinkageActivity, with no extra, so they open for a new item.
                if (mPosition == 0) {//新建情景
                    intent = new Intent(mContext, EditSceneActivity.class);
                } else {//新建联动
                    intent = new Intent(mContext, EditLinkageActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                updateView();
            }

            // ViewPager state 1 is dragging and 2 is settling. Refresh is disabled while a finger
            // drags sideways and enabled again once the page settles.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 1)
                    swipeRefreshLayout.setEnabled(false);
                else if (state == 2)
                    swipeRefreshLayout.setEnabled(true);
            }
        });
        //解决下拉刷新和横向滑动的冲突
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the pager to handle every event itself. This listener
                // only toggles pull-to-refresh.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    // A move that has gone further sideways than down disables refresh for the
                    // rest of the gesture. For example, down at (100,200) and move to (140,210)
                    // gives dx 40 and dy 10, so refresh is off until ACTION_UP or ACTION_CANCEL.
                    case MotionEvent.ACTION_MOVE:
                        float endY = event.getY();
                        float endX = event.getX();
                        float distanceX = Math.abs(endX - startX);
                        float distanceY = Math.abs(endY - startY);
                        if (distanceX > distanceY)
                            swipeRefreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        orders = new HashMap<>();
        // The linkage list loads as soon as the view is built. The scene list is not requested
        // here.
        appLinkageQuery();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops pending delayed -2 and -3 messages so they cannot touch the spinner or adapter
        // after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //设置下拉刷新监听器
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline refresh still shows the spinner briefly. The -2 message 200 ms later has no
            // case of its own and only triggers the spinner stop at the top of handleMessage.
            if (!MainApplication.getInstance().isAvailable) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请检查网络连接");
                mHandler.sendEmptyMessageDelayed(-2, 200L);
                return;
            }
            // The scene tab does not query here; it posts a LocalEvent with code 18 on the default
            // EventBus, and the same code is posted after a scene delete.
            if (mPosition == 0) {//刷新情景列表
                LocalEvent localEvent = new LocalEvent();
                localEvent.code = 18;
                EventBus.getDefault().post(localEvent);
            } else {//刷新联动列表
                appLinkageQuery();
            }
            // Fallback stop for the spinner: if no reply reaches mHandler within 7 seconds, the -2
            // message ends the refresh.
            mHandler.sendEmptyMessageDelayed(-2, 7000L);
        }
    };

    //显示删除提示框
    private void showDeleteDialog() {
        // Not cancelable, so it closes only through the cancel or confirm buttons.
        final BaseDialog deleteDialog = new BaseDialog(mContext);
        deleteDialog.setCancelable(false);
        deleteDialog.config(R.layout.common_dialog_center, false).show();
        ((TextView) deleteDialog.findViewById(R.id.message_tv)).setText(mPosition == 0 ? "是否删除情景？" : "是否删除联动情景？");
        deleteDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action sends the delete for the tab selected now. delPosition must
                // already point into that tab's list.
                deleteDialog.dismiss();
                if (mPosition == 0) {//删除情景
                    appSceneDel();
                } else {//删除联动情景
                    appLinkageDel();
                }
            }
        });
    }

    //显示操作配置框
    private void showOperateDialog(final int position) {
        // Bottom action sheet for a long-pressed row. position indexes sceneModels on tab 0 and
        // linkageModels on tab 1.
        final Dialog operateDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_operate_dialog_lin, null);
        TextView deleteTv = (TextView) view.findViewById(R.id.delete_tv);
        TextView editTv = (TextView) view.findViewById(R.id.edit_tv);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
                // A scene whose Default field is 1 cannot be deleted. Linkages have no such check.
                if (mPosition == 0 && MainApplication.getInstance().sceneModels.get(position).Default == 1) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "默认情景不能删除");
                    return;
                }
                // Stores the row before showing the confirm dialog, because the delete methods
                // take no argument and read delPosition.
                delPosition = position;
                showDeleteDialog();
            }
        });
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
                Intent intent;
                if (mPosition == 0) {//编辑情景
                    intent = new Intent(mContext, EditSceneActivity.class);
                    // The editor receives the existing model under "args1", and its presence is
                    // what separates edit from create.
                    intent.putExtra("args1", MainApplication.getInstance().sceneModels.get(position));
                } else {//编辑联动情景
                    intent = new Intent(mContext, EditLinkageActivity.class);
                    // Cast to Serializable so the Serializable putExtra overload is used for the
                    // linkage model.
                    intent.putExtra("args1", (Serializable) linkageModels.get(position));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateDialog.dismiss();
            }
        });
        operateDialog.setContentView(view);
        Window dialogWindow = operateDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);//设置对话框显示位置
        //获取对话框当前的参数值
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Sets the sheet to the full screen width; gravity BOTTOM anchors it to the screen edge.
        params.width = ScreenUtil.getScreenWidth(mContext);//设置宽度
        dialogWindow.setAttributes(params);
        operateDialog.show();
    }

    //情景联动查询
    public void appLinkageQuery() {
        String AppId = MainApplication.getInstance().currentAppId;
        // Nothing is sent when no current app id is set, and the spinner then waits for its
        // 7-second -2 stop.
        if (TextUtils.isEmpty(AppId))
            return;
        LogUtil.i("SceneFragment/appLinkageQuery-->" + AppId);
        FormBody requestBody = new FormBody.Builder()
                .add("Id", "")
                .add("Name", "")
                .add("AppId", AppId)
                .build();
        // Posts the form. The last argument 1 is the code that case 1 of mHandler handles for this
        // reply.
        OkHttpManager.getInstance().post(requestBody, URLSet.url_applinkage_AppLinkageQuery, mHandler, 1);
    }

    //情景删除
    private void appSceneDel() {
        LogUtil.i("SceneFragment/appSceneDel-->" + MainApplication.getInstance().sceneModels.get(delPosition).Id);
        // The row is read from sceneModels at delPosition at send time. Code 0 routes the reply to
        // the scene-delete branch.
        OkHttpManager.getInstance().delete(URLSet.url_appscene_AppSceneDel + "/" + MainApplication.getInstance().sceneModels.get(delPosition).Id, mHandler, 0);
    }

    //联动情景删除
    private void appLinkageDel() {
        LogUtil.i("SceneFragment/appLinkageDel-->" + linkageModels.get(delPosition).Id);
        // Deletes the linkage at delPosition. On success case 2 queries the list again.
        OkHttpManager.getInstance().delete(URLSet.url_applinkage_AppLinkageDel + "/" + linkageModels.get(delPosition).Id, mHandler, 2);
    }

    //情景控制
    private void appSceneControl(String sceneId) {
        LogUtil.i("SceneFragment/appSceneControl-->" + sceneId);
        // onlineControl chooses the path: an HTTP POST with the scene id, or a local broadcast
        // carrying a JSON ControlData.
        if (MainApplication.getInstance().onlineControl) {//公网控制
            FormBody requestBody = new FormBody.Builder()
                    .add("AppsceneId", sceneId)
                    .build();
            OkHttpManager.getInstance().post(requestBody, URLSet.url_appscene_AppSceneControl, mHandler, 3);
        } else {//局域网控制
            // Only mode, cmdType and sceneId carry values; the other fields are sent as empty
            // strings.
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = "";
            controlData.node = "";
            controlData.cmdType = "93";
            controlData.cmd = "";
            controlData.sn = "";
            controlData.percent = "";
            controlData.rgb = "";
            controlData.sceneId = sceneId;
            Intent intent = new Intent();
            // The JSON goes out as the "data" extra of a broadcast with this action, to whichever
            // receiver listens for it.
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
        // Timeout for any run: after 10 seconds, -3 resets every scene's execute flag to -1. This
        // holds on both paths, even with no reply.
        mHandler.sendEmptyMessageDelayed(-3, 10000L);
    }

    /**
     * Single dispatcher for network replies and delayed timers, keyed by msg.what. -2 has no case
     * and only stops the spinner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case -3://情景执行超时
                    // Clears the running mark on every scene, not only the one started, then
                    // redraws the scene grid.
                    for (SceneModel sceneModel : MainApplication.getInstance().sceneModels)
                        sceneModel.execute = -1;
                    sceneAdapter.notifyDataSetChanged();
                    break;
                case -1://数据查询失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, MainApplication.getInstance().mContext.getString(R.string.data_acquisition_failed));
                    break;
                case 0://情景删除
                    String jsonStr0 = (String) msg.obj;
                    LogUtil.i("SceneFragment/handleMessage1-->" + jsonStr0);
                    // Status 1 means the server refused. Its message is shown, and return skips
                    // the refresh event.
                    int status0 = JsonUtil.parseJsonInt(jsonStr0);
                    if (status0 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(jsonStr0));
                        return;
                    }
                    LocalEvent localEvent = new LocalEvent();
                    localEvent.code = 18;
                    EventBus.getDefault().post(localEvent);
                    break;
                case 1://联动查询
                    String jsonStr1 = (String) msg.obj;
                    LogUtil.i("SceneFragment/handleMessage2-->" + jsonStr1);
                    // Status 1 shows the message and stops. Status -1 shows the message and uses
                    // the last cached "AppLinkage" JSON. Status 0 stores this reply in the cache
                    // before parsing.
                    int status1 = JsonUtil.parseJsonInt(jsonStr1);
                    if (status1 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(jsonStr1));
                        return;
                    }
                    if (status1 == -1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(jsonStr1));
                        jsonStr1 = MainApplication.getInstance().getCacheManager().getAsString("AppLinkage");
                    } else if (status1 == 0)
                        CacheService.startActionCache(mContext, "AppLinkage", jsonStr1);
                    // Parses the "AppLinkage" array from whichever JSON was chosen. A null result,
                    // such as from an empty cache, becomes an empty list so later loops run zero
                    // times.
                    linkageModels = JsonUtil.parseDataObject(jsonStr1, "AppLinkage", new TypeToken<List<LinkageModel>>() {
                    });
                    if (linkageModels == null)
                        linkageModels = new ArrayList<>();
                    updateView();
                    //标记作为联动触发源的设备
                    List<String> terminalIds = new ArrayList<>();
                    for (LinkageModel linkageModel : linkageModels) {
                        List<SceneTerminal> childTerminal = linkageModel.ChildTerminal;
                        if (childTerminal != null) {
                            for (SceneTerminal sceneTerminal : childTerminal) {
                                if (sceneTerminal.Source == 1 && sceneTerminal.TerminalId != null && !TextUtils.isEmpty(sceneTerminal.TerminalId.Id)) {
                                    terminalIds.add(sceneTerminal.TerminalId.Id);
                                }
                            }
                        }
                    }
                    // Every terminal in every place gets triggerSource rewritten, true only if its
                    // id was collected. For example, terminals A and B with one linkage sourcing A
                    // leave A true and B false, and a flag from an older reply is cleared.
                    for (PlaceModel placeModel : MainApplication.getInstance().placeModels) {
                        List<TerminalModel> terminalModels = placeModel.Terminal;
                        if (terminalModels != null) {
                            for (TerminalModel terminalModel : terminalModels) {
                                terminalModel.triggerSource = terminalIds.contains(terminalModel.Id);
                            }
                        }
                    }
                    break;
                case 2://联动删除
                    String jsonStr2 = (String) msg.obj;
                    LogUtil.i("SceneFragment/handleMessage3-->" + jsonStr2);
                    int status2 = JsonUtil.parseJsonInt(jsonStr2);
                    if (status2 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(jsonStr2));
                        return;
                    }
                    // After a linkage is deleted the list is fetched again instead of removing the
                    // row locally.
                    appLinkageQuery();
                    break;
                case 3://情景控制
                    String jsonStr3 = (String) msg.obj;
                    LogUtil.i("SceneFragment/handleMessage4-->" + jsonStr3);
                    int status3 = JsonUtil.parseJsonInt(jsonStr3);
                    if (status3 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(jsonStr3));
                        // A refused run clears execute marks at once instead of waiting for the
                        // 10-second timer.
                        mHandler.sendEmptyMessage(-3);
                        return;
                    }
                    // On success the marks are cleared 3 seconds later; the 10-second -3 from
                    // appSceneControl is still pending and fires again later.
                    mHandler.sendEmptyMessageDelayed(-3, 3000L);
                    break;
                case 6://网络连接超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    //更新视图
    public void updateView() {
        // Called on each tab switch and after each linkage reply. The adapters may be null until
        // the pager has built their page, so both are checked.
        if (mPosition == 0) {//情景
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if (sceneAdapter != null)
                sceneAdapter.notifyDataSetChanged();
        } else {//联动
            if (linkageModels == null)
                linkageModels = new ArrayList<>();
            if (linkageAdapter != null) {
                // The adapter receives the fragment's list object itself rather than a copy made
                // here.
                linkageAdapter.setLinkageModels(linkageModels);
            }
        }
    }

    //情景Pager适配器（管理显示滑动布局页卡）
    class ScenePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the GridViews themselves, so the view and key object are the same
            // instance.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new grid and adapter are created each time the pager builds a page. The adapter
            // fields always point at the latest instance.
            final GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.scene_gridview, null);
            if (position == 0) {//情景
                sceneAdapter = new SceneAdapter(mContext);
                gridView.setAdapter(sceneAdapter);
                sceneAdapter.setListener(new OnItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Taps that NoFastClickUtil reports as too fast are rejected with a toast
                        // before the scene runs.
                        if (NoFastClickUtil.isFastClick()) {
                            ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                            return;
                        }
                        // Runs the scene at the tapped index of the shared sceneModels list.
                        appSceneControl(MainApplication.getInstance().sceneModels.get(position).Id);
                    }

                    @Override
                    public void onLongClick(int position) {
                        showOperateDialog(position);//显示操作对话框
                    }
                });
            } else if (position == 1) {//联动
                linkageAdapter = new LinkageAdapter(mContext);
                gridView.setAdapter(linkageAdapter);
                linkageAdapter.setListener(new OnItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (NoFastClickUtil.isFastClick()) {
                            ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                            return;
                        }
                        // Tapping a linkage runs nothing; it only explains that sensor-type
                        // devices trigger linkages.
                        ToastUtil.showCenterToast(mContext, "联动情景是由传感器类设备触发的");
                    }

                    @Override
                    public void onLongClick(int position) {
                        showOperateDialog(position);//显示操作对话框
                    }
                });
            }
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //解决GridView与SwipeRefreshLayout刷新冲突
                    int top = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                    // Refresh is allowed only when the first visible cell's top is at or below the
                    // grid's top edge. If the grid is scrolled so that top is -30, a pull-down
                    // scrolls the grid instead of refreshing.
                    swipeRefreshLayout.setEnabled(top >= 0);
                }
            });
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's GridView; the adapter fields keep their instances until
            // instantiateItem replaces them.
            container.removeView((View) object);
        }
    }
}
