/*
 * Schedules a job aimed at this same service each time it gets a start command on Android 5.0 or
 * later. The job is persisted, asks for a 30-second period and runs only while the device is
 * charging. The job callbacks only log: onStartJob returns false so each run counts as finished at
 * once, and onStopJob returns false so a stopped run is not retried. START_STICKY lets the system
 * recreate the service after it is killed.
 */
package com.dalleren.zhihuichao.jobscheduler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalleren.zhihuichao.util.LogUtil;

import java.util.List;

@SuppressLint("NewApi")
public class JobHandlerService extends JobService {

    private JobScheduler jobScheduler;

    /**
     * Matches the given name against the processName of each entry from getRunningAppProcesses, so
     * a service counts as running only if its process has exactly that name.
     */
    private boolean isServiceRunning(Context context, String serviceName) {
        //获取ActivityManager
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取正在运行的进程列表
        List<ActivityManager.RunningAppProcessInfo> runningService = myManager.getRunningAppProcesses();
        //遍历进程列表
        for (int i = 0; i < runningService.size(); i++) {
            //得到当前进程的名称
            String mName = runningService.get(i).processName;
            //如果进程名与给定名称相同，则表示服务已启动，返回true
            if (mName.equals(serviceName)) {
                LogUtil.i("JobHandlerService/isServiceRunning-->" + true);
                return true;
            }
        }
        LogUtil.i("JobHandlerService/isServiceRunning-->" + false);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("JobHandlerService/onCreate-->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("JobHandlerService/onDestroy-->");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("JobHandlerService/onStartCommand-->" + flags);
        LogUtil.i("JobHandlerService/onStartCommand-->" + startId);
        //如果系统版本不低于5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // The start id becomes the job id, so each new start command adds a job under a new
            // id, while a repeated id replaces the job already scheduled under it.
            JobInfo.Builder builder = new JobInfo.Builder(startId,new ComponentName(getPackageName(),JobHandlerService.class.getName()));
            //设置每30秒执行一次本服务中的onStartJob
            builder.setPeriodic(30*1000L);
            //当插入充电器，执行该任务
            builder.setRequiresCharging(true);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            //提交任务
            int result = jobScheduler.schedule(builder.build());
            // schedule returns RESULT_FAILURE, which is 0, when the job is rejected, so 0 or below
            // is logged as failure.
            if (result <= 0) {
                LogUtil.i("JobHandlerService/onStartCommand-->工作失败");
            } else {
                LogUtil.i("JobHandlerService/onStartCommand-->工作成功");
            }
        }

        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtil.i("JobHandlerService/onStartJob-->开始工作");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        LogUtil.i("JobHandlerService/onStopJob-->");

        return false;
    }
}
