/*
 * Recursively copies a JSONObject into a HashMap. Nested objects become maps and arrays become
 * ArrayLists, and every other value is kept as it is.
 */
package br.com.lordatro.zns.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts JSON values into plain Java collections.
 */
public class CollectionUtil {

    /**
     * Every key of the object, with a nested object as a map and an array as a list.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.get(key)));
        }
        return map;
    }

    /**
     * toMap and toValue call each other, so nesting of any depth is copied. For example,
     * {"order":{"tags":["x"]}} yields a map that holds a map, which holds a list.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(toValue(jsonArray.get(i)));
            }
            return list;
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned as the JSONObject holds
        // them, so a JSON 7 stays an Integer 7.
        return value;
    }
}
