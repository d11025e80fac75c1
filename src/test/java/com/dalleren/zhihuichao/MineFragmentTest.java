/*
 * Runs the main screen through MainArea and checks the mine tab. The tab must show the signed-in
 * owner and grade, list the home's two members, and start the expected activity from each entry.
 * next() takes each click's started intent and fails when a click starts nothing. mineTab() finds
 * the tab among the main activity's support fragments. tearDown closes what MainArea opened, even
 * when an assertion fails.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.fragment.MineFragment;
import com.dalleren.zhihuichao.model.MemberModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** The mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set by the test and read by mineTab and next.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        MainArea.closeAll();
    }

    @Test
    public void theMineTabShowsTheUserAndTheMembersAndOpensItsEntries() throws Exception {
        // Started without push; a level 2 member and one device in a new room are added before the
        // main screen opens.
        MainArea.start(false);
        JsonObject friend = UserArea.user(MainArea.server, "13900000002", "小红", "abc123");
        JsonObject member = UserArea.member(MainArea.server, MainArea.home, friend, 2, false);
        // Adding the device also creates the gateway that the zigbee entry offers later.
        MainArea.device(MainArea.room(MainArea.home, "客厅"), "吊灯", 10, 1);
        main = MainArea.open(MainActivity.class, new Intent());
        // Waits for the main screen to load gateways and rooms before the tab is switched.
        TestCloud.await(() -> !MainArea.app.gatewayModels.isEmpty() && !MainArea.app.placeModels.isEmpty());

        main.findViewById(R.id.rb_mine).performClick();
        SceneTests.idle(0);
        View mine = mineTab().getView();
        assertEquals("户主", ((TextView) mine.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("超级管理员", ((TextView) mine.findViewById(R.id.grade_tv)).getText().toString());
        RecyclerView members = mine.findViewById(R.id.member_rv);
        TestCloud.await(() -> members.getAdapter().getItemCount() == 2);
        // Scrolled so that row 1 is laid out and can be clicked.
        members.scrollToPosition(1);
        DeviceTests.row(members, 1).findViewById(R.id.member_container_cl).performClick();
        Intent editMember = next();
        assertEquals(EditMemberActivity.class.getName(), editMember.getComponent().getClassName());
        assertEquals(str(member, "Id"), ((MemberModel) editMember.getSerializableExtra("args1")).Id);
        // args2 is 5, the owner's level, passed as the viewer's level.
        assertEquals(5, editMember.getIntExtra("args2", 0));

        // Pairs of an entry's view id and the activity it must start; the wifi and gowild entries
        // both lead to WiFiConfigureActivity.
        Object[][] entries = {
                {R.id.avatar_container_cl, PersonalProfileActivity.class}, {R.id.app_manager_lin, AppManagerActivity.class},
                {R.id.help_lin, HelpActivity.class}, {R.id.setting_lin, SettingActivity.class},
                {R.id.gateway_lin, EditGatewayActivity.class}, {R.id.wifi_lin, WiFiConfigureActivity.class},
                {R.id.gowild_lin, WiFiConfigureActivity.class}, {R.id.add_tv, EditMemberActivity.class},
        };
        for (Object[] entry : entries) {
            mine.findViewById((Integer) entry[0]).performClick();
            // next() takes the oldest started intent, so each click must start exactly one screen
            // for the pairs to line up.
            assertEquals(((Class<?>) entry[1]).getName(), next().getComponent().getClassName());
        }

        // adding zigbee devices: the home's gateways to pick from, then the search through the one picked
        mine.findViewById(R.id.zigbee_lin).performClick();
        TestCloud.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        UserArea.pick(0);
        Intent search = next();
        assertEquals(SearchDeviceActivity.class.getName(), search.getComponent().getClassName());
        // args1 must be 2, and args2 the UniqId of the gateway that MainArea.device created.
        assertEquals(2, search.getIntExtra("args1", 0));
        assertEquals("GW20C38F000001", search.getStringExtra("args2"));
    }

    private MineFragment mineTab() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("no mine tab");
    }

    private Intent next() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen started");
        }
        return intent;
    }
}
