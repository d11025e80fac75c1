/*
 * Shows one help answer, chosen by the integer extra args1. Types 1, 2, 4 and 11 each set a title
 * and load HTML text from a string resource into a scrolling TextView. The back icon, routed
 * through onClick, finishes the activity.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;

public class AnswerActivity extends BaseWhiteActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        Intent intent = getIntent();
        int type = intent.getIntExtra("args1", 0);

        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);

        // Scrolling is needed because a plain TextView does not scroll text longer than its
        // height.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());//设置可滚动

        // Any other type, including a missing extra that defaults to 0, leaves the content empty
        // and the title as set in the layout.
        String content = "";

        if (type == 1) {
            content = getResources().getString(R.string.answer1);
            title_tv.setText("如何添加新设备");
        } else if (type == 2) {
            content = getResources().getString(R.string.answer2);
            title_tv.setText("搜索不到设备");
        } else if (type == 4) {
            content = getResources().getString(R.string.answer4);
            title_tv.setText("设备离线了怎么办");
        } else if (type == 11) {
            content = getResources().getString(R.string.answer11);
            title_tv.setText("如何共享家庭中的设备给好友");
        }

        // Android N and later take the flags overload, where FROM_HTML_MODE_LEGACY keeps the older
        // layout of block elements; older versions only have the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tv_content.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY));
        }else{
            tv_content.setText(Html.fromHtml(content));
        }

        back_iv.setOnClickListener(this);
    }
}
