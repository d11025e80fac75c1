/*
 * Tests the door-lock screens against TestCloud's server. Each screen is built with Robolectric
 * using the extras EditChildDeviceActivity or DoorUserActivity would give it, and the test then
 * clicks its controls and checks toasts, list rows and server records. setUp signs in u0 and takes
 * the first LockMainInfo record as the lock every test works on. Helpers post form requests
 * straight through the app's OkHttp client, to share users or fetch local users, hand pushes to
 * EventBus, and lay lists out at a fixed size so their rows exist. Ringtones answers the media
 * provider's queries with two internal audio rows for the alert-tone screen.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.model.LockUserModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import standin.cloud.CloudServer;
import standin.cloud.Store;

import static com.dalleren.zhihuichao.TestCloud.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door-lock screens, each opened with the intent EditChildDeviceActivity builds for it. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {

    /**
     * Rebuilt by setUp for every test, so no test sees another's server.
     */
    private CloudServer server;
    private JsonObject lock;
    private String lockId;

    @Before
    public void setUp() throws IOException {
        // The server has to start before its store is read for the lock below.
        server = TestCloud.start();
        UserInfo me = new UserInfo();
        me.uid = "u0";
        me.phonenum = "13800000000";
        MainApplication.getInstance().setUserInfo(me);
        // Kept as the live server record, so later reads such as clock_set see what the server
        // wrote into it.
        lock = server.store.all("LockMainInfo").get(0);
        lockId = Store.str(lock, "Id");
    }

    @Test
    public void lockInfoShowsVersionAndBatteryAndPushedStates() {
        AboutDoorActivity a = about();
        // Awaited because the battery text arrives only after the screen's request returns; the
        // other fields are checked once it has.
        TestCloud.await(() -> text(a, R.id.power_tv).equals("二格"));
        assertEquals("V1.3.2", text(a, R.id.versions_tv));
        assertEquals("入户门锁", text(a, R.id.title_tv));
        assertEquals("开锁", text(a, R.id.state_tv));

        // push() always sets percent to "80", which is where the toast's 80 comes from. cmd "3"
        // with state "0" reports locked, cmd "3" with state "3" reports woken, cmd "4" reports
        // power lost, and protocol 91 shows the pushed text as it is.
        push(92, "3", "0", "");
        assertEquals("门锁已锁上，电量80", ShadowToast.getTextOfLatestToast());
        push(92, "3", "3", "");
        assertEquals("智能门锁已唤醒，可以开锁了", ShadowToast.getTextOfLatestToast());
        push(92, "4", "", "");
        assertEquals("智能门锁已断电", ShadowToast.getTextOfLatestToast());
        push(91, "", "", "有人按门铃");
        assertEquals("有人按门铃", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncingTheTimeSetsTheLockClock() {
        AboutDoorActivity a = about();
        a.findViewById(R.id.sync_btn).performClick();
        TestCloud.await(() -> "智能门锁时间同步成功".equals(ShadowToast.getTextOfLatestToast()));
        // clock_set on the lock record must be filled by the sync request.
        assertFalse(Store.str(lock, "clock_set").isEmpty());
    }

    @Test
    public void temporaryPasswordIsSentWithItsTimeInSeconds() {
        // Hours are entered and seconds are stored: "2" hours becomes Time "7200" (2 × 3600). The
        // dialog closes only on success.
        Dialog dialog = passwordDialog(about(), "246810", "2");
        TestCloud.await(() -> !server.store.all("LockTempPassword").isEmpty());
        JsonObject sent = server.store.all("LockTempPassword").get(0);
        assertEquals("246810", Store.str(sent, "Password"));
        assertEquals("7200", Store.str(sent, "Time"));
        assertEquals(lockId, Store.str(sent, "LockMainInfoId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screensRefuseAShortPasswordABadDurationAndAnEmptyAlarm() throws IOException {
        AboutDoorActivity a = about();
        // Each row is password, hours and the expected toast: five digits, zero hours, 121 hours
        // (over the 120-hour limit) and an empty password. The dialog must stay open, and it is
        // dismissed so the next click opens a fresh one.
        String[][] refused = {{"12345", "2", "请输入6位临时密码"}, {"123456", "0", "请输入有效时长"},
                {"123456", "121", "有效时长最多5天(120个小时)"}, {"", "2", "密码、时间不能为空"}};
        for (String[] input : refused) {
            Dialog dialog = passwordDialog(a, input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }

        DoorUserKeyActivity k = keys();
        // An empty alarm text is refused first; a filled text with no user chosen is refused next,
        // and the dialog stays open.
        Dialog alarm = alarmDialog(k, "");
        alarm.findViewById(R.id.confirm_tv).performClick();
        assertEquals("报警信息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) alarm.findViewById(R.id.content_et)).setText("有人撬锁");
        alarm.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请选择报警用户", ShadowToast.getTextOfLatestToast());
        assertTrue(alarm.isShowing());
        // Settles all pending requests before checking that neither table received a record.
        settle();
        assertTrue(server.store.all("LockTempPassword").isEmpty());
        assertTrue(server.store.all("AcceptAlarmUser").isEmpty());
    }

    @Test
    public void lockUsersListLocalAndAppUsersAndALocalRowOpensItsKeys() throws IOException {
        // share() registers the two users with the lock, as app users, on the server.
        share("u1", "Alice", "u2", "Bob");
        DoorUserActivity a = Robolectric.buildActivity(DoorUserActivity.class, lockIntent(DoorUserActivity.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.user_rv);
        // Three local users are listed: the first is the administrator, the third a temporary
        // user.
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("1号", text(row(rv, 0), R.id.nickname_tv));
        assertEquals("管理员", text(row(rv, 0), R.id.explain_tv));
        assertEquals("临时用户", text(row(rv, 2), R.id.explain_tv));

        row(rv, 0).findViewById(R.id.lock_user_container_cl).performClick();
        // Clicking a local row starts DoorUserKeyActivity with that row's LockUserModel as args1.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DoorUserKeyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1号", ((LockUserModel) next.getSerializableExtra("args1")).user_name);

        // The remote tab lists only the two app users, in the order they were shared.
        a.findViewById(R.id.remote_user_rb).performClick();
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Alice", text(row(rv, 0), R.id.nickname_tv1));
        assertEquals("Bob", text(row(rv, 1), R.id.nickname_tv1));
    }

    @Test
    public void deletingAnAppUserReloadsTheList() throws IOException {
        share("u1", "Alice", "u2", "Bob");
        DoorUserActivity a = Robolectric.buildActivity(DoorUserActivity.class, lockIntent(DoorUserActivity.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.user_rv);
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 3);
        a.findViewById(R.id.remote_user_rb).performClick();
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 2);

        // A long press, then confirm, deletes the first app user. The wait covers both the toast
        // and the reloaded count, since the reload follows the reply.
        row(rv, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        TestCloud.await(() -> "用户删除成功".equals(ShadowToast.getTextOfLatestToast()) && rv.getAdapter().getItemCount() == 1);
        assertEquals("Bob", text(row(rv, 0), R.id.nickname_tv1));
        assertEquals(1, server.store.all("LockAppUser").size());
    }

    @Test
    public void keysAreListedAndAnAlarmGoesToTheChosenUsers() throws IOException {
        // u0 is shared too, but the alarm dialog leaves the signed-in user out, so only two users
        // are offered.
        share("u0", "Me", "u1", "Alice", "u2", "Bob");
        DoorUserKeyActivity k = keys();
        RecyclerView rv = k.findViewById(R.id.user_rv);
        assertEquals("1号", text(k, R.id.title_tv));
        assertEquals("密码", text(row(rv, 0), R.id.nickname_tv));
        assertEquals("指纹", text(row(rv, 1), R.id.nickname_tv));

        Dialog alarm = alarmDialog(k, "有人撬锁");
        RecyclerView users = alarm.findViewById(R.id.scene_panel_rv);
        assertEquals(2, users.getAdapter().getItemCount()); // the signed-in user is not offered
        assertEquals("Alice", text(row(users, 0), R.id.tv_name));
        // Selects the first offered user, u1, before confirming.
        row(users, 0).performClick();
        alarm.findViewById(R.id.confirm_tv).performClick();
        TestCloud.await(() -> "报警设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // Only the selected user is stored as a recipient. The alarm text lands in the first
        // LockPassword record and shows in the first key row.
        List<JsonObject> recipients = server.store.all("AcceptAlarmUser");
        assertEquals(1, recipients.size());
        assertEquals("u1", Store.str(recipients.get(0), "UserId"));
        assertEquals("有人撬锁", text(row(rv, 0), R.id.explain_tv));
        assertEquals("有人撬锁", Store.str(server.store.all("LockPassword").get(0), "Content"));
    }

    @Test
    public void openRecordsNameWhoOpenedAndWhen() {
        DoorRecordActivity a = Robolectric.buildActivity(DoorRecordActivity.class, lockIntent(DoorRecordActivity.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.user_rv);
        // Three open records are listed, and the third is a temporary-password opening.
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("1号", text(row(rv, 0), R.id.nickname_tv));
        assertEquals("2024-05-12 07:45", text(row(rv, 0), R.id.time_tv));
        assertEquals("临时密码", text(row(rv, 2), R.id.nickname_tv));
    }

    @Test
    public void alarmRecordsNewestFirstAreSelectedAllAndDeleted() {
        DoorAlarmRecordActivity a = Robolectric.buildActivity(DoorAlarmRecordActivity.class, lockIntent(DoorAlarmRecordActivity.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.user_rv);
        // Newest first gives the order 1号, 3号, 2号; time_tv shows the key type.
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("1号", text(row(rv, 0), R.id.nickname_tv));
        assertEquals("3号", text(row(rv, 1), R.id.nickname_tv));
        assertEquals("2号", text(row(rv, 2), R.id.nickname_tv));
        assertEquals("密码", text(row(rv, 0), R.id.time_tv));

        // The long press enters selection mode and shows delete_tv. select_cb then selects every
        // row, so confirming clears both the list and the AlarmList table.
        row(rv, 1).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_tv).getVisibility());
        a.findViewById(R.id.select_cb).performClick();
        a.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(server.store.all("AlarmList").isEmpty());
    }

    @Test
    public void alertToneListsRingtonesPlaysOneAndStoresTheChoice() {
        // Registered under MediaStore.AUTHORITY so the screen's ringtone queries reach Ringtones.
        Robolectric.buildContentProvider(Ringtones.class).create(MediaStore.AUTHORITY);
        for (int id = 1; id <= 2; id++) {
            // Ids 1 and 2 match the _id values Ringtones returns. Each tone gets a 1000 ms
            // duration and no preparation delay, so playback can start.
            Uri tone = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player the screen creates, so the last one can be checked for playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        SettingDoorVoiceActivity a = Robolectric.buildActivity(SettingDoorVoiceActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.activity_doorvoice_rv);
        TestCloud.await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Bell", text(row(rv, 0), R.id.voice_name));

        // The play icon must start the newest player; clicking the row stores Bell as the door
        // voice and toasts.
        row(rv, 0).findViewById(R.id.activity_setdoorvoice_play_iv).performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        row(rv, 0).performClick();
        assertEquals("Bell", SharedUtil.getDoorVoice(a));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** AboutDoorActivity as EditChildDeviceActivity opens it for the lock's terminal. */
    private AboutDoorActivity about() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutDoorActivity.class);
        // Same flag and five extras the opener gives.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("args1", "app-1");
        intent.putExtra("args2", Store.str(lock, "qr_code"));
        intent.putExtra("args3", Store.str(lock, "node_qr_code"));
        intent.putExtra("args4", "入户门锁");
        intent.putExtra("args5", 1);
        return Robolectric.buildActivity(AboutDoorActivity.class, intent).setup().get();
    }

    /** A lock screen as EditChildDeviceActivity opens it: the lock's id, records in a new task. */
    private Intent lockIntent(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("args1", lockId);
        // Only DoorUserActivity is opened without FLAG_ACTIVITY_NEW_TASK; every other lock screen
        // gets it.
        return screen == DoorUserActivity.class ? intent : intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** DoorUserKeyActivity as DoorUserActivity opens it for the lock's first local user. */
    private DoorUserKeyActivity keys() throws IOException {
        // Fetches the lock's local users straight from the server and passes the first as args1,
        // the same extra DoorUserActivity's row click gives.
        String reply = post(URLSet.url_intelligencelock_GetLocalUsers, "lockId", lockId);
        LockUserModel user = JsonUtil.parseDataObject(reply, "LockUser", new TypeToken<List<LockUserModel>>() {}).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorUserKeyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("args1", user);
        DoorUserKeyActivity k = Robolectric.buildActivity(DoorUserKeyActivity.class, intent).setup().get();
        // Settles so the key list has loaded before the test reads its rows.
        settle();
        return k;
    }

    private Dialog passwordDialog(AboutDoorActivity a, String password, String hours) {
        // Opens the dialog, fills it and clicks confirm. It returns the dialog whether or not the
        // input was accepted, so callers can check isShowing.
        a.findViewById(R.id.password_container_rel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText(password);
        ((EditText) dialog.findViewById(R.id.indate_et)).setText(hours);
        dialog.findViewById(R.id.confirm_tv).performClick();
        return dialog;
    }

    private Dialog alarmDialog(DoorUserKeyActivity k, String text) {
        // Opens the alarm dialog of the first key row and fills in the text, without confirming.
        row(k.findViewById(R.id.user_rv), 0).findViewById(R.id.set_alarm_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        return dialog;
    }

    /** Users (user id, nickname pairs) of the home, shared the lock as EditChildDeviceActivity does. */
    private void share(String... members) throws IOException {
        // members alternate user id and nickname, so an odd count throws
        // ArrayIndexOutOfBoundsException. The ids are joined with commas, for example "u1,u2".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < members.length; i += 2) {
            JsonObject user = new JsonObject();
            user.addProperty("Id", members[i]);
            user.addProperty("nick", members[i + 1]);
            server.store.add("User", user);
            ids.append(i == 0 ? "" : ",").append(members[i]);
        }
        // One request shares all the listed users with the lock.
        post(URLSet.url_intelligencelock_AddAppusers, "uid", ids.toString(), "lockid", lockId);
    }

    private static void push(int code, String cmd, String state, String text) {
        Message.Content content = new Message.Content();
        content.protocol = String.valueOf(code);
        content.cmd = cmd;
        content.state = state;
        content.percent = "80";
        content.text = text;
        // Unlike DeviceTests.push, the code is set directly and the looper is not idled
        // afterwards.
        PushEvent event = new PushEvent();
        event.setCode(code);
        event.setContent(content);
        EventBus.getDefault().post(event);
    }

    private static String post(String url, String... fields) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            body.add(fields[i], fields[i + 1]);
        }
        // Runs synchronously on the test thread and returns the reply body as text.
        return MainApplication.getInstance().okHttpClient.newCall(new Request.Builder().url(url).post(body.build()).build())
                .execute().body().string();
    }

    /** The list laid out on a phone-sized screen, and its row at that position. */
    private static View row(RecyclerView rv, int position) {
        // Measures and lays the list out at 1080×1920 so its rows get views. Unlike
        // DeviceTests.row, a position that is not laid out returns null instead of failing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The system's ringtones as the media provider lists them: internal audio rows _id, title, title_key. */
    public static class Ringtones extends ContentProvider {
        private static final String[] TITLES = {"Bell", "Chime"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are exactly the projection the caller asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            // Only internal audio media paths yield rows. A whole-table URI ending in /media
            // returns both tones; an item URI returns only the tone whose id matches, so
            // .../media/2 gives Chime.
            for (int i = 0; path.startsWith("/internal/audio/media") && i < TITLES.length; i++) {
                if (!path.endsWith("/media") && ContentUris.parseId(uri) != i + 1) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // _id is filled with the long i+1; every other requested column, title and
                    // title_key alike, gets the tone's title.
                    row[c] = "_id".equals(projection[c]) ? (Object) (long) (i + 1) : TITLES[i];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed audio/ogg, whatever it names.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report no rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
