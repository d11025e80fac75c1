/*
 * Opens the lamp screen the way the app does, through the gateway screen's device dialog. It then
 * drives the hue picker, the brightness and saturation bars and the on/off switch, waiting each
 * time on the lamp's stored Rgb, Percent or State. Finally it replays an earlier protocol "62"
 * push, to check that the switch and the halo image follow the lamp's report and not just the
 * user's taps.
 */
package com.dalleren.zhihuichao;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalleren.zhihuichao.comet.message.Message;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalleren.zhihuichao.DeviceTests.stored;
import static com.dalleren.zhihuichao.PlaceTests.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Dimming and colouring a lamp; the lamp's report redraws its halo. */
@RunWith(RobolectricTestRunner.class)
public class DimmingLightsTest {

    @After
    public void tearDown() {
        DeviceTests.closeAll();
    }

    private static void release(SeekBar bar, int progress) {
        // setProgress alone is not enough here: the test then calls onStopTrackingTouch directly,
        // and the brightness value reaches the server only after that release (40 ends up in
        // Percent as "40").
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void hueBrightnessSaturationAndSwitch() throws Exception {
        MainApplication app = DeviceTests.start();
        JsonObject lamp = SceneTests.device("彩灯", 7, 1);
        String id = lamp.get("Id").getAsString();
        // opened from the device dialog of the lamp's gateway
        lamp.addProperty("ApplicationGatewayId", app.gatewayModels.get(0).Id);
        EditGatewayActivity gateway = DeviceTests.open(EditGatewayActivity.class, app.gatewayModels.get(0));
        // The tap is repeated on every poll until the dialog with its icon_rv list is showing.
        TestCloud.await(() -> {
            tap(gateway.findViewById(R.id.device_container_rel));
            return SceneTests.dialog() != null && SceneTests.dialog().findViewById(R.id.icon_rv) != null;
        });
        tap(DeviceTests.row(SceneTests.dialog().findViewById(R.id.icon_rv), 0));
        // The intent EditGatewayActivity started is the one used to open the lamp screen, so its
        // extras are the ones the real opener put in.
        DimmingLightsActivity screen = DeviceTests.open(DimmingLightsActivity.class, DeviceTests.next(gateway));

        View hue = screen.findViewById(R.id.color_picker_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up one third of the way across the picker and 1 px from its top. The
        // stored Rgb must then be filled and must differ from 00FF7D.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hue.getWidth() / 3f, 1, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, hue.getWidth() / 3f, 1, 0));
        TestCloud.await(() -> !"".equals(stored("ApplicationTerminal", id, "Rgb")));
        String picked = stored("ApplicationTerminal", id, "Rgb");
        assertNotEquals("00FF7D", picked);
        release(screen.findViewById(R.id.brightness_seekbar), 40);
        TestCloud.await(() -> "40".equals(stored("ApplicationTerminal", id, "Percent")));
        release(screen.findViewById(R.id.saturation_seekbar), 50);
        // Changing saturation alone must move Rgb away from the hue just picked.
        TestCloud.await(() -> !picked.equals(stored("ApplicationTerminal", id, "Rgb")));

        CheckBox onOff = screen.findViewById(R.id.switch_cb);
        // Two taps: State goes to "2", then back to "1", and the switch ends unchecked.
        tap(onOff);
        TestCloud.await(() -> "2".equals(stored("ApplicationTerminal", id, "State")));
        tap(onOff);
        TestCloud.await(() -> "1".equals(stored("ApplicationTerminal", id, "State")));
        assertFalse(onOff.isChecked());
        ImageView halo = screen.findViewById(R.id.light_iv1);
        Bitmap before = ((BitmapDrawable) halo.getDrawable()).getBitmap();
        // The second-to-last "62" push comes from the first tap (state "2"), since the last one
        // comes from the second tap. Replaying it must check the switch again and replace the
        // halo's bitmap with a different object.
        JsonObject turnedOn = PlaceTests.pushes("62").get(PlaceTests.pushes("62").size() - 2);
        DeviceTests.push(app.getGson().fromJson(turnedOn, Message.Content.class));
        assertTrue(onOff.isChecked());
        assertNotSame(before, ((BitmapDrawable) halo.getDrawable()).getBitmap());
    }
}
