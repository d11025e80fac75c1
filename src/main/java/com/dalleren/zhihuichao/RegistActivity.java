/*
 * Registers a new account in two server-checked phases, with every network reply funnelled into
 * mHandler and dispatched by the message's what code. Getting a code chains phone validation, the
 * has-user check (what 0) and then the code request (what 1), which also starts the resend
 * countdown. Registering chains local field checks, the nickname check (what 2), the register call
 * (what 3) and the default home setup (what 4). The loading dialog and a 7-second timeout message
 * are shared state: requestHasNickName arms them and the next handled message clears them.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.CountDownTimerUtil;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.RegularUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Input fields are read again in requestRegister, not captured when checked, so edits made
     * while a request is in flight end up in the register call.
     */
    private EditText phoneET, validateCodeET, nickNameET, passwordET;
    private ImageView showIV;
    private Button sendBtn;
    private CheckBox checkBox;
    /**
     * Created on each successful has-user reply and cancelled in onDestroy, so only the most
     * recent countdown is cancelled there.
     */
    private CountDownTimerUtil mTimer;
    /**
     * Built once in onCreate, shown by requestHasNickName and dismissed at the top of
     * handleMessage.
     */
    private KProgressHUD mDialog;

    //Handler
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so the OkHttp callbacks post results here instead of touching
        // views directly.
        @Override
        public void handleMessage(Message msg) {
            // Any message ends the wait, whether it is a reply or the delayed -1 timeout, and
            // removing pending -1 messages stops the timeout firing after a real reply. Replies to
            // the code request also pass through here but find the dialog hidden.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mHandler.removeMessages(-1);
            }
            String json;
            int tmp;
            switch (msg.what) {
                // Sent by request failures and by the 7000 ms timeout armed in requestHasNickName.
                case -1://获取失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    json = (String) msg.obj;
                    LogUtil.i("RegistActivity/handleMessage1-->" + json);
                    // Only a status of 1 counts as failure and shows the server's message; any
                    // other value is treated as success.
                    tmp = JsonUtil.parseJsonInt(json);
                    //1失敗  0成功
                    if (tmp == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    } else {
                        // The code is requested only after the has-user check succeeds, so
                        // sendVerity never calls the code endpoint directly.
                        requestVerityCode();
                    }
                    break;
                case 1:
                    json = (String) msg.obj;
                    LogUtil.i("RegistActivity/handleMessage2-->" + json);
                    tmp = JsonUtil.parseJsonInt(json);
                    //失败
                    if (tmp == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "验证码发送成功，请注意查收");
                    }
                    break;
                case 2:
                    json = (String) msg.obj;
                    LogUtil.i("RegistActivity/handleMessage3-->" + json);
                    tmp = JsonUtil.parseJsonInt(json);
                    //1失敗  0成功
                    if (tmp == 1) {
                        // On success, requestRegister reads the form fields again, so this is
                        // where the actual registration begins.
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    } else {
                        //昵称验证成功
                        requestRegister();
                    }
                    break;
                case 3:
                    json = (String) msg.obj;
                    LogUtil.i("RegistActivity/handleMessage4-->" + json);
                    tmp = JsonUtil.parseJsonInt(json);
                    //1失敗  0成功
                    if (tmp == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    } else {
                        // The phone number comes from the input field rather than the reply, and
                        // the setup request is sent before the user info is stored and the screen
                        // finishes.
                        try {
                            JSONObject responseObj = new JSONObject(json);
                            JSONObject data = responseObj.getJSONObject("data");
                            UserInfo userInfo = new UserInfo();
                            userInfo.avatar = data.optString("avatar");
                            userInfo.nick = data.optString("nick");
                            userInfo.phonenum = phoneET.getText().toString().trim();
                            userInfo.uid = data.optString("uid");
                            //注册初始化
                            registerInialize(userInfo.uid);
                            //存储登录信息
                            SharedUtil.putLoginTimeParam(MainApplication.getInstance().mContext, System.currentTimeMillis());
                            MainApplication.getInstance().setUserInfo(userInfo);
                            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "注册成功");
                            LogUtil.i("RegistActivity/handleMessage-->" + MainApplication.getInstance().reLogin);
                            // A screen opened to log in again gets RESULT_OK; otherwise the main
                            // screen is opened. Both paths then finish this activity.
                            if (MainApplication.getInstance().reLogin) {
                                RegistActivity.this.setResult(RESULT_OK);
                            } else {
                                startActivity(new Intent(RegistActivity.this, MainActivity.class));
                            }
                            RegistActivity.this.finish();
                        } catch (JSONException e) {
                            LogUtil.i("RegistActivity/JSONException-->" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    json = (String) msg.obj;
                    LogUtil.i("RegistActivity/handleMessage5-->" + json);
                    tmp = JsonUtil.parseJsonInt(json);
                    //1失敗  0成功
                    if (tmp == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(json));
                    } else {
                        // The what-4 reply comes from the setup request sent during case 3,
                        // possibly after this activity has finished.
                        ApplicationUser.Application applicationInfo = JsonUtil.parseDataObject(json, "Application", new TypeToken<ApplicationUser.Application>() {
                        });
                        if (applicationInfo != null) {
                            LogUtil.i("RegistActivity/handleMessage-->" + applicationInfo);
                            // Stores the new app id globally, then posts a LocalEvent with code 23
                            // so other subscribers can react.
                            MainApplication.getInstance().currentAppId = applicationInfo.Id;
                            LocalEvent event = new LocalEvent();
                            event.code = 23;
                            EventBus.getDefault().post(event);
                        }
                    }
                    break;
                case 5:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "注册失败");
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every clickable view registered in onCreate is routed here by its id.
        switch (v.getId()) {
            case R.id.iv_regist_back://回退
                this.finish();
                break;
            case R.id.iv_delete://清楚手机号
                phoneET.setText("");
                break;
            case R.id.btn_obtain_code://获取验证码
                sendVerity();
                break;
            case R.id.iv_eye://密码显示
                // Toggles password visibility together with the eye icon, using the Boolean tag
                // set in onCreate.
                ViewUtil.changeTextModel(passwordET, showIV);
                break;
            case R.id.tv_argment://隐私协议
                startActivity(new Intent(this, ArgmentActivity.class));
                break;
            case R.id.bt_regist_register://确定注册
                registerHandler();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ImageView iv_regist_back = (ImageView) this.findViewById(R.id.iv_regist_back);
        phoneET = (EditText) this.findViewById(R.id.et_regist_phone);
        ImageView ivdelete = (ImageView) this.findViewById(R.id.iv_delete);
        validateCodeET = (EditText) this.findViewById(R.id.et_validate_code);
        sendBtn = (Button) this.findViewById(R.id.btn_obtain_code);
        nickNameET = this.findViewById(R.id.et_nickname);
        passwordET = (EditText) this.findViewById(R.id.et_password);
        showIV = this.findViewById(R.id.iv_eye);
        Button register = (Button) this.findViewById(R.id.bt_regist_register);
        TextView argmentTV = this.findViewById(R.id.tv_argment);
        checkBox = findViewById(R.id.security_treaty);
        // The password starts hidden, with its tag false, to match this input type.
        passwordET.setTag(false);
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Switching to the password input type changes the field's typeface, and setting it back
        // to DEFAULT keeps its font in line with the other fields.
        passwordET.setTypeface(Typeface.DEFAULT);
        argmentTV.setText(Html.fromHtml(getResources().getString(R.string.privacy_statement)));
        iv_regist_back.setOnClickListener(this);
        ivdelete.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        showIV.setOnClickListener(this);
        register.setOnClickListener(this);
        argmentTV.setOnClickListener(this);
        // Created here, before any request can run, because handleMessage calls
        // mDialog.isShowing() on every message.
        mDialog = LoadingDialog.showDialog(this, "正在注册");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null until a code has been requested.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops queued replies and the pending 7-second timeout so they cannot reach views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 发送验证码
     */
    private void sendVerity() {
        String number = phoneET.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "手机号不能为空");
        } else if (number.length() != 11 || !RegularUtil.isMobile(number)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入正确的手机号");
        } else {
            // Privacy consent is checked only after the number is valid, and it gates only the
            // code request.
            if(!checkBox.isChecked()){
                ToastUtils.showLong("请同意隐私协议");
            }else{
                requestHasUser(number);
            }
        }
    }

    /**
     * 判断是否已注册
     */
    private void requestHasUser(String number) {
        FormBody body = new FormBody.Builder()
                .add("phone", number)
                .build();
        // The reply comes back to mHandler as what 0.
        OkHttpManager.getInstance().post(body, URLSet.url_user_hasuser, mHandler, 0);
    }

    /**
     * 获取验证码
     */
    private void requestVerityCode() {
        // The 60-second countdown on sendBtn, ticking every 1000 ms, starts before the request is
        // sent, so it runs even if the request fails.
        mTimer = new CountDownTimerUtil(60000, 1000, sendBtn, "重新发送");
        mTimer.start();
        FormBody formBody = new FormBody.Builder()
                .add("phone", phoneET.getText().toString().trim())
                .build();
        // Built directly on the shared OkHttpClient, with the User-Agent header replaced by a
        // fixed value.
        Request request = new Request.Builder()
                .url(URLSet.url_user_verify_code)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "zhihuichao")
                .post(formBody)
                .build();
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("RegistActivity/onFailure-->" + e.getMessage());
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i("RegistActivity/onResponse-->" + response.protocol() + "/" + response.code() + "/" + response.message());
                // A non-200 reply posts nothing, so the user gets no toast for it.
                if (response.code() == 200) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    message.obj = response.body().string();
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 注册操作
     */
    private void registerHandler() {
        String number = phoneET.getText().toString().trim();
        String code = validateCodeET.getText().toString().trim();
        String nick = nickNameET.getText().toString().trim();
        String pwd = passwordET.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "手机号不能为空");
        } else if (number.length() != 11 || !RegularUtil.isMobile(number)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "验证码不能为空");
        } else if (code.length() < 6) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入6位数的验证码");
        } else if (StringUtil.matchVerity(code) == false) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "验证码输入类型不合法");
        } else if (TextUtils.isEmpty(nick)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "昵称不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "密码不能为空");
        } else {
            requestHasNickName(nick);
        }
    }

    /**
     * 判断昵称有效性
     *
     * @param nickName 昵称
     */
    private void requestHasNickName(String nickName) {
        // The dialog and the 7000 ms -1 message act as a timeout for the whole
        // nickname-then-register chain; whichever message arrives first dismisses the dialog.
        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7000);
        FormBody body = new FormBody.Builder()
                .add("nickname", nickName)
                .build();
        OkHttpManager.getInstance().post(body, URLSet.url_user_hasnickname, mHandler, 2);
    }

    /**
     * 注册请求
     */
    private void requestRegister() {
        String number = phoneET.getText().toString().trim();
        String code = validateCodeET.getText().toString().trim();
        String nick = nickNameET.getText().toString().trim();
        String pwd = passwordET.getText().toString().trim();
        // The password is passed through DESUtil.getMD5 and sent together with the app-wide
        // uniqueId as device_id.
        FormBody body = new FormBody.Builder()
                .add("phone", number)
                .add("password", DESUtil.getMD5(pwd))
                .add("device_id", MainApplication.getInstance().uniqueId)
                .add("nickname", nick)
                .add("verifycode", code)
                .build();
        Request request = new Request.Builder()
                .url(URLSet.url_user_regist)
                .post(body)
                .build();
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("RegistActivity/onFailure-->" + e.getMessage());
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i("RegistActivity/onResponse-->" + response.protocol() + "/" + response.code() + "/" + response.message());
                Headers headers = response.headers();
                // Scans headers for the first value containing the fixed marker and stores it with
                // SharedUtil.putCookie. This runs before the status check, so it also happens on
                // non-200 replies.
                for (int index = 0, size = headers.size(); index < size; index++) {
                    LogUtil.i("RegistActivity/onResponse-->" + headers.name(index));
                    if (headers.value(index).contains("zhihuichao_powerful")){
                        SharedUtil.putCookie(MainApplication.getInstance().mContext,headers.value(index));
                        break;
                    }
                }
                // Only a 200 reply reaches case 3, so any other status leaves the dialog open
                // until the timeout fires.
                if (response.code() == 200) {
                    Message message = mHandler.obtainMessage();
                    message.obj = response.body().string();
                    message.what = 3;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    private void registerInialize(String uid) {
        // Sends fixed default values for the new user's first home, including its name, leave and
        // go entries, pictures and default area.
        FormBody body = new FormBody.Builder()
                .add("UserId", uid)
                .add("AppName", "我的家")
                .add("HigLeaveHomePic", "0")
                .add("GrayLeaveHomePic", "0")
                .add("LeaveName", "离家")
                .add("HigGoHomePic", "1")
                .add("GrayGoHomePic", "1")
                .add("GoName", "回家")
                .add("BackPicture", "0")
                .add("Picture", "11")
                .add("PlaceName", "默认区域")
                .build();
        // The reply arrives as what 4 and, on success, sets currentAppId.
        OkHttpManager.getInstance().post(body, URLSet.url_user_registerInialize, mHandler, 4);
    }

}
