/*
 * Static helpers for place tests. hostDeviceTabs builds one DeviceFragment per room in
 * MainApplication.placeModels inside a bare FragmentActivity's ViewPager. tap and slowly wait out
 * NoFastClickUtil's 100 ms window. scan takes the scan intent an activity started, runs
 * ScanKitActivity on a generated QR picture and hands its result back. pushes reads the push queue
 * of DeviceTests.server. placeModels must be loaded, and DeviceTests.server set, before these
 * helpers are used.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalleren.zhihuichao.adapter.DeviceFragmentPagerAdapter;
import com.dalleren.zhihuichao.fragment.DeviceFragment;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the places area: the device tab hosted as HomeFragment hosts it, taps past the
 * fast-click guard, the scan kit's screen reading a QR picture, the pushes the gateways sent.
 */
final class PlaceTests {

    private PlaceTests() {
    }

    /** A device tab per loaded room in a pager, as HomeFragment builds them; the one of room index. */
    static DeviceFragment hostDeviceTabs(int index) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ViewPager pager = new ViewPager(host);
        // The pager needs a view id, because the fragment manager attaches its pages to that
        // container.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for (PlaceModel place : MainApplication.getInstance().placeModels) {
            // Each tab gets its position both as an index and as its string argument: the first
            // room gives 0 and "0".
            fragments.add(DeviceFragment.newInstance(titles.size(), String.valueOf(titles.size())));
            titles.add(place.PlaceName);
        }
        pager.setAdapter(new DeviceFragmentPagerAdapter(host.getSupportFragmentManager(), titles, fragments));
        // index must be below the number of loaded rooms, or fragments.get below throws.
        pager.setCurrentItem(index);
        SceneTests.idle(100);
        return (DeviceFragment) fragments.get(index);
    }

    /** Clicks as a user would, past the 100 ms fast-click guard. */
    static void tap(View view) {
        slowly();
        view.performClick();
        SceneTests.idle(0);
    }

    /** Lets the 100 ms of the fast-click guard pass. */
    static void slowly() {
        // Touching the guard and then sleeping 110 ms, 10 more than its 100 ms, leaves the next
        // click outside its window.
        NoFastClickUtil.isFastClick();
        try {
            Thread.sleep(110);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting a tap come too early.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the scan kit's screen that the activity started (ScanUtil.startScan) on a picture of a QR
     * code holding text, and hands its result back to the activity.
     */
    static void scan(Activity activity, String text) throws IOException {
        Intent scanIntent = DeviceTests.next(activity);
        ScanKitActivity scanner = Robolectric.buildActivity(ScanKitActivity.class, scanIntent).setup().get();
        // A temporary file, removed when the JVM exits, holds the QR image the scanner reads.
        File picture = File.createTempFile("qrcode", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            CodeUtils.createImage(text, 300, 300, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner starts its own picker; answering that picker with the picture's file Uri
        // lets it read the code and set its result.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The scanner's result code and intent go back to the activity under the original scan
        // intent.
        shadowOf(activity).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The contents of the pushes sent with this protocol, oldest first. */
    static List<JsonObject> pushes(String protocol) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : DeviceTests.server.push.queued("zhihuichao_u0")) {
            // Each queued message holds its content as a JSON string, which is parsed before its
            // protocol is compared.
            JsonObject content = JsonParser.parseString(message.get("content").getAsString()).getAsJsonObject();
            if (protocol.equals(content.get("protocol").getAsString())) {
                found.add(content);
            }
        }
        return found;
    }
}
