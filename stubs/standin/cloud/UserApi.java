/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of users, log in and registration, profile, homes and members, grades, feedback, versions, common scenes.
 *
 * Tables: "User" (phonenum, password as the app's digest, nick, gender, avatar, qq, wb, wx, token;
 * Uuid: the device it last signed in on, whose push channel "zhihuichao_<Uuid>" is told (protocol 10)
 * when it signs in on another; wxid: the WeChat account it signs in with, for which the stand-in
 * takes the code WeChat hands the app, as no WeChat server can be had),
 * "VerifyCode" (phone, code: the SMS code it would send, printed to its output instead),
 * "Application" (AppName, Flag, Default, UserId of the owner; a new one comes with its default room
 * and the two default scenes, leave and go home; deleting it tells its members, protocol 256),
 * "ApplicationUser" (one membership:
 * ApplicationId, UserId, Level = a grade's Id, IsAdmin, SetTime, Hour, IsCamera, Current, Remark,
 * Begin, End), "Grade" (seeded from stubs/data/grades.csv), "Feedback", "AppScene" (Common),
 * "mobileAppUpdateInfo" (newestVersion, downloadUrl, releaseNote: the newest one is answered;
 * a tester or test stores it).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import static standin.cloud.Store.str;

class UserApi implements Module {

    private final Random random = new Random();
    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        store = server.store;
        server.onReset(this::seedGrades);

        server.route("user/hasuser", req -> {
            if (store.first("User", "phonenum", req.p("phone")) != null) {
                throw new Refused("该手机号已注册");
            }
            return null;
        });
        server.route("user/verify_code", req -> {
            sendCode(req.p("phone"));
            return null;
        });
        server.route("user/hasnickname", req -> {
            if (store.first("User", "nick", req.p("nickname")) != null) {
                throw new Refused("昵称已被使用");
            }
            return null;
        });
        server.route("user/regist", req -> {
            if (store.first("User", "phonenum", req.p("phone")) != null) {
                throw new Refused("该手机号已注册");
            }
            checkCode(req.p("phone"), req.p("verifycode"));
            JsonObject user = new JsonObject();
            user.addProperty("phonenum", req.p("phone"));
            user.addProperty("nick", req.p("nickname"));
            user.addProperty("password", req.p("password"));
            store.add("User", Store.filled(user, "gender", "avatar", "qq", "wb", "wx", "wxid", "Uuid", "token"));
            return signIn(req, user);
        });
        server.route("user/registerInialize", req -> {
            JsonObject user = session(req);
            return CloudServer.data("Application", application(newHome(req, user, true)));
        });
        server.route("user/login", req -> {
            JsonObject user = userByPhone(req.p("phone"));
            if (!str(user, "password").equals(req.p("password"))) {
                throw new Refused("密码错误");
            }
            return signIn(req, user);
        });
        server.route("user/otherlogin", req -> {
            // The code is looked up as the stored wxid itself and stays valid for every later
            // sign-in. In WeChat's own sign-in, the app's code is used only once: the server
            // exchanges it at WeChat's server for the account's id and never matches the code
            // directly.
            JsonObject user = req.p("code").isEmpty() ? null : store.first("User", "wxid", req.p("code"));
            if (user == null) {
                throw new Refused("该微信未绑定帐号，请用手机号登录");
            }
            return signIn(req, user);
        });
        server.route("profile/CompareUuid", req -> {
            JsonObject user = store.need("User", req.p("UserId"), "此用户不存在");
            if (!str(user, "Uuid").equals(req.p("Uuid"))) {
                throw new Refused("您的帐号已在其它设备登录");
            }
            String token = CloudServer.token(req);
            if (token.isEmpty() || !token.equals(str(user, "token"))) {
                throw new Refused(2, "登录已失效，请重新登录");
            }
            req.setCookie(CloudServer.cookie(token));
            return null;
        });

        server.route("user/retrievepassword", req -> {
            userByPhone(req.p("phone"));
            sendCode(req.p("phone"));
            return null;
        });
        server.route("user/resetpwd", req -> {
            JsonObject user = userByPhone(req.p("phone"));
            checkCode(req.p("phone"), req.p("identifyingCode"));
            user.addProperty("password", req.p("pwd"));
            return null;
        });
        server.route("user/logout", req -> {
            session(req).addProperty("token", "");
            return null;
        });

