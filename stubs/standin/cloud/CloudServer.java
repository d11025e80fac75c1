/*
 * Stand-in for the smart-home cloud server that the app talks to (the real one commands the
 * gateways and devices, and can't be had). It listens on this machine's loopback only:
 *  - the HTTP API under /api/ (URLSet's paths): form-encoded requests, DELETE as <path>/{id},
 *    replies in the app's envelope {"status":0,"error":{"code":0,"msg":""},"data":{...}},
 *    status 1 with error.msg for a refused request;
 *  - the push channel (PushChannel) on the sign and stream ports the app's push client uses, and
 *    beside it the gateways' answers on the home network (LanGateway);
 *  - files it hands out as they are (an uploaded avatar, an update package) under /files/.
 * It keeps what the app sends in a Store and answers every query from it, with ids it assigns.
 * Each area's endpoints are a Module; the devices behind the server are plain stand-ins beside
 * it, seeded from the data files in stubs/data.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.cloud.CloudServer [-Dstandin.port=8781]
 * then point the app at it in DeveloperSettings: http http://127.0.0.1:8781/api/, push 127.0.0.1.
 */
package standin.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {

    /** The push ports the app's push client uses on its push host. */
    public static final int SIGN_PORT = 8000;
    public static final int STREAM_PORT = 8100;

    /** Name of a system property holding a Runnable that stops the server running in this JVM. */
    private static final String RUNNING = "standin.cloud.stop";

    public final Store store = new Store();
    public final PushChannel push = new PushChannel();
    /** The gateways' answers on the home network, running with the push channel. */
    private final LanGateway lan = new LanGateway(store);
    /** The files served under /files/, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> deletes = new LinkedHashMap<>();
    private final List<Runnable> resets = new ArrayList<>();
    private HttpServer api;

    /** The modules, one per area of the app. */
    private final Module[] modules = {
            new UserApi(), new PlaceApi(), new DeviceApi(), new IrApi(), new LockApi(),
            new SceneApi(), new SecurityApi(), new CameraApi(),
    };

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", 8781);
        CloudServer server = start(port);
        System.out.println("stand-in cloud server: http " + server.apiBase() + "  push 127.0.0.1:"
                + SIGN_PORT + "/" + STREAM_PORT + "  data " + dataDir().getAbsolutePath());
    }

    /**
     * Starts the server on the loopback address, the API on apiPort (0: any free port), the push
     * channel on its fixed ports. A server started earlier in this JVM is stopped first.
     */
    public static CloudServer start(int apiPort) throws IOException {
        return start(apiPort, true);
    }

    /**
     * As start(apiPort), with the push channel listening only if listenPush: without it, pushes
     * are still queued (PushChannel.queued) but no app can read them.
     */
    public static CloudServer start(int apiPort, boolean listenPush) throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        CloudServer server = new CloudServer();
        for (Module module : server.modules) {
            module.register(server);
        }
        server.api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 0);
        server.api.createContext("/api/", server::serve);
        server.api.createContext("/files/", server::serveFile);
        server.api.setExecutor(Executors.newCachedThreadPool());
        server.api.start();
        if (listenPush) {
            server.push.start(SIGN_PORT, STREAM_PORT);
            server.lan.start();
        }
        server.reset();
        System.getProperties().put(RUNNING, (Runnable) server::stop);
        return server;
    }

    public void stop() {
        System.getProperties().remove(RUNNING);
        api.stop(0);
        push.stop();
        lan.stop();
    }

    /** Forgets everything the app sent and seeds the device stand-ins again. */
    public void reset() {
        store.clear();
        files.clear();
        push.clearAll();
        for (Runnable reset : resets) {
            reset.run();
        }
    }

    /** The base address to give the app, "http://127.0.0.1:<port>/api/". */
    public String apiBase() {
        return "http://127.0.0.1:" + api.getAddress().getPort() + "/api/";
    }

    /** The address of a file in files, "http://127.0.0.1:<port>/files/<name>". */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + api.getAddress().getPort() + "/files/" + name;
    }

    /** Registers a POST or GET path under /api/, e.g. "appscene/AppSceneAdd". */
    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
    }

    /** Registers DELETE <path>/{id}; the handler reads the id from Req.id. */
    public void delete(String path, Handler handler) {
        if (deletes.put(path, handler) != null) {
            throw new IllegalStateException("two DELETE handlers for " + path);
        }
    }

    /** Runs at start and at each reset, after the store is emptied: seeds a module's stand-ins. */
    public void onReset(Runnable seed) {
        resets.add(seed);
    }

    /** The folder of the stand-ins' data files (system property standin.data, else stubs/data). */
    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/data"));
    }

    /** A cookie the app stores (it looks for zhihuichao_powerful, and rewrites Expires=...UTC). */
    public static String cookie(String token) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expires = format.format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        return "zhihuichao_powerful=" + token + "; Expires=" + expires + " UTC; Path=/";
    }

    /** A fresh session token. */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The session token of a request's cookie, "" if none. */
    public static String token(Req req) {
        for (String part : req.cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("zhihuichao_powerful=")) {
                return p.substring("zhihuichao_powerful=".length());
            }
        }
        return "";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, String> params = query(exchange);
        if ("POST".equals(method)) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Handler handler;
        String id = "";
        if ("DELETE".equals(method)) {
            int slash = path.lastIndexOf('/');
            id = slash < 0 ? "" : path.substring(slash + 1);
            path = slash < 0 ? path : path.substring(0, slash);
            handler = deletes.get(path);
        } else {
            handler = routes.get(path);
        }
        Req req = new Req(method, path, id, params, cookie == null ? "" : cookie);
        System.out.println("[api] " + req);
        if (handler == null) {
            send(exchange, 404, envelope(1, "no such endpoint: " + method + " " + path, null).toString());
            return;
        }
        JsonObject reply;
        try {
            // one request at a time on the store, as a handler reads and changes its records
            synchronized (store) {
                reply = envelope(0, "", handler.handle(req));
            }
        } catch (Refused e) {
            reply = envelope(e.status, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(1, String.valueOf(e), null);
        }
        if (req.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", req.setCookie);
        }
        send(exchange, 200, reply.toString());
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        System.out.println("[files] " + exchange.getRequestURI().getPath() + (bytes == null ? " (none)" : ""));
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    static JsonObject envelope(int status, String msg, JsonObject data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("error", error);
        reply.add("data", data == null ? new JsonObject() : data);
        return reply;
    }

    /** A reply's data holding one value under one key. */
    public static JsonObject data(String key, com.google.gson.JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return parse(raw == null ? "" : raw);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
