/*
 * Settings menu screen that opens the feedback, about and push settings screens; the push row
 * label also shows the device name.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;

public class SettingActivity extends BaseWhiteActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Shared listener for the back, feedback and about views, chosen by view id; the push row
        // has its own listener.
        switch (view.getId()) {
            case R.id.back_setting:
                finish();
                break;
            case R.id.feedback_container_rel:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.about_container_rel:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ImageView back = (ImageView) findViewById(R.id.back_setting);
        RelativeLayout feedback = (RelativeLayout) findViewById(R.id.feedback_container_rel);
        RelativeLayout about = (RelativeLayout) findViewById(R.id.about_container_rel);
        RelativeLayout push = (RelativeLayout) findViewById(R.id.push_container_rel);

        TextView pushtv = (TextView) findViewById(R.id.push_tv);
        // Appends the device name in parentheses to the label text set by the layout.
        pushtv.setText(pushtv.getText() + "(" + MainApplication.getInstance().deviceName + ")");

        back.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SettingPushActivity.class));
                // Unlike feedback and about, opening push settings also closes this screen, so
                // going back from there does not return here.
                finish();
            }
        });
    }
}
