/*
 * Writes users, homes and memberships straight into the CloudServer store. It also sets the app's
 * in-memory session (cookie, UserInfo, home list) as a log in would, so tests can start past the
 * login screen. The other helpers act on views: typing, clicking, laying out, and driving the last
 * dialog Robolectric recorded. Order matters: user, then signIn, then home, then member. member
 * adds to app.applicationUsers only when the user's Id equals the current uid.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.cloud.Store;

/**
 * Test support of the user area: users, homes and memberships stored in the stand-in server,
 * the signed-in state a log in leaves behind, typing and clicking.
 */
final class UserArea {

    private UserArea() {
    }

    /** A registered user, the password stored as the digest the app sends. */
    static JsonObject user(CloudServer server, String phone, String nick, String password) {
        // The phone and nick are stored as given. The password goes through DESUtil.getMD5,
        // matching the digest the app sends on login.
        JsonObject user = new JsonObject();
        user.addProperty("phonenum", phone);
        user.addProperty("nick", nick);
        user.addProperty("password", DESUtil.getMD5(password));
        // The fields named to Store.filled are added alongside. store.add returns the stored
        // record, whose Id later calls read with Store.str.
        return server.store.add("User", Store.filled(user, "gender", "avatar", "token"));
    }

    /** What a log in leaves: the session cookie and the user info the app keeps. */
    static void signIn(JsonObject user) {
        // The same new token goes on the server's user record and into the app's cookie, so the
        // two match.
        String token = CloudServer.newToken();
        user.addProperty("token", token);
        MainApplication app = MainApplication.getInstance();
        SharedUtil.putCookie(app.mContext, CloudServer.cookie(token));
        UserInfo info = new UserInfo();
        info.uid = Store.str(user, "Id");
        info.phonenum = Store.str(user, "phonenum");
        info.nick = Store.str(user, "nick");
        app.setUserInfo(info);
    }

    /** A home named name whose members are added with member(). */
    static JsonObject home(CloudServer server, String name) {
        JsonObject home = new JsonObject();
        home.addProperty("AppName", name);
        home.addProperty("Flag", 0);
        home.addProperty("Default", 0);
        return server.store.add("Application", home);
    }

    /**
     * The user as a member of the home at the grade level; for the signed-in user the membership
     * is also put in the app's home list, as the session start loads it (current if current).
     */
    static JsonObject member(CloudServer server, JsonObject home, JsonObject user, int level, boolean current) {
        JsonObject m = new JsonObject();
        m.addProperty("ApplicationId", Store.str(home, "Id"));
        m.addProperty("UserId", Store.str(user, "Id"));
        m.addProperty("Level", level);
        // Level 4 or above counts as admin: level 3 gives IsAdmin 0 and level 4 gives 1.
        m.addProperty("IsAdmin", level >= 4 ? 1 : 0);
        m.addProperty("SetTime", 0);
        m.addProperty("Current", current ? 1 : 0);
        server.store.add("ApplicationUser", m);
        MainApplication app = MainApplication.getInstance();
        // For any user other than the signed-in one, only the server record is added.
        if (Store.str(user, "Id").equals(app.getUserInfo().uid)) {
            // The JSON uses single quotes and unquoted names, which Gson's fromJson accepts. Home
            // and user are nested as objects holding their Id, and Level appears as both its Id
            // and its Level.
            String json = "{Id:'" + Store.str(m, "Id") + "',Current:" + (current ? 1 : 0)
                    + ",ApplicationId:{Id:'" + Store.str(home, "Id") + "',AppName:'" + Store.str(home, "AppName") + "'}"
                    + ",Uid:{Id:'" + Store.str(user, "Id") + "'},Level:{Id:" + level + ",Level:" + level + "}}";
            app.applicationUsers.add(app.getGson().fromJson(json, ApplicationUser.class));
            if (current) {
                // Being current also makes this home the app's currentAppId.
                app.currentAppId = Store.str(home, "Id");
            }
        }
        return m;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays a list out on a phone-sized screen, as a frame would. */
    static void layout(View view) {
        // Exact 1080 x 1920 pixel specs let the view lay out its children without an activity
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Picks a row of the list dialog shown last. */
    static void pick(int row) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
    }

    /** Types into the input dialog shown last and presses its OK button. */
    static void input(String text) {
        // The text goes into the first EditText found in the dialog's decor view. If the dialog
        // has none, editText returns null and setText throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks a view of the dialog shown last. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
