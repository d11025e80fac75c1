/*
 * Drives the scene editor, EditSceneActivity, under Robolectric against the test cloud server.
 * Each test seeds scenes, devices, scene commands, timers or panels through the static SceneTests
 * helpers, calls load(), opens the editor with edit and then checks the server's stored rows. edit
 * reaches the editor the way a user does, so the seeding and load() must come first: a long press
 * on the scene's tile in a hosted SceneFragment, the edit entry in its dialog, then an activity
 * built from the Intent the fragment started. Replies arrive asynchronously, so the tests wait on
 * conditions with await instead of asserting straight after a click.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalleren.zhihuichao.fragment.SceneFragment;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.widget.HorizontalColorPickerView1;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalleren.zhihuichao.SceneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The scene editor: creating, editing, its devices and their actions, the scene panel. */
@RunWith(RobolectricTestRunner.class)
public class EditSceneTest {

    /** Opens the editor for a stored scene the way SceneFragment's long-press, edit does. */
    static EditSceneActivity edit(String sceneName) {
        SceneFragment fragment = hostSceneFragment();
        tile(fragment.getView(), sceneName).performLongClick();
        clickInDialog(R.id.edit_tv);
        // Robolectric only records the fragment's startActivity, so the editor is built by hand
        // from that recorded Intent, which keeps the scene's extras.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(EditSceneActivity.class, intent).setup().get();
    }

    /**
     * The editor's list of the scene's devices; tests count its children or find a tile in it by
     * its text.
     */
    static RecyclerView devices(Activity activity) {
        return activity.findViewById(R.id.device_rv);
    }

    @Test
    public void creatingASceneKeepsTheScreenOpenWithItsSections() throws Exception {
        start();
        EditSceneActivity activity = Robolectric.buildActivity(EditSceneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditSceneActivity.class)).setup().get();
        // Before the first save the device section is hidden; the wait after the save uses its
        // appearance as the sign that the save was answered.
        assertEquals(View.GONE, activity.findViewById(R.id.device_container_rel).getVisibility());

        ((EditText) activity.findViewById(R.id.name_et)).setText("一二三四五六七八九十一二三四五六七八");
        activity.findViewById(R.id.icon_iv).performClick();
        idle(20);
        ((RecyclerView) dialog().findViewById(R.id.icon_rv)).getChildAt(2).performClick();
        activity.findViewById(R.id.save_tv).performClick();

