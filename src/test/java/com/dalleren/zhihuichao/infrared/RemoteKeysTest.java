package com.dalleren.zhihuichao.infrared;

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

/** Jobs 1 and 2: the fixed keys and the number pads of the remotes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

    private static String field(JsonObject record, String name) {
        return record.get(name).getAsString();
    }

    @Test
    public void fixedKeysGoToTheServerOnlineAndToTheSocketOffline() throws Exception {
        CloudServer server = IrScreens.server();
        TelevisionActivity tv = open(TelevisionActivity.class, 6);
        click(tv, R.id.switch_container_rel);
        click(tv, R.id.switch_container_rel);
        click(tv, R.id.plus_volume_btn);
        TestCloud.await(() -> sent(server, "IrControl").size() == 3);
        List<JsonObject> keys = sent(server, "IrControl");
        assertEquals("11/1 11/0 1/3", field(keys.get(0), "IREnum") + "/" + field(keys.get(0), "KeyFlag") + " "
                + field(keys.get(1), "IREnum") + "/" + field(keys.get(1), "KeyFlag") + " "
                + field(keys.get(2), "IREnum") + "/" + field(keys.get(2), "KeyFlag"));
        assertEquals("6 GW001 ND001 海信 M1 tid6", field(keys.get(2), "Num") + " " + field(keys.get(2), "QrCode") + " "
                + field(keys.get(2), "NodeQrCode") + " " + field(keys.get(2), "BrandCn") + " "
                + field(keys.get(2), "Model") + " " + field(keys.get(2), "TerminalId"));

        // the projector's back key (its listener was set on the title's back arrow twice)
        ProjectorActivity projector = open(ProjectorActivity.class, 3);
        click(projector, R.id.back_rel);
        TestCloud.await(() -> sent(server, "IrControl").size() == 4);
        assertEquals("31", field(sent(server, "IrControl").get(3), "IREnum"));

        MainApplication.getInstance().onlineControl = false;
        click(tv, R.id.mute_container_rel);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.dalleren.zhihuichao.socket.SEND_DATA", last.getAction());
        JsonObject data = JsonParser.parseString(last.getStringExtra("data")).getAsJsonObject();
        assertEquals("97 tid6 ND001 13 3", field(data, "cmdType") + " " + field(data, "tid") + " "
                + field(data, "node") + " " + field(data, "key") + " " + field(data, "flag"));
        assertEquals(4, sent(server, "IrControl").size());
    }

    @Test
    public void numberPadsSendEachScreensCodes() throws Exception {
        CloudServer server = IrScreens.server();
        TelevisionActivity tv = open(TelevisionActivity.class, 6);
        click(tv, R.id.num_container_rel);
        click(keyCell(0));   // "1"
        click(keyCell(10));  // "0"
        click(keyCell(11));  // "回看" sends nothing
        NetboxActivity netbox = open(NetboxActivity.class, 1);
        click(netbox, R.id.num_container_rel);
        click(keyCell(8));   // "9"
        click(keyCell(10));  // "0"
        assertEquals(View.INVISIBLE, keyCell(9).getVisibility());  // "-/--"
        TVBoxActivity box = open(TVBoxActivity.class, 5);
        click(box, R.id.num_container_rel);
        click(keyCell(0));   // "1"
        click(keyCell(9));   // "-/--" sends nothing
        TestCloud.await(() -> sent(server, "IrControl").size() == 5);
        StringBuilder codes = new StringBuilder();
        for (JsonObject key : sent(server, "IrControl")) {
            codes.append(field(key, "Num")).append(':').append(field(key, "IREnum")).append('/').append(field(key, "KeyFlag")).append(' ');
        }
        assertEquals("6:15/3 6:35/3 1:41/3 1:43/3 5:3/3 ", codes.toString());
    }
}
