/*
 * Drives the add-camera flow from the camera list through the search screen to the add form, and
 * ends with the camera stored on the test server. A LAN search result or a typed-in JSON string
 * fills the add form, a room is picked from a dialog, and the add button saves. Each test begins
 * with start() from CameraTests, which resets the server, the current application and its rooms.
 * Each test ends with close(), so the list's cameras disconnect. The last test checks the form's
 * refusals one after another, each against the latest toast.
 */
package com.dalleren.zhihuichao.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalleren.zhihuichao.R;
import com.google.gson.JsonObject;
import com.solnovan.IPCAM_P.SearchCameraActivity;
import com.solnovan.P2PCam264.AddCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * Takes the intent the given screen started last, checks that it targets AddCameraActivity,
     * and builds that activity from it. The form is therefore filled only from what the previous
     * screen put in the intent.
     */
    private static AddCameraActivity openAdd(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AddCameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddCameraActivity.class, intent).setup().get();
    }

    @Test
    public void aCameraFoundOnTheLanIsAddedToARoomAndConnects() {
        ActivityController<MyCameraActivity> list = openList();
        list.get().findViewById(R.id.add_iv).performClick();
        Intent searchIntent = shadowOf(list.get()).getNextStartedActivity();
        SearchCameraActivity search = Robolectric.buildActivity(SearchCameraActivity.class, searchIntent).setup().get();
        ListView found = search.findViewById(R.id.camera_lv);
        // Search results arrive asynchronously, so the adapter count is polled rather than read
        // once.
        await(() -> found.getAdapter().getCount() == 2); // the switched-off camera doesn't answer
        found.performItemClick(null, 0, 0);

        AddCameraActivity add = openAdd(search);
        assertEquals(LIVING, ((EditText) add.findViewById(R.id.uid_et)).getText().toString());
        assertEquals("客厅摄像头", ((EditText) add.findViewById(R.id.name_et)).getText().toString());
        add.findViewById(R.id.area_tv).performClick();
        Dialog rooms = ShadowDialog.getLatestDialog();
        RecyclerView icons = rooms.findViewById(R.id.icon_rv);
        // The rooms load into the recycler view asynchronously. Child 1 is the second room added
        // by start(), id p2, which the stored ApplicationPlaceId confirms below.
        await(() -> icons.getChildCount() == 2);
        icons.getChildAt(1).performClick();
        add.findViewById(R.id.add_btn).performClick();

        // Adding completes asynchronously, and the form closes itself only after the save.
        await(add::isFinishing);
        List<JsonObject> stored = server.store.where("AppCamera", "AppId", APP);
        assertEquals(1, stored.size());
        assertEquals(LIVING, stored.get(0).get("DevUid").getAsString());
        assertEquals("p2", stored.get(0).get("ApplicationPlaceId").getAsString());
        // The LAN path leaves the password as admin, unlike the typed JSON path below, which
        // carries its own.
        assertEquals("admin", stored.get(0).get("DevPwd").getAsString());
        awaitOnline(LIVING); // the list queried again and connected it
        assertEquals("客厅摄像头", device(LIVING).NickName);
        // Feeding RESULT_OK back from AddCameraActivity makes the search screen finish too, so the
        // user lands back on the list.
        shadowOf(search).receiveResult(new Intent(search, AddCameraActivity.class), Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
        close(list);
    }

    @Test
    public void aSharedCameraTypedInCarriesItsPasswordAndName() {
        ActivityController<MyCameraActivity> list = openList();
        list.get().findViewById(R.id.add_iv).performClick();
        SearchCameraActivity search = Robolectric.buildActivity(SearchCameraActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.uid_et)).setText("{\"name\": \"门口\",\"uid\": \"" + DOOR + "\",\"pwd\": \"888888\"}");
        search.findViewById(R.id.next_btn).performClick();
        AddCameraActivity add = openAdd(search);
        assertEquals(DOOR, ((EditText) add.findViewById(R.id.uid_et)).getText().toString());
        assertEquals("888888", ((EditText) add.findViewById(R.id.password_et)).getText().toString());
        assertEquals("门口", ((EditText) add.findViewById(R.id.name_et)).getText().toString());
        close(list);
    }

    @Test
    public void aBadUidAMissingNameOrACameraAlreadyListedIsRefused() {
        camera(DOOR, "门口", "888888");
        ActivityController<MyCameraActivity> list = openList();
        awaitOnline(DOOR);
        // This UID has 19 characters, one fewer than the 20-character UIDs in CameraTests, so it
        // fails the UID character check.
        Intent intent = new Intent(list.get(), AddCameraActivity.class).putExtra("args1", "SNVCAM0000000000001");
        AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.name_et)).setText("新摄像头");
        add.findViewById(R.id.add_btn).performClick();
        // Each later case corrects the previous problem, so exactly one rule fails per click and
        // the latest toast identifies it.
        assertEquals(add.getString(R.string.tips_dev_uid_character), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.uid_et)).setText(GARAGE);
        ((EditText) add.findViewById(R.id.name_et)).setText("");
        add.findViewById(R.id.add_btn).performClick();
        assertEquals(add.getString(R.string.tips_camera_name), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.uid_et)).setText(DOOR.toLowerCase());
        ((EditText) add.findViewById(R.id.name_et)).setText("门口2");
        add.findViewById(R.id.add_btn).performClick();
        assertEquals(add.getString(R.string.tips_add_camera_duplicated), ShadowToast.getTextOfLatestToast());
        // Only the camera stored at the start remains, so none of the three refused attempts wrote
        // to the server.
        assertEquals(1, server.store.all("AppCamera").size());
        close(list);
    }
}
