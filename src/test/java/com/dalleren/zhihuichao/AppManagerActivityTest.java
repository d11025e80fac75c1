/*
 * Drives the homes screen under Robolectric against the store of MainArea.server. It seeds a
 * second home whose owner is another user and to which the signed-in user belongs, then adds,
 * renames and switches to a home, and opens its shortcuts. It finally tries to delete the default
 * home, the shared home and an own home. Each step acts through views, dialogs and popup menus,
 * then waits on the list rows or the store, so every step relies on the row order the previous one
 * left. Only the one test method uses the two fields, which the helpers read.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** The homes screen. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    /**
     * Set inside the test before name and operate read it; each test needs its own assignment.
     */
    private AppManagerActivity homes;
    private RecyclerView rows;

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so an open screen or app state never
        // reaches the next test.
        MainArea.closeAll();
    }

    @Test
    public void homesAreListedAddedRenamedSwitchedLeftAndDeleted() throws Exception {
        // Has to come first, because the following lines read MainArea.app, server, me and home.
        MainArea.start(false);
        MainApplication app = MainArea.app;
        app.isAvailable = true; // the network, as the main screen underneath records it
        // Creates a second user, a home owned by that user, and a membership of the signed-in user
        // in that home.
        JsonObject friend = UserArea.user(MainArea.server, "13900000002", "小红", "abc123");
        JsonObject shared = MainArea.home("小红的家", friend, 5, false);
        JsonObject guest = UserArea.member(MainArea.server, shared, MainArea.me, 2, false);
        homes = MainArea.open(AppManagerActivity.class, new Intent());
        rows = homes.findViewById(R.id.app_rv);
        SceneTests.idle(1000);
        // Two rows are expected: the signed-in user's default home at row 0 and the shared home at
        // row 1, labelled with its creator's name in brackets.
        TestCloud.await(() -> rows.getChildCount() == 2 && "小红的家(小红)".equals(name(1)));

        // add
        homes.findViewById(R.id.add_tv).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText("别墅");
        // The new home is appended as row 2; the wait on three rows makes sure the store already
        // holds it before it is looked up by name.
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> rows.getChildCount() == 3);
        // The record is kept so that later checks can go by its Id rather than by its changing
        // name.
        JsonObject villa = MainArea.server.store.first("Application", "AppName", "别墅");
        assertEquals("别墅", name(2));

        // rename, switch to it, the shortcuts of a home not current
        operate(2, R.id.edit_tv);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText("海边别墅");
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> "海边别墅".equals(name(2)));
        assertEquals("海边别墅", str(villa, "AppName"));
        // Switching succeeds once currentAppId equals the home's Id; the current home then moves
        // to row 0, which the next assertion relies on.
        operate(2, R.id.switch_tv);
        TestCloud.await(() -> str(villa, "Id").equals(app.currentAppId));
        assertEquals("海边别墅", name(0));
        // The villa's membership record must carry Current "1" after the switch.
        assertEquals("1", str(MainArea.server.store.where("ApplicationUser", "ApplicationId", str(villa, "Id")).get(0), "Current"));
        // Row 1 now holds the default home, which is not current.
        DeviceTests.row(rows, 1).findViewById(R.id.camera_container_rel).performClick();
        Intent cameras = shadowOf(homes).getNextStartedActivity();
        assertEquals(MyCameraActivity.class.getName(), cameras.getComponent().getClassName());
        // A shortcut on a home that is not current records that home's Id in tempAppId, so the
        // camera screen acts on it.
        assertEquals(str(MainArea.home, "Id"), app.tempAppId);
        // Pairs of view id and expected screen; element 0 is cast to Integer and element 1 to
        // Class in the loop.
        Object[][] shortcuts = {{R.id.gateway_container_rel, GatewayManagerActivity.class},
                {R.id.device_container_rel, DeviceListActivity.class}, {R.id.area_container_rel, AreaManagerActivity.class}};
        for (Object[] shortcut : shortcuts) {
            DeviceTests.row(rows, 0).findViewById((Integer) shortcut[0]).performClick();
            assertEquals(((Class<?>) shortcut[1]).getName(), shadowOf(homes).getNextStartedActivity().getComponent().getClassName());
            // On the current home in row 0, each shortcut leaves tempAppId empty.
            assertEquals("", app.tempAppId);
        }

        // the default home can't be deleted; a shared one is left; an own one is deleted
        operate(1, R.id.delete_tv);
        // Row 1 is the default home, so deletion stops at a toast and no confirm dialog opens.
        assertEquals("默认应用不可删除", ShadowToast.getTextOfLatestToast());
        // Index 2 of applicationUsers is taken to be the shared home in row 2; a null creator must
        // not stop its rename dialog from opening.
        app.applicationUsers.get(2).CreateUser = null; // a shared home listed without its creator
        operate(2, R.id.edit_tv);
        ShadowDialog.getLatestDialog().dismiss();
        // the cloud out of reach: the home stays listed
        TestCloud.cloudOutOfReach();
        operate(2, R.id.delete_tv);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.settle();
        // All three memberships are still listed after the failed delete.
        assertEquals(3, app.applicationUsers.size());
        TestCloud.cloudBack();
        operate(2, R.id.delete_tv);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> rows.getChildCount() == 2);
        // For the shared home, only the user's membership record goes; no Application record is
        // removed.
        assertNull(MainArea.server.store.get("ApplicationUser", str(guest, "Id")));
        // Row 0 is the own, current home; deleting it makes the default home current again and
        // leaves a single row.
        operate(0, R.id.delete_tv);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> str(MainArea.home, "Id").equals(app.currentAppId) && rows.getChildCount() == 1);
        assertNull(MainArea.server.store.get("Application", str(villa, "Id")));
    }

    private String name(int row) {
        // Reads the home name of the given row as plain text.
        return ((TextView) DeviceTests.row(rows, row).findViewById(R.id.tv_item_name)).getText().toString();
    }

    /** Picks an action of the row's more menu. */
    private void operate(int row, int action) {
        // The more icon opens a popup window, which is reached through the application's shadow
        // rather than through the activity.
        DeviceTests.row(rows, row).findViewById(R.id.iv_more).performClick();
        View menu = shadowOf(MainArea.app).getLatestPopupWindow().getContentView();
        menu.findViewById(action).performClick();
        SceneTests.idle(0);
    }
}
