/*
 * Checks SelectDeviceActivity's four modes, chosen by the int in args1: 1 for a room, 2 for scene
 * or linkage targets, 3 for a linkage trigger and 4 for a security zone. args2 lists the ids of
 * devices already chosen, and args3 names the room or zone. One store is seeded with devices of
 * several types in two rooms, plus a zone. The same records are used across all four modes, so a
 * later step sees what an earlier confirm changed.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dalleren.zhihuichao.SceneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device picker's modes: which devices each offers, and what its confirm does. */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {

    private static SelectDeviceActivity open(int type, String placeId, String... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDeviceActivity.class);
        intent.putExtra("args1", type);
        // args2 is always sent, empty when no ids are given; List.of throws on a null id.
        intent.putStringArrayListExtra("args2", new ArrayList<>(List.of(ids)));
        // args3 is only set when a room or zone is given; modes 2 and 3 pass null.
        if (placeId != null) {
            intent.putExtra("args3", placeId);
        }
        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class, intent).setup().get();
        // idle(400) gives the picker time to show its tiles before the test looks for them.
        idle(400);
        return activity;
    }

    private static View offered(Activity activity, String name) {
        // The result is null when no tile with that name is shown, which is how the tests check
        // that a device is left out.
        return tile(activity.findViewById(R.id.elv_device), name);
    }

    private static String id(JsonObject record) {
        return record.get("Id").getAsString();
    }

    @Test
    public void eachModeOffersItsDevicesAndConfirmsItsWay() throws Exception {
        MainApplication app = start();
        JsonObject sensor = device("门磁", 12, 1);
        JsonObject lamp = device("台灯", 10, 2);
        JsonObject music = device("背景音乐", 17, 3);
        JsonObject pairedLamp = device("多控灯", 10, 4);
        // LinkageTid marks this lamp as paired elsewhere, so target mode must leave it out.
        pairedLamp.addProperty("LinkageTid", "N5:1");
        JsonObject room2 = new JsonObject();
        room2.addProperty("Id", "room2");
        room2.addProperty("PlaceName", "卧室");
        server.store.add("ApplicationPlace", room2);
        JsonObject bedLamp = device("床头灯", 10, 6);
        bedLamp.addProperty("ApplicationPlaceId", "room2");
        // The panel and the bed lamp sit in room2, so room mode has devices to move into room1.
        JsonObject panel = device("情景面板", 0, 7);
        panel.addProperty("ApplicationPlaceId", "room2");
        JsonObject zone = new JsonObject();
        zone.addProperty("SecurityName", "一楼");
        // No Id is set on the zone, and id(zone) later reads the one the store gives it.
        server.store.add("AppSecurity", zone);
        load();
        // Adding the panel to app.scenePanels is what lets room mode offer it.
        app.scenePanels.add(model(panel));

        // 2, a scene's or linkage's targets: no sensors, no music, none already there, none paired elsewhere
        SelectDeviceActivity targets = open(2, null, id(lamp));
        assertNull(offered(targets, "门磁"));
        assertNull(offered(targets, "背景音乐"));
        assertNull(offered(targets, "台灯"));
        assertNull(offered(targets, "多控灯"));
        // Confirming with nothing picked gives a toast, and the picker stays open.
        targets.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请选择设备添加", ShadowToast.getTextOfLatestToast());
        assertFalse(targets.isFinishing());

        // 3, a linkage's trigger: sensors only, and just one
        device("门磁2", 12, 8);
        // A second sensor, loaded again, gives trigger mode two to choose from.
        load();
        SelectDeviceActivity trigger = open(3, null);
        assertNull(offered(trigger, "台灯"));
        offered(trigger, "门磁").performClick();
        offered(trigger, "门磁2").performClick();
        trigger.findViewById(R.id.confirm_tv).performClick();
        assertEquals("只能添加一个触发源设备", ShadowToast.getTextOfLatestToast());
        // Clicking 门磁2 again deselects it. One trigger remains, and it comes back in the result's
        // args1 list.
        offered(trigger, "门磁2").performClick();
        trigger.findViewById(R.id.confirm_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(trigger).getResultCode());
        assertEquals(1, ((List<?>) shadowOf(trigger).getResultIntent().getSerializableExtra("args1")).size());

        // 1, a room's devices: the music and the room's scene panel too; they move into the room
        SelectDeviceActivity room = open(1, "room1");
        assertNotNull(offered(room, "背景音乐"));
        offered(room, "床头灯").performClick();
        offered(room, "情景面板").performClick();
        // Confirming moves both picked devices into room1 on the server by setting their
        // ApplicationPlaceId.
        room.findViewById(R.id.confirm_tv).performClick();
        await(room::isFinishing);
        assertEquals("room1", bedLamp.get("ApplicationPlaceId").getAsString());
        assertEquals("room1", panel.get("ApplicationPlaceId").getAsString());

        // 4, a security zone's devices: those already in it aren't offered
        SelectDeviceActivity added = open(4, id(zone), id(sensor));
        assertNull(offered(added, "门磁"));
        offered(added, "门磁2").performClick();
        added.findViewById(R.id.confirm_tv).performClick();
        await(added::isFinishing);
        assertEquals(1, all("AppSecurityTerminal").size());
        assertEquals("门磁2", all("AppSecurityTerminal").get(0).get("Name").getAsString());
    }
}
