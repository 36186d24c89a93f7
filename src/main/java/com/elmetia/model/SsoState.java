package com.elmetia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One saved single-sign-on account: the user, how often it was verified since its last sign-in,
 * and its disable window.
 */
public class SsoState implements JsonModel {

    /** How long a saved account stays usable after its last sign-in. */
    static final long WINDOW_MILLIS = 30L * 24 * 3600 * 1000;
    /** Verifications allowed before the account must sign in again. */
    static final int MAX_VERIFY_COUNT = 5;

    public User user;
    public int verifyCount;
    /** The moment (ms) the account becomes disabled; the disable window is the span from it on. */
    public long disableTime = System.currentTimeMillis() + WINDOW_MILLIS;

    /**
     * True once the account is disabled: now has reached disableTime or the verify count its
     * limit. SsoManager leaves such accounts out of the permitted ones.
     */
    public boolean isWithinDisableWindow() {
        return System.currentTimeMillis() >= disableTime || verifyCount >= MAX_VERIFY_COUNT;
    }

    /** After a sign-in: the count restarts and the window opens anew. */
    public void resetVerifyCount() {
        verifyCount = 0;
        disableTime = System.currentTimeMillis() + WINDOW_MILLIS;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("user", user == null ? null : user.toJson());
            json.put("verify_count", verifyCount);
            json.put("disable_time", disableTime);
        } catch (JSONException e) {
            // the keys are fixed strings, put cannot fail
        }
        return json;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json != null) {
            JSONObject userJson = json.optJSONObject("user");
            user = User.parse(userJson != null ? userJson : new JSONObject());
            verifyCount = json.optInt("verify_count");
            disableTime = json.optLong("disable_time", disableTime);
        }
    }
}