        server.route("profile", req -> profile(session(req)));
        server.route("profile/userinfo", req -> {
            JsonObject user = userByPhone(req.p("phone"));
            JsonObject data = new JsonObject();
            data.addProperty("Id", str(user, "Id"));
            data.addProperty("Name", str(user, "nick"));
            data.addProperty("Avatar", str(user, "avatar"));
            return data;
        });
        server.route("profile/setavatar", req -> {
            JsonObject user = session(req);
            String name = "avatar_" + str(user, "Id") + "_" + store.newId() + ".jpg";
            server.files.put(name, Base64.getDecoder().decode(req.p("avatar")));
            user.addProperty("avatar", server.fileUrl(name));
            return profile(user);
        });
        server.route("profile/updateGender", req -> {
            JsonObject user = session(req);
            user.addProperty("gender", req.p("gender"));
            return profile(user);
        });
        server.route("profile/updateNickName", req -> {
            JsonObject user = session(req);
            JsonObject other = store.first("User", "nick", req.p("nickname"));
            if (req.p("nickname").isEmpty() || other != null && other != user) {
                throw new Refused("昵称已被使用");
            }
            user.addProperty("nick", req.p("nickname"));
            return profile(user);
        });
        server.route("profile/updatepwd", req -> {
            JsonObject user = session(req);
            if (!str(user, "password").equals(req.p("oldpwd"))) {
                throw new Refused("原密码错误");
            }
            user.addProperty("password", req.p("newpwd"));
            return null;
        });

        server.route("system/GradeQuery", req -> CloudServer.data("Grade", Store.array(store.all("Grade"))));

