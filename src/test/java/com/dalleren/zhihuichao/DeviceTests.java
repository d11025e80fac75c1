/*
 * Static helpers shared by the device tests. start() builds on SceneTests.start(), copies its
 * server into the static field every other helper reads, and registers gateway gw1 both on the
 * server and in app.gatewayModels. node() and terminal() then add records tied to that gateway and
 * to room1, and model() reads them back as the app's NodeModel. open() records each
 * ActivityController it builds so that closeAll() can tear them down, and pushLast() and push()
 * feed gateway pushes through EventBus. start() must come first: until it runs, server is null or
 * left over from the previous test.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the device area: a home (SceneTests.start) with its gateway GW and signed-in
 * user u0, nodes and their terminals stored on the stand-in server, screens opened with the extras
 * their openers give, and the gateway's pushes handed to the app as ICometService would.
 */
final class DeviceTests {

    /**
     * Set only by start(); read by every helper below and directly by the tests.
     */
    static CloudServer server;
    /**
     * Every controller open() has built since the last closeAll(), in the order the screens were
     * opened.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private DeviceTests() {
    }

    static MainApplication start() throws Exception {
        MainApplication app = SceneTests.start();
        server = SceneTests.server;
        server.store.get("ApplicationPlace", "room1").addProperty("First", 1);
        JsonObject gateway = new JsonObject();
        gateway.addProperty("Id", "gw1");
        gateway.addProperty("UniqId", "GW");
        gateway.addProperty("ApplicationId", "home1");
        server.store.add("ApplicationGateway", gateway);
        // Cleared before adding, so app.gatewayModels.get(0), which the tests use, is always gw1.
        app.gatewayModels.clear();
        app.gatewayModels.add(app.getGson().fromJson(gateway, GatewayModel.class));
        UserInfo me = new UserInfo();
        me.uid = "u0";
        app.setUserInfo(me);
        // pushLast() reads its queue under this same channel name.
        server.push.queued("zhihuichao_u0"); // the app's push channel, signed in
        return app;
    }

    /** Stores a node of gateway GW in room1, bound (IsNet 1). */
    static JsonObject node(String name, int sid, String uniqId, int maxNum) {
        // The series is embedded as an object rather than an id, and terminal() reads SeriesId.Id
        // back from it; sid 7, for example, gives Scode "S7" and Sname 系列7.
        JsonObject series = new JsonObject();
        series.addProperty("Id", sid);
        series.addProperty("Scode", "S" + sid);
        series.addProperty("Sname", "系列" + sid);
        JsonObject node = new JsonObject();
        node.addProperty("UniqId", uniqId);
        node.addProperty("ApplicationId", "home1");
        node.addProperty("ApplicationGatewayId", "gw1");
        node.add("SeriesId", series);
        node.addProperty("MaxNum", maxNum);
        node.addProperty("NodeName", name);
        node.addProperty("IsNet", 1);
        node.addProperty("ApplicationPlaceId", "room1");
        node.addProperty("Picture", "3");
        node.addProperty("Mode", "light");
        // node() never sets Id, yet terminal() and model() read one from the returned record, so
        // the stored object that store.add hands back is what callers must keep.
        return server.store.add("ApplicationNode", node);
    }

    /** Stores a terminal of the node in slot no, of its series. */
    static JsonObject terminal(JsonObject node, String name, int no) {
        // The terminal takes its node's series id, with no as the slot number.
        JsonObject t = SceneTests.device(name, node.getAsJsonObject("SeriesId").get("Id").getAsInt(), no);
        // model() finds terminals through this ApplicationNodeId link; the NodeQrode is copied
        // from the node's UniqId.
        t.addProperty("ApplicationNodeId", node.get("Id").getAsString());
        t.addProperty("NodeQrode", node.get("UniqId").getAsString());
        t.addProperty("ApplicationGatewayId", "gw1");
        t.addProperty("DeviceType", 0);
        return t;
    }

    /** The node as the app gets it from ApplicationNodeQuery, with its terminals. */
    static NodeModel model(JsonObject node) {
        // Copied so that adding ChildTerminal leaves the stored node record without it.
        JsonObject view = node.deepCopy();
        JsonArray children = new JsonArray();
        // Children are listed in the order store.where yields them.
        for (JsonObject t : server.store.where("ApplicationTerminal", "ApplicationNodeId", node.get("Id").getAsString())) {
            children.add(t);
        }
        view.add("ChildTerminal", children);
        return MainApplication.getInstance().getGson().fromJson(view, NodeModel.class);
    }

    /** Opens a screen with extras args1, args2, ... as its opener puts them. */
    static <T extends Activity> T open(Class<T> screen, Object... args) {
        // Extras are keyed by position: the first argument becomes args1. Integer goes in as int,
        // String as String, and anything else is cast to Serializable, so a non-Serializable
        // argument throws ClassCastException. A null argument falls into the last branch and is
        // put as a null extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) {
                intent.putExtra("args" + (i + 1), (int) (Integer) args[i]);
            } else if (args[i] instanceof String) {
                intent.putExtra("args" + (i + 1), (String) args[i]);
            } else {
                intent.putExtra("args" + (i + 1), (Serializable) args[i]);
            }
        }
        return open(screen, intent);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume before it is recorded for
        // closeAll().
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        // Gives the new screen 100 ms of looper time for its first loads before the caller
        // inspects it.
        SceneTests.idle(100);
        return controller.get();
    }

    /** Destroys the screens the test opened, so that none stays subscribed to the pushes of the next. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Pause, then stop, then destroy: the lifecycle order the controller needs to reach
            // destroyed.
            controller.pause().stop().destroy();
        }
        // Emptied so that a later closeAll() does not destroy the same screens again.
        opened.clear();
    }

    /** The screen the activity started next; fails when it started none. */
    static Intent next(Activity activity) {
        // The shadow hands out each started intent once, so a second call returns the next one or
        // fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen started");
        }
        return intent;
    }

    /** Hands the app the push the gateway stand-in sent last with this protocol. */
    static void pushLast(String protocol) {
        // Walks from the newest entry backwards, so the first match is the last push sent. Each
        // entry's content is itself a JSON string and is parsed a second time.
        List<JsonObject> queued = server.push.queued("zhihuichao_u0");
        for (int i = queued.size() - 1; i >= 0; i--) {
            JsonObject content = JsonParser.parseString(queued.get(i).get("content").getAsString()).getAsJsonObject();
            if (protocol.equals(content.get("protocol").getAsString())) {
                push(MainApplication.getInstance().getGson().fromJson(content, Message.Content.class));
                return;
            }
        }
        // Reached when the queue is empty or holds no push with this protocol.
        throw new AssertionError("no push " + protocol);
    }

    static void push(Message.Content content) {
        // The event code comes from the protocol text, so a protocol that is not a number throws
        // NumberFormatException.
        PushEvent event = new PushEvent(Integer.parseInt(content.protocol), "");
        event.setContent(content);
        EventBus.getDefault().post(event);
        // Idles the main looper so work the subscribers posted runs before the caller checks the
        // screen.
        SceneTests.idle(0);
    }

    /** The row of a RecyclerView at a position, laid out. */
    static View row(RecyclerView rv, int position) {
        // Idles first so that pending adapter changes are bound. A row that is not bound, for
        // example one scrolled off screen, has no holder.
        SceneTests.idle(0);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position);
        }
        return holder.itemView;
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // the row lacks it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String stored(String table, String id, String field) {
        return SceneTests.stored(table, id, field);
    }
}
