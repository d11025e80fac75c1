/*
 * Robolectric tests drive AirConditionerActivity through the IrScreens helpers against a
 * CloudServer, and compare the four on-screen labels with the stored AppArcCode record for tid10.
 * The first test changes every setting by click and checks that the record and the labels agree.
 * It then posts a device report on EventBus, turns onlineControl off to catch the command as a
 * broadcast, and reopens the screen with the cloud unreachable to read the cached reply. The
 * second test learns a key through a push, saves it into ArcStudyData and deletes it from the
 * learned-key list by long click.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.TestCloud;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.infrared.IrScreens.click;
import static com.dalleren.zhihuichao.infrared.IrScreens.deliverPush;
import static com.dalleren.zhihuichao.infrared.IrScreens.dialogWith;
import static com.dalleren.zhihuichao.infrared.IrScreens.keyCell;
import static com.dalleren.zhihuichao.infrared.IrScreens.learn;
import static com.dalleren.zhihuichao.infrared.IrScreens.open;
import static com.dalleren.zhihuichao.TestCloud.settle;
import static com.dalleren.zhihuichao.infrared.IrScreens.sent;
import static com.dalleren.zhihuichao.infrared.IrScreens.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The air conditioner's settings and its learned keys. */
@RunWith(RobolectricTestRunner.class)
public class AirConditionerTest {

    /**
     * Joins the temperature, mode, wind speed and direction labels with single spaces, so one
     * assertion covers all four in that order.
     */
    private static String shown(Activity ac) {
        return ((TextView) ac.findViewById(R.id.temperature_tv)).getText() + " " + ((TextView) ac.findViewById(R.id.mode_tv)).getText()
                + " " + ((TextView) ac.findViewById(R.id.windspeed_tv)).getText() + " " + ((TextView) ac.findViewById(R.id.direction_tv)).getText();
    }

    /**
     * Reads the first AppArcCode record whose Atid is tid10 and joins OnOff, Mode, Temper, Wind,
     * HandWind and AutoWind in that order; a missing field throws a NullPointerException from
     * get(...).getAsString().
     */
    private static String state(CloudServer server) {
        JsonObject state = server.store.first("AppArcCode", "Atid", "tid10");
        return state.get("OnOff").getAsString() + " " + state.get("Mode").getAsString() + " " + state.get("Temper").getAsString() + " "
                + state.get("Wind").getAsString() + " " + state.get("HandWind").getAsString() + " " + state.get("AutoWind").getAsString();
    }

    @Test
    public void eachSettingIsSentAndTheServersStateShown() throws Exception {
        CloudServer server = IrScreens.server();
        AirConditionerActivity ac = open(AirConditionerActivity.class, 10);
        assertEquals("25 制冷 自动 自动", shown(ac));
        click(ac, R.id.switch_btn);
        click(ac, R.id.mode_container_rel);
        click(ac, R.id.plus_temperature_btn);
        click(ac, R.id.windspeed_container_rel);
        click(ac, R.id.direction_container_rel);  // leaves automatic direction, then the next manual one
        // Temper is 26, one above the initial 25, because of the single plus_temperature click;
        // AutoWind is 00 because the direction was moved off automatic.
        assertEquals("01 03 26 02 03 00", state(server));
        assertEquals("26 抽湿 弱风 向下", shown(ac));
        click(ac, R.id.automatic_wind_btn);
        // Only the last field, AutoWind, changes from 00 to 01, and the direction label goes back
        // to 自动 while the other three labels stay.
        assertEquals("01 03 26 02 03 01", state(server));
        assertEquals("26 抽湿 弱风 自动", shown(ac));

        // the device reports a temperature set on it (a group other than the last one sent)
        LocalEvent report = new LocalEvent();
        report.code = LocalEvent.event_receive_data;
        report.message = "IREnum=01&FiveB=06&Data=28";
        EventBus.getDefault().post(report);
        // Lets the posted event reach its subscriber before the label is read.
        settle();
        // Only the temperature label takes the reported 28; mode, wind speed and direction keep
        // what was shown before.
        assertEquals("28 抽湿 弱风 自动", shown(ac));

        MainApplication.getInstance().onlineControl = false;
        click(ac, R.id.mode_container_rel);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the last one in the list, so broadcasts sent earlier in the test
        // are ignored; its data extra is parsed as a JSON object.
        JsonObject data = JsonParser.parseString(broadcasts.get(broadcasts.size() - 1).getStringExtra("data")).getAsJsonObject();
        assertEquals("96 tid10 ND001 02 04", data.get("cmdType").getAsString() + " " + data.get("tid").getAsString() + " "
                + data.get("node").getAsString() + " " + data.get("fiveB").getAsString() + " " + data.get("sevenB").getAsString());

        // a reload that fails shows the last reply kept in the cache
        TestCloud.runCacheService();
        // The cache service is started before the cloud becomes unreachable, so the reply from
        // earlier requests is already kept.
        TestCloud.cloudOutOfReach();
        try {
            // The reopened screen expects 26 and 抽湿, not the reported 28 or the mode from the
            // offline click, since it shows the last server reply.
            assertEquals("26 抽湿 弱风 自动", shown(open(AirConditionerActivity.class, 10)));
        } finally {
            // The finally block restores the cloud even if the assertion fails, so the next test
            // does not start offline.
            TestCloud.cloudBack();
        }
    }

    @Test
    public void keysAreLearnedWithPush80AndDeleted() throws Exception {
        CloudServer server = IrScreens.server();
        AirConditionerActivity ac = open(AirConditionerActivity.class, 10);
        learn(ac, "睡眠");
        deliverPush(server, 0);
        // The first key learned on this device is given Key 1.
        assertEquals("1", sent(server, "IrStudyControl").get(0).get("Key").getAsString());
        assertTrue(showing("设备是否控制成功？"));
        click(dialogWith(R.id.save_exit_tv).findViewById(R.id.save_exit_tv));
        // Saving from the confirmation dialog leaves one ArcStudyData record with State 1.
        JsonObject code = server.store.all("ArcStudyData").get(0);
        assertEquals("tid10 1 睡眠 1", code.get("Tid").getAsString() + " " + code.get("Key").getAsString() + " "
                + code.get("KeyName").getAsString() + " " + code.get("State").getAsString());

        click(ac, R.id.study_tv);
        // A long click on the first learned cell asks for deletion, and settle lets that dialog
        // appear before it is looked up.
        keyCell(0).performLongClick();
        settle();
        click(dialogWith(R.id.confirm_tv).findViewById(R.id.confirm_tv));
        // Confirming removes the only stored record.
        assertEquals(0, server.store.all("ArcStudyData").size());
    }
}
