/*
 * Holds one promoted game read from a feed's JSON object. fromJSON fills the fields, and getId
 * exposes gameId as the item's identity.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

/**
 * A promoted game, the "promotion" item of a feed.
 */
public class GameDetail implements Identifiable, JsonModel {

    public String gameId;
    public String name;
    public String description;
    public String iconUrl;
    public String downloadUrl;

    @Override
    public String getId() {
        return gameId;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        // A null json leaves every field as it was. A missing key reads as the empty string,
        // because optString defaults to it.
        if (json != null) {
            gameId = json.optString("game_id");
            name = json.optString("name");
            description = json.optString("description");
            iconUrl = json.optString("icon_url");
            downloadUrl = json.optString("download_url");
        }
    }
}
