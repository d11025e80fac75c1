/*
 * Tests SceneFragment, whose pager shows scenes on page 0 and linkages on page 1. SceneTests seeds
 * the server, loads the models and hosts the fragment. linkage adds a linkage and its trigger
 * record straight to the store, since SceneTests has no helper for it. The helpers below find a
 * page, switch tabs, fire a pull-to-refresh by reflection, and run an action from a tile's
 * long-press sheet. The test registers on EventBus to collect LocalEvent codes, and unregister
 * removes it after each test.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.fragment.SceneFragment;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.dalleren.zhihuichao.SceneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The scene tab: scene and linkage tiles, running, deleting. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    /**
     * onEvent fills this list only while the test is registered; the tests register after load, so
     * only later events are recorded.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(LocalEvent event) {
        events.add(event.code);
    }

    @After
    public void unregister() {
        // Not every test registers, so unregister only when registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Stores the linkage first: store.add gives it the Id that its trigger record refers to.
     * Action 1 makes the trigger active and 0 inactive, which is what greys a tile.
     */
    private static JsonObject linkage(String name, JsonObject trigger, int action) {
        JsonObject l = new JsonObject();
        l.addProperty("AppId", "home1");
        l.addProperty("LinkageName", name);
        l.addProperty("LinkagePicture", "3");
        server.store.add("AppLinkage", l);
        JsonObject t = new JsonObject();
        t.addProperty("LinkageId", l.get("Id").getAsString());
        t.addProperty("TerminalId", trigger.get("Id").getAsString());
        t.addProperty("Source", 1);
        t.addProperty("Action", action);
        t.addProperty("Command", "GW,N1,71,1," + action);
        server.store.add("AppLinkageTerminal", t);
        return l;
    }

    private static ViewGroup page(SceneFragment fragment, int index) {
        // Assumes the pager's children are in page order.
        ViewPager pager = fragment.getView().findViewById(R.id.scene_viewpager);
        return (ViewGroup) pager.getChildAt(index);
    }

    private static void tab(SceneFragment fragment, int index) {
        ((ViewPager) fragment.getView().findViewById(R.id.scene_viewpager)).setCurrentItem(index);
    }

    /**
     * SwipeRefreshLayout offers no public way to fire its listener, so the private mListener is
     * read and onRefresh is called as a pull would.
     */
    private static void refresh(SceneFragment fragment) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.scene_srl))).onRefresh();
    }

    /** Long-presses a tile and picks an action of the operate sheet. */
    private static void operate(ViewGroup page, String name, int action) {
        tile(page, name).performLongClick();
        clickInDialog(action);
    }

    @Test
    public void tilesShowScenesAndLinkagesGreyedWithoutAnActiveTrigger() throws Exception {
        start();
        JsonObject sensor = device("门磁", 12, 1);
        scene("回家", 1);
        scene("离家", 0);
        linkage("开门亮灯", sensor, 1);
        linkage("停用", sensor, 0);
        load();
        EventBus.getDefault().register(this);

        SceneFragment fragment = hostSceneFragment();
        assertNotNull(withText(page(fragment, 0), "回家"));
        assertNotNull(withText(page(fragment, 0), "离家"));
        tab(fragment, 1);
        await(() -> withText(page(fragment, 1), "停用") != null);
        int grey = RuntimeEnvironment.getApplication().getColor(android.R.color.darker_gray);
        // A linkage with an active trigger is drawn in #7A7A7A, and one with an inactive trigger
        // in darker_gray.
        assertEquals(Color.parseColor("#7A7A7A"), ((TextView) withText(page(fragment, 1), "开门亮灯")).getCurrentTextColor());
        assertEquals(grey, ((TextView) withText(page(fragment, 1), "停用")).getCurrentTextColor());
        PlaceTests.slowly();
        tile(page(fragment, 1), "开门亮灯").performClick(); // a tap only tells what runs it
        assertEquals("联动情景是由传感器类设备触发的", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        tab(fragment, 0);
        refresh(fragment);
        // A refresh on the scenes page posts exactly one event_refresh_scene_list and nothing
        // else.
        assertEquals(List.of(LocalEvent.event_refresh_scene_list), events);

        // the linkage reply was cached; when the server can't be reached the cached list shows
        TestCloud.runCacheService();
        await(() -> MainApplication.getInstance().getCacheManager().getAsString("AppLinkage") != null);
        server.store.removeWhere("AppLinkage", "LinkageName", "停用");
        // The query URL now points at a closed local port, so the request fails; the cached reply,
        // which still holds the removed linkage, is shown with a toast.
        URLSet.url_applinkage_AppLinkageQuery = "http://127.0.0.1:1/api/applinkage/AppLinkageQuery";
        tab(fragment, 1);
        refresh(fragment);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(withText(page(fragment, 1), "停用"));
    }

    @Test
    public void tappingASceneRunsItOnTheServerOrBroadcastsItOffline() throws Exception {
        MainApplication app = start();
        JsonObject socket = device("插座", 13, 1);
        JsonObject scene = scene("回家", 0);
        sceneCommand(scene, socket, "74", "GW,N1,74,2");
        load();
        SceneFragment fragment = hostSceneFragment();

        tile(page(fragment, 0), "回家").performClick();
        await(() -> socket.get("State").getAsInt() == 2);

        app.onlineControl = false;
        // Sleeps past the 100 ms window, so the second tap is not refused as a repeat.
        Thread.sleep(150); // taps closer than 100 ms are refused
        tile(page(fragment, 0), "回家").performClick();
        // Offline, the scene is not run on the server but broadcast as SEND_DATA; get() fails the
        // test if no such broadcast was sent.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "com.dalleren.zhihuichao.socket.SEND_DATA".equals(i.getAction())).findFirst().get();
        assertEquals("com.dalleren.zhihuichao.socket.SEND_DATA", sent.getAction());
        JSONObject data = new JSONObject(sent.getStringExtra("data"));
        assertEquals("93", data.getString("cmdType"));
        assertEquals(scene.get("Id").getAsString(), data.getString("sceneId"));
    }

    @Test
    public void deletingASceneRemovesItButADefaultSceneIsKept() throws Exception {
        start();
        JsonObject home = scene("回家", 1);
        JsonObject away = scene("离家", 0);
        sceneCommand(away, device("插座", 13, 1), "74", "GW,N1,74,2");
        load();
        EventBus.getDefault().register(this);
        SceneFragment fragment = hostSceneFragment();

        operate(page(fragment, 0), "回家", R.id.delete_tv);
        // The scene with Default 1 is refused with a toast before any confirm dialog opens.
        assertEquals("默认情景不能删除", ShadowToast.getTextOfLatestToast());
        operate(page(fragment, 0), "离家", R.id.delete_tv);
        clickInDialog(R.id.confirm_tv);
        await(() -> events.contains(LocalEvent.event_refresh_scene_list));
        assertNotNull(server.store.get("AppScene", home.get("Id").getAsString()));
        assertNull(server.store.get("AppScene", away.get("Id").getAsString()));
        // Deleting a scene also deletes its commands, so no AppSceneTerminal record is left.
        assertTrue(all("AppSceneTerminal").isEmpty());
    }

    @Test
    public void deletingALinkageRemovesItAndReloadsTheList() throws Exception {
        start();
        linkage("开门亮灯", device("门磁", 12, 1), 1);
        load();
        SceneFragment fragment = hostSceneFragment();
        tab(fragment, 1);
        await(() -> withText(page(fragment, 1), "开门亮灯") != null);

        operate(page(fragment, 1), "开门亮灯", R.id.delete_tv);
        clickInDialog(R.id.confirm_tv);
        await(() -> withText(page(fragment, 1), "开门亮灯") == null);
        assertTrue(all("AppLinkage").isEmpty());
        assertTrue(all("AppLinkageTerminal").isEmpty());
    }
}
