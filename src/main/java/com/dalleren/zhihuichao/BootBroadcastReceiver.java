/*
 * Starts ICometService from broadcasts. The boot-completed action always starts it, while any
 * other action starts it only if it is not already running. Both paths pass uniqueId as the "uid"
 * extra. On Android O and later they use startForegroundService, because those versions restrict
 * plain background service starts. The boot path also starts MyJobService.
 */
package com.dalleren.zhihuichao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dalleren.zhihuichao.jobscheduler.MyJobService;
import com.dalleren.zhihuichao.service.ICometService;
import com.dalleren.zhihuichao.util.AppUtil;
import com.dalleren.zhihuichao.util.LogUtil;

/**
 * 用于开机自动启动监听的广播接收器
 */

public class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * 开机自启
     *
     * @param context
     */
    private void startService(Context context) {
        Intent intent = new Intent(context, ICometService.class);
        intent.putExtra("uid", MainApplication.getInstance().uniqueId);
        LogUtil.d("start boot  uid==" + MainApplication.getInstance().uniqueId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // MyJobService is started with plain startService on every Android version.
        context.startService(new Intent(context, MyJobService.class));
    }

    /**
     * 正常情况下 若未运行则启动 ICometService
     *
     * @param context
     */
    private void usuallyStartService(Context context) {
        // AppUtil.serviceAlive is asked by class name, and the service is started only when that
        // check returns false.
        boolean isRunningService = AppUtil.serviceAlive(context, ICometService.class.getName());
        LogUtil.d("service 开始询问");
        if (!isRunningService) {
            LogUtil.d("job service 复活");
            Intent intent = new Intent(context, ICometService.class);
            intent.putExtra("uid", MainApplication.getInstance().uniqueId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("BootBroadcastReceiver==" + intent.getAction());
        // Every action other than boot completed takes the conditional path.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            startService(context);
        } else {
            usuallyStartService(context);
        }
    }
}
