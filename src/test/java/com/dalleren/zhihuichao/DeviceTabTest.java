/*
 * Tests the per-room device tab with one row for each kind of device. Nine devices are seeded into
 * the store, and the tab is hosted for the first room. Then each row's switch, slider, key or tap
 * is used, and the test waits for the stored terminal state, the queued push, the IR or
 * air-conditioner record, or the row's state text. Further parts check control without the cloud,
 * the offline path that sends commands as local broadcasts, the RGB colour picker, and the screens
 * that row taps and long presses open. Each step reads rows by a fixed index, so the order of
 * creation matters.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalleren.zhihuichao.fragment.DeviceFragment;
import com.dalleren.zhihuichao.infrared.TelevisionActivity;
import com.dalleren.zhihuichao.model.ArcCodeModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.dalleren.zhihuichao.DeviceTests.row;
import static com.dalleren.zhihuichao.DeviceTests.stored;
import static com.dalleren.zhihuichao.DeviceTests.text;
import static com.dalleren.zhihuichao.PlaceTests.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The per-room device tab: each row's control, taps and long presses. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    @After
    public void tearDown() {
        // Runs after the test, even a failed one, so the hosted tab and app state don't leak.
        DeviceTests.closeAll();
    }

    @Test
    public void eachRowControlsItsDeviceAndFollowsTheReply() throws Exception {
        MainApplication app = DeviceTests.start();
        // Row indexes 0 to 8 used below follow the order in which these nine devices are created.
        JsonObject lamp = SceneTests.device("吊灯", 10, 1);
        JsonObject socket = SceneTests.device("插座", 13, 2);
        JsonObject curtain = SceneTests.device("窗帘", 16, 3);
        JsonObject tv = SceneTests.device("电视", 15, 4);
        tv.addProperty("DeviceType", 6);
        JsonObject air = SceneTests.device("空调", 15, 5);
        air.addProperty("DeviceType", 10);
        JsonObject music = SceneTests.device("背景音乐", 17, 6);
        JsonObject door = SceneTests.device("门锁", 18, 7);
        door.addProperty("NodeQrode", "LK17000001");
        JsonObject rgb = SceneTests.device("彩灯", 7, 8);
        SceneTests.device("公子小白", 19, 9);
        JsonObject appUser = new JsonObject();
        // Links user u0 to a lock record; get(0) relies on there being exactly one LockMainInfo at
        // this point.
        appUser.addProperty("LockMainInfoId", DeviceTests.server.store.all("LockMainInfo").get(0).get("Id").getAsString());
        appUser.addProperty("UserId", "u0");
        DeviceTests.server.store.add("LockAppUser", appUser);
        SceneTests.load();
        // Seeds the air conditioner's cached setting, so the row later shows this mode with 25
        // degrees when switched on.
        app.arcCodeModelMap.put(air.get("Id").getAsString(), app.getGson().fromJson(
                "{OnOff:'00',Mode:'02',Temper:'25'}", ArcCodeModel.class));
        DeviceFragment tab = PlaceTests.hostDeviceTabs(0);
        RecyclerView rows = (RecyclerView) tab.getView();

        tap(row(rows, 0).findViewById(R.id.switch_cb));
        // Switching the lamp on shows up as State "2" in the store and as the row's state text.
        TestCloud.await(() -> "2".equals(stored("ApplicationTerminal", lamp.get("Id").getAsString(), "State")));
        TestCloud.await(() -> "打开".equals(text(row(rows, 0), R.id.state_tv)));
        // The push of command type 62 carries the same state value.
        assertEquals("2", PlaceTests.pushes("62").get(0).get("state").getAsString());
        tap(row(rows, 1).findViewById(R.id.switch_cb));
        TestCloud.await(() -> "2".equals(stored("ApplicationTerminal", socket.get("Id").getAsString(), "State")));
        // two rows tapped before the first reply: each reply flips its own row
        tap(row(rows, 0).findViewById(R.id.switch_cb));
        tap(row(rows, 1).findViewById(R.id.switch_cb));
        TestCloud.settle();
        assertEquals("关闭", text(row(rows, 0), R.id.state_tv));
        assertEquals("关闭", text(row(rows, 1), R.id.state_tv));
        // the cloud out of reach: the row keeps its state
        TestCloud.cloudOutOfReach();
        tap(row(rows, 0).findViewById(R.id.switch_cb));
        TestCloud.settle();
        assertEquals("关闭", text(row(rows, 0), R.id.state_tv));
        TestCloud.cloudBack();
        tap(row(rows, 2).findViewById(R.id.close_cb));
        TestCloud.await(() -> "3".equals(stored("ApplicationTerminal", curtain.get("Id").getAsString(), "State")));
        // the RGB lamp's switch keeps its own brightness, not the curtain's
        SeekBar curtainBar = row(rows, 2).findViewById(R.id.percent_sb);
        curtainBar.setProgress(30);
        shadowOf(curtainBar).getOnSeekBarChangeListener().onStopTrackingTouch(curtainBar);
        // The percentage is stored as it was set, 30 in, "30" out.
        TestCloud.await(() -> "30".equals(stored("ApplicationTerminal", curtain.get("Id").getAsString(), "Percent")));
        tap(row(rows, 7).findViewById(R.id.switch_cb));
        TestCloud.await(() -> "亮度 100%".equals(text(row(rows, 7), R.id.state_tv)));
        tap(row(rows, 3).findViewById(R.id.switch_cb2));
        TestCloud.await(() -> DeviceTests.server.store.all("IrControl").size() == 1);
        // The TV's power key is recorded as one IrControl entry with IREnum "11".
        assertEquals("11", DeviceTests.server.store.all("IrControl").get(0).get("IREnum").getAsString());
        tap(row(rows, 4).findViewById(R.id.switch_cb1));
        TestCloud.await(() -> "制冷 25℃".equals(text(row(rows, 4), R.id.state_tv)));
        // Switching the air conditioner on stores OnOff "01" for this terminal.
        assertEquals("01", DeviceTests.server.store.first("AppArcCode", "Atid", air.get("Id").getAsString()).get("OnOff").getAsString());
        // "+" goes one up from the device's own setting
        app.arcCodeModelMap.get(air.get("Id").getAsString()).Temper = "20";
        tap(row(rows, 4).findViewById(R.id.add_cb));
        // Worked example: the device's own setting is 20, so "+" sends and shows 21, not 26 from
        // the seeded 25.
        TestCloud.await(() -> "制冷 21℃".equals(text(row(rows, 4), R.id.state_tv)));
        assertEquals("21", DeviceTests.server.store.first("AppArcCode", "Atid", air.get("Id").getAsString()).get("Temper").getAsString());
        tap(row(rows, 5).findViewById(R.id.switch_btn));
        TestCloud.await(() -> "0".equals(stored("ApplicationTerminal", music.get("Id").getAsString(), "State")));
        tap(row(rows, 6).findViewById(R.id.switch_btn));
        // The door lock's button only queues a push of type 92; no stored state is checked.
        TestCloud.await(() -> !PlaceTests.pushes("92").isEmpty());

        // offline, the lamp's command goes to the local sender as a broadcast
        app.onlineControl = false;
        tap(row(rows, 0).findViewById(R.id.switch_cb));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getStringExtra("data").contains("\"cmdType\":\"62\""));
        // and the air conditioner's "+" steps on from the temperature last sent
        tap(row(rows, 4).findViewById(R.id.add_cb));
        tap(row(rows, 4).findViewById(R.id.add_cb));
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Worked example: the last temperature sent was 21, so two taps send 22 and then 23, and
        // the last broadcast carries 23.
        assertTrue(sent.get(sent.size() - 1).getStringExtra("data").contains("\"sevenB\":\"23\""));
        // Restored so that the rest of the test controls through the cloud again.
        app.onlineControl = true;

        // the RGB lamp: its colour picker sends the colour at the brightness
        tap(row(rows, 7));
        SceneTests.idle(100);
        View picker = SceneTests.dialog().findViewById(R.id.colorPickerView);
        // A width above zero shows the dialog has been laid out, which the touch coordinates below
        // need.
        assertTrue(picker.getWidth() > 0);
        // the picker's first report (its start colour, or a touch that comes within the guard) sends nothing
        for (int i = 0; i < 2; i++) {
            PlaceTests.slowly();
            long now = SystemClock.uptimeMillis();
            // Both touches land at twice the picker's width, outside its bounds, at half its
            // height; only the second one is expected to store a colour.
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() * 2, picker.getHeight() / 2f, 0));
        }
        TestCloud.await(() -> "FF0000".equals(stored("ApplicationTerminal", rgb.get("Id").getAsString(), "Rgb")));

        // an IR device's row opens its remote, the robot's asks to provision it, a long press edits
        tap(row(rows, 3));
        Intent remote = DeviceTests.next(tab.getActivity());
        assertEquals(TelevisionActivity.class.getName(), remote.getComponent().getClassName());
        // Scrolling first makes sure row 8 is bound before it is looked up.
        rows.scrollToPosition(8);
        tap(row(rows, 8));
        SceneTests.clickInDialog(R.id.confirm_tv);
        Intent wifi = DeviceTests.next(tab.getActivity());
        assertEquals(WiFiConfigureActivity.class.getName(), wifi.getComponent().getClassName());
        // Confirming the robot's dialog opens the WiFi setup screen with 3 in args1.
        assertEquals(3, wifi.getIntExtra("args1", 0));
        row(rows, 8).performLongClick();
        Intent edit = DeviceTests.next(tab.getActivity());
        assertEquals(EditChildDeviceActivity.class.getName(), edit.getComponent().getClassName());
        // A long press opens the device settings screen, also with 3 in args1.
        assertEquals(3, edit.getIntExtra("args1", 0));
    }
}
