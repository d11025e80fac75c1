/*
 * Tests the device settings screen, opened with a mode number followed by its arguments, in each
 * of its uses. These are editing a node itself, adding or editing one of its slots, saving an RF
 * sensor only with its alarm text, and the test buttons for each kind of device. The others are
 * multi-control binding of switches on one gateway, and a lock's unlock scene, sharing and door
 * screens. The helpers type into, pick from and confirm the dialogs a row opens, and wait for the
 * screen to finish after saving. Checks are made against the server store, the result intent and
 * the toasts.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalleren.zhihuichao.DeviceTests.*;
import static com.dalleren.zhihuichao.SceneTests.await;
import static com.dalleren.zhihuichao.SceneTests.load;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device settings screen (EditChildDeviceActivity) in each of its modes. */
@RunWith(RobolectricTestRunner.class)
public class EditChildDeviceTest {

    @After
    public void close() {
        // Clears the state left by each test so the next one starts fresh.
        closeAll();
    }

    private static EditChildDeviceActivity settings(JsonObject terminal) {
        // Opens the screen in mode 3 for an existing terminal, passing its model and its slot
        // number No.
        TerminalModel model = SceneTests.model(terminal);
        return open(EditChildDeviceActivity.class, 3, model, model.No);
    }

    /** Types into the name (or alarm) dialog the row opened, and confirms. */
    private static void type(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        // The name and alarm dialogs share the same content and confirm ids, so one helper serves
        // both.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        dialog.findViewById(R.id.confirm_tv).performClick();
    }

