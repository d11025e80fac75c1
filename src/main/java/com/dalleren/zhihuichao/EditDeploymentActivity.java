/*
 * Edits one security deployment record: its name, its state and the terminals attached to it,
 * which are shown in a RecyclerView through SecurityDeviceAdapter. Each user action sends a form
 * or delete request through OkHttpManager with its own code, and mHandler switches on that code to
 * apply the JSON reply; a reply whose status parses to 1 only shows its message. When started with
 * a SecurityModel extra, the screen queries that record's terminals and saving sends an update;
 * without one, saving sends an add, and the returned model turns later saves into updates. The
 * field state holds the dialog index, which swaps 0 and 2 against the server value in both
 * directions. On leaving, the model is handed back as the result when refresh is set, or after a
 * successful update.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.SecurityDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.SecurityModel;
import com.dalleren.zhihuichao.model.SecurityTerminal;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Serves as the click listener for the back, save, name row, state row and add-device views wired
 * in onCreate.
 */
public class EditDeploymentActivity extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * nameTV holds the name being edited, and appSecurityAdd and appSecurityUpdate read it, so a
     * name from the dialog is only sent on save.
     */
    private TextView nameTV, stateTV;
    /**
     * relativeLayout1 is the same view as the state row container; both layouts and both
     * separators are only made visible by updateView once a model exists.
     */
    private RelativeLayout relativeLayout1, relativeLayout2;
    private View separateView1, separateView2;
    private RecyclerView recyclerView;
    private SecurityDeviceAdapter adapter;
    /**
     * Replaced as a whole by a terminal query reply, which can leave it null if parsing yields
     * nothing; the add-device click checks for null.
     */
    private List<SecurityTerminal> securityTerminals;
    /**
     * Null until a model arrives by intent or from an add reply; whether it is set decides if save
     * adds or updates.
     */
    private SecurityModel securityModel;
    private AlertDialog alertDialog;
    /**
     * Labels from R.array.deployment_state; state is used as an index into this array, so it must
     * stay in range.
     */
    private String[] states;
    /**
     * state is the selected dialog index, not the server value; mPosition stays -1 until a delete
     * confirm or a switch click records a row, and case 3 removes the row at that index.
     */
    private int state = 0, mPosition = -1;
    /**
     * mSwitchId and mSwitchState remember which terminal the last switch click targeted and the
     * value sent for it; they are applied only when the reply succeeds.
     */
    private String mSwitchId;
    private int mSwitchState;
    /**
     * Set whenever the server side changes (add, terminal delete, switch, device added), so that
     * backHandler returns the model as the result.
     */
    private boolean refresh = false;

    /**
     * Created on the UI thread when the activity is constructed, so its messages run there and may
     * touch views; msg.what is the code handed to each OkHttpManager call below, and msg.obj is
     * read as the reply string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cases -1 and 6 read no reply body; each only shows a toast.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    //添加布防
                    String result0 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage1-->" + result0);
                    // parseJsonInt reads the reply's status: 1 is treated as failure and its
                    // message is shown, and any other value counts as success.
                    int c0 = JsonUtil.parseJsonInt(result0);
                    if (c0 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result0));
                    } else {
                        // Storing the new model makes the next save go to appSecurityUpdate
                        // instead of adding again.
                        securityModel = JsonUtil.parseDataObject(result0, "AppSecurity", new TypeToken<SecurityModel>() {
                        });
                        if (securityModel != null) {
                            refresh = true;
                            // No terminal query follows, so the list stays as it was, which is
                            // empty for a record that has just been added.
                            updateView(true);
                        }
                    }
                    break;
                case 1:
                    //修改布防
                    String result1 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage2-->" + result1);
                    int c1 = JsonUtil.parseJsonInt(result1);
                    if (c1 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result1));
                    } else {
                        SecurityModel ssm = JsonUtil.parseDataObject(result1, "AppSecurity", new TypeToken<SecurityModel>() {
                        });
                        if (ssm != null) {
                            // Only the name and state are copied, so the Id and the other fields
                            // of the existing model are kept in the returned result.
                            securityModel.Sname = ssm.Sname;
                            securityModel.State = ssm.State;
                            Intent intent = new Intent();
                            intent.putExtra("args1", securityModel);
                            setResult(Activity.RESULT_OK, intent);
                            // Finishing here sets the result directly, so the refresh flag plays
                            // no part on this path.
                            finish();
                        }
                    }
                    break;
                case 2:
                    // A success reply changes nothing; only a failure message is shown.
                    String result2 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage3-->" + result2);
                    int c2 = JsonUtil.parseJsonInt(result2);
                    if (c2 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result2));
                    }
                    break;
                case 3:
                    //删除布防终端设备
                    String result3 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage4-->" + result3);
                    int c3 = JsonUtil.parseJsonInt(result3);
                    if (c3 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result3));
                    } else {
                        refresh = true;
                        // Removes the row chosen in showDeleteDialog, whose position was stored in
                        // mPosition before the request was sent.
                        securityTerminals.remove(mPosition);
                        adapter.setSecurityTerminals(securityTerminals);
                    }
                    break;
                case 4:
                    //布防终端设备布防状态开关
                    String result4 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage5-->" + result4);
                    int c4 = JsonUtil.parseJsonInt(result4);
                    if (c4 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result4));
                    } else {
                        refresh = true;
                        // Applies the value sent by onSwitchClick to the terminal it was sent for.
                        for (SecurityTerminal st : securityTerminals) {
                            if (st.Id.equals(mSwitchId)) st.State = mSwitchState;
                        }
                        adapter.setSecurityTerminals(securityTerminals);
                    }
                    break;
                case 5:
                    //查询布防终端
                    String result5 = (String) msg.obj;
                    LogUtil.i("EditDeploymentActivity/handleMessage6-->" + result5);
                    int c5 = JsonUtil.parseJsonInt(result5);
                    if (c5 == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result5));
                    } else {
                        // The list is replaced rather than merged, and the adapter receives the
                        // new instance.
                        securityTerminals = JsonUtil.parseDataObject(result5, "AppSecurityTerminal", new TypeToken<List<SecurityTerminal>>() {
                        });
                        if (securityTerminals != null) {
                            for (SecurityTerminal securityTerminal : securityTerminals) {
                                LogUtil.i("EditDeploymentActivity/handleMessage-->" + securityTerminal);
                            }
                            adapter.setSecurityTerminals(securityTerminals);
                        }
                    }
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    private void appSecurityAdd() {
        // tempAppId is used when it is non-empty, otherwise currentAppId. If that id or the
        // trimmed name is empty, nothing is sent and the user gets no feedback.
        String appid = TextUtils.isEmpty(MainApplication.getInstance().tempAppId) ? MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId;
        String name = nameTV.getText().toString().trim();
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(name)) {
            return;
        }
        LogUtil.i("EditDeploymentActivity/appSecurityAdd-->" + appid);
        LogUtil.i("EditDeploymentActivity/appSecurityAdd-->" + name);
        RequestBody requestBody = new FormBody.Builder()
                .add("AppId", appid)
                .add("SecurityName", name)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_security_AppSecurityAdd, mHandler, 0);
    }

    private void appSecurityUpdate() {
        String name = nameTV.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Maps the dialog index back to the server value by swapping 0 and 2, while 1 and any
        // other index pass through unchanged. Example: choosing index 2 sends State 0.
        int serverState = state;
        if (state == 0) {
            serverState = 2;
        } else if (state == 2) {
            serverState = 0;
        }
        // securityModel must be non-null here; onClick only calls this method when it is set.
        LogUtil.i("EditDeploymentActivity/appSecurityUpdate-->" + securityModel.Id);
        LogUtil.i("EditDeploymentActivity/appSecurityUpdate-->" + name);
        LogUtil.i("EditDeploymentActivity/appSecurityUpdate-->" + serverState);
        RequestBody requestBody = new FormBody.Builder()
                .add("Id", securityModel.Id)
                .add("SecurityName", name)
                .add("State", String.valueOf(serverState))
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_security_AppSecurityUpdate, mHandler, 1);
    }

    private void appSecurityTerminalDelete() {
        // Reads the terminal at mPosition, which must be a valid index into the current list; its
        // Id is appended to the delete URL as a path segment.
        LogUtil.i("EditDeploymentActivity/appSecurityTerminalDelete-->" + securityTerminals.get(mPosition).Id);
        OkHttpManager.getInstance().delete(URLSet.url_security_AppSecurityTerminalDelete + "/" + securityTerminals.get(mPosition).Id, mHandler, 3);
    }

    /**
     * state is the new on/off value, and secuState is passed through unchanged from the terminal;
     * the reply arrives as case 4.
     */
    private void appSecurityTerminalOnOrOff(String id, String state, String secuState) {
        LogUtil.i("EditDeploymentActivity/appSecurityTerminalOnOrOff-->" + id);
        LogUtil.i("EditDeploymentActivity/appSecurityTerminalOnOrOff-->" + state);
        LogUtil.i("EditDeploymentActivity/appSecurityTerminalOnOrOff-->" + secuState);
        RequestBody requestBody = new FormBody.Builder()
                .add("Id", id)
                .add("State", state)
                .add("SecuState", secuState)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_security_AppSecurityTerminalOnOrOff, mHandler, 4);
    }

    /**
     * Sends the record's Id; the reply arrives as case 5 and replaces the terminal list.
     */
    private void queryAppSecurityTerminal(String securityId) {
        LogUtil.i("EditDeploymentActivity/queryAppSecurityTerminal-->" + securityId);
        RequestBody requestBody = new FormBody.Builder()
                .add("Id", securityId)
                .build();
        OkHttpManager.getInstance().post(requestBody, URLSet.url_security_QueryAppSecurityTerminal, mHandler, 5);
    }

    /**
     * position is copied into mPosition only when the user confirms, so cancelling leaves the
     * stored position untouched.
     */
    private void showDeleteDialog(final int position) {
        final BaseDialog dialog = new BaseDialog(this);
        // Not cancelable, so the dialog closes only through its cancel or confirm view.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView textView = (TextView) dialog.findViewById(R.id.message_tv);
        textView.setText("删除该终端设备？");
        View cancelView = dialog.findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View confirmView = dialog.findViewById(R.id.confirm_tv);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mPosition = position;
                appSecurityTerminalDelete();
            }
        });
    }

    private void showEditNameDialog() {
        AlertDialog.Builder builder = null;
        // Inflated with no parent; builder.setView attaches it to the dialog.
        CardView view = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        final EditText editText = (EditText) view.findViewById(R.id.content_et);
        titleTv.setText("布防名称");
        editText.setHint("请输入布防名称");
        // Prefills the field with the current name so that editing starts from it.
        if (!TextUtils.isEmpty(nameTV.getText().toString().trim())) {
            editText.setText(nameTV.getText().toString().trim());
        }
        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        // Limits the name to 16 characters as it is typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        View cancelView = view.findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View confirmView = view.findViewById(R.id.confirm_tv);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = editText.getText().toString().trim();
                // An empty or blank entry is ignored and the dialog stays open.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                dialog.dismiss();
                // Only the label changes here; the server receives the name when save is tapped.
                nameTV.setText(message);
            }
        });
    }

    private void showSetStateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        // The current state index is pre-checked. Picking an item updates the label and state,
        // then closes the dialog through the alertDialog field, which is assigned before the
        // dialog can be shown.
        builder.setSingleChoiceItems(states, state, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                stateTV.setText(states[position]);
                EditDeploymentActivity.this.state = position;
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_zoom);
    }

    /**
     * Copies the model into the name and state rows and reveals the remaining rows; with a null
     * model it does nothing, and the rows keep their layout visibility.
     */
    private void updateView(boolean forceSet) {
        LogUtil.i("EditDeploymentActivity/updateView-->" + securityModel);
        if (securityModel != null) {
            nameTV.setText(securityModel.Sname);
            state = securityModel.State;
            // The load from onCreate and the reply to an add both swap 0 and 2 into the dialog
            // index. The result must be a valid index into states.
            if (forceSet) {
                // Example: server State 0 becomes index 2 and shows states[2]; State 1 stays at
                // index 1.
                if (state == 0) {
                    state = 2;
                } else if (state == 2) {
                    state = 0;
                }
            }
            stateTV.setText(states[state]);
            relativeLayout1.setVisibility(View.VISIBLE);
            relativeLayout2.setVisibility(View.VISIBLE);
            separateView1.setVisibility(View.VISIBLE);
            separateView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the model back only when refresh is set; otherwise it finishes without setting a
     * result.
     */
    private void backHandler() {
        if (refresh) {
            Intent intent = new Intent();
            intent.putExtra("args1", securityModel);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 4096 is the same value as the 0x1000 request code used when starting
            // SelectDeviceActivity.
            if (requestCode == 4096) {
                //添加设备成功
                refresh = true;
                if (securityModel != null) {
                    // Reloads the terminal list so that newly added devices appear.
                    queryAppSecurityTerminal(securityModel.Id);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv: {
                backHandler();
                break;
            }
            case R.id.save_tv: {
                // Whether a model exists decides between the add request and the update request.
                if (securityModel == null) {
                    appSecurityAdd();
                } else {
                    appSecurityUpdate();
                }
                break;
            }
            case R.id.name_container_rel: {
                showEditNameDialog();
                break;
            }
            case R.id.state_container_rel: {
                showSetStateDialog();
                break;
            }
            case R.id.add_device_iv: {
                // Collects each distinct At.Id among the current terminals, in the order first
                // seen, and passes them as args2; a null list yields an empty one.
                List<String> typeIds = new ArrayList<>();
                if (securityTerminals != null) {
                    for (SecurityTerminal securityTerminal : securityTerminals) {
                        if (!typeIds.contains(securityTerminal.At.Id)) {
                            typeIds.add(securityTerminal.At.Id);
                        }
                    }
                }
                LogUtil.i("EditDeploymentActivity/onItemClick-->" + typeIds.toString());
                Intent intent = new Intent(EditDeploymentActivity.this, SelectDeviceActivity.class);
                intent.putExtra("args1", 4);
                intent.putStringArrayListExtra("args2", (ArrayList<String>) typeIds);
                // securityModel.Id is read here, so this click expects a model to exist.
                intent.putExtra("args3", securityModel.Id);
                startActivityForResult(intent, 0x1000);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_deployment);
        // Loaded before updateView runs, because updateView indexes into this array.
        states = getResources().getStringArray(R.array.deployment_state);
        // A SecurityModel extra means an existing record is being edited; without one the screen
        // starts empty for adding.
        securityModel = (SecurityModel) getIntent().getSerializableExtra("args1");
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.edit_deployment_rootview);
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        TextView saveTv = (TextView) findViewById(R.id.save_tv);
        nameTV = (TextView) findViewById(R.id.name_tv);
        stateTV = (TextView) findViewById(R.id.state_tv);
        RelativeLayout nameContainerRel = (RelativeLayout) findViewById(R.id.name_container_rel);
        RelativeLayout stateContainerRel = relativeLayout1 = (RelativeLayout) findViewById(R.id.state_container_rel);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.device_container_rel);
        ImageView addDeviceIv = (ImageView) findViewById(R.id.add_device_iv);
        separateView1 = findViewById(R.id.separate_view1);
        separateView2 = findViewById(R.id.separate_view2);
        // The adapter is built around this empty list; later replies hand it new lists through
        // setSecurityTerminals.
        securityTerminals = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.device_rv);
        adapter = new SecurityDeviceAdapter(securityTerminals);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape1);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        backIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        nameContainerRel.setOnClickListener(this);
        stateContainerRel.setOnClickListener(this);
        addDeviceIv.setOnClickListener(this);
        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("EditDeploymentActivity/onDeleteClick-->" + position);
                showDeleteDialog(position);
            }

            @Override
            public void onItemClick(int position) {
                LogUtil.i("EditDeploymentActivity/onItemClick-->" + position);
            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("EditDeploymentActivity/onLongClick-->" + position);
            }

            @Override
            public void onSwitchClick(int position) {
                // mPosition is overwritten by switch clicks as well as by delete confirms.
                mPosition = position;
                SecurityTerminal ss = securityTerminals.get(position);
                mSwitchId = ss.Id;
                // The value sent turns 0 into 1 and any non-zero value into 0. It is stored now
                // and applied in case 4 only on a successful reply, so the row keeps its old state
                // until then.
                mSwitchState = ss.State == 0 ? 1 : 0;
                LogUtil.i("EditDeploymentActivity/onSwitchClick-->" + ss);
                appSecurityTerminalOnOrOff(ss.Id, ss.State == 0 ? "1" : "0", String.valueOf(ss.SecuState));
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the finger lifts, any swipe menu left open is closed; returning false lets
                // the RecyclerView still handle the event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.smoothClose();
                    }
                }
                return false;
            }
        });
        // The terminal query runs only for an existing record, since a new one has no Id yet.
        if (securityModel != null) {
            queryAppSecurityTerminal(securityModel.Id);
        }
        // forceSet is true here, so the server state is converted into the dialog index.
        updateView(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so that none of them reaches the views after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through backHandler, so the result is set before the default key
            // handling runs.
            backHandler();
        }
        return super.onKeyDown(keyCode, event);
    }
}
