/*
 * Runs the IR brand picker that InfraredActivity opens, in all three of its ways. Brands can be
 * picked from a letter-indexed list with hot brands on top, or found by pinyin in a search
 * fragment. Or the gateway can report the key a real remote sent, through a push message. The
 * chosen brand and model go on in args6 as brand&model, with the device type in args5, to
 * EditChildDeviceActivity, which stores the terminal. Results are then handed back up the chain
 * with receiveResult.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.infrared.InfraredActivity;
import com.dalleren.zhihuichao.infrared.SelectBrandActivity;
import com.dalleren.zhihuichao.model.NodeModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalleren.zhihuichao.DeviceTests.*;
import static com.dalleren.zhihuichao.SceneTests.await;
import static com.dalleren.zhihuichao.SceneTests.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picking an IR device's brand and model, from the list, the search box or the one-key match. */
@RunWith(RobolectricTestRunner.class)
public class SelectBrandTest {

    @After
    public void close() {
        closeAll();
    }

    private static View brands(Activity screen) {
        return screen.findViewById(R.id.indexableLayout);
    }

    /** The models the picker dialog offers. */
    private static ListView models() {
        // The latest dialog may be absent or may be one without a model list; either way this
        // gives null, so callers await a non-null list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(R.id.model_listview);
    }

    private static void matchByTheRemote(SelectBrandActivity screen) throws InterruptedException {
        // Checking visibility first makes the helper fail on screens that have no match mode, such
        // as the TV pick, where match_tv is GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.match_tv).getVisibility());
        screen.findViewById(R.id.match_tv).performClick();
        Dialog matchDialog = ShadowDialog.getLatestDialog();
        // The switch row sends the match request to the server.
        matchDialog.findViewById(R.id.switch_rel).performClick();
        // the gateway's report is queued while the server takes the request; the app has its
        // reply once the switch dialog gives way to the waiting spinner
        await(() -> server.push.queued("zhihuichao_u0").size() == 1 && !matchDialog.isShowing());
    }

    @Test
    public void aTvIsPickedByBrandAndModelAndAddedToTheHub() throws Exception {
        start();
        JsonObject hub = node("红外宝", 15, "NI", 2);
        // The hub already has one child, of DeviceType 6, and SceneTests.load() makes the app see
        // it.
        terminal(hub, "电视", 1).addProperty("DeviceType", 6);
        SceneTests.load();
        InfraredActivity hubScreen = open(InfraredActivity.class, 2, model(hub));
        hubScreen.findViewById(R.id.add_iv).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.infrared_listview)).performItemClick(null, 3, 3);
        // Item 3 of the hub's add dialog opens the brand picker. Capturing the intent lets the
        // picker be built from it and its result be returned to the hub.
        Intent picking = next(hubScreen);
        SelectBrandActivity screen = open(SelectBrandActivity.class, picking);
        assertEquals(View.GONE, screen.findViewById(R.id.match_tv).getVisibility());
        // Child 1 of the indexable layout is the letter bar. Brands load after the screen opens,
        // so the test waits for K to appear.
        View letters = ((ViewGroup) brands(screen)).getChildAt(1);
        await(() -> withText(letters, "K") != null);
        assertNotNull(withText(brands(screen), "热门品牌"));
        // Only the top of the list is laid out at first, so 康佳 appears only after the letter
        // scroll.
        assertNull(withText(brands(screen), "康佳"));
        withText(letters, "K").performClick(); // scrolls to the brands under K
        SceneTests.idle(0);
        assertNotNull(withText(brands(screen), "康佳"));

        // a hot brand
        withText(brands(screen), "海信").performClick();
        await(() -> models() != null);
        // The hot brand 海信 offers two models in the dialog. The dialog is then dismissed so
        // models() can't find its list later.
        assertEquals(2, models().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // the search box finds a brand by its pinyin
        ((SearchView) screen.findViewById(R.id.brand_sv)).setQuery("kang", false);
        // idle(0) lets the query reach the search fragment, which must show exactly one brand for
        // kang.
        SceneTests.idle(0);
        View results = screen.getSupportFragmentManager().findFragmentById(R.id.search_fragment).getView();
        assertEquals(View.VISIBLE, results.getVisibility());
        ListView found = results.findViewById(R.id.search_lv);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        await(() -> models() != null && models().getCount() == 1);
        models().performItemClick(null, 0, 0);
        Intent adding = next(screen);
        // Picking the only model joins brand and model with & in args6, and the type 6 the screen
        // was opened with goes in args5.
        assertEquals("康佳&LED55K1", adding.getStringExtra("args6"));
        assertEquals(6, adding.getIntExtra("args5", 0));

        EditChildDeviceActivity add = open(EditChildDeviceActivity.class, adding);
        Thread.sleep(150);
        add.findViewById(R.id.save_tv).performClick();
        await(add::isFinishing);
        // The stored terminal keeps Model on its own and DeviceType as the string 6.
        JsonObject tv = server.store.where("ApplicationTerminal", "BrandCn", "康佳").get(0);
        assertEquals("LED55K1", tv.get("Model").getAsString());
        assertEquals("6", tv.get("DeviceType").getAsString());
        // The add screen's result finishes the brand screen. Its result reaches the hub, which
        // then lists two children, the new one named after the hub with -2.
        shadowOf(screen).receiveResult(adding, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(screen.isFinishing());
        shadowOf(hubScreen).receiveResult(picking, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        RecyclerView children = hubScreen.findViewById(R.id.device_rv);
        assertEquals(2, children.getAdapter().getItemCount());
        assertEquals("红外宝-2", text(row(children, 1), R.id.name_tv));
    }

    @Test
    public void anAirConditionerIsMatchedByTheKeyItsRemoteSends() throws Exception {
        start();
        NodeModel hub = model(node("红外宝", 15, "NI", 0));
        // Type 10 opens the picker straight away, with match mode shown.
        SelectBrandActivity screen = open(SelectBrandActivity.class, 10, hub);
        matchByTheRemote(screen);
        // A waiting dialog stays up until the gateway's report arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // waiting for the gateway
        pushLast("86");
        await(() -> models() != null && models().getCount() == 3);
        // Matched models are listed as brand and model separated by a space; picking one sends the
        // same pair joined by & in args6.
        assertEquals("长虹 KFR-35GW", models().getItemAtPosition(2));
        models().performItemClick(null, 2, 2);
        Intent adding = next(screen);
        assertEquals("长虹&KFR-35GW", adding.getStringExtra("args6"));
        assertEquals(10, adding.getIntExtra("args5", 0));
    }

    @Test
    public void aRemoteThatMatchesNothingClosesTheScreen() throws Exception {
        start();
        SelectBrandActivity screen = open(SelectBrandActivity.class, 10, model(node("红外宝", 15, "NI", 0)));
        matchByTheRemote(screen);
        // A report whose key matches no model makes the app show a message dialog, and its confirm
        // closes the picker.
        Message.Content unknown = new Message.Content();
        unknown.protocol = "86";
        unknown.key = "XX-0000";
        push(unknown);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_tv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        assertTrue(screen.isFinishing());
    }
}
