/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of security profiles, arming, their devices.
 * A profile (table AppSecurity) holds AppId, Sname, State (0 disarmed, 1 guarding, 2 armed) and IsUse
 * (1 for the one profile of a home in use); its devices (table AppSecurityTerminal, added by
 * SceneApi's security/AppSecurityTerminalAdd) hold AsId, At (the terminal's Id), Name, State (1 on,
 * 0 off) and SecuState. Replies give a profile with ApplicationId {Id, AppName} and ChildTerminal,
 * and a device with At as the whole terminal.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class SecurityApi implements Module {

    static final String SECURITY = "AppSecurity";
    static final String SECURITY_TERMINAL = SceneApi.SECURITY_TERMINAL;

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store;

        server.route("security/AppSecurityQuery", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject record : store.where(SECURITY, "AppId", req.p("AppId"))) {
                list.add(profile(record));
            }
            return CloudServer.data(SECURITY, list);
        });

        server.route("security/AppSecurityAdd", req -> {
            String name = req.p("SecurityName").trim();
            if (name.isEmpty()) {
                throw new Refused("请输入布防名称");
            }
            JsonObject record = new JsonObject();
            record.addProperty("AppId", req.p("AppId"));
            record.addProperty("Sname", name);
            record.addProperty("State", 0);
            record.addProperty("IsUse", 0);
            // the new profile is the one in use
            use(store.add(SECURITY, record));
            return CloudServer.data(SECURITY, profile(record));
        });

        server.route("security/AppSecurityUpdate", req -> {
            JsonObject record = store.need(SECURITY, req.p("Id"), "布防不存在");
            String name = req.p("SecurityName").trim();
            if (name.isEmpty()) {
                throw new Refused("请输入布防名称");
            }
            record.addProperty("Sname", name);
            record.addProperty("State", state(req.i("State", -1)));
            return CloudServer.data(SECURITY, profile(record));
        });

        server.route("security/AppSecurityOnOrOff", req -> {
            JsonObject record = store.need(SECURITY, req.p("Id"), "布防不存在");
            record.addProperty("State", state(req.i("State", -1)));
            if (req.i("IsUse", 0) == 1) {
                use(record);
            } else {
                record.addProperty("IsUse", 0);
            }
            return CloudServer.data(SECURITY, profile(record));
        });

        server.delete("security/AppSecurityDelete", req -> {
            store.need(SECURITY, req.id, "布防不存在");
            store.remove(SECURITY, req.id);
            store.removeWhere(SECURITY_TERMINAL, "AsId", req.id);
            return null;
        });

        server.route("security/QueryAppSecurityTerminal", req -> {
            store.need(SECURITY, req.p("Id"), "布防不存在");
            JsonArray list = new JsonArray();
            for (JsonObject record : store.where(SECURITY_TERMINAL, "AsId", req.p("Id"))) {
                list.add(device(record));
            }
            return CloudServer.data(SECURITY_TERMINAL, list);
        });

        server.route("security/AppSecurityTerminalOnOrOff", req -> {
            JsonObject record = store.need(SECURITY_TERMINAL, req.p("Id"), "设备不存在");
            int state = req.i("State", -1);
            if (state != 0 && state != 1) {
                throw new Refused("状态不正确");
            }
            record.addProperty("State", state);
            record.addProperty("SecuState", req.i("SecuState", 0));
            return CloudServer.data(SECURITY_TERMINAL, device(record));
        });

        server.delete("security/AppSecurityTerminalDelete", req -> {
            store.need(SECURITY_TERMINAL, req.id, "设备不存在");
            store.remove(SECURITY_TERMINAL, req.id);
            return null;
        });
    }

    /** Makes this profile the one of its home in use, the others not. */
    private void use(JsonObject record) {
        for (JsonObject other : store.where(SECURITY, "AppId", Store.str(record, "AppId"))) {
            other.addProperty("IsUse", other == record ? 1 : 0);
        }
    }

    private static int state(int state) {
        if (state < 0 || state > 2) {
            throw new Refused("布防状态不正确");
        }
        return state;
    }

    /** A profile as the app reads it (SecurityModel). */
    private JsonObject profile(JsonObject record) {
        JsonObject view = record.deepCopy();
        Store.filled(view, "Sname");
        JsonObject app = store.get("Application", Store.str(record, "AppId"));
        JsonObject application = new JsonObject();
        application.addProperty("Id", Store.str(record, "AppId"));
        application.addProperty("AppName", app == null ? "" : Store.str(app, "AppName"));
        view.add("ApplicationId", application);
        JsonArray devices = new JsonArray();
        for (JsonObject device : store.where(SECURITY_TERMINAL, "AsId", Store.str(record, "Id"))) {
            devices.add(device(device));
        }
        view.add("ChildTerminal", devices);
        return view;
    }

    /** A device of a profile as the app reads it (SecurityTerminal), its terminal inside. */
    private JsonObject device(JsonObject record) {
        JsonObject view = record.deepCopy();
        view.add("At", SceneApi.terminal(store, Store.str(record, "At")));
        return view;
    }
}
