/*
 * Tests the room screens against the test cloud. The first test walks AreaManagerActivity,
 * EditAreaActivity and SelectDeviceActivity in turn. It hands each activity result back by hand
 * with receiveResult, because Robolectric does not return results between activities. It checks
 * the server's stored records after every step. The second test hosts AreaFragment alone and
 * returns an edited TerminalModel to it. This checks that the device moves from its room's list to
 * the room it was edited into.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalleren.zhihuichao.fragment.AreaFragment;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dalleren.zhihuichao.DeviceTests.row;
import static com.dalleren.zhihuichao.DeviceTests.stored;
import static com.dalleren.zhihuichao.PlaceTests.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rooms: the list, adding and editing one, moving devices in and out, deleting, all on / off. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @After
    public void tearDown() {
        // Runs after every test, so nothing DeviceTests opened leaks into the next one.
        DeviceTests.closeAll();
    }

    /** Opens EditAreaActivity's top menu and picks its name item, then types the name. */
    private static void rename(EditAreaActivity edit, String name) {
        // Tapping the container opens a popup; its name item opens a dialog with a text field, and
        // confirming it applies the typed name.
        tap(edit.findViewById(R.id.area_container_rel));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.name_item_tv).performClick();
        ((EditText) SceneTests.dialog().findViewById(R.id.content_et)).setText(name);
        SceneTests.clickInDialog(R.id.confirm_tv);
    }

    @Test
    public void addEditFillAndDeleteRooms() throws Exception {
        DeviceTests.start();
        JsonObject lamp = SceneTests.device("吊灯", 10, 1);
        String lampId = lamp.get("Id").getAsString();
        SceneTests.load();
        AreaManagerActivity rooms = DeviceTests.open(AreaManagerActivity.class);
        RecyclerView list = rooms.findViewById(R.id.area_rv);
        // Only the default room exists at first; it refuses edits and deletion, but its on/off box
        // still switches its devices.
        TestCloud.await(() -> list.getAdapter().getItemCount() == 1);
        tap(row(list, 0));
        assertEquals("默认区域不可编辑", ShadowToast.getTextOfLatestToast());
        row(list, 0).performLongClick();
        assertEquals("默认区域不可删除", ShadowToast.getTextOfLatestToast());
        tap(row(list, 0).findViewById(R.id.area_onoff_cb));
        // The all-on switch reaches the server, and the lamp's stored State turns from 1 to 2.
        TestCloud.await(() -> "2".equals(stored("ApplicationTerminal", lampId, "State")));

        // a new room: a name cut to 16 units, then a device moved in and swiped back out
        tap(rooms.findViewById(R.id.iv_area_manager_add));
        Intent add = DeviceTests.next(rooms);
        EditAreaActivity edit = DeviceTests.open(EditAreaActivity.class, add);
        rename(edit, "一二三四五六七八九十");
        // Ten characters are typed and eight kept: each counts as two of the 16 units, so 10 × 2 =
        // 20 is cut to 8 × 2 = 16.
        assertEquals("一二三四五六七八", UserArea.text(edit, R.id.tv_name));
        tap(edit.findViewById(R.id.save_tv));
        // Saving creates the room on the server; only then does the device list show, and the room
        // can be looked up by its cut name.
        TestCloud.await(() -> edit.findViewById(R.id.device_rv).getVisibility() == View.VISIBLE);
        JsonObject room = DeviceTests.server.store.first("ApplicationPlace", "PlaceName", "一二三四五六七八");
        tap(edit.findViewById(R.id.iv_device_add));
        Intent pick = DeviceTests.next(edit);
        SelectDeviceActivity select = DeviceTests.open(SelectDeviceActivity.class, pick);
        SceneTests.idle(400);
        SceneTests.tile(select.findViewById(R.id.elv_device), "吊灯").performClick();
        tap(select.findViewById(R.id.confirm_tv));
        TestCloud.await(select::isFinishing);
        // The picker's result is handed to the editor by hand, the way Android would deliver it.
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), null);
        RecyclerView devices = edit.findViewById(R.id.device_rv);
        TestCloud.await(() -> devices.getAdapter().getItemCount() == 1);
        assertEquals(room.get("Id").getAsString(), stored("ApplicationTerminal", lampId, "ApplicationPlaceId"));
        row(devices, 0).findViewById(R.id.delete_btn).performClick();
        SceneTests.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> devices.getAdapter().getItemCount() == 0);
        // Swiping a device out of a room returns it to room1, the default room.
        assertEquals("room1", stored("ApplicationTerminal", lampId, "ApplicationPlaceId"));
        tap(edit.findViewById(R.id.back_iv));
        // Going back gives the rooms list the editor's result, and the list reloads to two rooms.
        shadowOf(rooms).receiveResult(add, shadowOf(edit).getResultCode(), null);
        TestCloud.await(() -> list.getAdapter().getItemCount() == 2);

        // edit it, then delete it
        tap(row(list, 1));
        EditAreaActivity rename = DeviceTests.open(EditAreaActivity.class, DeviceTests.next(rooms));
        rename(rename, "书房");
        tap(rename.findViewById(R.id.save_tv));
        TestCloud.await(rename::isFinishing);
        // room is the server's stored record itself, so the saved name shows in it without reading
        // it again.
        assertEquals("书房", room.get("PlaceName").getAsString());
        row(list, 1).performLongClick();
        SceneTests.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> list.getAdapter().getItemCount() == 1);
        assertNull(DeviceTests.server.store.get("ApplicationPlace", room.get("Id").getAsString()));
    }

    @Test
    public void aDeviceEditedIntoAnEmptyRoomIsListedThere() throws Exception {
        // The device sits in room1, and room2 exists only in the app's placeModels, never on the
        // server; it starts with no devices.
        MainApplication app = DeviceTests.start();
        SceneTests.device("吊灯", 10, 1);
        SceneTests.load();
        PlaceModel empty = new PlaceModel();
        empty.Id = "room2";
        empty.PlaceName = "卧室";
        app.placeModels.add(empty);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        AreaFragment fragment = new AreaFragment();
        // commitNow adds the fragment at once, so its view exists after a short idle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SceneTests.idle(100);
        SceneTests.tile(fragment.getView(), "吊灯").performLongClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        // The editor gets the TerminalModel in the args2 extra; the test changes its place and
        // returns it under the same key, as the editor would.
        TerminalModel moved = (TerminalModel) edit.getSerializableExtra("args2");
        moved.ApplicationPlaceId = "room2";
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("args2", moved));
        // The returned model is taken out of room1's list and appended to room2's, even though
        // room2 had no devices.
        assertTrue(app.placeModels.get(0).Terminal.isEmpty());
        assertEquals("吊灯", empty.Terminal.get(0).TerminalName);
    }
}
