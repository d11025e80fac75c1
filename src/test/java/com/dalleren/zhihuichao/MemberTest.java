/*
 * Drives the member screens under Robolectric against a cloud started afresh for each test, then
 * checks the cloud's ApplicationUser records and the app's own state. setUp signs in the owner,
 * makes a home whose first member is the owner at level 5, and creates a second user who is not
 * yet a member, so each test decides whether and how that user joins. Editors are built straight
 * from the intents the list starts, captured from its shadow, and results are handed back with
 * receiveResult so the list reloads. Screens fill in from cloud replies later, so every check
 * waits through TestCloud.await.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalleren.zhihuichao.model.MemberModel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.UserArea.click;
import static com.dalleren.zhihuichao.UserArea.home;
import static com.dalleren.zhihuichao.UserArea.input;
import static com.dalleren.zhihuichao.UserArea.member;
import static com.dalleren.zhihuichao.UserArea.pick;
import static com.dalleren.zhihuichao.UserArea.text;
import static com.dalleren.zhihuichao.UserArea.type;
import static com.dalleren.zhihuichao.UserArea.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/**
 * Members of a home: found by phone and added with a remark and a grade, listed,
 * edited, deleted, and the super administrator's role handed over.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * The cloud for this test; its store is read directly to see what the screens wrote.
     */
    private CloudServer server;
    private MainApplication app;
    private JsonObject owner;
    private JsonObject home;
    /**
     * The owner's membership of home at level 5; its Id is the super administrator's entry handed
     * to the editor, and that record is expected to vanish after a hand-over.
     */
    private JsonObject ownerMember;
    private JsonObject friend;

    @Before
    public void setUp() throws IOException {
        // The owner is signed in before the home is made; friend stays outside the home until a
        // test adds them.
        server = TestCloud.start();
        app = MainApplication.getInstance();
        owner = user(server, "13800000001", "户主", "abc123");
        UserArea.signIn(owner);
        home = home(server, "我的家");
        ownerMember = member(server, home, owner, 5, true);
        friend = user(server, "13900000002", "小红", "abc123");
    }

    /**
     * The editor gets only args2, the viewer's level 5, and no member, so it opens as an add form;
     * picking grade 0 then stores Level 4 with IsAdmin 1, one level below the viewer.
     */
    @Test
    public void aMemberFoundByPhoneIsAddedWithRemarkAndGrade() {
        // MemberManagerActivity's add entry: only the viewer's level
        EditMemberActivity editor = start(EditMemberActivity.class, new Intent().putExtra("args2", 5));
        TestCloud.await(() -> !text(editor, R.id.explain_tv).isEmpty()); // grades are in
        type(editor, R.id.phone_et, "13900000002");
        click(editor, R.id.search_btn);
        // The add relies on the user found by the phone search, so the grade and remark rows are
        // used only after the nickname has arrived.
        TestCloud.await(() -> "小红".equals(text(editor, R.id.nickname_tv)));
        click(editor, R.id.permission_container_rel);
        pick(0); // 管理员
        click(editor, R.id.remark_container_rel);
        input("表妹");
        click(editor, R.id.add_btn);

        // Finishing marks the add as done; only then is the store searched by the friend's UserId.
        TestCloud.await(editor::isFinishing);
        JsonObject added = server.store.first("ApplicationUser", "UserId", str(friend, "Id"));
        assertEquals(str(home, "Id"), str(added, "ApplicationId"));
        assertEquals("4", str(added, "Level"));
        assertEquals("1", str(added, "IsAdmin"));
        assertEquals("表妹", str(added, "Remark"));
    }

    @Test
    public void theListOpensAMemberToEditAndDeleteAndReloads() {
        // friend joins at level 2 as a non-admin, so the list has two rows: the owner at 0 and
        // friend at 1, whose time shows 永久.
        member(server, home, friend, 2, false);
        MemberManagerActivity list = start(MemberManagerActivity.class, new Intent().putExtra("args1", str(owner, "Id")));
        RecyclerView rows = list.findViewById(R.id.member_rv);
        TestCloud.await(() -> rowCount(rows) == 2);
        assertEquals("小红", rowText(rows, 1, R.id.nickname_tv));
        assertEquals("永久", rowText(rows, 1, R.id.time_tv));

        // a time-limited grade with a remark
        rows.getChildAt(1).performClick();
        // The row click starts the editor for a result; the captured intent carries the member,
        // and the same intent goes back in receiveResult so the list reloads.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        EditMemberActivity editor = start(EditMemberActivity.class, edit.intent);
        TestCloud.await(() -> !text(editor, R.id.explain_tv).isEmpty());
        click(editor, R.id.permission_container_rel);
        pick(1); // 临时管理员
        click(editor, R.id.time_container_rel);
        input("1.5"); // hours are whole: refused, and the dialog stays for another try
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        input("2");
        click(editor, R.id.remark_container_rel);
        input("表妹");
        click(editor, R.id.save_tv);
        TestCloud.await(editor::isFinishing);
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // After the save, row 1 shows the remark in place of the nickname.
        TestCloud.await(() -> rowCount(rows) == 2 && "表妹".equals(rowText(rows, 1, R.id.nickname_tv)));
        assertEquals("临时管理员", rowText(rows, 1, R.id.permission_tv));
        // Only the absence of 永久 is checked, since the exact time text depends on when the grade
        // was set.
        assertFalse("永久".equals(rowText(rows, 1, R.id.time_tv)));

        // a new remark alone keeps the grade, whose explanation and row the screen shows
        rows.getChildAt(1).performClick();
        edit = shadowOf(list).getNextStartedActivityForResult();
        EditMemberActivity remarker = start(EditMemberActivity.class, edit.intent);
        TestCloud.await(() -> "在设定的时长内拥有管理员的权限".equals(text(remarker, R.id.explain_tv)));
        click(remarker, R.id.permission_container_rel);
        // The grade dialog opens with item 1 checked, the grade just saved; dismissing it leaves
        // that grade in place.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        ShadowDialog.getLatestDialog().dismiss();
        click(remarker, R.id.remark_container_rel);
        input("表姐");
        click(remarker, R.id.save_tv);
        TestCloud.await(remarker::isFinishing);
        // A save that changes only the remark leaves Level at 3, the value stored for the
        // time-limited grade.
        assertEquals("3", str(server.store.first("ApplicationUser", "UserId", str(friend, "Id")), "Level"));
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        TestCloud.await(() -> rowCount(rows) == 2 && "表姐".equals(rowText(rows, 1, R.id.nickname_tv)));

        rows.getChildAt(1).performClick();
        edit = shadowOf(list).getNextStartedActivityForResult();
        EditMemberActivity deleter = start(EditMemberActivity.class, edit.intent);
        // No confirmation is asked: one click finishes the editor, after which only the owner's
        // row is left and friend's record is gone.
        click(deleter, R.id.delete_btn);
        TestCloud.await(deleter::isFinishing);
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        TestCloud.await(() -> rowCount(rows) == 1);
        assertNull(server.store.first("ApplicationUser", "UserId", str(friend, "Id")));
    }

    @Test
    public void theSuperAdministratorHandsOverAndPicksAnotherHome() {
        // The owner also belongs to office at level 4, so after giving up home exactly one home
        // remains to pick from.
        JsonObject office = home(server, "公司");
        JsonObject officeMember = member(server, office, owner, 4, false);
        JsonObject admin = member(server, home, friend, 4, false);
        // MineFragment's intent: the member, the viewer's level and the super administrator's entry
        MemberModel model = app.getGson().fromJson("{Id:'" + str(admin, "Id") + "',UserId:'" + str(friend, "Id")
                + "',NickName:'小红',Level:4,Gname:'管理员',Begin:'',End:''}", MemberModel.class);
        EditMemberActivity editor = start(EditMemberActivity.class, new Intent()
                .putExtra("args1", model).putExtra("args2", 5).putExtra("args3", str(ownerMember, "Id")));
        // the cloud out of reach: the hand-over isn't taken for done, and no home is given up
        TestCloud.cloudOutOfReach();
        // The number of homes before the failed attempt; a hand-over that did not reach the cloud
        // must not change it.
        int homes = app.applicationUsers.size();
        click(editor, R.id.transfer_btn);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.settle();
        // An AlertDialog at this point would be the home picker, which appears only after a
        // hand-over succeeds.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(homes, app.applicationUsers.size());
        TestCloud.cloudBack();

        click(editor, R.id.transfer_btn);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        pick(0); // 公司, the only home left

        TestCloud.await(editor::isFinishing);
        // admin and officeMember are read without fetching them again, so these checks see the
        // store's records as the server changed them.
        assertEquals("5", str(admin, "Level"));
        assertNull(server.store.get("ApplicationUser", str(ownerMember, "Id")));
        assertEquals("1", str(officeMember, "Current"));
        assertEquals(str(office, "Id"), app.currentAppId);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; setClass points the new or
        // captured intent at the screen under test.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static int rowCount(RecyclerView rows) {
        // UserArea.layout runs first, so the child count reflects the adapter's latest data.
        UserArea.layout(rows);
        return rows.getChildCount();
    }

    private static String rowText(RecyclerView rows, int row, int id) {
        // row is a child index, which matches the adapter position only while every row fits on
        // screen.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
