/*
 * Stand-in for Parse's user: the user that the Facebook sign-in stand-in signed in, with its
 * fields kept in memory on this device.
 */
package com.parse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ParseUser {
    static ParseUser current;
    private final Map<String, Object> fields = new HashMap<String, Object>();

    public static ParseUser getCurrentUser() {
        return current;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public JSONObject getJSONObject(String key) {
        return (JSONObject) fields.get(key);
    }

    public void saveInBackground() {
    }
}
