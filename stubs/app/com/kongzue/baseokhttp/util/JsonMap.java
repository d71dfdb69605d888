// Replacement for kongzue BaseJson's JsonMap (not served here): a JSON object as a map, over org.json.
package com.kongzue.baseokhttp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonMap extends LinkedHashMap<String, Object> {

    public JsonMap() {
    }

    /** Parses a JSON object text; anything that is no JSON object gives an empty map. */
    public JsonMap(String json) {
        try {
            putAll(JsonMap.of(new JSONObject(json)));
        } catch (JSONException | NullPointerException e) {
            // not an object: stays empty
        }
    }

    static JsonMap of(JSONObject object) {
        JsonMap map = new JsonMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(object.opt(key)));
        }
        return map;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) return of((JSONObject) value);
        if (value instanceof JSONArray) return JsonList.of((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }

    public JsonMap set(String key, Object value) {
        put(key, value);
        return this;
    }

    /** The value as text; "" when it is missing or null. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public int getInt(String key) {
        return (int) getDouble(key);
    }

    public float getFloat(String key) {
        return (float) getDouble(key);
    }

    private double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The list under key; empty when it is missing or no list. */
    public JsonList getList(String key) {
        Object value = get(key);
        if (value instanceof JsonList) return (JsonList) value;
        if (value instanceof String) {
            try {
                return JsonList.of(new JSONArray((String) value));
            } catch (JSONException e) {
                // not a list
            }
        }
        return new JsonList();
    }

    /** The object under key; empty when it is missing or no object. */
    public JsonMap getJsonMap(String key) {
        Object value = get(key);
        if (value instanceof JsonMap) return (JsonMap) value;
        return value instanceof String ? new JsonMap((String) value) : new JsonMap();
    }

    public JSONObject getJsonObj() {
        return (JSONObject) wrap(this);
    }

    static Object wrap(Object value) {
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                }
                return object;
            }
            if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) array.put(wrap(item));
                return array;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return value == null ? JSONObject.NULL : value;
    }

    @Override
    public String toString() {
        return getJsonObj().toString();
    }
}
