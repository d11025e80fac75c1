/*
 * Shared setup, lookups and waits for the camera tests. start() resets the server and the app's
 * application and rooms, camera() stores records for APP, and openList() opens the list for APP.
 * The remaining helpers find devices and rows and wait for asynchronous state. server is static
 * and reassigned by every start(), so start() must run before camera() or any server.store access.
 * All waits go through TestCloud.await, and device(uid) returns null until the list has loaded
 * that camera.
 */
package com.dalleren.zhihuichao.camera;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.TestCloud;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.google.gson.JsonObject;
import com.solnovan.P2PCam264.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * Camera-area test support: cameras stored for an application on the stand-in server (the UIDs
 * of stubs/data/cameras.csv), the camera list opened as SecurityFragment opens it, its rows.
 */
final class CameraTests {

    /**
     * APP is both the current application id and the AppId of every stored camera, so openList
     * shows exactly the cameras stored here.
     */
    static final String APP = "app1";
    /**
     * These UIDs are 20 characters long; AddCameraTest relies on a 19-character UID being refused.
     */
    static final String LIVING = "SNVCAM00000000000001";  // password admin, motion detection on
    static final String DOOR = "SNVCAM00000000000002";    // password 888888
    static final String GARAGE = "SNVCAM00000000000003";  // switched off
    static final String UNKNOWN = "SNVCAM00000000000099"; // not a camera

    static CloudServer server;

    private CameraTests() {
    }

    /** Starts the server, gives the app a current application with two rooms and an SD card without underscores in its path. */
    static CloudServer start() throws IOException {
        server = TestCloud.start();
        MainApplication app = MainApplication.getInstance();
        app.currentAppId = APP;
        // A fresh room list on every start means no rooms carry over from an earlier test; p2 is
        // the room the tests pick by clicking the second icon.
        app.placeModels = new ArrayList<>();
        app.placeModels.add(place("p1", "客厅", 1));
        app.placeModels.add(place("p2", "车库", 0));
        // A new temporary directory per start keeps earlier snapshots and recordings out of the
        // folders that LiveViewTest and PictureVideoTest count.
        File sd = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        return server;
    }

    private static PlaceModel place(String id, String name, int first) {
        PlaceModel place = new PlaceModel();
        place.Id = id;
        place.PlaceName = name;
        place.First = first;
        return place;
    }

    /** A camera stored for APP, as AppCameraAdd stores it. */
    static JsonObject camera(String uid, String name, String pwd) {
        JsonObject camera = new JsonObject();
        camera.addProperty("AppId", APP);
        JsonObject application = new JsonObject();
        application.addProperty("Id", APP);
        camera.add("ApplicationId", application);
        camera.addProperty("DevAccount", "admin");
        camera.addProperty("DevNickName", name);
        camera.addProperty("DevUid", uid);
        camera.addProperty("DevPwd", pwd);
        camera.addProperty("ViewPwd", pwd);
        camera.addProperty("EventNotification", 3);
        camera.addProperty("CameraChannel", "0");
        camera.addProperty("AskFormatSdcard", "0");
        // Every camera starts in room p1, so a test that moves it to p2 can tell the change was
        // stored.
        camera.addProperty("ApplicationPlaceId", "p1");
        return server.store.add("AppCamera", camera);
    }

    /** The camera list, opened with args1 = the application id. */
    static ActivityController<MyCameraActivity> openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCameraActivity.class);
        intent.putExtra("args1", APP);
        // setup() already creates, starts and resumes the list, so it begins loading cameras at
        // once; callers end it with close().
        return Robolectric.buildActivity(MyCameraActivity.class, intent).setup();
    }

    static DeviceInfo device(String uid) {
        // Linear search of the list's static DeviceList by exact UID, returning the first match or
        // null when none is loaded.
        for (DeviceInfo device : MyCameraActivity.DeviceList) {
            if (device.UID.equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /** Waits until the camera's row stops loading (the 929 reply) and is online. */
    static void awaitOnline(String uid) {
        // The null check comes first because the list may not have loaded the camera yet.
        TestCloud.await(() -> device(uid) != null && device(uid).Online && !device(uid).loading);
    }

    static void await(BooleanSupplier condition) {
        TestCloud.await(condition);
    }

    /** The row the list shows for this position. */
    static View row(MyCameraActivity activity, int position) {
        ListView list = activity.findViewById(com.dalleren.zhihuichao.R.id.camera_lv);
        // getView with a null convertView builds a new row from the adapter's current data, so the
        // row reflects state at call time even if the list view has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ends the screen as Android would, which disconnects its cameras. */
    static void close(ActivityController<?> controller) {
        // pause, stop and destroy run in the order Android ends an activity.
        controller.pause().stop().destroy();
    }
}