        server.route("right/AppUserQuery", req -> {
            session(req);
            JsonArray members = new JsonArray();
            for (JsonObject m : store.where("ApplicationUser", "ApplicationId", req.p("ApplicationId"))) {
                members.add(member(m));
            }
            return CloudServer.data("ApplicationUser", members);
        });
        server.route("right/ApplicationUserAdd", req -> {
            JsonObject caller = session(req);
            String appId = req.p("ApplicationId");
            if (membership(appId, str(caller, "Id")) == null) {
                throw new Refused("没有操作权限");
            }
            JsonObject user = userByPhone(req.p("Phone"));
            if (membership(appId, str(user, "Id")) != null) {
                throw new Refused("该用户已是家庭成员");
            }
            JsonObject m = new JsonObject();
            m.addProperty("ApplicationId", appId);
            m.addProperty("UserId", str(user, "Id"));
            m.addProperty("Current", 0);
            m.addProperty("CreateUser", str(caller, "Id"));
            return CloudServer.data("ApplicationUser", member(store.add("ApplicationUser", grant(m, req))));
        });
        server.route("right/ApplicationUserEdit", req -> {
            session(req);
            return CloudServer.data("ApplicationUser", member(grant(found("ApplicationUser", req.p("Id")), req)));
        });
        server.delete("right/ApplicationUser", req -> {
            session(req);
            found("ApplicationUser", req.id);
            store.remove("ApplicationUser", req.id);
            return null;
        });
        server.route("right/AdminTransfer", req -> {
            session(req);
            JsonObject admin = found("ApplicationUser", req.p("AdminId"));
            JsonObject manager = found("ApplicationUser", req.p("ManagerId"));
            String appId = req.p("AppId");
            if (!str(admin, "Level").equals("5") || !str(admin, "ApplicationId").equals(appId)
                    || !str(manager, "ApplicationId").equals(appId) || !str(manager, "UserId").equals(req.p("UId"))) {
                throw new Refused("无法移交超级管理员权限");
            }
            manager.addProperty("Level", 5);
            manager.addProperty("IsAdmin", 1);
            manager.addProperty("SetTime", 0);
            manager.addProperty("End", "");
            store.remove("ApplicationUser", str(admin, "Id"));
            JsonObject app = store.get("Application", appId);
            if (app != null) {
                app.addProperty("UserId", req.p("UId"));
            }
            return null;
        });
        server.route("right/ApplicationUserQuery", req -> {
            session(req);
            JsonArray list = new JsonArray();
            for (JsonObject m : store.where("ApplicationUser", "UserId", req.p("Uid"))) {
                list.add(applicationUser(m));
            }
            return CloudServer.data("ApplicationUser", list);
        });
        server.route("application/ApplicationAdd", req -> {
            session(req);
            JsonObject m = membership(Store.str(newHome(req, found("User", req.p("Uid")), false), "Id"), req.p("Uid"));
            JsonArray list = new JsonArray();
            list.add(applicationUser(m));
            return CloudServer.data("ApplicationUser", list);
        });
        server.route("application/ApplicationEdit", req -> {
            JsonObject app = owned(session(req), req.p("Id"), "您没有权限编辑此应用");
            if (req.p("AppName").trim().isEmpty()) {
                throw new Refused("请输入应用名称");
            }
            app.addProperty("AppName", req.p("AppName").trim());
            return CloudServer.data("Application", application(app));
        });
        server.delete("application/Application", req -> {
            JsonObject app = owned(session(req), req.id, "您没有权限删除此应用");
            if (num(app, "Default") == 1) {
                throw new Refused("默认应用不可删除");
            }
            for (JsonObject m : store.where("ApplicationUser", "ApplicationId", req.id)) {
                JsonObject member = store.get("User", str(m, "UserId"));
                if (member != null && !str(member, "Uuid").isEmpty()) {
                    JsonObject content = new JsonObject();
                    content.addProperty("protocol", "256");
                    content.addProperty("node", req.id);
                    content.addProperty("state", str(app, "AppName"));
                    server.push.push("zhihuichao_" + str(member, "Uuid"), content);
                }
            }
            String[][] owned = {{"ApplicationUser", "ApplicationId"}, {"ApplicationPlace", "ApplicationId"},
                    {"AppScene", "AppId"}, {"ApplicationTerminal", "ApplicationId"}, {"ApplicationNode", "ApplicationId"},
                    {"ApplicationGateway", "ApplicationId"}};
            for (String[] table : owned) {
                store.removeWhere(table[0], table[1], req.id);
            }
            store.remove("Application", req.id);
            return null;
        });
        server.route("application/ApplicationDeleteShare", req -> {
            JsonObject m = found("ApplicationUser", req.p("aid"));
            if (!str(m, "UserId").equals(str(session(req), "Id"))) {
                throw new Refused("没有操作权限");
            }
            store.remove("ApplicationUser", req.p("aid"));
            return null;
        });
        server.route("application/CurrentApplication", req -> {
            session(req);
            JsonObject chosen = membership(req.p("AppId"), req.p("Uid"));
            if (!req.p("OverdueId").isEmpty()) {
                // a temporary membership that ran out ends, and the user's own default home becomes current
                JsonObject overdue = store.get("ApplicationUser", req.p("OverdueId"));
                if (overdue != null && str(overdue, "UserId").equals(req.p("Uid"))) {
                    store.remove("ApplicationUser", str(overdue, "Id"));
                }
                chosen = null;
                for (JsonObject m : store.where("ApplicationUser", "UserId", req.p("Uid"))) {
                    JsonObject app = store.get("Application", str(m, "ApplicationId"));
                    chosen = app != null && num(app, "Default") == 1 && str(app, "UserId").equals(req.p("Uid")) ? m : chosen;
                }
            }
            if (chosen == null) {
                throw new Refused("不是该家庭的成员");
            }
            for (JsonObject m : store.where("ApplicationUser", "UserId", req.p("Uid"))) {
                m.addProperty("Current", m == chosen ? 1 : 0);
            }
            return CloudServer.data("ApplicationUser", applicationUser(chosen));
        });

