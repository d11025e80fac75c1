/*
 * Part of the stand-in cloud server (see CloudServer): what the app has sent, kept in memory
 * as tables of JSON records. Every record gets an "Id" unique across the store.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private long nextId = 1;

    /** A new id, as a string. */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private List<JsonObject> table(String name) {
        List<JsonObject> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        return table;
    }

    /** Stores the record in the table, giving it an Id if it has none; returns the record. */
    public synchronized JsonObject add(String table, JsonObject record) {
        if (!record.has("Id") || record.get("Id").getAsString().isEmpty()) {
            record.addProperty("Id", newId());
        }
        table(table).add(record);
        return record;
    }

    /** The record with this Id, or null. */
    public synchronized JsonObject get(String table, String id) {
        for (JsonObject record : table(table)) {
            if (str(record, "Id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** The record with this Id; refused with the message if there is none. */
    public synchronized JsonObject need(String table, String id, String refusal) {
        JsonObject record = get(table, id);
        if (record == null) {
            throw new Refused(refusal);
        }
        return record;
    }

    /** The records whose field equals the value (compared as strings), in the order stored. */
    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : table(table)) {
            if (str(record, field).equals(value)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The first record whose field equals the value, or null. */
    public synchronized JsonObject first(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** All records of the table, in the order stored. */
    public synchronized List<JsonObject> all(String table) {
        return new ArrayList<>(table(table));
    }

    /** Removes the record with this Id; returns it, or null if there was none. */
    public synchronized JsonObject remove(String table, String id) {
        JsonObject record = get(table, id);
        if (record != null) {
            table(table).remove(record);
        }
        return record;
    }

    /** Removes the records whose field equals the value; returns how many. */
    public synchronized int removeWhere(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        table(table).removeAll(found);
        return found.size();
    }

    public synchronized void clear() {
        tables.clear();
        nextId = 1;
    }

    /** A field as a string, "" when absent or null. */
    public static String str(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Gives each named field that is absent the value "", so the app never reads null. */
    public static JsonObject filled(JsonObject record, String... fields) {
        for (String field : fields) {
            if (!record.has(field) || record.get(field).isJsonNull()) {
                record.addProperty(field, "");
            }
        }
        return record;
    }

    /** The records as a JSON array (copies, so a reply can't change the store). */
    public static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(record.deepCopy());
        }
        return array;
    }
}
