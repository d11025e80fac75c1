/*
 * Lets the user choose which smart scenes count as common ones and sends each choice to the
 * server. onCreate wires the back button and the scene row. Tapping the scene row builds a bottom
 * dialog whose list holds the application's scenes minus the default ones. CommonAdapter toggles
 * the selected flag on those shared SceneModel objects. Confirming sends one form post per scene
 * through commonSceneSet, with the replies handled in mHandler, then queues a delayed message that
 * posts an EventBus event; onDestroy clears the handler queue.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

public class GeneralSettingActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Refilled each time the dialog opens with the same SceneModel objects that
     * MainApplication.sceneModels holds, so selection flags written through this list also change
     * the shared objects.
     */
    private List<SceneModel> sceneModels;//智能场景

    private List<String> ids;

    /**
     * 通用设置
     */
    private Handler mHandler = new Handler() {
        // Dispatches on msg.what: 0 is the reply to a common-scene post, 1 is the delayed refresh,
        // 2 is a reply checked only for state 1, 4 is a timeout and -1 is a failed fetch. The
        // no-argument Handler binds to the looper of the thread that builds the activity, which is
        // the main thread, so every toast here runs on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0://设定常用情景模式
                    String jsonResult = (String) msg.obj;
                    LogUtil.i("GeneralSettingActivity/handleMessage1-->" + jsonResult);
                    int state = JsonUtil.parseJsonInt(jsonResult);
                    // state 0 is success. Any other state (1 refused, -1 failed) shows the
                    // reply's message. One toast appears per request, so confirming N scenes gives
                    // N toasts.
                    if (state != 0) {
                        String message = JsonUtil.parseJsonString(jsonResult);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "常用情景设置成功，可前往首页中查看");
                    }
                    break;
                case 1://通过事件总线更新首页常用情景
                    // The event carries only this code, 18, and no data, so a subscriber can tell
                    // it apart only by the code.
                    LocalEvent flashSupportEvent = new LocalEvent();
                    flashSupportEvent.code = 18;
                    EventBus.getDefault().post(flashSupportEvent);
                    break;
                case 2:
                    String jsonResult3 = (String) msg.obj;
                    LogUtil.i("GeneralSettingActivity/handleMessage3-->" + jsonResult3);
                    int state3 = JsonUtil.parseJsonInt(jsonResult3);
                    // Only state 1 produces a toast for this reply; any other state passes
                    // silently.
                    if (state3 == 1) {
                        String message2 = JsonUtil.parseJsonString(jsonResult3);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message2);
                    }
                    break;
                case 4:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
                case -1:
                    // Unlike the other branches, the text comes from the activity's string
                    // resources.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
            }
        }
    };

    //收集常用情景数据并上传
    private void commonSceneSet(String p, int isCommonScene) {

        LogUtil.i("GeneralSettingActivity/commonSceneSet-->" + p);
        LogUtil.i("GeneralSettingActivity/commonSceneSet-->" + isCommonScene);

        // The form has two fields, Id and Common, with Common as "1" or "0"; for example, a
        // selected scene with id abc becomes Id=abc, Common=1.
        FormBody requestBody = new FormBody.Builder()
                .add("Id", p)
                .add("Common", String.valueOf(isCommonScene))
                .build();

        // mHandler and the code 0 are passed to OkHttpManager, and case 0 of mHandler is the
        // branch that parses this reply, so changing the code here means changing that case too.
        OkHttpManager.getInstance().post(requestBody, URLSet.url_homepage_CommonSceneSet, mHandler, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when request code 4096 comes back with RESULT_OK: it posts event code 20 and
        // closes this screen. Any other code or result leaves the screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 4096) {
            LocalEvent localEvent = new LocalEvent();
            localEvent.code = 20;
            EventBus.getDefault().post(localEvent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        //控件
        ImageView back_setting_img = findViewById(R.id.back_setting);
        RelativeLayout scene_container_rel = findViewById(R.id.scene_container_rel);
        RelativeLayout device_container_rel = findViewById(R.id.device_container_rel);
        //监听
        back_setting_img.setOnClickListener(this);
        scene_container_rel.setOnClickListener(this);
        device_container_rel.setOnClickListener(this);
        //数据
        ids = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // The back image closes the screen, and the scene row opens the selection dialog.
        switch (v.getId()) {
            //返回
            case R.id.back_setting:
                finish();
                break;
            //常用情状智能场景
            case R.id.scene_container_rel:
                showSelectSceneDialog();
                break;

        }
    }

    //选择智能场景
    private void showSelectSceneDialog() {
        // A new dialog is built on every tap of the scene row. After its content is set, its
        // window is pinned to the bottom at full screen width and half the screen height, so a
        // 1920 px tall screen gives 960 px.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_scene_dialog_lin, null);

        // A fresh list on every open, so a scene dropped from the shared list since the last open
        // no longer appears.
        sceneModels = new ArrayList<>();
        // If the shared list is empty, the dialog is empty and a confirm posts nothing, though the
        // delayed refresh is still queued.
        List<SceneModel> temp = MainApplication.getInstance().sceneModels;
        for (SceneModel sceneModel : temp) {//界面排除默认情景
            // Default scenes (Default == 1) are kept out of the dialog and so are never posted on
            // confirm.
            if (sceneModel.Default == 1) {
                continue;
            }
            // Resets each flag from the server's Common value. Toggles left behind by a Cancel
            // stay on the shared objects only until the next open, when they are discarded.
            sceneModel.selected = sceneModel.Common == 1;
            sceneModels.add(sceneModel);
        }
        RecyclerView scene_rv = inflate.findViewById(R.id.scene_rv);
        CommonAdapter commonAdapter = new CommonAdapter();
        // The adapter reads sceneModels directly, so the list is filled above before the adapter
        // is attached.
        scene_rv.setAdapter(commonAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        scene_rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape3));
        scene_rv.addItemDecoration(dividerItemDecoration);

        //取消
        inflate.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定
        inflate.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the posts start, so the replies appear as toasts after
                // it is gone.
                dialog.dismiss();
                ids.clear();
                // Keyed by Id, so two scenes with the same Id collapse into one entry and the
                // later one's flag wins.
                Map<String, Boolean> map = new HashMap<>();
                for (SceneModel sceneModel : sceneModels) {
                    map.put(sceneModel.Id, sceneModel.selected);
                }
                //适配器中收集的map
                Set<Map.Entry<String, Boolean>> entries = map.entrySet();
                // HashMap order is unspecified, so the posts go out in no fixed order, and every
                // listed scene is posted whether it changed or not. For example, A on, B off and C
                // on send (A,1), (B,0) and (C,1) and give three toasts. The refresh message 1 then
                // follows on a fixed 500 ms delay and does not wait for these replies.
                for (Map.Entry<String, Boolean> entry : entries) {
                    commonSceneSet(entry.getKey(), entry.getValue() ? 1 : 0);
                }
                //更新首页，延迟500毫秒
                mHandler.sendEmptyMessageDelayed(1, 500);
            }
        });

        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        //窗口的宽度
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        //窗口高度为屏幕一半
        layoutParams.height = ScreenUtil.getScreenHeight(GeneralSettingActivity.this) / 2;
        //将属性设置给窗体
        dialogWindow.setAttributes(layoutParams);
        //显示对话框
        dialog.show();
    }

    /**
     * Binds sceneModels rows to a name and a checkbox. The model's selected flag, not the
     * checkbox, holds the state, so recycled row views are redrawn from it.
     */
    class CommonAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_rel, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            RelativeLayout scene_item_container_rel = (RelativeLayout) holder.getChildView(R.id.scene_item_container_rel);
            TextView tv_name = (TextView) holder.getChildView(R.id.tv_name);
            CheckBox select_cb = (CheckBox) holder.getChildView(R.id.select_cb);
            SceneModel sceneModel = sceneModels.get(position);
            tv_name.setText(sceneModel.SceneName);
            // Sets the box from the model on every bind, so a recycled view shows this row's flag
            // and not the previous row's.
            select_cb.setChecked(sceneModel.selected);
            scene_item_container_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the box and copies the new value into the
                    // model at the bound position. The confirm handler reads that value later.
                    select_cb.setChecked(!select_cb.isChecked());
                    sceneModels.get(position).selected = select_cb.isChecked();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the field live; sceneModels is assigned only when the dialog opens, and this
            // adapter is created only inside that dialog.
            return sceneModels.size();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the messages queued at this point, including a pending delayed refresh, so they
        // are not handled after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
