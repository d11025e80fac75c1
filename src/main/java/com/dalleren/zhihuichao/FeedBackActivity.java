/*
 * Collects free-text feedback and posts it as one "content" form field, rejecting a blank trimmed
 * entry before any request is made. Submit shows the progress HUD, queues a 7-second timeout
 * message (what -1) on mHandler and hands the same handler to OkHttpManager with what 0 for the
 * reply. Whichever of the two is handled first dismisses the HUD and removes the pending timeout.
 * A reply whose parsed code is 0 shows success and closes the screen; any other code shows the
 * server's message. A counter tracks the content length, and touching the background hides the
 * keyboard.
 */
package com.dalleren.zhihuichao;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import okhttp3.FormBody;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * Created on the thread that builds the activity, so it runs on the main thread and may touch
     * views and call finish(); it receives both the self-queued timeout and the network reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The HUD is showing only while a submit is pending, so this guard pairs the first
            // arriving message with that submit: a reply at, say, 3 s removes the queued -1 so no
            // timeout toast follows at 7 s.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mHandler.removeMessages(-1);
            }
            switch (msg.what) {
                case -1://请求超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String date1 = (String) msg.obj;
                    LogUtil.i("FeedBackActivity/handleMessage1-->" + date1);
                    // A non-zero code from JsonUtil.parseJsonInt marks a rejected submission; the
                    // text from parseJsonString is shown as is and the screen stays open for
                    // another try.
                    if (JsonUtil.parseJsonInt(date1) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(date1));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "提交成功");
                        finish();
                    }
                    break;
                // Values 3 and 4 are never queued in this class; they map a network failure and a
                // connection timeout to their own toasts.
                case 3://网络异常
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络异常");
                    break;
                case 4://请求连接超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };
    ImageView backIV;
    LinearLayout rootView;
    EditText contactET;
    EditText contentET;
    TextView countTV;
    Button submitBtn;

    private KProgressHUD mDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feed_back:
                finish();
                break;
            case R.id.feed_back_rootview:
                finish();
                break;
            case R.id.btn_submit:
                requestAddFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        backIV = (ImageView) findViewById(R.id.iv_feed_back);
        rootView = (LinearLayout) findViewById(R.id.feed_back_rootview);
        contactET = (EditText) findViewById(R.id.et_contact);
        contentET = (EditText) findViewById(R.id.et_content);
        countTV = (TextView) findViewById(R.id.tv_count);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        mDialog = LoadingDialog.showDialog(this, "正在上传反馈信息");
        backIV.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 200, e.g. 37 characters gives "37/200"; the
                // untrimmed text is counted, unlike what is submitted.
                int num = s.length();
                countTV.setText(num + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false leaves the touch unconsumed, so normal touch handling continues after
        // focus moves to the root and the keyboard is hidden for both inputs.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                rootView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contactET.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every pending message stops a late reply or the 7 s timeout from toasting or
        // calling finish() on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 添加意见
     */
    private void requestAddFeedback() {
        // Trimming first means input of only spaces counts as empty and is never sent.
        String content = contentET.getText().toString().trim();
        LogUtil.i("FeedBackActivity/requestAddFeedback-->" + content);
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "输入反馈信息不能为空");
            return;
        }
        LogUtil.i("FeedBackActivity/requestAddFeedback-->" + content.length());
        mDialog.show();
        // Handler messages run on this same thread only after this method returns, so the timeout
        // is always queued before any reply can be handled.
        mHandler.sendEmptyMessageDelayed(-1, 7000L);
        FormBody formBody = new FormBody.Builder()
                .add("content", content)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_feedback_add, mHandler, 0);
    }
}