    /** Picks an entry of the icon or room dialog the view opened. */
    private static void pick(Activity screen, int view, int position) {
        screen.findViewById(view).performClick();
        // The icon and room dialogs both list their entries in icon_rv; position counts from 0.
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.icon_rv), position).performClick();
    }

    private static void save(Activity screen) throws InterruptedException {
        Thread.sleep(150); // the save button ignores a second tap within 100 ms
        screen.findViewById(R.id.save_tv).performClick();
        // Saving finishes the screen only after the store has been written, so the wait comes
        // before any check.
        await(screen::isFinishing);
    }

    private static String id(JsonObject record) {
        // Every store record is looked up by its string Id.
        return record.get("Id").getAsString();
    }

    @Test
    public void aNodeIsRenamedMovedAndReIconedAndItsSlotsAreAddedAndEdited() throws Exception {
        start();
        JsonObject bedroom = new JsonObject();
        bedroom.addProperty("Id", "room2");
        bedroom.addProperty("ApplicationId", "home1");
        bedroom.addProperty("PlaceName", "卧室");
        // This second room of home1 is the one that pick position 1 selects below.
        server.store.add("ApplicationPlace", bedroom);
        JsonObject node = node("开关", 10, "NA", 2);
        JsonObject first = terminal(node, "顶灯", 1);
        load();

        // Mode 1 with slot -1 edits the node itself, so the test buttons are hidden.
        EditChildDeviceActivity self = open(EditChildDeviceActivity.class, 1, model(node), -1);
        assertEquals(View.GONE, self.findViewById(R.id.open_tv).getVisibility());
        type(self, R.id.name_container_rel, "客厅开关");
        pick(self, R.id.area_container_rel, 1);
        assertEquals("卧室", text(self.getWindow().getDecorView(), R.id.area_tv));
        pick(self, R.id.iv_device_icon, 5);
        save(self);
        assertEquals("客厅开关", stored("ApplicationNode", id(node), "NodeName"));
        assertEquals("room2", stored("ApplicationNode", id(node), "ApplicationPlaceId"));
        // The icon picked at position 5 is stored as Picture "5".
        assertEquals("5", stored("ApplicationNode", id(node), "Picture"));
        // The result carries the renamed node model in args1 for the calling screen.
        assertEquals("客厅开关", ((NodeModel) shadowOf(self).getResultIntent().getSerializableExtra("args1")).NodeName);

        // the empty slot 2 of the node screen is added, the light in slot 1 renamed
        EditDeviceActivity nodeScreen = open(EditDeviceActivity.class, 1, model(node));
        RecyclerView slots = nodeScreen.findViewById(R.id.device_rv);
        row(slots, 1).findViewById(R.id.content_container_rel).performClick();
        Intent slot = next(nodeScreen);
        // The screen is started from the slot's own intent, as the node screen would start it.
        EditChildDeviceActivity added = open(EditChildDeviceActivity.class, slot);
        save(added);
        // Adding a slot returns 1 in args1, while editing one below returns 2.
        assertEquals(1, shadowOf(added).getResultIntent().getIntExtra("args1", 0));
        // The result goes back to the node screen through the same intent, as onActivityResult
        // would receive it.
        shadowOf(nodeScreen).receiveResult(slot, Activity.RESULT_OK, shadowOf(added).getResultIntent());
        JsonObject second = server.store.where("ApplicationTerminal", "No", "2").get(0);
        // A slot saved without a name gets the node's name plus its number, "客厅开关-2".
        assertEquals("客厅开关-2", second.get("TerminalName").getAsString());
        assertEquals(View.GONE, row(slots, 1).findViewById(R.id.setting_tv).getVisibility());

        EditChildDeviceActivity edited = settings(first);
        type(edited, R.id.name_container_rel, "吊灯");
        save(edited);
        assertEquals(2, shadowOf(edited).getResultIntent().getIntExtra("args1", 0));
        assertEquals("吊灯", stored("ApplicationTerminal", id(first), "TerminalName"));

        // an RF sensor is saved only with its alarm text
        NodeModel rf = model(node("报警器", 12, "NR", 0));
        EditChildDeviceActivity sensor = open(EditChildDeviceActivity.class, 2, rf, 1);
        // Waits past the save button's 100 ms guard before the first tap.
        Thread.sleep(150);
        sensor.findViewById(R.id.save_tv).performClick();
        // Without alarm text, the save stops at a toast and the screen stays open.
        assertEquals("请填写报警信息", ShadowToast.getTextOfLatestToast());
        type(sensor, R.id.alarm_container_rel, "门被打开了");
        save(sensor);
        assertEquals("门被打开了", server.store.where("ApplicationTerminal", "NodeQrode", "NR").get(0).get("Info").getAsString());

        // a switch's slot being added isn't linked yet, and can't be linked before it is saved
        EditChildDeviceActivity unsaved = open(EditChildDeviceActivity.class, 2, model(node("开关", 10, "NT", 2)), 2);
        assertEquals("(未绑定)", ((TextView) unsaved.findViewById(R.id.linkage_tv)).getText().toString());
        unsaved.findViewById(R.id.linkage_device_rel).performClick();
        // The linkage row is refused with a toast while the slot has no record in the store.
        assertEquals("请确定该设备已经保存到了服务器中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTestButtonsControlEachKindOfDevice() throws Exception {
        start();
        JsonObject lamp = terminal(node("开关", 10, "NA", 1), "顶灯", 1);
        JsonObject socket = terminal(node("插座", 13, "NS", 1), "插座", 1);
        JsonObject curtain = terminal(node("窗帘", 16, "NC", 1), "窗帘", 1);
        JsonObject hub = node("红外宝", 15, "NI", 2);
        JsonObject tv = terminal(hub, "电视", 1);
        tv.addProperty("DeviceType", 6);
        JsonObject air = terminal(hub, "空调", 2);
        air.addProperty("DeviceType", 10);

        EditChildDeviceActivity screen = settings(lamp);
        screen.findViewById(R.id.open_tv).performClick();
        // Open stores State "2" and close stores "1"; the curtain's close below stores "3".
        await(() -> "2".equals(stored("ApplicationTerminal", id(lamp), "State")));
        screen.findViewById(R.id.close_tv).performClick();
        await(() -> "1".equals(stored("ApplicationTerminal", id(lamp), "State")));
        settings(socket).findViewById(R.id.open_tv).performClick();
        await(() -> "2".equals(stored("ApplicationTerminal", id(socket), "State")));
        EditChildDeviceActivity curtains = settings(curtain);
        // Only the curtain shows a pause button.
        assertEquals(View.VISIBLE, curtains.findViewById(R.id.pause_tv).getVisibility());
        curtains.findViewById(R.id.close_tv).performClick();
        await(() -> "3".equals(stored("ApplicationTerminal", id(curtain), "State")));

        Thread.sleep(150); // IR keys ignore a second tap within 100 ms
        settings(tv).findViewById(R.id.open_tv).performClick();
        await(() -> !server.store.all("IrControl").isEmpty());
        JsonObject key = server.store.all("IrControl").get(0);
        assertEquals("11", key.get("IREnum").getAsString());
        // The TV's open key records IREnum "11" with KeyFlag "1".
        assertEquals("1", key.get("KeyFlag").getAsString());
        Thread.sleep(150);
        settings(air).findViewById(R.id.close_tv).performClick();
        await(() -> !server.store.all("AppArcCode").isEmpty());
        assertEquals("00", server.store.all("AppArcCode").get(0).get("OnOff").getAsString());
        // The air conditioner's close writes an AppArcCode with OnOff "00" for this terminal's Id.
        assertEquals(id(air), server.store.all("AppArcCode").get(0).get("Atid").getAsString());

        // a voice panel's unsaved remote: a TV can be tried before saving, a custom remote can't
        NodeModel panel = model(node("语音面板", 35, "NV", 3));
        // Mode 4 with type 11 is a custom remote that isn't saved yet, so its open button is
        // hidden.
        EditChildDeviceActivity custom = open(EditChildDeviceActivity.class, 4, panel, 4, null, 11, "unknown&unknown");
        assertEquals(View.GONE, custom.findViewById(R.id.open_tv).getVisibility());
        EditChildDeviceActivity newTv = open(EditChildDeviceActivity.class, 4, panel, 4, null, 6, "海信&HZ55E3D");
        Thread.sleep(150);
        newTv.findViewById(R.id.open_tv).performClick();
        await(() -> server.store.all("IrControl").size() == 2);
        // For an unsaved TV, the part after & is sent as Model, with the panel's code as
        // NodeQrCode.
        assertEquals("HZ55E3D", server.store.all("IrControl").get(1).get("Model").getAsString());
        assertEquals("NV", server.store.all("IrControl").get(1).get("NodeQrCode").getAsString());
    }

    @Test
    public void switchesOnTheSameGatewayAreBoundForMultiControlAndTheMasterIsStarred() throws Exception {
        start();
        JsonObject a = node("开关A", 10, "NA", 1);
        JsonObject b = node("开关B", 9, "NB", 1);
        JsonObject hall = terminal(a, "门厅灯", 1);
        JsonObject stairs = terminal(b, "楼梯灯", 1);
        // This switch is series 29, unlike A and B, so it must not be offered.
        terminal(node("开关C", 29, "NC", 1), "筒灯", 1); // another family of switches
        terminal(node("插座", 13, "NS", 1), "插座", 1);
        JsonObject elsewhere = terminal(node("开关D", 10, "ND", 1), "车库灯", 1);
        // D is the same series as A but sits on gateway gw2, so it is left out as well.
        elsewhere.addProperty("ApplicationGatewayId", "gw2");
        load();

        // opened from the node screen, so only the node's gateway counts
        EditChildDeviceActivity master = open(EditChildDeviceActivity.class, 2, model(a), 1, SceneTests.model(hall));
        assertEquals("(未绑定)", text(master.getWindow().getDecorView(), R.id.linkage_tv));
        master.findViewById(R.id.linkage_device_rel).performClick();
        RecyclerView offered = ShadowDialog.getLatestDialog().findViewById(R.id.scene_panel_rv);
        // Two entries are offered; C, the socket and D are all excluded, and the stairs light is
        // at row 1, labelled with its room.
        assertEquals(2, offered.getAdapter().getItemCount());
        assertEquals("楼梯灯(客厅)", text(row(offered, 1), R.id.tv_name));
        row(offered, 1).performClick();
        await(() -> "设备绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NA:1", stored("ApplicationTerminal", id(stairs), "LinkageTid"));
        // Binding writes the master's code and slot, "NA:1", to both the member and the master.
        assertEquals("NA:1", stored("ApplicationTerminal", id(hall), "LinkageTid"));

        // Reloads so the member screen sees the stored LinkageTid.
        load();
        EditChildDeviceActivity member = open(EditChildDeviceActivity.class, 2, model(b), 1,
                SceneTests.model(server.store.get("ApplicationTerminal", id(stairs))));
        // The member shows which terminal bound it, by name and room.
        assertEquals("已被 门厅灯(客厅) 绑定", text(member.getWindow().getDecorView(), R.id.linkage_tv));
        member.findViewById(R.id.linkage_device_rel).performClick();
        RecyclerView group = ShadowDialog.getLatestDialog().findViewById(R.id.scene_panel_rv);
        ImageView star = row(group, 0).findViewById(R.id.select_iv);
        assertEquals("门厅灯(客厅)", text(row(group, 0), R.id.tv_name));
        assertEquals(View.VISIBLE, star.getVisibility());
        // The master is listed first and is marked with the star drawable.
        assertEquals(R.mipmap.list_icon_star, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLockGetsItsUnlockSceneIsSharedAndOpensTheDoorLockScreens() throws Exception {
        MainApplication app = start();
        JsonObject lock = terminal(node("门锁", 17, "LK17000001", 1), "入户门", 1);
        lock.addProperty("Qrode", "GW2019A0017");
        JsonObject home = SceneTests.scene("回家", 0);
        // The scene is added to the app's cached list, which the unlock dialog offers.
        app.sceneModels.add(app.getGson().fromJson(home, SceneModel.class));
        // Two users are made members of home1, so the share dialog has someone to offer besides
        // the signed-in user.
        for (String[] member : new String[][]{{"u0", "我"}, {"u1", "Alice"}}) {
            JsonObject user = new JsonObject();
            user.addProperty("Id", member[0]);
            user.addProperty("nick", member[1]);
            server.store.add("User", user);
            JsonObject membership = new JsonObject();
            membership.addProperty("ApplicationId", "home1");
            membership.addProperty("UserId", member[0]);
            server.store.add("ApplicationUser", membership);
        }
        UserArea.signIn(server.store.get("User", "u0"));
        EditChildDeviceActivity screen = settings(lock);
        String lockId = server.store.all("LockMainInfo").get(0).get("Id").getAsString();
        TextView unlock = screen.findViewById(R.id.unlock_relation_tv);

        screen.findViewById(R.id.unlock_scene_rel).performClick();
        // The wait covers the dialog filling its list after it opens.
        await(() -> ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.scene_panel_rv)).getAdapter().getItemCount() == 1);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.scene_panel_rv), 0).performClick();
        await(() -> "回家".equals(unlock.getText().toString()));
        JsonObject action = server.store.all("LockAction").get(0);
        assertEquals(lockId, action.get("LockId").getAsString());
        // Choosing a scene stores a LockAction on this lock with Action "0".
        assertEquals("0", action.get("Action").getAsString());

        screen.findViewById(R.id.share_container_rel).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView members = share.findViewById(R.id.scene_panel_rv);
        assertEquals(1, members.getAdapter().getItemCount()); // not the signed-in user
        row(members, 0).performClick();
        // the cloud out of reach: the failure is shown
        TestCloud.cloudOutOfReach();
        share.findViewById(R.id.confirm_tv).performClick();
        TestCloud.settle();
        // Only the success toast is ruled out; the exact failure text is not checked.
        assertNotEquals("分享成功", ShadowToast.getTextOfLatestToast());
        TestCloud.cloudBack();
        share.findViewById(R.id.confirm_tv).performClick();
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The share stores a LockAppUser for the picked member, u1.
        assertEquals("u1", server.store.all("LockAppUser").get(0).get("UserId").getAsString());

        // Each row id is paired by index with the screen it should open; each screen gets the
        // lock's Id in args1.
        int[] rows = {R.id.users_list_rel, R.id.door_record_rel, R.id.alarm_record_rel};
        Class<?>[] screens = {DoorUserActivity.class, DoorRecordActivity.class, DoorAlarmRecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent opened = next(screen);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(lockId, opened.getStringExtra("args1"));
        }
        screen.findViewById(R.id.about_door_rel).performClick();
        Intent about = next(screen);
        // The about screen gets the lock's Qrode in args2 and its node code in args3.
        assertEquals("GW2019A0017", about.getStringExtra("args2"));
        assertEquals("LK17000001", about.getStringExtra("args3"));
        screen.findViewById(R.id.activity_doorvoice_rv).performClick();
        assertEquals(SettingDoorVoiceActivity.class.getName(), next(screen).getComponent().getClassName());

        // unticking the scene takes it off the lock
        screen.findViewById(R.id.unlock_scene_rel).performClick();
        // Tapping the already ticked scene unticks it.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.scene_panel_rv), 0).performClick();
        await(() -> unlock.getText().toString().isEmpty());
        assertTrue(server.store.all("LockAction").isEmpty());
    }
}
