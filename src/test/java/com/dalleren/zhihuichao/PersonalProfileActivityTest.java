/*
 * Tests the profile screen against a fresh TestCloud server with a signed-in user whose record has
 * a gender, so setUp can wait for the screen's load to show it. Changes go through the screen's
 * dialogs and picker. They are then checked on the user record the server holds (me), in
 * SharedUtil's stored user info and in the app's user info. The test registers itself on the
 * default EventBus to count LogoutEvents, and tearDown unregisters it so the instance does not
 * stay subscribed.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.dalleren.zhihuichao.event.LogoutEvent;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.UserArea.click;
import static com.dalleren.zhihuichao.UserArea.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** The profile screen MineFragment opens: profile/, its four changes, and log out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalProfileActivityTest {

    private CloudServer server;
    private JsonObject me;
    private PersonalProfileActivity profile;
    /**
     * Counted by onEvent, which EventBus calls for each LogoutEvent posted while the test is
     * registered.
     */
    private int logouts;

    @Before
    public void setUp() throws IOException {
        server = TestCloud.start();
        me = UserArea.user(server, "13800000001", "户主", "abc123");
        // Gives the record a value the screen can only show once profile/ has answered.
        me.addProperty("gender", "男");
        UserArea.signIn(me);
        // Registered before the screen is built, so no LogoutEvent it posts is missed.
        EventBus.getDefault().register(this);
        profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        TestCloud.await(() -> "男".equals(text(profile, R.id.gender_tv))); // profile/ answered
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(LogoutEvent event) {
        logouts++;
    }

    @Test
    public void nicknameGenderAvatarAndPasswordChangeOnTheServerAndAreKept() {
        assertEquals("13800000001", text(profile, R.id.phone_tv));
        click(profile, R.id.nickname_container_rel);
        UserArea.input("小明");
        TestCloud.await(() -> "小明".equals(text(profile, R.id.nickname_tv)));
        click(profile, R.id.gender_container_rel);
        UserArea.pick(1);
        TestCloud.await(() -> "女".equals(text(profile, R.id.gender_tv)));
        // The changes reached the server's record and the copy SharedUtil keeps under the phone
        // number.
        assertEquals("小明", str(me, "nick"));
        assertEquals("女", str(me, "gender"));
        assertEquals("女", SharedUtil.getUserInfoDta(profile, "13800000001").gender);

        // a picture from the gallery
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG image, so the bytes the resolver serves for the picture's Uri decode as a
        // bitmap.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The resolver serves these bytes for the Uri that the pick result returns.
        shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        click(profile, R.id.avatar_container_rel);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result is handed back by hand with the gallery Uri, as the gallery would return
        // it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        TestCloud.await(() -> !MainApplication.getInstance().getUserInfo().avatar.isEmpty());
        assertEquals(str(me, "avatar"), MainApplication.getInstance().getUserInfo().avatar);
        // Exactly one file reached the server: the uploaded avatar.
        assertEquals(1, server.files.size());

        // A wrong old password is tried first; it must be refused with that toast before the right
        // one is tried.
        changePassword("abc124", "new456");
        TestCloud.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        changePassword("abc123", "new456");
        TestCloud.await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's record holds the DESUtil.getMD5 value of the new password.
        assertEquals(DESUtil.getMD5("new456"), str(me, "password"));
    }

    @Test
    public void logOutEndsTheSessionAndTellsTheMainScreen() {
        click(profile, R.id.logout_btn);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(profile::isFinishing);
        assertEquals(1, logouts);
        // Logging out cleared the token on the server's record.
        assertTrue(str(me, "token").isEmpty());
    }

    /**
     * Fills all three fields of the password dialog, with the new password twice, and confirms.
     */
    private void changePassword(String old, String password) {
        click(profile, R.id.password_container_rel);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.old_pwd_et)).setText(old);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_pwd_et)).setText(password);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.again_pwd_et)).setText(password);
        UserArea.clickInDialog(R.id.confirm_tv);
    }
}
