/*
 * Holds one app entry read from a JSON object: parse creates a new item and fills its five string
 * fields through fromJSON, and getId returns the id field.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class AppItem implements Identifiable, JsonModel {

    public String id;
    public String name;
    public String description;
    public String iconUrl;
    public String downloadUrl;

    public static final AppItem parse(JSONObject json) {
        AppItem app = new AppItem();
        app.readFrom(json);
        return app;
    }

    @Override
    public String getId() {
        return id;
    }

    void readFrom(JSONObject json) {
        this.fromJSON(json, "");
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.description = json.optString("description");
        this.iconUrl = json.optString("icon_url");
        this.downloadUrl = json.optString("download_url");
    }

}
