/*
 * Keeps ICometService alive by having the job scheduler wake this service about every second and
 * start ICometService again whenever AppUtil reports it is not alive. A start command schedules
 * job 1. Below Android 7.0 that job is periodic; from 7.0 on it is a one-shot delay that
 * onStartJob schedules again on each run, forming a chain. When the system stops the job, its id
 * is passed on through a Messenger with message code 3, but only if a Messenger has been set.
 */
package com.dalleren.zhihuichao.jobscheduler;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.service.ICometService;
import com.dalleren.zhihuichao.util.AppUtil;
import com.dalleren.zhihuichao.util.LogUtil;

@SuppressLint("NewApi")
public class MyJobService extends JobService {
    private static final String TAG = "zhc";
    private Messenger mActivityMessenger;

    /**
     * Returns quietly while no Messenger is set. A RemoteException from the receiving side is
     * logged and swallowed, so the caller carries on.
     */
    private void sendMessage(int messageID, @Nullable Object params) {
        if (mActivityMessenger == null) {
            return;
        }
        Message m = Message.obtain();
        m.what=messageID;
        m.obj=params;
        try {
            mActivityMessenger.send(m);
        } catch (RemoteException e) {
            Log.e(TAG, "Error passing service object back to activity.");
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.i(TAG, "Service created");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    private void startJob(Context context)
    {
        // The fixed job id 1 makes each call replace the pending job instead of adding another, so
        // the chain from onStartJob stays a single job.
        JobInfo.Builder builder=new JobInfo.Builder(1,new ComponentName(this, MyJobService.class));

        // 7.0及以上不再支持这么短的周期，改为每次执行后重新调度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            builder.setPeriodic(1*1000);
        else
            builder.setMinimumLatency(1*1000);
        builder.setPersisted(true);
        JobScheduler jobScheduler=(JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        if(jobScheduler!=null)
        jobScheduler.schedule(builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startJob(this);
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Rescheduling comes first, so on 7.0 and later the one-shot chain continues even if
        // starting the service below throws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            startJob(this);

        if (!AppUtil.serviceAlive(this, ICometService.class.getName())) {
            LogUtil.d("job service 复活");

            Intent serviceIntent = new Intent(MyJobService.this, ICometService.class);
            serviceIntent.putExtra("uid",MainApplication.getInstance().uniqueId);
            // From Android 8.0 a background app must use startForegroundService, and the started
            // service is then expected to call startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyJobService.this.startForegroundService(serviceIntent);
            } else {
                MyJobService.this.startService(serviceIntent);
            }
        }


        // false means the work above is done and the job is not kept active.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        sendMessage(3, jobParameters.getJobId());

        return false;
    }
}
