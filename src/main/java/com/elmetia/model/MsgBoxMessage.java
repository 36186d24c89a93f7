package com.elmetia.model;

import org.json.JSONObject;

/**
 * One message of the message box.
 */
public class MsgBoxMessage implements JsonModel {

    public String id;
    /** "0" unread, "1" read. */
    public String status;
    public int type;
    public String title;
    public String content;
    /** The in-app target the message opens (PageUtils.openTarget). */
    public String reason;
    /** Shown when the message is rejected. */
    public String notice;
    /** Milliseconds (the server sends seconds). */
    public long createTime;

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json == null) {
            return;
        }
        id = json.optString("msg_id");
        status = json.optString("status", "0");
        type = json.optInt("type");
        title = json.optString("title");
        content = json.optString("content");
        reason = json.optString("reason");
        notice = json.optString("notice");
        createTime = json.optLong("create_time") * 1000;
    }
}
