/*
 * Runs the home tab of MainActivity end to end in one test. MainArea seeds a home with one room
 * and lamp, a scene acting on the lamp and a second home, then opens the main screen and finds its
 * HomeFragment. Messages the server queues on the app's push channel are read back by pushes,
 * filtered by protocol, and replayed through push as PushEvent posts. Room tabs are
 * DeviceFragments looked up by the ViewPager's fragment tag. tearDown closes what MainArea opened.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.fragment.DeviceFragment;
import com.dalleren.zhihuichao.fragment.HomeFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;

    @After
    public void tearDown() {
        MainArea.closeAll();
    }

    @Test
    public void theHomeTabRunsScenesControlsRoomsFollowsDevicesAndSwitchesHomes() throws Exception {
        MainArea.start(false);
        MainApplication app = MainArea.app;
        JsonObject room = MainArea.room(MainArea.home, "客厅");
        JsonObject lamp = MainArea.device(room, "吊灯", 10, 1);
        JsonObject goHome = MainArea.scene("回家", 1);
        JsonObject action = new JsonObject();
        action.addProperty("SceneId", str(goHome, "Id"));
        action.addProperty("TerminalId", str(lamp, "Id"));
        action.addProperty("CmdType", "62");
        // The scene's action on the lamp, command type 62; running the scene should leave the
        // lamp's State at "2".
        action.addProperty("Cmd", "GW20C38F000001,N1,62,1,2,,100,");
        MainArea.server.store.add("AppSceneTerminal", action);
        JsonObject villa = MainArea.home("别墅", MainArea.me, 5, false);
        String channel = "zhihuichao_" + app.uniqueId;
        MainArea.server.push.queued(channel); // the app's push channel, signed in

        main = MainArea.open(MainActivity.class, new Intent());
        HomeFragment homeTab = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_change);
        TabLayout tabs = homeTab.getView().findViewById(R.id.tab_layout);
        // The room 客厅 appears as the second tab, and the home picker lists both homes.
        TestCloud.await(() -> tabs.getTabCount() == 2);
        assertEquals("客厅", tabs.getTabAt(1).getText());
        assertEquals(2, ((Spinner) homeTab.getView().findViewById(R.id.app_spinner)).getCount());

        // the scene pager: a tap runs the scene
        ViewPager scenePager = homeTab.getView().findViewById(R.id.scene_vp);
        TestCloud.await(() -> scenePager.getChildCount() > 0);
        GridView scenes = (GridView) scenePager.getChildAt(0);
        // The adapter builds a fresh view for the first scene, so the click reaches its listener
        // without the grid being laid out.
        scenes.getAdapter().getView(0, null, scenes).performClick();
        TestCloud.await(() -> "情景执行成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", str(lamp, "State"));
        // the cloud out of reach: the failure is shown
        TestCloud.cloudOutOfReach();
        PlaceTests.slowly();
        scenes.getAdapter().getView(0, null, scenes).performClick();
        TestCloud.settle();
        // Only the absence of the success toast is checked; the failure's own text isn't.
        assertNotEquals("情景执行成功", ShadowToast.getTextOfLatestToast());
        TestCloud.cloudBack();

        // the room's tab: all off, the gateway's report (78) and a LAN report (LocalEvent 22) shown
        lamp.addProperty("State", 1);
        PlaceTests.slowly();
        tabs.getTabAt(1).select();
        SceneTests.idle(600);
        RecyclerView rows = (RecyclerView) deviceTab(1).getView();
        PlaceTests.tap(homeTab.getView().findViewById(R.id.onoff_cb));
        // The room switch makes the server queue a protocol 78 message; replaying it as a push
        // turns the lamp's row to "打开".
        TestCloud.await(() -> pushes(channel, "78").size() == 1);
        push(pushes(channel, "78").get(0));
        assertEquals("打开", DeviceTests.text(DeviceTests.row(rows, 0), R.id.state_tv));
        LocalEvent report = new LocalEvent();
        report.code = 22;
        // A LAN report naming the gateway, terminal N1 and Cmd=1 turns the same row to "关闭", so
        // rows follow both paths.
        report.message = "G=GW20C38F000001&T=N1&Cmd=1";
        EventBus.getDefault().post(report);
        SceneTests.idle(0);
        assertEquals("关闭", DeviceTests.text(DeviceTests.row(rows, 0), R.id.state_tv));
        // the gateway's report of the lamp the scene turned on (62)
        push(pushes(channel, "62").get(0));
        assertEquals("打开", DeviceTests.text(DeviceTests.row(rows, 0), R.id.state_tv));

        // offline, the room's switch goes to the gateway on the LAN (ICometService's sender)
        homeTab.getView().findViewById(R.id.offline_fab).performClick();
        assertFalse(app.onlineControl);
        assertEquals("离线控制", ShadowToast.getTextOfLatestToast());
        PlaceTests.tap(homeTab.getView().findViewById(R.id.onoff_cb));
        // Offline, the switch goes out as a broadcast whose data extra is JSON with cmdType 94 and
        // the room's placeId; the last broadcast is the one just sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String data = sent.get(sent.size() - 1).getStringExtra("data");
        assertTrue(data.contains("\"cmdType\":\"94\"") && data.contains("\"placeId\":\"" + str(room, "Id") + "\""));
        homeTab.getView().findViewById(R.id.offline_fab).performClick();
        assertTrue(app.onlineControl);

        // pull to refresh reloads the rooms
        MainArea.room(MainArea.home, "卧室");
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read and called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(homeTab.getView().findViewById(R.id.srl_device))).onRefresh();
        TestCloud.await(() -> tabs.getTabCount() == 3);

        // the home picker makes the other home current and loads it
        ((Spinner) homeTab.getView().findViewById(R.id.app_spinner)).setSelection(1);
        // Choosing the second home makes it current and marks its ApplicationUser row Current "1";
        // with no rooms it leaves one tab.
        TestCloud.await(() -> str(villa, "Id").equals(app.currentAppId) && tabs.getTabCount() == 1);
        assertEquals("1", str(MainArea.server.store.where("ApplicationUser", "ApplicationId", str(villa, "Id")).get(0), "Current"));
    }

    private DeviceFragment deviceTab(int position) {
        // The tag FragmentPagerAdapter gives its fragments: "android:switcher:" plus the pager id
        // and the position.
        return (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.recyclerview_vp + ":" + position);
    }

    private static List<JsonObject> pushes(String channel, String protocol) {
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject message : MainArea.server.push.queued(channel)) {
            // Each queued message holds its content as a JSON string; it is parsed here, and the
            // matches are kept in queue order.
            JsonObject content = JsonParser.parseString(message.get("content").getAsString()).getAsJsonObject();
            if (protocol.equals(str(content, "protocol"))) {
                found.add(content);
            }
        }
        return found;
    }

    /** Hands the app a push as ICometService posts it. */
    static void push(JsonObject content) {
        // The protocol string becomes the event's int code, and the content is mapped to
        // Message.Content through the app's Gson; idle(0) runs posted main-thread work before
        // returning.
        PushEvent event = new PushEvent(Integer.parseInt(str(content, "protocol")), "");
        event.setContent(MainApplication.getInstance().getGson().fromJson(content, Message.Content.class));
        EventBus.getDefault().post(event);
        SceneTests.idle(0);
    }
}
