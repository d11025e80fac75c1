/*
 * Robolectric tests of one connected camera's settings screens, opened from its row in the list.
 * Each screen is built from the intent the previous activity started. The test then clicks rows,
 * picks dialog items and waits for the labels to show what the camera answered. Values sent to the
 * camera are read back from LIVING's CameraDevice, and edits saved through the list are read from
 * the server store. The list gets the settings result by hand through receiveResult, because
 * activities built one by one are not linked to each other.
 */
package com.dalleren.zhihuichao.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.TestCloud;
import com.google.gson.JsonObject;
import com.solnovan.P2PCam264.CameraSettingActivity;
import com.solnovan.P2PCam264.CruiseSettingActivity;
import com.solnovan.P2PCam264.EventSettingActivity;
import com.solnovan.P2PCam264.MoreSettingActivity;
import com.solnovan.P2PCam264.PictureSettingActivity;
import com.solnovan.P2PCam264.TimeSettingActivity;
import com.solnovan.P2PCam264.VideotapeSettingActivity;
import com.tutk.IOTC.CameraDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * The list screen opened in setUp; each test closes it at its end.
     */
    private ActivityController<MyCameraActivity> list;
    /**
     * LIVING's camera device, whose fields show what the settings screens sent.
     */
    private CameraDevice living;

    @Before
    public void setUp() throws Exception {
        start();
        camera(LIVING, "客厅", "admin");
        list = openList();
        awaitOnline(LIVING);
        living = CameraDevice.find(LIVING);
    }

    /** Opens the screen that the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views exist and its
        // first requests go out before any click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Kept so the list can later be handed a result for the very intent that opened the settings.
     */
    private Intent settingsIntent;

    private CameraSettingActivity openSettings() {
        row(list.get(), 0).findViewById(R.id.setting_tv).performClick();
        // peek leaves the intent queued, so next() takes this same intent.
        settingsIntent = shadowOf(list.get()).peekNextStartedActivity();
        return next(list.get(), CameraSettingActivity.class);
    }

    /** Picks an item of the single-choice dialog shown last. */
    private static void pick(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item's own view, with the item's index used as its id, as a tap in the
        // dialog's list would.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    /**
     * Re-reads the view's text on each poll, so a reply from the camera can change it before the
     * comparison succeeds.
     */
    private static void awaitText(Activity screen, int id, String text) {
        await(() -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
    }

    @Test
    public void renameRoomPasswordReconnectAndVersion() {
        CameraSettingActivity settings = openSettings();
        // The version label fills in only once the camera answers, so this wait also shows that
        // the screen asked for it.
        awaitText(settings, R.id.version_tv, "1.2.3.4");

        settings.findViewById(R.id.name_container_rel).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.content_et)).setText("客厅东");
        name.findViewById(R.id.confirm_tv).performClick();
        settings.findViewById(R.id.area_container_rel).performClick();
        RecyclerView rooms = ShadowDialog.getLatestDialog().findViewById(R.id.icon_rv);
        // The room picker fills later. Two children means both rooms arrived before the second one
        // is tapped.
        await(() -> rooms.getChildCount() == 2);
        rooms.getChildAt(1).performClick();
        // The area label changes right away, before anything is sent to the server.
        assertEquals("车库", ((TextView) settings.findViewById(R.id.area_tv)).getText().toString());

        settings.findViewById(R.id.connect_container_rel).performClick();
        // Reconnecting from the settings screen ends with the connected status text.
        awaitText(settings, R.id.online_tv, settings.getString(R.string.connstus_connected));

        settings.findViewById(R.id.password_container_rel).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.old_pwd_et)).setText("admin");
        ((EditText) password.findViewById(R.id.new_pwd_et)).setText("abc123");
        // The old password typed here matches the camera's current one, admin, which the change
        // goes through with.
        password.findViewById(R.id.confirm_tv).performClick();
        await(settings::isFinishing); // the camera took the new password (819)
        assertEquals("abc123", living.password);
        // Result code 5 is the result the list handles below as an edit to save.
        assertEquals(5, shadowOf(settings).getResultCode());

        // the list saves the edit on the server and connects again with the new password
        shadowOf(list.get()).receiveResult(settingsIntent, 5, shadowOf(settings).getResultIntent());
        // Handling result 5, the list saves the name, room and password on the server and
        // reconnects. The wait ends once the listed device carries the new password.
        await(() -> "abc123".equals(device(LIVING).View_Password));
        awaitOnline(LIVING);
        // Reads the saved AppCamera record by DevUid. The name, the password and the chosen room's
        // id p2 must all have reached the server.
        JsonObject stored = server.store.first("AppCamera", "DevUid", LIVING);
        assertEquals("客厅东", stored.get("DevNickName").getAsString());
        assertEquals("abc123", stored.get("DevPwd").getAsString());
        assertEquals("p2", stored.get("ApplicationPlaceId").getAsString());
        assertEquals("客厅东", device(LIVING).NickName);
        // an edit the cloud never gets says so
        TestCloud.cloudOutOfReach();
        // Cleared so the toast checked below can only come from this failed save.
        ShadowToast.reset();
        // The same result is delivered again, now with the API base pointing at port 9.
        shadowOf(list.get()).receiveResult(settingsIntent, 5, shadowOf(settings).getResultIntent());
        // settle waits until OkHttp has no running or queued calls and idles the main looper, so
        // the failure handler has run before the toast is read.
        TestCloud.settle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Points the API base back at the test server before the list closes.
        TestCloud.cloudBack();
        close(list);
    }

    @Test
    public void pictureEventRecordTimeAndCruiseSettingsReachTheCamera() {
        CameraSettingActivity settings = openSettings();

        settings.findViewById(R.id.picture_container_rel).performClick();
        PictureSettingActivity picture = next(settings, PictureSettingActivity.class);
        awaitText(picture, R.id.state_tv, "自动");
        picture.findViewById(R.id.infrared_lamp_container_rel).performClick();
        // Item 1 turns the infrared lamp from 自动 to 常开, and the camera receives irLed 1.
        pick(1);
        awaitText(picture, R.id.state_tv, "常开");
        assertEquals(1, living.irLed);

        settings.findViewById(R.id.event_container_rel).performClick();
        EventSettingActivity event = next(settings, EventSettingActivity.class);
        awaitText(event, R.id.sensitivity_tv, "中"); // the camera's 50
        assertEquals("响铃并振动", ((TextView) event.findViewById(R.id.notice_tv)).getText().toString());
        event.findViewById(R.id.sensitivity_container_rel).performClick();
        // Item 3 is the top sensitivity, which the camera receives as 100.
        pick(3);
        awaitText(event, R.id.sensitivity_tv, "最高");
        assertEquals(100, living.motion);
        event.findViewById(R.id.vibrate_cb).performClick(); // motion detection off
        // Waited on because the change reaches the camera after the click returns.
        await(() -> living.motion == 0);

        settings.findViewById(R.id.videotape_container_rel).performClick();
        VideotapeSettingActivity record = next(settings, VideotapeSettingActivity.class);
        awaitText(record, R.id.record_tv, "不录像");
        record.findViewById(R.id.record_container_rel).performClick();
        // Item 1 is full-time recording, stored on the camera as recordType 1.
        pick(1);
        awaitText(record, R.id.record_tv, "全时录像");
        assertEquals(1, living.recordType);

        settings.findViewById(R.id.more_container_rel).performClick();
        MoreSettingActivity more = next(settings, MoreSettingActivity.class);
        // The time screen is started by the more-settings screen, so next() takes its intent from
        // more, not from settings.
        more.findViewById(R.id.time_container_rel).performClick();
        TimeSettingActivity time = next(more, TimeSettingActivity.class);
        awaitText(time, R.id.timezone_tv, "(GMT+08:00)北京、香港、台北、新加坡");
        awaitText(time, R.id.time_server_tv, "时间服务器一");
        time.findViewById(R.id.timezone_container_rel).performClick();
        // Item 21 of the time-zone list is expected to give GMT+09, so both the zone name and the
        // offset of 9 are checked.
        pick(21);
        await(() -> "GMT+09".equals(living.timeZone) && living.gmtDiff == 9);
        time.findViewById(R.id.time_container_rel).performClick();
        // Item 0 turns time sync off; it shows as 不同步 and is sent as ntpEnable 0.
        pick(0);
        awaitText(time, R.id.time_server_tv, "不同步");
        assertEquals(0, living.ntpEnable);

        more.findViewById(R.id.cruise_container_rel).performClick();
        CruiseSettingActivity cruise = next(more, CruiseSettingActivity.class);
        awaitText(cruise, R.id.speed_tv, "中");
        cruise.findViewById(R.id.speed_container_rel).performClick();
        // Item 2 is fast cruising, sent as cruiseSpeed 2.
        pick(2);
        awaitText(cruise, R.id.speed_tv, "快");
        assertEquals(2, living.cruiseSpeed);

        more.findViewById(R.id.back_iv).performClick();
        // The default of true makes the assertion fail unless the screen put need_reconnect as
        // false in its result. These changes need no reconnect.
        assertFalse(shadowOf(more).getResultIntent().getBooleanExtra("need_reconnect", true));
        close(list);
    }
}
