/*
 * Shows the alarm records of one lock, identified by the "args1" intent extra, in a
 * pull-to-refresh list, and lets the user delete selected records. Requests go out through
 * OkHttpManager together with mHandler and a message code. handleMessage then runs on the main
 * thread and dispatches on that code: 1 loads the list, and 2 handles a delete reply and queries
 * again. A long press enters an edit state that shows the delete button and the select-all
 * checkbox and turns off refresh. Item taps and the checkbox then toggle each model's selected
 * flag, and the delete button collects those flags into a comma-separated id string that a dialog
 * must confirm.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.DoorAlarmRecordAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.DoorAlarmModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 门禁报警记录
 *
 */
public class DoorAlarmRecordActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the "args1" extra before the first query, and sent as the
     * LockMainInfoId form field.
     */
    private String lockId = "";

    /**
     * Shared by the handler, the listeners and the adapter. Each successful query replaces this
     * reference, so every setAlarmModelList call passes the current list rather than relying on
     * the one given to the adapter's constructor.
     */
    private List<DoorAlarmModel> alarmModelList;
    private DoorAlarmRecordAdapter adapter;   //适配器

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            LogUtil.i("DoorAlarmRecordActivity/onRefresh-->");
            queryAlarmList();
            // Code -2 matches no case in handleMessage, but every message first stops the refresh
            // indicator. This gives a 7-second timeout if no reply arrives; if the reply comes
            // first, the later -2 finds the indicator already off.
            mHandler.sendEmptyMessageDelayed(-2,7000);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so any reply, failure or timeout message ends the
            // pull-to-refresh animation.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case -1:        //请求失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String result0 = (String) msg.obj;
                    LogUtil.i("DoorAlarmRecordActivity/handleMessage1-->" + result0);
                    if (JsonUtil.parseJsonInt(result0) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result0));
                        return;
                    }
                    break;
                case 1:         //查询门禁报警记录
                    String result = (String) msg.obj;
                    LogUtil.i("DoorAlarmRecordActivity/handleMessage2-->" + result);
                    // A status of 1 from JsonUtil.parseJsonInt is taken as the error path, and the
                    // toast shows the text from parseJsonString.
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        //查询失败时退出编辑状态并清空列表
                        if (editState) {
                            editState = false;
                            deleteTV.setVisibility(View.GONE);
                            checkBox.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setEnabled(true);
                            // The list is emptied only in edit state; outside it, the records
                            // already shown stay on screen.
                            alarmModelList.clear();
                            adapter.setAlarmModelList(alarmModelList,false);
                        }
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    alarmModelList = JsonUtil.parseDataObject(result, "AlarmList", new TypeToken<List<DoorAlarmModel>>() {
                    });
                    // JsonUtil may return null, and the empty list keeps the for-each loops in the
                    // listeners from throwing.
                    if (alarmModelList == null) alarmModelList = new ArrayList<>();
                    adapter.setAlarmModelList(alarmModelList,false);
                    break;
                case 2:     //删除门禁报警记录
                    String result1 = (String) msg.obj;
                    LogUtil.i("DoorAlarmRecordActivity/handleMessage3-->" + (String) msg.obj);
                    if (JsonUtil.parseJsonInt(result1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                        return;
                    }
                    // On success the list is reloaded through code 1. editState is not changed
                    // here, so the delete button and the checkbox stay shown over the reloaded
                    // list.
                    queryAlarmList();//重新获取门禁报警记录
                    break;
            }
        }
    };

    /**
     * 查询门禁报警记录
     */
    private void queryAlarmList() {
        LogUtil.i("DoorAlarmRecordActivity/queryAlarmList-->" + lockId);
        FormBody formBody = new FormBody.Builder()
                .add("LockMainInfoId", lockId).build();
        // The reply reaches mHandler with code 1.
        OkHttpManager.getInstance().post(formBody, URLSet.url_intelligencelock_QueryAlarmList, mHandler, 1);
    }


    /**
     * 删除门禁报警记录
     */
    private void delAlarmList(String Ids) {
        LogUtil.i("DoorAlarmRecordActivity/delAlarmList-->"+Ids);
        FormBody formBody = new FormBody.Builder()
                .add("Id", Ids).build();
        // Ids is a comma-separated string such as "5,9"; the reply reaches mHandler with code 2.
        OkHttpManager.getInstance().post(formBody, URLSet.url_intelligencelock_DelAlarmList, mHandler, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_alarm_record);
        changeStatusBarTextColor(false);

        //头部及返回按钮
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit state, back hides the delete controls, turns refresh on again and clears
                // every selection. Only a press outside edit state finishes the activity.
                if (editState){   //编辑状态
                    editState = false;
                    deleteTV.setVisibility(View.GONE);
                    checkBox.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setEnabled(true);
                    //选中操作完成，都设置为未选中
                    for (DoorAlarmModel model : alarmModelList){
                        model.selected = false;
                    }
                    adapter.setAlarmModelList(alarmModelList,false);
                    return;
                }
                finish();
            }
        });


        //删除组件
        deleteTV = (TextView) findViewById(R.id.delete_tv);
        //选中删除框
        checkBox = (CheckBox) findViewById(R.id.select_cb);

        //下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        //门禁记录列表
        alarmModelList = new ArrayList<>();
        RecyclerView userRv = (RecyclerView) findViewById(R.id.user_rv);
        adapter = new DoorAlarmRecordAdapter(this, alarmModelList);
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
        LogUtil.i("DoorAlarmRecordActivity/onCreate-->" + lockId);

        //获取门禁报警记录
        queryAlarmList();

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //获取选中的记录
                String ids = "";
                // Appends the Id of each selected model followed by a comma. With Ids 5 and 9
                // selected, ids becomes "5,9," and then "5,9" once the last comma is cut. If
                // nothing is selected, ids stays empty and the method returns before the cut, so
                // substring never runs on an empty string.
                for (DoorAlarmModel model : alarmModelList){
                    if (model.selected){
                        ids +=model.Id;
                        ids +=",";
                    }
                }
                //如果没有选中，那么不执行删除
                if (TextUtils.isEmpty(ids)){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"请选择要删除的报警记录");
                    return;
                }
                //删除最后一个字符
                ids = ids.substring(0,ids.length()-1);
                LogUtil.i("DoorAlarmRecordActivity/onClick-->"+ids);
                //显示对话框
                showDeleteDialog(ids);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("DoorAlarmRecordActivity/onClick-->" + checkBox.isChecked());
                // The checkbox is visible only in edit state, and this guard ignores it otherwise.
                // Its new checked value is copied onto every model, so it works as a select-all or
                // clear-all switch.
                if (!editState) return;
                //如果选中，那么每一项都选中，如果没有选中那么都没选中
                for (DoorAlarmModel model : alarmModelList){
                    model.selected = checkBox.isChecked();
                }
                adapter.setAlarmModelList(alarmModelList,true);
            }
        });

        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("DoorAlarmRecordActivity/onItemClick-->" + position);
                if (!editState) return;
                // Toggles the tapped item, then syncs the select-all checkbox so that it is
                // checked only when every item is selected. With three items of which two are
                // selected, selecting the third checks it, and clearing any one unchecks it. The
                // single-item branch gives the same result as the loop.
                alarmModelList.get(position).selected = !alarmModelList.get(position).selected;
                if (alarmModelList.size()==1){
                    checkBox.setChecked(alarmModelList.get(0).selected);
                } else {
                    boolean flag = true;
                    for (DoorAlarmModel model : alarmModelList){
                        if (!model.selected){
                            flag = false;
                            break;
                        }
                    }
                    checkBox.setChecked(flag);
                }
                for (DoorAlarmModel model : alarmModelList){
                    LogUtil.i("DoorAlarmRecordActivity/onItemClick-->"+model.selected+"/"+model.CreatedDate);
                }
                adapter.setAlarmModelList(alarmModelList,true);
            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("DoorAlarmRecordActivity/onLongClick-->" + position);
                // A long press only enters edit state; while editing it does nothing, and taps
                // handle selection instead.
                if (editState) return;
                editState = true;
                deleteTV.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                // With one item, the pressed item is selected below, so every item is selected and
                // the checkbox is checked to match.
                if (alarmModelList.size()==1) checkBox.setChecked(true);
                // Refresh is off while editing, so a reload cannot replace the models that hold
                // the selection.
                mSwipeRefreshLayout.setEnabled(false);

                alarmModelList.get(position).selected = true;
                adapter.setAlarmModelList(alarmModelList,true);
            }
        });

    }


    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(final String ids){
        final BaseDialog dialog = new BaseDialog(this);
        // Not cancelable, so back does not close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = (TextView) dialog.findViewById(R.id.message_tv);
        messageTV.setText("是否删除选中的报警记录？");
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button sends the delete request. Cancel leaves the selection and edit
                // state as they were.
                dialog.dismiss();
                delAlarmList(ids);
            }
        });
    }

    //判断是否为删除状态
    private boolean editState = false;

    //删除组件
    private TextView deleteTV;
    //选中删除框
    private CheckBox checkBox;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed -2 timeout, so they are not handled after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
