/*
 * Part of the stand-in cloud server (see CloudServer): the push channel the app's push client
 * reads. The sign port answers /sign?cname= (a token) and /clear?cname= (drops what is queued);
 * the stream port holds /stream?cname=&seq=&token= open and writes each message as one JSON line,
 * {"type":"data","cname":..,"seq":..,"content":"<Content JSON>"}, from seq on, and a
 * {"type":"noop"} line each second that nothing is due, as a heartbeat.
 */
package standin.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PushChannel {

    private static class Channel {
        final List<JsonObject> queued = new ArrayList<>();
        long nextSeq = 1;
        String token = "";
    }

    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private HttpServer signServer;
    private HttpServer streamServer;
    private volatile boolean running;

    void start(int signPort, int streamPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        signServer = HttpServer.create(new InetSocketAddress(loopback, signPort), 0);
        signServer.createContext("/sign", this::sign);
        signServer.createContext("/clear", this::clear);
        signServer.setExecutor(Executors.newCachedThreadPool());
        streamServer = HttpServer.create(new InetSocketAddress(loopback, streamPort), 0);
        streamServer.createContext("/stream", this::stream);
        streamServer.setExecutor(Executors.newCachedThreadPool());
        running = true;
        signServer.start();
        streamServer.start();
    }

    void stop() {
        running = false;
        synchronized (this) {
            notifyAll();
        }
        if (signServer != null) {
            signServer.stop(0);
        }
        if (streamServer != null) {
            streamServer.stop(0);
        }
    }

    synchronized void clearAll() {
        channels.clear();
    }

    private Channel channel(String cname) {
        Channel channel = channels.get(cname);
        if (channel == null) {
            channel = new Channel();
            channels.put(cname, channel);
        }
        return channel;
    }

    /** Queues a message for one channel. */
    public synchronized void push(String cname, JsonObject content) {
        JsonObject message = new JsonObject();
        Channel channel = channel(cname);
        message.addProperty("type", "data");
        message.addProperty("cname", cname);
        message.addProperty("seq", channel.nextSeq++);
        message.addProperty("content", content.toString());
        channel.queued.add(message);
        System.out.println("[push] " + cname + " " + content);
        notifyAll();
    }

    /** A gateway's report: protocol, gateway and node codes, then field, value pairs. */
    public static JsonObject content(String protocol, String gateway, String node, String... fields) {
        JsonObject content = new JsonObject();
        content.addProperty("protocol", protocol);
        content.addProperty("gateway", gateway);
        content.addProperty("node", node);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            content.addProperty(fields[i], fields[i + 1]);
        }
        return content;
    }

    /** Queues a gateway's report (see content) for every channel that has signed in. */
    public void report(String protocol, String gateway, String node, String... fields) {
        pushAll(content(protocol, gateway, node, fields));
    }

    /** Queues a message for every channel that has signed in. */
    public synchronized void pushAll(JsonObject content) {
        if (channels.isEmpty()) {
            System.out.println("[push] no channel signed in: " + content);
        }
        for (String cname : new ArrayList<>(channels.keySet())) {
            push(cname, content);
        }
    }

    /** The messages queued for a channel so far (for a tester to look at). */
    public synchronized List<JsonObject> queued(String cname) {
        return new ArrayList<>(channel(cname).queued);
    }

    private void sign(HttpExchange exchange) throws IOException {
        String cname = CloudServer.query(exchange).get("cname");
        JsonObject reply = new JsonObject();
        synchronized (this) {
            Channel channel = channel(cname == null ? "" : cname);
            channel.token = UUID.randomUUID().toString().replace("-", "");
            reply.addProperty("type", "ok");
            reply.addProperty("cname", cname);
            reply.addProperty("seq", channel.nextSeq);
            reply.addProperty("token", channel.token);
            reply.addProperty("expires", 60);
            reply.addProperty("sub_timeout", 60);
        }
        CloudServer.send(exchange, 200, reply.toString());
    }

    private void clear(HttpExchange exchange) throws IOException {
        String cname = CloudServer.query(exchange).get("cname");
        synchronized (this) {
            channel(cname == null ? "" : cname).queued.clear();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "ok");
        CloudServer.send(exchange, 200, reply.toString());
    }

    private void stream(HttpExchange exchange) throws IOException {
        Map<String, String> query = CloudServer.query(exchange);
        String cname = query.get("cname") == null ? "" : query.get("cname");
        long seq;
        try {
            seq = Long.parseLong(query.get("seq"));
        } catch (NumberFormatException e) {
            seq = 1;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (running) {
                List<JsonObject> due = new ArrayList<>();
                synchronized (this) {
                    for (JsonObject message : channel(cname).queued) {
                        if (message.get("seq").getAsLong() >= seq) {
                            due.add(message);
                        }
                    }
                    if (due.isEmpty()) {
                        try {
                            wait(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (due.isEmpty()) {
                    out.write("{\"type\":\"noop\"}\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    continue;
                }
                for (JsonObject message : due) {
                    out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                    seq = message.get("seq").getAsLong() + 1;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the stream
        }
    }
}
