/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of infrared remote keys, learned keys, the air conditioner.
 * The infrared blaster behind a gateway is a plain stand-in: each key sent to it is kept in the
 * tables "IrControl" and "IrStudyControl"; a learn request is taken as the gateway's learning, which
 * reports the learned key a moment later on the push channel, to every channel signed in
 * (protocol 81, 80 for an air conditioner). An air conditioner's state ("AppArcCode", one record
 * per terminal) starts from stubs/data/ir_arc_default.json and changes with each AppArcControl
 * command.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class IrApi implements Module {

    /** How long the stand-in gateway takes to learn a key before it reports it. */
    private static final long LEARN_MS = 1000;

    private static final String COMMON = "IrCommonStudy";
    private static final String ARC = "ArcStudyData";
    private static final String ARC_STATE = "AppArcCode";

    private final ScheduledExecutorService gateway = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ir-gateway");
        thread.setDaemon(true);
        return thread;
    });

    /** Counts the server's resets: a report still pending from before a reset is dropped. */
    private final AtomicInteger resets = new AtomicInteger();

    private CloudServer server;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        server.onReset(resets::incrementAndGet);
        server.route("ir/IrControl", req -> sent("IrControl", req));
        server.route("ir/IrStudyControl", req -> {
            if (learned(COMMON, req) == null && learned(ARC, req) == null) {
                throw new Refused("学习按键不存在");
            }
            return sent("IrStudyControl", req);
        });
        server.route("irstudy/IrCommonStudy", req -> learn(COMMON, "IrCommonStudyData", "81", req));
        server.route("irstudy/IrCommonStudyQuery", req -> CloudServer.data(COMMON, Store.array(query(COMMON, req))));
        server.route("irstudy/IrCommonStudyUpdate1", req -> setState(COMMON, req));
        server.delete("irstudy/IrCommonStudy", req -> remove(COMMON, req));
        server.route("irstudy/AppIrArcStudy", req -> learn(ARC, ARC, "80", req));
        server.route("irstudy/AppIrArcStudyQuery", req -> CloudServer.data(ARC, Store.array(query(ARC, req))));
        server.route("irstudy/AppIrArcStudyUpdate1", req -> setState(ARC, req));
        server.delete("irstudy/AppIrArcStudy", req -> remove(ARC, req));
        server.route("ir/AppArcControl", this::arcControl);
        server.route("ir/AppArcControlInit", req -> {
            JsonArray states = new JsonArray();
            states.add(arcState(req.p("atid")).deepCopy());
            return CloudServer.data(ARC_STATE, states);
        });
    }

    /** The blaster sends the key: keeps what was sent. */
    private JsonObject sent(String table, Req req) {
        server.store.add(table, req.record());
        return null;
    }

    /** The learned key of this terminal with this Key, or null. */
    private JsonObject learned(String table, Req req) {
        for (JsonObject code : server.store.where(table, "Tid", req.p("TerminalId"))) {
            if (Store.str(code, "Key").equals(req.p("Key"))) {
                return code;
            }
        }
        return null;
    }

    /** Stores the key being learned (State 0 until the app confirms it); the gateway reports it. */
    private JsonObject learn(String table, String dataKey, String protocol, Req req) {
        JsonObject code = req.record();
        code.addProperty("Num", req.i("Num", 0));
        code.addProperty("Tid", req.p("TerminalId"));
        JsonObject terminal = new JsonObject();
        terminal.addProperty("Id", req.p("TerminalId"));
        code.add("TerminalId", terminal);
        code.addProperty("State", 0);
        Store.filled(code, "GatewayUniqid", "NodeUniqid", "Brand", "Model", "Key", "KeyName", "Cmd");
        server.store.add(table, code);

        JsonObject content = PushChannel.content(protocol, req.p("GatewayUniqid"), req.p("NodeUniqid"), "key", req.p("Key"));
        int reset = resets.get();
        gateway.schedule(() -> {
            if (resets.get() == reset) {
                server.push.pushAll(content);
            }
        }, LEARN_MS, TimeUnit.MILLISECONDS);
        return CloudServer.data(dataKey, code.deepCopy());
    }

    private List<JsonObject> query(String table, Req req) {
        List<JsonObject> codes = server.store.where(table, "Tid", req.p("TerminalId"));
        if (!req.p("Key").isEmpty()) {
            codes.removeIf(code -> !Store.str(code, "Key").equals(req.p("Key")));
        }
        return codes;
    }

    private JsonObject setState(String table, Req req) {
        server.store.need(table, req.p("Sid"), "学习按键不存在").addProperty("State", req.i("State", 0));
        return null;
    }

    private JsonObject remove(String table, Req req) {
        if (server.store.remove(table, req.id) == null) {
            throw new Refused("学习按键不存在");
        }
        return null;
    }

    /** FiveB names the setting (as the gateway's report does), SevenB is "name,value". */
    private JsonObject arcControl(Req req) {
        String field;
        switch (req.p("FiveB")) {
            case "01": field = "OnOff"; break;
            case "02": field = "Mode"; break;
            case "03": field = "Wind"; break;
            case "04": field = "HandWind"; break;
            case "05": field = "AutoWind"; break;
            case "06":
            case "07": field = "Temper"; break;
            default: throw new Refused("未知的空调指令：" + req.p("FiveB"));
        }
        String sevenB = req.p("SevenB");
        JsonObject state = arcState(req.p("Atid"));
        state.addProperty(field, sevenB.substring(sevenB.indexOf(',') + 1));
        return null;
    }

    /** The air conditioner's state, starting from the data file's defaults. */
    private JsonObject arcState(String atid) {
        JsonObject state = server.store.first(ARC_STATE, "Atid", atid);
        if (state == null) {
            File file = new File(CloudServer.dataDir(), "ir_arc_default.json");
            try {
                state = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new Refused("空调初始状态读取失败：" + file);
            }
            state.addProperty("Atid", atid);
            JsonObject terminal = new JsonObject();
            terminal.addProperty("Id", atid);
            state.add("AppTerminal", terminal);
            server.store.add(ARC_STATE, state);
        }
        return state;
    }
}