        await(() -> activity.findViewById(R.id.device_container_rel).getVisibility() == View.VISIBLE);
        JsonObject scene = all("AppScene").get(0);
        assertEquals("一二三四五六七八九十一二三四五六", scene.get("SceneName").getAsString());
        assertEquals("2", scene.get("PicNameOne").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timing_container_rel).getVisibility());
        // Saving a new scene keeps the editor open with its sections shown, whereas saving an
        // edited scene finishes it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingASceneLoadsItsDevicesAndTimersAndClosesOnSave() throws Exception {
        start();
        JsonObject scene = scene("回家", 0);
        // Links the socket to the scene with command type "74" and the given command string, so
        // the editor has one device to list.
        sceneCommand(scene, device("插座", 13, 1), "74", "GW,N1,74,2");
        JsonObject timer = new JsonObject();
        timer.addProperty("SceneId", scene.get("Id").getAsString());
        timer.addProperty("TimerName", "早上");
        timer.addProperty("BeginTime", "07:30:00");
        timer.addProperty("Repeat", 1);
        timer.addProperty("State", 1);
        // Stored before load() and edit, so the editor's request for the scene's timers finds it.
        server.store.add("AppSceneTimer", timer);
        load();
        EditSceneActivity activity = edit("回家");

        // the devices and the timers come in two replies: the timer dialog lists what has come
        await(() -> withText(devices(activity), "插座") != null && timersLoaded(activity));
        activity.findViewById(R.id.timing_container_rel).performClick();
        await(() -> withText(dialog().findViewById(R.id.timing_rv), "07:30") != null);
        dialog().dismiss();

        ((EditText) activity.findViewById(R.id.name_et)).setText("回家了");
        Thread.sleep(150); // saves closer than 100 ms are refused
        activity.findViewById(R.id.save_tv).performClick();
        await(activity::isFinishing);
        // Finishing alone doesn't prove the write, so the new name is read back from the server's
        // AppScene row.
        assertEquals("回家了", stored("AppScene", scene.get("Id").getAsString(), "SceneName"));
    }

    @Test
    public void pickedDevicesAreSavedWithTheCommandTheirDefaultControlReturns() throws Exception {
        start();
        scene("回家", 0);
        JsonObject lamp = device("彩灯", 7, 1);
        JsonObject socket = device("插座", 13, 2);
        load();
        EditSceneActivity activity = edit("回家");
        activity.findViewById(R.id.add_device_iv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The add button opens the device picker with args1 set to 2.
        assertEquals(2, pick.getIntExtra("args1", 0));

        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, pick).setup().get();
        idle(400);
        tile(select.findViewById(R.id.elv_device), "彩灯").performClick();
        tile(select.findViewById(R.id.elv_device), "插座").performClick();
        select.findViewById(R.id.confirm_tv).performClick();
        // The picker's result Intent is handed back to the editor the way the system would on
        // returning to it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Thread.sleep(1500); // the main thread busy for a while: each device's reply waits in its queue

        await(() -> devices(activity).getChildCount() == 2);
        // Stored rows follow the order of picking, lamp first with type 62 and socket second with
        // type 74; the socket's command carries N2, taken from the 2 passed to device for it.
        assertEquals("GW,N1,62,1,2,00:00:00,100,00FF7D", all("AppSceneTerminal").get(0).get("Cmd").getAsString());
        assertEquals(lamp.get("Id").getAsString(), all("AppSceneTerminal").get(0).get("TerminalId").getAsString());
        assertEquals(socket.get("Id").getAsString(), all("AppSceneTerminal").get(1).get("TerminalId").getAsString());
        assertEquals("62", all("AppSceneTerminal").get(0).get("CmdType").getAsString());
        assertEquals("GW,N2,74,2", all("AppSceneTerminal").get(1).get("Cmd").getAsString());
        assertEquals("74", all("AppSceneTerminal").get(1).get("CmdType").getAsString());
    }

    @Test
    public void aLampsColourAndBrightnessAreSavedAsItsCommand() throws Exception {
        start();
        JsonObject scene = scene("回家", 0);
        JsonObject command = sceneCommand(scene, device("彩灯", 7, 1), "62", "GW,N1,62,1,1,00:00:00,100,00FF7D");
        load();
        EditSceneActivity activity = edit("回家");
        await(() -> withText(devices(activity), "彩灯") != null);

        tile(devices(activity), "彩灯").performClick();
        idle(20);
        HorizontalColorPickerView1 picker = dialog().findViewById(R.id.color_picker_view);
        // A down and an up at the centre of the picker choose the colour there, which the awaited
        // command shows as 007F7F.
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ((SeekBar) dialog().findViewById(R.id.brightness_seekbar)).setProgress(50);
        // Switching on turns the field after "62,1," from 1 to 2 in the awaited command.
        dialog().findViewById(R.id.on_cb).performClick();
        clickInDialog(R.id.confirm_tv);

        // The seeded JsonObject is read directly, so the wait sees the server updating that same
        // record.
        await(() -> command.get("Cmd").getAsString().equals("GW,N1,62,1,2,00:00:00,50,007F7F"));
        await(() -> withText(devices(activity), "开") != null);

        // opened again and only switched off: the colour stays as it was
        tile(devices(activity), "彩灯").performClick();
        idle(20);
        // Only off is chosen this time: just that field goes back to 1, while brightness 50 and
        // colour 007F7F are kept.
        dialog().findViewById(R.id.off_cb).performClick();
        clickInDialog(R.id.confirm_tv);
        await(() -> command.get("Cmd").getAsString().equals("GW,N1,62,1,1,00:00:00,50,007F7F"));
    }

    @Test
    public void aDeviceRemovedFromTheSceneIsDeletedOnTheServer() throws Exception {
        start();
        sceneCommand(scene("回家", 0), device("插座", 13, 1), "74", "GW,N1,74,2");
        load();
        EditSceneActivity activity = edit("回家");
        await(() -> withText(devices(activity), "插座") != null);

        // The row's delete button only asks for confirmation; nothing is removed until confirm_tv
        // is clicked.
        devices(activity).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertEquals("是否删除此设备？", ((TextView) dialog().findViewById(R.id.message_tv)).getText().toString());
        clickInDialog(R.id.confirm_tv);
        await(() -> devices(activity).getChildCount() == 0);
        // The device leaves both the list and the server's AppSceneTerminal rows.
        assertTrue(all("AppSceneTerminal").isEmpty());
    }

    @Test
    public void aPanelBoundToAnotherSceneIsMovedToThisOneAndCanBeUnbound() throws Exception {
        MainApplication app = start();
        JsonObject away = scene("离家", 0);
        // 离家 already holds panel P1 with SceneMac N9; the panel device's BindId P1 points at that
        // scene.
        away.addProperty("SceneId", "P1");
        away.addProperty("SceneMac", "N9");
        away.addProperty("SceneNum", 1);
        JsonObject home = scene("回家", 0);
        JsonObject panel = device("情景面板", 5, 9);
        panel.addProperty("BindId", "P1");
        load();
        TerminalModel panelModel = model(panel);
        // The panel model is added to app.scenePanels by hand, because that list is what the bind
        // dialog shows.
        app.scenePanels.add(panelModel);
        EditSceneActivity activity = edit("回家");

        activity.findViewById(R.id.bind_container_rel).performClick();
        idle(20);
        // A panel bound elsewhere is listed under a label naming the scene that holds it; choosing
        // it leads to a prompt about moving the bind.
        tile(dialog().findViewById(R.id.scene_panel_rv), "情景面板 (已被情景 离家 绑定)").performClick();
        dialog().findViewById(R.id.confirm_tv).performClick();
        clickInDialog(R.id.confirm_tv); // 选中的情景终端已被其它情景绑定，是否绑定到当前编辑的情景？
        await(() -> "情景面板".equals(((TextView) activity.findViewById(R.id.scene_name_tv)).getText().toString()));
        // Moving the bind gives 回家 the SceneId and SceneMac of the panel and empties SceneId on
        // 离家.
        assertEquals("P1", stored("AppScene", home.get("Id").getAsString(), "SceneId"));
        assertEquals("", stored("AppScene", away.get("Id").getAsString(), "SceneId"));
        assertEquals("N9", stored("AppScene", home.get("Id").getAsString(), "SceneMac"));

        load(); // as the main screen does on the refresh the bind posts
        activity.findViewById(R.id.bind_container_rel).performClick();
        idle(20);
        // Now that it is bound here the panel is listed under its plain name, and confirming
        // unbinds it, emptying SceneId.
        tile(dialog().findViewById(R.id.scene_panel_rv), "情景面板").performClick();
        clickInDialog(R.id.confirm_tv);
        await(() -> "".equals(stored("AppScene", home.get("Id").getAsString(), "SceneId")));
    }

    /**
     * Reads the private sceneTimers field by reflection: non-null means the timer reply has been
     * handled. A renamed field throws IllegalStateException instead of quietly reading as false.
     */
    private static boolean timersLoaded(EditSceneActivity activity) {
        try {
            Field timers = EditSceneActivity.class.getDeclaredField("sceneTimers");
            timers.setAccessible(true);
            return timers.get(activity) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
