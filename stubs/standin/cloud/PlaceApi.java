/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of rooms, gateways, per-room device controls, Wi-Fi and zigbee device adding.
 *
 * Rooms (table ApplicationPlace) hold the terminals whose ApplicationPlaceId names them; the
 * room a home marks First is its default room, which can't be edited or deleted and takes the
 * devices of a deleted room. A room's all on / off sets each lamp, switch, socket and curtain in
 * it.
 * The gateways and devices behind the server are plain stand-ins, listed in stubs/data/devices.csv
 * (kind, MAC, gateway MAC, series, slots, name, version): a gateway binds when it is listed there
 * (table ApplicationGateway); a zigbee device joins its gateway when the app opens the gateway's
 * network (AppIntelligentScan), as a node not yet bound (IsNet 0), reported on the push channel
 * (protocol 61); a Wi-Fi device (the EspTouch stand-in's answer) or a robot is added by its MAC
 * or serial number (ApplicationNodeAdd, gateway "0").
 * Each change a control makes to a terminal is pushed to every channel as the gateway reports it
 * (gateway, node, sn = the terminal's slot, percent, state): 62 for a lamp or switch, 74 for a
 * socket, 53 for a curtain, 78 for each terminal a room's all on / off changes.
 * Also answered here, for the device tab: door/SongMuControl (the music player's play / pause
 * key) and door/DoorUserOpen (a remote open, for the lock's app users; the lock reports it as 92).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class PlaceApi implements Module {

    static final String PLACE = "ApplicationPlace";
    private static final String TERMINAL = SceneApi.TERMINAL;
    private static final String NODE = DeviceApi.NODE;
    private static final String GATEWAY = DeviceApi.GATEWAY;

    private static final String[] PLACE_STRINGS = {"Id", "ApplicationId", "FatherId", "PlaceName", "BackPicture", "Picture"};
    private static final String[] GATEWAY_STRINGS = {"Id", "UniqId", "GatewayName", "HardwareVer", "SoftwareVer",
            "ApplicationId", "ApplicationPlaceId"};
    private static final List<Integer> LAMPS = Arrays.asList(6, 7, 8, 9, 10, 11, 29, 30, 31, 37);
    private static final List<Integer> SOCKETS = Arrays.asList(13, 14, 28);
    private static final List<Integer> CURTAINS = Arrays.asList(16, 32, 33, 36);

    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        store = server.store;
        // rooms
        server.route("application/ApplicationPlaceQuery", req -> {
            JsonArray places = new JsonArray();
            for (JsonObject place : store.where(PLACE, "ApplicationId", req.p("ApplicationId"))) {
                places.add(placeView(place));
            }
            return CloudServer.data(PLACE, places);
        });
        server.route("application/ApplicationPlaceAdd", req -> {
            JsonObject place = new JsonObject();
            place.addProperty("ApplicationId", req.p("ApplicationId"));
            place.addProperty("First", 0);
            name(place, req);
            return CloudServer.data(PLACE, placeView(store.add(PLACE, place)));
        });
        server.route("application/ApplicationPlaceEdit", req -> {
            JsonObject place = editable(req.p("Id"), "默认区域不可编辑");
            name(place, req);
            return CloudServer.data(PLACE, placeView(place));
        });
        server.delete("application/ApplicationPlace", req -> {
            JsonObject place = editable(req.id, "默认区域不可删除");
            JsonObject first = defaultPlace(Store.str(place, "ApplicationId"));
            String to = first == null ? "" : Store.str(first, "Id");
            for (JsonObject terminal : store.where(TERMINAL, "ApplicationPlaceId", req.id)) {
                terminal.addProperty("ApplicationPlaceId", to);
                terminal.addProperty("PlaceId", to);
            }
            for (String table : new String[]{NODE, GATEWAY}) {
                for (JsonObject record : store.where(table, "ApplicationPlaceId", req.id)) {
                    record.addProperty("ApplicationPlaceId", to);
                }
            }
            store.remove(PLACE, req.id);
            return null;
        });
        server.route("application/ApplicationTerminalQuery", req -> {
            List<JsonObject> terminals = req.p("ApplicationGatewayId").isEmpty()
                    ? store.where(TERMINAL, "ApplicationPlaceId", req.p("AreaId"))
                    : store.where(TERMINAL, "ApplicationGatewayId", req.p("ApplicationGatewayId"));
            JsonArray list = new JsonArray();
            for (JsonObject terminal : terminals) {
                if (req.p("ApplicationId").isEmpty() || Store.str(terminal, "ApplicationId").equals(req.p("ApplicationId"))) {
                    list.add(Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
                }
            }
            return CloudServer.data(TERMINAL, list);
        });
        server.route("appplace/AppPlaceControl", req -> {
            if (store.get(PLACE, req.p("AppPlaceId")) == null) {
                throw new Refused("区域不存在");
            }
            boolean open = "1".equals(req.p("Open"));
            JsonArray changed = new JsonArray();
            for (JsonObject terminal : store.where(TERMINAL, "ApplicationPlaceId", req.p("AppPlaceId"))) {
                int sid = num(terminal, "Sid");
                int state;
                if (LAMPS.contains(sid) || SOCKETS.contains(sid)) {
                    state = open ? 2 : 1;
                } else if (CURTAINS.contains(sid)) {
                    state = sid == 33 ? num(terminal, "No") * 10 + (open ? 1 : 2) : (open ? 1 : 3);
                } else {
                    continue;
                }
                terminal.addProperty("State", state);
                report(server, terminal, "78");
                changed.add(Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
            }
            return CloudServer.data(TERMINAL, changed);
        });

        // gateways
        server.route("application/ApplicationGatewayQuery", req -> {
            JsonArray gateways = new JsonArray();
            for (JsonObject gateway : store.where(GATEWAY, "ApplicationId", req.p("ApplicationId"))) {
                gateways.add(gatewayView(gateway));
            }
            return CloudServer.data(GATEWAY, gateways);
        });
        server.route("bindnet/AppGatewayBind", req -> {
            String[] device = device(req.p("QrCode"));
            if (device == null || !"gateway".equals(device[0])) {
                throw new Refused("网关不存在或未上线");
            }
            if (store.first(GATEWAY, "UniqId", device[1]) != null) {
                throw new Refused("该网关已被绑定");
            }
            if (req.p("Gname").trim().isEmpty()) {
                throw new Refused("请设置网关名称");
            }
            JsonObject gateway = new JsonObject();
            gateway.addProperty("UniqId", device[1]);
            gateway.addProperty("GatewayName", req.p("Gname"));
            gateway.addProperty("ApplicationId", req.p("AppId"));
            gateway.addProperty("ApplicationPlaceId", req.p("PlaceId"));
            gateway.addProperty("IsPrimary", req.i("IsPrimary", 0));
            gateway.addProperty("Online", 1);
            gateway.addProperty("HardwareVer", device[6]);
            gateway.addProperty("SoftwareVer", device[6]);
            return CloudServer.data(GATEWAY, gatewayView(store.add(GATEWAY, gateway)));
        });
        server.route("bindnet/AppGatewayUpadte", req -> {
            JsonObject gateway = store.need(GATEWAY, req.p("Id"), "网关不存在");
            if (req.p("Gname").trim().isEmpty()) {
                throw new Refused("请设置网关名称");
            }
            gateway.addProperty("GatewayName", req.p("Gname"));
            gateway.addProperty("ApplicationPlaceId", req.p("PlaceId"));
            return CloudServer.data(GATEWAY, gatewayView(gateway));
        });
        server.route("bindnet/AppGatewayUnbindInform", req -> {
            JsonObject gateway = gateway(req.p("QrCode"));
            String id = Store.str(gateway, "Id");
            for (JsonObject node : store.where(NODE, "ApplicationGatewayId", id)) {
                store.removeWhere(TERMINAL, "ApplicationNodeId", Store.str(node, "Id"));
            }
            store.removeWhere(NODE, "ApplicationGatewayId", id);
            store.remove(GATEWAY, id);
            return null;
        });

        // adding devices
        server.route("bindnet/AppIntelligentScan", req -> {
            JsonObject gateway = gateway(req.p("QrCode"));
            for (String[] device : devices()) {
                if ("zigbee".equals(device[0]) && device[2].equalsIgnoreCase(Store.str(gateway, "UniqId"))
                        && store.first(NODE, "UniqId", device[1]) == null) {
                    JsonObject node = node(device, Store.str(gateway, "ApplicationId"), Store.str(gateway, "Id"));
                    node.addProperty("IsNet", 0);
                    store.add(NODE, node);
                    server.push.report("61", Store.str(gateway, "UniqId"), device[1], "state", "1");
                }
            }
            return null;
        });
        server.route("bindnet/AppIntelligentQuery", req -> {
            JsonObject gateway = gatewayView(gateway(req.p("QrCode")));
            JsonArray nodes = new JsonArray();
            for (JsonObject node : store.where(NODE, "ApplicationGatewayId", Store.str(gateway, "Id"))) {
                if (num(node, "IsNet") == 0) {
                    nodes.add(nodeView(node));
                }
            }
            gateway.add("Node", nodes);
            JsonArray gateways = new JsonArray();
            gateways.add(gateway);
            return CloudServer.data(GATEWAY, gateways);
        });
        server.route("smarthardware/IntelligentHardUpdate", req -> {
            String[] device = device(req.p("UniqId"));
            if (device == null || !"wifi".equals(device[0])) {
                throw new Refused("智能设备不存在");
            }
            JsonObject hard = store.first("IntelligentHard", "UniqId", device[1]);
            if (hard == null) {
                hard = new JsonObject();
                hard.addProperty("UniqId", device[1]);
                store.add("IntelligentHard", hard);
            }
            for (String field : new String[]{"HardwareVer", "SoftwareVer", "IpAddress"}) {
                hard.addProperty(field, req.p(field));
            }
            return CloudServer.data("IntelligentHard", hard.deepCopy());
        });
        server.route("application/ApplicationNodeAdd", req -> {
            String[] device = device(req.p("UniqId"));
            if (device == null || "gateway".equals(device[0])) {
                throw new Refused("设备不存在");
            }
            String gatewayId = req.p("ApplicationGatewayId");
            JsonObject gateway = store.get(GATEWAY, gatewayId);
            if (device[2].isEmpty() ? !"0".equals(gatewayId) : gateway == null || !device[2].equals(Store.str(gateway, "UniqId"))) {
                throw new Refused("设备不在该网关下");
            }
            for (JsonObject node : store.where(NODE, "UniqId", device[1])) {
                if (Store.str(node, "ApplicationId").equals(req.p("ApplicationId"))) {
                    throw new Refused("设备已添加");
                }
            }
            JsonObject node = node(device, req.p("ApplicationId"), gatewayId);
            node.addProperty("IsNet", 1);
            return CloudServer.data(NODE, nodeView(store.add(NODE, node)));
        });

        // device tab controls the other modules don't answer
        server.route("door/SongMuControl", req -> {
            JsonObject terminal = store.need(TERMINAL, req.p("TerminalId"), "设备不存在");
            if (!"1".equals(req.p("Cmd"))) {
                throw new Refused("不支持的命令 " + req.p("Cmd"));
            }
            terminal.addProperty("State", num(terminal, "State") == 1 ? 0 : 1);
            return CloudServer.data(TERMINAL, Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
        });
        server.route("door/DoorUserOpen", req -> {
            JsonObject lock = store.first("LockMainInfo", "node_qr_code", req.p("Mac"));
            if (lock == null) {
                throw new Refused("智能门锁不存在");
            }
            boolean allowed = false;
            for (JsonObject user : store.where("LockAppUser", "LockMainInfoId", Store.str(lock, "Id"))) {
                allowed |= Store.str(user, "UserId").equals(req.p("Uid"));
            }
            if (!allowed) {
                throw new Refused("您没有开锁权限");
            }
            server.push.report("92", Store.str(lock, "qr_code"), req.p("Mac"), "cmd", "3", "state", "1",
                    "percent", Store.str(lock, "quantity_of_electricity"));
            return null;
        });
    }

    /** Reports a terminal that a control command (62 lamp, 74 socket, 77 curtain) set: a curtain as 53. */
    static void reportControl(CloudServer server, JsonObject terminal, String cmdType) {
        report(server, terminal, "77".equals(cmdType) ? "53" : cmdType);
    }

    /**
     * Pushes a terminal's state to every channel as its gateway reports a change: gateway ("0"
     * for one without), node, slot, percent and state.
     */
    static void report(CloudServer server, JsonObject terminal, String protocol) {
        String gateway = Store.str(terminal, "Qrode");
        server.push.report(protocol, gateway.isEmpty() ? "0" : gateway, Store.str(terminal, "NodeQrode"),
                "sn", Store.str(terminal, "No"), "percent", String.valueOf(num(terminal, "Percent")),
                "state", String.valueOf(num(terminal, "State")));
    }

    // ---- rooms

    /** A room as the app reads it (PlaceModel), its terminals in Terminal. */
    private JsonObject placeView(JsonObject place) {
        JsonObject view = Store.filled(place.deepCopy(), PLACE_STRINGS);
        JsonArray terminals = new JsonArray();
        for (JsonObject terminal : store.where(TERMINAL, "ApplicationPlaceId", Store.str(place, "Id"))) {
            terminals.add(Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
        }
        view.add("Terminal", terminals);
        return view;
    }

    /** Sets the room's name and pictures from the request; a name is needed, once per home. */
    private void name(JsonObject place, Req req) {
        String name = req.p("PlaceName").trim();
        if (name.isEmpty()) {
            throw new Refused("请输入区域名称");
        }
        for (JsonObject other : store.where(PLACE, "ApplicationId", Store.str(place, "ApplicationId"))) {
            if (other != place && Store.str(other, "PlaceName").equals(name)) {
                throw new Refused("区域名称已存在");
            }
        }
        place.addProperty("PlaceName", name);
        place.addProperty("FatherId", req.p("FatherId"));
        place.addProperty("BackPicture", req.p("BackPicture"));
        place.addProperty("Picture", req.p("Picture"));
        place.addProperty("Grade", req.i("Grade", 1));
        place.addProperty("Order", req.i("Order", 0));
    }

    /** The room with this id, refused when there is none or it is the default room. */
    private JsonObject editable(String id, String refusal) {
        JsonObject place = store.need(PLACE, id, "区域不存在");
        if (num(place, "First") == 1) {
            throw new Refused(refusal);
        }
        return place;
    }

    /** The home's default room, or null. */
    private JsonObject defaultPlace(String appId) {
        for (JsonObject place : store.where(PLACE, "ApplicationId", appId)) {
            if (num(place, "First") == 1) {
                return place;
            }
        }
        return null;
    }

    // ---- gateways and devices

    /** A gateway as the app reads it (GatewayModel), Child counting its nodes. */
    private JsonObject gatewayView(JsonObject gateway) {
        JsonObject view = Store.filled(gateway.deepCopy(), GATEWAY_STRINGS);
        view.addProperty("Child", store.where(NODE, "ApplicationGatewayId", Store.str(gateway, "Id")).size());
        return view;
    }

    /** The bound gateway with this MAC (any case), refused when there is none. */
    private JsonObject gateway(String mac) {
        for (JsonObject gateway : store.all(GATEWAY)) {
            if (Store.str(gateway, "UniqId").equalsIgnoreCase(mac)) {
                return gateway;
            }
        }
        throw new Refused("网关不存在");
    }

    /** A node of a device of the data file, in the home's default room. */
    private JsonObject node(String[] device, String appId, String gatewayId) {
        JsonObject series = new JsonObject();
        series.addProperty("Id", Integer.parseInt(device[3]));
        series.addProperty("Scode", "S" + device[3]);
        series.addProperty("Sname", device[5]);
        JsonObject node = new JsonObject();
        node.addProperty("UniqId", device[1]);
        node.addProperty("ApplicationId", appId);
        node.addProperty("ApplicationGatewayId", gatewayId);
        node.add("SeriesId", series);
        node.addProperty("MaxNum", Integer.parseInt(device[4]));
        node.addProperty("NodeName", device[5]);
        JsonObject first = defaultPlace(appId);
        node.addProperty("ApplicationPlaceId", first == null ? "" : Store.str(first, "Id"));
        node.addProperty("Picture", "0");
        node.addProperty("Mode", "light");
        return node;
    }

    /** A node as the app reads it (NodeModel), its terminals in ChildTerminal. */
    private JsonObject nodeView(JsonObject node) {
        JsonObject view = Store.filled(node.deepCopy(), DeviceApi.NODE_STRINGS);
        JsonArray children = new JsonArray();
        for (JsonObject terminal : store.where(TERMINAL, "ApplicationNodeId", Store.str(node, "Id"))) {
            children.add(Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
        }
        view.add("ChildTerminal", children);
        return view;
    }

    /** The device of the data file with this MAC or serial number (any case), or null. */
    private static String[] device(String mac) {
        for (String[] device : devices()) {
            if (device[1].equalsIgnoreCase(mac.trim())) {
                return device;
            }
        }
        return null;
    }

    /** The rows of stubs/data/devices.csv: kind, MAC, gateway MAC, series, slots, name, version. */
    private static List<String[]> devices() {
        File file = new File(CloudServer.dataDir(), "devices.csv");
        List<String[]> devices = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.split(",", -1);
                if (f.length >= 7) {
                    for (int i = 0; i < f.length; i++) {
                        f[i] = f[i].trim();
                    }
                    f[1] = f[1].toUpperCase(Locale.US);
                    devices.add(f);
                }
            }
        } catch (Exception e) {
            throw new Refused("设备数据读取失败：" + file);
        }
        return devices;
    }

    // ---- shared

    private static int num(JsonObject record, String field) {
        try {
            return Integer.parseInt(Store.str(record, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
