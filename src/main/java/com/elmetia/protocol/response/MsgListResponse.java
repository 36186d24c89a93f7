package com.elmetia.protocol.response;

import com.elmetia.model.JsonModel;
import com.elmetia.model.MsgBoxMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the message box: {"messages": [msg], "next_cursor": "n"}.
 */
public class MsgListResponse implements JsonModel {

    /** The cursor of the next page ("0" when the server sends none). */
    public String nextCursor = "0";
    private ArrayList<JsonModel> messages = new ArrayList<JsonModel>();

    /** MsgBoxMessage elements. */
    public ArrayList<JsonModel> getMessages() {
        return messages;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json == null) {
            return;
        }
        nextCursor = json.optString("next_cursor", "0");
        messages = new ArrayList<JsonModel>();
        JSONArray array = json.optJSONArray("messages");
        for (int i = 0; array != null && i < array.length(); i++) {
            MsgBoxMessage message = new MsgBoxMessage();
            message.fromJSON(array.optJSONObject(i), null);
            messages.add(message);
        }
    }
}
