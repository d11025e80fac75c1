/*
 * Checks three ways pushes reach the app under Robolectric: through the push service's comet
 * channel, through HomeFragmentTest.push straight into the main screen, and through a gateway link
 * on the local network when the cloud is out of reach. Each test first calls startMainScreen,
 * which builds a home with one room holding a lamp and a curtain and opens MainActivity; roomTab
 * then selects that room so device rows can be read. Private members of the service are reached by
 * reflection, and tearDown closes whatever MainArea opened so the next test starts clean.
 */
package com.dalleren.zhihuichao;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalleren.zhihuichao.comet.ICometClient;
import com.dalleren.zhihuichao.fragment.DeviceFragment;
import com.dalleren.zhihuichao.fragment.HomeFragment;
import com.dalleren.zhihuichao.service.ICometService;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.AsyncSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** Pushes: the push service's channel, the main screen's answers, the LAN gateway when the cloud is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set by startMainScreen; tests read the activities it starts from its shadow.
     */
    private MainActivity main;
    /**
     * The lamp's store record; the LAN test reads its State to see the gateway's change.
     */
    private JsonObject lamp;

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so the next test does not begin with what this
        // one opened.
        MainArea.closeAll();
    }

    @Test
    public void thePushServiceDeliversReportsAndAlarmsAndEndsASessionTakenElsewhere() throws Exception {
        startMainScreen();
        MainApplication app = MainArea.app;
        MainArea.runPushService();
        // Pushes are sent only once the client reports STATE_COMET, so they travel through the
        // open channel.
        TestCloud.await(() -> ICometClient.getInstance().currStatus() == ICometClient.STATE_COMET);
        RecyclerView rows = roomTab();

        // the gateway reports the lamp switched on elsewhere (62)
        JsonObject report = content("62", "gateway", "GW20C38F000001", "node", "N1", "sn", "1", "percent", "100", "state", "2");
        MainArea.server.push.pushAll(report);
        // Row 0 is the lamp and row 1 the curtain; a state of 2 shows as 打开 and 3 as 关闭.
        TestCloud.await(() -> "打开".equals(DeviceTests.text(DeviceTests.row(rows, 0), R.id.state_tv)));
        // and the curtain closed (53)
        MainArea.server.push.pushAll(content("53", "gateway", "GW20C38F000001", "node", "N2", "sn", "1", "percent", "0", "state", "3"));
        TestCloud.await(() -> "关闭".equals(DeviceTests.text(DeviceTests.row(rows, 1), R.id.state_tv)));

        // the door bell (93, state 3): a notification and the door tone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainArea.server.push.pushAll(content("93", "state", "3", "text", "有人按门铃"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification's id is 93, the same number as the push protocol.
        TestCloud.await(() -> shadowOf(notifications).getNotification(93) != null);
        assertEquals("有人按门铃", shadowOf(notifications).getNotification(93).extras.getString(Notification.EXTRA_TEXT));

        // logged in on another phone: this one is told (10), offers to log in again, and logs out
        Response login = new OkHttpClient().newCall(new Request.Builder().url(MainArea.server.apiBase() + "user/login")
                .post(new FormBody.Builder().add("phone", "13800000001").add("password", DESUtil.getMD5("abc123"))
                        .add("device_id", "another-phone").build()).build()).execute();
        // Only the push matters, so the response is closed at once to release the connection.
        login.close();
        TestCloud.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的账号在其它设备登录，是否重新登录？", dialogText(R.id.message_tv));
        UserArea.clickInDialog(R.id.confirm_tv);
        // After the confirm: the login screen starts, cookie and uid are emptied, the phone number
        // stays, reLogin is set and the push service is stopped.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedUtil.getCookie(app));
        assertEquals("", app.getUserInfo().uid);
        assertEquals("13800000001", SharedUtil.getPhone(app));
        assertTrue(app.reLogin);
        assertEquals(ICometService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theMainScreenAnswersEachKindOfPush() throws Exception {
        startMainScreen();
        MainApplication app = MainArea.app;
        // HomeFragmentTest.push hands the content to the screen with no push service in between,
        // so each toast is checked right after the call.
        HomeFragmentTest.push(content("92", "cmd", "3", "state", "1", "percent", "80"));
        assertEquals("门锁已打开，电量80", ShadowToast.getTextOfLatestToast());
        HomeFragmentTest.push(content("92", "cmd", "4"));
        assertEquals("智能门锁已断电", ShadowToast.getTextOfLatestToast());
        HomeFragmentTest.push(content("80", "text", "空调已学习"));
        assertEquals("空调已学习", ShadowToast.getTextOfLatestToast());

        // an alarm: the toast and the alarm notification
        HomeFragmentTest.push(content("71", "text", "客厅有人移动"));
        assertEquals("客厅有人移动", ShadowToast.getTextOfLatestToast());
        // The alarm uses notification id 1 on channel zhc-alarm, apart from the 93 used for the
        // door bell.
        Notification alarm = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("zhc-alarm", alarm.getChannelId());
        assertEquals("客厅有人移动", alarm.extras.getString(Notification.EXTRA_TEXT));

        // 91 and 82 reload the rooms
        MainArea.room(MainArea.home, "卧室");
        HomeFragmentTest.push(content("91", "text", "设备已更新"));
        TestCloud.await(() -> app.placeModels.size() == 3);
        MainArea.room(MainArea.home, "书房");
        HomeFragmentTest.push(content("82", "node", "N1"));
        TestCloud.await(() -> app.placeModels.size() == 4);

        // the current home deleted by its owner: the reminder, then the homes screen to pick another
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        app.delApplication = true; // this phone deleted it: no reminder, once
        // The first 256 only clears delApplication and shows no dialog; the second, with the flag
        // now false, shows the reminder and empties currentAppId.
        HomeFragmentTest.push(content("256", "node", str(MainArea.home, "Id"), "state", "我的家"));
        assertFalse(app.delApplication);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        HomeFragmentTest.push(content("256", "node", str(MainArea.home, "Id"), "state", "我的家"));
        assertEquals("应用\"我的家\"删除了，请重新设置当前应用", dialogText(R.id.message_tv));
        assertEquals("", app.currentAppId);
        UserArea.clickInDialog(R.id.confirm_tv);
        assertEquals(AppManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheCloudTheAppControlsThroughTheGatewayOnTheLan() throws Exception {
        // the phone's Wi-Fi address on the gateway's network, which here is this machine's loopback
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.5"));
        startMainScreen();
        MainApplication app = MainArea.app;
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        ICometService service = MainArea.runPushService();
        RecyclerView rows = roomTab();

        // the service's five-second self-check found the cloud out of reach (its ping fails): it
        // looks for the gateway on the LAN, then links to it
        Method find = ICometService.class.getDeclaredMethod("getGatewayHostName");
        find.setAccessible(true);
        find.invoke(service);
        Field host = ICometService.class.getDeclaredField("hostName");
        host.setAccessible(true);
        TestCloud.await(() -> "127.0.0.1".equals(get(host, service)));
        Method link = ICometService.class.getDeclaredMethod("connectGatewayService");
        link.setAccessible(true);
        link.invoke(service);
        // onlineControl turning false marks that control now goes over the gateway link rather
        // than the cloud.
        TestCloud.await(() -> !app.onlineControl);

        // the room's switch goes over the link; the gateway sets the lamp and reports it
        PlaceTests.tap(homeTab().getView().findViewById(R.id.onoff_cb));
        TestCloud.await(() -> "2".equals(str(lamp, "State")));
        TestCloud.await(() -> "打开".equals(DeviceTests.text(DeviceTests.row(rows, 0), R.id.state_tv)));

        // the link drops with an error (a reset): the service looks for the gateway again
        Field socket = ICometService.class.getDeclaredField("asyncSocket");
        socket.setAccessible(true);
        ((AsyncSocket) get(socket, service)).getClosedCallback().onCompleted(new IOException("Connection reset by peer"));
        assertNull(get(socket, service));
        assertEquals("", get(host, service));
    }

    /** The main screen of a signed-in user whose home has a room with a lamp and a curtain. */
    private void startMainScreen() throws Exception {
        // The await below waits until the app has loaded two places and at least one gateway, so
        // tabs and pushes find their data.
        MainArea.start(true);
        JsonObject room = MainArea.room(MainArea.home, "客厅");
        lamp = MainArea.device(room, "吊灯", 10, 1);
        MainArea.device(room, "窗帘", 16, 2);
        main = MainArea.open(MainActivity.class, new Intent());
        TestCloud.await(() -> MainArea.app.placeModels.size() == 2 && !MainArea.app.gatewayModels.isEmpty());
    }

    private HomeFragment homeTab() {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_change);
    }

    /** The room's tab of the home tab, selected. */
    private RecyclerView roomTab() {
        TabLayout tabs = homeTab().getView().findViewById(R.id.tab_layout);
        // The room is the second of two tabs; PlaceTests.slowly and a 600 ms idle let the tab
        // switch and the pager page settle before the fragment is looked up.
        TestCloud.await(() -> tabs.getTabCount() == 2);
        PlaceTests.slowly();
        tabs.getTabAt(1).select();
        SceneTests.idle(600);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 1 finds the room's DeviceFragment, whose root view is the list.
        return (RecyclerView) ((DeviceFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.recyclerview_vp + ":1")).getView();
    }

    /**
     * Fields pair up as name then value, and an odd name at the end is dropped because no value
     * follows; content("92", "cmd", "4") gives protocol 92 and cmd 4.
     */
    private static JsonObject content(String protocol, String... fields) {
        JsonObject content = new JsonObject();
        content.addProperty("protocol", protocol);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            content.addProperty(fields[i], fields[i + 1]);
        }
        return content;
    }

    private static String dialogText(int id) {
        // Reads a text view in the latest dialog; with no dialog shown, this throws and the test
        // fails.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Wraps a reflective read so lambdas passed to await can call it without a checked exception;
     * an access failure fails the test.
     */
    static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
