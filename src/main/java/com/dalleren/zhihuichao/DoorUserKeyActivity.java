/*
 * Shows the key passwords of one lock user passed in the intent and lets the user choose, per
 * password, an alarm message and which other app users of the lock receive it. onCreate reads the
 * LockUserModel, fills the list and sends two POSTs through OkHttpManager: one for the lock's app
 * users and one for the current alarm recipients. Each request passes mHandler and a what code,
 * and handleMessage switches on that code. Tapping a password opens a bottom sheet whose
 * checkboxes are seeded from alarmUserMap. Confirming posts an alarm set and unchecking posts a
 * delete; both success paths re-query recipients so alarmUserMap follows the server.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.adapter.LockUserKeyAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.LockUserModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorUserKeyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Same list object as the passed model's pass_word_list and the one handed to
     * LockUserKeyAdapter, so the in-place content edit in case 1 is what the adapter shows.
     */
    private List<LockUserModel.Password> passwords;
    /**
     * Other app users of the lock, built from the GetAppusers reply; in these entries
     * LockMainInfoId holds the user's UserId, not a lock id. The dialog rows read and write their
     * selected flag.
     */
    private List<LockUserModel> lockUserModels;
    private LockUserKeyAdapter adapter;
    /**
     * The user opened from the intent; its LockMainInfoId is sent as the lock id to both queries
     * and reused after every alarm change.
     */
    private LockUserModel lockUserModel;

    /**
     * pwdId and alarmContent are set from the tapped password before the dialog opens; case 1 uses
     * pwdId to find which password gets the new content.
     */
    private String pwdId = "";
    /**
     * Comma-joined UserIds chosen in the dialog, rebuilt on each confirm.
     */
    private String addIds = "";
    private String alarmContent = "";

    /**
     * Maps alarm entry ID to recipient UserId from the LockAlarmQuery reply. Checks for a user go
     * by value, while deleting a recipient needs the key.
     */
    private Map<String,String> alarmUserMap;

    /**
     * Dispatches replies by what code: 0 app users, 1 alarm set, 2 recipient query, 3 recipient
     * delete, and -1 shows a generic failure toast. In cases 0 to 3 a parsed code of 1 is treated
     * as an error whose text is toasted before returning.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String string ;
            switch (msg.what){
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    string = (String) msg.obj;
                    LogUtil.i("DoorUserKeyActivity/handleMessage1-->"+string);
                    LogUtil.i("DoorUserKeyActivity/handleMessage1-->"+MainApplication.getInstance().getUserInfo().uid);
                    int code = JsonUtil.parseJsonInt(string);
                    if (code==1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(string));
                        return;
                    }
                    // Clearing in place keeps the same list object that an AccountAdapter built
                    // earlier may already hold.
                    if (lockUserModels==null)
                        lockUserModels = new ArrayList<>();
                    lockUserModels.clear();

                    JSONObject jsonObject = null;
                    try {
                        // The payload sits as a JSON string under "data", so it is parsed a second
                        // time to reach the LockAppUser array.
                        jsonObject = new JSONObject(string);
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        JSONArray jsonArray = dataObject.getJSONArray("LockAppUser");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (jsonObject1!=null){
                                String uid = jsonObject1.optString("UserId");
                                // skip the current user
                                if (MainApplication.getInstance().getUserInfo() == null
                                        || !MainApplication.getInstance().getUserInfo().uid.equals(uid)) {
                                    // The UserId goes into LockMainInfoId, and userrole is set to
                                    // -1 for each entry built here.
                                    LockUserModel lockUserModel2 = new LockUserModel();
                                    lockUserModel2.Id = jsonObject1.optString("ID");
                                    lockUserModel2.LockMainInfoId = jsonObject1.optString("UserId");
                                    lockUserModel2.user_name = jsonObject1.optString("NickName");
                                    lockUserModel2.userrole = -1;
                                    lockUserModels.add(lockUserModel2);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply leaves lockUserModels with the entries parsed before
                        // the failure.
                        LogUtil.i("DoorUserKeyActivity/handleMessage-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    string = (String) msg.obj;
                    LogUtil.i("DoorUserKeyActivity/handleMessage2-->"+string);
                    int code1 = JsonUtil.parseJsonInt(string);
                    if (code1==1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(string));
                        return;
                    }
                    // Updates the content locally instead of refetching passwords; if no Id
                    // matches pwdId nothing changes.
                    for (LockUserModel.Password password:passwords){
                        if (password.Id.equals(pwdId)){
                            password.Content = alarmContent;
                            break;
                        }
                    }
                    // The adapter is handed the same list it already holds, after the in-place
                    // change.
                    adapter.setPasswords(passwords);
                    // Re-queries recipients so alarmUserMap reflects the users just set; that
                    // reply is handled in case 2.
                    lockAlarmQuery(lockUserModel.LockMainInfoId);
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"报警设置成功");
                    break;
                case 2:
                    string = (String) msg.obj;
                    LogUtil.i("DoorUserKeyActivity/handleMessage3-->"+string);
                    int code2 = JsonUtil.parseJsonInt(string);
                    if (code2==1){
                        // On an error reply the map is emptied, so the next dialog shows no user
                        // pre-checked.
                        alarmUserMap.clear();
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(string));
                        return;
                    }
                    // A fresh map replaces the old one on success, so entries removed on the
                    // server disappear here too.
                    alarmUserMap = new HashMap<>();

                    JSONObject jsonObject2 = null;
                    try {
                        jsonObject2 = new JSONObject(string);
                        String data = jsonObject2.getString("data");
                        // As in case 0, "data" holds a JSON string that must be parsed again
                        // before reading AcceptAlarmUser.
                        JSONObject dataObject2 = new JSONObject(data);
                        JSONArray jsonArray = dataObject2.getJSONArray("AcceptAlarmUser");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (jsonObject1!=null){
                                // Keyed by alarm entry ID; a user with several entries appears as
                                // several values.
                                alarmUserMap.put(jsonObject1.optString("ID"),
                                        jsonObject1.optString("UserId"));
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.i("DoorUserKeyActivity/handleMessage-->" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    string = (String) msg.obj;
                    LogUtil.i("DoorUserKeyActivity/handleMessage4-->"+string);
                    int code3 = JsonUtil.parseJsonInt(string);
                    if (code3==1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(string));
                        return;
                    }
                    // Refreshes alarmUserMap after a delete so a later confirm or uncheck sees the
                    // current recipients.
                    lockAlarmQuery(lockUserModel.LockMainInfoId);
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"已取消此用户密钥报警信息");
                    break;

            }
        }
    };

    private void getAppusers(String lockId){
        LogUtil.i("DoorUserKeyActivity/getAppusers-->"+lockId);
        FormBody formBody = new FormBody.Builder()
                .add("lockid",lockId)
                .build();
        // The reply is handled in case 0 of mHandler.
        OkHttpManager.getInstance().post(formBody,URLSet.url_intelligencelock_GetAppusers,mHandler,0);
    }

    private void lockAlarmQuery(String LockInfoId){
        LogUtil.i("DoorUserKeyActivity/lockAlarmQuery-->"+LockInfoId);
        FormBody formBody = new FormBody.Builder()
                .add("LockInfoId",LockInfoId)
                .build();
        OkHttpManager.getInstance().post(formBody,URLSet.url_intelligencelock_LockAlarmQuery,mHandler,2);
    }

    /**
     * Uid carries a comma-joined list of UserIds, such as "7,9". Any empty argument stops the
     * request with a toast, so nothing is posted while pwdId is still empty.
     */
    private void lockAlarmSet(String LockpwId,String Content,String Uid){
        LogUtil.i("DoorUserKeyActivity/lockAlarmSet-->"+LockpwId);
        LogUtil.i("DoorUserKeyActivity/lockAlarmSet-->"+Content);
        LogUtil.i("DoorUserKeyActivity/lockAlarmSet-->"+Uid);
        if (TextUtils.isEmpty(LockpwId)||
                TextUtils.isEmpty(Content)||TextUtils.isEmpty(Uid)){
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"参数不能为空");
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("LockpwId",LockpwId)
                .add("Content",Content)
                .add("Uid",Uid)
                .build();
        OkHttpManager.getInstance().post(formBody,URLSet.url_intelligencelock_LockAlarmSet,mHandler,1);
    }

    /**
     * Id is an alarm entry ID, a key of alarmUserMap rather than a UserId; the reply is handled in
     * case 3.
     */
    private void lockAlarmUserDelete(String Id){
        LogUtil.i("DoorUserKeyActivity/lockAlarmUserDelete-->"+Id);
        FormBody formBody = new FormBody.Builder()
                .add("Id",Id)
                .build();
        OkHttpManager.getInstance().post(formBody,URLSet.url_intelligencelock_LockAlarmUserDelete,mHandler,3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_key);
        changeStatusBarTextColor(false);

        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);

        // Without the args1 extra no request is sent and the screen shows an empty password list.
        lockUserModel = (LockUserModel) getIntent().getSerializableExtra("args1");
        if (lockUserModel!=null) {
            title_tv.setText(lockUserModel.user_name);

            passwords = lockUserModel.pass_word_list;
            // Both requests go out together, so their replies may arrive in either order.
            getAppusers(lockUserModel.LockMainInfoId);
            lockAlarmQuery(lockUserModel.LockMainInfoId);
        }

        // Set here so case 2's clear and the dialog's containsValue have a map before the
        // recipient query answers; replies reach mHandler only after onCreate returns.
        alarmUserMap = new HashMap<>();

        if (passwords==null)
            passwords = new ArrayList<>();

        RecyclerView user_rv = (RecyclerView) findViewById(R.id.user_rv);
        adapter = new LockUserKeyAdapter(this, passwords);
        user_rv.setAdapter(adapter);
        user_rv.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape1));
        user_rv.addItemDecoration(divider);

        back_iv.setOnClickListener(this);

        // Tapping a row remembers that password's Id and current content, which the dialog
        // prefills and case 1 later matches on.
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LockUserModel.Password password = passwords.get(position);
                pwdId = password.Id;
                alarmContent = password.Content;
                showAlarmSetDialog();
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * Asks for confirmation, then sends a DELETE to LockAppUserDel with the user ID appended to
     * the path.
     */
    private void showDeleteDialog(final String userId){
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
        message_tv.setText("是否删除此用户？");
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkHttpManager.getInstance().delete(URLSet.url_intelligencelock_LockAppUserDel+"/"+userId,mHandler, 2);
            }
        });
    }

    private void showAlarmSetDialog(){
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View shareView = LayoutInflater.from(this).inflate(R.layout.door_alarm_dialog_lin, null);

        final EditText content_et = (EditText) shareView.findViewById(R.id.content_et);
        // Prefills the current content; the edited text is read back only on confirm.
        if (!TextUtils.isEmpty(alarmContent))
            content_et.setText(alarmContent);

        // Each user is pre-checked when its UserId is a value in alarmUserMap. If the queries from
        // onCreate have not answered yet, the list is empty or nothing is checked.
        if (lockUserModels==null)
            lockUserModels = new ArrayList<>();
        for (LockUserModel lockUserModel:lockUserModels){
            LogUtil.i("DoorUserKeyActivity/showAlarmSetDialog-->"+lockUserModel.user_name+"/"+lockUserModel.LockMainInfoId);
            lockUserModel.selected = alarmUserMap.containsValue(lockUserModel.LockMainInfoId)?true:false;
        }

        RecyclerView scene_panel_rv = (RecyclerView) shareView.findViewById(R.id.scene_panel_rv);
        // The adapter shares lockUserModels, so row taps change the same selected flags the
        // confirm handler reads.
        AccountAdapter accountAdapter = new AccountAdapter(lockUserModels, new ArrayList<String>());
        scene_panel_rv.setAdapter(accountAdapter);
        scene_panel_rv.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape3));
        scene_panel_rv.addItemDecoration(divider);

        shareView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        shareView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmContent = content_et.getText().toString();
                if (TextUtils.isEmpty(alarmContent)){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"报警信息不能为空");
                    return;
                }
                // addIds collects every checked user, already alarmed or not, so a confirm
                // re-sends the full recipient set. With users 7 and 9 checked it becomes "7,9,"
                // and the trailing comma is cut to "7,9" before lockAlarmSet.
                addIds = "";
                String delIds = "";
                if (lockUserModels!=null){
                    String alarmedIds = "";
                    for (LockUserModel lockUserModel:lockUserModels){
                        LogUtil.i("DoorUserKeyActivity/onClick-->"+lockUserModel.LockMainInfoId);
                        if (lockUserModel.selected){
                            LogUtil.i("DoorUserKeyActivity/onClick1-->"+alarmUserMap.containsValue(lockUserModel.LockMainInfoId));
                            if (alarmUserMap.containsValue(lockUserModel.LockMainInfoId)){
                                alarmedIds += lockUserModel.LockMainInfoId;
                                alarmedIds += ",";
                            }
                            addIds += lockUserModel.LockMainInfoId;
                            addIds += ",";
                        }else {
                            LogUtil.i("DoorUserKeyActivity/onClick2-->"+alarmUserMap.containsValue(lockUserModel.LockMainInfoId));
                        }
                    }
                }
                // With nothing checked the dialog stays open and no request is sent.
                if (TextUtils.isEmpty(addIds)){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"请选择报警用户");
                    return;
                }else {
                    if (TextUtils.isEmpty(delIds)){
                        addIds = addIds.substring(0,addIds.length()-1);
                        lockAlarmSet(pwdId,alarmContent,addIds);
                    }else {
                        delIds = delIds.substring(0,delIds.length()-1);
                        lockAlarmUserDelete(delIds);
                    }
                }
                // Reached only after a request path ran; the empty-content and no-user cases
                // return with the dialog still open.
                dialog.dismiss();
            }
        });

        dialog.setContentView(shareView);
        Window window = dialog.getWindow();
        // Docked at the bottom at full screen width and half the screen height; if ScreenUtil
        // reports 1920 pixels high, the sheet is 960 pixels.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        layoutParams.height = ScreenUtil.getScreenHeight(this) / 2;
        window.setAttributes(layoutParams);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued to mHandler so they are not handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the recipient checklist in the alarm dialog to lockUserModels, with each row mirroring
     * one user's selected flag.
     */
    class AccountAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private List<LockUserModel> lockUserModels;
        private List<String> names;

        public AccountAdapter(List<LockUserModel> lockUserModels, List<String> names) {
            this.lockUserModels = lockUserModels;
            this.names = names;
        }

        @Override
        public int getItemCount() {
            return lockUserModels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final RelativeLayout content_rel = (RelativeLayout) holder.getChildView(R.id.scene_item_container_rel);
            TextView tv_name = (TextView) holder.getChildView(R.id.tv_name);
            final CheckBox checkBox = (CheckBox) holder.getChildView(R.id.select_cb);
            final LockUserModel lockUserModel = lockUserModels.get(position);
            tv_name.setText(lockUserModel.user_name);

            // Rebinding sets the box from the model, so recycled rows show the right state.
            checkBox.setChecked(lockUserModel.selected);
            content_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row toggles the box, and the model flag follows it so confirm
                    // reads the new state.
                    checkBox.setChecked(!checkBox.isChecked());
                    lockUserModel.selected = checkBox.isChecked();
                    // unchecking removes this user's alarm entry
                    if (!lockUserModel.selected){
                        // Only the first alarm entry whose value matches this UserId is deleted,
                        // at once rather than on confirm, so Cancel does not bring it back; case 3
                        // then re-queries recipients.
                        for (Map.Entry<String,String> entry:alarmUserMap.entrySet()){
                            if (lockUserModel.LockMainInfoId.equals(entry.getValue())){
                                lockAlarmUserDelete(entry.getKey());
                                return;
                            }
                        }

                    }
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_rel, parent, false);
            return new RecyclerViewHolder(view);
        }
    }
}
