/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of nodes and terminals, multi-control, lock settings, IR brands and models, RF pairing, voice panels.
 *
 * Nodes (table ApplicationNode) are listed with their terminals (ApplicationTerminal, by
 * ApplicationNodeId) in ChildTerminal. A terminal gets its gateway's and node's codes (Qrode,
 * NodeQrode) and its node's series (Sid) when it is added.
 * Multi-control: a group of switches carries one LinkageTid, the label "NodeQrode:No" of its
 * master; binding a terminal to a group makes its master carry the label too, and the master
 * leaving (State 0) ends the group.
 * The gateways behind the server are plain stand-ins: a control command sets the terminal's
 * state as a scene would (SceneApi.apply); an IR key is kept in table IrControl, an air
 * conditioner's setting in AppArcCode; a key match hears the key that stubs/data/ir_library.json
 * names (learned_key) and pushes it (protocol 86); an RF search finds the sub-device at once
 * (push 69) and binding the zone the app chose pushes 70 with that zone as sn. Pushes go to every
 * channel signed in. The IR code library (brands and models per appliance type, each model with
 * its power key code) is read from the same data file.
 * Also answered here for these screens: smartcontrol/* (lamp, socket, curtain: each change is
 * pushed as the gateway reports it, see PlaceApi), ir/IrControl,
 * ir/AppArcControl and right/AppUserQuery.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class DeviceApi implements Module {

    static final String NODE = "ApplicationNode";
    static final String TERMINAL = SceneApi.TERMINAL;
    static final String GATEWAY = "ApplicationGateway";
    static final String LOCK_ACTION = "LockAction";

    static final String[] NODE_STRINGS = {"Id", "UniqId", "ApplicationId", "ApplicationGatewayId", "NodeName",
            "ApplicationPlaceId", "Picture", "Mode"};

    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        store = server.store;
        server.route("application/ApplicationNodeQuery", req -> {
            JsonArray nodes = new JsonArray();
            for (JsonObject node : store.where(NODE, "ApplicationId", req.p("ApplicationId"))) {
                nodes.add(nodeView(node));
            }
            return CloudServer.data(NODE, nodes);
        });
        server.route("application/ApplicationNodeEdit", req -> {
            JsonObject node = store.need(NODE, req.p("Id"), "设备不存在");
            if (req.p("Name").trim().isEmpty()) {
                throw new Refused("请输入设备名称");
            }
            node.addProperty("NodeName", req.p("Name"));
            node.addProperty("Picture", req.p("Picture"));
            node.addProperty("ApplicationPlaceId", req.p("PlaceId"));
            node.addProperty("MaxNum", req.i("MaxNum", 0));
            return CloudServer.data(NODE, nodeView(node));
        });
        server.delete("application/ApplicationNode", req -> {
            removeNode(store.need(NODE, req.id, "设备不存在"));
            return null;
        });
        server.route("bindnet/AppGatewayTerminalInform", req -> {
            JsonObject node = nodeOnGateway(req.p("QrCode"), req.p("NodeQrCode"));
            switch (req.p("State")) {
                case "1":
                    node.addProperty("IsNet", 1);
                    return informed(req);
                case "2":
                    removeNode(node);
                    return informed(req);
                default:
                    throw new Refused("未知的设备状态 " + req.p("State"));
            }
        });
        server.route("voice/AppModeSwitch", req -> {
            JsonObject node = store.first(NODE, "UniqId", req.p("NodeQrCode"));
            int series = node == null ? 0 : series(node);
            if (series != 34 && series != 35) {
                throw new Refused("语音面板不存在");
            }
            String[] modes = {"light", "curtain"};
            int mode = req.i("Mode", -1);
            if (mode < 0 || mode >= modes.length) {
                throw new Refused("未知的控制类型 " + req.p("Mode"));
            }
            node.addProperty("Mode", modes[mode]);
            return CloudServer.data(NODE, nodeView(node));
        });
        server.route("door/DoorUserDel", req -> {
            JsonObject node = null;
            for (JsonObject n : store.where(NODE, "UniqId", req.p("Mac"))) {
                node = Store.str(n, "ApplicationId").equals(req.p("ApplicationId")) ? n : node;
            }
            if (node == null) {
                throw new Refused("智能门锁不存在");
            }
            removeNode(node);
            for (JsonObject lock : store.where("LockMainInfo", "node_qr_code", req.p("Mac"))) {
                for (JsonObject user : store.where("LockAppUser", "LockMainInfoId", Store.str(lock, "Id"))) {
                    if (Store.str(user, "UserId").equals(req.p("DelUid"))) {
                        store.remove("LockAppUser", Store.str(user, "Id"));
                    }
                }
            }
            return null;
        });

        server.route("application/ApplicationTerminalAdd", req -> terminalData(addTerminal(req, req.p("ApplicationNodeId"),
                req.p("Picture1"), req.p("Picture2"))));
        server.route("application/ApplicationTerminalEdit", req -> {
            JsonObject terminal = store.need(TERMINAL, req.p("Id"), "设备不存在");
            nameAndPlace(terminal, req, req.p("Picture1"), req.p("Picture2"));
            terminal.addProperty("State", req.i("State", 1));
            terminal.addProperty("Info", req.p("Info"));
            terminal.addProperty("VoiceType", req.i("VoiceType", 0));
            terminal.addProperty("LinkageTid", req.p("LinkageTid"));
            return terminalData(terminal);
        });
        server.delete("application/ApplicationTerminal", req -> {
            store.need(TERMINAL, req.id, "设备不存在");
            store.remove(TERMINAL, req.id);
            return null;
        });
        server.route("ir/AppIrDeviceAdd", req -> {
            JsonObject terminal = addTerminal(req, req.p("ApplicationNodeId"), req.p("Picture1"), req.p("Picture2"));
            terminal.addProperty("DeviceType", req.i("DeviceType", 0));
            terminal.addProperty("BrandCn", req.p("BrandCn"));
            terminal.addProperty("Model", req.p("Model"));
            return terminalData(terminal);
        });
        server.delete("ir/AppIrDevice", req -> {
            store.need(TERMINAL, req.id, "红外设备不存在");
            store.remove(TERMINAL, req.id);
            return null;
        });
        server.route("bindnet/AppRFTerminalAdd", req -> {
            JsonObject terminal = addTerminal(req, req.p("anid"), req.p("PicName1"), req.p("PicName2"));
            terminal.addProperty("Info", req.p("Info"));
            return terminalData(terminal);
        });

        server.route("application/ApplicationTerminalLinkageBind", this::linkageBind);
        server.route("application/AppSceneLinkageTerminalQuery", req -> {
            JsonArray ids = new JsonArray();
            for (JsonObject scene : store.where(SceneApi.SCENE, "AppId", req.p("AppId"))) {
                for (JsonObject st : store.where(SceneApi.SCENE_TERMINAL, "SceneId", Store.str(scene, "Id"))) {
                    addOnce(ids, Store.str(st, "TerminalId"));
                }
            }
            for (JsonObject linkage : store.where(SceneApi.LINKAGE, "AppId", req.p("AppId"))) {
                for (JsonObject lt : store.where(SceneApi.LINKAGE_TERMINAL, "LinkageId", Store.str(linkage, "Id"))) {
                    addOnce(ids, Store.str(lt, "TerminalId"));
                }
            }
            return CloudServer.data("AppTerminalId", ids);
        });

        // the open / pause / close commands of a terminal, applied as a scene applies them
        server.route("smartcontrol/AppLampControl", req -> control(controlled(req, req.p("Sn")), "62", req.p("QrCode"),
                req.p("NodeQrCode"), "62", req.p("Sn"), req.p("Cmd"), req.p("Delayed"), req.p("Percent"), req.p("Rgb")));
        server.route("smartcontrol/AppSocketControl", req -> control(controlled(req, ""), "74", req.p("QrCode"),
                req.p("NodeQrCode"), "74", req.p("Cmd")));
        server.route("smartcontrol/AppCurtainControl", req -> {
            // a two-channel curtain names its channel in the command's tens: 11 / 21 open, 10 / 20 pause, 12 / 22 close
            int cmd = req.i("Cmd", 0);
            return control(controlled(req, cmd >= 10 ? String.valueOf(cmd / 10) : ""), "77", req.p("QrCode"),
                    req.p("NodeQrCode"), "77", req.p("Cmd"), req.p("Percent"));
        });
        // lock settings
        server.route("intelligencelock/LockSceneAdd", req -> {
            store.need("LockMainInfo", req.p("LockId"), "智能门锁不存在");
            store.need(SceneApi.SCENE, req.p("SceneId"), "情景不存在");
            JsonObject action = new JsonObject();
            action.addProperty("LockId", req.p("LockId"));
            action.addProperty("SceneId", req.p("SceneId"));
            action.addProperty("Action", req.i("Action", 0));
            return CloudServer.data(LOCK_ACTION, store.add(LOCK_ACTION, action).deepCopy());
        });
        server.route("intelligencelock/LockSceneQuery", req ->
                CloudServer.data(LOCK_ACTION, Store.array(store.where(LOCK_ACTION, "LockId", req.p("LockId")))));
        server.delete("intelligencelock/LockScene", req -> {
            store.need(LOCK_ACTION, req.id, "门锁情景不存在");
            store.remove(LOCK_ACTION, req.id);
            return null;
        });
        // the IR code library and the gateway's key match
        server.route("ir/BrandQuery", req -> {
            JsonArray brands = new JsonArray();
            for (String brand : brands(req.p("Num")).keySet()) {
                brands.add(brand);
            }
            return CloudServer.data("Brand", brands);
        });
        server.route("ir/ModelQuery", req -> {
            JsonElement models = brands(req.p("Num")).get(req.p("BrandCn"));
            if (models == null) {
                throw new Refused("品牌不存在");
            }
            JsonArray list = new JsonArray();
            for (String model : models.getAsJsonObject().keySet()) {
                list.add(model);
            }
            return CloudServer.data("Model", list);
        });
        server.route("irstudy/AppKeyMatch", req -> {
            JsonObject node = nodeOnGateway(req.p("QrCode"), req.p("NodeQrCode"));
            server.push.report("86", req.p("QrCode"), Store.str(node, "UniqId"), "key", Store.str(library(), "learned_key"));
            return null;
        });
        server.route("ir/AppIrOneBondMatching", req -> {
            // the air conditioners (type 10) whose power key is the learned one, as "brand model"
            JsonArray matched = new JsonArray();
            for (Map.Entry<String, JsonElement> brand : brands("10").entrySet()) {
                for (Map.Entry<String, JsonElement> model : brand.getValue().getAsJsonObject().entrySet()) {
                    if (model.getValue().getAsString().equals(req.p("Code"))) {
                        matched.add(brand.getKey() + " " + model.getKey());
                    }
                }
            }
            return CloudServer.data("Model", matched);
        });

        // RF pairing: search, the zone the gateway offers, binding it
        server.route("bindnet/AppSearchRF", req -> {
            JsonObject node = nodeOnGateway(req.p("QrCode"), req.p("NodeQrCode"));
            node.addProperty("Searching", 1);
            server.push.report("69", req.p("QrCode"), req.p("NodeQrCode"));
            return null;
        });
        server.route("bindnet/AppQueryRFSerach", req -> {
            JsonObject node = store.need(NODE, req.p("an"), "设备不存在");
            if (!"1".equals(Store.str(node, "Searching"))) {
                throw new Refused("未搜索到射频设备");
            }
            int zone = 1;
            while (slot(Store.str(node, "Id"), zone) != null) {
                zone++;
            }
            node.addProperty("FoundNum", zone);
            JsonObject rf = new JsonObject();
            rf.addProperty("DevNum", zone);
            JsonArray list = new JsonArray();
            list.add(rf);
            return CloudServer.data("rf", list);
        });
        server.route("bindnet/AppRFTerminalInform", req -> {
            JsonObject node = store.need(NODE, req.p("anid"), "设备不存在");
            String zone = req.p("No");
            if ("1".equals(req.p("State"))) {
                if (!zone.equals(Store.str(node, "FoundNum"))) {
                    throw new Refused("防区号不正确");
                }
                node.addProperty("Searching", 0);
                server.push.report("70", gatewayCode(node), Store.str(node, "UniqId"), "state", "1", "sn", zone);
            } else if (slot(Store.str(node, "Id"), req.i("No", -1)) == null) {
                throw new Refused("防区不存在");
            }
            return null;
        });
    }

    // ---- nodes

    /** A node as the app reads it (NodeModel), its terminals in ChildTerminal. */
    private JsonObject nodeView(JsonObject node) {
        JsonObject view = Store.filled(node.deepCopy(), NODE_STRINGS);
        JsonArray children = new JsonArray();
        for (JsonObject terminal : store.where(TERMINAL, "ApplicationNodeId", Store.str(node, "Id"))) {
            children.add(Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
        }
        view.add("ChildTerminal", children);
        return view;
    }

    private static int series(JsonObject node) {
        return node.getAsJsonObject("SeriesId").get("Id").getAsInt();
    }

    /** The node with this code on the gateway with this code, refused when there is none. */
    private JsonObject nodeOnGateway(String gatewayCode, String nodeCode) {
        JsonObject node = store.first(NODE, "UniqId", nodeCode);
        if (node == null) {
            throw new Refused("设备不存在");
        }
        if (!gatewayCode.equals(gatewayCode(node))) {
            throw new Refused("设备不在该网关下");
        }
        return node;
    }

    private String gatewayCode(JsonObject node) {
        JsonObject gateway = store.get(GATEWAY, Store.str(node, "ApplicationGatewayId"));
        return gateway == null ? "" : Store.str(gateway, "UniqId");
    }

    private void removeNode(JsonObject node) {
        store.removeWhere(TERMINAL, "ApplicationNodeId", Store.str(node, "Id"));
        store.remove(NODE, Store.str(node, "Id"));
    }

    // ---- terminals

    /** The terminal of this node in slot no, or null. */
    private JsonObject slot(String nodeId, int no) {
        for (JsonObject terminal : store.where(TERMINAL, "ApplicationNodeId", nodeId)) {
            if (terminal.get("No").getAsInt() == no) {
                return terminal;
            }
        }
        return null;
    }

    /** A new terminal of the node in slot No (refused when it is taken), named and placed as asked. */
    private JsonObject addTerminal(Req req, String nodeId, String onPicture, String offPicture) {
        JsonObject node = store.need(NODE, nodeId, "设备不存在");
        int no = req.i("No", -1);
        if (no < 0 || slot(nodeId, no) != null) {
            throw new Refused("该位置已有设备");
        }
        JsonObject terminal = new JsonObject();
        terminal.addProperty("ApplicationNodeId", nodeId);
        terminal.addProperty("ApplicationId", Store.str(node, "ApplicationId"));
        terminal.addProperty("ApplicationGatewayId", Store.str(node, "ApplicationGatewayId"));
        terminal.addProperty("Qrode", gatewayCode(node));
        terminal.addProperty("NodeQrode", Store.str(node, "UniqId"));
        terminal.addProperty("Sid", series(node));
        terminal.addProperty("No", no);
        terminal.addProperty("State", 1);
        terminal.addProperty("Percent", 100);
        terminal.addProperty("DeviceType", 0);
        terminal.addProperty("VoiceType", req.i("VoiceType", 0));
        terminal.addProperty("LinkageTid", req.p("LinkageTid"));
        nameAndPlace(terminal, req, onPicture, offPicture);
        return store.add(TERMINAL, terminal);
    }

    private static void nameAndPlace(JsonObject terminal, Req req, String onPicture, String offPicture) {
        if (req.p("Name").trim().isEmpty()) {
            throw new Refused("请输入设备名称");
        }
        terminal.addProperty("TerminalName", req.p("Name"));
        terminal.addProperty("OnPicture", onPicture);
        terminal.addProperty("OffPicture", offPicture);
        terminal.addProperty("ApplicationPlaceId", req.p("AreaId"));
        terminal.addProperty("PlaceId", req.p("AreaId"));
    }

    private static JsonObject terminalData(JsonObject terminal) {
        return CloudServer.data(TERMINAL, Store.filled(terminal.deepCopy(), SceneApi.TERMINAL_STRINGS));
    }

    /**
     * State 1 puts terminal Tid in the group LinkageId, and its master with it; State 0 takes it
     * out, and when it is the master, ends the group.
     */
    private JsonObject linkageBind(Req req) {
        JsonObject terminal = store.need(TERMINAL, req.p("Tid"), "设备不存在");
        String group = req.p("LinkageId");
        if (group.isEmpty()) {
            throw new Refused("联动节点不能为空");
        }
        if ("1".equals(req.p("State"))) {
            for (JsonObject master : store.all(TERMINAL)) {
                if (label(master).equals(group)) {
                    master.addProperty("LinkageTid", group);
                }
            }
            terminal.addProperty("LinkageTid", group);
        } else if (label(terminal).equals(group)) {
            for (JsonObject member : store.where(TERMINAL, "LinkageTid", group)) {
                member.addProperty("LinkageTid", "");
            }
        } else {
            terminal.addProperty("LinkageTid", "");
        }
        return terminalData(terminal);
    }

    private static String label(JsonObject terminal) {
        return Store.str(terminal, "NodeQrode") + ":" + Store.str(terminal, "No");
    }

    /** The terminal a control command names: TerminalId, else the node's terminal in slot no (any slot when ""). */
    private JsonObject controlled(Req req, String no) {
        JsonObject terminal = store.get(TERMINAL, req.p("TerminalId"));
        if (terminal == null) {
            for (JsonObject t : store.where(TERMINAL, "NodeQrode", req.p("NodeQrCode"))) {
                terminal = terminal == null && (no.isEmpty() || Store.str(t, "No").equals(no)) ? t : terminal;
            }
        }
        if (terminal == null) {
            throw new Refused("设备不存在");
        }
        return terminal;
    }

    /** Applies the command to the terminal; its gateway reports the change (PlaceApi.reportControl). */
    private JsonObject control(JsonObject terminal, String cmdType, String... fields) {
        SceneApi.apply(terminal, cmdType, String.join(",", fields));
        PlaceApi.reportControl(server, terminal, cmdType);
        return terminalData(terminal);
    }

    /** The reply to a bind or unbind: the gateway, the node and the state it took. */
    private static JsonObject informed(Req req) {
        JsonObject data = new JsonObject();
        for (String field : new String[]{"QrCode", "NodeQrCode", "State"}) {
            data.addProperty(field, req.p(field));
        }
        return data;
    }

    // ---- IR library, pushes, shared

    /** The data file of the IR code library and the key the gateway hears on a match. */
    private static JsonObject library() {
        File file = new File(CloudServer.dataDir(), "ir_library.json");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new Refused("红外码库读取失败：" + file);
        }
    }

    /** The brands of an appliance type, each with its models and their power key codes. */
    private static JsonObject brands(String type) {
        JsonObject brands = library().getAsJsonObject("types").getAsJsonObject(type);
        if (brands == null) {
            throw new Refused("不支持的设备类型 " + type);
        }
        return brands;
    }

    private static void addOnce(JsonArray ids, String id) {
        if (!id.isEmpty() && !ids.contains(new JsonPrimitive(id))) {
            ids.add(id);
        }
    }
}
