/*
 * Signs the user in either with a phone number and password or with a WeChat authorization code.
 * Both paths go through requestLogin, using different URLs and what codes 0 and 1. requestLogin
 * shows mDialog, arms a 7-second -1 timeout, saves the session cookie from the reply headers, and
 * forwards a 200 body to mHandler, which closes the dialog and passes the body to loginSuccess. A
 * status of 0 leads to loginSuccessHandler, which stores the user and calls enter. WeChat
 * authorization comes back through onResume, which reads and clears the code kept in
 * MainApplication.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.RegularUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号与密码，或微信授权
 */
public class LoginActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a password-reset result from a registration
     * result.
     */
    private static final int REQUEST_FORGET_PASSWORD = 1;
    private static final int REQUEST_REGIST = 2;

    private EditText phoneET, passwordET;
    private ImageView showIV;
    private KProgressHUD mDialog;

    //Handler
    private Handler mHandler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so replies
        // posted from the OkHttp callback thread are handled on the main thread. Any message that
        // arrives while the dialog is showing closes it and drops the pending -1 timeout, so a
        // reply that comes in time cancels the failure toast.
        @Override
        public void handleMessage(Message msg) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mHandler.removeMessages(-1);
            }
            // Codes 0 and 1 are handled alike; msg.obj is the raw response body set in
            // requestLogin.
            switch (msg.what) {
                case -1://获取失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0://手机号登录
                case 1://微信登录
                    loginSuccess((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every id here is registered in onCreate. Registration and forgot-password are started
        // for a result so onActivityResult can react; the server settings screen is started
        // without one.
        switch (v.getId()) {
            case R.id.iv_delete://清除手机号
                phoneET.setText("");
                break;
            case R.id.iv_eye://密码显示
                ViewUtil.changeTextModel(passwordET, showIV);
                break;
            case R.id.bt_login_login://登录
                loginHandler();
                break;
            case R.id.tv_login_regist://注册
                startActivityForResult(new Intent(this, RegistActivity.class), REQUEST_REGIST);
                break;
            case R.id.tv_forget_password://忘记密码
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_FORGET_PASSWORD);
                break;
            case R.id.tv_wx_login://微信登录
                wxLogin();
                break;
            case R.id.tv_developer://服务器设置
                startActivity(new Intent(this, DeveloperSettings.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneET = findViewById(R.id.et_login_phone);
        passwordET = findViewById(R.id.et_login_password);
        showIV = findViewById(R.id.iv_eye);
        // The password field starts masked with a Boolean false tag. Typeface.DEFAULT is set after
        // the input type because a password input type switches an EditText to a monospace font.
        passwordET.setTag(false);
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordET.setTypeface(Typeface.DEFAULT);
        //上次登录的手机号
        phoneET.setText(SharedUtil.getPhone(MainApplication.getInstance().mContext));
        // All clickable views share this activity as their listener and are told apart by id in
        // onClick.
        for (int id : new int[]{R.id.iv_delete, R.id.iv_eye, R.id.bt_login_login, R.id.tv_login_regist,
                R.id.tv_forget_password, R.id.tv_wx_login, R.id.tv_developer}) {
            findViewById(id).setOnClickListener(this);
        }
        // The loading dialog is created once here; requestLogin shows it and mHandler dismisses
        // it.
        mDialog = LoadingDialog.showDialog(this, "正在登录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //微信授权后回到这里，WXEntryActivity已存下授权码
        String code = MainApplication.getInstance().wxCode;
        LogUtil.i("LoginActivity/onResume-->" + code);
        // The code is cleared before the request so that a later onResume, for example after
        // coming back from another screen, does not send the same code a second time.
        if (!TextUtils.isEmpty(code)) {
            MainApplication.getInstance().wxCode = null;
            requestLogin(URLSet.url_otherLogin, new FormBody.Builder()
                    .add("code", code)
                    .add("device_id", MainApplication.getInstance().uniqueId)
                    .build(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("LoginActivity/onActivityResult-->" + requestCode + "/" + resultCode);
        // A cancelled reset or registration leaves the form untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_FORGET_PASSWORD) {
            //新密码已设置，填入找回密码的手机号
            phoneET.setText(SharedUtil.getPhone(MainApplication.getInstance().mContext));
            // The old password is cleared so the user types the new one.
            passwordET.setText("");
        } else if (requestCode == REQUEST_REGIST) {
            //重新登录时注册成功
            enter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 7-second timeout and any undelivered reply, so mHandler does not
        // toast or call enter after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 登录操作
     */
    private void loginHandler() {
        // Both fields are trimmed, so spaces around the password are never sent. The checks run in
        // order and stop at the first failure: empty number, a number that is not 11 characters or
        // is rejected by RegularUtil.isMobile, then empty password.
        String number = phoneET.getText().toString().trim();
        String pwd = passwordET.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "手机号不能为空");
        } else if (number.length() != 11 || !RegularUtil.isMobile(number)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "密码不能为空");
        } else {
            // The password is sent as the result of DESUtil.getMD5, not as typed, together with
            // the device id kept by MainApplication; what code 0 marks the reply as a phone login.
            requestLogin(URLSet.url_login, new FormBody.Builder()
                    .add("phone", number)
                    .add("password", DESUtil.getMD5(pwd))
                    .add("device_id", MainApplication.getInstance().uniqueId)
                    .build(), 0);
        }
    }

    /**
     * 微信授权，结果由WXEntryActivity收下
     */
    private void wxLogin() {
        // Without the WeChat app installed, nothing is sent and only a toast is shown.
        if (!MainApplication.getInstance().iwxapi.isWXAppInstalled()) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // This request only opens WeChat; the authorization code comes back later through
        // MainApplication.wxCode and is posted from onResume.
        req.scope = "snsapi_userinfo";
        req.state = "zhihuichao";
        MainApplication.getInstance().iwxapi.sendReq(req);
    }

    /**
     * 登录请求，回复头里带着会话cookie
     */
    private void requestLogin(String url, FormBody body, final int what) {
        // For a non-200 reply onResponse posts nothing, so this delayed -1 is then the only
        // failure signal; any message handled earlier while the dialog shows removes it.
        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7000);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("LoginActivity/onFailure-->" + e.getMessage());
                // A network failure reports -1 at once; the handler then also removes the
                // still-pending delayed -1.
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i("LoginActivity/onResponse-->" + response.protocol() + "/" + response.code() + "/" + response.message());
                Headers headers = response.headers();
                // Header values are scanned in order, and the first one containing the marker text
                // is saved as the cookie whatever the status code; later matches are ignored.
                for (int index = 0, size = headers.size(); index < size; index++) {
                    if (headers.value(index).contains("zhihuichao_powerful")) {
                        SharedUtil.putCookie(MainApplication.getInstance().mContext, headers.value(index));
                        break;
                    }
                }
                if (response.code() == 200) {
                    Message message = mHandler.obtainMessage();
                    message.what = what;
                    // The whole body is read here on the callback thread and passed on as a String
                    // in msg.obj.
                    message.obj = response.body().string();
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 重新登录且有界面等着结果时交回RESULT_OK，否则进入主界面
     */
    private void enter() {
        // getCallingActivity is non-null only when this screen was started for a result, so
        // RESULT_OK is returned only when both the reLogin flag and a caller are present. The
        // screen finishes in every case.
        if (MainApplication.getInstance().reLogin && getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * 1 显示服务器的提示，0 登录成功
     */
    private void loginSuccess(String str) {
        LogUtil.i("LoginActivity/loginSuccess-->" + str);
        // JsonUtil.parseJsonInt is evaluated twice on the same string; any value other than 0 or 1
        // falls through to a generic unknown-error toast.
        if (JsonUtil.parseJsonInt(str) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(str));
        } else if (JsonUtil.parseJsonInt(str) == 0) {
            loginSuccessHandler(str);
        } else {
            ToastUtil.showCenterToast(LoginActivity.this, "未知错误");
        }
    }

    /**
     * 存下用户信息与登录时间（7天内免登录），进入主界面
     */
    private void loginSuccessHandler(String str) {
        try {
            // A reply without a data object throws JSONException, which is only logged, so the
            // user stays on the login screen with no message. Fields use opt getters, so a missing
            // string becomes empty and a missing number becomes 0.
            JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
            UserInfo userInfo = new UserInfo();
            userInfo.avatar = jsonObject.optString("avatar");
            userInfo.nick = jsonObject.optString("nick");
            userInfo.gender = jsonObject.optString("gender");
            userInfo.phonenum = jsonObject.optString("phonenum");
            userInfo.uid = jsonObject.optString("uid");
            userInfo.qq = jsonObject.optInt("qq");
            userInfo.wb = jsonObject.optInt("wb");
            userInfo.wx = jsonObject.optInt("wx");

            // These run before enter, so the next screen already sees the new user and the login
            // time.
            SharedUtil.putFirstLogin(false);
            SharedUtil.putLoginTimeParam(MainApplication.getInstance().mContext, System.currentTimeMillis());
            MainApplication.getInstance().setUserInfo(userInfo);
            LogUtil.i("LoginActivity/loginSuccessHandler-->" + userInfo);

            enter();
        } catch (JSONException e) {
            LogUtil.i("LoginActivity/JSONException-->" + e.getMessage());
            e.printStackTrace();
        }
    }
}
