// Replacement for kongzue BaseJson's JsonList (not served here): a JSON array as a list, over org.json.
package com.kongzue.baseokhttp.util;

import org.json.JSONArray;

import java.util.ArrayList;

public class JsonList extends ArrayList<Object> {

    static JsonList of(JSONArray array) {
        JsonList list = new JsonList();
        for (int i = 0; i < array.length(); i++) {
            list.add(JsonMap.unwrap(array.opt(i)));
        }
        return list;
    }

    /** The object at index; empty when it is no object. */
    public JsonMap getJsonMap(int index) {
        Object value = get(index);
        return value instanceof JsonMap ? (JsonMap) value : new JsonMap();
    }

    @Override
    public String toString() {
        return JsonMap.wrap(this).toString();
    }
}
