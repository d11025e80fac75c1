/*
 * Robolectric tests of the camera list screen against the test server. Cameras are put on the
 * server, the list is opened, and the tests wait on MyCameraActivity's static DeviceList and
 * CameraList while each camera connects, then read each row's status text. The first test also
 * checks that a refresh opens new sessions and that reconnect threads end with the screen. The
 * second reloads the list through an EventBus CameraEvent, a server-side password change and a
 * delete followed by a refresh.
 */
package com.dalleren.zhihuichao.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.event.CameraEvent;
import com.dalleren.zhihuichao.model.CameraModel;
import com.google.gson.JsonObject;
import com.solnovan.P2PCam264.MyCamera;
import com.tutk.IOTC.IOTCAPIs;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void eachListedCameraConnectsAndItsRowShowsTheOutcome() throws Exception {
        // All four cameras get the same password. The rows below are expected to show LIVING
        // connected, DOOR refused for its password, GARAGE timed out and UNKNOWN reported as an
        // unknown device.
        camera(LIVING, "客厅", "admin");
        camera(DOOR, "门口", "admin");
        camera(GARAGE, "车库", "admin");
        camera(UNKNOWN, "未知", "admin");
        ActivityController<MyCameraActivity> controller = openList();
        MyCameraActivity activity = controller.get();
        // DeviceList is static and filled once the list request is answered. Four entries means
        // each camera was listed exactly once.
        await(() -> MyCameraActivity.DeviceList.size() == 4);

        awaitOnline(LIVING);
        // Waiting for loading to clear on the three that fail keeps the status checks from reading
        // a row that is still connecting.
        await(() -> !device(DOOR).loading && !device(GARAGE).loading && !device(UNKNOWN).loading);
        // Rows follow the order in which the cameras were added above, index 0 to 3.
        View living = row(activity, 0);
        assertEquals("客厅", text(living, R.id.name_tv));
        assertEquals(activity.getString(R.string.connstus_connected), text(living, R.id.status_tv));
        assertEquals(View.GONE, living.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(activity.getString(R.string.connstus_wrong_password), text(row(activity, 1), R.id.status_tv));
        assertEquals(activity.getString(R.string.connection_timeout), text(row(activity, 2), R.id.status_tv));
        assertEquals(activity.getString(R.string.connstus_unknown_device), text(row(activity, 3), R.id.status_tv));

        // pull to refresh: the cameras connect again, with new sessions
        MyCamera camera = MyCameraActivity.CameraList.get(0);
        // The session id is taken before the refresh so the wait can tell a new session from the
        // old one. A value below zero counts as not connected yet.
        int session = camera.getMSID();
        pullToRefresh(activity);
        await(() -> camera.getMSID() >= 0 && camera.getMSID() != session && device(LIVING).Online);
        assertNotEquals(session, camera.getMSID());
        // the switched-off camera's reconnect waits, until the screen ends
        assertTrue(reconnectsWaiting());
        close(controller);
        await(() -> !reconnectsWaiting());
    }

    /**
     * Scans every live thread in the JVM for a MyCameraActivity.ThreadReconnect. While one exists,
     * a reconnect is still waiting.
     */
    private static boolean reconnectsWaiting() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof MyCameraActivity.ThreadReconnect);
    }

    @Test
    public void camerasAddedOrChangedOnTheServerAreListedOnceWithTheirNewPasswords() {
        camera(LIVING, "客厅", "admin");
        JsonObject door = camera(DOOR, "门口", "admin");
        ActivityController<MyCameraActivity> controller = openList();
        awaitOnline(LIVING);
        await(() -> !device(DOOR).loading);
        // Baseline count of connected IOTC sessions, compared again after the list is reloaded.
        int sessions = connectedSessions();

        // a camera added from this screen: the list is asked again and only the new one connects
        camera(GARAGE, "车库", "admin");
        CameraEvent added = new CameraEvent();
        // Type 0 is the event kind the test expects to make the screen fetch the camera list from
        // the server again.
        added.type = 0;
        EventBus.getDefault().post(added);
        await(() -> device(GARAGE) != null && !device(GARAGE).loading);
        assertEquals(3, MyCameraActivity.CameraList.size());
        // The same count shows that the cameras already listed were not connected anew.
        assertEquals(sessions, connectedSessions());

        // the password changed on the server: pull to refresh connects with it
        door.addProperty("DevPwd", "888888");
        // The test relies on editing the door object in place to change what the server hands out
        // on the next fetch.
        pullToRefresh(controller.get());
        awaitOnline(DOOR);

        // a camera taken off this phone's list comes back on refresh, last: each row's settings stay its own
        row(controller.get(), 0).findViewById(R.id.delete_tv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, device(LIVING) stays null until the refresh brings LIVING back, which
        // is what the wait checks.
        pullToRefresh(controller.get());
        await(() -> device(LIVING) != null);
        row(controller.get(), 0).findViewById(R.id.setting_tv).performClick();
        // With LIVING now at the end, row 0 holds DOOR, so its settings intent must carry DOOR's
        // CameraModel under args1.
        assertEquals(DOOR, ((CameraModel) shadowOf(controller.get()).getNextStartedActivity().getSerializableExtra("args1")).DevUid);
        close(controller);
    }

    /**
     * Calls the listener that SwipeRefreshLayout keeps in its private mListener field, the same
     * one a pull gesture reaches, without simulating the gesture. If the field is not found, the
     * test fails with an AssertionError.
     */
    private static void pullToRefresh(MyCameraActivity activity) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.camera_srl))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks session ids from 0 upward until one reports IOTC_ER_INVALID_SID, counting those that
     * return IOTC_ER_NoERROR. For example, id 0 connected, id 1 in another state and id 2 invalid
     * gives 1. Ids after the first invalid one are never checked.
     */
    private static int connectedSessions() {
        int connected = 0;
        for (int sid = 0; IOTCAPIs.IOTC_Session_Check(sid, null) != IOTCAPIs.IOTC_ER_INVALID_SID; sid++) {
            if (IOTCAPIs.IOTC_Session_Check(sid, null) == IOTCAPIs.IOTC_ER_NoERROR) {
                connected++;
            }
        }
        return connected;
    }
}
