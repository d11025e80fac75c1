/*
 * Checks the event path of a connected camera. A PTZ command makes its motion detection report,
 * the app posts a notification titled with the camera's name, and that notification opens the
 * camera's event list. Next, a push broadcast for the camera starts the push service, which the
 * test runs by hand. The test then checks the count on the camera's device entry.
 */
package com.dalleren.zhihuichao.camera;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.solnovan.P2PCam264.EventListActivity;
import com.solnovan.P2PCam264.IOTC_GCM_IntentService;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventNotificationTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void aMotionEventNotificationOpensTheCamerasEvents() {
        camera(LIVING, "客厅", "admin");
        ActivityController<MyCameraActivity> list = openList();
        awaitOnline(LIVING);
        // turning the camera changes its picture: its motion detection reports an event
        MyCameraActivity.CameraList.get(0).sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted after the event arrives asynchronously, so the count is
        // polled; requiring exactly one also shows the event was not reported twice.
        await(() -> notifications.getAllNotifications().size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("客厅的事件", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the intent wrapped in the PendingIntent, showing where a tap
        // would lead without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EventListActivity.class.getName(), open.getComponent().getClassName());

        EventListActivity events = Robolectric.buildActivity(EventListActivity.class, open).setup().get();
        ListView rows = events.findViewById(R.id.event_lv);
        // Events load into the list asynchronously.
        await(() -> rows.getAdapter().getCount() == 1);
        TextView type = rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1);
        assertEquals("移动侦测", type.getText().toString());

        // a message delivered for the camera reaches the camera push service and is counted on its row
        Context app = RuntimeEnvironment.getApplication();
        // The category is the app's package and the extras name the camera and the alert text; the
        // service started for it is checked below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("uid", LIVING).putExtra("alert", "移动侦测"));
        // A one-element array lets the lambda keep the intent it found, since a local captured by
        // a lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedService removes each intent it returns, so the component is checked on
        // that same call's result within one poll.
        await(() -> (started[0] = shadowOf((Application) app).getNextStartedService()) != null
                && IOTC_GCM_IntentService.class.getName().equals(started[0].getComponent().getClassName()));
        // The service is created and onHandleIntent is called with the started intent, so the test
        // runs the service's work directly.
        Robolectric.buildService(IOTC_GCM_IntentService.class, started[0]).create().get().onHandleIntent(started[0]);
        // n_gcm_count on the list's device entry shows the message was counted for LIVING.
        await(() -> device(LIVING).n_gcm_count == 1);
        close(list);
    }
}
