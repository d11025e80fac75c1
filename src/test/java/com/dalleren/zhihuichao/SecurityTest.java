/*
 * Drives the security tab, the profile list and the profile editor under Robolectric, then checks
 * both the screens and the server's store. The helpers write AppSecurity profiles and
 * AppSecurityTerminal members straight into server.store and keep the records store.add returns.
 * Assertions read those same records after a click, so they see what the app's requests changed.
 * Each test calls start() first, and device records need load() after them before the app sees
 * them. host() returns only once the fragment's title shows the expected profile, which is how a
 * test knows the first query has been answered.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.fragment.SecurityFragment;
import com.dalleren.zhihuichao.model.SecurityModel;
import com.dalleren.zhihuichao.widget.RadarView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static com.dalleren.zhihuichao.TestCloud.settle;
import static com.dalleren.zhihuichao.SceneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The security tab, its profiles and the profile editor, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SecurityTest {

    /**
     * Every profile belongs to home1. The record store.add returns is what later num() calls read.
     * In these tests IsUse 1 puts a profile in the tab's header, and State 2, 1 and 0 match the
     * arm, guard and disarm buttons.
     */
    private static JsonObject profile(String name, int state, int isUse) {
        JsonObject p = new JsonObject();
        p.addProperty("AppId", "home1");
        p.addProperty("Sname", name);
        p.addProperty("State", state);
        p.addProperty("IsUse", isUse);
        return server.store.add("AppSecurity", p);
    }

    /**
     * AsId and At copy the Id fields of the profile and the device, and Name copies the device's
     * TerminalName, so both records must already be stored with those fields. State 1 shows as a
     * checked switch.
     */
    private static JsonObject member(JsonObject profile, JsonObject device, int state) {
        JsonObject t = new JsonObject();
        t.addProperty("AsId", profile.get("Id").getAsString());
        t.addProperty("At", device.get("Id").getAsString());
        t.addProperty("Name", device.get("TerminalName").getAsString());
        t.addProperty("State", state);
        t.addProperty("SecuState", 0);
        return server.store.add("AppSecurityTerminal", t);
    }

    private static int num(JsonObject record, String field) {
        return record.get(field).getAsInt();
    }

    /** Hosts SecurityFragment as MainActivity's security tab adds it, and waits for its query. */
    private static SecurityFragment host(String title) throws Exception {
        // A plain FragmentActivity hosts the fragment, so nothing else on the screen queries the
        // server. idle(0) runs the pending commit. The title only shows the name after the query
        // reply, so the await waits for that reply, and settle() runs before the fragment is
        // handed back.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SecurityFragment fragment = new SecurityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        idle(0);
        await(() -> title.equals(text(fragment.getView(), R.id.title_tv)));
        settle();
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at this adapter position of a list. */
    private static View row(View root, int list, int position) {
        // findViewHolderForAdapterPosition gives null when no row is laid out at that position,
        // and the tests use that null to see that a deleted row has gone.
        RecyclerView.ViewHolder holder = ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void pull(View root, int id) throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly. This runs the same handler a pull gesture would, without
        // faking touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(id))).onRefresh();
    }

    private static CheckBox box(View list, int id, int position) {
        // The row must exist; a missing row throws a NullPointerException here instead of
        // returning null.
        return row(list, id, position).findViewById(R.id.switch_cb);
    }

    private static Intent nextStarted() {
        // Each call takes the next launch off the application's queue. A bare call, as in the
        // profiles test, drops a launch the test doesn't care about.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void headerShowsTheProfileInUseItsDevicesAndTheCachedReplyOnFailure() throws Exception {
        start();
        JsonObject sensor = device("门磁", 12, 1);
        load();
        // Only 离家 has IsUse 1, so it is the one in the header, and its State 1 gives the guarding
        // tip.
        profile("在家", 0, 0);
        member(profile("离家", 1, 1), sensor, 1);
        View view = host("离家").getView();
        assertEquals("正在警戒", text(view, R.id.tip_tv));
        assertEquals(View.VISIBLE, view.findViewById(R.id.icon_iv).getVisibility());
        RadarView radar = view.findViewById(R.id.radarView);
        // The radar's rotation is sampled, then 100 ms of idle time must change it by more than
        // 0.1, which shows the animation runs while guarding.
        float angle = radar.getRotation();
        idle(100);
        assertNotEquals(angle, radar.getRotation(), 0.1);
        // The list keeps three fixed rows ahead of the members (the header at 0, the camera at 1),
        // so the only member sits at position 3.
        assertEquals("门磁", text(row(view, R.id.security_rv, 3), R.id.name_tv));
        assertTrue(box(view, R.id.security_rv, 3).isChecked());

        // the server can't be reached: the last reply, cached, is shown again
        TestCloud.runCacheService();
        // With the profiles gone from the server, a title that still reads 离家 can only come from
        // the cached reply.
        server.store.removeWhere("AppSecurity", "AppId", "home1");
        URLSet.URL_BASE = "http://127.0.0.1:1/api/";
        // init() is called after URL_BASE changes so the URLs built from it point at an address
        // where the request fails.
        URLSet.init();
        pull(view, R.id.security_srl);
        await(() -> "服务器异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("离家", text(view, R.id.title_tv));
        assertEquals("门磁", text(row(view, R.id.security_rv, 3), R.id.name_tv));
    }

    @Test
    public void headerButtonsArmGuardAndDisarmTheProfileInUse() throws Exception {
        start();
        JsonObject away = profile("离家", 0, 1);
        SecurityFragment fragment = host("离家");
        View view = fragment.getView();
        // Each entry holds the button's id, the State the server record must then hold, and the
        // tip the header must show.
        Object[][] buttons = {{R.id.deployment_tv, 2, "已布防"}, {R.id.guard_tv, 1, "正在警戒"}, {R.id.disarming_tv, 0, "已撤防"}};
        for (Object[] b : buttons) {
            // The buttons sit in the header row at position 0. The await on the tip comes before
            // State is read, so the request has been answered by then.
            row(view, R.id.security_rv, 0).findViewById((Integer) b[0]).performClick();
            await(() -> b[2].equals(text(view, R.id.tip_tv)));
            assertEquals(b[1], num(away, "State"));
        }

        // With IsUse cleared and the profiles queried again, no profile is in use. The title falls
        // back to 安防, and a guard press is refused with a toast before any request, so State keeps
        // the 0 the disarm step left.
        away.addProperty("IsUse", 0);
        fragment.appSecurityQuery();
        await(() -> "安防".equals(text(view, R.id.title_tv)));
        row(view, R.id.security_rv, 0).findViewById(R.id.guard_tv).performClick();
        assertEquals("请您先设置默认布防", ShadowToast.getTextOfLatestToast());
        assertEquals(0, num(away, "State"));
    }

    @Test
    public void devicesOfTheProfileInUseAreSwitchedAndRemoved() throws Exception {
        start();
        JsonObject sensor = device("门磁", 12, 1);
        load();
        JsonObject away = profile("离家", 2, 1);
        JsonObject guarded = member(away, sensor, 1);
        View view = host("离家").getView();
        // Each switch press sends the member's new state. Unchecking gives State 0 and checking
        // again gives 1, and settle() lets each request finish before the read.
        box(view, R.id.security_rv, 3).performClick();
        settle();
        assertEquals(0, num(guarded, "State"));
        assertFalse(box(view, R.id.security_rv, 3).isChecked());
        box(view, R.id.security_rv, 3).performClick();
        settle();
        assertEquals(1, num(guarded, "State"));

        // Deleting asks for confirmation first. The await needs both the server record and the row
        // gone, and the three fixed rows remain.
        row(view, R.id.security_rv, 3).findViewById(R.id.delete_btn).performClick();
        clickInDialog(R.id.confirm_tv);
        await(() -> all("AppSecurityTerminal").isEmpty() && row(view, R.id.security_rv, 3) == null);
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.security_rv)).getAdapter().getItemCount());
    }

    @Test
    public void cameraRowOpensTheCamerasOfTheCurrentHome() throws Exception {
        start();
        profile("离家", 2, 1);
        View view = host("离家").getView();
        // The camera row is position 1, and it passes the current app id, home1, in args1.
        row(view, R.id.security_rv, 1).findViewById(R.id.camera_container_rel).performClick();
        Intent intent = nextStarted();
        assertEquals(MyCameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home1", intent.getStringExtra("args1"));
    }

    @Test
    public void profilesAreSwitchedDeletedAndOpened() throws Exception {
        start();
        JsonObject home = profile("在家", 0, 1);
        JsonObject away = profile("离家", 2, 0);
        View tab = host("在家").getView();
        // The settings icon opens the profile list and passes every profile as a serializable list
        // in args1; here that is 2.
        tab.findViewById(R.id.setting_iv).performClick();
        Intent intent = nextStarted();
        assertEquals(2, ((List<?>) intent.getSerializableExtra("args1")).size());
        // The list screen is built from the captured intent so it receives the same profiles.
        DeploymentActivity profiles = Robolectric.buildActivity(DeploymentActivity.class, intent).setup().get();
        View view = profiles.getWindow().getDecorView();
        settle();

        // Checking 离家's box at row 1 makes it the profile in use. The server must then hold IsUse
        // 1 for 离家 and 0 for 在家, and the box at row 0 must be cleared.
        row(view, R.id.deployment_rv, 1).findViewById(R.id.status_cb).performClick();
        row(view, R.id.deployment_rv, 0).findViewById(R.id.content_container_rel).performClick(); // before the reply
        nextStarted();
        await(() -> num(away, "IsUse") == 1 && !((CheckBox) row(view, R.id.deployment_rv, 0).findViewById(R.id.status_cb)).isChecked());
        assertEquals(0, num(home, "IsUse"));
        assertTrue(((CheckBox) row(view, R.id.deployment_rv, 1).findViewById(R.id.status_cb)).isChecked());

        // Deleting 在家 at row 0 leaves one profile, so the row at position 1 must disappear.
        row(view, R.id.deployment_rv, 0).findViewById(R.id.delete_btn).performClick();
        clickInDialog(R.id.confirm_tv);
        await(() -> all("AppSecurity").size() == 1 && row(view, R.id.deployment_rv, 1) == null);

        // 离家 is now row 0. Opening it passes its SecurityModel to the editor in args1, while the
        // add icon passes no args1, which starts a new profile.
        row(view, R.id.deployment_rv, 0).findViewById(R.id.content_container_rel).performClick();
        Intent edit = nextStarted();
        assertEquals(EditDeploymentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("离家", ((SecurityModel) edit.getSerializableExtra("args1")).Sname);
        view.findViewById(R.id.add_iv).performClick();
        assertFalse(nextStarted().hasExtra("args1"));
        view.findViewById(R.id.back_iv).performClick();
        // The back icon sets RESULT_OK before the list finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(profiles).getResultCode());
    }

    @Test
    public void aProfileIsCreatedGivenDevicesAndSaved() throws Exception {
        MainApplication app = start();
        device("门磁", 12, 1);
        load();
        // With no args1 extra, the editor starts a new profile.
        EditDeploymentActivity editor = Robolectric.setupActivity(EditDeploymentActivity.class);
        editor.findViewById(R.id.name_container_rel).performClick();
        AlertDialog nameDialog = (AlertDialog) dialog();
        ((EditText) nameDialog.findViewById(R.id.content_et)).setText("离家");
        clickInDialog(R.id.confirm_tv);
        // The first save creates the AppSecurity record. The device list appearing is how the test
        // knows the reply came back.
        editor.findViewById(R.id.save_tv).performClick();
        await(() -> editor.findViewById(R.id.device_rv).getVisibility() == View.VISIBLE);
        JsonObject stored = all("AppSecurity").get(0);
        assertEquals("离家", stored.get("Sname").getAsString());
        // a new profile is disarmed (State 0), the last of the states list
        assertEquals("撤防", text(editor.getWindow().getDecorView(), R.id.state_tv));

        // devices come from the device picker, which adds them itself
        editor.findViewById(R.id.add_device_iv).performClick();
        Intent pick = nextStarted();
        // The picker opens in mode 4, the security-zone mode.
        assertEquals(4, pick.getIntExtra("args1", 0));
        SelectDeviceActivity picker = Robolectric.buildActivity(SelectDeviceActivity.class, pick).setup().get();
        // idle(400) gives the picker time to show its device tiles.
        idle(400);
        tile(picker.findViewById(R.id.elv_device), "门磁").performClick();
        picker.findViewById(R.id.confirm_tv).performClick();
        await(picker::isFinishing);
        // The picker stores the member itself. The editor therefore only gets a RESULT_OK with no
        // data, and it reloads its members from the server.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, null);
        View list = editor.findViewById(R.id.device_rv);
        await(() -> row(list, R.id.device_rv, 0) != null);
        JsonObject member = all("AppSecurityTerminal").get(0);
        // The member starts unchecked, so one press sets State 1.
        box(list, R.id.device_rv, 0).performClick();
        settle();
        assertEquals(1, num(member, "State"));
        assertTrue(box(list, R.id.device_rv, 0).isChecked());
        row(list, R.id.device_rv, 0).findViewById(R.id.delete_btn).performClick();
        clickInDialog(R.id.confirm_tv);
        await(() -> all("AppSecurityTerminal").isEmpty() && row(list, R.id.device_rv, 0) == null);

        // state: the list's first entry, armed, is State 2
        editor.findViewById(R.id.state_container_rel).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // The second save updates the same stored record: State 2 from the list, and the session's
        // currentAppId as AppId.
        editor.findViewById(R.id.save_tv).performClick();
        await(editor::isFinishing);
        assertEquals(2, num(stored, "State"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(app.currentAppId, stored.get("AppId").getAsString());
    }
}
