package com.elmetia.model;

import org.json.JSONObject;

/** A text result of the server (e.g. the account check). */
public class ResultMessage implements JsonModel {

    public String message;

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json != null) {
            message = json.optString("message");
        }
    }
}
