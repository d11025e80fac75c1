/*
 * Walks the settings screens under Robolectric against a cloud started afresh for each test,
 * checking which screen each row starts, what the cloud stores and which events the app posts.
 * setUp signs a user in, registers the test on the default EventBus so LocalEvent codes gather in
 * localEvents, and resets storage state that each test depends on; tearDown unregisters it.
 * Screens are built straight from the intents their parents start. Cloud outages are made with
 * cloudOutOfReach and cloudBack, with a settle between them, so a failure is checked before a
 * retry succeeds. ShadowGallery takes the place of MediaStore's image insertion, for the QR code
 * test only.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.model.SceneModel;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.UserArea.click;
import static com.dalleren.zhihuichao.UserArea.text;
import static com.dalleren.zhihuichao.UserArea.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/**
 * The settings screens: settings and push settings, feedback, about with the update,
 * agreement and privacy, help answers, common scenes, sharing the app's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private CloudServer server;
    private MainApplication app;
    /**
     * The code of every LocalEvent posted while this test is registered, in posting order.
     */
    private final List<Integer> localEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestCloud.start();
        app = MainApplication.getInstance();
        UserArea.signIn(UserArea.user(server, "13800000001", "户主", "abc123"));
        // Registered after sign-in, so only events from the test's own actions are recorded.
        EventBus.getDefault().register(this);
        // as on a phone: the public folders (Download, DCIM, Pictures) inside the storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the folders it read first, and each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(LocalEvent event) {
        // EventBus's default thread mode calls this on the posting thread, so a code is recorded
        // as soon as it is posted.
        localEvents.add(event.code);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndPushSettingsOpenTheSystemOnes() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        assertEquals("推送设置(" + app.deviceName + ")", text(settings, R.id.push_tv));
        click(settings, R.id.feedback_container_rel);
        assertEquals(FeedBackActivity.class.getName(), next(settings).getComponent().getClassName());
        click(settings, R.id.about_container_rel);
        assertEquals(AboutActivity.class.getName(), next(settings).getComponent().getClassName());
        // The push row starts a new intent and finishes the settings screen; that captured intent
        // then opens push settings, whose notification row opens the system's notification
        // settings for this package.
        click(settings, R.id.push_container_rel);
        Intent push = next(settings);
        assertTrue(settings.isFinishing());

        SettingPushActivity pushSettings = start(SettingPushActivity.class, push);
        assertEquals("已开启", text(pushSettings, R.id.state_tv));
        click(pushSettings, R.id.notify_container_rel);
        Intent system = next(pushSettings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(app.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void feedbackIsStoredForTheUser() {
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        // An empty submit is refused with a toast; 9/200 counts the nine characters typed against
        // a limit of 200.
        click(feedback, R.id.btn_submit);
        assertEquals("输入反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_content, "门锁离线后提醒太慢");
        assertEquals("9/200", text(feedback, R.id.tv_count));
        // the cloud out of reach: the screen stays with the text
        TestCloud.cloudOutOfReach();
        // The failed submit must leave the screen open with its text, so the same text can be sent
        // again after cloudBack.
        click(feedback, R.id.btn_submit);
        TestCloud.settle();
        assertFalse(feedback.isFinishing());
        TestCloud.cloudBack();
        click(feedback, R.id.btn_submit);

        TestCloud.await(feedback::isFinishing);
        // The first Feedback record holds the typed text and the signed-in user's uid.
        JsonObject stored = server.store.all("Feedback").get(0);
        assertEquals("门锁离线后提醒太慢", str(stored, "content"));
        assertEquals(app.getUserInfo().uid, str(stored, "UserId"));
    }

    @Test
    public void aboutFindsANewerVersionDownloadsItAndInstallsIt() throws IOException {
        byte[] apk = "a newer build".getBytes();
        // The bytes are served at fileUrl, which becomes the record's downloadUrl.
        server.files.put("zhihuichao_v2.0.apk", apk);
        JsonObject version = new JsonObject();
        // newestVersion 2 is above the installed version shown as V1.0, so the dialog offers V2.0.
        version.addProperty("newestVersion", "2");
        version.addProperty("downloadUrl", server.fileUrl("zhihuichao_v2.0.apk"));
        version.addProperty("releaseNote", "门锁消息更及时");
        server.store.add("mobileAppUpdateInfo", version);
        // Storage permissions and the right to install packages are granted beforehand, so the
        // download and install steps meet no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("V1.0", text(about, R.id.version_tv));
        click(about, R.id.update_container_rel);
        TestCloud.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_tv) != null);
        assertEquals("检测到最新版本V2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        SceneTests.idle(15000); // no "up to date" after the dialog, also past the 10 s fallback
        assertNull(ShadowToast.getTextOfLatestToast());
        UserArea.clickInDialog(R.id.update_tv);

        // The install intent starts only after the download ends; the file lands in the public
        // Downloads folder, which setUp placed under the storage root, and must match the served
        // bytes.
        TestCloud.await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = next(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhihuichao_v2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void agreementAndPrivacyShowTheirTexts() {
        AboutActivity about = start(AboutActivity.class, new Intent());
        click(about, R.id.tv_user_protocol);
        WebViewActivity agreement = start(WebViewActivity.class, next(about));
        assertEquals("服务协议", text(agreement, R.id.tv_title));
        // Both texts come from string resources, while ArgmentActivity loads a page whose URL ends
        // in agreement.html.
        assertEquals(app.getString(R.string.user_protocol), text(agreement, R.id.tv_content));
        click(about, R.id.tv_secret_statement);
        WebViewActivity privacy = start(WebViewActivity.class, next(about));
        assertEquals("隐私政策", text(privacy, R.id.tv_title));
        assertEquals(app.getString(R.string.secret_statement), text(privacy, R.id.tv_content));

        ArgmentActivity page = start(ArgmentActivity.class, new Intent());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wb)).getLastLoadedUrl().endsWith("agreement.html"));
    }

    @Test
    public void helpRowsOpenTheirAnswers() {
        HelpActivity help = start(HelpActivity.class, new Intent());
        click(help, R.id.help_container_rel11);
        AnswerActivity answer = start(AnswerActivity.class, next(help));
        assertEquals("如何共享家庭中的设备给好友", text(answer, R.id.title_tv));
        // The answer's body is answer11 rendered from HTML to plain text, so no tags appear in the
        // view.
        assertEquals(Html.fromHtml(app.getString(R.string.answer11)).toString(), text(answer, R.id.tv_content));
    }

    @Test
    public void commonScenesAreMarkedAndTheHomePageToldToReload() {
        // 回家 is the default scene and is left out of the dialog, so the rows are 观影 then 睡眠; each
        // tap toggles Common, 观影 from 0 to 1 and 睡眠 from 1 to 0, while 回家 stays 0.
        JsonObject goHome = scene("回家", 1, 0);
        JsonObject movie = scene("观影", 0, 0);
        JsonObject sleep = scene("睡眠", 0, 1);
        GeneralSettingActivity general = start(GeneralSettingActivity.class, new Intent());
        click(general, R.id.scene_container_rel);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.scene_rv);
        UserArea.layout(rows);
        assertEquals(2, rows.getChildCount()); // the default scene is not offered
        rows.getChildAt(0).performClick(); // 观影 on
        rows.getChildAt(1).performClick(); // 睡眠 off
        UserArea.clickInDialog(R.id.confirm_tv);

        TestCloud.await(() -> "1".equals(str(movie, "Common")) && "0".equals(str(sleep, "Common")));
        assertEquals("0", str(goHome, "Common"));
        // Half a second of main-looper time passes before LocalEvent 18 is looked for, since it is
        // posted only after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(localEvents.contains(18));

        // the cloud out of reach: the failure is shown, not a success
        TestCloud.settle();
        TestCloud.cloudOutOfReach();
        click(general, R.id.scene_container_rel);
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.settle();
        // Only the success toast is ruled out; the failure's own text is not checked.
        assertNotEquals("常用情景设置成功，可前往首页中查看", ShadowToast.getTextOfLatestToast());
        TestCloud.cloudBack();
    }

    @Test
    @Config(shadows = ShadowGallery.class)
    public void theQrCodeIsSavedAndSharedToTheChatApp() {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs());
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.tencent.mm";
        chat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);

        ShareActivity share = start(ShareActivity.class, new Intent());
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap());
        click(share, R.id.bt_login_login);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one IMG_ file is in DCIM, and the gallery shadow received a name with the same
        // prefix.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM").list((dir, name) -> name.startsWith("IMG_")).length);
        assertTrue(ShadowGallery.added.get(0).startsWith("IMG_"));

        click(share, R.id.rb_share_qr);
        Intent chooser = next(share);
        // The chooser wraps the real send intent in EXTRA_INTENT; its stream is a content URI, not
        // a file path.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", target.getComponent().getClassName());
        assertEquals("content", ((Uri) target.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** The phone's gallery: Robolectric's MediaStore can't decode a picture to add it. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        static final List<String> added = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            added.add(name);
            return "content://media/external/images/media/" + added.size();
        }
    }

    /** A scene as the scenes area stores it, and in the app's list as the session start loads it. */
    private JsonObject scene(String name, int isDefault, int common) {
        JsonObject scene = new JsonObject();
        scene.addProperty("SceneName", name);
        scene.addProperty("Default", isDefault);
        scene.addProperty("Common", common);
        server.store.add("AppScene", scene);
        app.sceneModels.add(app.getGson().fromJson(scene, SceneModel.class));
        return scene;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity up to resumed; setClass points the given intent at the screen
        // under test.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so clicks and reads must
        // come in matching order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