        server.route("feedback/AddFeedback", req -> {
            JsonObject feedback = req.record();
            feedback.addProperty("UserId", str(session(req), "Id"));
            feedback.addProperty("Time", time(0));
            store.add("Feedback", feedback);
            return null;
        });
        server.route("upversion/android", req -> {
            List<JsonObject> versions = store.all("mobileAppUpdateInfo");
            if (versions.isEmpty()) {
                throw new Refused("暂无版本信息");
            }
            return CloudServer.data("mobileAppUpdateInfo", versions.get(versions.size() - 1).deepCopy());
        });
        server.route("homepage/CommonSceneQuery", req -> {
            session(req);
            JsonArray scenes = new JsonArray();
            for (JsonObject scene : store.where(SceneApi.SCENE, "AppId", req.p("AppId"))) {
                scenes.add(SceneApi.sceneView(store, scene));
            }
            return CloudServer.data(SceneApi.SCENE, scenes);
        });
        server.route("homepage/CommonSceneSet", req -> {
            session(req);
            found("AppScene", req.p("Id")).addProperty("Common", req.i("Common", 0));
            return null;
        });
    }

    /** Reads the grades (roles of a home's members) from stubs/data/grades.csv. */
    private void seedGrades() {
        File file = new File(CloudServer.dataDir(), "grades.csv");
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            String[] names = lines.get(0).split(",");
            for (String line : lines.subList(1, lines.size())) {
                String[] values = line.split(",", -1);
                JsonObject grade = new JsonObject();
                for (int i = 0; i < names.length; i++) {
                    grade.addProperty(names[i], values[i]);
                }
                store.add("Grade", grade);
            }
        } catch (Exception e) {
            System.out.println("[user] no grades: " + file + ": " + e);
        }
    }

    /** The user whose cookie the request carries. */
    private JsonObject session(Req req) {
        String token = CloudServer.token(req);
        JsonObject user = token.isEmpty() ? null : store.first("User", "token", token);
        if (user == null) {
            throw new Refused("请先登录");
        }
        return user;
    }

    private JsonObject userByPhone(String phone) {
        JsonObject user = phone.isEmpty() ? null : store.first("User", "phonenum", phone);
        if (user == null) {
            throw new Refused("该手机号未注册");
        }
        return user;
    }

    private JsonObject found(String table, String id) {
        return store.need(table, id, "记录不存在");
    }

    /**
     * A new session for the user on the device the request names: the cookie, and the device it
     * was signed in on before told that it is signed out (protocol 10 on that device's channel).
     */
    private JsonObject signIn(Req req, JsonObject user) {
        String token = CloudServer.newToken();
        String before = str(user, "Uuid");
        user.addProperty("token", token);
        user.addProperty("Uuid", req.p("device_id"));
        req.setCookie(CloudServer.cookie(token));
        if (!before.isEmpty() && !before.equals(req.p("device_id"))) {
            JsonObject content = new JsonObject();
            content.addProperty("protocol", "10");
            server.push.push("zhihuichao_" + before, content);
        }
        return profile(user);
    }

    /**
     * A new home of the owner, named by the request: the owner's super-administrator membership
     * (current for the first home), its default room and its two default scenes, leave and go home.
     */
    private JsonObject newHome(Req req, JsonObject owner, boolean first) {
        if (req.p("AppName").trim().isEmpty()) {
            throw new Refused("请输入应用名称");
        }
        JsonObject app = new JsonObject();
        app.addProperty("AppName", req.p("AppName").trim());
        app.addProperty("Flag", 0);
        app.addProperty("Default", first ? 1 : 0);
        app.addProperty("UserId", str(owner, "Id"));
        store.add("Application", app);
        String appId = str(app, "Id");
        JsonObject m = new JsonObject();
        m.addProperty("ApplicationId", appId);
        m.addProperty("UserId", str(owner, "Id"));
        m.addProperty("Level", 5);
        m.addProperty("IsAdmin", 1);
        m.addProperty("SetTime", 0);
        m.addProperty("Current", first ? 1 : 0);
        m.addProperty("CreateUser", str(owner, "Id"));
        store.add("ApplicationUser", m);
        JsonObject place = new JsonObject();
        place.addProperty("ApplicationId", appId);
        place.addProperty("PlaceName", req.p("PlaceName"));
        place.addProperty("FatherId", "");
        place.addProperty("BackPicture", req.p("BackPicture"));
        place.addProperty("Picture", req.p("Picture"));
        place.addProperty("First", 1);
        place.addProperty("Grade", 1);
        place.addProperty("Order", 0);
        store.add("ApplicationPlace", place);
        String[][] scenes = {{"LeaveName", "HigLeaveHomePic", "GrayLeaveHomePic"}, {"GoName", "HigGoHomePic", "GrayGoHomePic"}};
        for (String[] fields : scenes) {
            JsonObject scene = new JsonObject();
            scene.addProperty("AppId", appId);
            scene.addProperty("SceneName", req.p(fields[0]));
            scene.addProperty("PicNameOne", req.p(fields[1]));
            scene.addProperty("PicNameTwo", req.p(fields[2]));
            scene.addProperty("Default", 1);
            scene.addProperty("Sequence", store.where(SceneApi.SCENE, "AppId", appId).size() + 1);
            for (String zero : new String[]{"OnOff", "ChildTimer", "Common", "SceneNum"}) {
                scene.addProperty(zero, 0);
            }
            store.add(SceneApi.SCENE, Store.filled(scene, "SceneId", "SceneMac"));
        }
        return app;
    }

    /** The home, refused unless the user is its super administrator. */
    private JsonObject owned(JsonObject user, String appId, String refusal) {
        JsonObject app = found("Application", appId);
        JsonObject m = membership(appId, str(user, "Id"));
        if (m == null || num(m, "Level") != 5) {
            throw new Refused(refusal);
        }
        return app;
    }

    /** A home as the app reads it (ApplicationUser.Application). */
    private static JsonObject application(JsonObject app) {
        JsonObject data = new JsonObject();
        data.addProperty("Id", str(app, "Id"));
        data.addProperty("AppName", str(app, "AppName"));
        data.addProperty("Flag", num(app, "Flag"));
        data.addProperty("Default", num(app, "Default"));
        return data;
    }

    /** Makes a six-digit code for the phone and "sends" it: prints it where a tester reads it. */
    String sendCode(String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        store.removeWhere("VerifyCode", "phone", phone);
        JsonObject record = new JsonObject();
        record.addProperty("phone", phone);
        record.addProperty("code", code);
        store.add("VerifyCode", record);
        System.out.println("[sms] to " + phone + ": 验证码 " + code);
        return code;
    }

    /** Refuses a code other than the last one sent to the phone; a used code is gone. */
    void checkCode(String phone, String code) {
        JsonObject sent = store.first("VerifyCode", "phone", phone);
        if (sent == null || !str(sent, "code").equals(code)) {
            throw new Refused("验证码错误");
        }
        store.removeWhere("VerifyCode", "phone", phone);
    }

    /** The profile as the app reads it after log in. */
    private static JsonObject profile(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", str(user, "Id"));
        for (String field : new String[]{"phonenum", "nick", "gender", "avatar", "qq", "wb", "wx"}) {
            data.addProperty(field, str(user, field));
        }
        return data;
    }

    private JsonObject membership(String appId, String userId) {
        for (JsonObject m : store.where("ApplicationUser", "ApplicationId", appId)) {
            if (str(m, "UserId").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    /** Sets a membership's grade and time limit from the request (a time limit runs Hour hours from now). */
    private static JsonObject grant(JsonObject m, Req req) {
        for (String field : new String[]{"Level", "IsAdmin", "SetTime", "Hour", "IsCamera", "Remark"}) {
            m.addProperty(field, req.p(field));
        }
        boolean limited = req.i("SetTime", 0) == 1;
        m.addProperty("Begin", time(0));
        m.addProperty("End", limited ? time(req.i("Hour", 1)) : "");
        return m;
    }

    /** A membership as the member lists show it (MemberModel). */
    private JsonObject member(JsonObject m) {
        JsonObject user = store.get("User", str(m, "UserId"));
        JsonObject grade = store.get("Grade", str(m, "Level"));
        JsonObject row = m.deepCopy();
        row.addProperty("NickName", user == null ? "" : str(user, "nick"));
        row.addProperty("Avatar", user == null ? "" : str(user, "avatar"));
        row.addProperty("Gname", grade == null ? "" : str(grade, "Gname"));
        for (String number : new String[]{"Hour", "SetTime", "IsAdmin", "Current"}) {
            if (str(row, number).isEmpty()) {
                row.addProperty(number, 0);
            }
        }
        return Store.filled(row, "Remark", "Begin", "End");
    }

    /** A membership as the home lists read it (ApplicationUser, with the home, user and grade inside). */
    JsonObject applicationUser(JsonObject m) {
        JsonObject row = member(m);
        JsonObject app = store.get("Application", str(m, "ApplicationId"));
        JsonObject application = new JsonObject();
        application.addProperty("Id", str(m, "ApplicationId"));
        application.addProperty("AppName", app == null ? "" : str(app, "AppName"));
        application.addProperty("Flag", app == null ? 0 : num(app, "Flag"));
        application.addProperty("Default", app == null ? 0 : num(app, "Default"));
        row.add("ApplicationId", application);
        row.add("Uid", uid(str(m, "UserId")));
        row.add("CreateUser", uid(app == null ? "" : str(app, "UserId")));
        JsonObject grade = store.get("Grade", str(m, "Level"));
        row.add("Level", grade == null ? new JsonObject() : grade.deepCopy());
        return row;
    }

    private static int num(JsonObject record, String field) {
        return str(record, field).isEmpty() ? 0 : Integer.parseInt(str(record, field));
    }

    private JsonObject uid(String userId) {
        JsonObject user = store.get("User", userId);
        JsonObject uid = new JsonObject();
        uid.addProperty("Id", userId);
        uid.addProperty("NickName", user == null ? "" : str(user, "nick"));
        return uid;
    }

    /** Now plus some hours, as the server writes times ("2024-01-05T10:00:00+08:00"). */
    private static String time(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }
}
