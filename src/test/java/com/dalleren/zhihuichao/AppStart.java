package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the stand-in cloud server and the app as Android would
 * (MainApplication, then the manifest's launcher activity, then each activity it starts), and
 * prints every screen it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer server = TestCloud.startWithPush();
        System.out.println("stand-in cloud server at " + server.apiBase());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> activityClass;
            try {
                activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[screen] " + intent.getComponent().getClassName() + " is not built yet (see the README)");
                return;
            }
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // let the screen run a while, as a user would watch it
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            StringBuilder texts = new StringBuilder();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("[screen] " + activityClass.getName() + ":" + texts);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
