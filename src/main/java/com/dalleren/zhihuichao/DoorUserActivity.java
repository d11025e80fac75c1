/*
 * Shows the users of one lock in a pull-to-refresh list with two tabs: local users and remote app
 * users, each fetched by posting the lock id from the launching intent. Each request passes
 * mHandler a code (0 local, 1 remote, 2 delete), and the handler parses the JSON string reply into
 * lockUserModels, the same list the adapter shows and the item listeners index. Remote entries are
 * tagged with userrole -1, which decides whether a tap opens the key screen or a long press offers
 * deletion. A successful delete reloads the remote list, and lists reload on every resume, tab
 * change and pull.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.LockUserAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.LockUserModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorUserActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private String lockId;
    private LockUserAdapter adapter;
    /**
     * Rows shown by the adapter: case 0 reassigns it, case 1 clears and refills it in place, and
     * the item listeners read it by position, so it must stay the list last passed to the adapter.
     */
    private List<LockUserModel> lockUserModels;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            LogUtil.i("DoorUserActivity/onRefresh-->");
            // Reloads whichever tab is checked; if neither button is checked no request is sent
            // and only the delayed message below ends the spinner.
            if(radioGroup.getCheckedRadioButtonId()==R.id.local_user_rb){
                getLocalUsers();
            }else if(radioGroup.getCheckedRadioButtonId()==R.id.remote_user_rb){
                getAppusers();
            }
            // Fallback message so the refresh indicator stops even without a response
            mHandler.sendEmptyMessageDelayed(-2,7000);
        }
    };
    /**
     * Created while the activity is constructed, so it handles replies on that thread's looper,
     * where views may be touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including the -2 fallback that has no case below, stops the refresh
            // spinner first.
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }

            switch(msg.what){
                case 0:
                    String s = (String) msg.obj;
                    LogUtil.i("DoorUserActivity/handleMessage1-->"+s);
                    // A code of 1 is treated as a server error: its message is toasted and the
                    // current list is left unchanged.
                    if(JsonUtil.parseJsonInt(s)==1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(s));
                        return;
                    }
                    // Replaces the field with a new list parsed from the LockUser array; a null
                    // result becomes an empty list so the adapter and listeners never see null.
                    lockUserModels = JsonUtil.parseDataObject(s, "LockUser", new TypeToken<List<LockUserModel>>(){});
                    if(lockUserModels==null){
                         lockUserModels=new ArrayList<>();
                    }
                    adapter.setLockUserModels(lockUserModels);
                    break;
                case 1:
                    // Clears the current list before refilling it, so if parsing throws, the
                    // remote tab ends up empty.
                    lockUserModels.clear();
                    String s1 = (String) msg.obj;
                    LogUtil.i("DoorUserActivity/handleMessage2-->"+s1);
                    // Unlike case 0 this branch does not return, so parsing below still runs after
                    // the toast.
                    if(JsonUtil.parseJsonInt(s1)==1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(s1));
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(s1);
                        // The data value is read as text and parsed again as an object; if
                        // LockAppUser is not an array, a JSONException skips the whole loop.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray = jsonObject1.getJSONArray("LockAppUser");

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            if(jsonObject3!=null){
                                LockUserModel lockUserModel=new LockUserModel ();
                                // ID becomes Id, which is later used as the delete path segment;
                                // optString gives an empty string for any missing key.
                                lockUserModel.Id=jsonObject3.optString("ID");
                                lockUserModel.LockMainInfoId=jsonObject3.optString("UserId");
                                lockUserModel.user_name=jsonObject3.optString("NickName");
                                lockUserModel.Avatar=jsonObject3.optString("Avatar");
                                // -1 marks the entry as remote; both click listeners rely on it to
                                // block key editing and to allow deletion.
                                lockUserModel.userrole=-1;

                                lockUserModels.add(lockUserModel);
                            }
                        }


                    } catch (JSONException e) {
                        LogUtil.i("DoorUserActivity/handleMessage-->"+e.getMessage());
                        e.printStackTrace();

                    }

                    adapter.setLockUserModels(lockUserModels);

                    break;
                case 2:
                    String s2 = (String) msg.obj;
                    LogUtil.i("DoorUserActivity/handleMessage3-->"+s2);
                    if(JsonUtil.parseJsonInt(s2)==1){
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(s2));
                        return;
                    }else{
                        // On success the remote list is reloaded through code 1 instead of
                        // removing the row locally.
                        getAppusers();
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"用户删除成功");
                    }

                    break;
                case -1:
                    // Code -1 only shows a generic failure toast; the list is not changed.
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.data_acquisition_failed));
                    break;
            }

        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user);
        changeStatusBarTextColor(false);
        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        radioGroup = (RadioGroup) findViewById(R.id.door_userlist_rg);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        // The list must exist before the adapter is built and before any reply arrives, since case
        // 1 clears it without a null check.
        lockUserModels = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_rv);
        adapter=new LockUserAdapter(this,lockUserModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape1));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Switching tabs fetches the newly checked list; i is the checked button id.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.local_user_rb){
                    getLocalUsers();
                }else if(i==R.id.remote_user_rb){
                    getAppusers();
                }
            }

        });

        // Lock id sent as the form value of both list requests.
        lockId = getIntent().getStringExtra("args1");

        back_iv.setOnClickListener(this);
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("DoorUserActivity/onItemClick-->"+lockUserModels.get(position));
                LockUserModel lockUserModel=lockUserModels.get(position);
                // Remote app users cannot be edited; other users open DoorUserKeyActivity with the
                // whole model as extra args1.
                if(lockUserModel.userrole==-1){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"远程用户不能操作");
                }else {
                    Intent intent = new Intent(DoorUserActivity.this, DoorUserKeyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("args1", lockUserModel);
                    startActivity(intent);
                }

            }

            @Override
            public void onLongClick(int position) {
                // An out-of-range position or a null model only prints a stack trace instead of
                // crashing.
                try{
                    LogUtil.i("DoorUserActivity/onLongClick-->"+lockUserModels.get(position));
                    LockUserModel lockUserModel=lockUserModels.get(position);
                    if(lockUserModel.userrole==-1){
                        showDeleteDialog(lockUserModel.Id);
                    }else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"本地用户不能删除");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });


    }

    private void getLocalUsers(){
        LogUtil.i("DoorUserActivity/getLocalUsers-->"+lockId);
        // The local list is requested with form key lockId and reply code 0.
        FormBody formBody = new FormBody.Builder().add("lockId",lockId).build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_intelligencelock_GetLocalUsers,mHandler,0);
    }

    private void getAppusers(){
        LogUtil.i("DoorUserActivity/getAppusers-->"+lockId);
        // The remote list is requested with the lowercase key lockid and reply code 1.
        FormBody formBody = new FormBody.Builder().add("lockid",lockId).build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_intelligencelock_GetAppusers,mHandler,1);
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK both here and when the back icon is tapped.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies and the delayed -2 message so none reach the views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and fetches the list of the checked tab, local users by default.
        if(radioGroup.getCheckedRadioButtonId()==R.id.remote_user_rb){
            getAppusers();
        }else{
            getLocalUsers();
        }
    }

    /**
     * Asks for confirmation before removing a remote app user; id is the model's Id, taken from ID
     * in the remote list.
     */
    private void showDeleteDialog(final String id){
        final BaseDialog dialog=new BaseDialog(this);
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center,false).show();
        TextView tipsTv = (TextView) dialog.findViewById(R.id.message_tv);
        tipsTv.setText("是否删除此用户？");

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
                // Sends a DELETE with the id appended as a path segment; the reply arrives as code
                // 2, which reloads the remote list on success.
                OkHttpManager.getInstance().delete(URLSet.url_intelligencelock_LockAppUserDel+"/"+id,mHandler,2);
            }
        });

    }

}
