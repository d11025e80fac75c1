/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of smart door locks: lock info, users and keys, alarms, records.
 * The locks themselves are plain stand-ins: at each reset every lock in stubs/data/locks.json
 * reports what it holds (its info, local users and their keys, open and alarm records) into the
 * store, and the commands sent to a lock (time sync, temporary password) are kept on it there.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LockApi implements Module {

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store;
        server.onReset(this::seed);
        server.route("intelligencelock/GetAppLock", this::getAppLock);
        server.route("intelligencelock/LockTimeSet", this::lockTimeSet);
        server.route("intelligencelock/LockTempPassword", this::lockTempPassword);
        server.route("intelligencelock/GetLocalUsers", this::getLocalUsers);
        server.route("intelligencelock/GetAppusers", this::getAppusers);
        server.route("intelligencelock/AddAppusers", this::addAppusers);
        server.delete("intelligencelock/LockAppUser", this::deleteAppUser);
        server.route("intelligencelock/LockAlarmSet", this::lockAlarmSet);
        server.route("intelligencelock/LockAlarmQuery", this::lockAlarmQuery);
        server.route("intelligencelock/LockAlarmUserDelete", this::lockAlarmUserDelete);
        server.route("intelligencelock/LockOpenRecord", this::lockOpenRecord);
        server.route("intelligencelock/QueryAlarmList", this::queryAlarmList);
        server.route("intelligencelock/DelAlarmList", this::delAlarmList);
    }

    /** Each lock of the data file reports its info, users, keys and records. */
    private void seed() {
        File file = new File(CloudServer.dataDir(), "locks.json");
        if (!file.exists()) {
            return;
        }
        JsonArray locks;
        try {
            locks = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + file, e);
        }
        for (JsonElement element : locks) {
            JsonObject data = element.getAsJsonObject();
            JsonObject lock = new JsonObject();
            for (String field : new String[]{"qr_code", "node_qr_code", "name", "sw", "Batvol", "quantity_of_electricity"}) {
                lock.add(field, data.get(field));
            }
            String lockId = store.add("LockMainInfo", Store.filled(lock, "qr_code", "node_qr_code", "name", "sw")).get("Id").getAsString();
            for (JsonElement u : list(data, "users")) {
                JsonObject user = u.getAsJsonObject().deepCopy();
                JsonArray keys = list(user, "keys");
                user.remove("keys");
                user.addProperty("LockMainInfoId", lockId);
                user.addProperty("key_num", keys.size());
                String userId = store.add("LockUser", user).get("Id").getAsString();
                for (JsonElement k : keys) {
                    JsonObject key = k.getAsJsonObject().deepCopy();
                    key.addProperty("LockUserId", userId);
                    store.add("LockPassword", Store.filled(key, "Content"));
                }
            }
            for (JsonElement r : list(data, "open_records")) {
                JsonObject record = r.getAsJsonObject().deepCopy();
                record.addProperty("LockMainInfoId", lockId);
                store.add("OpenLockList", record);
            }
            for (JsonElement r : list(data, "alarm_records")) {
                JsonObject record = r.getAsJsonObject().deepCopy();
                record.addProperty("LockMainInfoId", lockId);
                store.add("AlarmList", record);
            }
        }
    }

    private static JsonArray list(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** The lock with this id, refused when there is none. */
    private JsonObject lock(String id) {
        return store.need("LockMainInfo", id, "智能门锁不存在");
    }

    /** The lock behind this gateway QR code with this node QR code, refused when there is none. */
    private JsonObject lock(String qrCode, String nodeQrCode) {
        for (JsonObject lock : store.where("LockMainInfo", "qr_code", qrCode)) {
            if (Store.str(lock, "node_qr_code").equals(nodeQrCode)) {
                return lock;
            }
        }
        throw new Refused("智能门锁不存在");
    }

    /** The local user of a lock with the lock's own user number, or null. */
    private JsonObject localUser(String lockId, String userNo) {
        for (JsonObject user : store.where("LockUser", "LockMainInfoId", lockId)) {
            if (Store.str(user, "user_id").equals(userNo)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject getAppLock(Req req) {
        if (req.p("appid").isEmpty() || req.p("qrcode").isEmpty()) {
            throw new Refused("参数不能为空");
        }
        return CloudServer.data("LockMainInfo", Store.array(store.where("LockMainInfo", "qr_code", req.p("qrcode"))));
    }

    private JsonObject lockTimeSet(Req req) {
        JsonObject lock = lock(req.p("QrCode"), req.p("NodeQrCode"));
        lock.addProperty("clock_set", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return null;
    }

    private JsonObject lockTempPassword(Req req) {
        JsonObject lock = lock(req.p("QrCode"), req.p("NodeQrCode"));
        int seconds = req.i("Time", 0);
        if (!req.p("Password").matches("\\d{6,}") || seconds <= 0) {
            throw new Refused("临时密码或有效时长不正确");
        }
        JsonObject password = new JsonObject();
        password.addProperty("LockMainInfoId", Store.str(lock, "Id"));
        password.addProperty("Password", req.p("Password"));
        password.addProperty("Time", seconds);
        password.addProperty("ExpireTime", System.currentTimeMillis() + seconds * 1000L);
        store.add("LockTempPassword", password);
        return null;
    }

    private JsonObject getLocalUsers(Req req) {
        JsonArray users = new JsonArray();
        for (JsonObject user : store.where("LockUser", "LockMainInfoId", lock(req.p("lockId")).get("Id").getAsString())) {
            JsonObject reply = user.deepCopy();
            reply.add("pass_word_list", Store.array(store.where("LockPassword", "LockUserId", Store.str(user, "Id"))));
            users.add(reply);
        }
        return CloudServer.data("LockUser", users);
    }

    private JsonObject getAppusers(Req req) {
        return CloudServer.data("LockAppUser", Store.array(store.where("LockAppUser", "LockMainInfoId", Store.str(lock(req.p("lockid")), "Id"))));
    }

    /** Shares the lock with the given members (uid: user ids joined by commas). */
    private JsonObject addAppusers(Req req) {
        String lockId = Store.str(lock(req.p("lockid")), "Id");
        for (String uid : req.p("uid").split(",")) {
            if (uid.isEmpty() || appUser(lockId, uid) != null) {
                continue;
            }
            JsonObject member = store.get("User", uid);
            JsonObject user = new JsonObject();
            user.addProperty("LockMainInfoId", lockId);
            user.addProperty("UserId", uid);
            user.addProperty("NickName", member == null ? "" : Store.str(member, "nick"));
            user.addProperty("Avatar", member == null ? "" : Store.str(member, "avatar"));
            store.add("LockAppUser", user).add("ID", user.get("Id"));
        }
        return null;
    }

    private JsonObject appUser(String lockId, String uid) {
        for (JsonObject user : store.where("LockAppUser", "LockMainInfoId", lockId)) {
            if (Store.str(user, "UserId").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject deleteAppUser(Req req) {
        if (store.remove("LockAppUser", req.id) == null) {
            throw new Refused("用户不存在");
        }
        return null;
    }

    /** Sets a key's alarm text and adds the chosen users (Uid, joined by commas) to the lock's alarm recipients. */
    private JsonObject lockAlarmSet(Req req) {
        JsonObject key = store.get("LockPassword", req.p("LockpwId"));
        if (key == null || req.p("Content").isEmpty() || req.p("Uid").isEmpty()) {
            throw new Refused("参数不能为空");
        }
        key.addProperty("Content", req.p("Content"));
        String lockId = Store.str(store.get("LockUser", Store.str(key, "LockUserId")), "LockMainInfoId");
        List<String> known = new ArrayList<>();
        for (JsonObject recipient : store.where("AcceptAlarmUser", "LockInfoId", lockId)) {
            known.add(Store.str(recipient, "UserId"));
        }
        for (String uid : req.p("Uid").split(",")) {
            if (!uid.isEmpty() && !known.contains(uid)) {
                JsonObject recipient = new JsonObject();
                recipient.addProperty("LockInfoId", lockId);
                recipient.addProperty("UserId", uid);
                store.add("AcceptAlarmUser", recipient).add("ID", recipient.get("Id"));
                known.add(uid);
            }
        }
        return null;
    }

    private JsonObject lockAlarmQuery(Req req) {
        return CloudServer.data("AcceptAlarmUser", Store.array(store.where("AcceptAlarmUser", "LockInfoId", Store.str(lock(req.p("LockInfoId")), "Id"))));
    }

    private JsonObject lockAlarmUserDelete(Req req) {
        for (String id : req.p("Id").split(",")) {
            store.remove("AcceptAlarmUser", id);
        }
        return null;
    }

    /** The lock's open records, with the name of the local user who opened it. */
    private JsonObject lockOpenRecord(Req req) {
        String lockId = Store.str(lock(req.p("lockid")), "Id");
        JsonArray records = new JsonArray();
        for (JsonObject r : store.where("OpenLockList", "LockMainInfoId", lockId)) {
            JsonObject user = localUser(lockId, Store.str(r, "user_id"));
            JsonObject record = r.deepCopy();
            record.add("UserId", r.get("user_id"));
            record.addProperty("user_name", user == null ? "" : Store.str(user, "user_name"));
            records.add(record);
        }
        return CloudServer.data("OpenLockList", records);
    }

    /** The lock's alarm records, with the lock's and the local user's names. */
    private JsonObject queryAlarmList(Req req) {
        JsonObject lock = lock(req.p("LockMainInfoId"));
        String lockId = Store.str(lock, "Id");
        JsonArray records = new JsonArray();
        for (JsonObject r : store.where("AlarmList", "LockMainInfoId", lockId)) {
            JsonObject user = localUser(lockId, Store.str(r, "user_id"));
            JsonObject record = new JsonObject();
            record.add("Id", r.get("Id"));
            record.addProperty("LockName", Store.str(lock, "name"));
            record.addProperty("UserName", user == null ? "" : Store.str(user, "user_name"));
            record.add("KeyType", r.get("KeyType"));
            record.addProperty("CreatedDate", Store.str(r, "time"));
            records.add(record);
        }
        return CloudServer.data("AlarmList", records);
    }

    /** Deletes alarm records (Id: ids joined by commas). */
    private JsonObject delAlarmList(Req req) {
        int removed = 0;
        for (String id : req.p("Id").split(",")) {
            removed += store.remove("AlarmList", id) == null ? 0 : 1;
        }
        if (removed == 0) {
            throw new Refused("报警记录不存在");
        }
        return null;
    }
}
