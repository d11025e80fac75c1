/*
 * Opens live view from a connected camera's row and checks one sequence of features in order.
 * Frames reach the Monitor, a horizontal fling pans the camera, and a snapshot and a recording are
 * written. Talk audio toggles on and off, and going back hands the list the last frame. Files are
 * looked up in per-camera folders under the external storage directory set by start().
 */
package com.dalleren.zhihuichao.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalleren.zhihuichao.R;
import com.solnovan.P2PCam264.LiveViewActivity;
import com.tutk.IOTC.CameraDevice;
import com.tutk.IOTC.Monitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    private static File[] files(String folder) {
        // listFiles returns null while the folder does not exist yet, so an empty array is
        // returned instead and the waits can compare lengths.
        File[] files = new File(Environment.getExternalStorageDirectory(), folder + "/" + LIVING).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void framesPtzSnapshotRecordAndAudio() throws Exception {
        camera(LIVING, "客厅", "admin");
        ActivityController<MyCameraActivity> list = openList();
        awaitOnline(LIVING);
        row(list.get(), 0).findViewById(R.id.snapshot_iv).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        LiveViewActivity live = controller.get();
        // keepFPS is a static field on Monitor, so it is zeroed here before waiting for it to
        // rise.
        Monitor.keepFPS = 0;
        await(() -> Monitor.keepFPS > 0); // frames reach the monitor

        // a fling from right to left turns the camera
        Monitor monitor = live.findViewById(R.id.monitor);
        // All four events share down time t; the pointer goes from x 300 to 50 at fixed y, a
        // 250-pixel stroke to the left within 30 ms.
        long t = SystemClock.uptimeMillis();
        monitor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        monitor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        monitor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 200, 0));
        monitor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 200, 0));
        // The camera's pan becomes positive once the turn command has been processed.
        await(() -> CameraDevice.find(LIVING).pan > 0);

        live.findViewById(R.id.snapshot_tv).performClick();
        // Both a single file and a non-zero length are awaited, since the file can exist before
        // its bytes are written.
        await(() -> files("Snapshot").length == 1 && files("Snapshot")[0].length() > 0);
        // The expected name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(files("Snapshot")[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

        live.findViewById(R.id.record_tv).performClick();
        long started = System.currentTimeMillis();
        // The recording is left running for over 1.5 seconds of wall-clock time before the second
        // click stops it.
        await(() -> System.currentTimeMillis() - started > 1500);
        live.findViewById(R.id.record_tv).performClick();
        File[] videos = files("solnovanRecord");
        assertEquals(1, videos.length);
        // ISO-8859-1 maps each byte to one char, so substring positions equal byte offsets.
        String mp4 = new String(Files.readAllBytes(videos[0].toPath()), "ISO-8859-1");
        // Bytes 4 to 7 of an MP4 file hold the first box type, ftyp. The moov and mp4v markers
        // show the movie header and an MPEG-4 video entry were written.
        assertEquals("ftyp", mp4.substring(4, 8));
        assertTrue(mp4.contains("moov") && mp4.contains("mp4v"));

        live.findViewById(R.id.audio_tv).performClick();
        await(() -> CameraDevice.find(LIVING).sendingAudio());
        live.findViewById(R.id.audio_tv).performClick();
        await(() -> !CameraDevice.find(LIVING).sendingAudio());

        // back to the list with the last frame as the row's picture
        live.findViewById(R.id.back_iv).performClick();
        ShadowActivity shadow = shadowOf(live);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(LIVING, shadow.getResultIntent().getStringExtra("dev_uid"));
        // Feeding the result to the list is what sets the row's Snapshot from the returned intent.
        shadowOf(list.get()).receiveResult(intent, Activity.RESULT_OK, shadow.getResultIntent());
        assertNotNull(device(LIVING).Snapshot);
        // Audio sending stays off after leaving live view.
        assertFalse(CameraDevice.find(LIVING).sendingAudio());
        close(list);
    }
}
