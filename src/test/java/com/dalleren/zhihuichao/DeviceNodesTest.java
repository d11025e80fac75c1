/*
 * Tests the device list and the node screens it opens, all against the server store set up by
 * DeviceTests. Nodes and their terminals are seeded with node and terminal. Each screen is opened
 * with open and a mode number, and each started activity is taken with next. Results are checked
 * in the store through stored or server.store, in the row views through text and row, and in the
 * toasts. The private helpers are shared by the node screens. One helper checks that deleting a
 * node while the cloud is out of reach keeps the screen open. Another builds an IR hub with two
 * children, and a third picks an item of the add dialog.
 */
package com.dalleren.zhihuichao;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.infrared.InfraredActivity;
import com.dalleren.zhihuichao.infrared.RadioFrequencyActivity;
import com.dalleren.zhihuichao.infrared.SelectBrandActivity;
import com.dalleren.zhihuichao.infrared.VoiceInfraredActivity;
import com.dalleren.zhihuichao.model.NodeModel;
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
import static com.dalleren.zhihuichao.SceneTests.idle;
import static com.dalleren.zhihuichao.SceneTests.tile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device list and the node screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNodesTest {

    @After
    public void close() {
        // Clears the state left by each test so the next start begins fresh.
        closeAll();
    }

    @Test
    public void deviceListGroupsNodesBindsOneAndSwitchesAVoicePanelsMode() throws Exception {
        start();
        node("开关A", 10, "NA", 3);
        JsonObject hub = node("红外宝", 15, "NI", 0);
        // IsNet 0 and an empty Picture make the hub an unbound node with no chosen picture.
        hub.addProperty("IsNet", 0);
        hub.addProperty("Picture", "");
        node("开关B", 10, "NB", 3);
        JsonObject panel = node("语音面板", 35, "NV", 0);
        // An empty Mode means the panel has no mode yet, so tapping it later offers the mode
        // dialog.
        panel.addProperty("Mode", "");

        DeviceListActivity list = open(DeviceListActivity.class, 2);
        ExpandableListView groups = list.findViewById(R.id.elv_device);
        // Four nodes are expected in three groups; the two switches share series 10 and land
        // together.
        await(() -> groups.getExpandableListAdapter().getGroupCount() == 3);
        // Every group is expanded so each node's tile is laid out and tile can find it by name.
        for (int i = 0; i < 3; i++) {
            groups.expandGroup(i);
        }
        idle(100);
        View switchB = tile(groups, "开关B");
        assertNotNull(switchB);
        // an unbound node shows the grey icon of its series' default picture
        TextView hubName = (TextView) tile(groups, "红外宝").findViewById(R.id.name_tv);
        // Index 1 of getCompoundDrawables is the top drawable, where the tile shows its icon.
        assertEquals(AppConfig.deviceIcons1[29], shadowOf(hubName.getCompoundDrawables()[1]).getCreatedFromResId());

        // the cloud out of reach: the node isn't taken for bound
        TestCloud.cloudOutOfReach();
        tile(groups, "红外宝").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        TestCloud.settle();
        // Only the success toast is ruled out; the exact failure text is not checked.
        assertNotEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        TestCloud.cloudBack();
        tile(groups, "红外宝").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once bound, the stored node carries IsNet "1".
        assertEquals("1", stored("ApplicationNode", hub.get("Id").getAsString(), "IsNet"));

        tile(groups, "语音面板").performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // This selects the second entry of the single-choice list, and the positive button then
        // applies it.
        modes.getListView().performItemClick(null, 1, 1);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The wait uses peek, which does not consume the started intent, so next(list) can still
        // take it below.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("curtain", stored("ApplicationNode", panel.get("Id").getAsString(), "Mode"));
        Intent voice = next(list);
        assertEquals(VoiceInfraredActivity.class.getName(), voice.getComponent().getClassName());
        // The started screen receives the node model in args2 with the new Mode already set.
        assertEquals("curtain", ((NodeModel) voice.getSerializableExtra("args2")).Mode);
    }

    @Test
    public void editingANodeListsItsSlotsDeletesOneWithItsLastPartnerAndDeletesNodesTheirWay() throws Exception {
        start();
        JsonObject a = node("开关A", 10, "NA", 3);
        terminal(a, "A-1", 1);
        JsonObject a2 = terminal(a, "A-2", 2);
        JsonObject b1 = terminal(node("开关B", 10, "NB", 1), "B-1", 1);
        // A-2 and B-1 form a linkage group of two, so B-1 is A-2's only partner.
        a2.addProperty("LinkageTid", "NB:1");
        b1.addProperty("LinkageTid", "NB:1");
        SceneTests.load();

        EditDeviceActivity edit = open(EditDeviceActivity.class, 1, model(a));
        RecyclerView slots = edit.findViewById(R.id.device_rv);
        // Three rows for two terminals: the third slot is empty and is named after the node with
        // its number, "开关A-3".
        assertEquals(3, slots.getAdapter().getItemCount());
        assertEquals("开关A-3", text(row(slots, 2), R.id.name_tv));
        // In mode 1 the delete button stays hidden; the manager's mode 2 used below shows it.
        assertEquals(View.GONE, edit.findViewById(R.id.delete_tv).getVisibility());
        row(slots, 2).findViewById(R.id.content_container_rel).performClick();
        Intent slot = next(edit);
        assertEquals(2, slot.getIntExtra("args1", 0));
        // The empty slot's row passes 2 in args1 and 3 in args3.
        assertEquals(3, slot.getIntExtra("args3", 0));
        edit.findViewById(R.id.device_container_rel).performClick();
        assertEquals(1, next(edit).getIntExtra("args1", 0));

        row(slots, 1).findViewById(R.id.delete_btn).performClick();
        // Deleting A-2 leaves B-1 without a partner, so its LinkageTid is cleared to an empty
        // string.
        await(() -> "".equals(stored("ApplicationTerminal", b1.get("Id").getAsString(), "LinkageTid")));
        assertNull(server.store.get("ApplicationTerminal", a2.get("Id").getAsString()));
        // The deleted slot stays listed as an empty slot under its default name.
        await(() -> text(row(slots, 1), R.id.name_tv).equals("开关A-2"));
        edit.findViewById(R.id.back_iv).performClick();
        assertTrue(edit.isFinishing());
        // The result says args2 false and carries the node model in args1.
        assertFalse(shadowOf(edit).getResultIntent().getBooleanExtra("args2", true));
        assertEquals(a.get("Id").getAsString(), ((NodeModel) shadowOf(edit).getResultIntent().getSerializableExtra("args1")).Id);

        // from the device manager: a door lock leaves through DoorUserDel, series 29 is deleted, others are unbound
        JsonObject lock = node("门锁", 18, "LK17000001", 1);
        JsonObject panel = node("面板", 29, "NP", 1);
        // The first open of the switch has to fail without the cloud before the loop deletes it
        // online.
        deleteFailsWithoutTheCloud(open(EditDeviceActivity.class, 2, model(a)));
        for (JsonObject n : new JsonObject[]{a, lock, panel}) {
            EditDeviceActivity manager = open(EditDeviceActivity.class, 2, model(n));
            manager.findViewById(R.id.delete_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
            await(manager::isFinishing);
            // Each of the three kinds of node takes its own path, yet all must end with the node
            // record gone.
            assertNull(server.store.get("ApplicationNode", n.get("Id").getAsString()));
        }
        // Deleting switch A also removes its remaining terminal A-1.
        assertTrue(server.store.where("ApplicationTerminal", "NodeQrode", "NA").isEmpty());
    }

    /** With the cloud out of reach, deleting the node keeps its screen open. */
    private static void deleteFailsWithoutTheCloud(android.app.Activity screen) {
        // The cloud is restored before returning, so the caller continues online.
        TestCloud.cloudOutOfReach();
        screen.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        TestCloud.settle();
        assertFalse(screen.isFinishing());
        TestCloud.cloudBack();
    }

    /** The IR hub's children: a TV in slot 1, an air conditioner in slot 2. */
    private static JsonObject irHub() {
        JsonObject hub = node("红外宝", 15, "NI", 2);
        // Children are told apart by DeviceType, which decides the screen opened for them later.
        terminal(hub, "电视", 1).addProperty("DeviceType", 6);
        terminal(hub, "空调", 2).addProperty("DeviceType", 10);
        return hub;
    }

    /** Picks an item of the add dialog (infrared_type or voice_type) and returns what it opened. */
    private static Intent add(android.app.Activity screen, int position) {
        screen.findViewById(R.id.add_iv).performClick();
        // The infrared and voice add dialogs share this list id, so one helper serves both.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.infrared_listview);
        // Picks the item at the given position directly, with no view, the same as a tap on that
        // row.
        types.performItemClick(null, position, position);
        return next(screen);
    }

    @Test
    public void anIrHubEditsDeletesAndAddsItsChildrenAndIsDeleted() throws Exception {
        start();
        JsonObject hub = irHub();
        InfraredActivity screen = open(InfraredActivity.class, 2, model(hub));
        RecyclerView children = screen.findViewById(R.id.device_rv);
        assertEquals("空调", text(row(children, 1), R.id.name_tv));
        row(children, 1).findViewById(R.id.content_container_rel).performClick();
        Intent child = next(screen);
        // Tapping a child passes 2 in args1 and the child's model in args4, which the name check
        // confirms.
        assertEquals(2, child.getIntExtra("args1", 0));
        assertEquals("空调", ((TerminalModel) child.getSerializableExtra("args4")).TerminalName);
        screen.findViewById(R.id.device_container_rel).performClick();
        // The device header row passes 1 in args1.
        assertEquals(1, next(screen).getIntExtra("args1", 0));

        // In this dialog, positions 3 and 4 open the brand picker with 6 and 10 in args1.
        Intent tv = add(screen, 3);
        assertEquals(SelectBrandActivity.class.getName(), tv.getComponent().getClassName());
        assertEquals(6, tv.getIntExtra("args1", 0));
        assertEquals(10, add(screen, 4).getIntExtra("args1", 0));
        // Position 5 passes 4, 11 and 3 in args1, args5 and args3 instead.
        Intent custom = add(screen, 5);
        assertEquals(4, custom.getIntExtra("args1", 0));
        assertEquals(11, custom.getIntExtra("args5", 0));
        assertEquals(3, custom.getIntExtra("args3", 0));

        row(children, 1).findViewById(R.id.delete_btn).performClick(); // the air conditioner, an IR device
        await(() -> children.getAdapter().getItemCount() == 1);
        row(children, 0).findViewById(R.id.delete_btn).performClick();
        await(() -> children.getAdapter().getItemCount() == 0);
        // Once both children are deleted, no terminal with the hub's code is left.
        assertTrue(server.store.where("ApplicationTerminal", "NodeQrode", "NI").isEmpty());

        deleteFailsWithoutTheCloud(screen);
        screen.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        await(screen::isFinishing);
        // The hub was the only node in this test, so the node table ends up empty.
        assertTrue(server.store.all("ApplicationNode").isEmpty());
    }

    @Test
    public void anRfNodePairsASensorSavesItOnLeavingAndDeletesChildrenAndItself() throws Exception {
        start();
        JsonObject rf = node("报警器", 12, "NR", 1);
        JsonObject door = terminal(rf, "门磁", 1);
        SceneTests.load();
        RadioFrequencyActivity screen = open(RadioFrequencyActivity.class, 2, model(rf));
        RecyclerView sensors = screen.findViewById(R.id.device_rv);
        screen.findViewById(R.id.add_iv).performClick();
        // Tapping add shows a countdown dialog that stays open while pairing waits for the node.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the 20 s countdown
        // Pairing sends a push to the user's channel, and the test answers the latest queued push.
        await(() -> !server.push.queued("zhihuichao_u0").isEmpty());
        pushLast("69");
        await(() -> server.push.queued("zhihuichao_u0").size() == 2);
        // The second reply ends pairing: the dialog closes and the new sensor is listed as a new
        // row.
        pushLast("70");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, sensors.getAdapter().getItemCount());
        assertEquals("报警器-2", text(row(sensors, 1), R.id.name_tv));

        screen.findViewById(R.id.back_iv).performClick();
        // Leaving with an unsaved sensor asks first; save and exit writes it before finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_exit_tv).performClick();
        await(screen::isFinishing);
        JsonObject found = server.store.where("ApplicationTerminal", "NodeQrode", "NR").get(1);
        // The paired sensor is stored as the node's second terminal, with No "2" and its default
        // name.
        assertEquals("2", found.get("No").getAsString());
        assertEquals("报警器-2", found.get("TerminalName").getAsString());

        RadioFrequencyActivity again = open(RadioFrequencyActivity.class, 2, model(rf));
        RecyclerView rows = again.findViewById(R.id.device_rv);
        row(rows, 0).findViewById(R.id.delete_btn).performClick();
        // This reopened screen starts from the store, so the saved sensor and the door sensor are
        // both listed.
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertNull(server.store.get("ApplicationTerminal", door.get("Id").getAsString()));
        deleteFailsWithoutTheCloud(again);
        again.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        await(again::isFinishing);
        // Deleting the node also leaves no terminal behind.
        assertTrue(server.store.all("ApplicationTerminal").isEmpty());
    }

    @Test
    public void aVoicePanelListsItsLightSlotsAndIrChildrenAddsDeletesAndIsDeleted() throws Exception {
        start();
        JsonObject panel = node("语音面板", 35, "NV", 3);
        terminal(panel, "吊灯", 2);
        terminal(panel, "电视", 4).addProperty("DeviceType", 6);
        VoiceInfraredActivity screen = open(VoiceInfraredActivity.class, 2, model(panel));
        RecyclerView rows = screen.findViewById(R.id.device_rv);
        // Four rows: three light slots are listed whether they are filled or not, followed by the
        // one IR child.
        assertEquals(4, rows.getAdapter().getItemCount());
        // Empty light slots get a default name with their slot number, while slot 2 shows its
        // saved name.
        String[] names = {"灯-1", "吊灯", "灯-3", "电视"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(rows, i), R.id.name_tv));
        }
        // Position 3 of this voice dialog gives 10, while the IR hub's dialog gave 6 at the same
        // position.
        Intent air = add(screen, 3);
        assertEquals(SelectBrandActivity.class.getName(), air.getComponent().getClassName());
        assertEquals(10, air.getIntExtra("args1", 0));

        row(rows, 3).findViewById(R.id.delete_btn).performClick();
        await(() -> rows.getAdapter().getItemCount() == 3);
        row(rows, 1).findViewById(R.id.delete_btn).performClick();
        // The saved light in slot 2 is deleted, yet the slot stays listed under its default name.
        await(() -> text(row(rows, 1), R.id.name_tv).equals("灯-2"));
        assertTrue(server.store.all("ApplicationTerminal").isEmpty());

        screen.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        await(screen::isFinishing);
        assertTrue(server.store.all("ApplicationNode").isEmpty());
    }
}
