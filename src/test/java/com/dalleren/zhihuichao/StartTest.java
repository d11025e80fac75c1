/*
 * Runs the app's start-up screens under Robolectric against a CloudServer that TestCloud.start()
 * empties and points the app at before each test. Each test builds an activity and fills and
 * clicks its views through UserArea helpers. It then checks where the activity went by reading the
 * next started Intent (next()), and what it stored by reading SharedUtil and MainApplication.
 * Server replies arrive on other threads, so every check that depends on one goes through
 * TestCloud.await, which keeps advancing the main looper until the condition holds. Server-side
 * effects are read straight from server.store.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.UserArea.click;
import static com.dalleren.zhihuichao.UserArea.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.cloud.Store.str;

/** From the launcher to the main screen: splash and guide, log in, registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theFirstLaunchShowsTheGuideAndAsksForTheAuthorization() throws Exception {
        // Must run before any activity is built, because it resets the static EventBus, the click
        // timer and the stored server address that the screens read.
        TestCloud.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.guide_pager);
        View open = splash.findViewById(R.id.open_tv);
        // The pager has three pages, and on the first page the open button is hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, open.getVisibility());
        // Showing the last page (index 2) is what makes open_tv visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, open.getVisibility());

        open.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.authorization), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining opens WebViewActivity with args1 = 1 and leaves the guide flag false, so the
        // same button can be tapped again below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent privacy = next(splash);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(1, privacy.getIntExtra("args1", 0));
        assertFalse(SharedUtil.getGuide(splash));

        // This is the second pass through the same button. Accepting sets the guide flag, starts
        // LoginActivity and finishes the splash.
        open.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SharedUtil.getGuide(splash));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aReturningUserLogsInAgainAfterSevenDays() throws Exception {
        TestCloud.start();
        // With the guide marked as seen, routed() skips the pager and reports only the splash
        // screen's timed route.
        SharedUtil.putGuide(MainApplication.getInstance(), true);
        assertEquals(LoginActivity.class, routed()); // never logged in
        UserInfo user = new UserInfo();
        user.uid = "16";
        user.phonenum = "13800000001";
        MainApplication.getInstance().setUserInfo(user);
        SharedUtil.putFirstLogin(false);
        // One day is 24 * 3600 * 1000 = 86,400,000 ms. The 1000L makes the product long, so 6 *
        // day and 8 * day are computed as long too.
        long day = 24 * 3600 * 1000L;
        // Six days ago is inside the seven-day window, so the route is MainActivity. Eight days
        // ago, set next, falls outside it and routes back to LoginActivity.
        SharedUtil.putLoginTimeParam(MainApplication.getInstance(), System.currentTimeMillis() - 6 * day);
        assertEquals(MainActivity.class, routed());
        SharedUtil.putLoginTimeParam(MainApplication.getInstance(), System.currentTimeMillis() - 8 * day);
        assertEquals(LoginActivity.class, routed());
        // Resetting the time to now isolates the next check, so only the empty uid can cause the
        // LoginActivity route.
        SharedUtil.putLoginTimeParam(MainApplication.getInstance(), System.currentTimeMillis());
        user.uid = "";
        assertEquals(LoginActivity.class, routed()); // logged out
    }

    @Test
    public void loggingInStoresTheSessionAndOpensTheMainScreen() throws Exception {
        CloudServer server = TestCloud.start();
        // Seeds the account that the form logs into. UserArea.user stores its password as the MD5
        // digest.
        JsonObject user = UserArea.user(server, "13800000001", "户主", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000001");
        // This is one character short of the stored password. The failure toast comes from the
        // server's reply, so it has to be awaited.
        type(login, R.id.et_login_password, "abc12");
        click(login, R.id.bt_login_login);
        TestCloud.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The same activity is reused after the failed attempt, and the correct password finishes
        // it.
        type(login, R.id.et_login_password, "abc123");
        click(login, R.id.bt_login_login);
        TestCloud.await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        MainApplication app = MainApplication.getInstance();
        // The cookie must begin with the session cookie name followed by the token the server
        // wrote on the user record.
        assertTrue(SharedUtil.getCookie(app).startsWith("zhihuichao_powerful=" + str(user, "token")));
        assertFalse(SharedUtil.getFirstLogin(app));
        // The login time must have been recorded within the last minute.
        assertTrue(System.currentTimeMillis() - SharedUtil.getLoginTimeParam(app) < 60_000);
        assertEquals(str(user, "Id"), app.getUserInfo().uid);
        // The stored user info data is keyed by the phone that SharedUtil kept from this log in.
        assertEquals("户主", SharedUtil.getUserInfoDta(app, SharedUtil.getPhone(app)).nick);

        // the links: registration, the forgotten password, the server address
        click(login, R.id.tv_login_regist);
        // next() pops started Intents in order. MainActivity's Intent was already taken above, so
        // each check sees only the screen started by the click just before it.
        assertEquals(RegistActivity.class.getName(), next(login).getComponent().getClassName());
        click(login, R.id.tv_forget_password);
        assertEquals(ForgetPasswordActivity.class.getName(), next(login).getComponent().getClassName());
        click(login, R.id.tv_developer);
        assertEquals(DeveloperSettings.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void weChatsAuthorizationLogsTheBoundUserIn() throws Exception {
        CloudServer server = TestCloud.start();
        JsonObject user = UserArea.user(server, "13800000001", "户主", "abc123");
        // Binds the stored user to the same value that is later placed in MainApplication.wxCode.
        // The test expects that code to log this user in.
        user.addProperty("wxid", "0a1b2c");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_wx_login);
        // No such client is installed under Robolectric, so the click shows only the not-installed
        // toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat answered (WXEntryActivity keeps the code) and the log in screen is back
        MainApplication.getInstance().wxCode = "0a1b2c";
        // Only a second LoginActivity, created while wxCode is set, acts on the code. The first
        // activity is used below only as a Context for reading the cookie.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestCloud.await(() -> str(user, "Id").equals(MainApplication.getInstance().getUserInfo().uid));
        assertTrue(SharedUtil.getCookie(login).contains(str(user, "token")));
    }

    @Test
    public void registeringWithTheSmsCodeCreatesTheAccountAndItsFirstHome() throws Exception {
        CloudServer server = TestCloud.start();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.et_regist_phone, "13700000003");
        ((CheckBox) regist.findViewById(R.id.security_treaty)).setChecked(true);
        // Asking for a code needs a valid phone and the checked privacy box. The next test shows
        // the toasts for each missing piece.
        click(regist, R.id.btn_obtain_code);
        // the code the server "sent" (it prints it as [sms]); the button counts down
        TestCloud.await(() -> server.store.first("VerifyCode", "phone", "13700000003") != null);
        TestCloud.await(() -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // While the countdown runs, the button's label ends with "s".
        assertTrue(UserArea.text(regist, R.id.btn_obtain_code).endsWith("s"));
        // Reads the code the server stored for this phone and types it back, as a user would from
        // the message.
        type(regist, R.id.et_validate_code, str(server.store.first("VerifyCode", "phone", "13700000003"), "code"));
        type(regist, R.id.et_nickname, "小明");
        type(regist, R.id.et_password, "abc123");
        click(regist, R.id.bt_regist_register);

        TestCloud.await(regist::isFinishing);
        assertEquals(MainActivity.class.getName(), next(regist).getComponent().getClassName());
        JsonObject user = server.store.first("User", "phonenum", "13700000003");
        // What was typed is stored on the server as its MD5 digest.
        assertEquals(DESUtil.getMD5("abc123"), str(user, "password"));
        assertEquals("小明", str(user, "nick"));
        assertEquals(str(user, "Id"), MainApplication.getInstance().getUserInfo().uid);
        assertTrue(SharedUtil.getCookie(regist).contains(str(user, "token")));
        // The first home appears after the screen has already finished, so the test waits until
        // currentAppId is filled before reading it.
        TestCloud.await(() -> !MainApplication.getInstance().currentAppId.isEmpty());
        JsonObject home = server.store.get("Application", MainApplication.getInstance().currentAppId);
        assertEquals("我的家", str(home, "AppName"));
        assertEquals("默认区域", str(server.store.first("ApplicationPlace", "ApplicationId", str(home, "Id")), "PlaceName"));
        // The new home comes with one place and two scenes.
        assertEquals(2, server.store.where("AppScene", "AppId", str(home, "Id")).size());
    }

    @Test
    public void theRegistrationScreenChecksItsInputs() throws Exception {
        CloudServer server = TestCloud.start();
        UserArea.user(server, "13800000001", "户主", "abc123");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // Each pair is the phone typed and the toast expected. Ten digits, or eleven starting with
        // 12, are rejected before any request is sent.
        String[][] codeRequests = {{"", "手机号不能为空"}, {"1380000000", "请输入正确的手机号"}, {"12800000001", "请输入正确的手机号"}};
        for (String[] request : codeRequests) {
            type(regist, R.id.et_regist_phone, request[0]);
            click(regist, R.id.btn_obtain_code);
            assertEquals(request[1], ShadowToast.getTextOfLatestToast());
        }
        // A valid phone still fails while the privacy box is unchecked. That toast is built from
        // its own view, so its text is read from the view.
        type(regist, R.id.et_regist_phone, "13800000001");
        click(regist, R.id.btn_obtain_code);
        // utilcode's toast, its text in its own view
        assertEquals("请同意隐私协议", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) regist.findViewById(R.id.security_treaty)).setChecked(true);
        click(regist, R.id.btn_obtain_code);
        // Once the box is checked the request reaches the server, which rejects the phone seeded
        // above.
        TestCloud.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // phone, code, nickname, password, in that order
        String[][] forms = {
                {"", "123456", "小明", "abc123", "手机号不能为空"},
                {"1370000000a", "123456", "小明", "abc123", "请输入正确的手机号"},
                {"13700000003", "", "小明", "abc123", "验证码不能为空"},
                {"13700000003", "12345", "小明", "abc123", "请输入6位数的验证码"},
                {"13700000003", "12345a", "小明", "abc123", "验证码输入类型不合法"},
                {"13700000003", "123456", " ", "abc123", "昵称不能为空"},
                {"13700000003", "123456", "小明", "", "密码不能为空"},
                {"13700000003", "123456", "户主", "abc123", "昵称已被使用"},
                {"13700000003", "123456", "小明", "abc123", "验证码错误"},
        };
        // Each row has exactly one fault, and earlier fields are valid so the checks are reached
        // in order. The last two rows reach the server: a nickname the seeded user already has,
        // then a code that was never issued.
        for (String[] form : forms) {
            type(regist, R.id.et_regist_phone, form[0]);
            type(regist, R.id.et_validate_code, form[1]);
            type(regist, R.id.et_nickname, form[2]);
            type(regist, R.id.et_password, form[3]);
            // The toast is reset first, so one left from the previous row can't satisfy this row's
            // await.
            ShadowToast.reset();
            click(regist, R.id.bt_regist_register);
            TestCloud.await(() -> form[4].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the failing forms created an account, so only the seeded user remains.
        assertEquals(1, server.store.all("User").size());
    }

    /** Where the splash screen of a returning user (guide seen) goes after its 100 ms. */
    private static Class<?> routed() throws ClassNotFoundException {
        // setup() runs the splash's creation, but the route is taken only after its delay, so the
        // paused looper is advanced 100 ms before the checks.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // Converted to a Class so callers can compare it with .class literals.
        return Class.forName(next(splash).getComponent().getClassName());
    }

    /**
     * Pops the oldest Intent recorded by the activity's shadow, or null when nothing was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
