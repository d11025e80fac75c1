package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Looper;

import com.dalleren.zhihuichao.bean.UserNetWork;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.service.CacheService;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.SharedUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in cloud server, and the host's part that Robolectric leaves to a test
 * (letting the main looper run while replies arrive, running a started CacheService).
 */
public final class TestCloud {

    private static CloudServer server;
    private static boolean serverListensPush;

    private TestCloud() {
    }

    /**
     * Starts the stand-in server (once per test JVM), empties it, and points the app at it the way
     * DeveloperSettings does: the stored http address and push host, then URLSet.init() and
     * UserNetWork.init(). Its push channel queues messages but doesn't listen: see startWithPush().
     */
    public static CloudServer start() throws IOException {
        return start(false);
    }

    /** As start(), with the push channel listening on its fixed ports for the app's push client. */
    public static CloudServer startWithPush() throws IOException {
        return start(true);
    }

    private static CloudServer start(boolean listenPush) throws IOException {
        forgetEarlierScreens();
        if (server == null || listenPush != serverListensPush) {
            server = CloudServer.start(0, listenPush);
            serverListensPush = listenPush;
        } else {
            server.reset();
        }
        URLSet.URL_BASE = server.apiBase();
        URLSet.HOST = "127.0.0.1";
        SharedUtil.updateURL(URLSet.URL_BASE);
        SharedUtil.updatepushURL(URLSet.HOST);
        URLSet.init();
        UserNetWork.init(URLSet.URL_BASE);
        return server;
    }

    /**
     * Each test is a fresh start of the app, as a new process would be: no screen that an earlier
     * test left open stays subscribed to the (static) EventBus to take this test's events, and no
     * click of an earlier test counts as a fast second click.
     */
    private static void forgetEarlierScreens() {
        try {
            set(EventBus.class, "defaultInstance", null);
            set(NoFastClickUtil.class, "lastClickTime", 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String staticField, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the app's requests on their way (and those their replies send) be answered and handled. */
    /** Points the app at a cloud out of reach: nothing listens on port 9 here. */
    public static void cloudOutOfReach() {
        URLSet.URL_BASE = "http://127.0.0.1:9/api/";
        URLSet.init();
    }

    /** Points the app at the stand-in server again. */
    public static void cloudBack() {
        URLSet.URL_BASE = server.apiBase();
        URLSet.init();
    }

    public static void settle() {
        okhttp3.Dispatcher calls = MainApplication.getInstance().okHttpClient.dispatcher();
        do {
            await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    /**
     * Lets the main looper run, its clock moving with real time, until the condition holds; fails
     * after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the CacheService starts that the app asked for, as Android would: one after the other,
     * in the order asked, on the one service (here on the calling thread, so they are done when
     * this returns).
     */
    public static void runCacheService() {
        CacheService service = Robolectric.buildService(CacheService.class).create().get();
        try {
            Method handle = CacheService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && CacheService.class.getName().equals(intent.getComponent().getClassName())) {
                    handle.invoke(service, intent);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
