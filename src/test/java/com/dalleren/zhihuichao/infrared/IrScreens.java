/*
 * Shared helpers for the remote-control tests. server() starts the CloudServer with push and sets
 * the app's globals, and open() builds a remote screen from a TerminalModel. click() gets past the
 * fast-click throttle, the dialog helpers search the dialogs Robolectric has shown, and
 * deliverPush() turns a queued push into the EventBus event the screens handle. server() must run
 * before open(), learn(), learned() or deliverPush(). Most helpers end with settle() so
 * asynchronous work is finished before the caller asserts.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.TestCloud;
import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.TestCloud.settle;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the remote screens: the opener's intent, clicks, dialogs, the gateway's push. */
final class IrScreens {

    /**
     * The push channel name; server() signs it in and deliverPush() reads its queue, so both must
     * use this value.
     */
    static final String CHANNEL = "zhihuichao_ir";

    private IrScreens() {
    }

    /**
     * Starts the stand-in server, signs the app's push channel in, picks a home and marks the
     * network up (as MainActivity does).
     */
    static CloudServer server() throws IOException {
        CloudServer server = TestCloud.startWithPush();
        // Opening and closing the sign URL registers the channel; the response body is never read.
        new URL("http://127.0.0.1:" + CloudServer.SIGN_PORT + "/sign?cname=" + CHANNEL).openStream().close();
        MainApplication.getInstance().currentAppId = "app1";
        // onlineControl true sends presses to the server; AirConditionerTest turns it off to reach
        // the broadcast path.
        MainApplication.getInstance().onlineControl = true;
        MainApplication.getInstance().isAvailable = true;
        return server;
    }

    /** Opens a remote screen as DeviceFragment does: the TerminalModel of that DeviceType as "args1". */
    static <T extends Activity> T open(Class<T> screen, int deviceType) {
        TerminalModel terminal = new TerminalModel();
        // Id is "tid" plus the DeviceType, so 10 gives tid10, the id tests use to find server
        // rows; GW001 and ND001 match what learned() posts.
        terminal.Id = "tid" + deviceType;
        terminal.TerminalName = "遥控" + deviceType;
        terminal.DeviceType = deviceType;
        terminal.Qrode = "GW001";
        terminal.NodeQrode = "ND001";
        terminal.ApplicationNodeId = "node1";
        terminal.BrandCn = "海信";
        terminal.Model = "M1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("args1", terminal);
        // setup() runs the activity lifecycle through to visible before settle() drains the first
        // loads.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks a view the way a user would, after the throttle's 100 ms. */
    static void click(View view) {
        // isFastClick() records a click time; sleeping 110 ms in real time and advancing the main
        // looper 110 ms moves both clocks past the 100 ms window before the real click.
        NoFastClickUtil.isFastClick();
        try {
            Thread.sleep(110);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of clicking inside the throttle window.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        view.performClick();
        settle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        // idle() runs only tasks already due and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a dialog on screen shows this text. */
    static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text under a GONE view never
        // counts; the text match is a substring match.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Names a key "自定义" in the screen's learned-key sheet and starts learning it. */
    static void learn(Activity screen, String name) {
        click(screen, R.id.study_tv);
        GridView grid = dialogWith(R.id.key_gridview).findViewById(R.id.key_gridview);
        // The last cell of the sheet's grid is the custom key, and clicking it opens the name
        // dialog.
        click(keyCell(grid.getAdapter().getCount() - 1));
        Dialog edit = dialogWith(R.id.content_et);
        ((EditText) edit.findViewById(R.id.content_et)).setText(name);
        click(edit.findViewById(R.id.confirm_tv));
    }

    /** A key the gateway learned before, stored through the server's learn endpoint. */
    static void learned(CloudServer server, String path, String terminalId, String key, String name) throws IOException {
        // The form fields name the terminal, gateway GW001 and node ND001, matching the terminal
        // open() builds.
        FormBody body = new FormBody.Builder().add("TerminalId", terminalId).add("GatewayUniqid", "GW001")
                .add("NodeUniqid", "ND001").add("Key", key).add("KeyName", name).build();
        // execute() is synchronous, so the row exists when this returns; close() releases the
        // response.
        new OkHttpClient().newCall(new Request.Builder().url(server.apiBase() + path).post(body).build()).execute().close();
    }

    /** The dialog on screen that holds a view with this id. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, so a later dialog wins when two hold the id; only
        // dialogs still showing count.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog with that view on screen");
    }

    /** The cell at this position of the key grid in the bottom sheet on screen. */
    static View keyCell(int position) {
        GridView grid = dialogWith(R.id.key_gridview).findViewById(R.id.key_gridview);
        // With a null convertView, getView builds a new cell on each call rather than returning
        // the one on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Waits for the gateway's report of a learned key and delivers it as ICometService would. */
    static int deliverPush(CloudServer server, int seen) {
        // seen is the index of the wanted message, so the wait ends once the queue has more than
        // seen entries.
        TestCloud.await(() -> server.push.queued(CHANNEL).size() > seen);
        JsonObject message = server.push.queued(CHANNEL).get(seen);
        // content is a JSON string inside the message, parsed again into Message.Content; its
        // protocol becomes the PushEvent code.
        Message.Content content = new Gson().fromJson(message.get("content").getAsString(), Message.Content.class);
        PushEvent event = new PushEvent(Integer.parseInt(content.protocol), "");
        event.setContent(content);
        EventBus.getDefault().post(event);
        settle();
        // Returns the next index, so callers can chain deliveries.
        return seen + 1;
    }

    /** What the stand-in blaster was sent, oldest first. */
    static List<JsonObject> sent(CloudServer server, String table) {
        // Every row of the table in store order.
        return server.store.all(table);
    }
}
