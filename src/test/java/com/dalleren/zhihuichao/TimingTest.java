/*
 * Drives a scene's timer screens with helpers imported from SceneTests (server, start, scene,
 * load, all, dialog, await, withText, clickInDialog). A timer is opened from the scene editor's
 * timer dialog and edited in CreateTimingActivity. Its result is then handed back to the editor
 * with receiveResult, as Android would on finish. Checks read the server's AppSceneTimer records
 * and the AppTimerList day entries linked by SceneTimerId. The launching Intent's args1 is 1 when
 * creating and 3 when opening an existing timer.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.dalleren.zhihuichao.SceneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A scene's timers: the list, switching one on and off, creating, editing, deleting; the day rules. */
@RunWith(RobolectricTestRunner.class)
public class TimingTest {

    /**
     * Returns the Wk values in store order, so comparisons with List.of also depend on the order
     * the entries were stored.
     */
    private static List<Integer> days(JsonObject timer) {
        List<Integer> days = new ArrayList<>();
        for (JsonObject entry : server.store.where("AppTimerList", "SceneTimerId", timer.get("Id").getAsString())) {
            days.add(entry.get("Wk").getAsInt());
        }
        return days;
    }

    /**
     * Opens the create screen without the editor, with args1 = 1 and the scene id in args2.
     */
    private static CreateTimingActivity create(String sceneId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTimingActivity.class);
        intent.putExtra("args1", 1);
        intent.putExtra("args2", sceneId);
        return Robolectric.buildActivity(CreateTimingActivity.class, intent).setup().get();
    }

    /**
     * The name is set through a dialog: the container opens it, content_et takes the text, and
     * confirm_tv applies it.
     */
    private static void name(Activity activity, String name) {
        activity.findViewById(R.id.name_container_rel).performClick();
        ((EditText) dialog().findViewById(R.id.content_et)).setText(name);
        clickInDialog(R.id.confirm_tv);
    }

    /** Drags the wheel up by the given number of items. */
    private static void drag(View wheel, int items) {
        // One wheel item is taken as 36 dp in pixels. At density 1.0, dragging 2 items moves the
        // finger from y=200 to y=128.
        float step = 36 * wheel.getResources().getDisplayMetrics().density;
        // A full down, move, up gesture at 0, 5 and 10 ms. Moving the finger up scrolls the wheel
        // to later values.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, 200 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200 - items * step, 0));
    }

    /** Saves, and hands the result back to the scene editor as Android would. */
    private static void save(Activity timing, Activity editor, Intent opened) throws Exception {
        timing.findViewById(R.id.save_tv).performClick();
        // The result Intent exists only once the activity has finished. It is passed back with the
        // same Intent that opened the screen, so the editor can match it to its request.
        await(timing::isFinishing);
        shadowOf(editor).receiveResult(opened, Activity.RESULT_OK, shadowOf(timing).getResultIntent());
    }

    private static RecyclerView openTimers(Activity editor) {
        editor.findViewById(R.id.timing_container_rel).performClick();
        // Lets the main looper run so the dialog is showing and its list filled before timing_rv
        // is read.
        idle(20);
        return dialog().findViewById(R.id.timing_rv);
    }

    @Test
    public void timersAreCreatedSwitchedEditedAndDeleted() throws Exception {
        start();
        // The scene is stored and loaded before the editor is opened on it by name.
        JsonObject scene = scene("回家", 0);
        load();
        EditSceneActivity editor = EditSceneTest.edit("回家");

        openTimers(editor);
        clickInDialog(R.id.create_tv);
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("args1", 0));
        CreateTimingActivity timing = Robolectric.buildActivity(CreateTimingActivity.class, opened).setup().get();
        name(timing, "早上");
        // With repeat_cb tapped, Repeat is saved as 2. A new timer's days are all seven, 1 to 7.
        timing.findViewById(R.id.repeat_cb).performClick();
        save(timing, editor, opened);
        JsonObject timer = all("AppSceneTimer").get(0);
        assertEquals("早上", timer.get("TimerName").getAsString());
        assertEquals(2, timer.get("Repeat").getAsInt());
        // Only the hour and minute come from the wheels, and the seconds are 00.
        assertTrue(timer.get("BeginTime").getAsString().matches("\\d\\d:\\d\\d:00"));
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), days(timer));

        RecyclerView timers = openTimers(editor);
        assertNotNull(withText(timers, "周一 周二 周三 周四 周五 周六 周日"));
        // The row's checkbox switches the timer off on the server. await reads the same stored
        // object, so State there changes to 0.
        timers.getChildAt(0).findViewById(R.id.select_cb).performClick();
        await(() -> timer.get("State").getAsInt() == 0);

        // Tapping the row itself opens the timer for editing with args1 = 3.
        timers.getChildAt(0).performClick();
        opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(3, opened.getIntExtra("args1", 0));
        timing = Robolectric.buildActivity(CreateTimingActivity.class, opened).setup().get();
        // Reads the old hour: "07:30:00" gives 7, and two items later the expected hour is (7 + 2)
        // % 24 = 9. An hour of 23 would wrap to 1.
        int hour = Integer.parseInt(timer.get("BeginTime").getAsString().substring(0, 2));
        drag(timing.findViewById(R.id.hour_wheel), 2);
        // Workday replaces the every-day choice, leaving days 1 to 5.
        timing.findViewById(R.id.workday_cb).performClick();
        save(timing, editor, opened);
        assertEquals(String.format("%02d", (hour + 2) % 24), timer.get("BeginTime").getAsString().substring(0, 2));
        assertEquals(List.of(1, 2, 3, 4, 5), days(timer));
        assertNotNull(withText(openTimers(editor), "周一 周二 周三 周四 周五"));

        ((RecyclerView) dialog().findViewById(R.id.timing_rv)).getChildAt(0).performClick();
        // Opens the same row a third time, now to delete the timer.
        timing = Robolectric.buildActivity(CreateTimingActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        timing.findViewById(R.id.delete_tv).performClick();
        // Deletion is confirmed in a dialog before it goes through.
        clickInDialog(R.id.confirm_tv);
        await(timing::isFinishing);
        // Deleting also removes the day entries and brings the scene's ChildTimer count back to 0.
        assertTrue(all("AppSceneTimer").isEmpty());
        assertTrue(all("AppTimerList").isEmpty());
        assertEquals(0, scene.get("ChildTimer").getAsInt());
    }

    @Test
    public void everyDayWorkdaysAndChosenDaysSetTheTimersDays() throws Exception {
        start();
        // Three timers on one scene, each saved straight from create() without the editor.
        String sceneId = scene("回家", 0).get("Id").getAsString();

        CreateTimingActivity everyDay = create(sceneId);
        name(everyDay, "每天");
        everyDay.findViewById(R.id.everyday_cb).performClick();
        everyDay.findViewById(R.id.save_tv).performClick();
        await(everyDay::isFinishing);

        CreateTimingActivity workdays = create(sceneId);
        name(workdays, "工作日");
        workdays.findViewById(R.id.workday_cb).performClick();
        workdays.findViewById(R.id.save_tv).performClick();
        await(workdays::isFinishing);

        CreateTimingActivity chosen = create(sceneId);
        name(chosen, "自定义");
        chosen.findViewById(R.id.custom_cb).performClick();
        for (int day : new int[]{R.id.monday_container_rel, R.id.tuesday_container_rel, R.id.wednesday_container_rel,
                R.id.thursday_container_rel, R.id.friday_container_rel, R.id.saturday_container_rel, R.id.sunday_container_rel}) {
            dialog().findViewById(day).performClick(); // every day starts chosen: none is left
        }
        clickInDialog(R.id.confirm_tv);
        assertTrue("no day chosen keeps the dialog open", dialog().isShowing());
        // Choosing Monday and Wednesday gives Wk values 1 and 3, shown as their names joined by a
        // space.
        dialog().findViewById(R.id.monday_container_rel).performClick();
        dialog().findViewById(R.id.wednesday_container_rel).performClick();
        clickInDialog(R.id.confirm_tv);
        assertEquals("周一 周三", ((TextView) chosen.findViewById(R.id.week_tv)).getText().toString());
        assertTrue(((CheckBox) chosen.findViewById(R.id.custom_cb)).isChecked());
        chosen.findViewById(R.id.save_tv).performClick();
        await(chosen::isFinishing);

        // Timers are checked in creation order. Genre records the choice: 1 for every day, 2 for
        // workdays, 3 for chosen days.
        List<JsonObject> timers = all("AppSceneTimer");
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), days(timers.get(0)));
        assertEquals(1, timers.get(0).get("Genre").getAsInt());
        assertEquals(List.of(1, 2, 3, 4, 5), days(timers.get(1)));
        assertEquals(2, timers.get(1).get("Genre").getAsInt());
        assertEquals(List.of(1, 3), days(timers.get(2)));
        assertEquals(3, timers.get(2).get("Genre").getAsInt());
    }
}
