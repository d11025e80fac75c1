/*
 * Stand-in for the gateways on the home network (see CloudServer): what they answer the app when
 * it can't reach the cloud. On this machine's loopback only, beside the push channel:
 *  - once a second each bound gateway (table ApplicationGateway) announces itself to the app's
 *    discovery port, 127.0.0.1:11111, with the datagram "<address>;<address>;<UniqId>" (its two
 *    network addresses, both 127.0.0.1 here, and its MAC);
 *  - it takes the app's link on 127.0.0.1:11112, where the app writes its commands as JSON objects
 *    back to back: cmdType 62 a lamp or switch, 74 a socket, 77 a curtain (ControlData: gateway,
 *    node, cmd, sn, percent, rgb), 93 a scene (sceneId), 94 a room's all on / off (placeId, cmd
 *    1 or 0), 96 / 97 an infrared key (ControlAirData, ControlNonAirData), 95 the heartbeat.
 *    Each command is applied to the stored terminals as the cloud's controls apply it, and each
 *    terminal it changes is answered with one line of key=value pairs, the gateway's report:
 *      lamp     G=<gateway>&T=<node>&Sn=<slot>&L=<percent>&S=<state>  (an RGB lamp:
 *               G=..&T=..&Sn=..&Percent=<percent>&S=<state>&Rgb=<colour>)
 *      socket   G=<gateway>&T=<node>&Cmd=<state>
 *      curtain  G=<gateway>&T=<node>&S=<state>&Percent=<percent>
 *    (lines of one command 100 ms apart); a command that changes no state is answered "status=0".
 */
package standin.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanGateway {

    /** The app's discovery port and the gateways' link port. */
    public static final int DISCOVERY_PORT = 11111;
    public static final int LINK_PORT = 11112;

    private static final List<Integer> LAMPS = Arrays.asList(6, 7, 8, 9, 10, 11, 29, 30, 31, 37);
    private static final List<Integer> SOCKETS = Arrays.asList(13, 14, 28);
    private static final List<Integer> CURTAINS = Arrays.asList(16, 32, 33, 36);

    private final Store store;
    private volatile boolean running;
    private ServerSocket link;
    private DatagramSocket announcer;

    LanGateway(Store store) {
        this.store = store;
    }

    void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        link = new ServerSocket();
        link.setReuseAddress(true);
        link.bind(new InetSocketAddress(loopback, LINK_PORT));
        announcer = new DatagramSocket(new InetSocketAddress(loopback, 0));
        running = true;
        daemon(this::announce);
        daemon(this::accept);
    }

    void stop() {
        running = false;
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            // closing
        }
        if (announcer != null) {
            announcer.close();
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "lan-gateway");
        thread.setDaemon(true);
        thread.start();
    }

    private void announce() {
        InetSocketAddress app = new InetSocketAddress(InetAddress.getLoopbackAddress(), DISCOVERY_PORT);
        while (running) {
            for (JsonObject gateway : store.all(DeviceApi.GATEWAY)) {
                byte[] datagram = ("127.0.0.1;127.0.0.1;" + Store.str(gateway, "UniqId")).getBytes(StandardCharsets.UTF_8);
                try {
                    announcer.send(new DatagramPacket(datagram, datagram.length, app));
                } catch (IOException e) {
                    // no one listens yet
                }
            }
            pause(1000);
        }
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = link.accept();
                System.out.println("[lan] the app linked from port " + socket.getPort());
                daemon(() -> serve(socket));
            } catch (IOException e) {
                // stopped
            }
        }
    }

    /** Reads the app's commands, one JSON object after another, and answers each. */
    private void serve(Socket socket) {
        try (Socket s = socket; JsonReader in = new JsonReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            in.setLenient(true);
            OutputStream out = s.getOutputStream();
            while (running) {
                JsonObject command = JsonParser.parseReader(in).getAsJsonObject();
                System.out.println("[lan] " + command);
                List<String> lines = new ArrayList<>();
                try {
                    synchronized (store) {
                        lines = apply(command);
                    }
                } catch (RuntimeException e) {
                    System.out.println("[lan] not applied: " + e);
                }
                if (lines.isEmpty()) {
                    lines.add("status=0");
                }
                for (String line : lines) {
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    pause(100);
                }
            }
        } catch (Exception e) {
            System.out.println("[lan] link closed: " + e);
        }
    }

    /** Applies one command to the stored terminals; the report line of each one it changed. */
    private List<String> apply(JsonObject c) {
        List<String> lines = new ArrayList<>();
        String cmd = Store.str(c, "cmd");
        switch (Store.str(c, "cmdType")) {
            case "62":
            case "74":
            case "77":
                JsonObject terminal = null;
                for (JsonObject t : store.where(SceneApi.TERMINAL, "NodeQrode", Store.str(c, "node"))) {
                    boolean slot = Store.str(c, "sn").equals(Store.str(t, "No")) || "77".equals(Store.str(c, "cmdType"));
                    terminal = terminal == null && slot ? t : terminal;
                }
                if (terminal != null) {
                    String type = Store.str(c, "cmdType");
                    String line = String.join(",", Store.str(c, "gateway"), Store.str(c, "node"), type,
                            "62".equals(type) ? Store.str(c, "sn") + "," + cmd + ",," + Store.str(c, "percent") + "," + Store.str(c, "rgb")
                                    : "74".equals(type) ? cmd : cmd + "," + Store.str(c, "percent"));
                    SceneApi.apply(terminal, type, line);
                    lines.add(report(terminal));
                }
                break;
            case "93":
                for (JsonObject st : store.where(SceneApi.SCENE_TERMINAL, "SceneId", Store.str(c, "sceneId"))) {
                    JsonObject t = store.get(SceneApi.TERMINAL, Store.str(st, "TerminalId"));
                    try {
                        SceneApi.apply(t, Store.str(st, "CmdType"), Store.str(st, "Cmd"));
                        lines.add(report(t));
                    } catch (RuntimeException e) {
                        // a device the gateway can't set (none, or an infrared one)
                    }
                }
                break;
            case "94":
                boolean open = "1".equals(cmd);
                for (JsonObject t : store.where(SceneApi.TERMINAL, "ApplicationPlaceId", Store.str(c, "placeId"))) {
                    int sid = num(t, "Sid");
                    if (LAMPS.contains(sid) || SOCKETS.contains(sid)) {
                        t.addProperty("State", open ? 2 : 1);
                    } else if (CURTAINS.contains(sid)) {
                        t.addProperty("State", open ? 1 : 3);
                    } else {
                        continue;
                    }
                    lines.add(report(t));
                }
                break;
            default:
                // the heartbeat and the infrared keys change no state the app shows
                break;
        }
        return lines;
    }

    /** The gateway's report line of a terminal's state. */
    private static String report(JsonObject t) {
        int sid = num(t, "Sid");
        String head = "G=" + Store.str(t, "Qrode") + "&T=" + Store.str(t, "NodeQrode");
        if (SOCKETS.contains(sid)) {
            return head + "&Cmd=" + num(t, "State");
        }
        if (CURTAINS.contains(sid)) {
            return head + "&S=" + num(t, "State") + "&Percent=" + num(t, "Percent");
        }
        String rgb = Store.str(t, "Rgb");
        return head + "&Sn=" + Store.str(t, "No") + (rgb.isEmpty() ? "&L=" : "&Percent=") + num(t, "Percent")
                + "&S=" + num(t, "State") + (rgb.isEmpty() ? "" : "&Rgb=" + rgb);
    }

    private static int num(JsonObject record, String field) {
        try {
            return Integer.parseInt(Store.str(record, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
