/*
 * Menu screen that passes the caller's extras unchanged to the time and cruise setting screens.
 * Whether left by its own back icon or the back key, it finishes with RESULT_OK and need_reconnect
 * set to false.
 */
package com.solnovan.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;

/**
 * 摄像头的更多设置：时间设置和巡航设置。返回时告诉调用方是否需要重连(need_reconnect)。
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The launching intent's extras, passed as they are to both sub-screens.
     */
    private Bundle device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        changeStatusBarTextColor(false);
        device = getIntent().getExtras();
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.time_container_rel).setOnClickListener(this);
        findViewById(R.id.cruise_container_rel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                quit();
                break;
            case R.id.time_container_rel:
                // Sub-screens start without a result request, so nothing they do changes what quit
                // returns.
                startActivity(new Intent(this, TimeSettingActivity.class).putExtras(device));
                break;
            case R.id.cruise_container_rel:
                startActivity(new Intent(this, CruiseSettingActivity.class).putExtras(device));
                break;
        }
    }

    /** 时间和巡航的设置不断开连接，所以不需要重连 */
    private void quit() {
        Intent data = new Intent();
        data.putExtra("need_reconnect", false);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is intercepted, so the result is always set before finishing;
        // held-key repeats fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
