/*
 * Part of the stand-in cloud server (see CloudServer): answers one API path. Returns the reply's
 * "data" object (null for an empty one), or throws Refused.
 */
package standin.cloud;

import com.google.gson.JsonObject;

public interface Handler {
    JsonObject handle(Req req) throws Exception;
}
