/*
 * Drives the whole app under Robolectric from launch to the main screen against a local
 * CloudServer with push. It first registers an account over HTTP, then follows the activities the
 * app starts, one by one. Each is opened through open(), which also reports the network as
 * available and creates any ICometService the screen asks for. The loop answers permission
 * prompts, pages the guide and accepts its dialog, and fills and submits the login form. Every
 * screen's visible texts are printed through texts() and visibleTexts(), and at the end every
 * controller kept in screens and services is torn down, services first.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.service.ICometService;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the stand-in cloud server and the app as Android would
 * (MainApplication, then the manifest's launcher activity, then each activity it starts, the
 * services it starts, the network it is told of), and prints every screen it shows. A user plays
 * each screen: pages through the guide and agrees, logs in, and watches the main screen.
 * The account logging in (-Dstart.phone, -Dstart.password; 13800000001 / abc123 by default) is
 * registered on the stand-in server first with the requests of the app's registration screen
 * (the SMS code it prints). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Every activity controller open() builds, kept so start() can pause, stop and destroy them
     * after the walk.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Push-service controllers open() created from the app's startService intents; they are
     * destroyed before the screens.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // The server must be running before register() or the app reads its apiBase() or makes any
        // call.
        CloudServer server = TestCloud.startWithPush();
        System.out.println("stand-in cloud server at " + server.apiBase());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the phone: its Android id (MainApplication reads it at its start), a spinner that reports
        // its selection once laid out
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Read again so uniqueId matches the id written just above rather than the one read when
        // the application started.
        app.uniqueId = DeviceUtil.getAndroidid(app);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // System properties override the account; the same pair goes to register() and later into
        // the login form.
        String phone = System.getProperty("start.phone", "13800000001");
        String password = System.getProperty("start.password", "abc123");
        register(server, phone, password);

        // The walk begins where a tap on the launcher icon would: the manifest's launcher intent
        // for this package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most five transitions are followed; the loop also ends early when a screen starts
        // nothing within its wait, which leaves intent null.
        for (int count = 0; intent != null && count < 5; count++) {
            // An intent with no component is a permission request, not an activity; it can be
            // answered only once an activity exists to receive the result.
            if (intent.getComponent() == null && activity != null) {
                // the system's permission prompt: the user allows
                String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(app).grantPermissions(asked);
                // A new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
                // asked permission is reported as granted.
                int[] granted = new int[asked.length];
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
                System.out.println("[permissions] allowed " + String.join(", ", asked));
                // Granting may make the activity start its next screen; continue skips open()
                // because no new activity was created here.
                intent = shadowOf(activity).getNextStartedActivity();
                continue;
            }
            activity = open(intent);
            if (activity instanceof MainActivity) {
                // Waits up to 50 × 100 ms = 5 s for placeModels to fill, then one more second so
                // the rest of the main screen can settle before it is printed.
                for (int i = 0; i < 50 && app.placeModels.isEmpty(); i++) {
                    idle(100);
                }
                idle(1000);
            }
            if (activity instanceof SplashActivity) {
                ViewPager guide = activity.findViewById(R.id.guide_pager);
                // Shows the guide's last page, as a user paging through it would, before the
                // screen is printed and its open button is clicked.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            } else if (activity instanceof LoginActivity) {
                ((TextView) activity.findViewById(R.id.et_login_phone)).setText(phone);
                ((TextView) activity.findViewById(R.id.et_login_password)).setText(password);
            }
            // Printed after the fields are filled, so the login screen shows the phone number and
            // the password as dots.
            print(activity);
            if (activity instanceof SplashActivity) {
                activity.findViewById(R.id.open_tv).performClick();
                // The open button raises a dialog; its texts are printed and its positive button
                // accepts it.
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (activity instanceof LoginActivity) {
                activity.findViewById(R.id.bt_login_login).performClick();
            }
            // Waits up to 20 × 100 ms for the screen to start another; peek leaves the intent
            // queued for getNextStartedActivity to take.
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                idle(100);
            }
            // Null when nothing was started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Services are destroyed before the activities that started them.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        for (ActivityController<?> screen : screens) {
            // Each controller is walked back through its lifecycle in the same order the screens
            // were opened.
            screen.pause().stop().destroy();
        }
    }

    /** Registers the account as the app's registration screen does: the SMS code, the account, its first home. */
    private static void register(CloudServer server, String phone, String password) throws IOException {
        OkHttpClient http = new OkHttpClient();
        // Asks the server to create an SMS code for the phone; this reply's cookie is not needed.
        post(http, server.apiBase() + "user/verify_code", new FormBody.Builder().add("phone", phone), null);
        // Instead of an SMS, the code is read straight from the server's store, from the first
        // VerifyCode record for this phone.
        String code = server.store.first("VerifyCode", "phone", phone).get("code").getAsString();
        // The password is sent as its MD5 from DESUtil; this reply's Set-Cookie is the session the
        // next request must carry.
        String cookie = post(http, server.apiBase() + "user/regist", new FormBody.Builder().add("phone", phone)
                .add("password", DESUtil.getMD5(password)).add("device_id", "").add("nickname", "户主").add("verifycode", code), null);
        // Creates the account's first home with its leave-home and go-home scenes and a default
        // area, sent with the session cookie.
        post(http, server.apiBase() + "user/registerInialize", new FormBody.Builder().add("AppName", "我的家")
                .add("HigLeaveHomePic", "0").add("GrayLeaveHomePic", "0").add("LeaveName", "离家").add("HigGoHomePic", "1")
                .add("GrayGoHomePic", "1").add("GoName", "回家").add("BackPicture", "0").add("Picture", "11")
                .add("PlaceName", "默认区域"), cookie);
        System.out.println("registered " + phone + " on the stand-in server");
    }

    /**
     * Posts the form, adding the Cookie header only when one is given, and returns the reply's
     * Set-Cookie header, which OkHttp gives as null when absent.
     */
    private static String post(OkHttpClient http, String url, FormBody.Builder form, String cookie) throws IOException {
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        // try-with-resources closes the response so its connection is released.
        try (Response response = http.newCall(request.build()).execute()) {
            return response.header("Set-Cookie");
        }
    }

    /** Starts a screen as Android does, telling it that the network is up, and runs the push service it starts. */
    private Activity open(Intent intent) throws ClassNotFoundException {
        // Resolves the started activity's class by name; a name that is not an Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create() runs before the callbacks below, so callbacks registered in onCreate hear
        // that the network is available before onStart.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        screens.add(controller);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // postCreate gets no saved state, as on a fresh launch.
        controller.start().postCreate(null).resume().visible();
        // Pumps the main looper in 100 ms steps for up to 30 rounds, collecting service starts as
        // they happen.
        for (int i = 0; i < 30; i++) {
            idle(100);
            Intent service;
            // Drains every queued service intent; only ICometService is created and started, with
            // flags 0 and start id 1, and any other is dropped.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (ICometService.class.getName().equals(service.getComponent().getClassName())) {
                    services.add(Robolectric.buildService(ICometService.class, service).create().startCommand(0, 1));
                }
            }
            // Stops once the screen starts another; a screen other than MainActivity gets six
            // rounds (i = 0 to 5), MainActivity the full 30 unless it starts something.
            if (shadowOf(controller.get()).peekNextStartedActivity() != null || i >= 5 && !(controller.get() instanceof MainActivity)) {
                break;
            }
        }
        return controller.get();
    }

    /**
     * Advances the main looper's clock by millis, running what falls due, then sleeps 20 ms of
     * real time so work on other threads can progress.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getName() + ":" + texts(activity.getWindow().getDecorView()));
    }

    /**
     * Collects the visible texts depth-first as a run of " [text]" items.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        visibleTexts(view, out);
        return out.toString();
    }

    private static void visibleTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped; buttons and edit fields are TextViews too, so their texts
        // are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // a password shows as dots
            boolean hidden = text.getTransformationMethod() instanceof PasswordTransformationMethod;
            // The "." pattern matches each character except line breaks, so "abc123" prints as six
            // dots.
            out.append(" [").append(hidden ? text.getText().toString().replaceAll(".", "•") : text.getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
