/*
 * Resets a forgotten password in two requests that share mHandler. The code button checks the
 * phone, starts a 60-second countdown on itself and posts the phone with reply what 0. The submit
 * button checks every field in turn, then posts phone, hashed password and code with reply what 1.
 * Only the submit path shows the HUD and queues the 7-second timeout (what -1), so a code reply
 * finds no HUD and has nothing to cancel. A zero reply code from submit saves the phone, sets
 * RESULT_OK and closes the screen; any non-zero code shows the server's message.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.util.CountDownTimerUtil;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.RegularUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import okhttp3.FormBody;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * Cases 0 and 1 tell the two requests apart by the what value each post passed to
     * OkHttpManager; every branch toasts through the application context.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A submit reply handled first, e.g. at 2 s, dismisses the HUD and removes the queued
            // -1, so no timeout toast follows at 7 s.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mHandler.removeMessages(-1);
            }
            switch (msg.what) {
                case -1://请求超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String data1 = (String) msg.obj;
                    LogUtil.i("ForgetPasswordActivity/handleMessage1-->" + data1);
                    // Success only confirms the code was sent; the countdown started before the
                    // request, so it keeps running even when this branch shows an error.
                    if (JsonUtil.parseJsonInt(data1) != 0)
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(data1));
                    else
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "验证码发送成功，请注意查收");
                    break;
                case 1:
                    String data2 = (String) msg.obj;
                    LogUtil.i("ForgetPasswordActivity/handleMessage2-->" + data2);
                    if (JsonUtil.parseJsonInt(data2) != 0)
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(data2));
                    else {
                        // The phone is read from the field again at reply time rather than taken
                        // from the request.
                        SharedUtil.putPhone(MainApplication.getInstance().mContext, phoneET.getText().toString().trim());
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "新密码设置成功");
                        // RESULT_OK lets a caller that started this screen for a result learn that
                        // the password was changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
            }
        }
    };
    ImageView backIV;
    EditText phoneET;
    ImageView deleteIV;
    EditText validateCodeET;
    Button sendBtn;
    EditText passwordET;
    ImageView showIV1;
    EditText againPwdET;
    ImageView showIV2;
    Button submitBtn;

    private KProgressHUD mDialog;
    private CountDownTimerUtil mTimer;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_find_back:
                finish();
                break;
            case R.id.iv_delete:
                phoneET.setText("");
                break;
            case R.id.btn_obtain_code:
                requestRetrievepassword();
                break;
            case R.id.iv_eye:
                ViewUtil.changeTextModel(passwordET, showIV1);
                break;
            case R.id.iv_again_eye:
                ViewUtil.changeTextModel(againPwdET, showIV2);
                break;
            case R.id.bt_submit:
                submitHandler();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        backIV = (ImageView) findViewById(R.id.iv_find_back);
        phoneET = (EditText) findViewById(R.id.et_find_phone);
        deleteIV = (ImageView) findViewById(R.id.iv_delete);
        validateCodeET = (EditText) findViewById(R.id.et_validate_code);
        sendBtn = (Button) findViewById(R.id.btn_obtain_code);
        passwordET = (EditText) findViewById(R.id.et_new_password);
        showIV1 = (ImageView) findViewById(R.id.iv_eye);
        againPwdET = (EditText) findViewById(R.id.et_again_new_password);
        showIV2 = (ImageView) findViewById(R.id.iv_again_eye);
        submitBtn = (Button) findViewById(R.id.bt_submit);
        // Each password field starts masked with the default typeface, since a password input type
        // can otherwise switch the font to monospace; the tag starts as false, and the eye icons
        // later pass field and icon to ViewUtil.changeTextModel.
        passwordET.setTag(false);
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordET.setTypeface(Typeface.DEFAULT);
        againPwdET.setTag(false);
        againPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        againPwdET.setTypeface(Typeface.DEFAULT);
        backIV.setOnClickListener(this);
        deleteIV.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        showIV1.setOnClickListener(this);
        showIV2.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        mDialog = LoadingDialog.showDialog(this, "正在提交");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a code request, hence the null check; cancelling stops its
        // ticks from updating the button, and clearing the handler drops any late reply or
        // timeout.
        if (mTimer != null) mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取找回密码的验证码
     */
    private void requestRetrievepassword() {
        String phone = phoneET.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "手机号不能为空");
            return;
        }
        // Both checks must pass: a 10-digit entry fails on length alone, and an 11-digit one still
        // fails if RegularUtil.isMobile rejects it.
        if (phone.length() != 11 || !RegularUtil.isMobile(phone)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入正确的手机号");
            return;
        }
        // 60000 ms in 1000 ms steps gives 60 ticks; each tap stores a new timer in mTimer, and the
        // countdown starts before the request is sent.
        mTimer = new CountDownTimerUtil(60000L, 1000L, sendBtn, "重新发送");
        mTimer.start();
        FormBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_user_retrievepassword, mHandler, 0);
    }

    /**
     * 提交
     */
    private void submitHandler() {
        String phone = phoneET.getText().toString().trim();
        String validateCode = validateCodeET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        String againPwd = againPwdET.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure, so one tap shows at most one
        // toast and nothing is sent until every check passes.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "手机号不能为空");
            return;
        }
        if (phone.length() != 11 || !RegularUtil.isMobile(phone)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(validateCode)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "验证码不能为空");
            return;
        }
        // Only lengths below 6 are rejected here, so "12345" fails; longer codes go on to
        // StringUtil.matchVerity.
        if (validateCode.length() < 6) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入6位数的验证码");
            return;
        }
        if (!StringUtil.matchVerity(validateCode)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "验证码输入类型不合法");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "密码不能为空");
            return;
        }
        // Bounds are inclusive on the trimmed value: 6 and 16 characters pass, 5 or 17 fail.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入6-16位数的密码");
            return;
        }
        if (StringUtil.isConSpeCharacters(password) || StringUtil.isChinese(password)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "不支持中文或特殊字符");
            return;
        }
        // Both fields were trimmed, so trailing spaces in only one of them do not cause a
        // mismatch.
        if (!password.equals(againPwd)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "两次密码不一致");
            return;
        }
        mDialog.show();
        mHandler.sendEmptyMessageDelayed(-1, 7000L);
        FormBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .add("pwd", DESUtil.getMD5(password))
                .add("identifyingCode", validateCode)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_user_resetpwd, mHandler, 1);
    }
}
