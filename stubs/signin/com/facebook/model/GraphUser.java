/*
 * Stand-in for a Facebook profile: the Graph fields (id, name, first_name, last_name, birthday,
 * email, gender, location) held in a JSONObject.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
    private final JSONObject fields;

    public GraphUser(JSONObject fields) {
        this.fields = fields;
    }

    public Object getProperty(String name) {
        return fields.opt(name);
    }

    public String getId() {
        return fields.optString("id", null);
    }

    public String getName() {
        return fields.optString("name", null);
    }

    public String getFirstName() {
        return fields.optString("first_name", null);
    }

    public String getLastName() {
        return fields.optString("last_name", null);
    }

    public String getBirthday() {
        return fields.optString("birthday", null);
    }

    public GraphUser getLocation() {
        JSONObject location = fields.optJSONObject("location");
        return location == null ? null : new GraphUser(location);
    }
}
