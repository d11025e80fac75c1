/*
 * Covers the ways SearchDeviceActivity and WiFiConfigureActivity add devices, with screens opened
 * through DeviceTests against its shared server and closed again in tearDown. onWifi sets up the
 * phone's Wi-Fi connection through the WifiManager shadows. listed() unpacks the NodeModel list
 * handed to DeviceListActivity, and awaitNext waits for a screen to start its next activity. The
 * zigbee search also reads the server's queued push messages through PlaceTests and feeds them
 * back as Message.Content.
 */
package com.dalleren.zhihuichao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.WiFiModel;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static com.dalleren.zhihuichao.PlaceTests.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding devices: Wi-Fi provisioning, the EspTouch search, the robot's QR code, zigbee children. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddingTest {

    @After
    public void tearDown() {
        // Closes every screen DeviceTests opened, so none carries over into the next test.
        DeviceTests.closeAll();
    }

    /** The phone on the 2.4 GHz (or 5 GHz) network HomeAP, a WPA2 access point. */
    private static void onWifi(int frequency) {
        // Utils is bound to this test's application before any screen opens.
        Utils.init(RuntimeEnvironment.getApplication());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeAP");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        // The frequency alone separates the cases: 2437 MHz is a 2.4 GHz channel and 5180 MHz a 5
        // GHz one.
        shadowOf(info).setFrequency(frequency);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult ap = new ScanResult();
        ap.SSID = "HomeAP";
        // The scan reports HomeAP as a WPA2-PSK access point.
        ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @SuppressWarnings("unchecked")
    private static List<NodeModel> listed(Intent deviceList) {
        assertEquals(DeviceListActivity.class.getName(), deviceList.getComponent().getClassName());
        // args2 carries the serialized List<NodeModel>; the cast is unchecked because extras are
        // untyped.
        return (List<NodeModel>) deviceList.getSerializableExtra("args2");
    }

    private static Intent awaitNext(SearchDeviceActivity search) throws InterruptedException {
        // Polls with peek so the intent stays queued for DeviceTests.next to take.
        SceneTests.await(() -> shadowOf(search).peekNextStartedActivity() != null);
        return DeviceTests.next(search);
    }

    @Test
    public void provisionWifiKeepsThePasswordAndRefuses5GHz() throws Exception {
        DeviceTests.start();
        onWifi(2437);
        // The password already saved for HomeAP must appear prefilled; the one typed over it is
        // what goes forward.
        SharedUtil.setWifi("HomeAP", "secret1");
        WiFiConfigureActivity configure = DeviceTests.open(WiFiConfigureActivity.class, 0);
        assertEquals("HomeAP", UserArea.text(configure, R.id.tv_wifi_ssid));
        assertEquals("secret1", UserArea.text(configure, R.id.et_wifi_password));
        UserArea.type(configure, R.id.et_wifi_password, "secret2");
        tap(configure.findViewById(R.id.next_btn));
        Intent search = DeviceTests.next(configure);
        assertEquals(SearchDeviceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("HomeAP", search.getStringExtra("args2"));
        assertEquals("secret2", search.getStringExtra("args3"));
        assertEquals("aa:bb:cc:dd:ee:ff", search.getStringExtra("args4"));
        // The new password replaces the old one both in SharedUtil and in the realm WiFiModel row.
        assertEquals("secret2", SharedUtil.getwifi("HomeAP"));
        WiFiModel saved = MainApplication.getInstance().realm.where(WiFiModel.class).equalTo("ssid", "HomeAP").findFirst();
        assertEquals("secret2", saved.getPassword());

        // Same SSID on 5180 MHz: next refuses with a toast and starts nothing.
        onWifi(5180);
        WiFiConfigureActivity fiveG = DeviceTests.open(WiFiConfigureActivity.class, 0);
        tap(fiveG.findViewById(R.id.next_btn));
        assertEquals("当前连接的是5G WiFi, 设备仅支持2.4G WiFi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fiveG).getNextStartedActivity());
    }

    @Test
    public void espTouchFindsTheWifiDevicesAndCompleteAddsThem() throws Exception {
        DeviceTests.start();
        onWifi(2437);
        SearchDeviceActivity search = DeviceTests.open(SearchDeviceActivity.class, 0, "HomeAP", "secret", "aa:bb:cc:dd:ee:ff");
        // retry_btn starts the search; the await needs both the screen's count text and two
        // IntelligentHard records on the server.
        tap(search.findViewById(R.id.retry_btn));
        TestCloud.await(() -> "成功搜索到2个设备".equals(UserArea.text(search, R.id.tv_search_tip1))
                && DeviceTests.server.store.all("IntelligentHard").size() == 2);
        // Complete adds the found devices as nodes with ApplicationGatewayId "0" and hands them to
        // the device list.
        tap(search.findViewById(R.id.complete_btn));
        Intent added = awaitNext(search);
        List<NodeModel> nodes = listed(added);
        assertEquals(2, nodes.size());
        assertEquals(2, DeviceTests.server.store.where("ApplicationNode", "ApplicationGatewayId", "0").size());
        assertEquals(28, nodes.get(0).SeriesId.Id);

        // the list groups them by series, whose names hold a '-'
        ExpandableListView groups = DeviceTests.open(DeviceListActivity.class, added).findViewById(R.id.elv_device);
        // The first group's title is the series name, and its first child grid holds the single
        // series-28 device.
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals("Wi-Fi插座", ((TextView) adapter.getGroupView(0, true, null, groups).findViewById(R.id.item_tv_name)).getText().toString());
        GridView series28 = adapter.getChildView(0, 0, true, null, groups).findViewById(R.id.gv_device);
        assertEquals(1, series28.getAdapter().getCount());
    }

    @Test
    public void robotJoinsByItsSerialNumber() throws Exception {
        DeviceTests.start();
        SearchDeviceActivity robot = DeviceTests.open(SearchDeviceActivity.class, 1, "HomeAP", "secret");
        // The robot screen shows the Wi-Fi credentials as a QR code; decoding its pixels with
        // ZXing shows the ssid and pwd it carries.
        Bitmap qr = ((BitmapDrawable) ((ImageView) robot.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(code, code.contains("\"pwd\": \"secret\"") && code.contains("\"ssid\": \"HomeAP\""));

        tap(robot.findViewById(R.id.complete_btn));
        // Manual entry: an unknown serial gets the not-found toast and keeps the screen, while a
        // known one adds the robot and opens the device list.
        SceneTests.clickInDialog(R.id.manual_add_tv);
        ((EditText) SceneTests.dialog().findViewById(R.id.content_et)).setText("NOSUCHROBOT");
        SceneTests.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
        tap(robot.findViewById(R.id.complete_btn));
        SceneTests.clickInDialog(R.id.manual_add_tv);
        ((EditText) SceneTests.dialog().findViewById(R.id.content_et)).setText("gzxb00000001");
        SceneTests.clickInDialog(R.id.confirm_tv);
        assertEquals(19, listed(awaitNext(robot)).get(0).SeriesId.Id);

        // Mode 3 only shows a tip: confirming its dialog finishes the screen.
        SearchDeviceActivity tipOnly = DeviceTests.open(SearchDeviceActivity.class, 3, "HomeAP", "secret");
        tap(tipOnly.findViewById(R.id.complete_btn));
        SceneTests.clickInDialog(R.id.confirm_tv);
        assertTrue(tipOnly.isFinishing());
    }

    @Test
    public void zigbeeChildrenJoinTheirGatewayAndBind() throws Exception {
        DeviceTests.start();
        // The gateway must be in the store before the search; its Id, read at the end, is set by
        // the store when it is added.
        JsonObject gateway = new JsonObject();
        gateway.addProperty("UniqId", "GW20C38F000001");
        gateway.addProperty("ApplicationId", "home1");
        DeviceTests.server.store.add("ApplicationGateway", gateway);
        SearchDeviceActivity search = DeviceTests.open(SearchDeviceActivity.class, 2, "GW20C38F000001");
        PlaceTests.slowly();
        search.findViewById(R.id.retry_btn).performClick();
        // the gateway's reports (61) come in before the answer to the app's query: each node counts once
        while (PlaceTests.pushes("61").size() < 3) {
            Thread.sleep(10);
        }
        for (JsonObject report : PlaceTests.pushes("61")) {
            DeviceTests.push(MainApplication.getInstance().getGson().fromJson(report, Message.Content.class));
        }
        // nodeModels is read by reflection to learn when the answer to the app's query has
        // arrived.
        Field answered = SearchDeviceActivity.class.getDeclaredField("nodeModels");
        answered.setAccessible(true);
        TestCloud.await(() -> PushTest.get(answered, search) != null);
        assertEquals("成功搜索到3个设备", UserArea.text(search, R.id.tv_search_tip1));
        assertEquals(3, PlaceTests.pushes("61").size());
        // Delivering the last report again leaves the count at three.
        DeviceTests.pushLast("61");
        assertEquals("成功搜索到3个设备", UserArea.text(search, R.id.tv_search_tip1));

        tap(search.findViewById(R.id.complete_btn));
        assertEquals(3, listed(awaitNext(search)).size());
        // After completion every node under this gateway is marked IsNet 1.
        for (JsonObject node : DeviceTests.server.store.where("ApplicationNode", "ApplicationGatewayId", gateway.get("Id").getAsString())) {
            assertEquals(1, node.get("IsNet").getAsInt());
        }
    }
}
