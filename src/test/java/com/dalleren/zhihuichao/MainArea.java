/*
 * Holds static state shared by tests of the main screen. start launches a TestCloud server, with
 * or without push. It signs in a user whose Uuid is the device's Android id and gives that user a
 * current default home. The builders then add homes, rooms, devices and scenes to the server's
 * store; device and scene read home, so start must come first. open and runPushService drive a
 * screen or the push service through its lifecycle and record its controller. closeAll must run
 * after every test to tear those down and clear the spinner property that start sets.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.dalleren.zhihuichao.service.ICometService;
import com.dalleren.zhihuichao.util.DeviceUtil;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the main screen: a user signed in on this device with a home, its rooms and
 * devices stored on the stand-in server; the main screen and the push service run as Android runs
 * them, and closed after each test.
 */
final class MainArea {

    /**
     * Replaced on each start; every builder below writes into this server's store.
     */
    static CloudServer server;
    static MainApplication app;
    /**
     * The signed-in user's record, carrying the Uuid the app computed.
     */
    static JsonObject me;
    /**
     * The user's first home; device and scene attach their records to it.
     */
    static JsonObject home;
    /**
     * Every activity controller open created, so closeAll can tear down those not yet destroyed.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Every service controller runPushService created, destroyed by closeAll.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private MainArea() {
    }

    /** A user signed in on this device, owner of a default home that is current, with a default room. */
    static void start(boolean push) throws IOException {
        // a spinner reports its selection once laid out, as on Android (HomeFragment's home picker)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = push ? TestCloud.startWithPush() : TestCloud.start();
        app = MainApplication.getInstance();
        // the phone's Android id, which MainApplication reads at its start (Robolectric has none)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The id is read back through DeviceUtil, so me's Uuid matches whatever form the app
        // itself derives from that setting.
        app.uniqueId = DeviceUtil.getAndroidid(app);
        me = UserArea.user(server, "13800000001", "户主", "abc123");
        // Set before signIn, so the record that signs in already carries this device's id.
        me.addProperty("Uuid", app.uniqueId);
        UserArea.signIn(me);
        // Level 5 and current true: being the first home in the store, it becomes the user's owned
        // Default home.
        home = home("我的家", me, 5, true);
    }

    /** A home the user is a member of at the level; the user's own default when owner and level 5. */
    static JsonObject home(String name, JsonObject user, int level, boolean current) {
        JsonObject h = UserArea.home(server, name);
        // Only a level 5 member is recorded as the home's owner; any other level writes UserId
        // "0".
        h.addProperty("UserId", level == 5 ? Store.str(user, "Id") : "0");
        // Default is 1 only at level 5 and only while the Application table holds exactly one
        // record; with two homes stored, size is 2 and Default is 0 even at level 5.
        h.addProperty("Default", level == 5 && server.store.all("Application").size() == 1 ? 1 : 0);
        UserArea.member(server, h, user, level, current);
        // Every home gets one room marked First 1, while room gives all other rooms First 0.
        room(h, "默认区域").addProperty("First", 1);
        return h;
    }

    /**
     * Adds a room keyed to h by its Id, named as given.
     */
    static JsonObject room(JsonObject h, String name) {
        JsonObject place = new JsonObject();
        place.addProperty("ApplicationId", Store.str(h, "Id"));
        place.addProperty("PlaceName", name);
        place.addProperty("First", 0);
        return server.store.add("ApplicationPlace", Store.filled(place, "FatherId", "BackPicture", "Picture"));
    }

    /** A device of gateway GW20C38F000001 (bound to the home) in the room: node N<no>, slot 1. */
    static JsonObject device(JsonObject place, String name, int sid, int no) {
        // The gateway is created once, on first use, and is bound to home rather than to the
        // room's home, so devices in other homes still name this gateway.
        if (server.store.first("ApplicationGateway", "UniqId", "GW20C38F000001") == null) {
            JsonObject gateway = new JsonObject();
            gateway.addProperty("UniqId", "GW20C38F000001");
            gateway.addProperty("GatewayName", "智能网关");
            gateway.addProperty("ApplicationId", Store.str(home, "Id"));
            server.store.add("ApplicationGateway", Store.filled(gateway, "HardwareVer", "SoftwareVer", "ApplicationPlaceId"));
        }
        JsonObject t = new JsonObject();
        // The device's home is taken from the room, not from home.
        t.addProperty("ApplicationId", Store.str(place, "ApplicationId"));
        t.addProperty("ApplicationPlaceId", Store.str(place, "Id"));
        t.addProperty("Qrode", "GW20C38F000001");
        // The node code is N followed by no, so no 1 gives N1; the slot No is always 1.
        t.addProperty("NodeQrode", "N" + no);
        t.addProperty("TerminalName", name);
        t.addProperty("Sid", sid);
        t.addProperty("No", 1);
        t.addProperty("State", 1);
        t.addProperty("Percent", 100);
        t.addProperty("DeviceType", 0);
        t.addProperty("OnPicture", "1");
        t.addProperty("OffPicture", "1");
        return server.store.add("ApplicationTerminal", Store.filled(t, "ApplicationGatewayId", "ApplicationNodeId", "PlaceId",
                "Rgb", "BrandCn", "Model", "Info", "BindId", "LinkageTid"));
    }

    /** A scene of the home. */
    static JsonObject scene(String name, int isDefault) {
        JsonObject s = new JsonObject();
        s.addProperty("AppId", Store.str(home, "Id"));
        s.addProperty("SceneName", name);
        s.addProperty("PicNameOne", "1");
        s.addProperty("PicNameTwo", "1");
        s.addProperty("Default", isDefault);
        // Tied to home, so start must have run first.
        return server.store.add("AppScene", s);
    }

    /** Opens a screen, and tells it the network is up as Android does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes and returns the caller's intent. Only create runs before the loop, so
        // callbacks registered by then, including any from the screen's onCreate, hear onAvailable
        // before start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).create();
        // Recorded before the later steps, so closeAll reaches this screen even if one of them
        // throws.
        screens.add(controller);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // postCreate gets null for no saved state, as on a first launch.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Runs the push service with the intent the app started it with. */
    static ICometService runPushService() {
        Intent intent;
        // Drains started-service intents in order, discarding those for other services, until the
        // first one for ICometService.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ICometService.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<ICometService> controller = Robolectric.buildService(ICometService.class, intent).create();
                services.add(controller);
                // Flags 0 and start id 1, as for a first start request.
                controller.startCommand(0, 1);
                return controller.get();
            }
        }
        // Reached when no started intent names ICometService, including when nothing was started
        // at all.
        throw new AssertionError("the push service was not started");
    }

    /** Closes what the test opened: no screen stays subscribed, no service keeps its threads. */
    static void closeAll() {
        for (ActivityController<?> controller : screens) {
            // Screens the test already destroyed are skipped; the rest go through pause, stop and
            // destroy in Android's order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        // The lists are static, so they are emptied for the next test.
        screens.clear();
        services.clear();
        // Undoes the property start set, so later tests get Robolectric's default spinner
        // behavior.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }
}
