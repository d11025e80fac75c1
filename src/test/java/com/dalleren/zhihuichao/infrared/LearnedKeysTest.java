/*
 * Robolectric tests cover custom keys on the TV and fan remotes, and read the IrCommonStudy
 * records of a CloudServer after each step. The first test walks the learning flow. A record is
 * created with State 0, the gateway's push brings a test press and a confirmation dialog, and
 * saving sets State 1. A 30-second wait with no push leads to a retry that replaces the record,
 * and cancelling or an unreachable cloud changes which records are left. The second test seeds two
 * learned fan keys, sends one by a click and deletes one by long click.
 */
package com.dalleren.zhihuichao.infrared;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.TestCloud;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learning a custom key on a remote, sending and deleting learned keys. */
@RunWith(RobolectricTestRunner.class)
public class LearnedKeysTest {

    /**
     * Lists the records in stored order as Key, KeyName and State run together, separated by
     * spaces; trim drops the trailing space.
     */
    private static String keys(CloudServer server) {
        StringBuilder keys = new StringBuilder();
        for (JsonObject code : server.store.all("IrCommonStudy")) {
            keys.append(code.get("Key").getAsString()).append(code.get("KeyName").getAsString())
                    .append(code.get("State").getAsString()).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void aLearnedKeyIsTestedThenKeptRetriedOrDropped() throws Exception {
        CloudServer server = IrScreens.server();
        TelevisionActivity tv = open(TelevisionActivity.class, 6);
        learn(tv, "回看");
        assertTrue(showing("请将遥控器对准红外伴侣信号接收端"));
        // The record is stored as soon as learning starts, with State 0 until the user confirms
        // it.
        assertEquals("1回看0", keys(server));

        // The returned count is kept so that the retry's push can be delivered later at pushes +
        // 1.
        int pushes = deliverPush(server, 0);  // the gateway reports the key: the screen presses it once
        JsonObject press = sent(server, "IrStudyControl").get(0);
        assertEquals("tid6 1 -1", press.get("TerminalId").getAsString() + " " + press.get("Key").getAsString() + " " + press.get("Open").getAsString());
        assertFalse(showing("请将遥控器对准红外伴侣信号接收端"));
        assertTrue(showing("设备是否控制成功？"));
        // Waiting 30 seconds with the confirmation dialog open does not show the failure dialog;
        // the timeout only fires while no report has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));  // the user takes a while
        assertFalse(showing("学习按键失败，是否重试？"));
        click(dialogWith(R.id.save_exit_tv).findViewById(R.id.save_exit_tv));  // 完成
        assertEquals("1回看1", keys(server));

        learn(tv, "菜单");  // the next key is the largest plus one; nothing is pressed within 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(showing("学习按键失败，是否重试？"));
        // The failure dialog hides the save button, so the user can only retry or leave.
        assertEquals(View.GONE, dialogWith(R.id.save_exit_tv).findViewById(R.id.save_exit_tv).getVisibility());
        // The first attempt's Id is kept to show that the retry creates a new record and does not
        // reuse it.
        String firstTry = server.store.all("IrCommonStudy").get(1).get("Id").getAsString();
        click(dialogWith(R.id.no_save_tv).findViewById(R.id.no_save_tv));  // 重试: delete it and learn it again
        assertEquals("1回看1 2菜单0", keys(server));
        // The retried key keeps Key 2 but has a different Id.
        assertFalse(firstTry.equals(server.store.all("IrCommonStudy").get(1).get("Id").getAsString()));

        deliverPush(server, pushes + 1);  // the report of the retry
        assertTrue(showing("设备是否控制成功？"));
        click(dialogWith(R.id.cancel_tv).findViewById(R.id.cancel_tv));  // 取消 deletes it
        assertEquals("1回看1", keys(server));

        TestCloud.cloudOutOfReach();  // a learn the cloud never gets
        learn(tv, "音量");
        TestCloud.cloudBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(dialogWith(R.id.no_save_tv).findViewById(R.id.no_save_tv));  // 重试 learns it anew; the kept key stays
        // The learn the cloud never got left no record, so the retry still takes Key 2, the
        // largest kept key plus one.
        assertEquals("1回看1 2音量0", keys(server));
    }

    @Test
    public void learnedKeysAreListedSentAndDeleted() throws Exception {
        CloudServer server = IrScreens.server();
        // Two keys for tid4 are seeded before the screen opens, so the list is loaded from the
        // server.
        IrScreens.learned(server, "irstudy/IrCommonStudy", "tid4", "1", "自然风");
        IrScreens.learned(server, "irstudy/IrCommonStudy", "tid4", "2", "灯光");
        FanActivity fan = open(FanActivity.class, 4);
        click(fan, R.id.study_tv);
        assertEquals("自然风 灯光 自定义", ((TextView) keyCell(0)).getText() + " " + ((TextView) keyCell(1)).getText()
                + " " + ((TextView) keyCell(2)).getText());

        click(keyCell(1));
        List<JsonObject> presses = sent(server, "IrStudyControl");
        // Cell 1 sends Key 2 with Open -1, and pressing a saved key shows no confirmation dialog.
        assertEquals("2 -1", presses.get(0).get("Key").getAsString() + " " + presses.get(0).get("Open").getAsString());
        assertFalse(showing("设备是否控制成功？"));

        keyCell(0).performLongClick();
        settle();
        assertTrue(showing("是否删除此学习按键？"));
        click(dialogWith(R.id.confirm_tv).findViewById(R.id.confirm_tv));
        // Deleting cell 0 removes Key 1 and leaves Key 2 unchanged.
        assertEquals("2灯光0", keys(server));
        // Reopening the list reloads it, and the 自定义 cell moves up to follow the remaining key.
        click(fan, R.id.study_tv);
        assertEquals("灯光 自定义", ((TextView) keyCell(0)).getText() + " " + ((TextView) keyCell(1)).getText());
    }
}
