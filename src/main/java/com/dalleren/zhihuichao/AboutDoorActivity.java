/*
 * Shows a smart door lock's detail screen. onCreate reads the lock identifiers from the launching
 * Intent and posts a lookup whose reply fills in the version and battery fields. It also wires up
 * a time-sync button and a temporary-password dialog. All three network requests go through
 * OkHttpManager with mHandler as the callback, and the last argument of each post call (0, 1 or 9)
 * matches a case in handleMessage. qrode and nodeQrode, stored in onCreate, are shared by the sync
 * button and the password request. Push events that arrive through EventBus between onCreate and
 * onDestroy are shown as toasts about the lock's state.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.comet.message.Message.Content;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutDoorActivity extends BaseActivity {

    /**
     * Lock QR code taken from the Intent extra args2; it is sent as QrCode by both the time-sync
     * and the temporary-password requests.
     */
    private String qrode;
    /**
     * Node QR code from args3; it is sent as NodeQrCode and also picks the matching entry out of
     * the lookup reply in case 0.
     */
    private String nodeQrode;
    private TextView timeTV;
    private TextView stateTV;
    private TextView versionsTV;
    private TextView powerTV;
    private TextView indateTV;

    /**
     * Posts appid and qrcode with tag 0, so the reply is handled by case 0; nothing is sent if
     * either value is empty.
     */
    private void getAppLock(String appid, String qrode) {
        LogUtil.i("AboutDoorActivity/getAppLock-->" + appid);
        LogUtil.i("AboutDoorActivity/getAppLock-->" + qrode);
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(qrode)) {
            FormBody body = new FormBody.Builder()
                    .add("appid", appid)
                    .add("qrcode", qrode)
                    .build();
            OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_GetAppLock, mHandler, 0);
        }
    }

    /**
     * 智能门锁时间同步
     */
    private void lockTimeSet(String qrCode, String nodeQrCode) {
        LogUtil.i("AboutDoorActivity/lockTimeSet-->" + qrCode);
        LogUtil.i("AboutDoorActivity/lockTimeSet-->" + nodeQrCode);
        if (!TextUtils.isEmpty(qrCode) && !TextUtils.isEmpty(nodeQrCode)) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", qrCode)
                    .add("NodeQrCode", nodeQrCode)
                    .build();
            // Tag 1 routes the reply to case 1, which only shows either a success toast or the
            // server's hint text.
            OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_LockTimeSet, mHandler, 1);
        }
    }

    /**
     * 智能门锁设置临时密码
     */
    private void lockTempPassword(String password, String time) {
        // The lock codes come from the fields rather than parameters, so onCreate must already
        // have set them; time is the validity in seconds as text, computed by the dialog.
        LogUtil.i("AboutDoorActivity/lockTempPassword-->" + qrode + "/" + nodeQrode);
        LogUtil.i("AboutDoorActivity/lockTempPassword-->" + time);
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(time)) {
            FormBody body = new FormBody.Builder()
                    .add("QrCode", qrode)
                    .add("NodeQrCode", nodeQrode)
                    .add("Password", password)
                    .add("Time", time)
                    .build();
            // Tag 9 sends the reply to case 9, which reports only failures.
            OkHttpManager.getInstance().post(body, URLSet.url_intelligencelock_LockTempPassword, mHandler, 9);
        }
    }

    /**
     * Built with the default constructor, so it is bound to the main thread's Looper and may
     * update views directly; msg.obj holds the reply text, and what -1 shows a generic failure
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    final String result = (String) msg.obj;
                    LogUtil.i("AboutDoorActivity/handleMessage1-->" + result);

                    int resultCode = JsonUtil.parseJsonInt(result);
                    if (resultCode == 1) {// 1表示失败
                        // 获取结果提示消息字段
                        String resultHint = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, resultHint);
                    } else {

                        // The reply's data field is parsed again as JSON, and its LockMainInfo
                        // array lists locks; only entries whose node_qr_code equals nodeQrode
                        // update the views, so with no match the views keep their layout text.
                        try {
                            JSONObject obj = new JSONObject(result);

                            JSONObject dataObj = new JSONObject(obj.getString("data"));
                            JSONArray array = dataObj.getJSONArray("LockMainInfo");


                            for (int i = 0; i < array.length(); i++) {
                                JSONObject map = array.getJSONObject(i);

                                if (map != null && map.optString("node_qr_code").equals(nodeQrode)) {
                                    String ID = map.optString("Id");
                                    String sw = map.optString("sw");
                                    map.optInt("quantity_of_electricity");
                                    int Batvol = map.optInt("Batvol");

                                    LogUtil.i("AboutDoorActivity/handleMessage-->" + ID);
                                    versionsTV.setText(sw);
                                    // Worked example: Batvol 7500000 is above 7400000 and at most
                                    // 7900000, so it shows 二格. A missing Batvol reads as 0 through
                                    // optInt and shows 低电, as does any value up to 6800000.
                                    if (Batvol > 6800000 && Batvol <= 7400000) {
                                        powerTV.setText("一格");
                                    } else if (Batvol > 7400000 && Batvol <= 7900000) {
                                        powerTV.setText("二格");
                                    } else if (Batvol > 7900000) {
                                        powerTV.setText("三格");
                                    } else {
                                        powerTV.setText("低电");
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged; the version and battery views are
                            // left as they were.
                            LogUtil.i("AboutDoorActivity/handleMessage-->" + e.getMessage());
                            e.printStackTrace();
                        }

                    }
                    break;
                case 1:
                    String result1 = (String) msg.obj;
                    LogUtil.i("AboutDoorActivity/handleMessage2-->" + result1);

                    int resultCode1 = JsonUtil.parseJsonInt(result1);
                    if (resultCode1 == 1) {// 1表示失败
                        // 获取结果提示消息字段
                        String resultHint = JsonUtil.parseJsonString(result1);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, resultHint);
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "智能门锁时间同步成功");
                    }
                    break;
                // A successful temporary-password reply produces no toast; only a result code of 1
                // shows the server's hint.
                case 9:
                    String result10 = (String) msg.obj;
                    LogUtil.i("AboutDoorActivity/handleMessage10-->" + (String) msg.obj);
                    int resultCode10 = JsonUtil.parseJsonInt(result10);
                    if (resultCode10 == 1) {// 1表示失败
                        // 获取结果提示消息字段
                        String resultHint = JsonUtil.parseJsonString(result10);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, resultHint);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_door);
        changeStatusBarTextColor(false);

        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        versionsTV = (TextView) findViewById(R.id.versions_tv);
        stateTV = (TextView) findViewById(R.id.state_tv);
        powerTV = (TextView) findViewById(R.id.power_tv);
        AppCompatButton btnSync = (AppCompatButton) findViewById(R.id.sync_btn);
        RelativeLayout pswRel = (RelativeLayout) findViewById(R.id.password_container_rel);


        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pswRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetPasswordDialog();
            }
        });


        // Extras: args1 appid, args2 lock QR code, args3 node QR code, args4 title, args5 lock
        // state.
        Intent intent = getIntent();
        String appid = intent.getStringExtra("args1");
        qrode = intent.getStringExtra("args2");
        nodeQrode = intent.getStringExtra("args3");
        String nodename = intent.getStringExtra("args4");
        int nodeState = intent.getIntExtra("args5", 0);

        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(qrode)) {
            getAppLock(appid, qrode);
        }
        if (!TextUtils.isEmpty(nodename)) {
            title_tv.setText(nodename);
        }

        // State 1 shows 开锁; anything else, including a missing extra that defaults to 0, shows 上锁.
        stateTV.setText(nodeState == 1 ? "开锁" : "上锁");
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockTimeSet(qrode, nodeQrode);
            }
        });


        // Registering here is paired with the unregister in onDestroy, so no events are delivered
        // to this activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread. Code 92 carries a lock command: cmd 3 with state 0, 1 or 3
     * reports locked, opened (both with percent appended) or woken, and cmd 4 reports power loss.
     * Codes 80, 91 and 93 show the pushed text as is. Other codes, and other cmd or state values,
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent event) {
        LogUtil.i("AboutDoorActivity/onEventMainThread-->" + event);
        if (event.getCode() == 92) {
            Content msg = event.getContent();
            if (msg != null) {
                if ("3".equals(msg.cmd)) {
                    if ("0".equals(msg.state)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                "门锁已锁上，电量" + msg.percent);
                    } else if ("1".equals(msg.state)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                "门锁已打开，电量" + msg.percent);
                    } else if ("3".equals(msg.state)) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                "智能门锁已唤醒，可以开锁了");
                    }
                } else if ("4".equals(msg.cmd)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                            "智能门锁已断电");
                }
            }
        } else if (event.getCode() == 80 || event.getCode() == 91 || event.getCode() == 93) {
            Content msg = event.getContent();
            if (msg != null) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, msg.text);
            }
        }
    }

    /**
     * Inflates the dialog card and shows it at once; the listeners set afterwards act on the same
     * inflated views, so their order relative to show() does not matter.
     */
    private void showSetPasswordDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.temporary_password_dialog_cv, null);

        final EditText passwordET = (EditText) cardView.findViewById(R.id.password_et);

        final ImageView eyeIV = (ImageView) cardView.findViewById(R.id.eye_iv);
        final EditText indateET = (EditText) cardView.findViewById(R.id.indate_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);

        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        // The false tag marks the password as hidden for the eye toggle. The typeface is reset to
        // the default because a password input type can change the font.
        passwordET.setTag(false);
        passwordET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordET.setTypeface(Typeface.DEFAULT);

        eyeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 默认密码是隐藏的，人眼功能点击后即明文显示，需要知道状态
                ViewUtil.changeTextModel1(passwordET, eyeIV);
            }
        });

        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Checks run in this order: both fields non-empty, password at least 6 characters, hours
        // from 1 to 120. Any rejection shows a toast and keeps the dialog open.
        cardView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pswdStr = passwordET.getText().toString().trim();
                String indate = indateET.getText().toString().trim();

                if (!TextUtils.isEmpty(pswdStr) && !TextUtils.isEmpty(indate)) {

                    if (pswdStr.length() < 6) {
                        ToastUtil.showCenterToast(AboutDoorActivity.this, "请输入6位临时密码");
                    } else if(Integer.valueOf(indate) <= 0) {
                        ToastUtil.showCenterToast(AboutDoorActivity.this, "请输入有效时长");
                    } else if(Integer.valueOf(indate) > 120) {
                        ToastUtil.showCenterToast(AboutDoorActivity.this, "有效时长最多5天(120个小时)");
                    } else {

                        try {
                            // The dialog takes hours and the request takes seconds: 24 hours gives
                            // 24*60*60 = 86400, and the 120-hour maximum gives 432000.
                            int sec = Integer.valueOf(indate) * 60 * 60;
                            lockTempPassword(pswdStr, String.valueOf(sec));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed once a request has been attempted, without
                        // waiting for its reply.
                        dialog.dismiss();
                    }
                } else {
                    ToastUtil.showCenterToast(AboutDoorActivity.this, "密码、时间不能为空");
                }
            }
        });
    }



}
