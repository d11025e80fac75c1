/*
 * Drives the linkage editor from the linkage tab of SceneFragment and checks what it writes into
 * server.store. The test instance subscribes to EventBus and records each LocalEvent code it
 * receives, and @After unregisters it. The pick helper plays the round trip through
 * SelectDeviceActivity: it builds that activity from the intent the editor started, taps tiles,
 * confirms, and returns the result to the editor. Many steps wait with await because saves and
 * list loads are asynchronous.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.fragment.SceneFragment;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dalleren.zhihuichao.SceneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The linkage editor: creating and renaming, its trigger and its targets. */
@RunWith(RobolectricTestRunner.class)
public class EditLinkageTest {

    /**
     * JUnit makes a new instance for each test, so this list only holds events posted during the
     * current test, in the order they arrived.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(LocalEvent event) {
        events.add(event.code);
    }

    @After
    public void unregister() {
        // Only the first test registers, so the check keeps this from unregistering a subscriber
        // that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The linkage tab of SceneFragment, as MainActivity shows it. */
    private static SceneFragment linkageTab() {
        SceneFragment fragment = hostSceneFragment();
        ((ViewPager) fragment.getView().findViewById(R.id.scene_viewpager)).setCurrentItem(1);
        return fragment;
    }

    /** Picks devices in the SelectDeviceActivity the editor opened, and hands them back. */
    private static void pick(Activity editor, String... names) {
        Intent intent = shadowOf(editor).getNextStartedActivity();
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, intent).setup().get();
        // idle(400) gives the device list time to load before its tiles are looked up by name.
        idle(400);
        for (String name : names) {
            tile(select.findViewById(R.id.elv_device), name).performClick();
        }
        select.findViewById(R.id.confirm_tv).performClick();
        // The result goes back with the same intent the editor started, as onActivityResult would
        // deliver it.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLinkageIsCreatedThenRenamed() throws Exception {
        start();
        EventBus.getDefault().register(this);
        SceneFragment fragment = linkageTab();
        fragment.getView().findViewById(R.id.add_iv).performClick();
        EditLinkageActivity activity = Robolectric.buildActivity(EditLinkageActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        // A new linkage shows no trigger section until it has been saved once.
        assertEquals(View.GONE, activity.findViewById(R.id.trigger_container_rel).getVisibility());

        ((EditText) activity.findViewById(R.id.name_et)).setText("开门亮灯");
        activity.findViewById(R.id.save_tv).performClick();
        // The first save creates the AppLinkage record with default picture "34" and posts exactly
        // one refresh event, but it keeps the editor open.
        await(() -> activity.findViewById(R.id.trigger_container_rel).getVisibility() == View.VISIBLE);
        JsonObject linkage = all("AppLinkage").get(0);
        assertEquals("开门亮灯", linkage.get("LinkageName").getAsString());
        assertEquals("34", linkage.get("LinkagePicture").getAsString());
        assertEquals(List.of(LocalEvent.event_refresh_linkage_list), events);

        ((EditText) activity.findViewById(R.id.name_et)).setText("开门开灯");
        // The second save updates the same stored record rather than adding another, and this time
        // the editor finishes.
        Thread.sleep(150); // saves closer than 100 ms are refused
        activity.findViewById(R.id.save_tv).performClick();
        await(activity::isFinishing);
        assertEquals("开门开灯", linkage.get("LinkageName").getAsString());
    }

    @Test
    public void theTriggerAndTargetsAreSetChangedAndRemoved() throws Exception {
        start();
        JsonObject sensor = device("门磁", 12, 1);
        device("台灯", 10, 2);
        JsonObject linkage = new JsonObject();
        linkage.addProperty("AppId", "home1");
        linkage.addProperty("LinkageName", "开门亮灯");
        linkage.addProperty("LinkagePicture", "34");
        server.store.add("AppLinkage", linkage);
        load();
        SceneFragment fragment = linkageTab();
        await(() -> tile(fragment.getView(), "开门亮灯") != null);
        // The tile appears only after the list has loaded; a long click opens the menu dialog,
        // whose edit entry starts the editor.
        tile(fragment.getView(), "开门亮灯").performLongClick();
        clickInDialog(R.id.edit_tv);
        EditLinkageActivity activity = Robolectric.buildActivity(EditLinkageActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();

        // the trigger: one sensor, armed
        activity.findViewById(R.id.add_trigger_iv).performClick();
        pick(activity, "门磁");
        await(() -> "门磁".equals(text(activity, R.id.trigger_name_tv)));
        JsonObject trigger = all("AppLinkageTerminal").get(0);
        // Picking the sensor stores a trigger record with Source "1" and the Command shown, and
        // the editor shows it as "开".
        assertEquals("1", trigger.get("Source").getAsString());
        assertEquals("GW,N1,71,1,1", trigger.get("Command").getAsString());
        assertEquals("开", text(activity, R.id.switch_tv));

        // its condition: disarmed
        activity.findViewById(R.id.trigger_device_container_rel).performClick();
        // Flipping the switch and confirming sets the trigger's Action to "0" while keeping the
        // sensor's TerminalId.
        dialog().findViewById(R.id.switch_cb).performClick();
        clickInDialog(R.id.confirm_tv);
        await(() -> "关".equals(text(activity, R.id.switch_tv)));
        assertEquals("0", trigger.get("Action").getAsString());
        assertEquals(sensor.get("Id").getAsString(), trigger.get("TerminalId").getAsString());

        // a target, then its action and delay
        activity.findViewById(R.id.add_device_iv).performClick();
        pick(activity, "台灯");
        RecyclerView targets = activity.findViewById(R.id.device_rv);
        await(() -> withText(targets, "台灯") != null);
        tile(targets, "台灯").performClick();
        dialog().findViewById(R.id.off_cb).performClick();
        ViewGroup delay = dialog().findViewById(R.id.delay_idv);
        // Each tap on the delay control's third child adds one second, so three taps show "3秒" and
        // store Delayed "3".
        for (int i = 0; i < 3; i++) {
            delay.getChildAt(2).performClick();
        }
        clickInDialog(R.id.confirm_tv);
        await(() -> withText(targets, "3秒") != null);
        JsonObject target = all("AppLinkageTerminal").get(1);
        // With off ticked, the target's Command is the one asserted, and the target is the second
        // AppLinkageTerminal record.
        assertEquals("GW,N2,62,2,1,00:00:00,100,", target.get("Command").getAsString());
        assertEquals("3", target.get("Delayed").getAsString());

        // removing the target asks about the device, removing the trigger about the trigger
        targets.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertEquals("是否删除此设备？", ((TextView) dialog().findViewById(R.id.message_tv)).getText().toString());
        clickInDialog(R.id.confirm_tv);
        await(() -> targets.getChildCount() == 0);
        activity.findViewById(R.id.delete_btn).performClick();
        assertEquals("是否删除触发源设备", ((TextView) dialog().findViewById(R.id.message_tv)).getText().toString());
        clickInDialog(R.id.confirm_tv);
        await(() -> activity.findViewById(R.id.add_trigger_iv).getVisibility() == View.VISIBLE);
        assertTrue(all("AppLinkageTerminal").isEmpty());
    }
}
