/*
 * Shows a help menu in which four rows each open AnswerActivity with a different integer extra
 * under the key "args1", and the back image closes the screen. onClick builds the Intent inside
 * the switch and starts an activity only when a branch created one.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;

/**
 *
 * 功能描述:帮助与反馈
 */
public class HelpActivity extends BaseWhiteActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        //控件
        ImageView iv_help_back = findViewById(R.id.iv_help_back);
        RelativeLayout help_container_rel1 = findViewById(R.id.help_container_rel1);
        RelativeLayout help_container_rel2 = findViewById(R.id.help_container_rel2);
        RelativeLayout help_container_rel4 = findViewById(R.id.help_container_rel4);
        RelativeLayout help_container_rel11 = findViewById(R.id.help_container_rel11);
        //监听
        iv_help_back.setOnClickListener(this);
        help_container_rel1.setOnClickListener(this);
        help_container_rel2.setOnClickListener(this);
        help_container_rel4.setOnClickListener(this);
        help_container_rel11.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the back button, so the check after the switch starts no activity in that
        // case.
        Intent toAnswerActivity = null;
        switch (v.getId()) {
            //返回
            case R.id.iv_help_back:
                finish();
                break;
            // Each row maps to a fixed value: rel1 to 1, rel2 to 2, rel4 to 4 and rel11 to 11. All
            // of them use the same key, so only the number tells AnswerActivity which row was
            // tapped.
            case R.id.help_container_rel1:
                toAnswerActivity = new Intent(this, AnswerActivity.class);
                toAnswerActivity.putExtra("args1", 1);
                break;
            case R.id.help_container_rel2:
                toAnswerActivity = new Intent(this, AnswerActivity.class);
                toAnswerActivity.putExtra("args1", 2);
                break;
            case R.id.help_container_rel4:
                toAnswerActivity = new Intent(this, AnswerActivity.class);
                toAnswerActivity.putExtra("args1", 4);
                break;
            case R.id.help_container_rel11:
                toAnswerActivity = new Intent(this, AnswerActivity.class);
                toAnswerActivity.putExtra("args1", 11);
                break;
        }
        // Skips the start when no branch built an Intent, as for the back button or an unmatched
        // view.
        if (toAnswerActivity != null) {
            startActivity(toAnswerActivity);
        }
    }
}
