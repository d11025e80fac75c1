/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of scenes, scene devices,
 * timers, linkages.
 *
 * The control calls a scene or linkage editor makes for a device (lamp, socket, curtain, music,
 * infrared, RF alarm) don't reach a device: each returns the command it builds from the request as
 * data.Cmd, a comma-separated line the app stores with the scene or linkage terminal and reads back
 * by field index:
 *   lamp     QrCode,NodeQrCode,62,Sn,Cmd,Delayed,Percent,Rgb   (Cmd 2 on, 1 off)
 *   socket   QrCode,NodeQrCode,74,Cmd                          (2 on, 1 off)
 *   curtain  QrCode,NodeQrCode,77,Cmd,Percent                  (1 open, 3 close, 4 to Percent, 11/12, 21/22 by channel)
 *   music    QrCode,NodeQrCode,92,Cmd                          (1 on, 0 off)
 *   RF alarm QrCode,NodeQrCode,71,Num,Cmd                      (1 armed, 0 not)
 *   infrared {QrCode,NodeQrCode,Num,Key,State,BrandCn,Model,...,On}: a brace-wrapped record whose
 *            fifth field is the device state the key leaves and whose last field is 1 for on, 0
 *            for off (a key list for an IR code library, a learned key, an air conditioner's
 *            FiveB and SevenB setting).
 * Running a scene (AppSceneControl) applies each stored command to the stored terminal it names
 * (table ApplicationTerminal): State, and Percent and Rgb where the command has them; each lamp,
 * socket and curtain it sets is reported as a control call reports it (PlaceApi.reportControl).
 *
 * SelectDeviceActivity's other modes are answered here too: application/AppTerminalPlaceUpdate
 * moves terminals into a room, security/AppSecurityTerminalAdd adds them to a security zone.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SceneApi implements Module {

    static final String TERMINAL = "ApplicationTerminal";
    static final String SCENE = "AppScene";
    static final String SCENE_TERMINAL = "AppSceneTerminal";
    static final String TIMER = "AppSceneTimer";
    static final String TIMER_LIST = "AppTimerList";
    static final String LINKAGE = "AppLinkage";
    static final String LINKAGE_TERMINAL = "AppLinkageTerminal";
    static final String SECURITY_TERMINAL = "AppSecurityTerminal";

    /** The string fields of a terminal the app reads (TerminalModel), given "" when absent. */
    static final String[] TERMINAL_STRINGS = {"Id", "ApplicationNodeId", "ApplicationId", "ApplicationGatewayId",
            "Qrode", "NodeQrode", "TerminalName", "OnPicture", "OffPicture", "ApplicationPlaceId", "PlaceId", "Rgb",
            "BrandCn", "Model", "Info", "BindId", "LinkageTid"};

    /** The week days of a timer: Id 1 is Monday, as the timer screen numbers them. */
    private static final String[][] WEEK = {{"周一", "Mon", "Monday"}, {"周二", "Tue", "Tuesday"},
            {"周三", "Wed", "Wednesday"}, {"周四", "Thu", "Thursday"}, {"周五", "Fri", "Friday"},
            {"周六", "Sat", "Saturday"}, {"周日", "Sun", "Sunday"}};

    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        store = server.store;
        server.route("appscene/AppSceneAdd", this::sceneAdd);
        server.route("appscene/AppSceneEdit", this::sceneEdit);
        server.delete("appscene/AppScene", this::sceneDelete);
        server.route("appscene/AppSceneControl", this::sceneControl);
        server.route("appscene/AppBindScenePanel", this::bindScenePanel);

        server.route("appscene/AppSceneLampControl1", req -> cmd(req.p("QrCode"), req.p("NodeQrCode"), "62",
                req.p("Sn"), req.p("Cmd"), req.p("Delayed"), req.p("Percent"), req.p("Rgb")));
        server.route("appscene/AppSceneSocketControl", req -> cmd(req.p("QrCode"), req.p("NodeQrCode"), "74", req.p("Cmd")));
        server.route("appscene/AppSceneCurtainControl", req -> cmd(req.p("QrCode"), req.p("NodeQrCode"), "77",
                req.p("Cmd"), req.p("Percent")));
        server.route("appscene/SceneSongMuControl", req -> cmd(req.p("QrCode"), req.p("NodeQrCode"), "92", req.p("Cmd")));
        server.route("appscene/AppRfAlarmControl", req -> cmd(req.p("QrCode"), req.p("NodeQrCode"), "71",
                req.p("Num"), req.p("Cmd")));
        server.route("appscene/AppSceneIrControl", this::irControl);
        server.route("appscene/AppSceneInfraredStudyControl", this::learnedKeyControl);
        server.route("appscene/AppSceneArcControl", this::arcControl);

        server.route("appscene/AppSceneTerminalAdd", req -> {
            store.need(SCENE, req.p("SceneId"), "情景不存在");
            JsonObject record = req.record();
            record.addProperty("Source", 0);
            store.add(SCENE_TERMINAL, record);
            return CloudServer.data(SCENE_TERMINAL, terminalView(record, "Cmd"));
        });
        server.route("appscene/AppSceneTerminalEdit", req -> {
            JsonObject record = store.need(SCENE_TERMINAL, req.p("Id"), "情景设备不存在");
            update(record, req, "IsWifi", "IsCamera", "GatewayUniqid", "NodeId", "NodeUniqid", "TerminalId", "CmdType", "Cmd");
            return CloudServer.data(SCENE_TERMINAL, terminalView(record, "Cmd"));
        });
        server.route("appscene/AppSceneTerminalQuery", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject record : store.where(SCENE_TERMINAL, "SceneId", req.p("SceneId"))) {
                if (matches(record, "Id", req.p("Id"))) {
                    list.add(terminalView(record, "Cmd"));
                }
            }
            return CloudServer.data(SCENE_TERMINAL, list);
        });
        server.delete("appscene/AppSceneTerminal", req -> {
            store.need(SCENE_TERMINAL, req.id, "情景设备不存在");
            store.remove(SCENE_TERMINAL, req.id);
            return null;
        });

        server.route("appscene/AppSceneTimerAdd", this::timerAdd);
        server.route("appscene/AppSceneTimerEdit", req -> {
            JsonObject timer = store.need(TIMER, req.p("Id"), "定时不存在");
            update(timer, req, "AppId", "SceneId", "Genre", "Repeat", "Isflag", "State");
            setIfGiven(timer, "TimerName", req.p("Name"));
            setIfGiven(timer, "BeginTime", req.p("Time"));
            return CloudServer.data(TIMER, timerView(timer));
        });
        server.route("appscene/AppSceneTimerQuery", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject timer : store.all(TIMER)) {
                if (matches(timer, "Id", req.p("Id")) && matches(timer, "TimerName", req.p("Name"))
                        && matches(timer, "AppId", req.p("AppId")) && matches(timer, "SceneId", req.p("SceneId"))) {
                    list.add(timerView(timer));
                }
            }
            return CloudServer.data(TIMER, list);
        });
        server.delete("appscene/AppSceneTimer", req -> {
            JsonObject timer = store.need(TIMER, req.id, "定时不存在");
            store.remove(TIMER, req.id);
            store.removeWhere(TIMER_LIST, "SceneTimerId", req.id);
            markTimers(Store.str(timer, "SceneId"));
            return null;
        });
        server.route("appscene/AppTimerListAdd", this::timerListAdd);
        server.route("appscene/AppTimerListDelete1", req -> {
            for (String id : ids(req.p("atlid"))) {
                store.remove(TIMER_LIST, id);
            }
            return null;
        });
        server.route("system/WeekQuery", req -> {
            JsonArray week = new JsonArray();
            for (int day = 1; day <= WEEK.length; day++) {
                JsonObject wk = weekDay(day);
                if (matches(wk, "Cname", req.p("Cname")) && matches(wk, "Aename", req.p("Aename"))
                        && matches(wk, "Ename", req.p("Ename"))) {
                    week.add(wk);
                }
            }
            return CloudServer.data("Week", week);
        });

        server.route("applinkage/AppLinkageAdd", req -> {
            if (req.p("LinkageName").trim().isEmpty()) {
                throw new Refused("请输入联动名称");
            }
            JsonObject linkage = new JsonObject();
            linkage.addProperty("AppId", req.p("AppId"));
            linkage.addProperty("LinkageName", req.p("LinkageName"));
            linkage.addProperty("LinkagePicture", req.p("Icon1"));
            linkage.addProperty("Sequence", store.where(LINKAGE, "AppId", req.p("AppId")).size() + 1);
            store.add(LINKAGE, linkage);
            return CloudServer.data(LINKAGE, linkageView(linkage));
        });
        server.route("applinkage/AppLinkageEdit", req -> {
            JsonObject linkage = store.need(LINKAGE, req.p("Id"), "联动不存在");
            update(linkage, req, "AppId", "LinkageName", "Sequence");
            setIfGiven(linkage, "LinkagePicture", req.p("Icon1"));
            return CloudServer.data(LINKAGE, linkageView(linkage));
        });
        server.route("applinkage/AppLinkageQuery", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject linkage : store.all(LINKAGE)) {
                if (matches(linkage, "Id", req.p("Id")) && matches(linkage, "LinkageName", req.p("Name"))
                        && matches(linkage, "AppId", req.p("AppId"))) {
                    list.add(linkageView(linkage));
                }
            }
            return CloudServer.data(LINKAGE, list);
        });
        server.delete("applinkage/AppLinkage", req -> {
            store.need(LINKAGE, req.id, "联动不存在");
            store.remove(LINKAGE, req.id);
            store.removeWhere(LINKAGE_TERMINAL, "LinkageId", req.id);
            return null;
        });
        server.route("applinkage/AppLinkageTerminalAdd", req -> {
            store.need(LINKAGE, req.p("LinkageId"), "联动不存在");
            JsonObject record = req.record();
            record.add("Command", record.remove("Cmd"));
            if (!record.has("Action")) {
                record.addProperty("Action", 0);
            }
            store.add(LINKAGE_TERMINAL, record);
            return CloudServer.data(LINKAGE_TERMINAL, terminalView(record, "Command"));
        });
        server.route("applinkage/AppLinkageTerminalEdit", req -> {
            JsonObject record = store.need(LINKAGE_TERMINAL, req.p("Id"), "联动设备不存在");
            update(record, req, "IsWifi", "IsCamera", "GatewayUniqid", "NodeId", "NodeUniqid", "TerminalId",
                    "Source", "Delayed", "CmdType", "Action");
            setIfGiven(record, "Command", req.p("Cmd"));
            return CloudServer.data(LINKAGE_TERMINAL, terminalView(record, "Command"));
        });
        server.route("applinkage/AppLinkageTerminalQuery", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject record : store.where(LINKAGE_TERMINAL, "LinkageId", req.p("lid"))) {
                if (matches(record, "Id", req.p("id"))) {
                    list.add(terminalView(record, "Command"));
                }
            }
            return CloudServer.data(LINKAGE_TERMINAL, list);
        });
        server.delete("applinkage/AppLinkageTerminal", req -> {
            store.need(LINKAGE_TERMINAL, req.id, "联动设备不存在");
            store.remove(LINKAGE_TERMINAL, req.id);
            return null;
        });

        server.route("application/AppTerminalPlaceUpdate", req -> {
            store.need("ApplicationPlace", req.p("PlaceId"), "房间不存在");
            for (String id : ids(req.p("Tid"))) {
                JsonObject terminal = store.need(TERMINAL, id, "设备不存在");
                terminal.addProperty("ApplicationPlaceId", req.p("PlaceId"));
                terminal.addProperty("PlaceId", req.p("PlaceId"));
            }
            return null;
        });
        server.route("security/AppSecurityTerminalAdd", req -> {
            store.need("AppSecurity", req.p("AsId"), "安防分区不存在");
            for (String id : ids(req.p("AtId"))) {
                JsonObject terminal = store.need(TERMINAL, id, "设备不存在");
                boolean present = false;
                for (JsonObject record : store.where(SECURITY_TERMINAL, "AsId", req.p("AsId"))) {
                    present |= Store.str(record, "At").equals(id);
                }
                if (!present) {
                    JsonObject record = new JsonObject();
                    record.addProperty("AppId", req.p("AppId"));
                    record.addProperty("AsId", req.p("AsId"));
                    record.addProperty("At", id);
                    record.addProperty("Name", Store.str(terminal, "TerminalName"));
                    record.addProperty("IsCamera", 0);
                    record.addProperty("State", 0);
                    record.addProperty("SecuState", 0);
                    record.addProperty("Flag", 0);
                    store.add(SECURITY_TERMINAL, record);
                }
            }
            return null;
        });
    }

    // ---- scenes

    private JsonObject sceneAdd(Req req) {
        if (req.p("SceneName").trim().isEmpty()) {
            throw new Refused("请输入情景名称");
        }
        JsonObject scene = new JsonObject();
        scene.addProperty("AppId", req.p("AppId"));
        scene.addProperty("SceneName", req.p("SceneName"));
        scene.addProperty("PicNameOne", req.p("Icon1"));
        scene.addProperty("PicNameTwo", req.p("Icon2"));
        scene.addProperty("Default", 0);
        scene.addProperty("Sequence", store.where(SCENE, "AppId", req.p("AppId")).size() + 1);
        scene.addProperty("OnOff", 0);
        scene.addProperty("ChildTimer", 0);
        scene.addProperty("Common", 0);
        scene.addProperty("SceneId", "");
        scene.addProperty("SceneMac", "");
        scene.addProperty("SceneNum", 0);
        store.add(SCENE, scene);
        return CloudServer.data(SCENE, sceneView(store, scene));
    }

    private JsonObject sceneEdit(Req req) {
        JsonObject scene = store.need(SCENE, req.p("Id"), "情景不存在");
        setIfGiven(scene, "SceneName", req.p("SceneName"));
        setIfGiven(scene, "PicNameOne", req.p("Icon1"));
        setIfGiven(scene, "PicNameTwo", req.p("Icon2"));
        return CloudServer.data(SCENE, sceneView(store, scene));
    }

    private JsonObject sceneDelete(Req req) {
        JsonObject scene = store.need(SCENE, req.id, "情景不存在");
        if (num(Store.str(scene, "Default")) == 1) {
            throw new Refused("默认情景不能删除");
        }
        store.remove(SCENE, req.id);
        store.removeWhere(SCENE_TERMINAL, "SceneId", req.id);
        for (JsonObject timer : store.where(TIMER, "SceneId", req.id)) {
            store.removeWhere(TIMER_LIST, "SceneTimerId", Store.str(timer, "Id"));
        }
        store.removeWhere(TIMER, "SceneId", req.id);
        return null;
    }

    /** Runs the scene: each of its commands is applied to the terminal it names. */
    private JsonObject sceneControl(Req req) {
        store.need(SCENE, req.p("AppsceneId"), "情景不存在");
        JsonArray applied = new JsonArray();
        for (JsonObject st : store.where(SCENE_TERMINAL, "SceneId", req.p("AppsceneId"))) {
            JsonObject terminal = store.get(TERMINAL, Store.str(st, "TerminalId"));
            if (terminal != null) {
                String cmdType = Store.str(st, "CmdType");
                apply(terminal, cmdType, Store.str(st, "Cmd"));
                if ("62".equals(cmdType) || "74".equals(cmdType) || "77".equals(cmdType)) {
                    PlaceApi.reportControl(server, terminal, cmdType);
                }
                applied.add(Store.filled(terminal.deepCopy(), TERMINAL_STRINGS));
            }
        }
        return CloudServer.data(TERMINAL, applied);
    }

    /** Sets the terminal's state from one command line (see the top of this file). */
    static void apply(JsonObject terminal, String cmdType, String cmd) {
        String[] f = cmd.replace("{", "").replace("}", "").split(",", -1);
        switch (cmdType) {
            case "62":
                terminal.addProperty("State", num(f[4]));
                if (f.length > 7) {
                    terminal.addProperty("Percent", num(f[6]));
                    terminal.addProperty("Rgb", f[7]);
                }
                break;
            case "74":
            case "92":
                terminal.addProperty("State", num(f[3]));
                break;
            case "77":
                terminal.addProperty("State", num(f[3]));
                if (!f[4].isEmpty()) {
                    terminal.addProperty("Percent", num(f[4]));
                }
                break;
            case "72":
            case "75":
                // an infrared device reads as on at State 2
                terminal.addProperty("State", num(f[f.length - 1]) == 1 ? 2 : 1);
                break;
            default:
                throw new Refused("不支持的命令类型 " + cmdType);
        }
    }

    /**
     * State 1 binds the panel button (its BindId as SceneId, the panel's address and button
     * number) to the scene, State 2 unbinds it. A button drives one scene: binding one that
     * another scene holds is refused until that scene lets it go.
     */
    private JsonObject bindScenePanel(Req req) {
        JsonObject scene = store.need(SCENE, req.p("Id"), "情景不存在");
        if (req.i("State", 0) == 1) {
            if (req.p("SceneId").isEmpty()) {
                throw new Refused("请选择情景面板");
            }
            for (JsonObject other : store.where(SCENE, "SceneId", req.p("SceneId"))) {
                if (other != scene) {
                    throw new Refused("该情景面板已绑定情景 " + Store.str(other, "SceneName"));
                }
            }
            scene.addProperty("SceneId", req.p("SceneId"));
            scene.addProperty("SceneMac", req.p("SceneMac"));
            scene.addProperty("SceneNum", req.i("SceneNum", 0));
        } else {
            scene.addProperty("SceneId", "");
            scene.addProperty("SceneMac", "");
            scene.addProperty("SceneNum", 0);
        }
        return CloudServer.data(SCENE, sceneView(store, scene));
    }

    /** A scene as the app reads it (SceneModel), its terminals in ChildTerminal. */
    static JsonObject sceneView(Store store, JsonObject scene) {
        JsonObject view = scene.deepCopy();
        JsonArray terminals = new JsonArray();
        for (JsonObject st : store.where(SCENE_TERMINAL, "SceneId", Store.str(scene, "Id"))) {
            terminals.add(terminal(store, Store.str(st, "TerminalId")));
        }
        view.add("ChildTerminal", terminals);
        return view;
    }

    // ---- control commands

    private static JsonObject cmd(String... fields) {
        JsonObject data = new JsonObject();
        data.addProperty("Cmd", String.join(",", fields));
        return data;
    }

    /** A key of an IR code library; State is what the key leaves: on 1, a toggle key 0, else its own code. */
    private JsonObject irControl(Req req) {
        String key = req.p("IREnum");
        String on = req.p("KeyFlag");
        String state = "1".equals(on) ? "1" : ("1".equals(key) || "11".equals(key) ? "0" : key);
        return cmd("{" + req.p("QrCode"), req.p("NodeQrCode"), req.p("Num"), key, state, req.p("BrandCn"), req.p("Model"), on + "}");
    }

    /** A learned key, named by KeyName (开 / 关), of the terminal TerminalId. */
    private JsonObject learnedKeyControl(Req req) {
        JsonObject terminal = terminal(store, req.p("TerminalId"));
        String open = req.p("Open");
        return cmd("{" + req.p("QrCode"), req.p("NodeQrCode"), Store.str(terminal, "DeviceType"), req.p("KeyName"), open,
                Store.str(terminal, "BrandCn"), Store.str(terminal, "Model"), req.p("TerminalId"), open + "}");
    }

    /** An air conditioner setting: FiveB, and SevenB as "key,value" (on_off,01 / on_off,00). */
    private JsonObject arcControl(Req req) {
        String[] setting = req.p("SevenB").split(",", 2);
        String state = setting.length == 2 && "on_off".equals(setting[0]) ? String.valueOf(num(setting[1])) : "1";
        return cmd("{" + req.p("QrCode"), req.p("NodeQrCode"), "10", req.p("FiveB"), state, req.p("BrandCn"), req.p("Model"),
                req.p("Atid"), req.p("SevenB").replace(',', ':'), state + "}");
    }

    // ---- timers

    private JsonObject timerAdd(Req req) {
        store.need(SCENE, req.p("SceneId"), "情景不存在");
        if (req.p("Name").trim().isEmpty()) {
            throw new Refused("请输入定时名称");
        }
        JsonObject timer = new JsonObject();
        timer.addProperty("AppId", req.p("AppId"));
        timer.addProperty("SceneId", req.p("SceneId"));
        timer.addProperty("Genre", req.i("Genre", 1));
        timer.addProperty("TimerName", req.p("Name"));
        timer.addProperty("Repeat", req.i("Repeat", 1));
        timer.addProperty("IsRum", 0);
        timer.addProperty("BeginTime", req.p("Time"));
        timer.addProperty("State", req.i("State", 1));
        timer.addProperty("Isflag", req.i("Isflag", 0));
        store.add(TIMER, timer);
        markTimers(req.p("SceneId"));
        return CloudServer.data(TIMER, timerView(timer));
    }

    /** Gives the timer the week days WeekId names ("1,3,5"; 1 is Monday), each once. */
    private JsonObject timerListAdd(Req req) {
        String timerId = req.p("SceneTimerId");
        store.need(TIMER, timerId, "定时不存在");
        for (String day : ids(req.p("WeekId"))) {
            int wk = num(day);
            if (wk < 1 || wk > WEEK.length) {
                throw new Refused("星期不存在：" + day);
            }
            boolean present = false;
            for (JsonObject entry : store.where(TIMER_LIST, "SceneTimerId", timerId)) {
                present |= entry.get("Wk").getAsInt() == wk;
            }
            if (!present) {
                JsonObject entry = new JsonObject();
                entry.addProperty("SceneTimerId", timerId);
                entry.addProperty("IsRun", 0);
                entry.addProperty("Wk", wk);
                store.add(TIMER_LIST, entry);
            }
        }
        return CloudServer.data(TIMER_LIST, timeList(timerId));
    }

    /** A timer as the app reads it (SceneTimer), its days in TimeList. */
    private JsonObject timerView(JsonObject timer) {
        JsonObject view = timer.deepCopy();
        view.add("TimeList", timeList(Store.str(timer, "Id")));
        return view;
    }

    private JsonArray timeList(String timerId) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : store.where(TIMER_LIST, "SceneTimerId", timerId)) {
            JsonObject view = entry.deepCopy();
            view.add("Wk", weekDay(entry.get("Wk").getAsInt()));
            list.add(view);
        }
        return list;
    }

    private static JsonObject weekDay(int day) {
        JsonObject wk = new JsonObject();
        wk.addProperty("Id", day);
        wk.addProperty("Cname", WEEK[day - 1][0]);
        wk.addProperty("Aename", WEEK[day - 1][1]);
        wk.addProperty("Ename", WEEK[day - 1][2]);
        return wk;
    }

    /** Keeps the scene's ChildTimer flag: 1 while it has a timer. */
    private void markTimers(String sceneId) {
        JsonObject scene = store.get(SCENE, sceneId);
        if (scene != null) {
            scene.addProperty("ChildTimer", store.where(TIMER, "SceneId", sceneId).isEmpty() ? 0 : 1);
        }
    }

    // ---- linkages

    private JsonObject linkageView(JsonObject linkage) {
        JsonObject view = linkage.deepCopy();
        JsonArray children = new JsonArray();
        for (JsonObject record : store.where(LINKAGE_TERMINAL, "LinkageId", Store.str(linkage, "Id"))) {
            children.add(terminalView(record, "Command"));
        }
        view.add("ChildTerminal", children);
        return view;
    }

    // ---- shared

    /**
     * A scene or linkage terminal as the app reads it (SceneTerminal): numbers as numbers, the
     * terminal it names in TerminalId.
     */
    private JsonObject terminalView(JsonObject record, String cmdField) {
        JsonObject view = record.deepCopy();
        for (String field : new String[]{"IsWifi", "IsCamera", "CmdType", "Source", "Delayed", "Action"}) {
            view.addProperty(field, num(Store.str(record, field)));
        }
        Store.filled(view, cmdField, "Rgb");
        view.add("TerminalId", terminal(store, Store.str(record, "TerminalId")));
        return view;
    }

    /** The stored terminal with this id (a copy, strings filled), or one holding only the id. */
    static JsonObject terminal(Store store, String id) {
        JsonObject terminal = store.get(TERMINAL, id);
        JsonObject view = terminal == null ? new JsonObject() : terminal.deepCopy();
        view.addProperty("Id", id);
        return Store.filled(view, TERMINAL_STRINGS);
    }

    /** Copies each named parameter that the request gives (not blank) into the record. */
    private static void update(JsonObject record, Req req, String... fields) {
        for (String field : fields) {
            setIfGiven(record, field, req.p(field));
        }
    }

    private static void setIfGiven(JsonObject record, String field, String value) {
        if (!value.isEmpty()) {
            JsonElement old = record.get(field);
            if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
                record.addProperty(field, num(value));
            } else {
                record.addProperty(field, value);
            }
        }
    }

    private static boolean matches(JsonObject record, String field, String wanted) {
        return wanted.isEmpty() || Store.str(record, field).equals(wanted);
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static int num(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
