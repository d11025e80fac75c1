/*
 * Drives an infrared remote screen for one terminal passed in the launching intent. Fixed buttons
 * send key codes through irControl, either as an HTTP post or, when online control is off, as a
 * JSON broadcast. The user can also learn custom keys: a learn request shows a loading dialog and
 * starts a 30-second timeout, and its reply appends the learned code. A PushEvent with code 81
 * then triggers a send of that code, and the reply to that send opens a dialog to keep, retry or
 * discard it. Every request passes mHandler and a message code, and the handler's switch reads the
 * reply from msg.obj under that code, so the fields carry state between these asynchronous steps.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.StudyLoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlNonAirData;
import com.dalleren.zhihuichao.model.InfraredStudyCode;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener itself so that onClick can dispatch every remote button by its view
 * id.
 */
public class TVBoxActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Read from the "args1" extra; its gateway, node and id fields go into every request, and the
     * methods that check for null skip the request.
     */
    private TerminalModel terminalModel;
    /**
     * Labels for the learned-key grid, rebuilt by showMoreDialog from studyCodes plus one trailing
     * custom entry, so any index below the last matches the same index in studyCodes.
     */
    private List<String> keys;
    /**
     * Replaced by the query reply, appended by each learn reply and shortened at delPosition by
     * each successful delete reply.
     */
    private List<InfraredStudyCode> studyCodes;
    /**
     * Set only by the result dialog's retry path; the delete reply then learns the deleted key
     * again instead of toasting success, and a failed delete clears it.
     */
    private boolean retry = false;
    /**
     * True when a learned key is pressed in the grid and false when the push event triggers a
     * send; the handler opens the result dialog only when it is false.
     */
    private boolean control = false;

    /**
     * Assumed power state, starting off; it picks the keyFlag for the power key and flips after
     * each press.
     */
    private boolean open = false;
    /**
     * Index into studyCodes used by irCommonStudyDel and the delete reply; it is -1 until a long
     * press or the result dialog sets it.
     */
    private int delPosition = -1;
    /**
     * Created in onCreate; shown while learning and closed by the timeout or by the reply to the
     * verification send.
     */
    private KProgressHUD mDialog;
    /**
     * Last code parsed from a learn reply; the push event, the save button and the update request
     * all read it, and it stays set after the flow ends.
     */
    private InfraredStudyCode studyCode;
    /**
     * Sent as the Flag field of a learn request; set to 0 before each learn started from the name
     * dialog.
     */
    private int flag = 0;
    /**
     * Tells cancel and retry whether the current learn appended an entry that must be deleted
     * first.
     */
    private boolean studyAdded = false;
    /**
     * The name and key of the current learn, kept so that a retry with nothing stored can resend
     * without a delete.
     */
    private String studyKeyName;
    private int studyKey;

    /**
     * Handles each reply on the thread that created the handler; msg.what picks the case. In every
     * reply case a parsed int of 1 counts as failure: its message is toasted and the case returns
     * before any state changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by irCommonStudy 30 seconds ahead; reaching it means no verification
                // reply, save or dialog button removed it, so the loading dialog closes and the
                // failure dialog offers a retry.
                case -2://学习超时
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    showStudyResultDialog(false);
                    break;
                // Shows only the generic failure text; a pending learning timeout is not cancelled
                // here and still fires.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                            getString(R.string.data_acquisition_failed));
                    break;
                // A successful control reply changes no state and shows nothing.
                case 0://控制
                    String controlResult = (String) msg.obj;
                    LogUtil.i("TVBoxActivity/handleMessage1-->" + controlResult);

                    if (JsonUtil.parseJsonInt(controlResult) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(controlResult));
                        return;
                    }
                    break;
                case 1://学习
                    String study = (String) msg.obj;
                    LogUtil.i("TVBoxActivity/handleMessage2-->" + study);

                    if (JsonUtil.parseJsonInt(study) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(study));
                        return;
                    }

                    // The code is appended at the end, which matters: the result dialog later
                    // deletes the last index as the code just learned.
                    studyCode = JsonUtil.parseDataObject(study, "IrCommonStudyData",
                            new TypeToken<InfraredStudyCode>() {
                            });
                    // When parsing yields null, studyAdded stays false, so retry learns again
                    // directly and cancel deletes nothing.
                    if (studyCode != null) {
                        if (studyCodes == null) {
                            studyCodes = new ArrayList<>();
                        }
                        studyCodes.add(studyCode);
                        studyAdded = true;
                    }
                    break;
                case 2://查询
                    String query = (String) msg.obj;
                    LogUtil.i("TVBoxActivity/handleMessage3-->" + query);

                    if (JsonUtil.parseJsonInt(query) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(query));
                        return;
                    }

                    // Replaces the whole list with the stored codes fetched in onCreate; a null
                    // parse is turned into an empty list so later size and get calls have a list.
                    studyCodes = JsonUtil.parseDataObject(query, "IrCommonStudy",
                            new TypeToken<List<InfraredStudyCode>>() {
                            });
                    if (studyCodes == null) {
                        studyCodes = new ArrayList<>();
                    }

                    for (InfraredStudyCode code : studyCodes) {
                        LogUtil.i("TVBoxActivity/handleMessage-->" + code.toString());
                    }
                    break;
                case 3://修改状态
                    String update = (String) msg.obj;
                    LogUtil.i("TVBoxActivity/handleMessage4-->" + update);

                    if (JsonUtil.parseJsonInt(update) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(update));
                        return;
                    }

                    // Saving succeeded, so any learning timeout still pending is cancelled.
                    mHandler.removeMessages(-2);
                    break;
                case 4://删除
                    String del = (String) msg.obj;
                    LogUtil.i("TVBoxActivity/handleMessage6-->" + del);

                    if (JsonUtil.parseJsonInt(del) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(del));
                        retry = false;
                        return;
                    }

                    // The entry is read before removal because the retry path needs its KeyName
                    // and Key. Example: retrying a learn of "Mute" with key 5 deletes the last
                    // index, calls irCommonStudy("Mute", 5) and then removes the old entry; the
                    // new learn reply later appends a fresh code.
                    InfraredStudyCode code = studyCodes.get(delPosition);
                    if (retry) {
                        retry = false;
                        irCommonStudy(code.KeyName, Integer.valueOf(code.Key));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                "学习按键删除成功");
                    }

                    // Runs on both branches so studyCodes keeps matching what the server still
                    // stores.
                    studyCodes.remove(delPosition);
                    break;
                case 6://效果验证
                    String irStudy = (String) msg.obj;
                    LogUtil.i("TVBoxActivity/handleMessage7-->" + irStudy);

                    if (JsonUtil.parseJsonInt(irStudy) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(irStudy));
                        return;
                    }

                    // A send triggered by the push event ends the learn: the timeout is cancelled,
                    // the loading dialog closes and the user is asked whether the device
                    // responded. A press from the grid sets control true and stops here with no
                    // dialog.
                    if (!control) {
                        mHandler.removeMessages(-2);
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        showStudyResultDialog(true);
                    }
                    break;
            }
        }
    };

    /**
     * Starts one learn. It shows the loading dialog, schedules the -2 timeout, clears studyAdded
     * and keeps the name and key for a retry, then posts the learn form; the reply arrives as
     * message 1.
     */
    private void irCommonStudy(String keyName, int key) {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // Each call queues another delayed -2; both retry paths remove pending -2 messages before
        // they lead here, so one timeout remains.
        mHandler.sendEmptyMessageDelayed(-2, 30 * 1000);
        studyAdded = false;
        studyKeyName = keyName;
        studyKey = key;
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("TVBoxActivity/irCommonStudy-->" + appId);
        // With no app id nothing is sent. The loading dialog and the timeout started above
        // stay until the -2 message fires.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("TVBoxActivity/irCommonStudy-->" + terminalModel);
        LogUtil.i("TVBoxActivity/irCommonStudy-->" + keyName);
        LogUtil.i("TVBoxActivity/irCommonStudy-->" + key);
        // terminalModel must be non-null here; the form sends its gateway and node identifiers,
        // device type as Num, brand and model, with the key number, key name and flag.
        FormBody formBody = new FormBody.Builder()
                .add("AppId", appId)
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
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_IrCommonStudy, mHandler, 1);
    }

    /**
     * Deletes the entry at delPosition on the server by appending its Id to the delete URL; the
     * reply is message 4. An index out of range, such as -1 when studyCodes is empty, throws
     * inside the try, so nothing is sent and retry is cleared.
     */
    private void irCommonStudyDel() {
        if (terminalModel == null) {
            return;
        }
        try {
            LogUtil.i("TVBoxActivity/irCommonStudyDel-->" + studyCodes.get(delPosition).Id);
            OkHttpManager.getInstance().delete(URLSet.url_irstudy_IrCommonStudyDel
                    + "/" + studyCodes.get(delPosition).Id, mHandler, 4);
        } catch (Exception e) {
            retry = false;
            e.printStackTrace();
        }
    }

    /**
     * Requests the learned codes for this terminal with an empty Key field; the reply arrives as
     * message 2 and replaces studyCodes.
     */
    private void irCommonStudyQuery() {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("TVBoxActivity/irCommonStudyQuery-->" + terminalModel.Id);
        FormBody formBody = new FormBody.Builder()
                .add("GatewayUniqid", terminalModel.Qrode)
                .add("NodeUniqid", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", "")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_IrCommonStudyQuery, mHandler, 2);
    }

    /**
     * Posts the given id as Sid with a state value; the save button passes the learned code's Id
     * and 1, and the reply, as message 3, cancels any pending timeout.
     */
    private void irCommonStudyUpdate1(String sid, int state) {
        if (terminalModel == null) {
            return;
        }
        LogUtil.i("TVBoxActivity/irCommonStudyUpdate1-->" + sid);
        LogUtil.i("TVBoxActivity/irCommonStudyUpdate1-->" + state);
        FormBody formBody = new FormBody.Builder()
                .add("Sid", sid)
                .add("State", String.valueOf(state))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_IrCommonStudyUpdate1, mHandler, 3);
    }

    /**
     * Sends one remote key code. With online control on, the form goes over HTTP and the reply
     * comes back as message 0; otherwise a ControlNonAirData with command type "97" is serialized
     * with the application's Gson and broadcast on the SEND_DATA action, and no handler code is
     * attached.
     */
    private void irControl(String irEnum, int keyFlag) {
        LogUtil.i("TVBoxActivity/irControl-->" + terminalModel.Id);
        LogUtil.i("TVBoxActivity/irControl-->" + irEnum);
        LogUtil.i("TVBoxActivity/irControl-->" + keyFlag);
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("Num", String.valueOf(terminalModel.DeviceType))
                    .add("QrCode", terminalModel.Qrode)
                    .add("NodeQrCode", terminalModel.NodeQrode)
                    .add("BrandCn", terminalModel.BrandCn)
                    .add("Model", terminalModel.Model)
                    .add("IREnum", irEnum)
                    .add("KeyFlag", String.valueOf(keyFlag))
                    .add("TerminalId", terminalModel.Id)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrControl, mHandler, 0);
        } else {
            ControlNonAirData mData = new ControlNonAirData();
            mData.cmdType = "97";
            mData.tid = terminalModel.Id;
            mData.node = terminalModel.NodeQrode;
            mData.key = irEnum;
            mData.flag = String.valueOf(keyFlag);
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(mData));
            this.sendBroadcast(intent);
        }
    }

    /**
     * Asks the terminal to send a learned key; both callers pass -1 as Open. The reply arrives as
     * message 6, and the control field decides whether it finishes a learn.
     */
    private void irStudyControl(String key, int open) {
        LogUtil.i("TVBoxActivity/irStudyControl-->" + terminalModel);
        LogUtil.i("TVBoxActivity/irStudyControl-->" + key);
        LogUtil.i("TVBoxActivity/irStudyControl-->" + open);
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(terminalModel.DeviceType))
                .add("QrCode", terminalModel.Qrode)
                .add("NodeQrCode", terminalModel.NodeQrode)
                .add("TerminalId", terminalModel.Id)
                .add("Key", key)
                .add("Open", String.valueOf(open))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrStudyControl, mHandler, 6);
    }

    /**
     * Confirms deleting the entry at delPosition, which the caller must set first; the dialog
     * cannot be cancelled, so only its two buttons close it.
     */
    private void showDeleteDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView contentTv = (TextView) dialog.findViewById(R.id.message_tv);
        contentTv.setText("是否删除此学习按键？");
        View cancelTv = dialog.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View confirmTv = dialog.findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                irCommonStudyDel();
            }
        });
    }

    /**
     * Asks for a key name and starts learning it under a key number one above the largest stored
     * Key.
     */
    private void showEditKeyNameDialog(int position) {
        CardView addView = (CardView) LayoutInflater.from(this).inflate(
                R.layout.common_editview_dialog_cv, null);
        TextView titleTv = (TextView) addView.findViewById(R.id.title_tv);
        final EditText contentEt = (EditText) addView.findViewById(R.id.content_et);
        titleTv.setText("编辑学习按键");
        contentEt.setHint("请输入按键名称");
        // Only the last grid entry opens this dialog, so the field starts empty; any other
        // position would prefill that stored name.
        if (position != keys.size() - 1) {
            contentEt.setText(keys.get(position));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(addView);
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCancelable(true);
        addView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView confirmTv = (TextView) addView.findViewById(R.id.confirm_tv);
        confirmTv.setText("学习");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyName = contentEt.getText().toString().trim();
                // An empty or blank name leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(keyName)) {
                    return;
                }
                alertDialog.dismiss();

                // Every stored Key string must parse as an integer here. Example: stored keys "1",
                // "4" and "2" give a maximum of 4, so the new key is 5; with no stored codes the
                // key stays 0 and the learn uses 1.
                Integer[] weSome = new Integer[studyCodes.size()];
                for (int i = 0; i < studyCodes.size(); i++) {
                    weSome[i] = Integer.valueOf(studyCodes.get(i).Key);
                }
                int key = 0;
                if (weSome.length > 0) {
                    key = Collections.max(Arrays.asList(weSome));
                }
                LogUtil.i("TVBoxActivity/onClick-->" + Arrays.toString(weSome));
                LogUtil.i("TVBoxActivity/onClick-->" + key);
                flag = 0;
                irCommonStudy(keyName, key + 1);
            }
        });
    }

    /**
     * Opens a bottom sheet listing the learned keys: a tap sends the key, the last entry adds a
     * new one, and a long press asks to delete one.
     */
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View mView = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);

        if (studyCodes == null) {
            studyCodes = new ArrayList<>();
        }
        // Rebuilt on each opening so grid positions match the current studyCodes indices.
        keys.clear();
        for (InfraredStudyCode code : studyCodes) {
            keys.add(code.KeyName);
        }
        keys.add("自定义");

        GridView gridView = (GridView) mView.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(keys, true);
        gridView.setAdapter(adapter);
        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("TVBoxActivity/onItemClick-->" + keys.get(position));
                // The trailing custom entry has no stored code, so it opens the name dialog
                // instead of sending.
                if (position == keys.size() - 1) {
                    dialog.dismiss();

                    showEditKeyNameDialog(position);
                    return;
                }

                // Marks this send as a plain press, so its reply opens no result dialog.
                control = true;
                irStudyControl(studyCodes.get(position).Key, -1);
            }

            @Override
            public void onLongClick(int position) {
                // The custom entry cannot be deleted.
                if (position == keys.size() - 1) {//编辑键名
                    return;
                }

                dialog.dismiss();
                delPosition = position;
                showDeleteDialog();
            }
        });
        dialog.setContentView(mView);

        // Places the dialog at the bottom of the window, stretched to the screen width.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Shows a 12-entry number pad as a bottom sheet; each digit sends a key code derived from its
     * grid position.
     */
    private void showNumberDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View mView = LayoutInflater.from(this).inflate(R.layout.infrared_more_key_dialog_lin, null);

        TextView titleTv = (TextView) mView.findViewById(R.id.title_tv);
        View separateView = mView.findViewById(R.id.separate_view);
        titleTv.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);

        final List<String> numbers = new ArrayList<>();
        numbers.add("1");
        numbers.add("2");
        numbers.add("3");
        numbers.add("4");
        numbers.add("5");
        numbers.add("6");
        numbers.add("7");
        numbers.add("8");
        numbers.add("9");
        numbers.add("-/--");
        numbers.add("0");
        numbers.add("回看");

        final GridView gridView = (GridView) mView.findViewById(R.id.key_gridview);
        InfraredKeyAdapter adapter = new InfraredKeyAdapter(numbers, false);
        gridView.setAdapter(adapter);
        adapter.setListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.i("TVBoxActivity/onItemClick-->" + numbers.get(position));
                // Example: position 0 ("1") gives 3, position 8 ("9") gives 19, and position 10
                // ("0") gives 23.
                int key = position * 2 + 3;
                LogUtil.i("TVBoxActivity/onItemClick-->" + key);
                // Checked before sending, so rapid taps show a toast and send nothing.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(TVBoxActivity.this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Positions 11 and 9, the last and third-from-last entries, fall into the empty
                // first branch, so only the digit entries reach the send call.
                if (position == numbers.size() - 1 || position == numbers.size() - 3) {
                } else if (position == numbers.size() - 1) {
                    irControl("23", 3);
                } else {
                    irControl(String.valueOf(key), 3);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        dialog.setContentView(mView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Shows the outcome of a learn: success asks whether the device responded and adds a done
     * button, while failure only offers retry or cancel. All three buttons cancel any pending
     * timeout before acting, through this dialog or the replies that follow.
     */
    private void showStudyResultDialog(boolean success) {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.linkage_reminder_dialog_center, false).show();

        TextView contentTv = (TextView) dialog.findViewById(R.id.message_tv);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.no_save_tv);
        TextView saveExitTv = (TextView) dialog.findViewById(R.id.save_exit_tv);

        String text = success ? "设备是否控制成功？" : "学习按键失败，是否重试？";
        contentTv.setText(text);
        confirmTv.setText("重试");
        saveExitTv.setText("完成");
        saveExitTv.setVisibility(success ? View.VISIBLE : View.GONE);

        // Cancel discards the learn, deleting the appended code only if a learn reply actually
        // stored one.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The code from case 1 is the last entry, so its index is size minus one.
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                if (studyAdded) {
                    irCommonStudyDel();
                }
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!studyAdded) {
                    // This learn stored no code, so learning starts again without a delete.
                    mHandler.removeMessages(-2);
                    irCommonStudy(studyKeyName, studyKey);
                    return;
                }
                // retry must be set before the delete, because the delete reply reads it to learn
                // the same name and key again.
                retry = true;
                delPosition = studyCodes.size() - 1;
                mHandler.removeMessages(-2);
                irCommonStudyDel();
            }
        });
        // Done keeps the learned code by posting its id with state 1.
        saveExitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // studyCode must still hold the code just learned; the update reply cancels any
                // leftover timeout.
                irCommonStudyUpdate1(studyCode.Id, 1);
            }
        });
    }

    /**
     * Shows the timing layout as a full-width bottom sheet; no listeners are attached to its
     * views.
     */
    private void showTimingDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View mView = LayoutInflater.from(this).inflate(R.layout.infrared_timing_dialog_lin, null);
        dialog.setContentView(mView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Every key button except the number pad and learn entry first passes the fast-click guard,
     * then sends its own fixed key code with keyFlag 3.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv://返回
                finish();
                break;
            case R.id.study_tv://学习
                showMoreDialog();
                break;
            case R.id.switch_container_rel://电源开关
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Example: the first press sends keyFlag 1 and sets open to true; the next sends 0
                // and sets it back to false.
                irControl("1", open ? 0 : 1);
                open = !open;
                break;
            case R.id.menu_container_rel://菜单
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("45", 3);
                break;
            case R.id.home_container_rel://主页
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("21", 3);
                break;
            case R.id.num_container_rel://数字
                showNumberDialog();
                break;
            case R.id.back_container_rel://返回
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("25", 3);
                break;
            case R.id.plus_volume_btn://音量+
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("37", 3);
                break;
            case R.id.less_volume_btn://音量-
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("39", 3);
                break;
            case R.id.plus_channel_btn://频道+
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("41", 3);
                break;
            case R.id.less_channel_btn://频道-
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("43", 3);
                break;
            case R.id.up_iv://上
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("27", 3);
                break;
            case R.id.down_iv://下
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("35", 3);
                break;
            case R.id.left_iv://左
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("29", 3);
                break;
            case R.id.right_iv://右
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("33", 3);
                break;
            case R.id.ok_tv://确定
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(this, "亲！您的操作太快了，慢点...");
                    return;
                }
                irControl("31", 3);
                break;
        }
    }

    /**
     * Reads the terminal, builds the remote screen, fetches stored learned codes and subscribes to
     * push events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_box);
        // The title is set from this model directly, so the screen expects a non-null terminal.
        terminalModel = (TerminalModel) getIntent().getSerializableExtra("args1");
        LogUtil.i("TVBoxActivity/onCreate-->" + terminalModel);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        TextView studyTv = (TextView) findViewById(R.id.study_tv);
        titleTv.setText(terminalModel.TerminalName);

        RelativeLayout switchContainerRel = (RelativeLayout) findViewById(R.id.switch_container_rel);
        RelativeLayout menuContainerRel = (RelativeLayout) findViewById(R.id.menu_container_rel);
        RelativeLayout homeContainerRel = (RelativeLayout) findViewById(R.id.home_container_rel);
        RelativeLayout numContainerRel = (RelativeLayout) findViewById(R.id.num_container_rel);
        RelativeLayout backContainerRel = (RelativeLayout) findViewById(R.id.back_container_rel);

        ImageButton plusVolumeBtn = (ImageButton) findViewById(R.id.plus_volume_btn);
        ImageButton lessVolumeBtn = (ImageButton) findViewById(R.id.less_volume_btn);
        ImageButton plusChannelBtn = (ImageButton) findViewById(R.id.plus_channel_btn);
        ImageButton lessChannelBtn = (ImageButton) findViewById(R.id.less_channel_btn);

        ImageButton upIv = (ImageButton) findViewById(R.id.up_iv);
        ImageButton downIv = (ImageButton) findViewById(R.id.down_iv);
        ImageButton leftIv = (ImageButton) findViewById(R.id.left_iv);
        ImageButton rightIv = (ImageButton) findViewById(R.id.right_iv);
        TextView okTv = (TextView) findViewById(R.id.ok_tv);

        String progressHint = "请将遥控器对准红外伴侣信号接收端，按住遥控器上相应的按键学习";
        // Created before any request can start learning, because the handler and irCommonStudy use
        // it without a null check.
        mDialog = StudyLoadingDialog.showDialog(this, progressHint);

        keys = new ArrayList<>();
        studyCodes = new ArrayList<>();
        // Terminals with Sid 34 or 35 hide the learn entry; others keep it.
        if (terminalModel != null) {
            switch (terminalModel.Sid) {
                case 34:
                case 35:
                    studyTv.setVisibility(View.GONE);
                    break;
            }

            // The query reply fills studyCodes before the learn sheet is usually opened.
            irCommonStudyQuery();
        }

        backIv.setOnClickListener(this);
        studyTv.setOnClickListener(this);
        switchContainerRel.setOnClickListener(this);
        menuContainerRel.setOnClickListener(this);
        homeContainerRel.setOnClickListener(this);
        numContainerRel.setOnClickListener(this);
        backContainerRel.setOnClickListener(this);
        plusVolumeBtn.setOnClickListener(this);
        lessVolumeBtn.setOnClickListener(this);
        plusChannelBtn.setOnClickListener(this);
        lessChannelBtn.setOnClickListener(this);
        upIv.setOnClickListener(this);
        downIv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Clears all pending handler messages, including a queued timeout, so no dialog is shown for a
     * finished activity, then stops push events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives push events on the main thread; code 81 continues a learn by sending the learned
     * code to the device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        // studyCode stays set after a learn finishes, so any later push with code 81 sends that
        // code again and, since control is now false, the reply opens the result dialog.
        if (event.getCode() == 81 && studyCode != null) {//控制
            control = false;
            irStudyControl(studyCode.Key, -1);
        }
    }
}
