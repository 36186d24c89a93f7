package com.elmetia.model;

import org.json.JSONObject;

/**
 * A model read from the server's JSON; rootTag names the object to unwrap first (may be null).
 */
public interface JsonModel {
    void fromJSON(JSONObject json, String rootTag);
}
