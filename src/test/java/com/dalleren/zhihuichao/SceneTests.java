/*
 * Shared setup and view lookups for the scene, room and device tests. start must run first: it
 * creates the server that every other helper reads, and it clears the app's models. device, scene
 * and sceneCommand store records, and load then turns the stored records into MainApplication's
 * models as the main screen would. hostSceneFragment hosts the fragment under test. The view
 * helpers search text depth-first and run the main looper after a click.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.fragment.SceneFragment;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the scene area: seeds the stand-in server with a room and its devices, loads
 * them (and the scenes) into MainApplication as the main screen's queries would, hosts SceneFragment
 * as MainActivity does, and finds views in dialogs.
 */
final class SceneTests {

    /**
     * Replaced by every start call; it stays null until the first one.
     */
    static CloudServer server;

    private SceneTests() {
    }

    /** A fresh server, the app pointed at it, a current home, the network up, no loaded data. */
    static MainApplication start() throws Exception {
        // Each call starts a new server and seeds only room1 of home1; the app's models are left
        // empty until load.
        server = TestCloud.start();
        MainApplication app = MainApplication.getInstance();
        app.currentAppId = "home1";
        app.isAvailable = true;
        app.onlineControl = true;
        app.sceneModels.clear();
        app.placeModels.clear();
        app.scenePanels.clear();
        JsonObject place = new JsonObject();
        place.addProperty("Id", "room1");
        place.addProperty("ApplicationId", "home1");
        place.addProperty("PlaceName", "客厅");
        server.store.add("ApplicationPlace", place);
        return app;
    }

    /** Stores a device of the room: gateway GW, node N<no>, off (State 1). */
    static JsonObject device(String name, int sid, int no) {
        JsonObject t = new JsonObject();
        t.addProperty("ApplicationId", "home1");
        t.addProperty("ApplicationPlaceId", "room1");
        // Ids follow no: device("吊灯", 10, 1) gets node1 and N1, in room1, with State 1 and Percent
        // 100.
        t.addProperty("ApplicationNodeId", "node" + no);
        t.addProperty("Qrode", "GW");
        t.addProperty("NodeQrode", "N" + no);
        t.addProperty("TerminalName", name);
        t.addProperty("Sid", sid);
        t.addProperty("No", no);
        t.addProperty("State", 1);
        t.addProperty("Percent", 100);
        t.addProperty("OnPicture", "1");
        t.addProperty("OffPicture", "1");
        // These fields are stored as empty strings, so stored() can read them with getAsString
        // instead of failing on a missing member.
        for (String f : new String[]{"ApplicationGatewayId", "PlaceId", "Rgb", "BrandCn", "Model", "Info", "BindId", "LinkageTid"}) {
            t.addProperty(f, "");
        }
        // The returned record carries the Id assigned by store.add, which later helpers and
        // assertions read.
        return server.store.add("ApplicationTerminal", t);
    }

    /** Stores a scene of the home. */
    static JsonObject scene(String name, int isDefault) {
        JsonObject s = new JsonObject();
        s.addProperty("AppId", "home1");
        s.addProperty("SceneName", name);
        s.addProperty("PicNameOne", "1");
        s.addProperty("PicNameTwo", "1");
        s.addProperty("Default", isDefault);
        s.addProperty("SceneId", "");
        s.addProperty("SceneMac", "");
        s.addProperty("SceneNum", 0);
        return server.store.add("AppScene", s);
    }

    /** Stores a command of a scene for a device, as the scene editor saves one. */
    static JsonObject sceneCommand(JsonObject scene, JsonObject device, String cmdType, String cmd) {
        JsonObject st = new JsonObject();
        st.addProperty("SceneId", scene.get("Id").getAsString());
        st.addProperty("TerminalId", device.get("Id").getAsString());
        st.addProperty("CmdType", cmdType);
        st.addProperty("Cmd", cmd);
        return server.store.add("AppSceneTerminal", st);
    }

    /** Loads the rooms with their devices, and the scenes, as the main screen's queries do. */
    static void load() {
        MainApplication app = MainApplication.getInstance();
        app.placeModels.clear();
        for (JsonObject place : server.store.all("ApplicationPlace")) {
            // Copies the place so that adding Terminal does not change the stored record; the
            // terminal records are added as they are.
            JsonObject p = place.deepCopy();
            JsonArray terminals = new JsonArray();
            for (JsonObject t : server.store.where("ApplicationTerminal", "ApplicationPlaceId", place.get("Id").getAsString())) {
                terminals.add(t);
            }
            p.add("Terminal", terminals);
            app.placeModels.add(app.getGson().fromJson(p, PlaceModel.class));
        }
        app.sceneModels.clear();
        for (JsonObject s : server.store.all("AppScene")) {
            app.sceneModels.add(app.getGson().fromJson(s, SceneModel.class));
        }
    }

    static TerminalModel model(JsonObject record) {
        return MainApplication.getInstance().getGson().fromJson(record, TerminalModel.class);
    }

    /** Hosts SceneFragment the way MainActivity's scene tab adds it. */
    static SceneFragment hostSceneFragment() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SceneFragment fragment = new SceneFragment();
        // commit is asynchronous; idle(0) runs the pending transaction so the fragment's view
        // exists on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        idle(0);
        return fragment;
    }

    /** Runs the main looper, letting the given milliseconds of its clock pass. */
    static void idle(long millis) {
        // idleFor moves the looper clock forward and runs every task that comes due, so delayed
        // posts run within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** See TestCloud.await. */
    static void await(java.util.function.BooleanSupplier condition) {
        TestCloud.await(condition);
    }

    /** The tile (or row) holding this text: the text's parent. */
    static View tile(View root, String text) {
        View view = withText(root, text);
        // Returns null when no view shows the text.
        return view == null ? null : (View) view.getParent();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with this id in the latest dialog. */
    static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        // Runs the work the click posted before returning.
        idle(0);
    }

    static String stored(String table, String id, String field) {
        JsonObject record = server.store.get(table, id);
        // Null when the record is missing; throws when the record lacks the field.
        return record == null ? null : record.get(field).getAsString();
    }

    static List<JsonObject> all(String table) {
        return server.store.all(table);
    }

    /** The first view under root showing this text. */
    static View withText(View root, String text) {
        // Pre-order, depth-first search, so the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
