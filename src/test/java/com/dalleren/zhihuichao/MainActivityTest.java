/*
 * Opens MainActivity through MainArea on a seeded test cloud and checks a session start. It loads
 * the current home's rooms, scenes, gateways and air-conditioner codes into MainApplication and
 * starts the push and job services. It also picks or switches the current home, handles a session
 * that ran out or moved to another phone, and downloads and installs an update. Each test seeds
 * the server first, opens the screen and then awaits app state, because the loads are
 * asynchronous. tearDown closes what MainArea opened so the next test starts fresh.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.jobscheduler.MyJobService;
import com.dalleren.zhihuichao.service.ICometService;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** The session start on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        MainArea.closeAll();
    }

    @Test
    public void theSessionStartLoadsTheHomeStartsThePushServiceAndFallsBackOnTheCache() throws Exception {
        MainArea.start(false);
        MainApplication app = MainArea.app;
        JsonObject room = MainArea.room(MainArea.home, "客厅");
        MainArea.device(room, "吊灯", 10, 1);
        JsonObject air = MainArea.device(room, "空调", 15, 2);
        // With DeviceType 10 the 空调 is expected to get an entry under its Id in arcCodeModelMap,
        // which the wait below requires.
        air.addProperty("DeviceType", 10);
        MainArea.scene("回家", 1);
        MainArea.scene("观影", 0);

        MainActivity main = MainArea.open(MainActivity.class, new Intent());
        // The wait ends only when all four loads are in.
        TestCloud.await(() -> app.placeModels.size() == 2 && app.sceneModels.size() == 2 && app.gatewayModels.size() == 1
                && app.arcCodeModelMap.containsKey(str(air, "Id")));
        assertEquals(str(MainArea.home, "Id"), app.currentAppId);
        assertEquals("我的家", app.nameMap.get(app.currentAppId));
        assertEquals(124, shadowOf(main).getLastRequestedPermission().requestCode);
        // The indexes rely on the start order: the push service first, with uid set to the app's
        // uniqueId, and the job service second.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(ICometService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(app.uniqueId, started.get(0).getStringExtra("uid"));
        assertEquals(MyJobService.class.getName(), started.get(1).getComponent().getClassName());
        // Advances the main looper two seconds so delayed work runs; the version check then finds
        // no update info and shows "暂无版本信息".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestCloud.await(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()));

        // the cloud out of reach: a refresh keeps the rooms it cached
        TestCloud.runCacheService();
        TestCloud.cloudOutOfReach();
        app.placeModels.clear();
        LocalEvent refresh = new LocalEvent();
        refresh.code = 17;
        EventBus.getDefault().post(refresh);
        TestCloud.await(() -> app.placeModels.size() == 2);
    }

    @Test
    public void theSessionPicksTheDefaultHomeOrAsksOrEndsWhenSignedOutOrElsewhere() throws Exception {
        MainArea.start(false);
        // no home current: the user's own default home is made current
        JsonObject own = MainArea.server.store.first("ApplicationUser", "UserId", str(MainArea.me, "Id"));
        own.addProperty("Current", 0);
        // With the own row's Current at 0 and no current id, the app has to choose; it picks the
        // user's own home and sets Current back to 1.
        MainArea.app.currentAppId = "";
        MainArea.open(MainActivity.class, new Intent());
        TestCloud.await(() -> str(MainArea.home, "Id").equals(MainArea.app.currentAppId) && !MainArea.app.placeModels.isEmpty());
        assertEquals("1", str(own, "Current"));

        // signed in on another phone since: the dialog offers to log in again
        MainArea.me.addProperty("Uuid", "another-phone");
        MainArea.open(MainActivity.class, new Intent());
        TestCloud.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的账号在其它设备登录，是否重新登录？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());

        // the session ran out: back to log in
        MainArea.me.addProperty("Uuid", MainArea.app.uniqueId);
        // With the Uuid matching again but an empty token, the screen finishes and starts
        // LoginActivity.
        MainArea.me.addProperty("token", "");
        MainActivity signedOut = MainArea.open(MainActivity.class, new Intent());
        TestCloud.await(signedOut::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredTemporaryHomeGivesWayToTheUsersDefault() throws Exception {
        MainArea.start(false);
        JsonObject friend = UserArea.user(MainArea.server, "13900000002", "小红", "abc123");
        JsonObject shared = MainArea.home("小红的家", friend, 5, false);
        MainArea.server.store.first("ApplicationUser", "UserId", str(MainArea.me, "Id")).addProperty("Current", 0);
        JsonObject guest = UserArea.member(MainArea.server, shared, MainArea.me, 1, true);
        // The membership has SetTime 1 and an End in the past, so it counts as expired; the own
        // row's Current is 0 at the start.
        guest.addProperty("SetTime", 1);
        guest.addProperty("End", "2020-01-01T08:00:00+08:00");

        MainArea.open(MainActivity.class, new Intent());
        TestCloud.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前应用\"小红的家\"的权限已到期，将为您切换到默认应用。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        UserArea.clickInDialog(R.id.confirm_tv);
        TestCloud.await(() -> str(MainArea.home, "Id").equals(MainArea.app.currentAppId) && !MainArea.app.placeModels.isEmpty());
        // After the confirm, the expired membership row is deleted on the server and the own home
        // is Current again.
        assertNull(MainArea.server.store.get("ApplicationUser", str(guest, "Id")));
        assertEquals("1", str(MainArea.server.store.first("ApplicationUser", "UserId", str(MainArea.me, "Id")), "Current"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledWhenSignedLikeThisApp() throws Exception {
        MainArea.start(false);
        MainApplication app = MainArea.app;
        MainArea.server.files.put("zhihuichao_v2.0.apk", "a newer build".getBytes());
        JsonObject version = new JsonObject();
        version.addProperty("newestVersion", "2");
        version.addProperty("downloadUrl", MainArea.server.fileUrl("zhihuichao_v2.0.apk"));
        version.addProperty("releaseNote", "门锁消息更及时");
        MainArea.server.store.add("mobileAppUpdateInfo", version);
        // the phone: its Download folder, storage granted, installs allowed, the package signed as this app
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The installed package and the downloaded archive share this Signature, which is what
        // lets the install go ahead.
        Signature[] signed = {new Signature("0a1b2c3d")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhihuichao_v2.0.apk");
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        MainActivity main = MainArea.open(MainActivity.class, new Intent());
        TestCloud.await(() -> !app.placeModels.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestCloud.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_tv) != null);
        // The newestVersion "2" is shown as V2.0.
        assertEquals("检测到最新版本V2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        UserArea.clickInDialog(R.id.update_tv);

        TestCloud.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // The install Intent carries the package-archive MIME type and a content URI, and the file
        // in Downloads holds the bytes the server served.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("a newer build", new String(java.nio.file.Files.readAllBytes(apk.toPath())));
    }
}
