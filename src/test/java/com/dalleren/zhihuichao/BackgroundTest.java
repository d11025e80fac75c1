/*
 * Checks that a boot broadcast starts ICometService, carrying the device's uniqueId, and then
 * MyJobService. It then checks that each MyJobService run schedules job 1 again with a 1000 ms
 * minimum latency, and restarts ICometService only when ActivityManager does not list it as
 * running.
 */
package com.dalleren.zhihuichao;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import com.dalleren.zhihuichao.jobscheduler.MyJobService;
import com.dalleren.zhihuichao.service.ICometService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The boot receiver and the job service keep the push service running. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void theBootAndTheRepeatingJobKeepThePushServiceRunning() throws Exception {
        TestCloud.start();
        MainApplication app = MainApplication.getInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle(0) lets the receiver's queued main-looper work run before the started services are
        // read.
        SceneTests.idle(0);
        // Order matters: the push service is started first and the job service second.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(ICometService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(app.uniqueId, started.get(0).getStringExtra("uid"));
        assertEquals(MyJobService.class.getName(), started.get(1).getComponent().getClassName());
        // Cleared so the later checks see only the services the job starts.
        shadowOf(app).clearStartedServices();

        // the job: scheduled a second ahead; each run schedules the next and restarts the push
        // service when it isn't running
        MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
        // onStartCommand is what schedules job 1; reading the pending job afterwards shows its
        // 1000 ms minimum latency.
        job.onStartCommand(new Intent(), 0, 1);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        JobInfo next = scheduler.getPendingJob(1);
        assertEquals(1000, next.getMinLatencyMillis());
        assertEquals(MyJobService.class.getName(), next.getService().getClassName());
        // Makes ICometService appear running, so the job has nothing to restart.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ICometService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // Cancelled first so the next getPendingJob(1) can only be the job onStartJob scheduled.
        scheduler.cancelAll();
        job.onStartJob(null);
        assertEquals(1000, scheduler.getPendingJob(1).getMinLatencyMillis());
        assertNull(shadowOf(app).getNextStartedService());
        // With the running list empty, the next run must start the push service.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        job.onStartJob(null);
        assertEquals(ICometService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
