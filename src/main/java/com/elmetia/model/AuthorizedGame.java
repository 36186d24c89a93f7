package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

/**
 * One game the user has authorized; a null json leaves an empty entry.
 */
public class AuthorizedGame implements Identifiable, JsonModel {

    public String gameId;
    public String name;
    public String iconUrl;
    /** Seconds, as the server sends it. */
    public long authorizeTime;

    @Override
    public String getId() {
        return gameId;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json != null) {
            gameId = json.optString("game_id");
            name = json.optString("name");
            iconUrl = json.optString("icon_url");
            authorizeTime = json.optLong("authorize_time");
        }
    }
}
