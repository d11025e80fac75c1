/*
 * Drives the infrared remote screens under Robolectric through the IrScreens helpers. Each test
 * opens screens with a device type and clicks their keys. It then reads back the IrControl
 * requests recorded by the cloud server, in order, as Num:IREnum/KeyFlag strings. The first test
 * finally switches MainApplication's onlineControl off and checks that a key then leaves as a
 * socket broadcast instead of a server request.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.TestCloud;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.infrared.IrScreens.click;
import static com.dalleren.zhihuichao.infrared.IrScreens.keyCell;
import static com.dalleren.zhihuichao.infrared.IrScreens.open;
import static com.dalleren.zhihuichao.infrared.IrScreens.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The fixed keys and the number pads of the remotes. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class RemoteKeysTest {

    /**
     * Reads a request field as text; a missing field makes Gson's get return null, so the call
     * throws instead of giving an empty value.
     */
    private static String field(JsonObject record, String name) {
        return record.get(name).getAsString();
    }

    @Test
    public void fixedKeysGoToTheServerOnlineAndToTheSocketOffline() throws Exception {
        CloudServer server = IrScreens.server();
        // each remote's power key, as its opener starts it by DeviceType
        Object[][] powers = {
                {NetboxActivity.class, 1, R.id.switch_container_rel}, {AirCleanerActivity.class, 2, R.id.switch_rel1},
                {ProjectorActivity.class, 3, R.id.switch_rel1}, {FanActivity.class, 4, R.id.switch_container_rel},
                {TVBoxActivity.class, 5, R.id.switch_container_rel}, {DVDActivity.class, 7, R.id.switch_rel1},
                {WaterHeaterActivity.class, 8, R.id.switch_rel}, {TelevisionActivity.class, 6, R.id.switch_container_rel}};
        // Ends up holding the last screen opened, the television (type 6), which every click after
        // the loop goes to.
        Activity screen = null;
        for (Object[] power : powers) {
            // Column 1 is the device type the screen is opened with, and the requests' Num equals
            // it. The expected string therefore follows the array's order 1,2,3,4,5,7,8,6, not
            // numeric order.
            screen = open((Class<? extends Activity>) power[0], (Integer) power[1]);
            click(screen, (Integer) power[2]);
        }
        click(screen, R.id.switch_container_rel);  // the television again: off
        click(screen, R.id.plus_volume_btn);
        // Ten requests: eight power keys, the television's second power press and volume plus. The
        // record is only read once it reaches that count.
        TestCloud.await(() -> sent(server, "IrControl").size() == 10);
        StringBuilder keys = new StringBuilder();
        for (JsonObject key : sent(server, "IrControl")) {
            keys.append(field(key, "Num")).append(':').append(field(key, "IREnum")).append('/').append(field(key, "KeyFlag")).append(' ');
        }
        // The television's power key gives IREnum 11 with KeyFlag 1, then KeyFlag 0 on the second
        // press. Volume plus gives IREnum 1 with KeyFlag 3.
        assertEquals("1:1/1 2:1/1 3:1/1 4:1/1 5:1/1 7:11/1 8:1/1 6:11/1 6:11/0 6:1/3 ", keys.toString());
        // Index 9 is the last request, the volume key; these fields identify the television remote
        // that the screen was opened for.
        JsonObject volume = sent(server, "IrControl").get(9);
        assertEquals("GW001 ND001 海信 M1 tid6", field(volume, "QrCode") + " " + field(volume, "NodeQrCode") + " "
                + field(volume, "BrandCn") + " " + field(volume, "Model") + " " + field(volume, "TerminalId"));

        // the projector's back key (its listener was set on the title's back arrow twice)
        ProjectorActivity projector = open(ProjectorActivity.class, 3);
        // One press must yield exactly one request (the count goes from 10 to 11, not 12),
        // although the listener was set twice.
        click(projector, R.id.back_rel);
        TestCloud.await(() -> sent(server, "IrControl").size() == 11);
        assertEquals("31", field(sent(server, "IrControl").get(10), "IREnum"));

        // Set only after the online checks, since every key pressed afterwards takes the socket
        // path.
        MainApplication.getInstance().onlineControl = false;
        click(screen, R.id.mute_container_rel);
        // The key goes out as the most recent broadcast the application sent, with the JSON
        // request as its data extra.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.dalleren.zhihuichao.socket.SEND_DATA", last.getAction());
        JsonObject data = JsonParser.parseString(last.getStringExtra("data")).getAsJsonObject();
        assertEquals("97 tid6 ND001 13 3", field(data, "cmdType") + " " + field(data, "tid") + " "
                + field(data, "node") + " " + field(data, "key") + " " + field(data, "flag"));
        // Still eleven: the offline key added no server request.
        assertEquals(11, sent(server, "IrControl").size());
    }

    @Test
    public void numberPadsSendEachScreensCodes() throws Exception {
        CloudServer server = IrScreens.server();
        TelevisionActivity tv = open(TelevisionActivity.class, 6);
        // Opens the television's number pad; keyCell picks the pad's cells by position (0 to 11
        // are used here).
        click(tv, R.id.num_container_rel);
        click(keyCell(0));   // "1"
        click(keyCell(10));  // "0"
        click(keyCell(11));  // "回看" sends nothing
        NetboxActivity netbox = open(NetboxActivity.class, 1);
        click(netbox, R.id.num_container_rel);
        click(keyCell(8));   // "9"
        click(keyCell(10));  // "0"
        // The netbox pad hides its -/-- cell, whereas the TV box shows it and sends nothing for
        // it.
        assertEquals(View.INVISIBLE, keyCell(9).getVisibility());  // "-/--"
        TVBoxActivity box = open(TVBoxActivity.class, 5);
        click(box, R.id.num_container_rel);
        click(keyCell(0));   // "1"
        click(keyCell(9));   // "-/--" sends nothing
        // Five requests: two from the television, two from the netbox and one from the TV box; the
        // keys that send nothing add none.
        TestCloud.await(() -> sent(server, "IrControl").size() == 5);
        StringBuilder codes = new StringBuilder();
        for (JsonObject key : sent(server, "IrControl")) {
            codes.append(field(key, "Num")).append(':').append(field(key, "IREnum")).append('/').append(field(key, "KeyFlag")).append(' ');
        }
        // The same digit has a different code on each screen: "1" is 15 on the television and 3 on
        // the TV box. Every pad key carries KeyFlag 3.
        assertEquals("6:15/3 6:35/3 1:41/3 1:43/3 5:3/3 ", codes.toString());
    }
}
