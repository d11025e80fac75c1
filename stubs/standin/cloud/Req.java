/*
 * Part of the stand-in cloud server (see CloudServer): one request as a handler sees it.
 */
package standin.cloud;

import com.google.gson.JsonObject;

import java.util.Map;

public class Req {

    /** GET, POST or DELETE. */
    public final String method;
    /** The path after /api/, e.g. "appscene/AppSceneAdd"; for a DELETE, without the id. */
    public final String path;
    /** The last path segment of a DELETE (the record's id), else "". */
    public final String id;
    /** Form fields of a POST, or query parameters of a GET. */
    public final Map<String, String> params;
    /** The Cookie header, "" if none. */
    public final String cookie;

    /** A Set-Cookie header for the reply, set by the handler. */
    String setCookie;

    Req(String method, String path, String id, Map<String, String> params, String cookie) {
        this.method = method;
        this.path = path;
        this.id = id;
        this.params = params;
        this.cookie = cookie;
    }

    /** A parameter, "" when absent. */
    public String p(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A whole-number parameter, fallback when absent or not a number. */
    public int i(String name, int fallback) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Copies every parameter into a new record. */
    public JsonObject record() {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            record.addProperty(e.getKey(), e.getValue());
        }
        return record;
    }

    /** Sends the cookie (see CloudServer.cookie) with the reply. */
    public void setCookie(String cookie) {
        setCookie = cookie;
    }

    @Override
    public String toString() {
        return method + " " + path + (id.isEmpty() ? "" : "/" + id) + " " + params;
    }
}
