/*
 * Lets a developer view and change the server HTTP base address and push host at runtime. The
 * screen shows the stored addresses, falling back to URLSet.URL_BASE and URLSet.HOST when nothing
 * is stored, plus the test and formal presets. The confirm button writes each checked choice to
 * both URLSet and SharedUtil storage, then calls URLSet.init() and UserNetWork.init with the new
 * base.
 */
package com.dalleren.zhihuichao;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.bean.UserNetWork;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.util.SharedUtil;

/**
 * 服务器地址设定
 */
public class DeveloperSettings extends BaseWhiteActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogurl);
        //当前服务器http地址
        TextView currentHttp =  findViewById(R.id.tv_current_http);
        String url = SharedUtil.getURL();
        String urlpush = SharedUtil.getPushURL();
        // An empty stored address means no override has been saved, so the current URLSet value is
        // shown.
        currentHttp.setText("服务器http地址为："+(url.equals("") ? URLSet.URL_BASE:url));
        //当前服务器pushurl地址
        TextView currentPush =  findViewById(R.id.tv_current_push);
        currentPush.setText("服务器push地址为："+(urlpush.equals("") ? URLSet.HOST:urlpush));
        //测试服务器
        TextView testHttp =  findViewById(R.id.tv_test_url);
        testHttp.setText(URLSet.URL_BASE_TEST);
        TextView testPushurl =  findViewById(R.id.tv_test_push);
        testPushurl.setText(URLSet.HOST_TEST);
        //正式服务器
        TextView verifyHttp =  findViewById(R.id.dialog_url);
        verifyHttp.setText(URLSet.URL_BASE_FORMAL);
        TextView verifyPushUrl =  findViewById(R.id.dialog_pushurl);
        verifyPushUrl.setText(URLSet.HOST_FORMAL);
        //控件（checkbox、edittext)
        final CheckBox cb_url =  findViewById(R.id.dialog_checbox_url);
        final CheckBox cb_pushurl =  findViewById(R.id.dialog_checbox_pushurl);
        final CheckBox cb_url_test =  findViewById(R.id.dialog_checbox_testurl);
        final CheckBox cb_push_test =  findViewById(R.id.dialog_checbox_testpushtest);
        final CheckBox cb_url_c =  findViewById(R.id.dialog_checbox_urlcustom);
        final EditText et_url_c =  findViewById(R.id.dialog_custom_url);
        final EditText et_push_c =  findViewById(R.id.dialog_custom_push);
        final CheckBox cb_push_c =  findViewById(R.id.dialog_checbox_pushcustom);

        Button sure =  findViewById(R.id.dialogurl_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and later ones overwrite earlier ones: for the HTTP address
                // formal, then test, then custom; for push formal, then test, then custom. With
                // formal and custom both ticked, the custom text wins.
                if(cb_url.isChecked()) {
                    URLSet.URL_BASE = URLSet.URL_BASE_FORMAL;
                    SharedUtil.updateURL(URLSet.URL_BASE);
                }
                if(cb_pushurl.isChecked()) {
                    URLSet.HOST = URLSet.HOST_FORMAL;
                    SharedUtil.updatepushURL(URLSet.HOST);
                }
                if(cb_push_test.isChecked()) {
                    URLSet.HOST = URLSet.HOST_TEST;
                    SharedUtil.updatepushURL(URLSet.HOST);
                }
                if(cb_url_test.isChecked()) {
                    URLSet.URL_BASE = URLSet.URL_BASE_TEST;
                    SharedUtil.updateURL(URLSet.URL_BASE);
                }
                if(cb_url_c.isChecked()) {
                    // Custom text is used exactly as typed, with no format check.
                    URLSet.URL_BASE = et_url_c.getText().toString();
                    SharedUtil.updateURL(URLSet.URL_BASE);
                }
                if(cb_push_c.isChecked()){
                    URLSet.HOST = et_push_c.getText().toString();
                    SharedUtil.updatepushURL(URLSet.HOST);
                }
                // Runs once after all checked choices are written, so it sees the final URL_BASE
                // and HOST.
                URLSet.init();
                UserNetWork.init(URLSet.URL_BASE);
                // The success toast appears even when no box is checked, and the screen stays
                // open.
                ToastUtils.showLong("设置成功");
            }
        });
        ImageView close =  findViewById(R.id.back_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeveloperSettings.this.finish();
            }
        });


    }
}
