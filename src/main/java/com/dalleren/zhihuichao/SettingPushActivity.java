/*
 * Shows whether this app's notifications are enabled, with a phone-brand hint taken from
 * MainApplication.deviceName. Tapping a row opens the system settings page where the user can
 * change notification or background behaviour. The state is read again in onResume, so it reflects
 * changes made in system settings.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;

/**
 * 推送设置：显示本应用的通知是否开启，按手机品牌（MainApplication.deviceName）提示，
 * 并打开系统中本应用的通知设置或应用详情（自启动与后台运行）。
 */
public class SettingPushActivity extends BaseWhiteActivity implements View.OnClickListener {

    private TextView stateTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push);
        TextView tipTV = findViewById(R.id.tip_tv);
        stateTV = findViewById(R.id.state_tv);
        tipTV.setText("(" + MainApplication.getInstance().deviceName + ")" + getString(R.string.setting_push_tip));
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.notify_container_rel).setOnClickListener(this);
        findViewById(R.id.background_container_rel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从系统设置返回时重新读取
        stateTV.setText(NotificationManagerCompat.from(this).areNotificationsEnabled() ? "已开启" : "未开启");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.notify_container_rel:
                // Android 8.0 and later have a per-app notification settings screen addressed by
                // package name; older versions fall back to the app details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(intent);
                } else {
                    openAppDetails();
                }
                break;
            case R.id.background_container_rel:
                openAppDetails();
                break;
        }
    }

    private void openAppDetails() {
        // The package: Uri tells the system which app's details page to open; both rows can end up
        // here.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }
}
