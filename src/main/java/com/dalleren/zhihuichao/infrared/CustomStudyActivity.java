/*
 * Shows the infrared keys learned for one terminal as a three-column grid with a trailing add
 * cell, and drives learning, testing and deleting those keys over HTTP. Every request goes through
 * OkHttpManager with mHandler and a request code: 1 for study, 2 for query, 3 for confirm, 4 for
 * delete and 6 for control, so all results land in handleMessage on the main thread. Learning
 * starts from the add cell: a name dialog opens, then a 30-second countdown and a delayed -2
 * timeout message start before the study request is sent. A push event with code 81 sends a
 * control request for the newest study result, and its response opens a dialog whose buttons
 * confirm, delete or delete and re-learn that key. The fields studyCodes, studyCode, delPosition,
 * retry and control carry this state between the dialogs, the handler and the push callback.
 */
package com.dalleren.zhihuichao.infrared;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.GridLayoutItemDecoration;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomStudyActivity extends BaseWhiteActivity implements View.OnClickListener {

    private KProgressHUD kProgressHUD;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Comes from the "args1" intent extra; when it is null the title stays unset and no query
     * runs.
     */
    private TerminalModel terminalModel;
    private KeyAdapter keyAdapter;
    /**
     * Backs the adapter, which shows size plus one cells: case 2 replaces it wholesale, case 1
     * appends to it and case 4 removes from it.
     */
    private List<InfraredStudyCode> studyCodes;
    /**
     * Newest study result, set by case 1; the push handler and the result dialog's OK button both
     * act on it.
     */
    private InfraredStudyCode studyCode;
    /**
     * The countdown ticks append " : " and the seconds left to this prompt.
     */
    private String dialogtip = "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习";
    /**
     * Set by the result dialog's retry button and read by case 4, which then re-learns the deleted
     * key instead of only confirming the deletion.
     */
    private boolean retry = false;
    /**
     * True when the user taps an existing key and false when a push event triggers the control
     * request; case 6 opens the result dialog only when it is false.
     */
    private boolean control = false;
    private boolean open = false;
    /**
     * Index into studyCodes for the pending delete, set before irCommonStudyDel is called; it
     * stays -1 until a long press or the result dialog sets it.
     */
    private int delPosition = -1;
    /**
     * Sent as "Flag" with each study request and reset to 0 before a new key is learned.
     */
    private int flag = 0;
    /**
     * Seconds left, decremented once per timer tick on the main thread and reset to 30 when a
     * learning session starts.
     */
    private int time = 30;    //秒倒计时

    /**
     * Replaced with a new Timer for each session, because a java.util.Timer cannot schedule tasks
     * once it has been cancelled.
     */
    Timer countdownTimer = new Timer();
    TimerTask countdownTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_study);
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("CustomStudyActivity/onCreate-->" + terminalModel);
        TextView mHeadText = (TextView) findViewById(R.id.title_tv);
        ImageView mHeadBack = (ImageView) findViewById(R.id.back_iv);

        TipDialog.build(CustomStudyActivity.this)
                .setTheme(DialogSettings.THEME.LIGHT);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.key_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        // Spreads the width left over by three item cells across four gaps (two edges and two
        // between columns). For example, with a 1080 px screen and 300 px items: 1080 - 900 = 180,
        // and 180 / 4 = 45 px per gap.
        int screenW = ScreenUtil.getScreenWidth(CustomStudyActivity.this);
        int mWidth = getResources().getDimensionPixelSize(R.dimen.x300);
        int mSpaceWidth = screenW - (mWidth * 3);
        LogUtil.i("CustomStudyActivity/onCreate-->" + screenW + "/" + mWidth + "/" + mSpaceWidth);
        int mDecorationWidth = mSpaceWidth / (3 + 1);
        LogUtil.i("CustomStudyActivity/onCreate-->" + mDecorationWidth);

        studyCodes = new ArrayList<>();
        RecyclerView key_rv = (RecyclerView) findViewById(R.id.key_rv);
        keyAdapter = new KeyAdapter();
        key_rv.setAdapter(keyAdapter);
        // Three columns here, matching the 3 used for the gap width and the decoration.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(CustomStudyActivity.this, 3, GridLayoutManager.VERTICAL, false);
        key_rv.setLayoutManager(mGridLayoutManager);
        key_rv.addItemDecoration(new GridLayoutItemDecoration(mDecorationWidth, 3));

        // irCommonStudyQuery reads terminalModel without checking it, so this guard is the only
        // protection on the first load.
        if (terminalModel != null) {
            mHeadText.setText(terminalModel.TerminalName);
            irCommonStudyQuery();
        }

        mHeadBack.setOnClickListener(this);
        // Needed for onEventMainThread to receive push events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * Pull to refresh reloads the whole list through irCommonStudyQuery; the spinner is stopped in
     * handleMessage.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("CustomStudyActivity/onRefresh-->");
            if (terminalModel != null) {
                irCommonStudyQuery();
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so the results, the countdown ticks and the
     * timeout all run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so the spinner stops on failures and error responses as
            // well.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                // Code -1 is treated as a failed request and shows the generic failure toast.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String result = (String) msg.obj;
                    LogUtil.i("CustomStudyActivity/handleMessage1-->" + result);
                    // In every response branch, a parsed status of 1 means the server's message is
                    // shown and the rest of the branch is skipped through return.
                    if (JsonUtil.parseJsonInt(result) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }
                    break;
                // Study result: the new key is appended at the end, which is why the result dialog
                // later treats the last index as the key just learned.
                case 1:
                    String result1 = (String) msg.obj;
                    LogUtil.i("CustomStudyActivity/handleMessage2-->" + result1);
                    if (JsonUtil.parseJsonInt(result1) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                        return;
                    }
                    studyCode = JsonUtil.parseDataObject(result1, "IrCommonStudyData", new TypeToken<InfraredStudyCode>() {
                    });
                    if (studyCode != null) {
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }
                        studyCodes.add(studyCode);
                    }
                    keyAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    String result2 = (String) msg.obj;
                    LogUtil.i("CustomStudyActivity/handleMessage3-->" + result2);
                    if (JsonUtil.parseJsonInt(result2) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result2));
                        return;
                    }
                    studyCodes = JsonUtil.parseDataObject(result2, "IrCommonStudy", new TypeToken<List<InfraredStudyCode>>() {
                    });
                    // A null parse becomes an empty list so that getItemCount and the add cell
                    // keep working.
                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }
                    keyAdapter.notifyDataSetChanged();
                    break;
                // Confirmation succeeded, so the pending 30-second timeout is cancelled.
                case 3:
                    String result3 = (String) msg.obj;
                    LogUtil.i("CustomStudyActivity/handleMessage4-->" + result3);
                    if (JsonUtil.parseJsonInt(result3) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result3));
                        return;
                    }
                    keyAdapter.notifyDataSetChanged();
                    mHandler.removeMessages(-2);
                    break;
                case 4:
                    String result5 = (String) msg.obj;
                    LogUtil.i("CustomStudyActivity/handleMessage6-->" + result5);
                    if (JsonUtil.parseJsonInt(result5) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result5));
                        return;
                    }
                    // Read before the removal below, so a retry can learn again with the same name
                    // and key number.
                    InfraredStudyCode delInfraredStudyCode = studyCodes.get(delPosition);
                    if (retry) {
                        mHandler.removeMessages(-2);
                        retry = false;

                        // Restarts the same countdown, timeout and study request that the name
                        // dialog starts, skipping the name prompt.
                        time = 30;  //秒倒计时
                        countdownTimer = new Timer();
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The tick is posted to mHandler so the dialog text and the time
                                // field change only on the main thread.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        TipDialog.build(CustomStudyActivity.this).setMessage(dialogtip + " : " + time);
                                        time--;
                                    }
                                });
                            }
                        };
                        countdownTimer.schedule(countdownTask, 0, 1000);
                        WaitDialog.show(CustomStudyActivity.this, dialogtip);
                        mHandler.sendEmptyMessageDelayed(-2, 30 * 1000);
                        irCommonStudy(delInfraredStudyCode.KeyName, Integer.valueOf(delInfraredStudyCode.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "学习按键删除成功");
                    }
                    // Removal runs in both the retry and the plain delete branch, and it uses the
                    // index that was current when the delete was sent.
                    studyCodes.remove(delPosition);
                    keyAdapter.notifyDataSetChanged();
                    break;
                // Control response: only a push-triggered control (control false) ends the
                // learning session and asks the user whether the device responded.
                case 6:
                    String result6 = (String) msg.obj;
                    LogUtil.i("CustomStudyActivity/handleMessage7-->" + result6);
                    if (JsonUtil.parseJsonInt(result6) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result6));
                        return;
                    }
                    if (!control) {
                        mHandler.removeMessages(-2);
                        TipDialog.dismiss();
                        // Zeroes the counter and cancels the timer so no more ticks update the
                        // prompt.
                        time = 0;
                        countdownTimer.cancel();
                        showStudyResultDialog(true);
                    }
                    break;
                // Fires 30 s after a session starts unless cases 3, 4 (retry) or 6, or the result
                // dialog buttons, removed it first; it shows a timeout error and stops the
                // countdown.
                case -2:
                    TipDialog.show(CustomStudyActivity.this, "学习超时，请确保网络通畅.", TipDialog.TYPE.ERROR);
                    countdownTimer.cancel();
                    break;
            }
        }
    };

    /**
     * Callers start the countdown and timeout first, so an empty AppId returns here with no
     * request sent and the timeout still fires after 30 s.
     */
    private void irCommonStudy(String keyName, int key) {
        String AppId = MainApplication.getInstance().currentAppId;
        LogUtil.i("CustomStudyActivity/irCommonStudy-->" + AppId);
        if (TextUtils.isEmpty(AppId)) {
            return;
        }
        LogUtil.i("CustomStudyActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("CustomStudyActivity/irCommonStudy-->" + keyName);
        LogUtil.i("CustomStudyActivity/irCommonStudy-->" + key);
        FormBody body = new FormBody.Builder()
                .add("AppId", AppId)
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeId", terminalModel.ApplicationNodeId)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("TerminalId", terminalModel.Id)
                .add("Brand", terminalModel.BrandCn)
                .add("Model", terminalModel.Model)
                .add("Key", String.valueOf(key))
                .add("KeyName", keyName)
                .add("Flag", String.valueOf(flag))
                .build();
        // The response comes back as code 1 and is appended to the list.
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * Deletes the entry at delPosition by its Id. An exception, such as an index out of range, is
     * caught and printed with no message sent, so case 4 never runs for it.
     */
    private void irCommonStudyDel() {
        if (terminalModel == null) {
            return;
        }
        try {
            LogUtil.i("CustomStudyActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every learned key for this terminal with an empty Key; the response replaces the list
     * through code 2.
     */
    private void irCommonStudyQuery() {
        LogUtil.i("CustomStudyActivity/irCommonStudyQuery-->" + terminalModel.Id);
        FormBody body = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * The result dialog's OK button calls this with the new key's Id and state 1; the response
     * comes back as code 3.
     */
    private void irCommonStudyUpdate1(String Sid, int State) {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("CustomStudyActivity/irCommonStudyUpdate1-->" + Sid);
        LogUtil.i("CustomStudyActivity/irCommonStudyUpdate1-->" + State);
        FormBody body = new FormBody.Builder()
                .add("Sid", Sid)
                .add("State", String.valueOf(State))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * Both callers pass -1 for open; the response comes back as code 6, where the control flag
     * decides what follows.
     */
    private void irStudyControl(String key, int open) {
        LogUtil.i("CustomStudyActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("CustomStudyActivity/irStudyControl-->" + key);
        LogUtil.i("CustomStudyActivity/irStudyControl-->" + open);
        FormBody body = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * Confirming sends the delete for delPosition, which the long press has already set.
     */
    private void showDeleteDialog() {
        MessageDialog.show(this, "删除", "是否删除此学习按键", "确定", "取消")
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        irCommonStudyDel();
                        return false;
                    }
                });
    }

    /**
     * Builds the new key number from the existing ones, starts the 30-second countdown and
     * timeout, then sends the study request.
     */
    private void showEditKeyNameDialog(int position) {
        InputDialog.show(CustomStudyActivity.this, "提示", "请输入按键名称", "学习", "取消")
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // Returning true keeps the input dialog open so the user can type a name.
                        if (TextUtils.isEmpty(inputStr)) {
                            ToastUtils.showLong("输入不能为空");
                            return true;
                        }
                        // Each Key is parsed as an int, so a non-numeric Key throws here. The new
                        // key is the maximum plus one: keys [1, 2, 5] give 6, and an empty list
                        // gives 1.
                        Integer[] keys = new Integer[studyCodes.size()];
                        for (int i = 0; i < studyCodes.size(); i++) {
                            keys[i] = Integer.valueOf(studyCodes.get(i).Key);
                        }
                        int maxValue = 0;
                        if (keys.length > 0) {
                            maxValue = Collections.max(Arrays.asList(keys));
                        }
                        LogUtil.i("CustomStudyActivity/onClick-->" + Arrays.toString(keys));
                        LogUtil.i("CustomStudyActivity/onClick-->" + maxValue);
                        flag = 0;
                        WaitDialog.show(CustomStudyActivity.this, dialogtip);
                        time = 30;  //秒倒计时
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        TipDialog.build(CustomStudyActivity.this).setMessage(dialogtip + " : " + time);
                                        time--;
                                    }
                                });
                            }
                        };
                        countdownTimer = new Timer();
                        countdownTimer.schedule(countdownTask, 0, 1000);
                        // The 30-second delay matches the 30-tick countdown started above.
                        mHandler.sendEmptyMessageDelayed(-2, 30 * 1000);
                        irCommonStudy(inputStr, maxValue + 1);
                        return false;
                    }
                });
    }

    /**
     * Opened by case 6 after a push-triggered control. OK confirms studyCode, cancel deletes the
     * newest entry, and retry deletes it and lets case 4 learn it again.
     */
    private void showStudyResultDialog(boolean isSuccess) {
        MessageDialog.show(this, "学习完毕", isSuccess ? "设备是否控制成功？" : "学习按键失败，是否重试？", "完成", "取消")
                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Relies on the key just learned being the last element, as case 1 appends
                        // it.
                        delPosition = studyCodes.size() - 1;
                        mHandler.removeMessages(-2);
                        irCommonStudyDel();
                        return false;
                    }
                })
                .setOkButton(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        irCommonStudyUpdate1(studyCode.Id, 1);
                        return false;
                    }
                })
                .setOtherButton("重试", new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Must be set before the delete is sent, because case 4 reads it when the
                        // response arrives.
                        retry = true;
                        delPosition = studyCodes.size() - 1;
                        mHandler.removeMessages(-2);
                        irCommonStudyDel();
                        return false;
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages, including the timeout, so nothing reaches the handler after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        countdownTimer.cancel();
    }

    /**
     * 收到推送消息的响应
     *
     * @param pushEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent pushEvent) {
        switch (pushEvent.getCode()) {
            case 81:
                if (studyCode == null)
                    break;
                control = false;
                irStudyControl(studyCode.Key, -1);
                break;
        }
    }

    /**
     * Binds one cell per learned key plus a final add cell, reading studyCodes directly from the
     * activity.
     */
    public class KeyAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            return studyCodes.size() + 1;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.study_key_item_textview, viewGroup, false);
            return new RecyclerViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            holder.itemView.setTag(position);
            TextView textView = holder.getChildView(R.id.key_tv);
            try {
                // The index equal to the list size is the add cell; any exception while reading a
                // name also falls back to the add label.
                if (position == studyCodes.size()) {
                    textView.setText("添加");
                } else {
                    textView.setText(studyCodes.get(position).KeyName);
                }
            } catch (Exception e) {
                textView.setText("添加");
                e.printStackTrace();
            }

            // The add cell opens the name dialog. Any other cell sends its key with control true,
            // so case 6 does not open the result dialog for a plain test.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == studyCodes.size()) {
                        LogUtil.i("CustomStudyActivity/onClick-->" + "111");
                        showEditKeyNameDialog(position);
                        return;
                    }
                    LogUtil.i("CustomStudyActivity/onClick-->" + position);
                    control = true;
                    irStudyControl(studyCodes.get(position).Key, -1);
                }
            });
            // A long press on the add cell is consumed with no action; on any other cell it
            // records the index and asks for confirmation before deleting.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {   //长按删除
                @Override
                public boolean onLongClick(View v) {
                    if (position == studyCodes.size()) {
                        LogUtil.i("CustomStudyActivity/onLongClick-->" + "111");
                        return true;
                    }
                    LogUtil.i("CustomStudyActivity/onLongClick-->" + position);
                    delPosition = position;
                    showDeleteDialog();
                    return true;
                }
            });
        }
    }
}
